// Stand-in for com.google.android.gms.maps.GoogleMap (Google Play services): draws nothing; keeps the markers, camera and my-location setting for tests to read.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    private final List<MarkerOptions> markers = new ArrayList<>();
    private CameraUpdate camera;
    private boolean myLocationEnabled;

    GoogleMap() {
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update;
    }

    public void addMarker(MarkerOptions options) {
        markers.add(options);
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /** Markers added so far, in order. */
    public List<MarkerOptions> getMarkers() {
        return markers;
    }

    /** Target of the last moveCamera, or null. */
    public LatLng getCameraTarget() {
        return camera == null ? null : camera.target;
    }

    /** Zoom of the last moveCamera, or 0. */
    public float getCameraZoom() {
        return camera == null ? 0 : camera.zoom;
    }
}
