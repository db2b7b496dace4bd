/*
 * Stand-in for Google Play services' Places API (play-services-places is not served by the registry).
 * Only the member this project calls is here: the API token that FillrGoogleAPIClient adds to its
 * GoogleApiClient. It connects to nothing.
 */
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Api;

public final class Places {

    public static final Api<Api.ApiOptions.NoOptions> GEO_DATA_API = new Api<>("Places.GEO_DATA_API",
            new Api.AbstractClientBuilder<Api.Client, Api.ApiOptions.NoOptions>() { }, new Api.ClientKey<>());

    private Places() {
    }
}
