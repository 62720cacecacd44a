/*
 * Stand-in for the remote Google Places API client (com.google.android.libraries.places), which
 * no registry serves. PlacesClient hands requests on to the Places web API.
 */
package com.google.android.libraries.places.api;

import android.content.Context;

import com.google.android.libraries.places.api.net.PlacesClient;

public final class Places {
    private static String apiKey;

    private Places() {
    }

    /** Keeps the API key; a null key leaves Places uninitialised. */
    public static synchronized void initialize(Context context, String key) {
        apiKey = key;
    }

    public static synchronized boolean isInitialized() {
        return apiKey != null;
    }

    public static PlacesClient createClient(Context context) {
        if (!isInitialized()) {
            throw new IllegalStateException("Places must be initialized first");
        }
        return new PlacesClient(apiKey);
    }
}
