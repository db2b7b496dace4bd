package net.nordedex.schema;

/**
 * A node of a tree walked by a {@link Visitor}. Nothing builds one yet.
 */
public class Tree<T> {
}
