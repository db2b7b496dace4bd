/*
 * Turns an XML Schema document into a tree of Element objects, held three ways: the top-level
 * roots, a map from path key to element, and a list of path keys. loadSchema chooses the
 * downloaded schema file or the raw resource shipped with the app, then calls parse. parse builds
 * into fresh collections and assigns the fields only once the whole document has been read, so a
 * parse that throws keeps the schema loaded before it. build recurses through xsElements, passing
 * each child its parent path, array-item segment and visible path, and it uses facets to choose
 * the element's type.
 */
package net.nordedex.schema;

import android.content.Context;

import com.quatalor.core.ErrorReportHandler;
import com.quatalor.core.FillrSchemaConfig;
import com.quatalor.core.R;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The profile schema: an XML Schema whose nested xs:element names make the path keys. An element
 * whose only child has maxOccurs="unbounded" is an array of that child. Attributes in the
 * {@link #SCHEMA_NS} namespace carry what XML Schema has no word for: displayName, type (date,
 * monthyear, email), primaryKey, mask, history, showIncomplete and ignoreData.
 */
public class BaseSchema {

    public static final String SCHEMA_NS = "urn:quatalor:profile-schema";
    private static final String XS_NS = "http://www.w3.org/2001/XMLSchema";

    protected List<Element> rootElements = new ArrayList<>();
    /** Every element by its path key, in document order. */
    protected Map<String, Element> elements = new HashMap<>();
    /**
     * Path keys in pre-order: build adds an element's key before it recurses into the element's
     * children.
     */
    protected List<String> order = new ArrayList<>();
    private String version;
    /**
     * Names the source last parsed: the downloaded file's modification time and length joined by a
     * slash, or "shipped". loadSchema compares it to skip reading the same source twice.
     */
    private String loadedFrom;

    /**
     * The schema element for the key; indices in the key are ignored. Null when unknown.
     */
    public Element getElement(String key) {
        return (key == null) ? null : elements.get(ProfileManager.getFormattedPathKey(key));
    }

    public String getVersion() {
        return version;
    }

    /**
     * The addresses array.
     */
    public Element addressRootElement() {
        return getElement(FillrSchemaConst.ADDRESSES_ARRAY_PATH);
    }

    /**
     * Loads the downloaded schema file when there is one, else the one shipped with the app. A file
     * already loaded is not read again.
     */
    public void loadSchema(Context context) {
        File file = context.getFileStreamPath(FillrSchemaConfig.schema.getFileName());
        // A file modified at 1000 with a length of 2048 gives "1000/2048". A new download that
        // changes either number gives a different string and forces a new parse.
        String source = file.exists() ? file.lastModified() + "/" + file.length() : "shipped";
        if (source.equals(loadedFrom)) {
            return;
        }
        try {
            if (file.exists()) {
                try (InputStream in = new FileInputStream(file)) {
                    parse(in);
                }
                loadedFrom = source;
                return;
            }
        } catch (Exception e) {
            ErrorReportHandler.reportException(e);
        }
        // Reached when there is no downloaded file or it failed to parse. loadedFrom still takes
        // the file's source string, so an unchanged file that failed is not parsed again.
        try (InputStream in = context.getResources().openRawResource(R.raw.fillr_schema)) {
            parse(in);
            loadedFrom = source;
        } catch (Exception e) {
            ErrorReportHandler.reportException(e);
        }
    }

