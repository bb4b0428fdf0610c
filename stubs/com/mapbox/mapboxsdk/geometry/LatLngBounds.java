// Stand-in for Mapbox's LatLngBounds: the smallest box holding the points included by its Builder.
package com.mapbox.mapboxsdk.geometry;

public final class LatLngBounds {

    private final double north;
    private final double east;
    private final double south;
    private final double west;

    private LatLngBounds(double north, double east, double south, double west) {
        this.north = north;
        this.east = east;
        this.south = south;
        this.west = west;
    }

    public LatLng getNorthEast() {
        return new LatLng(north, east);
    }

    public LatLng getSouthWest() {
        return new LatLng(south, west);
    }

    public LatLng getCenter() {
        return new LatLng((north + south) / 2, (east + west) / 2);
    }

    public static final class Builder {
        private double north = Double.NaN;
        private double east = Double.NaN;
        private double south = Double.NaN;
        private double west = Double.NaN;
        private int count;

        public Builder include(LatLng point) {
            if (count++ == 0) {
                north = south = point.getLatitude();
                east = west = point.getLongitude();
            } else {
                north = Math.max(north, point.getLatitude());
                south = Math.min(south, point.getLatitude());
                east = Math.max(east, point.getLongitude());
                west = Math.min(west, point.getLongitude());
            }
            return this;
        }

        public LatLngBounds build() {
            // Mapbox throws InvalidLatLngBoundsException for fewer than two points; this stub
            // throws IllegalStateException instead.
            if (count < 2) {
                throw new IllegalStateException("Bounds need at least two points");
            }
            return new LatLngBounds(north, east, south, west);
        }
    }
}
