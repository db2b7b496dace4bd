/*
 * Adapts one address-lookup entry, filled from JSON by Gson through the serialized field names, to
 * the Play Services AutocompletePrediction interface. Full and primary text both come from
 * getHumanReadableAddress, which prefers the formatted address and falls back to the description,
 * while secondary text is always empty. isDataValid applies the same fallback to decide whether
 * the entry has anything to show.
 */
package com.quatalor.core.model;

import android.text.style.CharacterStyle;

import androidx.annotation.Nullable;

import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

/**
 * Minimal AutocompletePrediction backed by an address query result deserialized from JSON.
 */
public class FillrAddressQueryResult implements Serializable, AutocompletePrediction {

    @SerializedName( "place_id" )
    private String placeId = null;

    @SerializedName("formatted_address")
    private String formattedAddress = null;

    @SerializedName("description")
    private String description = null;


    public String getFormattedAddress() {
        return formattedAddress;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Example: formatted_address "" with description "Main St" yields "Main St"; when both are
     * null the result is null.
     */
    public String getHumanReadableAddress() {

        String returnString = formattedAddress;

        if( returnString == null || formattedAddress.isEmpty() ) {
            returnString = getDescription();
        }

        return returnString;
    }

    @Override
    public String getPlaceId() {
        return placeId;
    }

    @Override
    public CharSequence getFullText(@Nullable CharacterStyle characterStyle) {
        return getHumanReadableAddress();
    }

    @Override
    public CharSequence getPrimaryText(@Nullable CharacterStyle characterStyle) {
        return getHumanReadableAddress();
    }

    @Override
    public CharSequence getSecondaryText(@Nullable CharacterStyle characterStyle) {
        return "";
    }

    @Nullable
    public List<Integer> getPlaceTypes() {

        // Returns the same one-element list holding a fixed type code for every instance, whatever
        // the JSON held.
        return Collections.singletonList( 1021 );
    }

    @Override
    public AutocompletePrediction freeze() {

        // Returns this instance itself rather than a copy.
        return this;
    }

    public boolean isDataValid(){

        boolean isDataValid = false;

        if ( getHumanReadableAddress() != null ) {
            if( !getHumanReadableAddress().isEmpty() ) {
                isDataValid = true;
            }
        }

        return isDataValid;
    }
}
