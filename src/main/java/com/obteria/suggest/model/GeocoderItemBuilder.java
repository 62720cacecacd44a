/*
 * Turns a raw geocoding JSON response, or a SuggestItem the user picked, into a GeocoderItem. Both
 * paths leave the Address null and carry the house number when the JSON has one.
 */
package com.obteria.suggest.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class GeocoderItemBuilder {

    public static GeocoderItem build(JsonElement object) {
        JsonObject response = object.getAsJsonObject().getAsJsonObject("response");
        String desc = response.has("desc") ? response.get("desc").getAsString() : null;
        String housenumber = response.has("housenumber") ? response.get("housenumber").getAsString() : null;
        // y is passed to LatLng first, so it is used as latitude and x as longitude. A missing
        // response or coord object makes the field access throw.
        JsonObject coord =  response.getAsJsonObject("coord");
        LatLng position = new LatLng(
                coord.get("y").getAsDouble(),
                coord.get("x").getAsDouble()
        );
        return new GeocoderItem(desc, position, (String) null, housenumber);
    }

    public static GeocoderItem build(SuggestItem suggestItem) {
        if (suggestItem.getJson().has("coord")) {
            // coord is a comma-separated pair whose first part becomes latitude. For example,
            // "40.4,-3.7" gives latitude 40.4 and longitude -3.7. A pair with fewer than two
            // parts, or parts that are not numbers, throws.
            String coord = suggestItem.getJson().get("coord").getAsString();
            String[] splitCoord = coord.split(",");
            String housenumber = suggestItem.getJson().has("housenumber")? suggestItem.getJson().get("housenumber").getAsString() : null;
            return new GeocoderItem(
                    suggestItem.getBody(),
                    new LatLng(
                            Double.parseDouble(splitCoord[0]),
                            Double.parseDouble(splitCoord[1])
                    ),
                    suggestItem.getCatId(),
                    housenumber
            );
        } else {
            // Without coord there is no position, so callers must handle a null result.
            return null;
        }
    }
}
