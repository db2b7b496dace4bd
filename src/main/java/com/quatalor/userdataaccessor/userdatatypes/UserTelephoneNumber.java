package com.quatalor.userdataaccessor.userdatatypes;

import java.util.Locale;

import net.nordedex.ProfileStore;
import net.nordedex.schema.Element;
import net.nordedex.schema.ProfileManager;

/**
 * A class holding a user's landline phone data.
 */

public final class UserTelephoneNumber extends UserInfoBase {

    /**
     * Null when built by the four-argument constructor.
     */
    private String id;

    private String countryCode;

    private String areaCode;

    private String number;

    private String extension;

    /**
     * Construct a user's landline phone object.
     *
     * @param countryCode the `countryCode` field of the schema. Country code for the telephone number.
     * @param number      the `number` field of the schema. The telephone number itself which should be free of
     *                    any country or area codes.
     * @param areaCode    the `areaCode` field of the schema. Area code for the telephone number.
     * @param extension   the `extension` field of the schema. The extension numbers on a given telephone number.
     */
    public UserTelephoneNumber(String countryCode, String number, String areaCode, String extension) {
        this.countryCode = countryCode;
        this.areaCode = areaCode;
        this.number = number;
        this.extension = extension;

    }

    /**
     * Construct a user's landline phone object.
     *
     * @param id          the `Id` field. This is the Id for the telephone object. It is not part of the
     *                    standard schema.
     * @param countryCode the `countryCode` field of the schema. Country code for the telephone number.
     * @param number      the `number` field of the schema. The telephone number itself which should be free of
     *                    any country or area codes.
     * @param areaCode    the `areaCode` field of the schema. Area code for the telephone number.
     * @param extension   the `extension` field of the schema. The extension numbers on a given telephone number.
     */
    public UserTelephoneNumber(String id, String countryCode, String number, String areaCode, String extension) {
        this(countryCode, number, areaCode, extension);
        this.id = id;
    }

    /**
     * Create a UserTelephoneNumber from an Element extracted with the provided ProfileStore.
     *
     * @param store    The ProfileStore to retrieve the data from.
     * @param phoneEle The element containing the phone data.
     */
    public UserTelephoneNumber(ProfileStore store, Element phoneEle) {
        // Each child is matched by its index-free formatted path key and read with its own indexed
        // path key. Children with other keys are ignored, and any of the four fields without a
        // matching child stays null.
        for (Element el : phoneEle.getChildElements()) {
            switch (el.getFormattedPathKey()) {
                case "ContactDetails.LandlinePhones.LandlinePhone.CountryCode":
                    this.countryCode = store.getData(el.getPathKey());
                    break;
                case "ContactDetails.LandlinePhones.LandlinePhone.AreaCode":
                    this.areaCode = store.getData(el.getPathKey());
                    break;
                case "ContactDetails.LandlinePhones.LandlinePhone.Number":
                    this.number = store.getData(el.getPathKey());
                    break;
                case "ContactDetails.LandlinePhones.LandlinePhone.Extension":
                    this.extension = store.getData(el.getPathKey());
                    break;
            }
        }

        // Id is not among the child elements, so it is looked up in the store. The path is rebuilt
        // with this phone's collection index, so an index of 0 gives
        // "ContactDetails.LandlinePhones.LandlinePhone[0].Id".
        int popCollectionIndex = ProfileManager.extractIndex(phoneEle.getPathKey());
        id = store.getData(String.format(Locale.US, "ContactDetails.LandlinePhones.LandlinePhone[%1$d].Id", popCollectionIndex));
    }

    /**
     * Retrieve the Id field populated by an external source. It is not part of the standard schema.
     *
     * @return the Id field for the telephone object.
     */
    public String getId() {
        return id;
    }

    /**
     * Retrieve the `countryCode` field from the object.
     *
     * @return the `countryCode` field of the schema. Country code for the telephone number.
     */
    public String getCountryCode() {
        return countryCode;
    }

    /**
     * Retrieve the `areaCode` field from the object.
     *
     * @return the `areaCode` field of the schema. Area code for the telephone number.
     *
     */
    public String getAreaCode() {
        return areaCode;
    }

    /**
     * Retrieve the `number` field from the object.
     *
     * @return the `number` field of the schema. The telephone number itself which should be free of
     *                    any country or area codes.
     *
     */
    public String getNumber() {
        return number;
    }

     /**
     * Retrieve the `extension` field from the object.
     *
     * @return the `extension` field of the schema. The extension numbers on a given telephone number.
     *
     */
    public String getExtension() {
        return extension;
    }

    @Override
    public String toString() {
        return "UserTelephoneNumber{" +
                "id='" + id + '\'' +
                ", countryCode='" + countryCode + '\'' +
                ", areaCode='" + areaCode + '\'' +
                ", number='" + number + '\'' +
                ", extension='" + extension + '\'' +
                '}';
    }
}
