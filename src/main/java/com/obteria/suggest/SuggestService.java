package com.obteria.suggest;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.tasks.CancellationTokenSource;
import com.google.android.gms.tasks.Task;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.obteria.suggest.callbacks.GeocoderCallback;
import com.obteria.suggest.callbacks.SuggestCallback;
import com.obteria.suggest.model.GeocoderItem;
import com.obteria.suggest.model.GeocoderItemBuilder;
import com.obteria.suggest.model.SuggestItem;
import com.obteria.suggest.model.SuggestItemBuilder;
import com.obteria.suggest.model.SuggestParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.text.similarity.JaroWinklerDistance;

/**
 * Runs debounced suggestion searches over Cercalia with a Places fallback, and geocodes a selected
 * suggestion.
 */
public class SuggestService {

    protected SuggestService(Context context, SuggestParams params) {
        this.context = context;
        this.params = params;

        if (Places.isInitialized()) {
            placesClient = Places.createClient(context);
        } else {
            placesClient = null;
        }
    }

    public static SuggestServiceBuilder Builder() {
        return new SuggestServiceBuilder();
    }

    public SuggestParams getParams() {
        return params;
    }

    /**
     * Fetch more info from params setted from Suggest. Cercalia fetches geometry and items info
     * while Google fetches only Geocoder. Geocoder class only works if has internet connection
     * @param item Info of the suggest selected
     * @param callback Callback for success and error results
     */
    public void geocoder(SuggestItem item, final GeocoderCallback callback) {

        // Items lacking a Cercalia id come from Places and are resolved through the platform
        // geocoder.
        if (item.getIdCercalia() != null) {
            geocoderCercalia(item, callback);
        } else {
            //Google Places (Geocoder)
            geocoderGoogle(item, callback);
        }
    }

    private void geocoderCercalia(SuggestItem item, final GeocoderCallback callback) {
        // POIs already carry their position, so no network call is made.
        if (item.isPoi()) { //Poi own Geocoder
            GeocoderItem geocoderItem = GeocoderItemBuilder.build(item);
            item.addGeocoder(geocoderItem);
            callback.success(geocoderItem);
        } else { //Lookup geocoder
            new FetchGeocoderCercaliaTask(this, item) {
                @Override
                protected void onPostExecute(GeocoderItem geocoderItem) {
                    super.onPostExecute(geocoderItem);
                    if (geocoderItem != null) {
                        callback.success(geocoderItem);
                    } else {
                        callback.error("Error fetching item");
                    }
                }
            }.execute();
        }
    }

    private void geocoderGoogle(SuggestItem item, final GeocoderCallback callback) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
        //Places
        try {
            Geocoder geocoder = new Geocoder(context);
            // Runs on a worker thread, as it may block while the platform geocoder queries the
            // network; results are delivered on the main thread.
            List<Address> addressList = geocoder.getFromLocationName(item.getBody() + ", " + item.getSecundaryText(), 1);
            if (addressList != null && !addressList.isEmpty()) {
                Address addres = addressList.get(0);
                double lat = addres.getLatitude();
                double lng = addres.getLongitude();
                LatLng latLng = new LatLng(addres.getLatitude(), addres.getLongitude());
                GeocoderItem geocoderItem = new GeocoderItem(item.getBody(), latLng, addres, null);
                mainHandler.post(() -> {
                    item.addGeocoder(geocoderItem);
                    callback.success(geocoderItem);
                });
            } else {
                mainHandler.post(() -> callback.error("Empty results"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            mainHandler.post(() -> callback.error("Error: " + e.getMessage()));
        }
        }).start();
    }

    /**
     * Fetch suggest text from params setted from Builder
     * @param query String to fetch
     * @param callback Callback for fetch results
     */
    public void suggest(String query, final SuggestCallback callback) {
        suggest(query, true, true, callback);
    }

    /**
     * Fetch suggest text from params setted from Builder. Provide location and radius to prioritize
     * results near
     * @param query String to fetch
     * @param location Latitude and longitude center of the results
     * @param radius Radius in kilometers of the results
     * @param callback Callback for fetch results
     */
    public void suggest(String query, final LatLng location, final Integer radius, final SuggestCallback callback) {
        suggest(query, location, radius,true, true, callback);
    }

    /**
     * Fetch suggest text from params setted from Builder. Provide addresses and pois or not.
     * Provide at least one of them, if not, none results
     * @param query String to fetch
     * @param addresses When true, include addresses
     * @param pois When true, include pois
     * @param callback Callback for fetch results
     */
    public void suggest(String query, final boolean addresses, final boolean pois, final SuggestCallback callback) {
        suggest(query, null, null, addresses, pois, callback);
    }

    //Control suggest process
    private Handler handlerTask;
    private Runnable runnableTask;
    private CancellationTokenSource cancellationTokenSource;


