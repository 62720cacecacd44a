/*
 * Stand-in for the remote Google Places API client (com.google.android.libraries.places), which
 * no registry serves. It hands each request on to the Places web API (place autocomplete) at the
 * host the app's own Places calls use: ApiManager.PLACES, or the server setting in its place, as
 * ServiceGenerator reads it.
 */
package com.google.android.libraries.places.api.net;

import android.text.SpannableString;
import android.text.style.CharacterStyle;

import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import es.torsator.pidetaxi.base.BaseApp;
import es.torsator.pidetaxi.network.manager.ApiManager;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Unlike the library, where PlacesClient is an interface, this class sends each request to the
 * Places web API's autocomplete endpoint. It uses the host from getAltBaseUrl, or else
 * ApiManager.PLACES, and the key passed to Places.initialize. A status other than OK or
 * ZERO_RESULTS fails the task with an IOException naming that status; the library fails with an
 * ApiException. Predictions ignore the match style and return plain text, where the library marks
 * the matched parts.
 */
public class PlacesClient {
    private final String apiKey;
    private final OkHttpClient client = new OkHttpClient();

    /** Made by Places.createClient. */
    public PlacesClient(String apiKey) {
        this.apiKey = apiKey;
    }

    /** The predictions of the web API's answer; a failed call, or an answer other than OK or ZERO_RESULTS, fails. */
    public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(
            FindAutocompletePredictionsRequest request) {
        if (request.cancellationToken != null && request.cancellationToken.isCancellationRequested()) {
            return Tasks.forCanceled();
        }
        String host = BaseApp.Companion.getLocaleManager().getAltBaseUrl();
        HttpUrl.Builder url = HttpUrl.get(host != null ? host : ApiManager.PLACES).newBuilder()
                .addPathSegments("maps/api/place/autocomplete/json")
                .addQueryParameter("input", request.query)
                .addQueryParameter("key", apiKey);
        if (request.country != null) {
            url.addQueryParameter("components", "country:" + request.country.toLowerCase(Locale.ROOT));
        }
        if (request.locationRestriction instanceof RectangularBounds) {
            LatLngBounds bounds = ((RectangularBounds) request.locationRestriction).bounds;
            url.addQueryParameter("locationrestriction", String.format(Locale.ROOT, "rectangle:%f,%f|%f,%f",
                    bounds.southwest.latitude, bounds.southwest.longitude, bounds.northeast.latitude, bounds.northeast.longitude));
        }
        TaskCompletionSource<FindAutocompletePredictionsResponse> answer = request.cancellationToken != null
                ? new TaskCompletionSource<>(request.cancellationToken) : new TaskCompletionSource<>();
        client.newCall(new Request.Builder().url(url.build()).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                answer.trySetException(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JsonObject body = JsonParser.parseString(response.body().string()).getAsJsonObject();
                    String status = body.get("status").getAsString();
                    if (!status.equals("OK") && !status.equals("ZERO_RESULTS")) {
                        throw new IOException("Places: " + status);
                    }
                    List<AutocompletePrediction> predictions = new ArrayList<>();
                    for (JsonElement element : body.getAsJsonArray("predictions")) {
                        predictions.add(prediction(element.getAsJsonObject()));
                    }
                    answer.trySetResult(new FindAutocompletePredictionsResponse(predictions));
                } catch (Exception e) {
                    answer.trySetException(e);
                } finally {
                    response.close();
                }
            }
        });
        return answer.getTask();
    }

    private static AutocompletePrediction prediction(JsonObject json) {
        JsonObject formatting = json.getAsJsonObject("structured_formatting");
        String placeId = json.get("place_id").getAsString();
        String primary = formatting.get("main_text").getAsString();
        String secondary = formatting.has("secondary_text") ? formatting.get("secondary_text").getAsString() : "";
        return new AutocompletePrediction() {
            @Override
            public String getPlaceId() {
                return placeId;
            }

            @Override
            public SpannableString getPrimaryText(CharacterStyle matchStyle) {
                return new SpannableString(primary);
            }

            @Override
            public SpannableString getSecondaryText(CharacterStyle matchStyle) {
                return new SpannableString(secondary);
            }
        };
    }
}
