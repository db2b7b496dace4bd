package com.quatalor.userdataaccessor.userdatatypes;

import java.util.Locale;

import net.nordedex.ProfileStore;
import net.nordedex.schema.Element;
import net.nordedex.schema.ProfileManager;

/**
 * Holds the information associated with an address.
 *
 * If you create an instance of this class manually, it will not be stored in the address book
 * in user data accessor, but can be used to fill forms.
 *
 */
public final class UserAddress extends UserInfoBase {

    /**
     * Only the 16-argument constructor and the profile-store constructor set id, so an address
     * built with the 15-argument constructor has a null id.
     */
    private String id;

    /**
     * Any of these fields may be null; the formatted address lines skip null or empty fields
     * rather than printing them.
     */
    private String poBox = null;
    private String levelNumber = null;
    private String unitNumber = null;
    private String streetNumber = null;
    private String streetName = null;
    private String streetType = null;
    private String quadrant = null;
    private String suburb = null;
    private String administrativeArea = null;
    private String postalCode = null;
    private String country = null;
    private String buildingName = null;
    private String companyName = null;
    private String addressLine1 = null;
    private String addressLine2 = null;

    /* UserAddress receives 15 arguments and initializes the variables introduced above.
    The above arguments don't include the Id.
    Use this constructor if you manually create an instance of UserAddress. */
    public UserAddress(String poBox, String levelNumber, String unitNumber, String streetNumber,
                       String streetName, String streetType, String quadrant, String suburb,
                       String administrativeArea, String postalCode, String country, String buildingName,
                       String companyName, String addressLine1, String addressLine2) {
        this.poBox = poBox;
        this.levelNumber = levelNumber;
        this.unitNumber = unitNumber;
        this.streetNumber = streetNumber;
        this.streetName = streetName;
        this.streetType = streetType;
        this.quadrant = quadrant;
        this.suburb = suburb;
        this.administrativeArea = administrativeArea;
        this.postalCode = postalCode;
        this.country = country;
        this.buildingName = buildingName;
        this.companyName = companyName;
        this.addressLine1 = addressLine1;
        this.addressLine2 = addressLine2;
    }

    /**
     *
     * UserAddress receives 16 arguments. The first argument is the ‘Id’, followed by the 15 address fields.
     *
     * Use this constructor if you manually create an UserAddress associated with an existing UserAddress
     * from the address book. Such a UserAddress can be used to update or remove that UserAddress.
     *
     */
    public UserAddress(String id, String poBox, String levelNumber, String unitNumber, String streetNumber,
                       String streetName, String streetType, String quadrant, String suburb,
                       String administrativeArea, String postalCode, String country, String buildingName,
                       String companyName, String addressLine1, String addressLine2) {
        // Both manual constructors assign the 15 fields the same way; id is set only after that.
        this(poBox, levelNumber, unitNumber, streetNumber, streetName, streetType, quadrant, suburb,
                administrativeArea, postalCode, country, buildingName, companyName, addressLine1, addressLine2);
        this.id = id;
    }

    /**
     * Create UserAddress from profile store and address element
     * @param profileStore profile store which stores data
     * @param address Element which is the Address element in schema
     */