    /**
     * Fetch suggest text from params setted from Builder. Provide location and radius and addresses
     * and pois or not
     * @param query String to fetch
     * @param location Latitude and longitude center of the results
     * @param radius Radius in kilometers of the results
     * @param addresses When true, include addresses
     * @param pois When true, include pois
     * @param callback Callback for fetch results
     */
    public void suggest(final String query, final LatLng location, final Integer radius, final boolean addresses, final boolean pois, final SuggestCallback callback) {
        //Cancel current handler
        if (handlerTask != null) {
            // Each new call drops the pending delayed fetch, the running Cercalia task and the
            // Places request, so only the latest query answers.
            handlerTask.removeCallbacksAndMessages(null);
        }
        //Cancel current task
        if (task != null) {
            // Only the address task is stored in this field; a POI task started from its result is
            // not cancelled here.
            task.cancel();
        }
        //Cancel
        if (cancellationTokenSource != null) {
            cancellationTokenSource.cancel();
        }

        //Delay
        if (Suggest.Options.FETCH_THRESHOLD > 0) {
            // Created on the calling thread, so that thread needs a Looper; the fetch then also
            // runs there.
            handlerTask = new Handler();
            runnableTask = () -> {
                //Fetch
                fetch(query, location, radius, addresses, pois, callback);
            };
            handlerTask.postDelayed(runnableTask, Suggest.Options.FETCH_THRESHOLD);
        } else {
            fetch(query, location, radius, addresses, pois, callback);
        }
    }

    FetchSuggestCercaliaTask task;

    private void fetch(final String query, final LatLng location, final Integer radius, final boolean addresses, final boolean pois, final SuggestCallback callback) {
        // Too short or null queries answer at once with an empty list instead of reaching the
        // service.
        if (query == null || query.length() < Suggest.Options.FETCH_MIN_CHARS) {
            callback.success(new ArrayList<>(), false);
            return;
        }

        if (addresses) { //Fetch addresses and pois
            fetchAddressCercalia(query, location, radius, pois, callback);
        } else { //Fetch only pois
            // With neither addresses nor POIs asked for, the callback is never called.
            if (pois) { //Pois
                fetchPoisCercalia(query, location, radius, null, callback);
            }
        }
    }

    private void fetchPoisCercalia(String query, LatLng location, Integer radius, final List<SuggestItem> addressesFinal, final SuggestCallback callback) {
        new FetchSuggestCercaliaTask(this, true, location, radius) {
            @Override
            protected void onPostExecute(List<SuggestItem> suggestItems) {
                super.onPostExecute(suggestItems);

                // A cancelled POI task reports nothing, so an outdated query cannot overwrite
                // newer results.
                if (isCancelled()) {
                    return;
                }

                List<SuggestItem> itemsCercaliaFinal = new ArrayList<>();
                // With more than 5 results in total the list is cut to 5: up to 2 POIs first, then
                // addresses.
                if (addressesFinal != null && suggestItems != null && addressesFinal.size() + suggestItems.size() > 5) { //Show first 2 pois and then addresses up to 5 items
                    //Cut pois array of results
                    if (suggestItems.size() > 2) {
                        itemsCercaliaFinal.addAll(suggestItems.subList(0, 2));
                    } else { //First results all, because <= 2
                        itemsCercaliaFinal.addAll(suggestItems);
                    }
                    //Cut addreses array of results
                    if (addressesFinal.size() > 5 - addressesFinal.size()) {
                        itemsCercaliaFinal.addAll(addressesFinal.subList(0, 5 - itemsCercaliaFinal.size()));
                    } else { //Full... All elements, because < 3
                        itemsCercaliaFinal.addAll(addressesFinal);
                    }

                    callback.success(order(query, itemsCercaliaFinal), false);

                } else { //Either merge all results or fetch from Places

                    if ((addressesFinal != null && !addressesFinal.isEmpty()) || (suggestItems != null && !suggestItems.isEmpty())) { //Addresses or pois
                        if (addressesFinal != null) {
                            itemsCercaliaFinal.addAll(addressesFinal);
                        }
                        if (suggestItems != null) {
                            itemsCercaliaFinal.addAll(suggestItems);
                        }
                        callback.success(order(query, itemsCercaliaFinal), false);

                    } else { //Not results, fetch from Places

                        // Places is asked only when Cercalia yields nothing for both kinds.
                        fetchAddressInPlaces(query, location, radius, callback);
                    }
                }
            }
        }.execute(query);
    }

    private void fetchAddressCercalia(final String query, final LatLng location, final Integer radius, final boolean pois, final SuggestCallback callback) {
        new FetchSuggestCercaliaTask(this, false, location, radius) {
            @Override
            protected void onPostExecute(List<SuggestItem> suggestItems) {
                super.onPostExecute(suggestItems);

                // The address results are handed to the POI fetch so both are merged there.
                if (pois) {
                    fetchPoisCercalia(query, location, radius, suggestItems, callback);
                } else {
                    if (suggestItems == null || suggestItems.isEmpty()) { //callback to pick up Places
                        fetchAddressInPlaces(query, location, radius, callback);
                    } else { //Address results
                        callback.success(order(query, suggestItems), false);
                    }
                }
            }
        }.execute(query);
    }

