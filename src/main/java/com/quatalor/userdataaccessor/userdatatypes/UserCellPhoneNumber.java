package com.quatalor.userdataaccessor.userdatatypes;

import java.util.Locale;

import net.nordedex.ProfileStore;
import net.nordedex.schema.Element;
import net.nordedex.schema.ProfileManager;

/**
 * Holds information associated with a cell phone number.
 *
 * If you create an instance of this class manually, it will not be stored in the user data accessor ,
 * but can be used to fill forms.
 */
public final class UserCellPhoneNumber extends UserInfoBase {

    /**
     * id stays null when the two-argument constructor is used.
     */
    private String id;
    private String countryCode;
    private String number;

    /** UserCellPhoneNumber receives the calling code and number as arguments and initializes the variables introduced above.
     The above arguments don't include the Id.
     Use this constructor if you manually create an instance of UserCellPhoneNumber.
     */
    public UserCellPhoneNumber(String countryCode, String number) {
        this.countryCode = countryCode;
        this.number = number;
    }

    /** UserCellPhoneNumber receives the Id, calling code and number as arguments and initializes the variables introduced above.
     * Use this constructor if you manually create UserCellPhoneNumber associated with an existing cell phone number.
     * Such a UserCellPhoneNumber can be used to update or remove that cell phone number.
     */
    public UserCellPhoneNumber(String id, String countryCode, String number) {
        // The shared fields are assigned first, then the id.
        this(countryCode, number);
        this.id = id;
    }

    /**
     * Create UserCellPhoneNumber from profile store and phone element
     * @param profileStore profile store which stores data
     * @param cellPhone Element which is the CellPhone element in schema
     */
    public UserCellPhoneNumber(ProfileStore profileStore, Element cellPhone) {
        // Only the Number and CountryCode children are read. A missing child leaves its field
        // null, and other children are ignored.
        for (Element phoneField : cellPhone.getChildElements()) {
            String key = phoneField.getFormattedPathKey();
            if (key.equals("ContactDetails.CellPhones.CellPhone.Number")) {
                this.number = profileStore.getData(phoneField.getPathKey());
            } else if (key.equals("ContactDetails.CellPhones.CellPhone.CountryCode")) {
                this.countryCode = profileStore.getData(phoneField.getPathKey());
            }
        }

        // The id is read by an explicit key built from the index in the phone element's path key.
        // For example, index 0 gives "ContactDetails.CellPhones.CellPhone[0].Id".
        int index = ProfileManager.extractIndex(cellPhone.getPathKey());

        this.id = profileStore.getData(String.format(Locale.US, "ContactDetails.CellPhones.CellPhone[%1$d].Id",index));

    }

    public String getCountryCode() {
        return this.countryCode;
    }

    public String getNumber() {
        return this.number;
    }

    public String getId() {
        return this.id;
    }

    @Override
    public String toString() {
        return "UserCellPhoneNumber{" +
                "id='" + id + '\'' +
                ", countryCode='" + countryCode + '\'' +
                ", number='" + number + '\'' +
                '}';
    }
}