    public UserAddress(ProfileStore profileStore, Element address) {
        // Children are matched by formatted path key, and their values are read with each child's
        // own path key. Children with no matching case are ignored. When several children match
        // one case, the last one read wins.
        for (Element addressField : address.getChildElements()) {
            switch (addressField.getFormattedPathKey()) {
                case "AddressDetails.Address.POBox":
                    this.poBox = profileStore.getData(addressField.getPathKey());
                    break;
                case "AddressDetails.Address.LevelNumber":
                    this.levelNumber = profileStore.getData(addressField.getPathKey());
                    break;
                case "AddressDetails.Address.UnitNumber":
                    this.unitNumber = profileStore.getData(addressField.getPathKey());
                    break;
                case "AddressDetails.Address.StreetNumber":
                    this.streetNumber = profileStore.getData(addressField.getPathKey());
                    break;
                case "AddressDetails.Address.StreetName":
                    this.streetName = profileStore.getData(addressField.getPathKey());
                    break;
                case "AddressDetails.Address.StreetType":
                    this.streetType = profileStore.getData(addressField.getPathKey());
                    break;
                case "AddressDetails.Address.Quadrant":
                    this.quadrant = profileStore.getData(addressField.getPathKey());
                    break;
                case "AddressDetails.Address.Suburb":
                    this.suburb = profileStore.getData(addressField.getPathKey());
                    break;
                case "AddressDetails.Address.AdministrativeArea":
                    this.administrativeArea = profileStore.getData(addressField.getPathKey());
                    break;
                case "AddressDetails.Address.PostalCode":
                    this.postalCode = profileStore.getData(addressField.getPathKey());
                    break;
                case "AddressDetails.Address.Country":
                    this.country = profileStore.getData(addressField.getPathKey());
                    break;
                case "AddressDetails.Address.BuildingName":
                    this.buildingName = profileStore.getData(addressField.getPathKey());
                    break;
                case "AddressDetails.Address.CompanyName":
                    this.companyName = profileStore.getData(addressField.getPathKey());
                    break;
            }

            // The index comes from the parent address path key. For example, index 2 gives the
            // keys "AddressDetails.Address[2].Id", "AddressDetails.Address[2].AddressLine1" and
            // "AddressDetails.Address[2].AddressLine2".
            int index = ProfileManager.extractIndex(address.getPathKey());

            // Id and the two address lines are not among the switch cases; they are read here by
            // explicit indexed key.
            this.id = profileStore.getData(String.format(Locale.US,"AddressDetails.Address[%1$d].Id",index));
            this.addressLine1 = profileStore.getData(String.format(Locale.US,"AddressDetails.Address[%1$d].AddressLine1",index));
            this.addressLine2 = profileStore.getData(String.format(Locale.US,"AddressDetails.Address[%1$d].AddressLine2",index));
        }
    }

    /**
     * add address component
     * @param sb string builder which accumulates the string
     * @param addressComponent string which will be added to str builder
     */
    private void addAddressComponent (StringBuilder sb, String addressComponent) {
        // Null and empty components are skipped, and a single space goes only between components,
        // so there is never a leading or trailing space. For example, "12", "" and "Main" give "12
        // Main".
        if (!(addressComponent == null) && !addressComponent.isEmpty()) {
            if (sb.length() == 0) {
                sb.append(addressComponent);
            } else {
                sb.append(" ").append(addressComponent);
            }
        }
    }

    public String getId() {
        return this.id;
    }

    public String getPoBox() {
        return this.poBox;
    }

    public String getLevelNumber() {
        return this.levelNumber;
    }

    public String getUnitNumber() {
        return this.unitNumber;
    }

    public String getStreetNumber() {
        return this.streetNumber;
    }

    public String getStreetName() {
        return this.streetName;
    }

    public String getStreetType() {
        return this.streetType;
    }

    public String getQuadrant() {
        return this.quadrant;
    }

    public String getSuburb() {
        return this.suburb;
    }

    public String getAdministrativeArea() {
        return this.administrativeArea;
    }

    public String getPostalCode() {
        return this.postalCode;
    }

    public String getCountry() {
        return this.country;
    }

    public String getBuildingName() {
        return this.buildingName;
    }

    public String getCompanyName() {
        return this.companyName;
    }

    public String getAddressLine1() {
        return this.addressLine1;
    }

    public String getAddressLine2() {
        return this.addressLine2;
    }

    /**
     * The device's default locale chooses the ordering. For example, a default locale with country
     * "CA" selects the Canadian ordering. An empty country falls back to the US ordering.
     */
    public String getFormattedAddressLine1() {
        return getFormattedAddressLine1(Locale.getDefault().getCountry());
    }

    /**
     * Uses the default locale's country code, which is never null, so this entry point avoids the
     * null case of the String overload.
     */
    public String getFormattedAddressLine2() {
        return getFormattedAddressLine2(Locale.getDefault().getCountry());
    }

