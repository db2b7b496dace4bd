package net.nordedex.view;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * The class that manages the custom font loading process
 */
public class CustomFontMgr {

    private static final String TAG = CustomFontMgr.class.getName();

    /**
     * Created eagerly when the class is initialised, so getInstance needs no locking and always
     * returns this same object.
     */
    private static CustomFontMgr instance = new CustomFontMgr();

    // keep a cache of font file name to font object map
    private static Map<String, Typeface> fontCache = new HashMap<String, Typeface>();

    private static final String ROBOTO_FONT_FILE = "Fonts/roboto_black.ttf";
    private static final String ROBOTO_REGULAR_FONT_FILE = "Fonts/roboto_regular.ttf";
    private static final String ROBOTO_BOLD_FONT_FILE = "Fonts/roboto_bold.ttf";
    private static final String ROBOTO_MEDIUM_FONT_FILE = "Fonts/roboto_medium.ttf";

    private static final String KOHINOOR_BOLD_FONT_FILE = "Fonts/kohinoor_bold.ttf";
    private static final String KOHINOOR_MEDIUM_FONT_FILE = "Fonts/kohinoor_medium.ttf";

    // the type name - this is the font type specified as part of the custom attribute in the layout
    private static final String ROBOTO_ATT_NAME = "roboto";
    private static final String ROBOTO_REGULAR_ATT_NAME = "roboto_regular";
    private static final String ROBOTO_BOLD_ATT_NAME = "roboto_bold";
    private static final String ROBOTO_MEDIUM_ATT_NAME = "roboto_medium";

    private static final String KOHINOOR_BOLD_ATT_NAME = "kohinoor_bold";
    private static final String KOHINOOR_MEDIUM_ATT_NAME = "kohinoor_medium";

    /**
     * Private, so the eager instance above stays the only one.
     */
    private CustomFontMgr () {
    };

    /**
     * This method will get the singleton instance of the font mgr class
     *
     * @return the singleton of the font manager class
     */
    public static CustomFontMgr getInstance() {
        return instance;
    }

    /**
     * Get the type face object for a given font variant specified as part of the android xml customised tag
     *
     * @param ctx the activity context this view is part of
     * @param type the type name of font
     * @return the typeface loaded from the variant's font file in the app's assets
     */
    public Typeface getTypeface(Context ctx, String type) {

        String fontFileName = fontFileNameFromAttribute(type);
        Typeface typeface = fontCache.get(fontFileName);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(ctx.getAssets(), fontFileName);
            fontCache.put(fontFileName, typeface);
        }
        return typeface;
    }


    /**
     * Return the font file name given font type
     *
     * @param type the font type specified in xml
     * @return the corresponding font file name
     */
    private String fontFileNameFromAttribute(String type) {

        if (type == null) {
            type = "";
        }

        String fontFileName;

        switch (type) {
            case ROBOTO_ATT_NAME: fontFileName = ROBOTO_FONT_FILE; break;
            case ROBOTO_REGULAR_ATT_NAME: fontFileName = ROBOTO_REGULAR_FONT_FILE; break;
            case ROBOTO_BOLD_ATT_NAME: fontFileName = ROBOTO_BOLD_FONT_FILE; break;
            case ROBOTO_MEDIUM_ATT_NAME: fontFileName = ROBOTO_MEDIUM_FONT_FILE; break;

            case KOHINOOR_BOLD_ATT_NAME: fontFileName = KOHINOOR_BOLD_FONT_FILE; break;
            case KOHINOOR_MEDIUM_ATT_NAME: fontFileName = KOHINOOR_MEDIUM_FONT_FILE; break;

            default: fontFileName = ROBOTO_REGULAR_FONT_FILE;
        }

        return fontFileName;
    }
}
