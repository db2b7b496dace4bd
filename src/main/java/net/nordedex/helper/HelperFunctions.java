/*
 * Static helpers that share no state. They delete a saved image from the app's files directory,
 * convert between pixels, dp and sp using the display metrics, mask the leading characters of a
 * string, hide the soft keyboard, and build version and diagnostic text from the package info, the
 * SDK singleton and the feature-toggle manager. The version lookups report a failed package lookup
 * and fall back to an empty string. DialogUtil and ImageResourceLoader call the conversion methods
 * to size margins and images.
 */
package net.nordedex.helper;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.quatalor.browsersdk.FeatureToggleManagerImp;
import com.quatalor.browsersdk.Fillr;
import com.quatalor.core.BuildConfig;
import com.quatalor.core.ErrorReportHandler;

import java.io.File;

import net.nordedex.DLog;
import net.nordedex.schema.BaseSchema;
import net.nordedex.schema.Schema_;

/**
 * This class provides utility functions
 */
public class HelperFunctions {
    /**
     * Removes <filesDir>/<filename>.jpg if it exists, so "card1" maps to files/card1.jpg. A
     * missing file is a no-op.
     */
    public static void deleteImage(Context context, String filename) {

        ContextWrapper cw = new ContextWrapper(context);
        String directoryPath = cw.getFilesDir().getPath();
        String path = directoryPath + "/" + getFileName(filename, false);

        File f = new File(path);
        if (f.exists()) {
            f.delete();
        }
    }

    /**
     * With temporary true, "a" becomes "a.tmp.jpg", and otherwise "a.jpg". Only the non-temporary
     * form is used in this class.
     */
    private static String getFileName(String filename, boolean temporary) {
        if (temporary) {
            filename += ".tmp";
        }
        filename += ".jpg";
        return filename;
    }

    public static float convertPixelsToDp(float px, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Divides by the factor densityDpi/160. At densityDpi 320 the factor is 2, so 16 becomes
        // 8. The float cast keeps the int densityDpi from forcing integer division.
        float dp = px / ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
        // Returns a float. Callers cast it to int, which truncates toward zero.
        return dp;
    }

    /**
     * Replaces the first charactersToBeMasked characters in the input with bullets.
     * If input is null or empty it is returned unchanged.
     * If charactersToBeMasked is zero, whole string is masked. If charactersToBeMasked is negative, all but the absolute value of charactersToBeMasked characters are masked.
     */
    public static String maskValuesIfNecessary(String input, int charactersToBeMasked) {
        if (input == null || input.equals("") || input.length() <= 0) {
            return input;
        }
        // A negative count keeps the last |n| characters: "123456789" with -4 gives a count of 9 -
        // 4 = 5, so five bullets followed by "6789". If |n| is at least the length, the count
        // drops to zero or below and nothing is masked.
        if (charactersToBeMasked < 0) {
            charactersToBeMasked = input.length() - Math.abs(charactersToBeMasked);
        } else if (charactersToBeMasked == 0) {
            charactersToBeMasked = input.length();
        }
        char[] inputArray = input.toCharArray();
        // The index check caps a count larger than the string, so "abc" with 10 masks all three
        // characters.
        for (int i = 0; i < charactersToBeMasked; i++) {
            if (i < inputArray.length) {
                inputArray[i] = (char) 0x2022; //bullet
            }
        }
        return new String(inputArray);


    }

    /**
     * Adding 0.5 makes the callers' int cast round instead of truncate. At density 1.33, 20 dp
     * gives 26.6 + 0.5 = 27.1, which casts to 27.
     */
    public static float dp2px(Resources resources, float dp) {
        final float scale = resources.getDisplayMetrics().density;
        return dp * scale + 0.5f;
    }

    /**
     * scaledDensity includes the user's font-size setting, so results follow the system text
     * scale. No rounding offset is added here.
     */
    public static float sp2px(Resources resources, float sp) {
        final float scale = resources.getDisplayMetrics().scaledDensity;
        return sp * scale;
    }

