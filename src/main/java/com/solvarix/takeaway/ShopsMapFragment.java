/*
 * Shows shops on a clustered map and reports the shop a user picks to the host activity. The shops
 * arrive as pipe-separated strings in the fragment arguments. onCreateView asks the nested map
 * fragment for its map, and onMapReady then centres the camera, sets gestures and clustering,
 * wires the click listeners and adds the markers. A marker is only added once Picasso delivers its
 * logo bitmap, so markers appear one by one as the images load. A tap on a marker's info window
 * sends that shop's index string to the host through the listener set in onAttach.
 */
package com.solvarix.takeaway;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidmapsextensions.ClusteringSettings;
import com.androidmapsextensions.DefaultClusterOptionsProvider;
import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Marker;
import com.androidmapsextensions.MarkerOptions;
import com.androidmapsextensions.OnMapReadyCallback;
import com.androidmapsextensions.SupportMapFragment;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.solvarix.takeaway.common.Constants;
import com.solvarix.takeaway.common.Utils;

public class ShopsMapFragment extends Fragment implements OnMapReadyCallback  {

    /**
     * Argument key for the array of shop strings, each in the form
     * latitude|longitude|name|description|index|logo URL.
     */
    public static final String KEY_MARKERS = "keyMarkers";
    private String[] shopsLocations;
    /**
     * Static, so it is shared by all instances. It is set from the host activity in onAttach and
     * cleared in onDetach.
     */
    private static OnItemClickListener mItemClickListener;
    private GoogleMap mMap;
    private View view;
    /**
     * Picasso keeps only a weak reference to a Target, so the targets are held here to stay alive
     * until their images load.
     */
    private Target[] targets;

    public ShopsMapFragment() {
    }

