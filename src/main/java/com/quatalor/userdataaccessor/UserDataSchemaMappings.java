/*
 * Each method builds a LinkedHashMap from one user data item, so keys come out in the order they
 * are put, id first. Keys are FillrSchemaConst path formats with the item's index filled in by
 * String.format, and Locale.US keeps that number in plain digits. Values are copied from the
 * item's getters as they are, null included, except that a card with no name on it leaves that key
 * out. convertDateOfBirth instead splits one date string into its parts.
 */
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

import net.nordedex.schema.FillrSchemaConst;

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
        // The date must not be null. It is split by position alone, day then month then year, with
        // no check that the parts are numbers: "5-3-1990" gives "5", "3" and "1990".
        String[] parts = date.trim().split("-");
        Map<String, String> map = new LinkedHashMap<>();
        map.put(FillrSchemaConst.BIRTH_DATE_DAY, part(parts, 0));
        map.put(FillrSchemaConst.BIRTH_DATE_MONTH, part(parts, 1));
        map.put(FillrSchemaConst.BIRTH_DATE_YEAR, part(parts, 2));
        // BirthDate is put last so that containsValue sees only the three parts. E.g. "05--1990"
        // has an empty month, so Month and BirthDate are both null. Parts after the third are
        // ignored while the whole date is kept, so "05-03-1990-7" still gives BirthDate
        // "05-03-1990-7".
        map.put(FillrSchemaConst.BIRTH_DATE, map.containsValue(null) ? null : date.trim());
        return map;
    }

    private static String part(String[] parts, int index) {
        // Each part is trimmed but the whole date is not rebuilt, so " 05 - 03 - 1990 " gives Day
        // "05" and BirthDate "05 - 03 - 1990". An empty date splits into one empty part, so every
        // key is null.
        return (index < parts.length && !parts[index].trim().isEmpty()) ? parts[index].trim() : null;
    }

    Map<String, String> convertEmailAddressToSchemaMapping(UserEmailAddress email, int index) {
        Map<String, String> map = new LinkedHashMap<>();
        // The same index goes into each path format, so every key of one email points at the same
        // array entry.
        map.put(String.format(Locale.US, FillrSchemaConst.EMAIL_ADDRESS_ID_NAMEPATH, index), email.getId());
        map.put(String.format(Locale.US, FillrSchemaConst.EMAIL_ADDRESS_NAMEPATH, index), email.getEmailAddress());
        return map;
    }

    Map<String, String> convertUserPhoneNumberToSchemaMapping(UserCellPhoneNumber number, int index) {
        Map<String, String> map = new LinkedHashMap<>();
        // Country code and number are kept under separate keys; nothing here joins or checks them.
        map.put(String.format(Locale.US, FillrSchemaConst.CELLPHONE_ID_NAMEPATH, index), number.getId());
        map.put(String.format(Locale.US, FillrSchemaConst.CELLPHONE_COUNTRY_CODE_NAMEPATH, index), number.getCountryCode());
        map.put(String.format(Locale.US, FillrSchemaConst.CELLPHONE_NUMBER_NAMEPATH, index), number.getNumber());
        return map;
    }

    Map<String, String> convertUserTelephoneNumberToSchemaMapping(UserTelephoneNumber number, int index) {
        Map<String, String> map = new LinkedHashMap<>();
        map.put(String.format(Locale.US, FillrSchemaConst.TELPHONE_ID_NAMEPATH, index), number.getId());
        map.put(String.format(Locale.US, FillrSchemaConst.TELPHONE_COUNTRY_CODE_NAMEPATH, index), number.getCountryCode());
        map.put(String.format(Locale.US, FillrSchemaConst.TELPHONE_AREA_CODE_NAMEPATH, index), number.getAreaCode());
        map.put(String.format(Locale.US, FillrSchemaConst.TELPHONE_NUMBER_NAMEPATH, index), number.getNumber());
        // A missing part, e.g. no extension, maps its key to null like any other value.
        map.put(String.format(Locale.US, FillrSchemaConst.TELPHONE_EXTENSION_NAMEPATH, index), number.getExtension());
        return map;
    }

    /**
     * The expiry is kept whole ("MM-yyyy", as the profile holds a month and year) and as its
     * Month and Year parts. Without a name on the card, the name that a new card entry is given
     * (the user's first and last name) stays.
     */
    Map<String, String> convertUserCreditCardToSchemaMapping(UserCreditCard card, int index) {
        Map<String, String> map = new LinkedHashMap<>();
        map.put(String.format(Locale.US, FillrSchemaConst.CREDIT_CARD_ID_NAMEPATH, index), card.getId());
        // Leaving the key out, instead of putting null, keeps the name already in the entry.
        if (card.getNameOnCard() != null) {
            map.put(String.format(Locale.US, FillrSchemaConst.CREDIT_CARD_NAME_ON_CARD_NAMEPATH, index), card.getNameOnCard());
        }
        map.put(String.format(Locale.US, FillrSchemaConst.CREDIT_CARD_NUMBER_NAMEPATH, index), card.getNumber());
        // With no type the key maps to null; otherwise the type's string form is stored.
        map.put(String.format(Locale.US, FillrSchemaConst.CREDIT_CARD_TYPE_NAMEPATH, index), card.getType() == null ? null : card.getType().toString());
        // The whole expiry and its formatted Month and Year are each put from their own getter, so
        // a null from one getter affects only its own key.
        map.put(String.format(Locale.US, FillrSchemaConst.CREDIT_CARD_EXPIRY_NAMEPATH, index), card.getExpiry());
        map.put(String.format(Locale.US, FillrSchemaConst.CREDIT_CARD_EXPIRY_MONTH_NAMEPATH, index), card.getFormattedExpiryMonth());
        map.put(String.format(Locale.US, FillrSchemaConst.CREDIT_CARD_EXPIRY_YEAR_NAMEPATH, index), card.getFormattedExpiryYear());
        map.put(String.format(Locale.US, FillrSchemaConst.CREDIT_CARD_CCV_NAMEPATH, index), card.getCCV());
        return map;
    }

    Map<String, String> convertUserAddressToSchemaMapping(UserAddress address, int index) {
        Map<String, String> map = new LinkedHashMap<>();
        // Every address field is put, null ones included, so a field that is empty on the item is
        // marked for removal in the profile.
        map.put(String.format(Locale.US, FillrSchemaConst.ADDRESS_ID_NAMEPATH, index), address.getId());
        map.put(String.format(Locale.US, FillrSchemaConst.ADDRESS_UNIT_NUMBER_NAMEPATH, index), address.getUnitNumber());
        map.put(String.format(Locale.US, FillrSchemaConst.ADDRESS_LEVEL_NUMBER_NAMEPATH, index), address.getLevelNumber());
        map.put(String.format(Locale.US, FillrSchemaConst.ADDRESS_BUILDING_NAME_NAMEPATH, index), address.getBuildingName());
        map.put(String.format(Locale.US, FillrSchemaConst.ADDRESS_STREET_NUMBER_NAMEPATH, index), address.getStreetNumber());
        map.put(String.format(Locale.US, FillrSchemaConst.ADDRESS_STREET_NAME_NAMEPATH, index), address.getStreetName());
        map.put(String.format(Locale.US, FillrSchemaConst.ADDRESS_STREET_TYPE_NAMEPATH, index), address.getStreetType());
        map.put(String.format(Locale.US, FillrSchemaConst.ADDRESS_SUBURB_NAMEPATH, index), address.getSuburb());
        map.put(String.format(Locale.US, FillrSchemaConst.ADDRESS_ADMINISTRATIVE_AREA_NAMEPATH, index), address.getAdministrativeArea());
        map.put(String.format(Locale.US, FillrSchemaConst.ADDRESS_POSTAL_CODE_NAMEPATH, index), address.getPostalCode());
        map.put(String.format(Locale.US, FillrSchemaConst.ADDRESS_QUADRANT_NAMEPATH, index), address.getQuadrant());
        map.put(String.format(Locale.US, FillrSchemaConst.ADDRESS_POBOX_NAMEPATH, index), address.getPoBox());
        map.put(String.format(Locale.US, FillrSchemaConst.ADDRESS_COUNTRY_NAMEPATH, index), address.getCountry());
        map.put(String.format(Locale.US, FillrSchemaConst.ADDRESS_COMPANY_NAMEPATH, index), address.getCompanyName());
        map.put(String.format(Locale.US, FillrSchemaConst.ADDRESS_ADDRESSLINE_1_NAMEPATH, index), address.getAddressLine1());
        map.put(String.format(Locale.US, FillrSchemaConst.ADDRESS_ADDRESSLINE_2_NAMEPATH, index), address.getAddressLine2());
        return map;
    }

    Map<String, String> convertUserGiftCodesToSchema(UserGiftCard giftCard, int index) {
        Map<String, String> map = new LinkedHashMap<>();
        map.put(String.format(Locale.US, FillrSchemaConst.GIFTCARD_CARD_ID_NAMEPATH, index), giftCard.getId());
        map.put(String.format(Locale.US, FillrSchemaConst.GIFTCARD_MERCHANT_NAMEPATH, index), giftCard.getMerchant());
        map.put(String.format(Locale.US, FillrSchemaConst.GIFTCARD_CARD_NUMBER_NAMEPATH, index), giftCard.getGiftCardNumber());
        return map;
    }

    Map<String, String> convertUserCouponCodesToSchema(UserCouponCode couponCode, int index) {
        Map<String, String> map = new LinkedHashMap<>();
        map.put(String.format(Locale.US, FillrSchemaConst.COUPON_CODES_ID_NAMEPATH, index), couponCode.getId());
        map.put(String.format(Locale.US, FillrSchemaConst.COUPON_CODES_MERCHANT_NAMEPATH, index), couponCode.getMerchant());
        map.put(String.format(Locale.US, FillrSchemaConst.COUPON_CODES_COUPON_CODE_NAMEPATH, index), couponCode.getCouponCode());
        return map;
    }
}
