/*
 * Retrofit declaration of the Cercalia suggest servlet. Both methods hit the same path: one sends
 * free text with a POI flag and extra filters, the other sends locality, postal, street and number
 * ids for geocoding.
 */
package com.obteria.suggest;

import com.google.gson.JsonElement;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface SuggestApi {

    @GET("suggest/SuggestServlet")
    Call<JsonElement> suggest(
            @Query("key") String key,
            @Query("pois") int pois,
            @Query("t") String value,
            @QueryMap Map<String, String> querys);

    @GET("suggest/SuggestServlet")
    Call<JsonElement> geocoder(
            @Query("key") String key,
            @Query("ctc") String ctc,
            @Query("pcode") String pcode,
            @Query("stc") String stc,
            @Query("stnum") String number);
}
