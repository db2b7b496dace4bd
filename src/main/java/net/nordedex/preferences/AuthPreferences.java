/*
 * Declares preference keys and their types for AndroidAnnotations, which generates the
 * AuthPreferences_ class that AuthenticationStore injects, scoped to a preference file of its own.
 */
package net.nordedex.preferences;

import org.androidannotations.annotations.sharedpreferences.SharedPref;

@SharedPref(value=SharedPref.Scope.UNIQUE)
public interface AuthPreferences {
    String email();
    String password();

    boolean pinSetup();
    String installationID();
    boolean tour();
    String xsdETag();
    String encryptionSalt();
    String encryptionhmac();
    int pinOffset();
    String encryptedPin();
    boolean requestPin();
}
