/*
 * Makes random four-digit PINs from a shared SecureRandom, either as an array of single-digit
 * strings or as one joined string.
 */
package com.quatalor.embedded.profile;

import java.security.SecureRandom;

/**
 * Generates random four-digit PINs.
 */
public final class PinGenerator {
    private SecureRandom random;
    private static PinGenerator generator = new PinGenerator();

    private PinGenerator() {
        random = new SecureRandom();
    }

    public static PinGenerator getInstance() {
        // Returns the shared instance, building a new one only if the static field is null.
        if (generator == null) {
            generator = new PinGenerator();
        }
        return generator;
    }

    public final String[] generate() {
        String[] pin = new String[4];

        for (int i = 0; i < pin.length; i++) {
            // nextInt(10) yields 0 to 9, so leading zeros are kept; for example, the digits 0, 4,
            // 2, 7 join to 0427.
            pin[i] = String.valueOf(random.nextInt(10));
        }

        return pin;
    }

    public final String generatePinAsString() {

        String[] digits = this.generate();
        StringBuilder pinBuilder = new StringBuilder();

        for (String digit : digits) {
            pinBuilder.append(digit);
        }
        return pinBuilder.toString();
    }

}
