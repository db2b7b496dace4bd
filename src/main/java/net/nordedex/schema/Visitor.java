package net.nordedex.schema;

/**
 * Visitor for a {@link Tree} structure.
 */
public interface Visitor<T> {
    /**
     * Visit an intermediate node and return the {@link Visitor} that is used to further visit the sub trees
     *
     * @param tree the tree being visited
     * @return a {@link Visitor} appropriate to traverse sub trees
     */
    Visitor<T> visitTree(Tree<T> tree);

    /**
     * Visit a leaf encountered at the current level of the tree we are traversing
     *
     * @param directParent the tree the leaf is attached to
     * @param leaf         a leaf of the tree
     */
    void visitData(Tree<T> directParent, T leaf);
}
