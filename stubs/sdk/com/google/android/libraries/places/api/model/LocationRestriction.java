/*
 * Stand-in for the remote Google Places API client (com.google.android.libraries.places), which
 * no registry serves. PlacesClient hands requests on to the Places web API.
 */
package com.google.android.libraries.places.api.model;

/** An area predictions must lie in. */
public interface LocationRestriction {
}
