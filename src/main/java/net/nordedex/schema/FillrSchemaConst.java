package net.nordedex.schema;

/**
 * Constants used when reading the fillr schema. The schema is represented as a tree of {@link Tree}
 * objects, and the constants below are String representations of paths down this tree. Each inner
 * node represents a query traversal of the underlying schema. If one considers the simple case where
 * the "parent" node has only one "child" node below it, then the values of the constants are
 * expresses as:
 * <pre>
 *     [parent-node-value].[child-node-value]
 * </pre>
 * If the underlying data in the parent is an array indexable by an integer. Then the array name is
 * appended with the [] brackets and the index value inserted.
 * <pre>
 *     [parent-node-value].[child-node-value][0]
 * </pre>
 * The underlying data may also be a map indexable by a key name. This is reflected in the constant by
 * the key name being appended with "." and the "double quotes" not required.
 * <pre>
 *     [parent-node-value].[child-node-value].[key-name]
 * </pre>
 */
public class FillrSchemaConst {

    /**
     * The leading dot lets this be appended directly to a node path, giving for example
     * "ContactDetails.Emails.Email[0].Id".
     */
    public static final String ID = ".Id";

    /**
     * This holds the same value as HONORIFIC, so changing one without the other makes them address
     * different nodes.
     */
    public static final String TITLE_PATH = "PersonalDetails.Honorific";

    public static final String FIRST_NAME_PATH = "PersonalDetails.FirstName";

    public static final String MIDDLE_NAME_PATH = "PersonalDetails.MiddleName";

    public static final String LAST_NAME_PATH = "PersonalDetails.LastName";

    public static final String BIRTH_DATE = "PersonalDetails.BirthDate";

    public static final String BIRTH_DATE_DAY = "PersonalDetails.BirthDate.Day";

    public static final String BIRTH_DATE_MONTH = "PersonalDetails.BirthDate.Month";

    public static final String BIRTH_DATE_YEAR = "PersonalDetails.BirthDate.Year";

    public static final String GENDER = "PersonalDetails.Gender";

    /**
     * This duplicates TITLE_PATH.
     */
    public static final String HONORIFIC = "PersonalDetails.Honorific";

    /* EMAIL ADDRESS PATHS - BEGIN */
    public static final String EMAIL = "ContactDetails.Emails.Email";
    public static final String EMAIL_ARRAY_PATH = "ContactDetails.Emails";
    /**
     * Count and All hang off the array node, not the element node. This gives
     * "ContactDetails.Emails.Count", with no index.
     */
    public static final String EMAIL_COUNT = EMAIL_ARRAY_PATH + ".Count";
    public static final String EMAIL_ALL = EMAIL_ARRAY_PATH + ".All";
    /**
     * The %1$d placeholder takes one int argument via String.format, which is used with every
     * *_NAMEPATH constant. For example, String.format(EMAIL_ADDRESS_NAMEPATH, 2) gives
     * "ContactDetails.Emails.Email[2].Address". Passing no argument throws
     * MissingFormatArgumentException.
     */
    public static final String EMAIL_ADDRESS_NAMEPATH = EMAIL + "[%1$d].Address";
    /**
     * This expands to the same text as EMAIL + "[%1$d]" + ID. Formatted with 1 it gives
     * "ContactDetails.Emails.Email[1].Id". The other *_ID_NAMEPATH constants follow the same
     * shape.
     */
    public static final String EMAIL_ADDRESS_ID_NAMEPATH = EMAIL + "[%1$d]" + ".Id";
    /* EMAIL ADDRESS PATHS - END */

    /* COUPON CODE PATHS - BEGIN */
    public static final String COUPON_CODES_ARRAY_PATH = "Discounts.CouponCodes";
    /**
     * The element name sits below the array path, so index 0 gives
     * "Discounts.CouponCodes.CouponCode[0].Merchant".
     */
    public static final String COUPON_CODES_MERCHANT_NAMEPATH =
            COUPON_CODES_ARRAY_PATH + ".CouponCode[%1$d].Merchant";
    public static final String COUPON_CODES_COUPON_CODE_NAMEPATH =
            COUPON_CODES_ARRAY_PATH + ".CouponCode[%1$d].CouponCode";
    public static final String COUPON_CODES_ID_NAMEPATH =
            COUPON_CODES_ARRAY_PATH + ".CouponCode[%1$d]" + ".Id";
    /* COUPON CODES PATHS - END */

