package com.quatalor.userdataaccessor;

import com.quatalor.userdataaccessor.userdatatypes.UserAddress;
import com.quatalor.userdataaccessor.userdatatypes.UserCellPhoneNumber;
import com.quatalor.userdataaccessor.userdatatypes.UserCouponCode;
import com.quatalor.userdataaccessor.userdatatypes.UserCreditCard;
import com.quatalor.userdataaccessor.userdatatypes.UserEmailAddress;
import com.quatalor.userdataaccessor.userdatatypes.UserGiftCard;
import com.quatalor.userdataaccessor.userdatatypes.UserTelephoneNumber;

import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * UserDataAccessor
 *
 * Imports user data into the Fillr profile and exports it back out.
 */
public interface UserDataAccessor {
    /* Import Methods */

    void importHonorific(String honorific) throws IllegalArgumentException;

    /**
     * In the implementation, the single String imports treat null as a request to delete the
     * stored value, not as an error.
     */
    void importFirstName(String first) throws IllegalArgumentException;

    void importMiddleName(String middle) throws IllegalArgumentException;

    void importLastName(String last) throws IllegalArgumentException;

    void importGender(String gender) throws IllegalArgumentException;


    /**
     * importDateOfBirth
     *
     * Use one of three date parameter forms
     * @param date - A string (DD-MM-YYYY) or a Date object
     * @param d
     * @param m
     * @param y
     *
     */

    void importDateOfBirth(String date) throws IllegalArgumentException;

    /**
     * The Date is formatted as dd-MM-yyyy before it is stored. Null clears the date of birth.
     */
    void importDateOfBirth(Date date) throws IllegalArgumentException;

    /**
     * The parts are joined with hyphens in day-month-year order. A null in any part clears the
     * whole date.
     */
    void importDateOfBirth(String d, String m, String y) throws IllegalArgumentException;

    /**
     * List imports replace every existing entry of that type, and an empty list clears them. A
     * null list throws IllegalArgumentException.
     */
    void importEmails(List<String> emails) throws IllegalArgumentException;

    void importEmailObjects(List<UserEmailAddress> emails) throws IllegalArgumentException;

    void importCellPhoneNumbers(List<UserCellPhoneNumber> numbers) throws IllegalArgumentException;

    void importTelephoneNumbers(List<UserTelephoneNumber> numbers) throws IllegalArgumentException;

    void importCreditCards(List<UserCreditCard> creditCards) throws IllegalArgumentException;

    void importAddresses(List<UserAddress> addresses) throws IllegalArgumentException;

    /**
     * Existing addresses are removed at once. The raw strings are parsed outside this call.
     */
    void importRawAddresses(List<String> rawAddresses) throws IllegalArgumentException;

    void importGiftCards(List<UserGiftCard> giftCards) throws IllegalArgumentException;

    void importCouponCodes(List<UserCouponCode> couponCodes) throws IllegalArgumentException;


    /* Export Methods */

    // Personal Details

    String exportHonorific();

    String exportFirstName();

    String exportMiddleName();

    String exportLastName();

    /**
     * Returns day, month and year joined by hyphens, in the same order the string import accepts,
     * or null when no date of birth is stored.
     */
    String exportDateOfBirth();

    Date exportDateOfBirthAsDate();

    String exportDateOfBirthDay();

    String exportDateOfBirthMonth();

    String exportDateOfBirthYear();

    String exportGender();

    String exportRole();

    String exportSocialSecurityNumber();

    String exportTaxFileNumber();

    // Employer Details
    String exportCompanyName();

    // Contact Details
    List<String> exportEmailAddresses();

    List<UserEmailAddress> exportEmailObjects();

    List<UserCellPhoneNumber> exportCellPhoneNumbers();

    List<UserTelephoneNumber> exportTelePhoneNumbers();

    // Address Details
    List<UserAddress> exportAddresses();

    // Credit Cards
    List<UserCreditCard> exportCreditCards();

    // Coupon Codes
    List<UserCouponCode> exportCouponCodes();

    // Gift Cards
    List<UserGiftCard> exportGiftCards();

    // Exports the profile as it is represented by the schema
    JSONObject getRawProfileData();
}
