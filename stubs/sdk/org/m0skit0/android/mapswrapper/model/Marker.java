/*
 * Stand-in for the map renderer wrapper (org.m0skit0.android.mapswrapper), which no registry serves.
 * No map is drawn here: it keeps the state the app reads back (camera, markers, settings) so the
 * screens run.
 */
package org.m0skit0.android.mapswrapper.model;

import java.util.Collection;

/** A marker shown on a map; remove() takes it off the map's marker collection. */
public class Marker {
    private final Collection<Marker> shownOn;
    private LatLng position;

    /** Made by CommonMap.addMarker, which passes the collection of markers it shows. */
    public Marker(MarkerOptions options, Collection<Marker> shownOn) {
        this.shownOn = shownOn;
        this.position = options.getPosition();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void remove() {
        shownOn.remove(this);
    }
}
