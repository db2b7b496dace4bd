/*
 * Keeps one XmlHandler per QName in a raw HashMap. Putting a QName again replaces its handler, and
 * getHandler returns null for a QName that was never put.
 */
package com.quatalor;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import javax.xml.namespace.QName;

public class QNameRegistry
{
    HashMap handlers;


    public QNameRegistry ()
    {
        handlers = new HashMap ();     
    }


    public XmlHandler getHandler (QName qname)
    {
        XmlHandler handler = (XmlHandler)handlers.get (qname);
        return (handler);
    }


    /**
     * Iterates the map's live key set, in no defined order.
     */
    public Iterator getQNames ()
    {
        Set set = handlers.keySet ();
        return (set.iterator ());
    }


    public boolean hasHandler (QName qname)
    {
        return (handlers.containsKey (qname));
    }


    public void putHandler (QName qname, XmlHandler handler)
    {
        handlers.put (qname, handler);
    }
}