    /**
     * Uses the given view's window token. HIDE_NOT_ALWAYS leaves the keyboard open if the user
     * opened it explicitly, and a null view does nothing.
     */
    public static void hideKeyboard(Context context, View view) {
        if (view != null) {
            InputMethodManager mgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (mgr != null) {
                mgr.hideSoftInputFromWindow((view.getWindowToken()), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * Uses whichever view has focus, and does nothing if no view has focus. It passes flag 0
     * rather than HIDE_NOT_ALWAYS, so a keyboard the user opened explicitly is also hidden.
     */
    public static void hideKeyboard(Activity activity) {

        if (activity != null) {
            View view = activity.getCurrentFocus();
            if (view != null) {
                InputMethodManager mgr = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (mgr != null) {
                    mgr.hideSoftInputFromWindow((view.getWindowToken()), 0);
                }
            }
        }
    }

    public static String getFillrVersion(final Context context) {
        String fillrVersionName = "";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

            // Two host package names select the standalone-app format, which reports both the
            // host's versionName and the library's BuildConfig version. Any other host gets a
            // fixed embedded-version string.
            if ("com.quatalor".equals(pInfo.packageName) || "com.quatalor.dolphin".equals(pInfo.packageName)) {
                // fillr app package names - meaning its using the stand alone app

                fillrVersionName =  "Fillr App Version: " + pInfo.versionName + ", Fillr Embedded Version: " + BuildConfig.VERSION_NAME;
            } else {

                fillrVersionName = "Fillr Embedded Version: 8.7.9";
            }

        } catch (PackageManager.NameNotFoundException e) {
            // If the host package cannot be found, the error is reported and the empty string set
            // above is returned.
            ErrorReportHandler.reportException(e);
            e.printStackTrace();
        }

        return fillrVersionName;
    }

    /**
     * Returns the host app's versionName, or "" after the error is reported if the package lookup
     * fails.
     */
    public static String getParentAppVersion(final Context context) {
        String parentVersionName = "";

        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

            parentVersionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            ErrorReportHandler.reportException(e);
            e.printStackTrace();
        }
        return parentVersionName;
    }

    /**
     * Builds a newline-separated diagnostic report that starts with a blank line. The endpoint,
     * flavour and variant lines come first, then the SDK and feature-toggle details.
     */
    public static String getQaBuildInfo(final Context context) {
        // Default to live, sandbox only when the developer enabled the sandbox api
        boolean useSandboxEndpoint = (Fillr.getInstance() != null) && Fillr.getInstance().isUseSandboxApi();
        String serverURL = "https://api.formfill.example",
                newLine = "\n";

        boolean mappingCacheEnabled = FeatureToggleManagerImp.getInstance().isMappingCacheEnabled();

        // The endpoint starts at the default, is replaced when the mapping cache is on, and is
        // replaced again when sandbox is enabled, so sandbox wins if both are set.
        if (mappingCacheEnabled) {
            serverURL = "https://cache.formfill.example";
        }

        if (useSandboxEndpoint) {
            serverURL = "https://sandbox.formfill.example";
        }

        String buildInfo = newLine + "Client App Version: " + getParentAppVersion(context) + newLine;
        buildInfo += "Endpoint: " + serverURL + newLine;
        buildInfo += "Flavour: " +  "fillrEmbedded" + newLine;
        buildInfo += "Variant: " +  "release" + newLine;

        // All SDK-dependent lines share one try block. If any call throws, including through a
        // null SDK instance, the exception is reported and the report keeps only the lines
        // appended before the failure.
        try {
            buildInfo += "Widget Version: " + Fillr.getInstance().getWidgetVersion() + newLine;
            buildInfo += "Widget Source: " + Fillr.getInstance().getWidgetSource() + newLine;
            buildInfo += "Widget URL: " + "https://widget.formfill.example/widget/android/sdk/Widget-Android.js.gz" + newLine;
            buildInfo += "Cart Scraper Widget URL: " + "https://cart-scraper.formfill.example/widget/cart-information-extraction/CartScraperWidget.js.gz" + newLine;
            buildInfo += "Abandonment Tracking Widget URL: " + "https://tracking-widget.formfill.example/abandonment-tracking/abandonment-tracking.js.gz" + newLine;

            buildInfo += "Dev Key: " + Fillr.getInstance().getDeveloperKey() + newLine;
            buildInfo += "Secret Key: " + Fillr.getInstance().getSecretKey() + newLine;
            buildInfo += "Affiliates Enabled: " + Fillr.getInstance().isAffiliateEnabled() + newLine;
            buildInfo += "Fill Mode: " + Fillr.getInstance().getFillMode() + newLine;
            buildInfo += "Cart Information Extraction: " + Fillr.getInstance().cartInformationExtractionEnabled() + newLine;

            buildInfo += newLine + "Feature Toggles: " + newLine + newLine;
            buildInfo += FeatureToggleManagerImp.getInstance().getToggleCollectionAsStringOutput() + newLine;
        } catch (Exception e) {
            ErrorReportHandler.reportException(e);
            DLog.d("Could not reference com.quatalor.browsersdk package to retrieve build info.");
        }


        return buildInfo;
    }

    /**
     * Returns null when the schema instance is null, and otherwise that schema's version string.
     */
    public static String getSchemaVersion(Context ctx) {
        String version = null;

        BaseSchema baseSchema = Schema_.getInstance_(ctx);

        if (baseSchema != null) {
            version = baseSchema.getVersion();
        }
        return version;
    }
}
