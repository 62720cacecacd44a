/*
 * Stand-in for the map renderer wrapper (org.m0skit0.android.mapswrapper), which no registry serves.
 * No map is drawn here: it keeps the state the app reads back (camera, markers, settings) so the
 * screens run.
 */
package org.m0skit0.android.mapswrapper.model;

public class CameraPosition {
    private final LatLng target;
    private final float zoom;

    private CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    public static CameraPosition fromLatLngZoom(LatLng target, float zoom) {
        return new CameraPosition(target, zoom);
    }

    public LatLng getTarget() {
        return target;
    }

    public float getZoom() {
        return zoom;
    }
}