    /* GIFTCARD CODE PATHS - BEGIN */
    public static final String GIFTCARDS_ARRAY_PATH = "Discounts.GiftCards";
    public static final String GIFTCARD_MERCHANT_NAMEPATH =
            GIFTCARDS_ARRAY_PATH + ".GiftCard[%1$d].Merchant";
    public static final String GIFTCARD_CARD_NUMBER_NAMEPATH =
            GIFTCARDS_ARRAY_PATH + ".GiftCard[%1$d].GiftCardNumber";
    public static final String GIFTCARD_CARD_ID_NAMEPATH =
            GIFTCARDS_ARRAY_PATH + ".GiftCard[%1$d]" + ".Id";
    /* GIFTCARD CODES PATHS - END */

    /* CELL PHONE PATHS - BEGIN*/
    public static final String CELLPHONE = "ContactDetails.CellPhones.CellPhone";
    /**
     * There is no index here, so this names the Number leaf of the element node itself rather than
     * of a numbered entry.
     */
    public static final String CELLPHONE_NUMBER = CELLPHONE + ".Number";

    public static final String CELLPHONE_ARRAY_PATH = "ContactDetails.CellPhones";
    public static final String CELLPHONE_COUNT = CELLPHONE_ARRAY_PATH + ".Count";
    public static final String CELLPHONE_ALL = CELLPHONE_ARRAY_PATH + ".All";
    public static final String CELLPHONE_NUMBER_NAMEPATH = CELLPHONE + "[%1$d].Number";
    public static final String CELLPHONE_COUNTRY_CODE_NAMEPATH = CELLPHONE + "[%1$d].CountryCode";
    public static final String CELLPHONE_ID_NAMEPATH = CELLPHONE + "[%1$d]" + ".Id";
    /* CELL PHONE PATHS - END */

    /* TELEPHONE ADDRESS PATHS - BEGIN*/
    public static final String TELPHONE = "ContactDetails.LandlinePhones.LandlinePhone";
    /**
     * This is unindexed like CELLPHONE_NUMBER. It has no placeholder and needs no format argument.
     */
    public static final String LANDLINE_NUMBER = TELPHONE + ".Number";
    public static final String TELPHONE_ARRAY_PATH = "ContactDetails.LandlinePhones";
    public static final String TELPHONE_COUNT = TELPHONE_ARRAY_PATH + ".Count";
    public static final String TELPHONE_ALL = TELPHONE_ARRAY_PATH + ".All";
    public static final String TELPHONE_COUNTRY_CODE_NAMEPATH =
            TELPHONE + "[%1$d].CountryCode";
    public static final String TELPHONE_AREA_CODE_NAMEPATH = TELPHONE + "[%1$d].AreaCode";
    public static final String TELPHONE_NUMBER_NAMEPATH = TELPHONE + "[%1$d].Number";
    public static final String TELPHONE_EXTENSION_NAMEPATH = TELPHONE + "[%1$d].Extension";
    public static final String TELPHONE_ID_NAMEPATH = TELPHONE + "[%1$d]" + ".Id";
    /* TELEPHONE ADDRESS PATHS - END */

    /* address details - begin*/
    public static final String ADDRESSES_PREFIX = "AddressDetails";
    public static final String ADDRESSES = ADDRESSES_PREFIX + ".Address";
    /**
     * This holds the same value as ADDRESSES_PREFIX. The Count and All paths are therefore
     * "AddressDetails.Count" and "AddressDetails.All".
     */
    public static final String ADDRESSES_ARRAY_PATH = "AddressDetails";
    /**
     * This holds the same value as ADDRESSES, so indexed address paths read
     * "AddressDetails.Address[0].PostalCode".
     */
    public static final String ADDRESSES_OBJECT_NAMEPATH = ADDRESSES_PREFIX + ".Address";
    public static final String ADDRESSES_COUNT = ADDRESSES_ARRAY_PATH + ".Count";
    public static final String ADDRESSES_ALL = ADDRESSES_ARRAY_PATH + ".All";

    public static final String ADDRESS_ADMINISTRATIVE_AREA_NAMEPATH =
            ADDRESSES + "[%1$d].AdministrativeArea";
    public static final String ADDRESS_BUILDING_NAME_NAMEPATH =
            ADDRESSES + "[%1$d].BuildingName";
    public static final String ADDRESS_LEVEL_NUMBER_NAMEPATH =
            ADDRESSES + "[%1$d].LevelNumber";
    public static final String ADDRESS_POBOX_NAMEPATH = ADDRESSES + "[%1$d].POBox";
    public static final String ADDRESS_POSTAL_CODE_NAMEPATH =
            ADDRESSES + "[%1$d].PostalCode";
    public static final String ADDRESS_QUADRANT_NAMEPATH = ADDRESSES + "[%1$d].Quadrant";
    public static final String ADDRESS_UNIT_NUMBER_NAMEPATH =
            ADDRESSES + "[%1$d].UnitNumber";
    public static final String ADDRESS_STREET_NUMBER_NAMEPATH =
            ADDRESSES + "[%1$d].StreetNumber";
    public static final String ADDRESS_STREET_NAME_NAMEPATH =
            ADDRESSES + "[%1$d].StreetName";
    public static final String ADDRESS_STREET_TYPE_NAMEPATH =
            ADDRESSES + "[%1$d].StreetType";
    public static final String ADDRESS_SUBURB_NAMEPATH = ADDRESSES + "[%1$d].Suburb";
    public static final String ADDRESS_COUNTRY_NAMEPATH = ADDRESSES + "[%1$d].Country";
    public static final String ADDRESS_COMPANY_NAMEPATH =
            ADDRESSES + "[%1$d].CompanyName";
    public static final String ADDRESS_ADDRESSLINE_1_NAMEPATH =
            ADDRESSES + "[%1$d].AddressLine1";
    public static final String ADDRESS_ADDRESSLINE_2_NAMEPATH =
            ADDRESSES + "[%1$d].AddressLine2";
    public static final String ADDRESS_ID_NAMEPATH = ADDRESSES + "[%1$d]" + ".Id";

