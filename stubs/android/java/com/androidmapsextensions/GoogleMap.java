// Stand-in for android-maps-extensions (com.androidmapsextensions.GoogleMap): the Maps map with marker data and clustering.
package com.androidmapsextensions;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * With clustering set, markers that fall in the same cell (ClusteringSettings.DEFAULT_CLUSTER_SIZE dp
 * wide at the current zoom) are shown as one cluster marker when there are at least minMarkersCount
 * of them. The grouping is redone when markers are added, the camera moves or the settings change.
 */
public class GoogleMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    private final com.google.android.gms.maps.GoogleMap map;
    private final List<Marker> markers = new ArrayList<>();
    private final List<Marker> displayedMarkers = new ArrayList<>();
    private ClusteringSettings clusteringSettings;
    private OnMarkerClickListener onMarkerClickListener;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    Marker infoWindowMarker;

    GoogleMap(com.google.android.gms.maps.GoogleMap map) {
        this.map = map;
    }

    public void moveCamera(CameraUpdate update) {
        map.moveCamera(update);
        updateClusters();
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return map.getCameraPosition();
    }

    public UiSettings getUiSettings() {
        return map.getUiSettings();
    }

    public void setMyLocationEnabled(boolean enabled) {
        map.setMyLocationEnabled(enabled);
    }

    public void setClustering(ClusteringSettings clusteringSettings) {
        this.clusteringSettings = clusteringSettings;
        updateClusters();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options.position, options.title, options.snippet, options.icon, options.data, null, this);
        markers.add(marker);
        updateClusters();
        return marker;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        final OnMapClickListener l = listener;
        map.setOnMapClickListener(l == null ? null : new com.google.android.gms.maps.GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                l.onMapClick(latLng);
            }
        });
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    /** Every marker added (never a cluster). */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    /** What the map shows now: single markers and cluster markers. */
    public List<Marker> getDisplayedMarkers() {
        return Collections.unmodifiableList(displayedMarkers);
    }

    /** Not in the real API: a tap on a displayed marker; unless the listener consumes it, its info window opens. */
    public void performMarkerClick(Marker marker) {
        if (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(marker)) {
            marker.showInfoWindow();
        }
    }

    /** Not in the real API: a tap on the marker's info window, which must be shown. Returns whether it was. */
    public boolean performInfoWindowClick(Marker marker) {
        if (!marker.isInfoWindowShown()) {
            return false;
        }
        if (onInfoWindowClickListener != null) {
            onInfoWindowClickListener.onInfoWindowClick(marker);
        }
        return true;
    }

    private void updateClusters() {
        displayedMarkers.clear();
        if (clusteringSettings == null) {
            displayedMarkers.addAll(markers);
        } else {
            // Degrees of longitude covered by the cluster size: the world is 256 * 2^zoom dp wide.
            double cell = 360.0 * ClusteringSettings.DEFAULT_CLUSTER_SIZE / (256.0 * Math.pow(2, getCameraPosition().zoom));
            Map<String, List<Marker>> cells = new LinkedHashMap<>();
            for (Marker marker : markers) {
                String key = Math.floor(marker.getPosition().latitude / cell) + ":" + Math.floor(marker.getPosition().longitude / cell);
                List<Marker> group = cells.get(key);
                if (group == null) {
                    group = new ArrayList<>();
                    cells.put(key, group);
                }
                group.add(marker);
            }
            for (List<Marker> group : cells.values()) {
                if (group.size() < clusteringSettings.getMinMarkersCount()) {
                    displayedMarkers.addAll(group);
                } else {
                    displayedMarkers.add(newCluster(group));
                }
            }
        }
        if (infoWindowMarker != null && !displayedMarkers.contains(infoWindowMarker)) {
            infoWindowMarker = null;
        }
    }

    private Marker newCluster(List<Marker> group) {
        double latitude = 0;
        double longitude = 0;
        for (Marker marker : group) {
            latitude += marker.getPosition().latitude;
            longitude += marker.getPosition().longitude;
        }
        DefaultClusterOptionsProvider provider = clusteringSettings.getClusterOptionsProvider();
        return new Marker(new LatLng(latitude / group.size(), longitude / group.size()), null, null,
                provider == null ? null : provider.getIcon(group.size()), null, Collections.unmodifiableList(new ArrayList<>(group)), this);
    }
}
