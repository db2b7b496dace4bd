/*
 * An XmlHandler that only holds a DOM NodeList set by a caller; its default-value and value-name
 * setters ignore their arguments.
 */
package com.quatalor;

import org.w3c.dom.NodeList;

public class NodeListHolder extends XmlHandler
{
    NodeList nodes;

    public void setDefaultValue (String defaultValue) {}

    public NodeList getNodes ()
    {
        return (nodes);
    }

    public void setNodes (NodeList nodes)
    {
        this.nodes = nodes;
    }

    public void setValueName (String name) {}
}
