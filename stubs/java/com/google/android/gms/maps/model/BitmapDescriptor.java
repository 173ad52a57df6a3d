package com.google.android.gms.maps.model;

// Stand-in for Google Maps' BitmapDescriptor: only the drawable id.
public final class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
