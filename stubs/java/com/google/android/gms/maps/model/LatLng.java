// Stand-in for Google Play services Maps (com.google.android.gms:play-services-maps, not served):
// the geographic point the app's map code and NetcashConfig use.
package com.google.android.gms.maps.model;

public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
