package net.nordedex.helper;

import android.content.Context;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import net.nordedex.schema.ElementType;

/**
 * Converts the profile's dates: a date is stored as "dd-MM-yyyy" and a month-year as "MM/yyyy"
 * (any of - / . or a space separates the parts).
 */
public class CalendarConverter {

    private static final String[] DATE_FORMATS = {"dd-MM-yyyy", "dd/MM/yyyy", "dd.MM.yyyy", "yyyy-MM-dd", "yyyy/MM/dd", "ddMMyyyy"};
    private static final String[] MONTH_YEAR_FORMATS = {"MM/yyyy", "MM-yyyy", "MM/yy", "MM-yy", "yyyy-MM", "MMyyyy", "MMyy"};

    /**
     * "7-3-1980" gives 7 March 1980.
     */
    public static Calendar from(String date) {
        String[] parts = date.trim().split("[-/. ]+");
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(Integer.parseInt(parts[2]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[0]));
        return calendar;
    }

    /**
     * "03/2027" gives March 2027, day 1.
     */
    public static Calendar fromMonthYear(String monthYear) {
        String[] parts = monthYear.trim().split("[-/. ]+");
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(Integer.parseInt(parts[1]), Integer.parseInt(parts[0]) - 1, 1);
        return calendar;
    }

    /**
     * A month as a number or a name ("3", "Mar", "March") gives its two-digit number, "03"; an
     * unknown month is returned unchanged.
     */
    public static String fromMonthString(String month) {
        String value = month.trim();
        if (value.matches("\\d{1,2}")) {
            return String.format(Locale.US, "%02d", Integer.parseInt(value));
        }
        String[] names = new DateFormatSymbols(Locale.getDefault()).getMonths();
        for (int i = 0; i < names.length; i++) {
            if (!names[i].isEmpty() && value.length() >= 3 && names[i].toLowerCase().startsWith(value.toLowerCase())) {
                return String.format(Locale.US, "%02d", i + 1);
            }
        }
        return month;
    }

    /**
     * A stored date or month-year in the device locale's form; other values, or values that
     * don't parse, are returned unchanged.
     */
    public static String getLocaleFormattedDate(String value, ElementType elementType, Context context) {
        try {
            if (elementType != null && elementType.type == ElementType.Type.DATE) {
                return DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault()).format(from(value).getTime());
            }
            if (elementType != null && elementType.type == ElementType.Type.MONTHYEAR) {
                return new SimpleDateFormat("MMM yyyy", Locale.getDefault()).format(fromMonthYear(value).getTime());
            }
        } catch (RuntimeException e) {
            return value;
        }
        return value;
    }

    /**
     * The first known date pattern the whole value parses with, or null.
     */
    public static String determineDateFormat(String value) {
        return determineFormat(value, DATE_FORMATS);
    }

    public static String determineMonthYearFormat(String value) {
        return determineFormat(value, MONTH_YEAR_FORMATS);
    }

    private static String determineFormat(String value, String[] patterns) {
        for (String pattern : patterns) {
            if (pattern.length() != value.length()) {
                continue;
            }
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setLenient(false);
            ParsePosition position = new ParsePosition(0);
            if (format.parse(value, position) != null && position.getIndex() == value.length()) {
                return pattern;
            }
        }
        return null;
    }
}
