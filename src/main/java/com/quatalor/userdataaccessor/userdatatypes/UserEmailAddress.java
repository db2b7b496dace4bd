package com.quatalor.userdataaccessor.userdatatypes;

import java.util.Locale;

import net.nordedex.ProfileStore;
import net.nordedex.schema.Element;
import net.nordedex.schema.ProfileManager;

/**
 * Holds information associated with a email address.
 *
 *
 * If you create an instance of this class manually, it will not be stored in the user data accessor,
 * but can be used to fill forms.
 *
 */
public final class UserEmailAddress extends UserInfoBase {

    /**
     * id stays null when the one-argument constructor is used.
     */
    private String id;
    private String emailAddress;

    /** UserEmailAddress receives address as argument and initializes the variable introduced above.
     The above arguments don't include the Id.
     Use this constructor if you manually create an instance of UserEmailAddress.
     */
    public UserEmailAddress(String address) {
        this.emailAddress = address;
    }

    /** UserEmailAddress receives the Id and address as arguments and initializes the variables introduced above.
     *
     * Use this constructor if you manually create UserEmailAddress associated with an existing email address.
     * Such a UserEmailAddress can be used to update or remove that email address.
     */
    public UserEmailAddress(String id, String address) {
        this(address);
        this.id = id;
    }

    /**
     * Create UserEmailAddress from profile store and email element
     * @param profileStore profile store which stores data
     * @param email Element which is the Email element in schema
     */
    public UserEmailAddress(ProfileStore profileStore, Element email) {
        // Only the Address child is read. If it is missing, emailAddress stays null; if several
        // children match, the last one wins.
        for (Element emailField : email.getChildElements()) {
            if (emailField.getFormattedPathKey().equals("ContactDetails.Emails.Email.Address")) {
                this.emailAddress = profileStore.getData(emailField.getPathKey());
            }
        }

        // The index comes from the email element's path key. For example, 0 gives
        // "ContactDetails.Emails.Email[0].Id".
        int index = ProfileManager.extractIndex(email.getPathKey());

        this.id = profileStore.getData(String.format(Locale.US, "ContactDetails.Emails.Email[%1$d].Id",index));
    }

    public String getId() {
        return this.id;
    }

    public String getEmailAddress() {
        return this.emailAddress;
    }

    @Override
    public String toString() {
        return "UserEmailAddress{" +
                "id='" + id + '\'' +
                ", emailAddress='" + emailAddress + '\'' +
                '}';
    }
}
