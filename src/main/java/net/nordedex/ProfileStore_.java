/*
 * Builds one shared ProfileStore on the first request and returns it on every later one. init_
 * fills the superclass's authStore, schema and context fields from their own singletons.
 */
package net.nordedex;

import android.content.Context;

import net.nordedex.preferences.AuthenticationStore_;
import net.nordedex.schema.Schema_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ProfileStore_
        extends ProfileStore {


    private static ProfileStore_ instance_;

    private Context context_;

    private ProfileStore_(Context context) {
        context_ = context;
    }

    public static ProfileStore_ getInstance_(Context context) {
        if (instance_ == null) {
            // The view-change notifier is set to null while the instance is built and restored
            // afterwards; the stored context is the application context, not the one passed in.
            OnViewChangedNotifier previousNotifier  = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new ProfileStore_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        authStore = AuthenticationStore_.getInstance_(context_);
        schema = Schema_.getInstance_(context_);
        context = context_;
    }

}
