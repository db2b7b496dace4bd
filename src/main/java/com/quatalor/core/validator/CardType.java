package com.quatalor.core.validator;

/**
 * Card brands, each under the name stored in the profile and shown by ImageResourceLoader.
 */
public enum CardType {
    AMERICAN_EXPRESS("American Express"),
    DINERS_CLUB("Diners Club"),
    DISCOVER("Discover"),
    JCB("JCB"),
    MAESTRO("Maestro"),
    MASTERCARD("MasterCard"),
    VISA("Visa"),
    DANKORT("Dankort"),
    VISA_ELECTRON("Visa Electron"),
    LASER("Laser");

    private final String name;

    CardType(String name) {
        this.name = name;
    }

    /**
     * Returns the type whose name matches, ignoring case, or null for null or an unknown name.
     */
    public static CardType fromString(String name) {
        for (CardType type : values()) {
            if (type.name.equalsIgnoreCase(name)) {
                return type;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return name;
    }
}
