/*
 * Checks whether a string is a well-formed email address, using the platform email pattern.
 */
package com.quatalor.core.validator;

import android.util.Patterns;

public class ValidationRule {

    public ValidationRule() {
        super();
    }

    public static boolean isEmailValid(String userEmail) {
        boolean ret = false;
        // Null, empty or whitespace-only input returns false before any matching is done.
        if (userEmail == null || userEmail.trim().length() <= 0) {
            return false;
        }

        // Trimming first means surrounding spaces do not make an otherwise valid address fail.
        userEmail = userEmail.trim();

        ret = Patterns.EMAIL_ADDRESS.matcher(userEmail).matches();

        return ret;
    }
}
