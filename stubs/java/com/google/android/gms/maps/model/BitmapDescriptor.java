// Stand-in for Google Play services Maps (com.google.android.gms:play-services-maps, not served):
// a marker image, by drawable resource id.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
