/*
 * Wraps the generated AuthPreferences_ bean to read and write authentication values: the schema
 * ETag, a lazily created installation ID, two Base64 salts, a PIN offset, an encrypted PIN and the
 * PIN-request flag. The installation ID doubles as the password from which storePin derives its
 * keys, so both salts must be stored before a PIN is set.
 */
package net.nordedex.preferences;

import android.util.Base64;

import java.util.UUID;

import org.cryptonode.jncryptor.AES256JNCryptor;
import org.cryptonode.jncryptor.CryptorException;
import org.cryptonode.jncryptor.JNCryptor;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EBean
public class AuthenticationStore {

    /**
     * AndroidAnnotations injects this field in the generated subclass of this bean.
     */
    @Pref
    AuthPreferences_ authPrefs;

    public String xsdETag() {
        return authPrefs.xsdETag().get();
    }

    public void setXsdETag(String xsdETag) {
        authPrefs.edit().xsdETag().put(xsdETag).apply();
    }

    /**
     * Removes every stored value, including the installation ID, so the next getInstallationID
     * call creates a new one.
     */
    public void clear() {
        authPrefs.clear();
    }

    /**
     * Creates a random UUID on first use, or when the stored value is missing or empty, and saves
     * it so later calls return the same value.
     */
    public String getInstallationID() {
        String installationID = authPrefs.installationID().get();
        if (installationID == null || installationID.length() == 0) {
            installationID = UUID.randomUUID().toString();
            authPrefs.edit().installationID().put(installationID).apply();
        }
        return installationID;
    }

    public String getEncryptionSalt() {
        return authPrefs.encryptionSalt().getOr(null);
    }

    public void setEncryptionSalt(String strEncryptionSalt) {
        authPrefs.edit().encryptionSalt().put(strEncryptionSalt).apply();
    }

    public String getEncryptionhmac() {
        return authPrefs.encryptionhmac().getOr(null);
    }

    public void setEncryptionhmac(String strEncryptionHMAC) {
        authPrefs.edit().encryptionhmac().put(strEncryptionHMAC).apply();
    }

    public void setStorePinOffSet(int iPinOffSet) {
        authPrefs.edit().pinOffset().put(iPinOffSet).apply();
    }

    public int getPinOffSet() {
        return authPrefs.pinOffset().get();
    }

    /**
     * Derives an encryption key and an HMAC key from the installation ID using the two decoded
     * salts, then encrypts the PIN's default-charset bytes. The result is stored Base64 encoded
     * without line breaks. A null PIN stores null instead.
     */
    public void storePin(String pin) throws CryptorException {
        if(pin != null) {
            JNCryptor cryptor = new AES256JNCryptor();
            byte[] encryptedPin = cryptor.encryptData(pin.getBytes(), cryptor.keyForPassword(this.getInstallationID().toCharArray(), Base64.decode(getEncryptionSalt(), Base64.NO_WRAP)), cryptor.keyForPassword(this.getInstallationID().toCharArray(), Base64.decode(getEncryptionhmac(), Base64.NO_WRAP)));
            authPrefs.encryptedPin().put(Base64.encodeToString(encryptedPin, Base64.NO_WRAP));
        } else {
            authPrefs.encryptedPin().put(null);
        }
    }

    public String getEncrptedPin() {
        return authPrefs.encryptedPin().getOr(null);
    }

    /**
     * Defaults to true, so a PIN is requested until the preference is set to false.
     */
    public boolean requestPin() {
        return authPrefs.requestPin().getOr(Boolean.TRUE);
    }

    public void setPinPreference(boolean status) {
        authPrefs.edit().requestPin().put(status).apply();
    }
}
