package com.quatalor.core.utilities;

/**
 * Static helpers shared by the screens.
 */
public class GeneralUtilities {

    /**
     * How many times sub occurs in text, without overlaps: ("0,2,3", ",") gives 2.
     */
    public static int countMatches(String text, String sub) {
        if (text == null || sub == null || sub.isEmpty()) {
            return 0;
        }
        int count = 0;
        for (int i = text.indexOf(sub); i >= 0; i = text.indexOf(sub, i + sub.length())) {
            count++;
        }
        return count;
    }
}
