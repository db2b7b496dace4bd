/*
 * Derives an encryption key and an HMAC key from a master password with AES256JNCryptor, using two
 * salts kept in AuthenticationStore so that the same password yields the same keys across runs.
 * init must succeed before the getters return non-null keys, and isInit tracks that.
 */
package net.nordedex;

import android.util.Base64;

import com.quatalor.core.ErrorReportHandler;

import java.security.SecureRandom;

import javax.crypto.SecretKey;

import org.cryptonode.jncryptor.AES256JNCryptor;
import net.nordedex.preferences.AuthenticationStore;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Singleton)
public class PopEncryptorV2 {

    SecretKey encryptionKey = null;
    SecretKey hmacKey = null;
    AES256JNCryptor cryptor = null;

    @Bean
    AuthenticationStore authStore;

    private boolean isInit = false;

    public void init(char[] masterPassword) {
        try {
            cryptor = new AES256JNCryptor();
            byte[] saltForEncryptionKey = null;
            byte[] saltForHmacKey = null;

            // Fresh 8-byte random salts are made only when neither salt is stored yet; once saved
            // as NO_WRAP Base64, they are decoded on every later call.
            if ((null == authStore.getEncryptionSalt()) && (null == authStore.getEncryptionhmac())) {
                SecureRandom random = new SecureRandom();
                saltForEncryptionKey = new byte[8];
                saltForHmacKey = new byte[8];
                random.nextBytes(saltForEncryptionKey);
                random.nextBytes(saltForHmacKey);
                authStore.setEncryptionSalt(Base64.encodeToString(saltForEncryptionKey, Base64.NO_WRAP));
                authStore.setEncryptionhmac(Base64.encodeToString(saltForHmacKey, Base64.NO_WRAP));
            } else {
                saltForEncryptionKey = Base64.decode(authStore.getEncryptionSalt(), Base64.NO_WRAP);
                saltForHmacKey = Base64.decode(authStore.getEncryptionhmac(), Base64.NO_WRAP);
            }

            encryptionKey = cryptor.keyForPassword(masterPassword, saltForEncryptionKey);
            hmacKey = cryptor.keyForPassword(masterPassword, saltForHmacKey);
            isInit = true;

        } catch (Exception e) {
            ErrorReportHandler.reportException(e);
            encryptionKey = null;
            hmacKey = null;
            e.printStackTrace();
            ErrorReportHandler.reportException(e);
        }
    }

    public SecretKey getEncryptionKey() {
        return encryptionKey;
    }

    public SecretKey getHmacKey() {
        return hmacKey;
    }

    public boolean isInit() {
        return isInit;
    }

    /**
     * Changes only the flag; the keys stay as they are.
     */
    public void setInit(boolean init) {
        isInit = init;
    }

}
