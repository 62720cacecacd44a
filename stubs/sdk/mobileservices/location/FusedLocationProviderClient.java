/*
 * Stand-in for the device location provider (mobileservices.location), which no registry serves.
 * It hands on to Android's android.location.LocationManager: fixes from the GPS and network
 * providers reach the app as LocationResults.
 */
package mobileservices.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * requestLocationUpdates registers a LocationListener for the GPS and network providers the
 * LocationManager has, and posts the newest last known fix (if any) to the looper at once;
 * removeLocationUpdates unregisters it. Registrations are shared by all clients, since the app
 * asks for a new client to stop.
 */
public class FusedLocationProviderClient {
    private static final Map<LocationCallback, LocationListener> REGISTERED = new HashMap<>();
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final Context context;

    FusedLocationProviderClient(Context context) {
        this.context = context;
    }

    public void requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        final LocationManager manager = locationManager();
        Looper target = looper != null ? looper : Looper.getMainLooper();
        removeLocationUpdates(callback);
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                callback.onLocationResult(new LocationResult(location));
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        REGISTERED.put(callback, listener);

        Location newest = null;
        for (String provider : PROVIDERS) {
            if (!manager.getAllProviders().contains(provider)) {
                continue;
            }
            // Only the interval is passed on; priority and fastest interval are ignored, unlike
            // the fused provider, which honours both.
            manager.requestLocationUpdates(provider, request.getInterval(), 0f, listener, target);
            Location last = manager.getLastKnownLocation(provider);
            if (last != null && (newest == null || last.getTime() > newest.getTime())) {
                newest = last;
            }
        }
        if (newest != null) {
            final Location first = newest;
            final LocationListener registered = listener;
            new Handler(target).post(() -> {
                if (REGISTERED.get(callback) == registered) {
                    registered.onLocationChanged(first);
                }
            });
        }
    }

    public void removeLocationUpdates(LocationCallback callback) {
        LocationListener listener = REGISTERED.remove(callback);
        if (listener != null) {
            locationManager().removeUpdates(listener);
        }
    }

    private LocationManager locationManager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }
}
