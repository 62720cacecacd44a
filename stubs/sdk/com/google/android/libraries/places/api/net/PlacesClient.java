/*
 * Stand-in for the remote Google Places API client (com.google.android.libraries.places), which
 * no registry serves. There is no remote Places service here: requests are accepted and answered
 * with no predictions.
 */
package com.google.android.libraries.places.api.net;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.model.AutocompletePrediction;

import java.util.Collections;

public class PlacesClient {
    /** Made by Places.createClient. */
    public PlacesClient() {
    }

    /** Cancelled if the request's token already is; otherwise an answer with no predictions. */
    public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(
            FindAutocompletePredictionsRequest request) {
        if (request.cancellationToken != null && request.cancellationToken.isCancellationRequested()) {
            return Tasks.forCanceled();
        }
        return Tasks.forResult(new FindAutocompletePredictionsResponse(
                Collections.<AutocompletePrediction>emptyList()));
    }
}
