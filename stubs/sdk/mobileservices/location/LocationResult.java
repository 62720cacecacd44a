/*
 * Stand-in for the device location provider (mobileservices.location), which no registry serves.
 * It hands on to Android's android.location.LocationManager: fixes from the GPS and network
 * providers reach the app as LocationResults.
 */
package mobileservices.location;

import android.location.Location;

public class LocationResult {
    private final Location lastLocation;

    LocationResult(Location lastLocation) {
        this.lastLocation = lastLocation;
    }

    public Location getLastLocation() {
        return lastLocation;
    }
}