    private void parse(InputStream in) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // getAttributeNS, getNamespaceURI and getLocalName need a namespace-aware parser, so the
        // XS_NS and SCHEMA_NS checks below depend on this setting.
        factory.setNamespaceAware(true);
        Document document = factory.newDocumentBuilder().parse(in);
        List<Element> roots = new ArrayList<>();
        Map<String, Element> all = new HashMap<>();
        List<String> allOrder = new ArrayList<>();
        for (org.w3c.dom.Element node : xsElements(document.getDocumentElement())) {
            // Top-level elements start with no parent path, no array item (-1) and no visible
            // path.
            roots.add(build(node, null, -1, null, all, allOrder));
        }
        rootElements = roots;
        elements = all;
        order = allOrder;
        version = document.getDocumentElement().getAttribute("version");
    }

    private Element build(org.w3c.dom.Element node, String parentPath, int itemSegment, String parentVisiblePath,
                          Map<String, Element> all, List<String> allOrder) {
        String name = node.getAttribute("name");
        // A parent "ContactDetails" and the name "Emails" give "ContactDetails.Emails".
        String path = (parentPath == null) ? name : parentPath + "." + name;
        Element element = new Element(path, parentPath);
        all.put(path, element);
        allOrder.add(path);

        if ("unbounded".equals(node.getAttribute("maxOccurs"))) {
            // The segment index of this element: "ContactDetails.Emails.Email" has 3 segments,
            // giving 2. Every descendant inherits it, so indexed paths carry the entry index on
            // segment 2.
            itemSegment = path.split("\\.").length - 1;
        }
        element.itemSegment = itemSegment;
        String displayName = node.getAttributeNS(SCHEMA_NS, "displayName");
        element.displayName = displayName.isEmpty() ? name.replaceAll("(?<=[a-z])(?=[A-Z0-9])", " ") : displayName;
        element.userVisiblePath = (parentVisiblePath == null) ? element.displayName : parentVisiblePath + " - " + element.displayName;
        element.primaryKey = "true".equals(node.getAttributeNS(SCHEMA_NS, "primaryKey"));
        element.storeInHistory = "true".equals(node.getAttributeNS(SCHEMA_NS, "history"));
        element.showIncompleteField = "true".equals(node.getAttributeNS(SCHEMA_NS, "showIncomplete"));
        element.ignoreData = "true".equals(node.getAttributeNS(SCHEMA_NS, "ignoreData"));
        String mask = node.getAttributeNS(SCHEMA_NS, "mask");
        if (!mask.isEmpty()) {
            // A mask that is not an integer throws here, which aborts the whole parse.
            element.maskingValue = Integer.parseInt(mask);
        }

        List<org.w3c.dom.Element> childNodes = xsElements(node);
        for (org.w3c.dom.Element child : childNodes) {
            element.getChildElements().add(build(child, path, itemSegment, element.userVisiblePath, all, allOrder));
        }
        // An array only when there is exactly one child element and that child is unbounded; with
        // two children, neither makes the parent an array.
        element.arrayElement = childNodes.size() == 1 && "unbounded".equals(childNodes.get(0).getAttribute("maxOccurs"));

        List<String> listItems = new ArrayList<>();
        // facets never descends into child xs:element nodes, so a child's enumerations or
        // maxLength never reach this element.
        for (org.w3c.dom.Element facet : facets(node, new ArrayList<>())) {
            if ("enumeration".equals(facet.getLocalName())) {
                listItems.add(facet.getAttribute("value"));
            } else if ("maxLength".equals(facet.getLocalName())) {
                element.maxLength = Integer.parseInt(facet.getAttribute("value"));
            }
        }
        String type = node.getAttributeNS(SCHEMA_NS, "type");
        ElementType.Type kind;
        // The first match wins: a SCHEMA_NS type, then enumerations (LIST), then the XML Schema
        // type, whose attribute is compared as written with the "xs:" prefix. Anything left over
        // is TEXT for a leaf and GROUP for an element with children.
        if ("date".equals(type)) {
            kind = ElementType.Type.DATE;
        } else if ("monthyear".equals(type)) {
            kind = ElementType.Type.MONTHYEAR;
        } else if ("email".equals(type)) {
            kind = ElementType.Type.EMAIL;
        } else if (!listItems.isEmpty()) {
            kind = ElementType.Type.LIST;
        } else if ("xs:integer".equals(node.getAttribute("type"))) {
            kind = ElementType.Type.NUMBER;
        } else if ("xs:base64Binary".equals(node.getAttribute("type"))) {
            kind = ElementType.Type.IMAGE;
        } else {
            kind = childNodes.isEmpty() ? ElementType.Type.TEXT : ElementType.Type.GROUP;
        }
        element.elementType = new ElementType(kind, listItems.toArray(new String[0]));
        return element;
    }

    /**
     * The xs:element nodes nested in node, looking through the type nodes between.
     */
    private static List<org.w3c.dom.Element> xsElements(Node node) {
        List<org.w3c.dom.Element> result = new ArrayList<>();
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
            // Nodes outside XS_NS are skipped. XS_NS nodes that are not elements, such as
            // complexType or sequence, are searched through. A found element is not searched,
            // because build recurses into it.
            if (child instanceof org.w3c.dom.Element && XS_NS.equals(child.getNamespaceURI())) {
                if ("element".equals(child.getLocalName())) {
                    result.add((org.w3c.dom.Element) child);
                } else {
                    result.addAll(xsElements(child));
                }
            }
        }
        return result;
    }

    /**
     * The facets (enumeration, maxLength) of node's own simple type.
     */
    private static List<org.w3c.dom.Element> facets(Node node, List<org.w3c.dom.Element> result) {
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof org.w3c.dom.Element && XS_NS.equals(child.getNamespaceURI())
                    && !"element".equals(child.getLocalName())) {
                // Other XS_NS nodes, such as simpleType or restriction, are searched for the
                // enumeration and maxLength facets they hold.
                if ("enumeration".equals(child.getLocalName()) || "maxLength".equals(child.getLocalName())) {
                    result.add((org.w3c.dom.Element) child);
                } else {
                    facets(child, result);
                }
            }
        }
        return result;
    }
}
