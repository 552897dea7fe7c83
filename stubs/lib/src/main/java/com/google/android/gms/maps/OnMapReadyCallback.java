// Stand-in for the Google Maps OnMapReadyCallback (play-services-maps needs Google Play services,
// which no machine here has). The stand-in SupportMapFragment calls it with an in-memory GoogleMap.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
