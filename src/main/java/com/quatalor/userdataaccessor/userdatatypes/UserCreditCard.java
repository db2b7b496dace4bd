package com.quatalor.userdataaccessor.userdatatypes;

import com.quatalor.core.validator.CardType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import net.nordedex.ProfileStore;
import net.nordedex.schema.Element;
import net.nordedex.schema.ProfileManager;

/**
 * Holds the information associated with a credit card.
 *
 * If you create an instance of this class manually, it will not be stored in the address book
 * in user data accessor, but can be used to fill forms.
 *
 */


public final class UserCreditCard extends UserInfoBase {

    private String id;
    private String number;
    private CardType type;
    private String expiry;
    private String ccv;
    private String nameOnCard;
    /**
     * This format is shared by the Date constructor and getExpiryAsDate, so expiry text
     * round-trips as "MM-yyyy". For example, March 2027 becomes "03-2027". Locale.ENGLISH keeps
     * the digits ASCII whatever the device locale is.
     */
    private static final SimpleDateFormat df =  new SimpleDateFormat("MM-yyyy", Locale.ENGLISH);

    /**
     * UserCreditCard receives the number, type, expiry date in the MM-YYYY format ,& the CCV (card verification value).
     * If a name is needed you can pass in the name on the card as arguments and initializes the variables introduced above.
     * The above arguments don't include the Id.
     * Use this constructor if you manually create an instance of UserCreditCard.
     */
    public UserCreditCard(String number, CardType type, String expiry, String ccv, String nameOnCard) {
        this.number = number;
        this.type = type;
        this.expiry = expiry;
        this.ccv = ccv;
        this.nameOnCard = nameOnCard;
    }

    /**
     * UserCreditCard receives the number, type, expiry date as a Date object, & the CCV (card verification value).
     * If a name is needed you can pass in the name on the card as arguments and initializes the variables introduced above.
     * The above arguments don't include the Id.
     * Use this constructor if you manually create an instance of UserCreditCard.
     */
    public UserCreditCard(String number, CardType type, Date expiry, String ccv, String nameOnCard) {
        // The Date is turned into the same "MM-yyyy" text the string constructor stores.
        this(number, type, df.format(expiry), ccv, nameOnCard);
    }

    /**
     * UserCreditCard receives the number, type, expiry month in the MM format & expiry year in the YYYY format.
     * Also takes the CCV (card verification value).
     * If a name is needed you can pass in the name on the card as arguments and initializes the variables introduced above.
     * The above arguments don't include the Id.
     * Use this constructor if you manually create an instance of UserCreditCard.
     */
    public UserCreditCard(String number, CardType type, String expiryMonth, String expiryYear, String ccv, String nameOnCard) {
        this.number = number;
        this.type = type;
        this.ccv = ccv;
        this.nameOnCard = nameOnCard;

        // If either part is null, nothing is thrown and expiry stays null.
        if (expiryMonth != null && expiryYear != null &&
                                (expiryMonth.length() != 2 || expiryYear.length() != 4)){
            throw new IllegalArgumentException("Year and Month needs to be the format MM YYYY");
        }
        else  if (expiryMonth != null && expiryYear != null) {
            // For example, "04" and "2028" give "04-2028".
            this.expiry = expiryMonth  + "-" + expiryYear;
        }
    }

    /**
     * Create UserCreditCard from profile store and credit card element
     * @param profileStore profile store which stores data
     * @param creditCard Element which is the Credit Card element in schema
     */