    /* address details - end*/

    /* PASSWORD PATHS - START */
    public static final String PASSWORDS = "Passwords.Password";
    public static final String PASSWORDS_ARRAY_PATH = "Passwords";
    /**
     * Formatted with 0 this gives "Passwords.Password[0].Password", with the element and leaf
     * sharing the name.
     */
    public static final String PASSWORD_ADDRESS_NAMEPATH = PASSWORDS + "[%1$d].Password";
    /* PASSWORD PATHS - END*/

    /* USERNAME PATHS - START */
    public static final String USERNAMES = "Usernames.Username";
    public static final String USERNAMES_ARRAY_PATH = "Usernames";
    /* USERNAME PATHS - END*/

    /* CREDIT CARD START */
    public static final String CREDIT_CARDS = "CreditCards.CreditCard";
    public static final String CREDIT_CARDS_ARRAY_PATH = "CreditCards";
    public static final String CREDIT_CARDS_COUNT = CREDIT_CARDS_ARRAY_PATH + ".Count";
    public static final String CREDIT_CARDS_ALL = CREDIT_CARDS_ARRAY_PATH + ".All";
    public static final String CREDIT_CARD_NICKNAME_NAMEPATH =
            CREDIT_CARDS + "[%1$d].NickName";
    public static final String CREDIT_CARD_NUMBER_NAMEPATH = CREDIT_CARDS + "[%1$d].Number";
    public static final String CREDIT_CARD_TYPE_NAMEPATH = CREDIT_CARDS + "[%1$d].Type";
    public static final String CREDIT_CARD_EXPIRY_NAMEPATH = CREDIT_CARDS + "[%1$d].Expiry";
    /**
     * Expiry has its own children, so the indexed path goes one level deeper:
     * "CreditCards.CreditCard[0].Expiry.Month".
     */
    public static final String CREDIT_CARD_EXPIRY_MONTH_NAMEPATH =
            CREDIT_CARDS + "[%1$d].Expiry.Month";
    public static final String CREDIT_CARD_EXPIRY_YEAR_NAMEPATH =
            CREDIT_CARDS + "[%1$d].Expiry.Year";
    public static final String CREDIT_CARD_CCV_NAMEPATH = CREDIT_CARDS + "[%1$d].CCV";
    public static final String CREDIT_CARD_NAME_ON_CARD_NAMEPATH =
            CREDIT_CARDS + "[%1$d].NameOnCard";
    /**
     * Unlike NICKNAME_SUFFIX and TYPE, this suffix carries no leading dot.
     */
    public static final String CREDIT_CARD_NAME_ON_CARD_SUFFIX = "NameOnCard";
    public static final String CREDIT_CARD_ID_NAMEPATH = CREDIT_CARDS + "[%1$d]" + ".Id";
    public static final String CREDITCARD_TYPE = "CreditCards.CreditCard.Type";
    /**
     * This holds the same value as TYPE.
     */
    public static final String CREDITCARD_ENDS_TYPE = ".Type";
    /**
     * The index is fixed at 0 rather than left as a placeholder, so this always names the first
     * card's type.
     */
    public static final String CREDITCARDS_TYPE_POS1 = "CreditCards.CreditCard[0].Type";
    /* CREDIT CARD END */

    /* SUFFIXES */
    public static final String NICKNAME_SUFFIX = ".NickName";
    public static final String TYPE = ".Type";

    /* Additional leaves - i.e. those that don't have and parent objects present */
    public static final String ROLE = "PersonalDetails" + ".Role";
    public static final String SOCIAL_SECURITY_NUMBER = "PersonalDetails.SocialSecurityNumber";
    public static final String TAX_FILE_NUMBER = "PersonalDetails.TaxFileNumber";
    public static final String COMPANY_NAME = "PersonalDetails.CompanyName";
}
