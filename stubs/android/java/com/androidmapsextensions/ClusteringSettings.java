// Stand-in for android-maps-extensions (com.androidmapsextensions.ClusteringSettings).
package com.androidmapsextensions;

public class ClusteringSettings {
    /** Side of a cluster cell, in dp on the map at the current zoom. */
    public static final double DEFAULT_CLUSTER_SIZE = 180.0;

    private DefaultClusterOptionsProvider clusterOptionsProvider;
    private int minMarkersCount = 2;

    public ClusteringSettings clusterOptionsProvider(DefaultClusterOptionsProvider provider) {
        this.clusterOptionsProvider = provider;
        return this;
    }

    /** Without effect here: this map has no visible region, so every marker counts as visible. */
    public ClusteringSettings addMarkersDynamically(boolean addMarkersDynamically) {
        return this;
    }

    /** Fewest markers in one cell that make a cluster. */
    public ClusteringSettings minMarkersCount(int minMarkersCount) {
        this.minMarkersCount = minMarkersCount;
        return this;
    }

    DefaultClusterOptionsProvider getClusterOptionsProvider() {
        return clusterOptionsProvider;
    }

    int getMinMarkersCount() {
        return minMarkersCount;
    }
}