    public UserCreditCard(ProfileStore profileStore, Element creditCard) {
        for (Element creditCardField : creditCard.getChildElements()) {
            String key = creditCardField.getFormattedPathKey();
            switch(key) {
                case "CreditCards.CreditCard.Number":
                    this.number = profileStore.getData(creditCardField.getPathKey());
                    break;
                case "CreditCards.CreditCard.Type":
                    this.type = CardType.fromString(profileStore.getData(creditCardField.getPathKey()));
                    break;
                case "CreditCards.CreditCard.Expiry":
                    // A single stored Expiry value takes precedence, and a null read never
                    // overwrites an earlier value. The null check below therefore tells whether
                    // any combined value was found.
                    assignCreditcardExpiry(profileStore.getData(creditCardField.getPathKey()));

                    /* In case Expiry is just a general field instead, getData on the result is most likely null
                     * proceed with logic to get the Month and Year data values separately */
                    if (this.expiry == null) {
                        // The Month and Year keys are formed by appending ".Month" and ".Year" to
                        // the expiry path key. Expiry is set only if both are present.
                        assignCreditcardExpiry( profileStore.getData(
                                creditCardField.getPathKey() + ".Month"),
                                profileStore.getData(
                                creditCardField.getPathKey() + ".Year"));
                    }

                    break;
                case "CreditCards.CreditCard.CCV":
                    this.ccv = profileStore.getData(creditCardField.getPathKey());
                    break;
                case "CreditCards.CreditCard.NameOnCard":
                    this.nameOnCard = profileStore.getData(creditCardField.getPathKey());
                    break;
            }
        }

        int index = ProfileManager.extractIndex(creditCard.getPathKey());

        // The index comes from the card element's path key. For example, 1 gives
        // "CreditCards.CreditCard[1].Id".
        this.id = profileStore.getData(String.format(Locale.US, "CreditCards.CreditCard[%1$d].Id",index));
    }

    /** Helper method to assign expiry = date string if date is not null */
    private void assignCreditcardExpiry(String date) {
        // A null argument leaves expiry unchanged.
        if (date != null) this.expiry = date;
    }

    /**
     * Helper method to set expiry = MM-YYYY from separate MM and YYYY strings if both are supplied from the schema.
     */

    private void assignCreditcardExpiry(String month, String year) {
        if (month != null && year != null) {
            this.expiry =  month + "-" + year;
        }
    }

    public String getNumber() {
        return this.number;
    }

    public CardType getType() {
        return this.type;
    }

    public String getExpiry() {
        return this.expiry;
    }

    public Date getExpiryAsDate() throws ParseException{
        // Text that does not match "MM-yyyy" makes parse throw ParseException.
        return df.parse(this.expiry); // this is also why expiry must be in the MM-yyyy format.
    }

    /**
     * Return month as a 2 digit string based on this.expiry
     * e.g. 04
     */
    public String getFormattedExpiryMonth() {
        // Only the split is checked, not the digits. For example, "04-2018" gives "04", "4-2018"
        // gives "4", and both "2018" and "04-" give null, because split drops trailing empty
        // parts.
        if (this.expiry != null) {
            //Regex matching a literal '-'.
            //It's required because split accepts regular expression.
            String[] arr = this.expiry.split("\\-");

            //Cover other scenarios which don't follow the MM-YYYY format
            if (arr.length != 2) {
                return null;
            }
            return arr[0];
        }
        return null;
    }

    /**
     * Return year as a 4 digit string based on this.expiry
     * e.g. 2018
     */
    public String getFormattedExpiryYear() {
        // The same rules apply as for the month. For example, "04-2018" gives "2018" and
        // "04-2018-1" gives null.
        if (this.expiry != null) {
            //Regex matching a literal '-'.
            String[] arr = this.expiry.split("\\-");

            //Cover other scenarios which don't follow the MM-YYYY format
            if (arr.length != 2) {
                return null;
            }
            return arr[1];
        }
        return null;
    }

    public String getCCV() {
        return this.ccv;
    }

    public String getNameOnCard() {
        return this.nameOnCard;
    }

    public String getId() {
        return this.id;
    }

    /**
     * Of the types here, only the card lets id be assigned after construction.
     */
    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "UserCreditCard{" +
                "id='" + id + '\'' +
                ", number='" + number + '\'' +
                ", type=" + type +
                ", expiry='" + expiry + '\'' +
                ", ccv='" + ccv + '\'' +
                ", nameOnCard='" + nameOnCard + '\'' +
                '}';
    }
}
