/*
 * Robolectric tests for UserDataAccessorImp. Imports are written into the PIN-protected
 * ProfileStore_, and exports are mostly read through a new accessor made after Singletons.reset,
 * so the values checked are the ones that come back from storage. setUp saves a profile under PIN
 * "1234", stores the same PIN in AuthenticationStore_ and soft-clears the store, so the accessor
 * has to open the profile itself. The raw-address tests start a local StubServer, point the schema
 * server property at it, and run the AddressImportService that importRawAddresses started until it
 * stops itself. stopServer clears the property and stops any server left running.
 */
package com.quatalor.userdataaccessor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.quatalor.core.FillrSchemaConfig;
import com.quatalor.core.R;
import com.quatalor.core.validator.CardType;
import com.quatalor.service.AddressImportService;
import com.quatalor.stubserver.StubServer;
import com.quatalor.userdataaccessor.userdatatypes.UserAddress;
import com.quatalor.userdataaccessor.userdatatypes.UserAddressBuilder;
import com.quatalor.userdataaccessor.userdatatypes.UserCellPhoneNumber;
import com.quatalor.userdataaccessor.userdatatypes.UserCreditCard;
import com.quatalor.userdataaccessor.userdatatypes.UserEmailAddress;
import com.quatalor.userdataaccessor.userdatatypes.UserGiftCard;
import com.quatalor.userdataaccessor.userdatatypes.UserTelephoneNumber;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import net.nordedex.ProfileStore_;
import net.nordedex.Singletons;
import net.nordedex.preferences.AuthenticationStore_;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserDataAccessorImpTest {

    /**
     * Typed as Application because shadowOf(context) is used to read the application's
     * started-service queue.
     */
    private final Application context = RuntimeEnvironment.getApplication();
    private UserDataAccessorImp accessor;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        Singletons.reset();
        // A profile protected by a stored PIN, as the accessor opens it.
        ProfileStore_ store = ProfileStore_.getInstance_(context);
        store.passcode = "1234";
        store.store();
        AuthenticationStore_.getInstance_(context).storePin("1234");
        store.softClear();
        accessor = new UserDataAccessorImp(context);
    }

    @After
    public void stopServer() {
        System.clearProperty(FillrSchemaConfig.SERVER_PROPERTY);
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void importedDataIsStoredAndExportedBack() throws Exception {
        accessor.importFirstName("Ada");
        accessor.importLastName("Lovelace");
        accessor.importDateOfBirth("10-12-1985");
        accessor.importEmails(Arrays.asList("old@example.org"));
        // A second importEmails call replaces the first list; the export below expects only the
        // two later addresses, in order.
        accessor.importEmails(Arrays.asList("ada@example.org", "ada@work.example"));
        accessor.importCellPhoneNumbers(Collections.singletonList(new UserCellPhoneNumber("+61", "400111222")));
        accessor.importAddresses(Collections.singletonList(new UserAddressBuilder().setStreetNumber("12")
                .setStreetName("King").setStreetType("Street").setSuburb("Sydney").setPostalCode("2000").createUserAddress()));
        // The last argument, null, is the name on the card; the test expects "Ada Lovelace" in its
        // place, built from the first and last names imported above.
        accessor.importCreditCards(Collections.singletonList(new UserCreditCard("4111111111111111", CardType.VISA, "03-2027", "123", null)));
        accessor.importGiftCards(Collections.singletonList(new UserGiftCard("Books", "GC-1")));

        // A new accessor reads the encrypted profile back from storage.
        Singletons.reset();
        UserDataAccessorImp reopened = new UserDataAccessorImp(context);
        assertEquals("Ada", reopened.exportFirstName());
        assertEquals("Lovelace", reopened.exportLastName());
        assertEquals("10-12-1985", reopened.exportDateOfBirth());
        assertEquals(Arrays.asList("ada@example.org", "ada@work.example"), reopened.exportEmailAddresses());
        assertEquals("400111222", reopened.exportCellPhoneNumbers().get(0).getNumber());
        UserAddress address = reopened.exportAddresses().get(0);
        assertEquals("12 King Street", address.getStreetNumber() + " " + address.getStreetName() + " " + address.getStreetType());
        assertEquals("2000", address.getPostalCode());
        UserCreditCard card = reopened.exportCreditCards().get(0);
        assertEquals(CardType.VISA, card.getType());
        assertEquals("03-2027", card.getExpiry());
        // A card imported without a name gets the user's name.
        assertEquals("Ada Lovelace", card.getNameOnCard());
        assertEquals("GC-1", reopened.exportGiftCards().get(0).getGiftCardNumber());

        // The raw JSON shows the schema layout. "10-12-1985" is stored with BirthDate.Year "1985",
        // "03-2027" with Expiry.Year "2027", and emails as an ordered Email array, where index 1
        // is the second address imported.
        JSONObject raw = reopened.getRawProfileData();
        assertEquals("Ada", raw.getJSONObject("PersonalDetails").getString("FirstName"));
        assertEquals("1985", raw.getJSONObject("PersonalDetails").getJSONObject("BirthDate").getString("Year"));
        assertEquals("ada@work.example", raw.getJSONObject("ContactDetails").getJSONObject("Emails")
                .getJSONArray("Email").getJSONObject(1).getString("Address"));
        assertEquals("2027", raw.getJSONObject("CreditCards").getJSONArray("CreditCard").getJSONObject(0)
                .getJSONObject("Expiry").getString("Year"));
    }

    @Test
    public void nullImportsClearTheStoredValues() throws Exception {
        accessor.importFirstName("Ada");
        accessor.importDateOfBirth("10-12-1985");
        // A null import after a value clears it; both the string export and the Date export must
        // then return null.
        accessor.importFirstName(null);
        // The cast selects the one-argument String overload for the null.
        accessor.importDateOfBirth((String) null);

        Singletons.reset();
        UserDataAccessorImp reopened = new UserDataAccessorImp(context);
        assertNull(reopened.exportFirstName());
        assertNull(reopened.exportDateOfBirth());
        assertNull(reopened.exportDateOfBirthAsDate());
    }

    @Test
    public void idsAreFoundUnderALocaleWithOtherDigits() {
        // The default locale is saved and restored in finally so later tests keep it. Under "ar",
        // number formatting in Java can produce non-ASCII digits, and the exports must still find
        // items by their ids.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.forLanguageTag("ar"));
        try {
            // Each item carries an explicit id ("e-1", "t-1", "g-1"), and each export must return
            // that same id.
            accessor.importEmailObjects(Collections.singletonList(new UserEmailAddress("e-1", "ada@example.org")));
            accessor.importTelephoneNumbers(Collections.singletonList(new UserTelephoneNumber("t-1", "+61", "92221111", "02", null)));
            accessor.importGiftCards(Collections.singletonList(new UserGiftCard("g-1", "Books", "GC-1")));
            assertEquals("ada@example.org", accessor.exportEmailObjects().get(0).getEmailAddress());
            assertEquals("e-1", accessor.exportEmailObjects().get(0).getId());
            assertEquals("t-1", accessor.exportTelePhoneNumbers().get(0).getId());
            assertEquals("g-1", accessor.exportGiftCards().get(0).getId());
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void aSchemaWithoutAnArrayExportsItEmpty() throws Exception {
        // Reads the shipped schema and writes a copy under the schema's file name with the
        // Discounts element removed, up to the closing </xs:schema>. (?s) lets . span lines, and
        // the lookahead keeps the closing tag. The reopened accessor is expected to use this copy
        // and export gift cards and coupon codes as empty lists.
        String shipped = new String(context.getResources().openRawResource(R.raw.fillr_schema).readAllBytes(), StandardCharsets.UTF_8);
        try (FileOutputStream out = context.openFileOutput(FillrSchemaConfig.schema.getFileName(), Context.MODE_PRIVATE)) {
            out.write(shipped.replaceAll("(?s)  <xs:element name=\"Discounts\">.*(?=</xs:schema>)", "").getBytes(StandardCharsets.UTF_8));
        }
        Singletons.reset();
        UserDataAccessorImp reopened = new UserDataAccessorImp(context);
        assertEquals(0, reopened.exportGiftCards().size());
        assertEquals(0, reopened.exportCouponCodes().size());
    }

    @Test
    public void dateOfBirthPartsMustHaveTheirLengths() {
        try {
            // With "1985" in the first of the three places the part lengths do not fit. The call
            // must throw IllegalArgumentException, and no year may be stored.
            accessor.importDateOfBirth("1985", "12", "10");
            fail();
        } catch (IllegalArgumentException expected) {
            assertNull(accessor.exportDateOfBirthYear());
        }
    }

    @Test
    public void rawAddressesAreParsedByTheServerAndStoredAsComponents() throws Exception {
        server = StubServer.start(0);
        System.setProperty(FillrSchemaConfig.SERVER_PROPERTY, server.getUrl());
        // Three cases for the server's parser. "3/12 King Street" gives unit 3 and street number
        // 12, and "Sydney NSW 2000" gives suburb, state and postcode. "Australia" becomes the
        // country because the address has three comma pieces and the last one has no digit.
        accessor.importRawAddresses(Arrays.asList("3/12 King Street, Sydney NSW 2000, Australia", "12 Queen Road, Perth WA 6000",
                "7 Old Roadside Road, Perth WA 6000"));
        // The addresses are only stored once the import service has run, so this must come before
        // the exports.
        runImportService();

        List<UserAddress> addresses = accessor.exportAddresses();
        assertEquals(3, addresses.size());
        UserAddress first = addresses.get(0);
        assertEquals(Arrays.asList("3", "12", "King", "Street", "Sydney", "NSW", "2000", "Australia"),
                Arrays.asList(first.getUnitNumber(), first.getStreetNumber(), first.getStreetName(), first.getStreetType(),
                        first.getSuburb(), first.getAdministrativeArea(), first.getPostalCode(), first.getCountry()));
        // Same street number, other street: a new entry, not the first one again.
        assertEquals("Queen", addresses.get(1).getStreetName());
        assertEquals("Perth", addresses.get(1).getSuburb());
        // Only the trailing street type is split off.
        assertEquals("Old Roadside Road", addresses.get(2).getStreetName() + " " + addresses.get(2).getStreetType());
    }

    @Test
    public void anAddressTheServerCannotParseLeavesNoEntry() throws Exception {
        // The server is stopped right after its URL is set, so the import reaches nothing. Setting
        // the field to null keeps stopServer from stopping it a second time.
        server = StubServer.start(0);
        System.setProperty(FillrSchemaConfig.SERVER_PROPERTY, server.getUrl());
        server.stop();
        server = null;
        accessor.importRawAddresses(Collections.singletonList("12 King Street, Sydney NSW 2000"));
        runImportService();

        assertEquals(0, accessor.exportAddresses().size());
    }

    /**
     * Runs the service that importRawAddresses started until it stops itself.
     */
    private void runImportService() {
        // The next started service must be AddressImportService, or the test fails here.
        Intent started = shadowOf(context).getNextStartedService();
        assertEquals(AddressImportService.class.getName(), started.getComponent().getClassName());
        // The service is created and started with start id 1. The loop then runs main-looper tasks
        // and yields to other threads until the service stops itself, failing once 10 s of uptime
        // have passed.
        AddressImportService service = Robolectric.buildService(AddressImportService.class, started).create()
                .startCommand(0, 1).get();
        long end = SystemClock.uptimeMillis() + 10000;
        while (!shadowOf(service).isStoppedBySelf()) {
            assertTrue("import did not end", SystemClock.uptimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
    }
}
