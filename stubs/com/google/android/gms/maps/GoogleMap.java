// Stands in for the Google Maps map: draws nothing, keeps its markers (until cleared), camera target and zoom,
// info window adapter and click listeners.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    private final List<Marker> markers = new ArrayList<Marker>();
    private LatLng target;
    private float zoom;
    public boolean myLocationEnabled;
    private InfoWindowAdapter adapter;
    private OnInfoWindowClickListener clickListener;

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    public void clear() {
        markers.clear();
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        this.adapter = adapter;
    }

    public InfoWindowAdapter getInfoWindowAdapter() {
        return adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        clickListener = listener;
    }

    public void moveCamera(CameraUpdate update) {
        if (update.target != null) {
            target = update.target;
        }
        if (!Float.isNaN(update.zoom)) {
            zoom = update.zoom;
        }
    }

    /**
     * Moves the camera at once and ignores durationMs and the callback, unlike Google Maps, which
     * animates over the duration and reports to the callback when it finishes or is cancelled.
     */
    public void animateCamera(CameraUpdate update, int durationMs, Object callback) {
        moveCamera(update);
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    // For tests: the markers added, the camera, a click on a marker's info window.
    public List<Marker> getMarkers() {
        return markers;
    }

    public LatLng getCameraTarget() {
        return target;
    }

    public float getCameraZoom() {
        return zoom;
    }

    public void clickInfoWindow(Marker marker) {
        if (clickListener != null) {
            clickListener.onInfoWindowClick(marker);
        }
    }
}
