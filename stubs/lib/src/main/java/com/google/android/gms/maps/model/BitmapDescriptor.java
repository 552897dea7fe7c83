// Stand-in for the Google Maps BitmapDescriptor (play-services-maps needs Google Play services): it
// only remembers which drawable resource or bitmap a marker icon was made from, so a test can tell
// icons apart (getResourceId() is 0 for a bitmap icon).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final int resourceId;
    private final Bitmap bitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
    }

    public int getResourceId() {
        return resourceId;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
