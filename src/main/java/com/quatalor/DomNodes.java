/*
 * Static helpers for walking a W3C DOM tree. Three of them scan forward through a node's following
 * siblings and one scans a node's direct children; each returns the first element that matches, or
 * null when none does. A match is by element type alone, by node name, or by namespace URI plus
 * local name. The encoding helper calls getInputEncoding on the document by reflection and falls
 * back to "UTF-8" when that call throws.
 */
package com.quatalor;

import java.lang.reflect.Method;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class DomNodes
{
    /**
     * Text, comment and other non-element siblings are skipped; null comes back when no element
     * follows the node.
     */
    public static Element getNextElementSibling (Node currentNode)
    {
        Node nextNode = currentNode.getNextSibling ();
        while (nextNode != null)
        {
            if (nextNode.getNodeType () == Node.ELEMENT_NODE)
                return (Element)nextNode;
            nextNode = nextNode.getNextSibling ();
        }
        return (null);
    }

    /**
     * Compares getNodeName, which for a prefixed element includes the prefix, so "x:item" does not
     * match the name "item".
     */
    public static Element getNextSiblingElementByName (Node currentNode, String name)
    {
        Node nextNode = currentNode.getNextSibling ();
        while (nextNode != null)
        {
            if ((nextNode.getNodeType () == Node.ELEMENT_NODE) &&
                (nextNode.getNodeName ().equals (name)))
                return ((Element)nextNode);
            nextNode = nextNode.getNextSibling ();
        }
        return (null);
    }

    /**
     * Only direct children are scanned, not deeper descendants.
     */
    public static Element getChildElementByNamespace (Node current, String ns, String name)
    {
        Node child = current.getFirstChild ();
        while (child != null)
        {
            if (child.getNodeType () == Node.ELEMENT_NODE)
            {
                String namespace = child.getNamespaceURI ();
                // Elements with no namespace URI never match, even when ns is null.
                if ((namespace != null) && (namespace.equals (ns)))
                {
                    if (child.getLocalName ().equals (name))
                        return ((Element)child);
                }
            }
            child = child.getNextSibling ();
        }
        return (null);
    }

    public static Element getNextSiblingElementByNamespace (Node currentNode, String ns, String name)
    {
        Node nextNode = currentNode.getNextSibling ();
        while (nextNode != null)
        {
            if (nextNode.getNodeType () == Node.ELEMENT_NODE)
            {
                String namespace = nextNode.getNamespaceURI ();
                if ((namespace != null) && (namespace.equals (ns)))
                {
                    if (nextNode.getLocalName ().equals (name))
                        return ((Element)nextNode);
                }
            }
            nextNode = nextNode.getNextSibling ();
        }
        return (null);
    }

    /**
     * Any failure, including a Document class without a public getInputEncoding method, yields
     * "UTF-8"; a null returned by the method itself is passed through as null.
     */
    public static String getDocumentEncoding (Document doc)
    {
        try
        {
            Class clazz = doc.getClass ();
            Method method = clazz.getMethod ("getInputEncoding");
            return ((String)method.invoke (doc));
        }
        catch (Throwable ignored)
        {
            return ("UTF-8");
        }
    }

}
