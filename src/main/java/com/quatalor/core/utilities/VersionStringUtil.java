/*
 * Compares dot-separated version strings and returns -1, 0 or 1.
 */
package com.quatalor.core.utilities;

//only compatible with version strings like 2.3.2.1,1.4.3.15 as uses integer conversion for the deciding final step
public class VersionStringUtil {

    public static int compareVersionString(final String version1, final String version2) {

        String[] versionTokens1 = version1.split("\\.");
        String[] versionTokens2 = version2.split("\\.");

        int i = 0;

        while(i < versionTokens1.length && i < versionTokens2.length && versionTokens1[i].equals(versionTokens2[i]))
            i++;

        if (i < versionTokens1.length && i < versionTokens2.length) {
            // The first token that differs is compared as an integer, so "10" ranks above "9"; a
            // non-numeric token throws NumberFormatException.
            return Integer.signum(Integer.valueOf(versionTokens1[i]).compareTo(Integer.valueOf(versionTokens2[i])));
        } else {
            // When one version is a prefix of the other, the longer one ranks higher, so "1.2"
            // against "1.2.0" gives -1.
            return Integer.signum(versionTokens1.length - versionTokens2.length);
        }



    }
}
