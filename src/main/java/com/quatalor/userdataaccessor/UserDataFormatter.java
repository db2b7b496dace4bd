/*
 * Holds two static date converters and a profile builder. getProfile asks the accessor for each
 * field and list and turns each list item into a JSON object with entry, which drops null values.
 * It hands every value to put, which skips the value unless the schema has its path and otherwise
 * nests it under that path's names. The profile object is filled in place, so a JSONException
 * partway through is reported and the part built so far is still returned.
 */
package com.quatalor.userdataaccessor;

import android.content.Context;

import com.quatalor.core.ErrorReportHandler;
import com.quatalor.userdataaccessor.userdatatypes.UserAddress;
import com.quatalor.userdataaccessor.userdatatypes.UserCellPhoneNumber;
import com.quatalor.userdataaccessor.userdatatypes.UserCouponCode;
import com.quatalor.userdataaccessor.userdatatypes.UserCreditCard;
import com.quatalor.userdataaccessor.userdatatypes.UserEmailAddress;
import com.quatalor.userdataaccessor.userdatatypes.UserGiftCard;
import com.quatalor.userdataaccessor.userdatatypes.UserTelephoneNumber;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import net.nordedex.schema.Schema;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Formats user data: dates into the profile's forms, and the whole profile into JSON.
 */
public class UserDataFormatter {

    /**
     * The formatting needs nothing from the context.
     */
    public UserDataFormatter(Context context) {
    }

    /**
     * A date read with the given format, as the profile keeps it: "dd-MM-yyyy".
     */
    public static String convertDateToFillrDayMonthYearFormat(String date, SimpleDateFormat format) throws ParseException {
        // E.g. "03/05/1990" read with "MM/dd/yyyy" gives "05-03-1990"; an unreadable date throws
        // ParseException to the caller. Locale.ENGLISH keeps the output format independent of the
        // device locale.
        return new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(format.parse(date));
    }

    /**
     * A month and year read with the given format, as the profile keeps it: "MM-yyyy".
     */
    public static String convertDateToFillrMonthYearFormat(String date, SimpleDateFormat format) throws ParseException {
        // E.g. "03/2027" read with "MM/yyyy" gives "03-2027"; a day in the input is dropped.
        return new SimpleDateFormat("MM-yyyy", Locale.ENGLISH).format(format.parse(date));
    }

