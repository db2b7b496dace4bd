package com.quatalor.userdataaccessor.userdatatypes;

/**
 * An abstract class that serves as the foundation for various user details.
 */

public abstract class UserInfoBase {

    /**
     * Returns a blank string if the supplied parameter is null.
     * Otherwise, returns the original.
     *
     * @param s the string to check.
     * @return the original string, or a blank string if it is null.
     */
    public String safelyReturnStringObj(String s) {
        // Maps null to "" for callers that want text, since the fields of the user data types may
        // be null.
        return (s == null) ? "" : s;
    }
}
