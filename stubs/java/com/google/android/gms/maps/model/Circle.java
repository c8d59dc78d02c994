// Stand-in for the maps library's circle: centre, radius in metres and colours kept on the map;
// nothing is drawn.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Circle {

    private final List<Circle> circles;
    private final CircleOptions options;
    private boolean visible = true;

    /**
     * The map passes its list of circles, which remove() takes this circle from.
     */
    public Circle(CircleOptions options, List<Circle> circles) {
        this.options = options;
        this.circles = circles;
    }

    public LatLng getCenter() {
        return options.center;
    }

    public double getRadius() {
        return options.radius;
    }

    public void setRadius(double radius) {
        options.radius = radius;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void remove() {
        circles.remove(this);
    }
}
