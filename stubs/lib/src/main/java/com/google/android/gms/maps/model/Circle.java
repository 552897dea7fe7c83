// Stand-in for the Google Maps Circle (play-services-maps needs Google Play services): a circle
// GoogleMap.addCircle put on the in-memory map.
package com.google.android.gms.maps.model;

public final class Circle {
    private final CircleOptions options;

    /** Used by the stand-in GoogleMap.addCircle. */
    public Circle(CircleOptions options) {
        this.options = options;
    }

    public LatLng getCenter() {
        return options.getCenter();
    }

    public double getRadius() {
        return options.getRadius();
    }

    public int getFillColor() {
        return options.getFillColor();
    }
}
