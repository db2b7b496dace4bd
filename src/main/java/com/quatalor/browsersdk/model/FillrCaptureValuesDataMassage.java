/*
 * Normalizes values captured from filled forms into the formats the profile schema expects: dates
 * and month-years, full names split into first, middle and last parts, and card expiry months. The
 * schema passed to the constructor decides which date format a placeholder is checked against.
 * Name parts are added only when the map lacks that key, while date sub-fields and expiry months
 * overwrite existing entries.
 */
package com.quatalor.browsersdk.model;

import com.quatalor.nativeautofill.model.FilledAutofillFieldCollection;
import com.quatalor.userdataaccessor.UserDataFormatter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.nordedex.helper.CalendarConverter;
import net.nordedex.schema.Element;
import net.nordedex.schema.ElementType;
import net.nordedex.schema.Schema;

public class FillrCaptureValuesDataMassage {

    /**
     * Read by standardizeDateValue to get an element's type.
     */
    Schema schema;

    public FillrCaptureValuesDataMassage(Schema schema) {
        this.schema = schema;
    }

    /**
     * Uses a whole-string match, so the placeholder must fit the regex entirely rather than merely
     * contain it.
     */
    private boolean placeHolderMatchesDateFormat(String placeHolder, FilledAutofillFieldCollection.DateFormatType dateFormatType) {
        Pattern pattern = Pattern.compile(dateFormatType.regex);
        Matcher matcher = pattern.matcher(placeHolder);
        return matcher.matches();
    }

    /**
     * A value already in the map is never replaced, so a name part split from a full name cannot
     * overwrite an existing entry.
     */
    private void appendIfMappingDoesNotExist(Map<String, String> map, String key, String value) {
        if (!map.containsKey(key)) {
            map.put(key, value);
        }
    }

