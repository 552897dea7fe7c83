// Stand-in for the Google Maps CameraUpdate (play-services-maps needs Google Play services): a
// camera move made by CameraUpdateFactory, applied by the stand-in GoogleMap.moveCamera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    private final CameraPosition position;
    private final LatLngBounds bounds;

    CameraUpdate(CameraPosition position, LatLngBounds bounds) {
        this.position = position;
        this.bounds = bounds;
    }

    /** A bounds move centres on the box and keeps the zoom (there is no screen size to fit). */
    CameraPosition applyTo(CameraPosition current) {
        if (position != null) return position;
        return new CameraPosition(bounds.getCenter(), current.zoom);
    }

    /** The bounds of a newLatLngBounds move, else null. */
    LatLngBounds getBounds() {
        return bounds;
    }
}
