package com.esri.core.internal.tasks.e.a;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * WMS capabilities as read by the handler {@link a}.
 */
public class f implements Serializable {
    private static final long serialVersionUID = 1L;

    private String version;
    private String name;
    private String title;
    private String abstractText;
    private String getMapUrl;
    private List<String> formats = new ArrayList<String>();
    private List<h> layers = new ArrayList<h>();
    private g spatialReference;

    /** GetMap URL. */
    public String a() {
        return getMapUrl;
    }

    /** Keeps the first URL: Get comes before Post in GetMap. */
    public void a(String url) {
        if (getMapUrl == null)
            getMapUrl = url;
    }

    public void b(String version) {
        this.version = version;
    }

    public String f() {
        return version;
    }

    /** Service abstract. */
    public String c() {
        return abstractText;
    }

    public void c(String abstractText) {
        this.abstractText = abstractText;
    }

    /** Service name. */
    public String d() {
        return name;
    }

    public void d(String name) {
        this.name = name;
    }

    /** Service title. */
    public String e() {
        return title;
    }

    public void e(String title) {
        this.title = title;
    }

    /** GetMap formats. */
    public List<String> g() {
        return formats;
    }

    public void f(String format) {
        formats.add(format);
    }

    /** CRS and extent found for the outermost layer, or null. */
    public g h() {
        return spatialReference;
    }

    public void a(g spatialReference) {
        this.spatialReference = spatialReference;
    }

    /** Outermost layers in document order. */
    public List<h> j() {
        return layers;
    }

    public void a(h layer) {
        layers.add(layer);
    }
}
