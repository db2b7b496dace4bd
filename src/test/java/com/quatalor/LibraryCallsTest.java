package com.quatalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.quatalor.core.utilities.Obfuscator;
import com.quatalor.core.utilities.VersionStringUtil;
import com.quatalor.core.validator.ValidationRule;
import com.quatalor.embedded.profile.PinGenerator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LibraryCallsTest {

    @Test
    public void obfuscatorRevealTwiceGivesTheInputBack() {
        Obfuscator obfuscator = new Obfuscator("salt source");
        String hidden = obfuscator.reveal("a value longer than the forty characters of the salt");

        assertNotEquals("a value longer than the forty characters of the salt", hidden);
        assertEquals("a value longer than the forty characters of the salt", obfuscator.reveal(hidden));
    }

    @Test
    public void versionStringsCompareNumericallyAndLongerWins() {
        assertEquals(1, VersionStringUtil.compareVersionString("1.10", "1.9"));
        assertEquals(-1, VersionStringUtil.compareVersionString("1.2", "1.2.1"));
        assertEquals(0, VersionStringUtil.compareVersionString("4.69", "4.69"));
    }

    @Test
    public void emailValidationTrimsAndRejectsBlankOrMalformed() {
        assertTrue(ValidationRule.isEmailValid("  jo@example.com "));
        assertFalse(ValidationRule.isEmailValid("jo@"));
        assertFalse(ValidationRule.isEmailValid("   "));
        assertFalse(ValidationRule.isEmailValid(null));
    }

    @Test
    public void generatedPinIsFourDigits() {
        String[] digits = PinGenerator.getInstance().generate();

        assertEquals(4, digits.length);
        assertTrue(PinGenerator.getInstance().generatePinAsString().matches("[0-9]{4}"));
    }
}
