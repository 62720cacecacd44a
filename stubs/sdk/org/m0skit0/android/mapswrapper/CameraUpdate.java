/*
 * Stand-in for the map renderer wrapper (org.m0skit0.android.mapswrapper), which no registry serves.
 * No map is drawn here: it keeps the state the app reads back (camera, markers, settings) so the
 * screens run.
 */
package org.m0skit0.android.mapswrapper;

import org.m0skit0.android.mapswrapper.model.CameraPosition;
import org.m0skit0.android.mapswrapper.model.LatLng;
import org.m0skit0.android.mapswrapper.model.LatLngBounds;

/** A camera change: a new target, optionally a new zoom, or bounds to fit. */
public class CameraUpdate {
    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;

    private final LatLng target;
    private final Float zoom;
    private final LatLngBounds bounds;

    CameraUpdate(LatLng target, Float zoom, LatLngBounds bounds) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
    }

    /**
     * Bounds are fitted by centring on them and taking the highest zoom whose span
     * (see Projection) still covers their larger side; padding is not modelled.
     */
    CameraPosition apply(CameraPosition current) {
        if (bounds != null) {
            LatLng sw = bounds.southwest;
            LatLng ne = bounds.northeast;
            LatLng centre = new LatLng((sw.latitude + ne.latitude) / 2, (sw.longitude + ne.longitude) / 2);
            double extent = Math.max(ne.latitude - sw.latitude, ne.longitude - sw.longitude);
            float fit = extent <= 0 ? MAX_ZOOM : (float) Math.floor(Math.log(360 / extent) / Math.log(2));
            return CameraPosition.fromLatLngZoom(centre, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, fit)));
        }
        return CameraPosition.fromLatLngZoom(target, zoom != null ? zoom : current.getZoom());
    }
}