    public void fetchAddressInPlaces(String query, LatLng location, Integer radius, final SuggestCallback callback) {
        // Reports an empty success with the Places flag set when Places is not usable.
        if (Suggest.PLACES_KEY == null || !Places.isInitialized()) { //Skip Places fetching if has not Places key
            callback.success(new ArrayList<>(), true);
            Log.w(TAG, "Places key not found");
            return;
        }

        // Stored so the next suggest call can cancel this Places request.
        cancellationTokenSource = new CancellationTokenSource();

        final FindAutocompletePredictionsRequest.Builder request = FindAutocompletePredictionsRequest.builder();
        request.setQuery(query);
        request.setCancellationToken(cancellationTokenSource.getToken());
        if (getParams().getCtrycISO2() != null) {
            request.setCountry(getParams().getCtrycISO2());
        }
        // A coordinate of 0 counts as no location; the radius in kilometres becomes metres here.
        if (location != null && location.latitude != 0 && location.longitude != 0 && radius != null) {
            request.setLocationRestriction(RectangularBounds.newInstance(toBounds(location, radius * 1000)));
        }

        PlacesClient client = placesClient != null ? placesClient : Places.createClient(context);
        Task<FindAutocompletePredictionsResponse> taskPlaces = client.findAutocompletePredictions(request.build());
        taskPlaces.addOnSuccessListener((response) -> {
            List<SuggestItem> suggestItems = SuggestItemBuilder.build(response);
            //Limits
            if (suggestItems != null && suggestItems.size() > 5) {
                // Places results are capped at 5, matching the Cercalia merge.
                suggestItems = suggestItems.subList(0, 5);
            }
            //Order
            suggestItems = order(query, suggestItems);
            //Callback
            callback.success(suggestItems, true);
        });
        taskPlaces.addOnFailureListener((exception) -> {
            Log.d(TAG, "onFailure: " + exception.getMessage());
            callback.error(exception.getMessage());
        });
    }

    /**
     * Sorts in place by similarity to the query, highest first; items with no body sort first.
     */
    private List<SuggestItem> order(String query, List<SuggestItem> items) {
        //Order array
        if (items != null && items.size() > 1) { //Order only if has several items
            Collections.sort(items, (a, b) -> {
                String aBody = a.getBody();
                String bBody = b.getBody();
                if (aBody == null) {
                    return -1;
                }
                if (bBody == null) {
                    return 1;
                }
                Double aBodyScore = new JaroWinklerDistance().apply(query, aBody);
                Double bBodyScore = new JaroWinklerDistance().apply(query, bBody);
                Log.i(TAG, "JaroWinkler(" + query + ", " + aBody + ") -> " + aBodyScore);
                Log.i(TAG, "JaroWinkler(" + query + ", " + bBody + ") -> " + bBodyScore);
                // Equal similarity falls back to the item score, highest first, when both have
                // one.
                int compare = bBodyScore.compareTo(aBodyScore);
                if (compare == 0) {
                    if (a.getScore() != null && b.getScore() != null) {
                        compare = b.getScore().compareTo(a.getScore());
                    } else {
                        compare = 0;
                    }
                }
                return compare;
            });
        }

        return items;
    }

    /**
     * The corners lie radius times the square root of 2 away on the diagonals, so the box
     * half-width is the radius; e.g. 5000 m gives about 7071 m to each corner.
     */
    public LatLngBounds toBounds(LatLng center, double radius) {
        double distanceFromCenterToCorner = radius * Math.sqrt(2.0);
        LatLng southwestCorner =
                computeOffset(center, distanceFromCenterToCorner, 225.0f);
        LatLng northeastCorner =
                computeOffset(center, distanceFromCenterToCorner, 45.0f);
        return new LatLngBounds(southwestCorner, northeastCorner);
    }

    /**
     * Returns the LatLng which lies the given distance from the source coordinate along the
     * given bearing.
     *
     * @param from     The source coordinate.
     * @param distance The distance to travel.
     * @param heading  The bearing to take.
     */
    public static LatLng computeOffset(LatLng from, double distance, double heading) {
        // Turns metres into an angle using the mean Earth radius in metres.
        distance /= 6.371009e6;
        heading = Math.toRadians(heading);
        double fromLat = Math.toRadians(from.latitude);
        double fromLng = Math.toRadians(from.longitude);
        double cosDistance = Math.cos(distance);
        double sinDistance = Math.sin(distance);
        double sinFromLat = Math.sin(fromLat);
        double cosFromLat = Math.cos(fromLat);
        // Great-circle destination on a sphere; the longitude is not wrapped into -180 to 180.
        double sinLat = cosDistance * sinFromLat + sinDistance * cosFromLat * Math.cos(heading);
        double dLng = Math.atan2(
                sinDistance * cosFromLat * Math.sin(heading),
                cosDistance - sinFromLat * sinLat);
        return new LatLng(Math.toDegrees(Math.asin(sinLat)), Math.toDegrees(fromLng + dLng));
    }

    private final PlacesClient placesClient;

    final SuggestParams params;
    private final Context context;

    /**
     * Each call builds a new API client.
     */
    public SuggestApi api() { //For external classes with same result
        return Suggest.api();
    }

    private static final String TAG = "SuggestService";
}
