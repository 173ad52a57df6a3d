// Stand-in for Esri's SpatialReference: a well-known id only.
package com.esri.core.geometry;

import java.io.Serializable;

public class SpatialReference implements Serializable {
    private final int wkid;

    private SpatialReference(int wkid) {
        this.wkid = wkid;
    }

    public static SpatialReference create(int wkid) {
        return new SpatialReference(wkid);
    }

    public int getID() {
        return wkid;
    }
}
