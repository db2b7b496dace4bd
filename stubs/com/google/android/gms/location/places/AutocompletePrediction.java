/*
 * Stand-in for Google Play services' Places API (play-services-places is not served by the registry).
 * Only the members that FillrAddressQueryResult implements are here: one address suggestion.
 */
package com.google.android.gms.location.places;

import android.text.style.CharacterStyle;

public interface AutocompletePrediction {

    String getPlaceId();

    CharSequence getFullText(CharacterStyle characterStyle);

    CharSequence getPrimaryText(CharacterStyle characterStyle);

    CharSequence getSecondaryText(CharacterStyle characterStyle);

    AutocompletePrediction freeze();
}