    /**
     * The accessor's data nested as the schema names it, e.g. {"PersonalDetails": {"FirstName":
     * "Ada"}, "ContactDetails": {"Emails": {"Email": [{"Address": "ada@example.org"}]}}}. Values
     * that are not held, and paths that the schema lacks, are left out.
     */
    public JSONObject getProfile(Schema schema, UserDataAccessor accessor) {
        JSONObject profile = new JSONObject();
        try {
            put(schema, profile, "PersonalDetails.Honorific", accessor.exportHonorific());
            put(schema, profile, "PersonalDetails.FirstName", accessor.exportFirstName());
            put(schema, profile, "PersonalDetails.MiddleName", accessor.exportMiddleName());
            put(schema, profile, "PersonalDetails.LastName", accessor.exportLastName());
            // The date of birth goes in as three separate parts under BirthDate, not as one
            // string.
            put(schema, profile, "PersonalDetails.BirthDate.Day", accessor.exportDateOfBirthDay());
            put(schema, profile, "PersonalDetails.BirthDate.Month", accessor.exportDateOfBirthMonth());
            put(schema, profile, "PersonalDetails.BirthDate.Year", accessor.exportDateOfBirthYear());
            put(schema, profile, "PersonalDetails.Gender", accessor.exportGender());
            put(schema, profile, "PersonalDetails.Role", accessor.exportRole());
            put(schema, profile, "PersonalDetails.SocialSecurityNumber", accessor.exportSocialSecurityNumber());
            put(schema, profile, "PersonalDetails.TaxFileNumber", accessor.exportTaxFileNumber());
            put(schema, profile, "PersonalDetails.CompanyName", accessor.exportCompanyName());

            // Each list is built whole and then put once; put leaves out an empty list, so a
            // category with no items gets no key at all.
            JSONArray emails = new JSONArray();
            for (UserEmailAddress email : accessor.exportEmailObjects()) {
                emails.put(entry("Id", email.getId(), "Address", email.getEmailAddress()));
            }
            put(schema, profile, "ContactDetails.Emails.Email", emails);

            JSONArray cellPhones = new JSONArray();
            for (UserCellPhoneNumber phone : accessor.exportCellPhoneNumbers()) {
                cellPhones.put(entry("Id", phone.getId(), "CountryCode", phone.getCountryCode(), "Number", phone.getNumber()));
            }
            put(schema, profile, "ContactDetails.CellPhones.CellPhone", cellPhones);

            JSONArray landlines = new JSONArray();
            for (UserTelephoneNumber phone : accessor.exportTelePhoneNumbers()) {
                landlines.put(entry("Id", phone.getId(), "CountryCode", phone.getCountryCode(), "AreaCode",
                        phone.getAreaCode(), "Number", phone.getNumber(), "Extension", phone.getExtension()));
            }
            put(schema, profile, "ContactDetails.LandlinePhones.LandlinePhone", landlines);

            JSONArray addresses = new JSONArray();
            for (UserAddress address : accessor.exportAddresses()) {
                addresses.put(entry("Id", address.getId(), "UnitNumber", address.getUnitNumber(), "LevelNumber", address.getLevelNumber(),
                        "BuildingName", address.getBuildingName(), "StreetNumber", address.getStreetNumber(), "StreetName",
                        address.getStreetName(), "StreetType", address.getStreetType(), "Suburb", address.getSuburb(),
                        "AdministrativeArea", address.getAdministrativeArea(), "PostalCode", address.getPostalCode(), "Quadrant",
                        address.getQuadrant(), "POBox", address.getPoBox(), "Country", address.getCountry(), "CompanyName",
                        address.getCompanyName(), "AddressLine1", address.getAddressLine1(), "AddressLine2", address.getAddressLine2()));
            }
            put(schema, profile, "AddressDetails.Address", addresses);

            JSONArray cards = new JSONArray();
            for (UserCreditCard card : accessor.exportCreditCards()) {
                // Expiry is an object only when a month or year is held. With both null its length
                // is 0, and putting a null value leaves the name out of the card.
                JSONObject expiry = entry("Month", card.getFormattedExpiryMonth(), "Year", card.getFormattedExpiryYear());
                // The type is turned into a string, or into null so that entry leaves it out.
                cards.put(entry("Id", card.getId(), "NameOnCard", card.getNameOnCard(), "Number", card.getNumber(),
                        "Type", card.getType() == null ? null : card.getType().toString(), "CCV", card.getCCV())
                        .put("Expiry", expiry.length() > 0 ? expiry : null));
            }
            put(schema, profile, "CreditCards.CreditCard", cards);

            JSONArray couponCodes = new JSONArray();
            for (UserCouponCode code : accessor.exportCouponCodes()) {
                couponCodes.put(entry("Id", code.getId(), "Merchant", code.getMerchant(), "CouponCode", code.getCouponCode()));
            }
            put(schema, profile, "Discounts.CouponCodes.CouponCode", couponCodes);

            JSONArray giftCards = new JSONArray();
            for (UserGiftCard card : accessor.exportGiftCards()) {
                giftCards.put(entry("Id", card.getId(), "Merchant", card.getMerchant(), "GiftCardNumber", card.getGiftCardNumber()));
            }
            put(schema, profile, "Discounts.GiftCards.GiftCard", giftCards);
        } catch (JSONException e) {
            ErrorReportHandler.reportException(e);
        }
        return profile;
    }

    /**
     * Puts the value at the dotted path, making the objects on the way. Null values and empty
     * arrays are left out.
     */
    private static void put(Schema schema, JSONObject profile, String path, Object value) throws JSONException {
        // A value is dropped when the schema has no element at the full path, even if its parents
        // exist.
        if (value == null || schema.getElement(path) == null
                || (value instanceof JSONArray && ((JSONArray) value).length() == 0)) {
            return;
        }
        // The dot is escaped because split takes a regular expression.
        String[] names = path.split("\\.");
        JSONObject parent = profile;
        // Walks every name but the last and makes each missing object. Existing objects are
        // reused, so "PersonalDetails.FirstName" and "PersonalDetails.LastName" end up in one
        // PersonalDetails object. A name that already holds a non-object makes getJSONObject throw
        // JSONException.
        for (int i = 0; i < names.length - 1; i++) {
            if (!parent.has(names[i])) {
                parent.put(names[i], new JSONObject());
            }
            parent = parent.getJSONObject(names[i]);
        }
        parent.put(names[names.length - 1], value);
    }

    /**
     * An object of the given names and values; null values are left out.
     */
    private static JSONObject entry(String... namesAndValues) throws JSONException {
        JSONObject entry = new JSONObject();
        // Names and values alternate, so the count must be even; an odd count reads past the end
        // of the array. putOpt skips null values but keeps empty strings.
        for (int i = 0; i < namesAndValues.length; i += 2) {
            entry.putOpt(namesAndValues[i], namesAndValues[i + 1]);
        }
        return entry;
    }
}