    // Converts a captured date value to the Fillr format, using the field placeholder as pattern when it matches
    // the expected format and guessing the pattern otherwise. Returns the value unchanged when conversion fails.
    public String standardizeDateValue(FillrMappedField fillrMappedField, Element element, String dateValues) {
        String placeHolder = fillrMappedField.getPlaceholder();
        boolean matches = false;
        String pattern = placeHolder;
        if (pattern != null) {
            FilledAutofillFieldCollection.DateFormatType dateFormatType;
            // MONTHYEAR elements check the placeholder against the month-year format, and every
            // other type against the year format.
            if (schema.getElementType(element).type == ElementType.Type.MONTHYEAR) {
                dateFormatType = FilledAutofillFieldCollection.DateFormatType.MONTH_YEAR;
            } else {
                dateFormatType = FilledAutofillFieldCollection.DateFormatType.YEAR;
            }
            matches = placeHolderMatchesDateFormat(placeHolder, dateFormatType);
            // Turns placeholder letters into SimpleDateFormat letters, so DD/mm/YYYY becomes
            // dd/MM/yyyy; spaces are then removed, so MM / yy becomes MM/yy.
            pattern = pattern.replaceAll("D", "d").replaceAll("m", "M").replaceAll("Y", "y");
            pattern = pattern.trim().replace(" ", "");
        }
        // The value also loses its spaces, so it lines up with the space-free pattern.
        String trimmedValue = dateValues.trim().replace(" ", "");
        String convertedDateString;
        if (element.isDateType()) {
            try {
                // A placeholder that failed the regex is dropped and the pattern is guessed from
                // the value itself; when no pattern is found, the original value is returned.
                if (!matches) {
                    pattern = CalendarConverter.determineDateFormat(trimmedValue);
                }
                if (pattern == null) {
                    return dateValues;
                }
                convertedDateString = UserDataFormatter.convertDateToFillrDayMonthYearFormat(trimmedValue, new SimpleDateFormat(pattern, Locale.getDefault()));
                dateValues = convertedDateString;
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else if (element.isMonthYearType()) {
            try {
                if (!matches) {
                    pattern = CalendarConverter.determineMonthYearFormat(trimmedValue);
                }
                if (pattern == null) {
                    return dateValues;
                }
                convertedDateString = UserDataFormatter.convertDateToFillrMonthYearFormat(trimmedValue, new SimpleDateFormat(pattern, Locale.getDefault()));
                dateValues = convertedDateString;
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // Elements that are neither date nor month-year types also come back unchanged.
        return dateValues;
    }

    public void appendDateSubElements(Element element, HashMap<String, String> fillrValuesMap, String dateValue) {
        // Put overwrites existing entries: a date element at path P gets P.Day, P.Month and
        // P.Year, while a month-year element gets only P.Month and P.Year.
        if (element != null && element.isDateType()) {
            String pathKey = element.getPathKey();
            fillrValuesMap.put(pathKey + ".Day", FillrMappingsHelper.getDayFromDate(dateValue));
            fillrValuesMap.put(pathKey + ".Month", FillrMappingsHelper.getMonthFromDate(dateValue));
            fillrValuesMap.put(pathKey + ".Year", FillrMappingsHelper.getYearFromDate(dateValue));
        } else if (element != null && element.isMonthYearType()) {
            String pathKey = element.getPathKey();
            fillrValuesMap.put(pathKey + ".Month", FillrMappingsHelper.getMonthFromMonthYear(dateValue));
            fillrValuesMap.put(pathKey + ".Year", FillrMappingsHelper.getYearFromMonthYear(dateValue));
        }
    }

    public void standardizeFullNameValue(Map<String, String> fillrValuesMap, String fullname) {
        String firstName, middleName, lastName;
        // Example: Dr. John Paul Smith loses its commas and dots, then the title dr, leaving John
        // Paul Smith, which maps to first name John, middle name Paul and last name Smith.
        fullname = fullname.trim().replaceAll("[,.]", "");
        String[] commonTitles = { "mr", "mrs", "ms", "miss", "dr", "sir", "madam", "master", "fr", "rev", "atty", "hon", "prof", "pres", "vp", "gov", "ofc" };

        for (String commonTitle : commonTitles) {
            // Titles match case-insensitively and only as whole words, so Dr is removed but Drake
            // is kept.
            fullname = fullname.replaceAll("(?i)\\b" + commonTitle + "\\b", "");
        }
        fullname = fullname.trim().replaceAll("\\s+", " ");
        String[] nameTokens = fullname.split("\\s+");
        // An empty or title-only name still splits into one empty token, so FirstName may be set
        // to an empty string.
        if (nameTokens.length == 1) {
            firstName = nameTokens[0];
            appendIfMappingDoesNotExist(fillrValuesMap, "PersonalDetails.FirstName", firstName);
        } else if (nameTokens.length == 2) {
            firstName = nameTokens[0];
            lastName = nameTokens[1];
            appendIfMappingDoesNotExist(fillrValuesMap, "PersonalDetails.FirstName", firstName);
            appendIfMappingDoesNotExist(fillrValuesMap, "PersonalDetails.LastName", lastName);
        } else if (nameTokens.length >= 3) {
            StringBuilder middleNameBuilder = new StringBuilder();
            for (int i = 0; i < nameTokens.length; i++) {
                if (i == 0) {
                    firstName = nameTokens[i];
                    appendIfMappingDoesNotExist(fillrValuesMap, "PersonalDetails.FirstName", firstName);
                } else if (i == nameTokens.length - 1) {
                    lastName = nameTokens[i];
                    appendIfMappingDoesNotExist(fillrValuesMap, "PersonalDetails.LastName", lastName);
                    middleName = middleNameBuilder.toString();
                    appendIfMappingDoesNotExist(fillrValuesMap, "PersonalDetails.MiddleName", middleName);
                } else {
                    middleNameBuilder.append(middleNameBuilder.length() != 0 ? " " + nameTokens[i] : nameTokens[i]);
                }
            }
        }
    }

    public String standardizeExpiryMonthValue(Element element, Map<String, String> fillrValuesMap, String expiryMonth) {
        // The digit branch is unanchored, so any one or two digits anywhere in the text pass,
        // while a month name must be the whole trimmed text; for example, 7 and Sep pass but Sept
        // does not.
        String monthsInGregorianCalendar =
                "(?i)(\\d{1,2})|(^(Jan(?:uary)?|Feb(?:ruary)?|Mar(?:ch)?|Apr(?:il)?|May|Jun(?:e)?|Jul(?:y)?|Aug(?:ust)?|Sep(?:tember)?|Oct(?:ober)?|Nov(?:ember)?|Dec(?:ember)?)$)";
        Pattern pattern = Pattern.compile(monthsInGregorianCalendar);
        Matcher matcher = pattern.matcher(expiryMonth.trim());
        if (matcher.find()) {
            String standardizedExpiryMonth = FillrMappingsHelper.getMonthFromString(expiryMonth.trim());
            // Only a non-empty result from FillrMappingsHelper is stored under the element's path
            // and returned; otherwise the input comes back untrimmed and the map is left
            // unchanged.
            if (standardizedExpiryMonth != null && !standardizedExpiryMonth.equals("")) {
                fillrValuesMap.put(element.getPathKey(), standardizedExpiryMonth);
                return standardizedExpiryMonth;
            }
        }
        return expiryMonth;
    }
}
