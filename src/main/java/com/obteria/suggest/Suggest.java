/*
 * Holds global settings read by the fetch tasks and SuggestService. init stores the Cercalia and
 * Places keys in static fields, which stay null until it runs. The Places SDK is initialized only
 * when a Places key is given. api() builds the Retrofit proxy against CERCALIA_URL.
 */
package com.obteria.suggest;

import android.content.Context;

import com.google.android.libraries.places.api.Places;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class Suggest {

    public static class Options {
        /**
         * SuggestService waits this many milliseconds after the last suggest call before fetching;
         * a value of 0 or less fetches at once.
         */
        public static int FETCH_THRESHOLD = 300; //milis, default 300
        /**
         * Queries shorter than this get an empty success without any request.
         */
        public static int FETCH_MIN_CHARS = 3;
    }

    public static void init(Context context, String cercaliaKey, String placesKey) {
        CERCALIA_KEY = cercaliaKey;
        PLACES_KEY = placesKey;
        if (PLACES_KEY != null) {
            Places.initialize(context, PLACES_KEY);
        }
    }

    /**
     * Same as the other init, but it also changes the delay for every service, since Options is
     * static.
     */
    public static void init(Context context, String cercaliaKey, String placesKey, int fetchThreshold) {
        CERCALIA_KEY = cercaliaKey;
        PLACES_KEY = placesKey;
        Options.FETCH_THRESHOLD = fetchThreshold;

        if (PLACES_KEY != null) {
            Places.initialize(context, PLACES_KEY);
        }
    }

    /**
     * Each call creates a new OkHttp client and Retrofit instance; the Gson converter turns reply
     * bodies into JsonElement.
     */
    protected static SuggestApi api() {
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(CERCALIA_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient.build())
                .build();
        return retrofit.create(SuggestApi.class);
    }

    protected static String CERCALIA_KEY;
    protected static String PLACES_KEY;

    /**
     * api() reads this on every call, so a change affects only proxies created afterwards.
     */
    public static String CERCALIA_URL = "https://ws.cercalia.com/";
}
