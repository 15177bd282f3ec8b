// Stand-in for android-maps-extensions (com.androidmapsextensions.Marker): a marker with data, or a cluster of markers.
package com.androidmapsextensions;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public class Marker {
    private final LatLng position;
    private final String title;
    private final String snippet;
    private final BitmapDescriptor icon;
    private final Object data;
    private final List<Marker> markers;
    private final GoogleMap map;

    Marker(LatLng position, String title, String snippet, BitmapDescriptor icon, Object data, List<Marker> markers, GoogleMap map) {
        this.position = position;
        this.title = title;
        this.snippet = snippet;
        this.icon = icon;
        this.data = data;
        this.markers = markers;
        this.map = map;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public Object getData() {
        return data;
    }

    public boolean isCluster() {
        return markers != null;
    }

    /** The markers grouped in this cluster; null for a single marker. */
    public List<Marker> getMarkers() {
        return markers;
    }

    public void showInfoWindow() {
        // This stub only records which marker's info window is open on the map. Nothing is drawn,
        // while the real library shows the window on screen.
        map.infoWindowMarker = this;
    }

    public boolean isInfoWindowShown() {
        return map.infoWindowMarker == this;
    }
}
