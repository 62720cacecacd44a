/*
 * Holds one geocoded place: its display text, its coordinates, a house number, and either an
 * Address or a category id. The two constructors exclude each other, because one sets the Address
 * and leaves catId null while the other sets catId and leaves the Address null.
 */
package com.obteria.suggest.model;

import android.location.Address;

import com.google.android.gms.maps.model.LatLng;

public class GeocoderItem {

    private final String body;
    private final LatLng position;
    private final Address location;
    private final String catId;
    private final String housenumber;

    public GeocoderItem(String body, LatLng position, Address location, String housenumber) {
        this.body = body;
        this.position = position;
        this.catId = null;
        this.location = location;
        this.housenumber = housenumber;
    }

    /**
     * A bare null in the third argument would match both constructors, so callers pass a typed
     * null, as GeocoderItemBuilder does with (String) null.
     */
    public GeocoderItem(String body, LatLng position, String catId, String housenumber) {
        this.body = body;
        this.position = position;
        this.catId = catId;
        this.location = null;
        this.housenumber = housenumber;
    }

    public String getBody() {
        return body;
    }

    public LatLng getPosition() {
        return position;
    }

    public Address getLocation() {
        return location;
    }

    public String getHousenumber() {
        return housenumber;
    }

    @Override
    public String toString() {
        // Only body and position are printed.
        return "body= " + body + "\n" +
                "position= " + position + "\n";
    }
}
