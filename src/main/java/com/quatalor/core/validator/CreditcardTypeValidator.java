package com.quatalor.core.validator;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Tells a card's brand from the leading digits of its number, so a number being typed is
 * recognised as soon as its prefix is.
 */
public class CreditcardTypeValidator {

    /** Checked in order: the narrower prefixes come before the brands they overlap. */
    private static final Map<CardType, Pattern> PREFIXES = new LinkedHashMap<>();

    static {
        PREFIXES.put(CardType.VISA_ELECTRON, Pattern.compile("^(4026|417500|4405|4508|4844|4913|4917)"));
        PREFIXES.put(CardType.VISA, Pattern.compile("^4"));
        PREFIXES.put(CardType.DANKORT, Pattern.compile("^5019"));
        PREFIXES.put(CardType.MASTERCARD, Pattern.compile("^(5[1-5]|222[1-9]|22[3-9]|2[3-6]|27[01]|2720)"));
        PREFIXES.put(CardType.AMERICAN_EXPRESS, Pattern.compile("^3[47]"));
        PREFIXES.put(CardType.DINERS_CLUB, Pattern.compile("^(30[0-5]|309|36|3[89])"));
        PREFIXES.put(CardType.JCB, Pattern.compile("^35(2[89]|[3-8])"));
        PREFIXES.put(CardType.LASER, Pattern.compile("^(6304|6706|6709|6771)"));
        PREFIXES.put(CardType.DISCOVER, Pattern.compile("^(6011|64[4-9]|65|622)"));
        PREFIXES.put(CardType.MAESTRO, Pattern.compile("^(50|5[6-8]|6)"));
    }

    /**
     * Returns the brand name for the number, or null when the text is empty, holds anything but
     * digits, spaces and dashes, or matches no brand.
     */
    public static String getCreditcardType(String number) {
        if (number == null) {
            return null;
        }
        String digits = number.replaceAll("[\\s-]", "");
        if (digits.isEmpty() || !digits.matches("\\d+")) {
            return null;
        }
        for (Map.Entry<CardType, Pattern> entry : PREFIXES.entrySet()) {
            if (entry.getValue().matcher(digits).find()) {
                return entry.getKey().toString();
            }
        }
        return null;
    }
}
