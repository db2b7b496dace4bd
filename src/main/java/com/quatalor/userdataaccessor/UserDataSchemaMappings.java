package com.quatalor.userdataaccessor;

import com.quatalor.userdataaccessor.userdatatypes.UserAddress;
import com.quatalor.userdataaccessor.userdatatypes.UserCellPhoneNumber;
import com.quatalor.userdataaccessor.userdatatypes.UserCouponCode;
import com.quatalor.userdataaccessor.userdatatypes.UserCreditCard;
import com.quatalor.userdataaccessor.userdatatypes.UserEmailAddress;
import com.quatalor.userdataaccessor.userdatatypes.UserGiftCard;
import com.quatalor.userdataaccessor.userdatatypes.UserTelephoneNumber;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Turns the user data types into the profile keys they are stored under. Each map holds every key
 * of its entry, a null value meaning that the key is to be removed.
 */
class UserDataSchemaMappings {

    /**
     * "05-03-1990" gives BirthDate "05-03-1990", Day "05", Month "03" and Year "1990". A part that
     * is missing or blank is null, and so is the whole date then.
     */
    Map<String, String> convertDateOfBirth(String date) {
        String[] parts = date.trim().split("-");
        Map<String, String> map = new LinkedHashMap<>();
        map.put("PersonalDetails.BirthDate.Day", part(parts, 0));
        map.put("PersonalDetails.BirthDate.Month", part(parts, 1));
        map.put("PersonalDetails.BirthDate.Year", part(parts, 2));
        map.put("PersonalDetails.BirthDate", map.containsValue(null) ? null : date.trim());
        return map;
    }

    private static String part(String[] parts, int index) {
        return (index < parts.length && !parts[index].trim().isEmpty()) ? parts[index].trim() : null;
    }

    Map<String, String> convertEmailAddressToSchemaMapping(UserEmailAddress email, int index) {
        String path = entry("ContactDetails.Emails.Email", index);
        Map<String, String> map = new LinkedHashMap<>();
        map.put(path + "Id", email.getId());
        map.put(path + "Address", email.getEmailAddress());
        return map;
    }

    Map<String, String> convertUserPhoneNumberToSchemaMapping(UserCellPhoneNumber number, int index) {
        String path = entry("ContactDetails.CellPhones.CellPhone", index);
        Map<String, String> map = new LinkedHashMap<>();
        map.put(path + "Id", number.getId());
        map.put(path + "CountryCode", number.getCountryCode());
        map.put(path + "Number", number.getNumber());
        return map;
    }

    Map<String, String> convertUserTelephoneNumberToSchemaMapping(UserTelephoneNumber number, int index) {
        String path = entry("ContactDetails.LandlinePhones.LandlinePhone", index);
        Map<String, String> map = new LinkedHashMap<>();
        map.put(path + "Id", number.getId());
        map.put(path + "CountryCode", number.getCountryCode());
        map.put(path + "AreaCode", number.getAreaCode());
        map.put(path + "Number", number.getNumber());
        map.put(path + "Extension", number.getExtension());
        return map;
    }

    /**
     * The expiry is kept whole ("MM-yyyy", as the profile holds a month and year) and as its
     * Month and Year parts. Without a name on the card, the name that a new card entry is given
     * (the user's first and last name) stays.
     */
    Map<String, String> convertUserCreditCardToSchemaMapping(UserCreditCard card, int index) {
        String path = entry("CreditCards.CreditCard", index);
        Map<String, String> map = new LinkedHashMap<>();
        map.put(path + "Id", card.getId());
        if (card.getNameOnCard() != null) {
            map.put(path + "NameOnCard", card.getNameOnCard());
        }
        map.put(path + "Number", card.getNumber());
        map.put(path + "Type", card.getType() == null ? null : card.getType().toString());
        map.put(path + "Expiry", card.getExpiry());
        map.put(path + "Expiry.Month", card.getFormattedExpiryMonth());
        map.put(path + "Expiry.Year", card.getFormattedExpiryYear());
        map.put(path + "CCV", card.getCCV());
        return map;
    }

    Map<String, String> convertUserAddressToSchemaMapping(UserAddress address, int index) {
        String path = entry("AddressDetails.Address", index);
        Map<String, String> map = new LinkedHashMap<>();
        map.put(path + "Id", address.getId());
        map.put(path + "UnitNumber", address.getUnitNumber());
        map.put(path + "LevelNumber", address.getLevelNumber());
        map.put(path + "BuildingName", address.getBuildingName());
        map.put(path + "StreetNumber", address.getStreetNumber());
        map.put(path + "StreetName", address.getStreetName());
        map.put(path + "StreetType", address.getStreetType());
        map.put(path + "Suburb", address.getSuburb());
        map.put(path + "AdministrativeArea", address.getAdministrativeArea());
        map.put(path + "PostalCode", address.getPostalCode());
        map.put(path + "Quadrant", address.getQuadrant());
        map.put(path + "POBox", address.getPoBox());
        map.put(path + "Country", address.getCountry());
        map.put(path + "CompanyName", address.getCompanyName());
        map.put(path + "AddressLine1", address.getAddressLine1());
        map.put(path + "AddressLine2", address.getAddressLine2());
        return map;
    }

    Map<String, String> convertUserGiftCodesToSchema(UserGiftCard giftCard, int index) {
        String path = entry("Discounts.GiftCards.GiftCard", index);
        Map<String, String> map = new LinkedHashMap<>();
        map.put(path + "Id", giftCard.getId());
        map.put(path + "Merchant", giftCard.getMerchant());
        map.put(path + "GiftCardNumber", giftCard.getGiftCardNumber());
        return map;
    }

    Map<String, String> convertUserCouponCodesToSchema(UserCouponCode couponCode, int index) {
        String path = entry("Discounts.CouponCodes.CouponCode", index);
        Map<String, String> map = new LinkedHashMap<>();
        map.put(path + "Id", couponCode.getId());
        map.put(path + "Merchant", couponCode.getMerchant());
        map.put(path + "CouponCode", couponCode.getCouponCode());
        return map;
    }

    /**
     * The appendable key of an array entry: "AddressDetails.Address" and 2 give
     * "AddressDetails.Address[2].".
     */
    private static String entry(String path, int index) {
        return String.format(Locale.ENGLISH, "%s[%d].", path, index);
    }
}
