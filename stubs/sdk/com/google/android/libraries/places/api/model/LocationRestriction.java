/*
 * Stand-in for the remote Google Places API client (com.google.android.libraries.places), which
 * no registry serves. There is no remote Places service here: requests are accepted and answered
 * with no predictions.
 */
package com.google.android.libraries.places.api.model;

/** An area predictions must lie in. */
public interface LocationRestriction {
}
