/*
 * Collects address fields one setter call at a time, each setter returning this same builder so
 * calls can be chained, then createUserAddress hands every value, id first, to the
 * sixteen-argument UserAddress constructor. Fields never set stay null, except the two address
 * lines, which start as empty strings. Each createUserAddress call builds a new UserAddress from
 * the current values.
 */
package com.quatalor.userdataaccessor.userdatatypes;

/**
 * This class provides nullable fields and is used for creating new instances of
 * UserAddress class
 *
 * @see UserAddress
 */

public final class UserAddressBuilder {

    /**
     * Stays null unless setId is called, so a built address then carries a null id.
     */
    private String id;
    private String poBox;
    private String levelNumber;
    private String unitNumber;
    private String streetNumber;
    private String streetName;
    private String streetType;
    private String quadrant;
    private String suburb;
    private String administrativeArea;
    private String postalCode;
    private String country;
    private String buildingName;
    private String companyName;
    /**
     * Defaults to an empty string, so a built address returns "" here when the setter was never
     * called; passing null to the setter still stores null.
     */
    private String addressLine1 = "";
    private String addressLine2 = "";

    /**
     * Standard setters that return this builder.
     * This helps with chaining setters for cleaner code.
     */

    public UserAddressBuilder setId(String s) { this.id = s; return this; }

    public UserAddressBuilder setPoBox(String s) {this.poBox = s; return this;}

    public UserAddressBuilder setLevelNumber(String s) {this.levelNumber = s; return this;}

    public UserAddressBuilder setUnitNumber(String s) {this.unitNumber = s; return this;}

    public UserAddressBuilder setStreetNumber(String s) {this.streetNumber = s; return this;}

    public UserAddressBuilder setStreetName(String s) {this.streetName = s; return this;}

    public UserAddressBuilder setStreetType(String s) {this.streetType = s; return this;}

    public UserAddressBuilder setQuadrant(String s) {this.quadrant = s; return this;}

    public UserAddressBuilder setSuburb(String s) {this.suburb = s; return this;}

    public UserAddressBuilder setAdministrativeArea(String s) {this.administrativeArea = s; return this;}

    public UserAddressBuilder setPostalCode(String s) {this.postalCode = s; return this;}

    public UserAddressBuilder setCountry(String s) {this.country = s; return this;}

    public UserAddressBuilder setBuildingName(String s) {this.buildingName = s; return this;}

    public UserAddressBuilder setCompanyName(String s) {this.companyName = s; return this;}

    public UserAddressBuilder setAddressLine1(String s) {this.addressLine1 = s; return this;}

    public UserAddressBuilder setAddressLine2(String s) {this.addressLine2 = s; return this;}

    /**
     * Return user address based on set fields
     */

    public UserAddress createUserAddress() {
        // Argument order must match the UserAddress constructor parameters exactly, since every
        // parameter is a String and swapped values would still compile.
        return new UserAddress(id, poBox, levelNumber, unitNumber,
                streetNumber, streetName, streetType, quadrant,
                suburb, administrativeArea, postalCode, country,
                buildingName, companyName, addressLine1, addressLine2);
    }

}
