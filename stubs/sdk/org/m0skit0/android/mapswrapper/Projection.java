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
 * The visible region is what a phone screen of 1080 x 1920 pixels shows around the camera target:
 * a 256-pixel map tile spans 360 / 2^zoom degrees of longitude (the whole world at zoom 0, halving
 * with each zoom level), and a degree of latitude takes 1 / cos(latitude) times as many pixels;
 * clipped to valid latitudes.
 */
public class Projection {
    private final CameraPosition camera;

    Projection(CameraPosition camera) {
        this.camera = camera;
    }

    public VisibleRegion getVisibleRegion() {
        double degreesPerPixel = spanForZoom(camera.getZoom()) / 256;
        LatLng target = camera.getTarget();
        double halfWidth = degreesPerPixel * 1080 / 2;
        double halfHeight = degreesPerPixel * 1920 / 2 * Math.cos(Math.toRadians(target.latitude));
        double south = Math.max(-90, target.latitude - halfHeight);
        double north = Math.min(90, target.latitude + halfHeight);
        return new VisibleRegion(
                new LatLng(south, target.longitude - halfWidth),
                new LatLng(north, target.longitude + halfWidth));
    }

    static double spanForZoom(float zoom) {
        return 360 / Math.pow(2, zoom);
    }
}
