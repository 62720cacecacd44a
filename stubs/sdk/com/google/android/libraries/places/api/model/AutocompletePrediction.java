/*
 * Stand-in for the remote Google Places API client (com.google.android.libraries.places), which
 * no registry serves. PlacesClient hands requests on to the Places web API.
 */
package com.google.android.libraries.places.api.model;

import android.text.SpannableString;
import android.text.style.CharacterStyle;

/** A suggested place: its id and texts (the match style is not applied here). */
public interface AutocompletePrediction {
    String getPlaceId();

    SpannableString getPrimaryText(CharacterStyle matchStyle);

    SpannableString getSecondaryText(CharacterStyle matchStyle);
}
