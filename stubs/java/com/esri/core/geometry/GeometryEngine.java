// Stand-in for Esri's GeometryEngine: projects envelopes from WGS 84 (4326) to Web Mercator
// (102100, 3857); the same wkid on both sides is the identity.
package com.esri.core.geometry;

public class GeometryEngine {
    private static final double R = 6378137.0;
    // Web Mercator covers latitudes up to this value (y = +-20037508.34).
    private static final double MAX_LAT = 85.0511287798;

    public static Geometry project(Geometry geometry, SpatialReference from, SpatialReference to) {
        if (from.getID() == to.getID()) {
            return geometry;
        }
        if (from.getID() == 4326 && (to.getID() == 102100 || to.getID() == 3857)
                && geometry instanceof Envelope) {
            Envelope e = (Envelope) geometry;
            return new Envelope(x(e.getXMin()), y(e.getYMin()), x(e.getXMax()), y(e.getYMax()));
        }
        throw new UnsupportedOperationException("projection " + from.getID() + " -> " + to.getID());
    }

    private static double x(double lon) {
        return R * lon * Math.PI / 180;
    }

    private static double y(double lat) {
        lat = Math.max(-MAX_LAT, Math.min(MAX_LAT, lat));
        return R * Math.log(Math.tan(Math.PI / 4 + lat * Math.PI / 360));
    }
}
