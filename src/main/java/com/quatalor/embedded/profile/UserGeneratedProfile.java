package com.quatalor.embedded.profile;

import androidx.fragment.app.FragmentActivity;

import com.quatalor.core.ErrorReportHandler;
import com.quatalor.core.utilities.AppPreferenceStore;

import net.nordedex.ProfileStore_;
import net.nordedex.preferences.AuthenticationStore_;

import org.cryptonode.jncryptor.CryptorException;

/**
 * Starts a new, empty profile protected by a PIN that the SDK generates and keeps, so that it opens
 * without asking until the user creates a PIN of their own.
 */
public class UserGeneratedProfile {

    private final FragmentActivity activity;

    public UserGeneratedProfile(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * Saves the empty profile under a generated PIN (which also makes the PIN's salts), then keeps
     * the PIN and marks it as the SDK's default one.
     */
    public void startProfileSetup() {
        String pin = PinGenerator.getInstance().generatePinAsString();
        ProfileStore_ profileStore = ProfileStore_.getInstance_(activity);
        profileStore.passcode = pin;
        profileStore.store();
        profileStore.load();
        try {
            AuthenticationStore_.getInstance_(activity).storePin(pin);
        } catch (CryptorException e) {
            ErrorReportHandler.reportException(e);
        }
        AppPreferenceStore preferenceStore = new AppPreferenceStore(activity);
        preferenceStore.setSDKCreatedDefaultPIN(true);
        preferenceStore.storePasscodePrefs(true);
    }
}
