// Stand-in for android-maps-extensions (com.androidmapsextensions.SupportMapFragment): the Maps fragment with a clustering map.
package com.androidmapsextensions;

public class SupportMapFragment extends com.google.android.gms.maps.SupportMapFragment {
    private GoogleMap extendedMap;

    public SupportMapFragment() {
    }

    public void getExtendedMapAsync(final OnMapReadyCallback callback) {
        getMapAsync(new com.google.android.gms.maps.OnMapReadyCallback() {
            @Override
            public void onMapReady(com.google.android.gms.maps.GoogleMap googleMap) {
                if (extendedMap == null) {
                    extendedMap = new GoogleMap(googleMap);
                }
                callback.onMapReady(extendedMap);
            }
        });
    }
}
