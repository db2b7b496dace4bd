package net.nordedex;

import android.content.Context;
import android.util.Base64;

import com.quatalor.core.ErrorReportHandler;
import com.quatalor.core.migrations.FillrSchemaMigrationManager;
import com.quatalor.core.utilities.AppPreferenceStore;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.cryptonode.jncryptor.AES256JNCryptor;
import org.cryptonode.jncryptor.CryptorException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import net.nordedex.helper.SchemaDownloader;
import net.nordedex.preferences.AuthenticationStore;
import net.nordedex.schema.Element;
import net.nordedex.schema.ProfileManager;
import net.nordedex.schema.Schema;

/**
 * The user's profile: values by path key, kept in an app file encrypted with keys derived from the
 * PIN ({@link #passcode}) through {@link PopEncryptorV2}. One shared instance, see ProfileStore_.
 */
@EBean(scope = EBean.Scope.Singleton)
public class ProfileStore implements ProfileStoreInterface {

    static final String PROFILE_FILE = "profile.dat";

    @Bean
    AuthenticationStore authStore;

    @Bean
    Schema schema;

    @RootContext
    Context context;

    /**
     * The PIN that load and store use.
     */
    public String passcode;

    /**
     * Whether the last load opened the profile with {@link #passcode}.
     */
    public boolean isValidPasscode;

    private Properties data = new Properties();
    private PopEncryptorV2 encryptor;
    private String encryptorPasscode;

    @Override
    public Schema getSchema() {
        return schema;
    }

    /**
     * Reads the profile with the keys of {@link #passcode}. A wrong PIN leaves no data and
     * isValidPasscode false; with no profile file yet, any PIN opens the empty profile. A profile
     * opened with a valid PIN gets the V4 address migration once.
     */
    @Override
    public void load() {
        data = new Properties();
        isValidPasscode = false;
        if (passcode == null) {
            return;
        }
        File file = context.getFileStreamPath(PROFILE_FILE);
        try {
            PopEncryptorV2 keys = encryptor();
            if (file.exists()) {
                byte[] encrypted = new byte[(int) file.length()];
                try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
                    in.readFully(encrypted);
                }
                byte[] plain = keys.cryptor.decryptData(encrypted, keys.getEncryptionKey(), keys.getHmacKey());
                data.load(new ByteArrayInputStream(plain));
            }
            isValidPasscode = true;
            FillrSchemaMigrationManager.migrateDataIfNeeded(this, context, SchemaDownloader.getLanguage(context));
        } catch (CryptorException | IOException e) {
            data = new Properties();
        }
    }

    /**
     * Writes the profile encrypted with the keys of {@link #passcode}. An existing profile is not
     * overwritten unless it was opened with a valid PIN.
     */
    @Override
    public void store() {
        File file = context.getFileStreamPath(PROFILE_FILE);
        if (passcode == null || (file.exists() && !isValidPasscode)) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            ByteArrayOutputStream plain = new ByteArrayOutputStream();
            data.store(plain, null);
            PopEncryptorV2 keys = encryptor();
            out.write(keys.cryptor.encryptData(plain.toByteArray(), keys.getEncryptionKey(), keys.getHmacKey()));
        } catch (CryptorException | IOException e) {
            ErrorReportHandler.reportException(e);
        }
    }

    private PopEncryptorV2 encryptor() {
        if (encryptor == null || !passcode.equals(encryptorPasscode)) {
            encryptor = new PopEncryptorV2();
            encryptor.authStore = authStore;
            encryptor.init(passcode.toCharArray());
            encryptorPasscode = passcode;
        }
        return encryptor;
    }

    @Override
    public Properties getAllProperties() {
        return (Properties) data.clone();
    }

    @Override
    public String getData(String key) {
        return data.getProperty(key);
    }

    /**
     * A null value deletes the key.
     */
    @Override
    public void setData(String key, String value) {
        if (value == null) {
            data.remove(key);
        } else {
            data.setProperty(key, value);
        }
    }

    public void setData(Map<String, String> values) {
        for (Map.Entry<String, String> entry : values.entrySet()) {
            setData(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public void deleteData(String key) {
        data.remove(key);
    }

    /**
     * Decrypts the PIN that AuthenticationStore.storePin keeps into {@link #passcode}.
     */
    public boolean loadStoredPin() {
        String encryptedPin = authStore.getEncrptedPin();
        if (encryptedPin == null || encryptedPin.isEmpty() || authStore.getEncryptionSalt() == null || authStore.getEncryptionhmac() == null) {
            return false;
        }
        try {
            AES256JNCryptor cryptor = new AES256JNCryptor();
            char[] installationID = authStore.getInstallationID().toCharArray();
            byte[] pin = cryptor.decryptData(Base64.decode(encryptedPin, Base64.NO_WRAP),
                    cryptor.keyForPassword(installationID, Base64.decode(authStore.getEncryptionSalt(), Base64.NO_WRAP)),
                    cryptor.keyForPassword(installationID, Base64.decode(authStore.getEncryptionhmac(), Base64.NO_WRAP)));
            passcode = new String(pin);
            return true;
        } catch (CryptorException e) {
            ErrorReportHandler.reportException(e);
            return false;
        }
    }

    /**
     * Forgets the data and the PIN held in memory; the file stays.
     */
    public void softClear() {
        data = new Properties();
        passcode = null;
        isValidPasscode = false;
    }

    /**
     * Wipes the profile file, the PIN, its keys and the app's preferences.
     */
    public void clear(AppPreferenceStore preferenceStore) throws CryptorException {
        softClear();
        context.deleteFile(PROFILE_FILE);
        authStore.clear();
        encryptor = null;
        if (preferenceStore != null) {
            preferenceStore.clearPreferences();
        }
    }

    public boolean isEmpty() {
        return data.isEmpty();
    }

    /**
     * The PIN plus the stored offset, as four digits.
     */
    public String getPinWithOffset(String pin) {
        return String.format("%04d", Integer.parseInt(pin) + authStore.getPinOffSet());
    }

    /**
     * How many of the schema's counted fields (see Schema.getTotalCountFields) hold a value.
     */
    public int getProfileDataCount(Schema schema) {
        Set<String> filled = new HashSet<>();
        for (String key : data.stringPropertyNames()) {
            if (!data.getProperty(key).trim().isEmpty()) {
                filled.add(ProfileManager.getFormattedPathKey(key));
            }
        }
        int count = 0;
        for (Element root : schema.getRootElements()) {
            count += countFilled(root, filled);
        }
        return count;
    }

    private static int countFilled(Element element, Set<String> filled) {
        if (!element.hasChildElements() || element.isNonRecursiveType()) {
            return (!element.ignoreElementData() && filled.contains(element.getFormattedPathKey())) ? 1 : 0;
        }
        int count = 0;
        for (Element child : element.getChildElements()) {
            count += countFilled(child, filled);
        }
        return count;
    }

    public int getProfileCompletePercentage(Schema schema) {
        int total = schema.getTotalCountFields();
        return Math.round(total > 0 ? ((float) getProfileDataCount(schema) * 100) / total : 0);
    }
}
