/*
 * Stand-in for the remote Google Places API client (com.google.android.libraries.places), which
 * no registry serves. PlacesClient hands requests on to the Places web API.
 */
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLngBounds;

public class RectangularBounds implements LocationRestriction {
    /** Read by PlacesClient. */
    public final LatLngBounds bounds;

    private RectangularBounds(LatLngBounds bounds) {
        this.bounds = bounds;
    }

    public static RectangularBounds newInstance(LatLngBounds bounds) {
        return new RectangularBounds(bounds);
    }
}
