/*
 * Interface for receiving one geocoding result through success, or an error message through error.
 */
package com.obteria.suggest.callbacks;

import com.obteria.suggest.model.GeocoderItem;

public interface GeocoderCallback {
    void success(GeocoderItem geocoder);

    void error(String error);
}
