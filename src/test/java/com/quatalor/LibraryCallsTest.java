/*
 * Runs library helpers under Robolectric and checks their exact results for chosen inputs, from
 * text and version handling to address layout, card expiry and profile path keys. The tests share
 * no fixtures, and the one that subscribes to error reports also unsubscribes before it asserts.
 */
package com.quatalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.quatalor.core.ErrorReportHandler;
import com.quatalor.core.utilities.Obfuscator;
import com.quatalor.core.utilities.VersionStringUtil;
import com.quatalor.core.validator.ValidationRule;
import com.quatalor.embedded.profile.PinGenerator;
import com.quatalor.userdataaccessor.userdatatypes.UserAddress;
import com.quatalor.userdataaccessor.userdatatypes.UserCreditCard;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.nordedex.schema.ProfileManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LibraryCallsTest {

    @Test
    public void obfuscatorRevealTwiceGivesTheInputBack() {
        Obfuscator obfuscator = new Obfuscator("salt source");
        // reveal is applied twice: the first call must change the text and the second must give it
        // back, so for this input the call is its own inverse.
        String hidden = obfuscator.reveal("a value longer than the forty characters of the salt");

        assertNotEquals("a value longer than the forty characters of the salt", hidden);
        assertEquals("a value longer than the forty characters of the salt", obfuscator.reveal(hidden));
    }

    @Test
    public void versionStringsCompareNumericallyAndLongerWins() {
        // Parts compare as numbers, so 10 beats 9, and when the shared parts are equal the string
        // with more parts wins; the results are expected to be exactly 1, -1 and 0.
        assertEquals(1, VersionStringUtil.compareVersionString("1.10", "1.9"));
        assertEquals(-1, VersionStringUtil.compareVersionString("1.2", "1.2.1"));
        assertEquals(0, VersionStringUtil.compareVersionString("4.69", "4.69"));
    }

    @Test
    public void emailValidationTrimsAndRejectsBlankOrMalformed() {
        // Surrounding spaces are accepted, while a missing domain, a blank string and null are all
        // rejected without throwing.
        assertTrue(ValidationRule.isEmailValid("  jo@example.com "));
        assertFalse(ValidationRule.isEmailValid("jo@"));
        assertFalse(ValidationRule.isEmailValid("   "));
        assertFalse(ValidationRule.isEmailValid(null));
    }

    @Test
    public void generatedPinIsFourDigits() {
        // generate gives the PIN as an array of four entries, and generatePinAsString as four
        // decimal digits.
        String[] digits = PinGenerator.getInstance().generate();

        assertEquals(4, digits.length);
        assertTrue(PinGenerator.getInstance().generatePinAsString().matches("[0-9]{4}"));
    }

    @Test
    public void aRegisteredSubscriberGetsReportedExceptionsUntilUnregistered() {
        final List<Exception> reported = new ArrayList<>();
        // Only the exception overload records what it receives; the string overload does nothing.
        ErrorReportHandler.registerSubscriber(new ErrorReportHandler.ErrorReportListener() {
            public void reportException(String error) {
            }

            public void reportException(Exception fillrException) {
                reported.add(fillrException);
            }
        });
        IOException failure = new IOException("disk");
        ErrorReportHandler.reportException(failure);
        // A report made after unregistering must not reach the listener, so exactly one entry is
        // expected.
        ErrorReportHandler.unregisterSubscriber();
        ErrorReportHandler.reportException(new IOException("after"));

        assertEquals(1, reported.size());
        // The listener receives a wrapper, not the reported exception itself: the IOException must
        // be its cause.
        assertSame(failure, reported.get(0).getCause());
    }

    @Test
    public void addressLinesFollowTheCountrysOrder() {
        UserAddress address = new UserAddress(null, "5", "2", "12", "King", "St", null, "Sydney", "NSW", "2000",
                "AU", "Tower", null, null, null);

        assertEquals("12 King St", address.getFormattedAddressLine1("US"));
        assertEquals("5 2 Tower", address.getFormattedAddressLine2("US"));
        assertEquals("5 2 12 Tower King St", address.getFormattedAddressLine1("ca"));
        assertEquals("", address.getFormattedAddressLine2("ca"));
    }

    @Test
    public void cardExpiryNeedsATwoDigitMonthAndAFourDigitYear() throws Exception {
        Calendar expiry = Calendar.getInstance();
        // 04 and 2028 become April 2028 (Calendar months count from zero); a two-digit year must
        // make the constructor throw, and reaching the AssertionError fails the test.
        expiry.setTime(new UserCreditCard("4111", null, "04", "2028", "123", "Jo").getExpiryAsDate());
        assertEquals(Calendar.APRIL, expiry.get(Calendar.MONTH));
        assertEquals(2028, expiry.get(Calendar.YEAR));

        try {
            new UserCreditCard("4111", null, "04", "28", "123", "Jo");
            throw new AssertionError("a two-digit year was taken");
        } catch (IllegalArgumentException expected) {
            // the month and year must be MM and YYYY
        }
    }

    @Test
    public void pathRulesReadTheFirstIndexAndStripThemAll() {
        // extractIndex returns the first bracketed index, so A.B[2].C[5] gives 2, or -1 when there
        // is none; getFormattedPathKey removes every index and a trailing dot.
        assertEquals(3, ProfileManager.extractIndex("CreditCards.CreditCard[3].Number"));
        assertEquals(2, ProfileManager.extractIndex("A.B[2].C[5]"));
        assertEquals(-1, ProfileManager.extractIndex("PersonalDetails.FirstName"));
        assertEquals("ContactDetails.Emails.Email.Address",
                ProfileManager.getFormattedPathKey("ContactDetails.Emails.Email[12].Address"));
        assertEquals("AddressDetails.Address", ProfileManager.getFormattedPathKey("AddressDetails.Address[0]."));
        // Re-indexing replaces whole bracketed indices, never single digits.
        assertEquals("ContactDetails.Emails.Email[3].Address",
                ProfileManager.replaceIndex("ContactDetails.Emails.Email[12].Address", 3));
        assertEquals("AddressDetails.Address[2].AddressLine1", ProfileManager.replaceIndex("AddressDetails.Address[0].AddressLine1", 2));
    }
}
