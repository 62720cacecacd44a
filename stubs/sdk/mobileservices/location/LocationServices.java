/*
 * Stand-in for the device location provider (mobileservices.location), which no registry serves.
 * It hands on to Android's android.location.LocationManager: fixes from the GPS and network
 * providers reach the app as LocationResults.
 */
package mobileservices.location;

import android.app.Activity;

public final class LocationServices {
    private LocationServices() {
    }

    public static SettingsClient getSettingsClient(Activity activity) {
        return new SettingsClient(activity);
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return new FusedLocationProviderClient(activity);
    }
}
