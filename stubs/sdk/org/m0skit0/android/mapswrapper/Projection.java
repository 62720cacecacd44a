/*
 * Stand-in for the map renderer wrapper (org.m0skit0.android.mapswrapper), which no registry serves.
 * No map is drawn here: it keeps the state the app reads back (camera, markers, settings) so the
 * screens run.
 */
package org.m0skit0.android.mapswrapper;

import org.m0skit0.android.mapswrapper.model.CameraPosition;
import org.m0skit0.android.mapswrapper.model.LatLng;
import org.m0skit0.android.mapswrapper.model.VisibleRegion;

/**
 * The visible region is a square around the camera target whose side is 360 / 2^zoom degrees
 * (the whole world at zoom 0, halving with each zoom level), clipped to valid latitudes.
 */
public class Projection {
    private final CameraPosition camera;

    Projection(CameraPosition camera) {
        this.camera = camera;
    }

    public VisibleRegion getVisibleRegion() {
        double half = spanForZoom(camera.getZoom()) / 2;
        LatLng target = camera.getTarget();
        double south = Math.max(-90, target.latitude - half);
        double north = Math.min(90, target.latitude + half);
        return new VisibleRegion(
                new LatLng(south, target.longitude - half),
                new LatLng(north, target.longitude + half));
    }

    static double spanForZoom(float zoom) {
        return 360 / Math.pow(2, zoom);
    }
}
