// Stand-in for Google Play services Maps (com.google.android.gms:play-services-maps, not served):
// called back with the map once it is ready.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
