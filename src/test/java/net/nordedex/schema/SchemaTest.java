/*
 * Tests the Schema_ built for a fresh application from the shipped schema. It checks the order of
 * the root elements and the version, and that an indexed path such as Email[2] resolves to the
 * same Element as its unindexed form. It also checks element flags and list items, and that
 * alterPathForArrays rewrites only the paths of a cloned subtree.
 */
package net.nordedex.schema;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import net.nordedex.Singletons;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SchemaTest {

    private Schema_ schema;

    @Before
    public void setUp() throws Exception {
        Singletons.reset();
        schema = Schema_.getInstance_(RuntimeEnvironment.getApplication());
    }

    @Test
    public void shippedSchemaAnswersRealAndIndexedPaths() {
        List<String> roots = new ArrayList<>();
        for (Element root : schema.getRootElements()) {
            roots.add(root.getPathKey());
        }
        // The roots come back in schema file order, so adding or moving a root changes this
        // string.
        assertEquals("[PersonalDetails, ContactDetails, AddressDetails, CreditCards, Passwords, Usernames, "
                + "IdentificationDetails, Discounts]", roots.toString());
        assertEquals("5.0", schema.getVersion());

        Element emails = schema.getElement("ContactDetails.Emails");
        assertTrue(emails.isArrayElement());
        // The index is ignored on lookup; assertSame shows both paths give one shared Element
        // object.
        Element address = schema.getElement("ContactDetails.Emails.Email[2].Address");
        assertSame(schema.getElement("ContactDetails.Emails.Email.Address"), address);
        assertTrue(address.isFieldArray() && address.isEmail());
        assertSame(address, Element.findPrimaryKeyPath(emails.getFirstChildElement()));
        assertTrue(schema.getElement("PersonalDetails.BirthDate").isNonRecursiveType());
        assertEquals(-4, schema.getElement("CreditCards.CreditCard.Number").getMaskingValue());
        assertArrayEquals(new String[]{"Male", "Female", "Other"},
                schema.getElementType(schema.getElement("PersonalDetails.Gender")).getListItems());
        // An unknown path gives null rather than an exception.
        assertNull(schema.getElement("PersonalDetails.Nickname"));
        assertSame(schema.getElement("AddressDetails"), schema.addressRootElement());
    }

    @Test
    public void alterPathForArraysIndexesACloneOnly() {
        // The clone is indexed so the schema's own elements keep their plain paths; the last
        // assert checks this.
        Element item = schema.getElement("IdentificationDetails.Licenses.License").clone();
        // Index 3 is inserted after License in every descendant's path, while the clone's parent
        // path stays "IdentificationDetails.Licenses".
        item.alterPathForArrays(3);
        Element number = Element.findLeafElement(item, "IdentificationDetails.Licenses.License.Number");
        assertEquals("IdentificationDetails.Licenses.License[3].Number", number.getPathKey());
        assertEquals("IdentificationDetails.Licenses.License[3]", number.getParentPathKey());
        assertEquals("IdentificationDetails.Licenses", item.getParentPathKey());

        // An index of -1 removes the index from the path again.
        number.alterPathForArrays(-1);
        assertEquals("IdentificationDetails.Licenses.License.Number", number.getPathKey());
        // The schema's own License element still has an unindexed first child, which shows that
        // the earlier rewrite touched only the clone.
        assertEquals("IdentificationDetails.Licenses.License.Name",
                schema.getElement("IdentificationDetails.Licenses.License").getFirstChildElement().getPathKey());
    }
}