    public static ShopsMapFragment newInstance(String[] pShopsLocations) {

        ShopsMapFragment fragment = new ShopsMapFragment();
        Bundle args = new Bundle();
        args.putStringArray(KEY_MARKERS,pShopsLocations);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            shopsLocations = getArguments().getStringArray(KEY_MARKERS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_shops_map, container, false);
        setUpMapIfNeeded();

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Make sure that container activity implement the callback interface
        try {
            // The host activity must implement OnItemClickListener; otherwise attaching fails with
            // a ClassCastException that names the activity.
            mItemClickListener = (OnItemClickListener)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnItemClickListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mItemClickListener = null;
    }

    private void setUpMapIfNeeded() {
        try {
            if (mMap == null) {
                // The map lives in a child fragment of this fragment's layout, so it is looked up
                // through the child fragment manager. getExtendedMapAsync calls onMapReady once
                // the map exists.
                SupportMapFragment supportMapFragment = (SupportMapFragment)getChildFragmentManager().findFragmentById(R.id.map);
                if (supportMapFragment == null) {
                    Log.e("MAPS ERROR","ES NULL EL FRAGMENT");
                }
                supportMapFragment.getExtendedMapAsync(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        LatLng myPosition = MainActivity.myPosition;
        // A position of exactly 0,0 is taken as no known location and replaced by the default
        // point.
        if (myPosition.latitude == 0 && myPosition.longitude == 0) {
            myPosition = Constants.LATITUD_LONGITUD_DEFAULT;
        }
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(myPosition, Constants.ZOOM_MAP_INIT_14));

        mMap.getUiSettings().setZoomControlsEnabled(true);
        mMap.getUiSettings().setScrollGesturesEnabled(true);
        mMap.getUiSettings().setAllGesturesEnabled(true);
        mMap.getUiSettings().setCompassEnabled(true);
        mMap.getUiSettings().setMyLocationButtonEnabled(true);
        // setMyLocationEnabled needs the fine location permission; without it, the location layer
        // stays off.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mMap.setMyLocationEnabled(true);
        }

        // minMarkersCount(3) sets the smallest group that is drawn as a cluster.
        // addMarkersDynamically adds markers to the map only as they come into view.
        ClusteringSettings clusteringSettings = new ClusteringSettings()
                .clusterOptionsProvider(new DefaultClusterOptionsProvider(getResources()));
        clusteringSettings.addMarkersDynamically(true);
        clusteringSettings.minMarkersCount(3);
        mMap.setClustering(clusteringSettings);

        mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng pointClicked) {
            }
        });
        // Returning true replaces the default marker handling. Both kinds of marker zoom the
        // camera to level 14 on the tapped point, and a single shop also opens its info window,
        // whose tap is handled below.
        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                if (marker.isCluster()) {
                    CameraPosition.Builder builder = new CameraPosition.Builder();
                    builder.zoom(14.0f);
                    builder.target(marker.getPosition());
                    mMap.animateCamera(CameraUpdateFactory.newCameraPosition(builder.build()));
                } else {
                    CameraPosition.Builder builder = new CameraPosition.Builder();
                    builder.zoom(14.0f);
                    builder.target(marker.getPosition());
                    mMap.animateCamera(CameraUpdateFactory.newCameraPosition(builder.build()));
                    marker.showInfoWindow();
                }
                return true;
            }
        });
        mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                // The marker's data is the index string stored in addMarkers; it is passed on
                // without being parsed.
                mItemClickListener.onItemClick((String) marker.getData());
            }
        });

        addMarkers();

    }

    /**
     * The pattern escapes the pipe because split takes a regex, and a bare | would match
     * everywhere. For example, "41.4|2.1|Shop|Desc|0|" gives the index "0" and an empty logo
     * field. A malformed string throws inside the per-shop try, so the other shops still get
     * markers.
     */
    private void addMarkers() {
        targets = new Target[shopsLocations.length];
        for (int i=0;i < shopsLocations.length;i++) {
            try{
                final String latitude = shopsLocations[i].split("\\|")[0];
                final String longitude = shopsLocations[i].split("\\|")[1];
                final String name = shopsLocations[i].split("\\|")[2];
                final String description = shopsLocations[i].split("\\|")[3];
                final String positionShop = shopsLocations[i].split("\\|")[4];
                // The limit of -1 keeps a trailing empty logo field, so index 5 always exists.
                String url_photo = shopsLocations[i].split("\\|", -1)[5];

                // The marker is only built when the bitmap arrives. Its position is parsed from
                // the latitude and longitude text, and the shop index is kept as the marker's
                // data.
                targets[i] = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        try {
                            BitmapDescriptor icono = BitmapDescriptorFactory.fromBitmap(bitmap);
                            MarkerOptions markerOptions = new MarkerOptions().position(new LatLng(Float.parseFloat(latitude),Float.parseFloat(longitude))).title(name);
                            markerOptions.snippet(description);
                            markerOptions.data(positionShop);
                            markerOptions.icon(icono);
                            mMap.addMarker(markerOptions);
                        }
                        catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                        // A logo that can't be loaded still gets the shop its marker, with the
                        // error image as the icon.
                        onBitmapLoaded(((BitmapDrawable) errorDrawable).getBitmap(), null);
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                    }
                };

                // Logos are resized to a square of 36 dp converted to pixels. The no_photo image
                // shows while a logo loads and replaces it when the load fails.
                Float size = Utils.convertDpToPixel(36f, getContext());
                // A shop without a logo gets the default image as its icon.
                Picasso picasso = Picasso.with(view.getContext());
                (url_photo.isEmpty() ? picasso.load(R.drawable.no_photo) : picasso.load(url_photo))
                        .resize(size.intValue(), size.intValue())
                        .error(R.drawable.no_photo)
                        .placeholder(R.drawable.no_photo)
                        .into(targets[i]);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }

    /**
     * Implemented by the host activity to receive the index string of the shop chosen on the map.
     */
    public interface OnItemClickListener {
        void onItemClick(String shopPosition);
    }
}
