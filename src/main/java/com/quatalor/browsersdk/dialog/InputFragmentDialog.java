/*
 * Reads the element, its ElementType and its current value from the arguments "element",
 * "elementtype" and "elementvalue". DATE and MONTHYEAR types get a date picker that starts at
 * parseDate's result. Types with list items get a tap-to-choose list. Any other type, or a null
 * type, gets a text box prefilled with the current value. Each pick or OK goes through deliver,
 * which calls the target fragment's onActivityResult with RESULT_OK. Cancel sends nothing.
 */
package com.quatalor.browsersdk.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.quatalor.core.R;

import net.nordedex.schema.Element;
import net.nordedex.schema.ElementType;

import java.util.Calendar;
import java.util.Locale;

/**
 * Asks for the value of one profile field that is not edited inline: a date, a month and year,
 * a choice from the type's list, or plain text. The value goes back to the target fragment's
 * onActivityResult under the target request code, with "element.value" and "element.key".
 */
@SuppressWarnings("deprecation")
public class InputFragmentDialog extends DialogFragment {

    /**
     * AddressSelectionDialog uses these same keys, so one receiver can handle results from both
     * dialogs.
     */
    public static final String EXTRA_VALUE = "element.value";
    public static final String EXTRA_KEY = "element.key";

    /**
     * Kept in a field because deliver runs later, from click callbacks.
     */
    private Element element;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        element = (Element) args.getSerializable("element");
        ElementType type = (ElementType) args.getSerializable("elementtype");
        String value = args.getString("elementvalue");
        Context context = requireContext();

        if (type != null && (type.type == ElementType.Type.DATE || type.type == ElementType.Type.MONTHYEAR)) {
            final boolean monthYear = type.type == ElementType.Type.MONTHYEAR;
            Calendar date = parseDate(value, monthYear);
            // The picker's month is zero-based, so onDateSet adds one. Day 5 with month index 2
            // gives "05-03-" followed by the four-digit year. Locale.ENGLISH keeps the digits
            // ASCII whatever the device locale.
            return new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int day) {
                    // Stored as "dd-MM-yyyy", or "MM-yyyy" for a month and year.
                    deliver(monthYear ? String.format(Locale.ENGLISH, "%02d-%04d", month + 1, year)
                            : String.format(Locale.ENGLISH, "%02d-%02d-%04d", day, month + 1, year));
                }
            }, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(element.getDisplayName())
                .setNegativeButton(R.string.btn_cancel, null);
        // A type without list items, or with an empty list, falls through to the text box.
        final String[] items = type != null ? type.getListItems() : null;
        if (items != null && items.length > 0) {
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // which is the tapped row's index into items.
                    deliver(items[which]);
                }
            });
        } else {
            final EditText input = new EditText(context);
            input.setText(value);
            builder.setView(input).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The text is delivered untrimmed, so an empty box sends an empty string.
                    deliver(input.getText().toString());
                }
            });
        }
        return builder.create();
    }

    /**
     * Reads a stored "dd-MM-yyyy" or "MM-yyyy" value; anything else gives today.
     */
    private static Calendar parseDate(String value, boolean monthYear) {
        // Starts from the current time. A value whose part count doesn't fit the mode stays at the
        // current time.
        Calendar date = Calendar.getInstance();
        if (value != null) {
            // For example, "07-2030" in month-year mode gives year 2030, month index 6 and day 1.
            String[] parts = value.split("-");
            try {
                if (monthYear && parts.length == 2) {
                    // Every part is parsed before set runs, so a bad number throws before anything
                    // changes and leaves the calendar at the current time.
                    date.set(Integer.parseInt(parts[1]), Integer.parseInt(parts[0]) - 1, 1);
                } else if (!monthYear && parts.length == 3) {
                    // Calendar is lenient by default, so an out-of-range day such as 32 rolls into
                    // the next month instead of failing.
                    date.set(Integer.parseInt(parts[2]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[0]));
                }
            } catch (NumberFormatException e) {
                // Left at today.
            }
        }
        return date;
    }

    /**
     * Without a target fragment the value is dropped. element must already be set by
     * onCreateDialog.
     */
    private void deliver(String value) {
        Fragment target = getTargetFragment();
        if (target != null) {
            Intent data = new Intent();
            data.putExtra(EXTRA_VALUE, value);
            data.putExtra(EXTRA_KEY, element.getPathKey());
            target.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
        }
    }
}
