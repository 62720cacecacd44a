/*
 * Resolves one Cercalia suggestion into a GeocoderItem on a background thread. The locality,
 * postal code, street and house-number ids are read from the item's JSON, sent through the
 * SuggestApi geocoder call, and the reply body is handed to GeocoderItemBuilder. Any exception,
 * non-200 reply or body with an "error" key ends in null, so the caller's onPostExecute must treat
 * null as failure.
 */
package com.obteria.suggest;

import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obteria.suggest.model.GeocoderItem;
import com.obteria.suggest.model.GeocoderItemBuilder;
import com.obteria.suggest.model.SuggestItem;

import retrofit2.Call;
import retrofit2.Response;

public class FetchGeocoderCercaliaTask extends AsyncTask<String, String, GeocoderItem> {

    private final SuggestApi api;
    private final SuggestItem item;

    /**
     * The API proxy is fetched once here and reused by doInBackground; the item is kept for the
     * four field getters.
     */
    public FetchGeocoderCercaliaTask(SuggestService suggestService, SuggestItem item) {
        api = suggestService.api();
        this.item = item;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected GeocoderItem doInBackground(String... strings) {

        try {
            //Query
            Call<JsonElement> call = api.geocoder(
                Suggest.CERCALIA_KEY,
                getCtc(),
                getPcode(),
                getStc(),
                getStnum()
            );
            //Fetch
            Response<JsonElement> response = call.execute();
            JsonElement result = null;
            // Only a 200 reply supplies a body; any other status leaves result null and ends in
            // the catch below.
            if (response.code() == 200) {
                result = response.body();
            }
            Log.i(TAG, result.toString());
            //Error check
            if (((JsonObject) result).has("error")) {
                return null;
            }
            //Build
            return GeocoderItemBuilder.build(result);

        } catch(Exception e) {
            // Every failure, whether network, parsing or cast, is logged here and falls through to
            // the null return.
            Log.e(TAG, "Error: " + e.getMessage(), e);
        }
        return null;
    }

    /**
     * Each getter returns an empty string when the key is absent, so the parameter is still sent;
     * for example, an item without "portal" sends stnum as "".
     */
    private String getCtc() {
        if (item.getJson().has("localidad_id")) {
            return item.getJson().get("localidad_id").getAsString();
        }
        return "";
    }

    private String getPcode() {
        if (item.getJson().has("codigo_postal")) {
            return item.getJson().get("codigo_postal").getAsString();
        }
        return "";
    }

    private String getStc() {
        if (item.getJson().has("calle_id")) {
            return item.getJson().get("calle_id").getAsString();
        }
        return "";
    }

    private String getStnum() {
        if (item.getJson().has("portal")) {
            return item.getJson().get("portal").getAsString();
        }
        return "";
    }

    /**
     * Checking isCancelled first avoids cancelling twice; cancel(true) may interrupt the worker
     * thread mid-request.
     */
    public void cancel() {
        if (!isCancelled()) {
            cancel(true);
        }
    }

    private static final String TAG = "FetchGeocoderCTask";
}