    /**
     * Returns formatted first part of address associated with this object.
     * Order of construction by country is:
     * Canada, India, Philippines : po box → level number → unit number → street number → building name
     * → quadrant → street name → street type
     * Others (USA format) : po box → street number → street name → street type → quadrant
     */

    public String getFormattedAddressLine1 (String countrySymbol) {
        StringBuilder addressBuilder = new StringBuilder();

        //Default builder will use the USA format if country is not recognized.
        if (countrySymbol == null || countrySymbol.isEmpty()) {
            // A null or empty code becomes "us", which lands in the default branch like any
            // unrecognised code.
            countrySymbol = "us";
        }

        // Matching ignores case, so "CA" and "ca" select the same ordering.
        switch (countrySymbol.toLowerCase()) {
            case "ca":
            case "in":
            case "ph":
                this.addAddressComponent(addressBuilder, safelyReturnStringObj(this.poBox));
                this.addAddressComponent(addressBuilder, safelyReturnStringObj(this.levelNumber));
                this.addAddressComponent(addressBuilder, safelyReturnStringObj(this.unitNumber));
                this.addAddressComponent(addressBuilder, safelyReturnStringObj(this.streetNumber));
                this.addAddressComponent(addressBuilder, safelyReturnStringObj(this.buildingName));
                this.addAddressComponent(addressBuilder, safelyReturnStringObj(this.quadrant));
                this.addAddressComponent(addressBuilder, safelyReturnStringObj(this.streetName));
                this.addAddressComponent(addressBuilder, safelyReturnStringObj(this.streetType));
                break;
            default:
                this.addAddressComponent(addressBuilder, safelyReturnStringObj(this.poBox));
                this.addAddressComponent(addressBuilder, safelyReturnStringObj(this.streetNumber));
                this.addAddressComponent(addressBuilder, safelyReturnStringObj(this.streetName));
                this.addAddressComponent(addressBuilder, safelyReturnStringObj(this.streetType));
                this.addAddressComponent(addressBuilder, safelyReturnStringObj(this.quadrant));
                break;
        }
        return addressBuilder.toString();
    }

    /**
     * Returns formatted second part of address associated with this object.
     * Order of construction by country is:
     * Canada, India, Philippines : empty
     * Others (USA format) : level number → unit number → building name
     */

    public String getFormattedAddressLine2 (String countrySymbol) {
        StringBuilder addressBuilder = new StringBuilder();

        switch (countrySymbol.toLowerCase()) {
            case "ca":
            case "in":
            case "ph":
                break;
            default:
                this.addAddressComponent(addressBuilder, safelyReturnStringObj(this.levelNumber));
                this.addAddressComponent(addressBuilder, safelyReturnStringObj(this.unitNumber));
                this.addAddressComponent(addressBuilder, safelyReturnStringObj(this.buildingName));
                break;
        }
        return addressBuilder.toString();
    }

    @Override
    public String toString() {
        // The formatted lines here always use the US ordering, whatever the device locale.
        return "UserAddress{" +
                "Id='" + id + '\'' +
                "poBox='" + poBox + '\'' +
                ", levelNumber='" + levelNumber + '\'' +
                ", unitNumber='" + unitNumber + '\'' +
                ", streetNumber='" + streetNumber + '\'' +
                ", streetName='" + streetName + '\'' +
                ", streetType='" + streetType + '\'' +
                ", quadrant='" + quadrant + '\'' +
                ", suburb='" + suburb + '\'' +
                ", administrativeArea='" + administrativeArea + '\'' +
                ", postalCode='" + postalCode + '\'' +
                ", country='" + country + '\'' +
                ", buildingName='" + buildingName + '\'' +
                ", companyName='" + companyName + '\'' +
                ", addressLine1='" + getAddressLine1() + '\'' +
                ", addressLine2='" + getAddressLine2() + '\'' +
                ", addressLineFormatted1='" + getFormattedAddressLine1("US") +'\'' +
                ", addressLineFormatted2='" + getFormattedAddressLine2("US") +'\'' +
                '}';
    }
}
