/*
 * Collects one WMS layer's metadata from the SAX events the capabilities handler forwards:
 * a(String, Attributes) at each start tag, a(char[], int, int) for text and f(String) at each end
 * tag, which must come paired and in document order. A stack of open tags lets only the layer's
 * direct children set name, title, CRS names and boxes, and lets the children of
 * EX_GeographicBoundingBox fill its bounds. Nested layers, spatial reference and extent are set
 * from outside.
 */
package com.esri.core.internal.tasks.e.a;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.SpatialReference;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Stack;

import org.xml.sax.Attributes;

/**
 * A WMS layer, fed by the handler {@link a} with every element inside it except nested layers.
 */
public class h implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private String title;
    private List<String> crs = new ArrayList<String>();
    private List<g> boxes = new ArrayList<g>();
    private g latLonBox;
    private g geographicBox;
    private List<h> layers = new ArrayList<h>();
    private SpatialReference spatialReference;
    private Envelope extent;

    /** Open elements inside this layer, innermost last. Only direct children of Layer are read. */
    private Stack<String> open = new Stack<String>();
    /**
     * Text of the element being read; reset at every start and end tag, so for a leaf element it
     * holds exactly its content.
     */
    private StringBuilder text = new StringBuilder();
    /** west, east, south, north of EX_GeographicBoundingBox. */
    private double[] geo;

    public void a(h layer) {
        layers.add(layer);
    }

    public List<h> j() {
        return layers;
    }

    /** CRS (1.3.0) or SRS (1.1.1) names of this layer. */
    public List<String> a() {
        return crs;
    }

    /** BoundingBox elements, each a CRS name with the box as written. */
    public List<g> g() {
        return boxes;
    }

    /** LatLonBoundingBox (1.1.1), or null. */
    public g h() {
        return latLonBox;
    }

    /** EX_GeographicBoundingBox (1.3.0), or null. */
    public g i() {
        return geographicBox;
    }

    public String b() {
        return name;
    }

    public String c() {
        return title;
    }

    public void a(SpatialReference spatialReference) {
        this.spatialReference = spatialReference;
    }

    public SpatialReference d() {
        return spatialReference;
    }

    public void a(Envelope extent) {
        this.extent = extent;
    }

    /** Extent in the layer's spatial reference, x first. */
    public Envelope e() {
        return extent;
    }

    /**
     * Pushed before the depth test, so a direct child of Layer leaves one tag open; a Style's Name
     * sits at depth two and cannot overwrite the layer's name.
     */
    public void a(String elemName, Attributes attr) {
        open.push(elemName);
        text.setLength(0);
        if (open.size() != 1) {
            return;
        }
        if ("BoundingBox".equals(elemName)) {
            g box = new g();
            // 1.3.0 writes CRS and 1.1.1 writes SRS; the box keeps its written axis order, which
            // g's static helpers can detect and swap.
            box.a(attr.getValue("CRS") != null ? attr.getValue("CRS") : attr.getValue("SRS"));
            box.a(box(attr));
            boxes.add(box);
        } else if ("LatLonBoundingBox".equals(elemName)) {
            latLonBox = new g();
            // LatLonBoundingBox is longitude first by definition, hence CRS:84; a second one
            // replaces the first, while BoundingBox entries pile up.
            latLonBox.a(g.a);
            latLonBox.a(box(attr));
        } else if ("EX_GeographicBoundingBox".equals(elemName)) {
            geo = new double[4];
        }
    }

    public void a(char[] ch, int start, int length) {
        text.append(ch, start, length);
    }

    public void f(String elemName) {
        String value = text.toString().trim();
        text.setLength(0);
        // After the pop an empty stack means the closed element was a direct child of the layer.
        open.pop();
        if (open.isEmpty()) {
            if ("Name".equals(elemName)) {
                name = value;
            } else if ("Title".equals(elemName)) {
                title = value;
            } else if ("CRS".equals(elemName) || "SRS".equals(elemName)) {
                // 1.1.1 allows several names in one SRS element.
                for (String s : value.split("\\s+"))
                    if (s.length() > 0)
                        crs.add(s);
            } else if ("EX_GeographicBoundingBox".equals(elemName)) {
                geographicBox = new g();
                geographicBox.a(g.a);
                // West -100, east -90, south 20, north 30 give Envelope(-100, 20, -90, 30); a
                // bound that never appeared stays 0.
                geographicBox.a(new Envelope(geo[0], geo[2], geo[1], geo[3]));
            }
        } else if (open.size() == 1 && "EX_GeographicBoundingBox".equals(open.peek())) {
            // The child's index in this list is its slot in geo; other children are skipped.
            int i = Arrays.asList("westBoundLongitude", "eastBoundLongitude",
                    "southBoundLatitude", "northBoundLatitude").indexOf(elemName);
            if (i >= 0)
                geo[i] = Double.parseDouble(value);
        }
    }

    private static Envelope box(Attributes attr) {
        // A missing or non-numeric attribute makes parseDouble throw.
        return new Envelope(Double.parseDouble(attr.getValue("minx")), Double.parseDouble(attr.getValue("miny")),
                Double.parseDouble(attr.getValue("maxx")), Double.parseDouble(attr.getValue("maxy")));
    }
}
