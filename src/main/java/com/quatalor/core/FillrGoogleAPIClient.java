/*
 * Builds a GoogleApiClient with the Places geo data API for an activity, or returns null when
 * GeneralUtilities reports that Google Play services are not enabled, so callers must handle null.
 */
package com.quatalor.core;

import androidx.fragment.app.FragmentActivity;

import com.quatalor.core.utilities.GeneralUtilities;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.Places;

public class FillrGoogleAPIClient {
    public GoogleApiClient getClient(FragmentActivity activity,
                                     GoogleApiClient.OnConnectionFailedListener onConnectionFailedListener) {
        GoogleApiClient client = null;
        if (GeneralUtilities.isGooglePlayServiceEnabled(activity)) {
            GoogleApiClient.Builder builder = new GoogleApiClient.Builder(activity);
            // Auto-manage ties connecting and disconnecting to the activity's lifecycle under
            // client id 1 and reports failures to the given listener.
            builder.enableAutoManage(activity, 1, onConnectionFailedListener);
            builder.addApi(Places.GEO_DATA_API);
            client =  builder.build();
        }
        return client;
    }
}
