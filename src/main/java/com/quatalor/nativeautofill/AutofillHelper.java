package com.quatalor.nativeautofill;

import android.content.Context;
import android.os.Build;
import android.service.autofill.Dataset;
import android.util.Log;
import android.util.Pair;
import android.view.ViewStructure;
import android.widget.RemoteViews;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.quatalor.core.R;
import com.quatalor.nativeautofill.model.FilledAutofillFieldCollection;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Helper class for building Autofill constructs such as {@link RemoteViews}
 * and {@link Dataset}s.
 */
@RequiresApi(api = Build.VERSION_CODES.O)
public final class AutofillHelper {

    /**
     * Creates a dataset for an Autofill response with the given dataset name.
     *
     * @param context                       Activity or other context
     * @param autofillFieldsCollection      {@link AutofillFieldMetadataCollection} tracked by the Autofill service
     * @param filledAutofillFieldCollection {@link FilledAutofillFieldCollection} containing the result data
     * @return An {@link Dataset} for the given dataset, or null if the dataset isn't valid.
     */
    @Nullable
    public static Dataset newDataset(
            @NonNull final Context context,
            @NonNull final AutofillFieldMetadataCollection autofillFieldsCollection,
            @NonNull final FilledAutofillFieldCollection filledAutofillFieldCollection) {

        // A dataset without a name cannot be shown, so none is built.
        final String datasetName = filledAutofillFieldCollection.getDatasetName();
        if (datasetName == null) {
            return null;
        }

        // Apply actual data to the fields tracked by the Autofill service.
        final Dataset.Builder datasetBuilder =
                new Dataset.Builder(
                        newRemoteViews(
                                context.getPackageName(),
                                datasetName,
                                R.drawable.native_autofill_icon));
        // Returns null when the filled data fits none of the tracked fields, rather than an empty
        // dataset.
        if (!filledAutofillFieldCollection.applyToFields(
                autofillFieldsCollection, datasetBuilder)) {
            return null;
        }

        return datasetBuilder.build();
    }

    /**
     * Creates a {@link RemoteViews} object with the given display text and icon id.
     */
    static RemoteViews newRemoteViews(
            final String packageName,
            final String remoteViewsText,
            @DrawableRes final int drawableId) {
        final RemoteViews presentation = new RemoteViews(
                packageName,
                R.layout.native_autofill_service_list_item);
        presentation.setTextViewText(R.id.text, remoteViewsText);
        presentation.setImageViewResource(R.id.icon, drawableId);
        return presentation;
    }

    /**
     * Filters out hints that our service does not support.
     *
     * @return The hints that Autofill supports, or an empty array for checkboxes.
     */
    @NonNull
    public static String[] filterForSupportedHints(
            final Context context,
            @Nullable final String[] autofillHints,
            @Nullable String htmlName,
            @Nullable final ViewStructure.HtmlInfo htmlInfo) {

        // A set drops duplicate hints, and its array order is not the input order.
        final Set<String> supportedHints = new HashSet<>();
        // The HTML name is used only when autofillHints is null, not when it is an empty array.
        // Blank hints are skipped.
        if (autofillHints != null) {
            for (final String hint : autofillHints) {
                if (hint.trim().length() > 0 && validHint(context, hint)) {
                    supportedHints.add(hint);
                }
            }
        } else if (htmlName != null && htmlName.trim().length() > 0 && validHint(context, htmlName)) {
            supportedHints.add(htmlName);
        }

        // HTML attributes are read even when autofill hints were found, so a name attribute can
        // add to those hints.
        if (htmlInfo != null && htmlInfo.getAttributes() != null) {
            List<Pair<String, String>> pairs = htmlInfo.getAttributes();
            for (Pair<String, String> stringStringPair : pairs) {
                // Attribute names are matched ignoring case. The name value is checked only
                // against the ignore list, not for blankness.
                if (stringStringPair.first.equalsIgnoreCase("name")) {
                    if (validHint(context, stringStringPair.second))
                        supportedHints.add(stringStringPair.second);
                }
                if (stringStringPair.first.equalsIgnoreCase("type")) {
                    // A checkbox type throws away every hint gathered so far, including earlier
                    // ones, so the field is never offered.
                    if (stringStringPair.second.equalsIgnoreCase("checkbox")) {
                        Log.d("Autofill", "removing object if it's a checkbox");
                        return new String[0];
                    }
                }
            }
        }

        return supportedHints.toArray(new String[supportedHints.size()]);
    }

    /**
     * Compares the hint, ignoring case, against the autofill_ignore_hints resource array. The
     * array is reloaded on every call.
     */
    private static boolean validHint(Context context, String hint) {
        boolean result = true;
        String[] hintIgnore = context.getResources().getStringArray(R.array.autofill_ignore_hints);
        for (String string : hintIgnore) {
            if (hint.equalsIgnoreCase(string)) {
                result = false;
                break;
            }
        }
        return result;
    }
}
