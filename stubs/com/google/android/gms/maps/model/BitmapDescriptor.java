// Stands in for the Google Maps marker icon: the bitmap or drawable resource id it was made from.
package com.google.android.gms.maps.model;

public class BitmapDescriptor {
    public final Object source;

    BitmapDescriptor(Object source) {
        this.source = source;
    }
}
