// Stand-in for android-maps-extensions (com.androidmapsextensions.OnMapReadyCallback).
package com.androidmapsextensions;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
