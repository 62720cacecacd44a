/*
 * Runs one Cercalia suggest query for the first string passed to execute, asking for POIs or
 * addresses as the pois flag sends 1 or 0. Extra filters come from the query map in the service's
 * SuggestParams. When both a location and a radius are given, they are added to that map as "pt"
 * and "d". The parsed reply is built into a SuggestItem list by SuggestItemBuilder; errors yield
 * null.
 */
package com.obteria.suggest;

import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obteria.suggest.model.SuggestItem;
import com.obteria.suggest.model.SuggestItemBuilder;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class FetchSuggestCercaliaTask extends AsyncTask<String, String, List<SuggestItem>> {

    private final SuggestApi api;
    private final SuggestService service;
    private final boolean pois;
    private final LatLng location;
    private final Integer radius;

    public FetchSuggestCercaliaTask(SuggestService suggestService, boolean pois, LatLng location, Integer radius) {
        this.service = suggestService;
        api = suggestService.api();
        this.pois = pois;
        this.location = location;
        this.radius = radius;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected List<SuggestItem> doInBackground(String... strings) {

        try {
            // This map is passed to the call and to SuggestItemBuilder, and the location entries
            // below are put into this same map object.
            Map<String, String> queryMap = service.getParams().getQuery();

            //Query
            Call<JsonElement> call = api.suggest(
                Suggest.CERCALIA_KEY,
                pois ? 1 : 0,
                strings[0],
                queryMap
            );

            //Prevent null location and null radius
            if (location != null && radius != null) {
                // The point is written as "latitude,longitude"; for example, (41.39, 2.17) becomes
                // "41.39,2.17", and a radius of 5 becomes "5".
                queryMap.put("pt", location.latitude + "," + location.longitude);
                queryMap.put("d", radius.toString());
            }

            //Fetch
            Response<JsonElement> response = call.execute();
            JsonElement result = null;
            // Only a 200 reply is parsed; any other status reaches the catch and returns null.
            if (response.code() == 200) {
                result = response.body();
            }
            Log.i(TAG, result.toString());
            //Error check
            if (((JsonObject) result).has("error")) {
                // A JSON object with an "error" member counts as a failed fetch, and the caller
                // sees null.
                return null;
            }
            //Build
            return SuggestItemBuilder.build(result, pois, queryMap);

        } catch(Exception e) {
            // Any exception is logged and becomes a null result, which SuggestService treats as no
            // items.
            Log.e(TAG, "Error: " + e.getMessage(), e);
        }
        return null;
    }

    /**
     * This skips an already cancelled task; SuggestService calls it when a newer query replaces
     * this one.
     */
    public void cancel() {
        if (!isCancelled()) {
            cancel(true);
        }
    }

    private static final String TAG = "FetchSuggestCercaliaTask";
}
