/*
 * Checks namespace-aware DOM lookup helpers and a registry of handlers keyed by qualified name, on
 * documents parsed from strings in memory. parse turns namespace awareness on, which every
 * namespace match below relies on.
 */
package com.quatalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XmlHelpersTest
{
    private static final String NS = "urn:profile";

    private static Document parse (String xml) throws Exception
    {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance ();
        factory.setNamespaceAware (true);
        return factory.newDocumentBuilder ().parse (new ByteArrayInputStream (xml.getBytes (StandardCharsets.UTF_8)));
    }

    @Test
    public void domNodesFindElementsPastTextAndOtherNamespaces () throws Exception
    {
        // The root mixes an element of another namespace, text, a comment, an unqualified element
        // and two NS elements, so the helpers must skip non-element nodes and filter by namespace
        // URI.
        Document doc = parse ("<p:root xmlns:p='" + NS + "' xmlns:o='urn:other'>"
                + "<o:name/> text <!-- c --><p:name id='1'/><plain/><p:name id='2'/></p:root>");
        Element root = doc.getDocumentElement ();

        Element first = DomNodes.getChildElementByNamespace (root, NS, "name");
        assertEquals ("1", first.getAttribute ("id"));
        // A null namespace finds nothing, since no child named name is unqualified.
        assertNull (DomNodes.getChildElementByNamespace (root, null, "name"));
        assertEquals ("plain", DomNodes.getNextElementSibling (first).getNodeName ());
        assertEquals ("2", DomNodes.getNextSiblingElementByNamespace (first, NS, "name").getAttribute ("id"));
        // From the root's first child, the o:name element, the search by node name reaches plain,
        // and it gives null when no later sibling matches.
        assertEquals ("plain", DomNodes.getNextSiblingElementByName (root.getFirstChild (), "plain").getNodeName ());
        assertNull (DomNodes.getNextSiblingElementByName (first, "missing"));
    }

    @Test
    public void qNameRegistryMatchesNamesWhateverTheirPrefix ()
    {
        QNameRegistry registry = new QNameRegistry ();
        NodeListHolder holder = new NodeListHolder ();
        registry.putHandler (new QName (NS, "name", "p"), holder);

        // QName equality compares only namespace URI and local part, so a q prefix, or none, finds
        // the handler registered under p.
        assertTrue (registry.hasHandler (new QName (NS, "name", "q")));
        assertSame (holder, registry.getHandler (new QName (NS, "name")));
        assertFalse (registry.hasHandler (new QName ("urn:other", "name")));
        assertEquals (new QName (NS, "name"), registry.getQNames ().next ());
    }
}
