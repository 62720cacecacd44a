/*
 * Converts suggestion responses into lists of SuggestItem, either from a JSON body holding
 * response.docs or from a Places autocomplete response. For JSON, each doc among the first
 * MAX_RESULTS becomes an item. The item's body joins the POI name, street and portal, and its
 * secondary text joins the place hierarchy. A duplicate check may reject the new item or remove
 * earlier entries from the list being built. Places predictions become items with no id, category
 * or JSON.
 */
package com.obteria.suggest.model;

import android.graphics.Typeface;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;
import android.util.Log;

import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obteria.suggest.model.SuggestItem.Fields;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SuggestItemBuilder {
    /**
     * Applied to the matched parts of the prediction text, but the spans are dropped anyway when
     * toString is called.
     */
    static CharacterStyle STYLE_NORMAL = new StyleSpan(Typeface.NORMAL);

    private static final String TAG = "SuggestItemBuilder";
    /**
     * Caps how many docs are read, not how many items are returned.
     */
    private static int MAX_RESULTS = 10;

    /**
     * Returns an empty list, never null, when response or docs is missing or malformed.
     */
    public static List<SuggestItem> build(JsonElement element, boolean poi, Map<String, String> params) {
        ArrayList<SuggestItem> suggest = new ArrayList<>();
        if (hasDocs(element)) {
            JsonArray docs = getDocs(element);
            if (docs != null) {
                for (int j = 0; j < docs.size(); j++) {
                    // This counts docs scanned, so 12 docs give at most 10 items, and fewer if
                    // some are rejected or removed as duplicates.
                    if (j >= MAX_RESULTS) break;
                    // A doc that is not a JSON object throws here, outside any catch.
                    JsonObject object = docs.get(j).getAsJsonObject();
                    SuggestItem item = create(object, poi);
                    // Must run before add, because it compares against the items already in the
                    // list and may remove some of them.
                    if (checkDuplicateSuggest(item, suggest)) {
                        suggest.add(item);
                    }
                }
            }
        }
        return suggest;
    }

    /**
     * Returns false to reject suggestItem. It also removes every earlier item that has the same
     * locality, street and portal ids and an official value of "N". Matching ignores case and only
     * runs when the new item has all three ids. Example: if earlier item A is "N", A is removed
     * and the new item is kept. If A is not "N" but the new item is, the new item is rejected. If
     * neither is "N", both stay.
     */
    private static boolean checkDuplicateSuggest(SuggestItem suggestItem, ArrayList<SuggestItem> lastSuggest) {
        try {
            if (lastSuggest != null && !lastSuggest.isEmpty()) {
                String localityId = get(suggestItem, Fields.LOCALITY_ID);
                String streetId = get(suggestItem, Fields.STREET_ID);
                String portal = get(suggestItem, Fields.PORTAL);
                String official = get(suggestItem, Fields.OFFICIAL);
                // Removals are collected and applied after the loop, because removing from the
                // list while iterating over it would throw ConcurrentModificationException.
                ArrayList<SuggestItem> itemsToRemove = new ArrayList<>();
                if (localityId != null && streetId != null && portal != null) {
                    for (SuggestItem last : lastSuggest) {
                        String lastLocalityId = get(last, Fields.LOCALITY_ID);
                        String lastStreetId = get(last, Fields.STREET_ID);
                        String lastPortal = get(last, Fields.PORTAL);
                        String lastOfficial = get(last, Fields.OFFICIAL);
                        if (localityId.equalsIgnoreCase(lastLocalityId) && streetId.equalsIgnoreCase(lastStreetId) && portal.equalsIgnoreCase(lastPortal)) {
                            if ("N".equalsIgnoreCase(lastOfficial)) {
                                itemsToRemove.add(last);
                            } else if ("N".equalsIgnoreCase(official)) {
                                // Returning here skips the removal loop, so items already
                                // collected in itemsToRemove stay in the list.
                                return false;
                            }
                        }
                    }
                    for (SuggestItem itemToRemove : itemsToRemove) {
                        lastSuggest.remove(itemToRemove);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception, such as a field that is not a string, is logged and the item is
            // accepted.
            Log.e(TAG, "checkDuplicateSuggest: ", e);
        }
        return true;
    }

    private static String get(SuggestItem item, String field) {
        // A null item, missing JSON or missing key gives null. For the new item this skips the
        // check. For earlier items, equalsIgnoreCase(null) is false, so they never match.
        return item != null && item.getJson() != null && item.getJson().has(field) ? item.getJson().get(field).getAsString() : null;
    }

    public static List<SuggestItem> build(FindAutocompletePredictionsResponse response) {
        ArrayList<SuggestItem> suggest = new ArrayList<>();
        for (int i = 0; i < response.getAutocompletePredictions().size(); i++) {
            AutocompletePrediction autocompletePrediction = response.getAutocompletePredictions().get(i);
            String body = autocompletePrediction.getPrimaryText(STYLE_NORMAL).toString();
            String secundaryText = autocompletePrediction.getSecondaryText(STYLE_NORMAL).toString();
            // The texts are taken as given. id, category and JSON are null, and poi is false.
            suggest.add(new SuggestItem(
                    body,
                    secundaryText,
                    null,
                    false,
                    null,
                    null
            ));
        }

        return suggest;
    }

    private static SuggestItem create(JsonObject object, boolean poi) {
        return new SuggestItem(
                getBody(object),
                getSecondaryText(object),
                getIdCercalia(object),
                poi,
                getCat(object),
                object
        );
    }

    private static String getCat(JsonObject object) {
        if (object.has("categoria_id")) {
            return object.get("categoria_id").getAsString();
        } else {
            return null;
        }
    }

    private static String getIdCercalia(JsonObject object) {
        // Every doc needs an id, because a missing key makes get return null and getAsString then
        // throws NullPointerException.
        return object.get("id").getAsString();
    }

    /**
     * Joins locality, municipality, province, community and country with ", ". The municipality is
     * skipped when it equals the locality exactly (case-sensitive). Example: locality X,
     * municipality X and country Y give "X, Y".
     */
    private static String getSecondaryText(JsonObject object) {
        StringBuilder builder = new StringBuilder();
        if (object.has("localidad_nombre")) {
            builder.append(object.get("localidad_nombre").getAsString()).append(", ");
        }
        if (object.has("municipio_nombre")) {
            if (object.has("localidad_nombre")) {
                if (!object.get("localidad_nombre").getAsString().equals(object.get("municipio_nombre").getAsString()))
                    builder.append(object.get("municipio_nombre").getAsString()).append(", ");
            } else {
                builder.append(object.get("municipio_nombre").getAsString()).append(", ");
            }
        }
        if (object.has("provincia_nombre")) {
            builder.append(object.get("provincia_nombre").getAsString()).append(", ");
        }
        if (object.has("comunidad_nombre")) {
            builder.append(object.get("comunidad_nombre").getAsString()).append(", ");
        }
        if (object.has("pais_nombre")) {
            builder.append(object.get("pais_nombre").getAsString()).append(", ");
        }

        String body = builder.toString();
        // An empty result means no parts were added, and cutting two characters from it would
        // throw.
        if (body.isEmpty()) {
            return "";
        } else {
            //Quitamos la ultima coma
            return body.substring(0, body.length() - 2);
        }
    }

    /**
     * Joins the POI name, street and portal. With none of them, it falls back to the locality
     * name, then the municipality name, then an empty string. Example: street S and portal 5 give
     * "S, 5".
     */
    private static String getBody(JsonObject object) {
        StringBuilder builder = new StringBuilder();
        if (object.has("poi_nombre")) {
            builder.append(object.get("poi_nombre").getAsString()).append(", ");
        }
        if (object.has("calle_descripcion")) {
            builder.append(object.get("calle_descripcion").getAsString()).append(", ");
        }
        if (object.has("portal")) {
            builder.append(object.get("portal").getAsString()).append(", ");
        }
        String body = builder.toString();
        if (body.isEmpty()) {
            if (object.has("localidad_nombre")) {
                return object.get("localidad_nombre").getAsString();
            } else if (object.has("municipio_nombre")) {
                return object.get("municipio_nombre").getAsString();
            } else {
                return "";
            }
        } else {
            //Quitamos la ultima coma
            return body.substring(0, body.length() - 2);
        }
    }

    private static boolean hasDocs(JsonElement element) {
        try {
            // Any missing or non-object step throws and is treated as having no docs.
            return element.getAsJsonObject().getAsJsonObject("response").has("docs");
        } catch (Exception e) {
            return false;
        }
    }

    private static JsonArray getDocs(JsonElement element) {
        try {
            // Returns null when docs is not an array.
            return element.getAsJsonObject().getAsJsonObject("response").getAsJsonArray("docs");
        } catch (Exception e) {
            return null;
        }
    }
}
