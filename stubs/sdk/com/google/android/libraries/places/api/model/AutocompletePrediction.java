/*
 * Stand-in for the remote Google Places API client (com.google.android.libraries.places), which
 * no registry serves. There is no remote Places service here: requests are accepted and answered
 * with no predictions.
 */
package com.google.android.libraries.places.api.model;

import android.text.SpannableString;
import android.text.style.CharacterStyle;

/** A suggested place; the style is applied to the matched part of the text. */
public interface AutocompletePrediction {
    SpannableString getPrimaryText(CharacterStyle matchStyle);

    SpannableString getSecondaryText(CharacterStyle matchStyle);
}
