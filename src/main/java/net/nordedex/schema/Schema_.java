/*
 * Holds one lazily built Schema for the process: the first getInstance_ call builds it on the
 * application context and loads the schema into it, and later calls return that same object.
 */
package net.nordedex.schema;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class Schema_
        extends Schema {


    private static Schema_ instance_;

    private Context context_;

    private Schema_(Context context) {
        context_ = context;
    }

    /**
     * Built once, with the schema loaded. Later calls ignore their context argument and return the
     * same instance.
     */
    public static Schema_ getInstance_(Context context) {
        if (instance_ == null) {
            // The view-change notifier is set to null while the instance is built and initialised,
            // and the previous one is put back afterwards.
            OnViewChangedNotifier previousNotifier  = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new Schema_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        context = context_;
        loadSchema(context_);
    }

}
