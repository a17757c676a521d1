// Stands in for the Google Maps Marker: showInfoWindow runs the map's info window adapter.
package com.google.android.gms.maps.model;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;

public class Marker {
    private final GoogleMap map;
    private final LatLng position;
    private final String title;
    private BitmapDescriptor icon;

    public Marker(GoogleMap map, MarkerOptions options) {
        this.map = map;
        position = options.position;
        title = options.title;
        icon = options.icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    // Returns the info window view the adapter made (null without an adapter), for tests to read.
    public View showInfoWindow() {
        GoogleMap.InfoWindowAdapter adapter = map.getInfoWindowAdapter();
        if (adapter == null) {
            return null;
        }
        View window = adapter.getInfoWindow(this);
        return window != null ? window : adapter.getInfoContents(this);
    }
}
