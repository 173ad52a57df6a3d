package com.esri.core.internal.tasks.e.a;

import com.esri.core.geometry.Envelope;

import java.io.Serializable;

/**
 * A CRS name with its extent, as written in the document.
 */
public class g implements Serializable {
    private static final long serialVersionUID = 1L;

    /** Geographic, longitude first. */
    public static final String a = "CRS:84";
    /** Geographic; in 1.3.0 latitude first. */
    public static final String b = "EPSG:4326";
    /** Web Mercator. */
    public static final String c = "EPSG:102100";
    public static final String d = "EPSG:3857";

    private String name;
    private Envelope extent;

    public void a(String name) {
        this.name = name;
    }

    public String b() {
        return name;
    }

    public void a(Envelope extent) {
        this.extent = extent;
    }

    public Envelope a() {
        return extent;
    }

    /**
     * The code of a CRS name ("EPSG:n" gives n, CRS:84 gives 4326), -1 when none.
     */
    public static int b(String name) {
        if (a.equalsIgnoreCase(name))
            return 4326;
        return name.matches("(?i)EPSG:\\d+") ? Integer.parseInt(name.substring(5)) : -1;
    }

    /**
     * True when a 1.3.0 box in this CRS is written latitude first (EPSG:4326).
     */
    public static boolean a(String version, String name) {
        return "1.3.0".equals(version) && b.equalsIgnoreCase(name);
    }

    /**
     * The envelope with x and y swapped.
     */
    public static Envelope b(Envelope e) {
        return new Envelope(e.getYMin(), e.getXMin(), e.getYMax(), e.getXMax());
    }
}
