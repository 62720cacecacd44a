/*
 * Represents one autocomplete suggestion: display text, a secondary line, an id, a POI flag, a
 * category id, and the raw JSON it was built from. The address getters read straight from that
 * JSON through the Fields keys. They return null when the JSON is absent or lacks the key. A
 * GeocoderItem can be attached later through addGeocoder, which sets the only non-final field.
 */
package com.obteria.suggest.model;

import com.google.gson.JsonObject;

public class SuggestItem {

    private final String body;
    private final String secundaryText;
    private final String idCercalia;
    private final boolean poi;
    /**
     * This is null for suggestions built from Places predictions, so every JSON-backed getter
     * returns null for them.
     */
    private final JsonObject json;
    private final String catId;
    /**
     * Stays null until addGeocoder is called.
     */
    private GeocoderItem geocoderDetails;

    public SuggestItem(String body, String secundaryText, String idCercalia, boolean poi, String cat, JsonObject json) {
        this.body = body;
        this.secundaryText = secundaryText;
        this.idCercalia = idCercalia;
        this.poi = poi;
        this.json = json;
        this.catId = cat;
    }


    public String getBody() {
        return body;
    }

    public String getSecundaryText() {
        return secundaryText;
    }

    public String getIdCercalia() {
        return idCercalia;
    }

    public boolean isPoi() {
        return poi;
    }

    /**
     * Returns the stored object itself, so changes a caller makes show up in every getter.
     */
    public JsonObject getJson() {
        return json;
    }

    public String getCatId() {
        return catId;
    }

    public GeocoderItem getGeocoderDetails() {
        return geocoderDetails;
    }

    public void addGeocoder(GeocoderItem geocoderDetails) {
        this.geocoderDetails = geocoderDetails;
    }

    @Override
    public String toString() {
        // Only body and the id are printed.
        return "body= " + body + "\n" +
                "idCercalia= " + idCercalia + "\n";
    }

    public String getPoiName() {
        // If the key maps to a JSON object, array or null, getAsString throws instead of returning
        // null.
        if (json != null && json.has(Fields.NAME)) return json.get(Fields.NAME).getAsString();
        else return null;
    }

    public String getStreet() {
        if (json != null && json.has(Fields.STREET))
            return json.get(Fields.STREET).getAsString();
        else return null;
    }

    public String getPortalNumber() {
        if (json != null && json.has(Fields.PORTAL))
            return json.get(Fields.PORTAL).getAsString();
        else return null;
    }

    public String getTown() {
        if (json != null && json.has(Fields.LOCALITY))
            return json.get(Fields.LOCALITY).getAsString();
        else return null;
    }

    public String getCity() {
        if (json != null && json.has(Fields.CITY))
            return json.get(Fields.CITY).getAsString();
        else return null;
    }

    public String getCountry() {
        if (json != null && json.has(Fields.COUNTRY))
            return json.get(Fields.COUNTRY).getAsString();
        else return null;
    }

    /**
     * A score value that cannot be read as a number makes getAsDouble throw.
     */
    public Double getScore() {
        if (json != null && json.has(Fields.SCORE))
            return json.get(Fields.SCORE).getAsDouble();
        else return null;
    }

    /**
     * These are the JSON keys of the suggest documents. SuggestItemBuilder's duplicate check reads
     * LOCALITY_ID, STREET_ID, PORTAL and OFFICIAL.
     */
    public static class Fields {
        public static final String NAME = "poi_nombre";
        public static final String STREET_ID = "calle_id";
        public static final String STREET = "calle_descripcion";
        public static final String PORTAL = "portal";
        public static final String LOCALITY = "localidad_nombre";
        public static final String LOCALITY_ID = "localidad_id";
        public static final String CITY = "municipio_nombre";
        public static final String PROVINCE = "provincia_nombre";
        public static final String COMUNITY = "comunidad_nombre";
        public static final String COUNTRY = "pais_nombre";
        public static final String CATEGORY_ID = "categoria_id";
        public static final String SCORE = "score";
        public static final String OFFICIAL = "oficial";
    }
}
