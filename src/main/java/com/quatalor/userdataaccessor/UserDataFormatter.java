package com.quatalor.userdataaccessor;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Turns dates into the forms the profile stores them in: "dd-MM-yyyy" for a date and "MM-yyyy"
 * for a month and year.
 */
public class UserDataFormatter {

    /**
     * The date read with the given format, as "dd-MM-yyyy".
     */
    public static String convertDateToFillrDayMonthYearFormat(String date, SimpleDateFormat format) throws ParseException {
        return new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(format.parse(date));
    }

    /**
     * The month and year read with the given format, as "MM-yyyy".
     */
    public static String convertDateToFillrMonthYearFormat(String monthYear, SimpleDateFormat format) throws ParseException {
        return new SimpleDateFormat("MM-yyyy", Locale.ENGLISH).format(format.parse(monthYear));
    }
}
