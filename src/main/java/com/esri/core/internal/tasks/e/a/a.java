/*
 * Builds a capabilities object from the SAX events of a WMS capabilities document, then gives each
 * layer a spatial reference and extent once the document ends. startDocument must run first,
 * because it creates the capabilities object that every later callback writes into. startElement
 * and endElement keep openElements and openLayers in step. A Layer start pushes a new layer,
 * attaches it to the enclosing layer, and makes it the target of all child elements and text until
 * its end tag pops it. Outside any layer, text and attributes feed the service name, title and
 * abstract, the version, and the GetMap formats and online resource.
 */
package com.esri.core.internal.tasks.e.a;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.SpatialReference;

import java.io.Serializable;
import java.util.List;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * SAX handler that reads a WMS capabilities document.
 */
public class a extends com.esri.core.internal.tasks.e.BaseCapabilitiesHandler {
    /**
     * Elements in this namespace, in the xlink namespace or with no namespace are handled.
     * isHandled(String) makes every other element skip both start and end handling.
     */
    public static final String c = "http://www.opengis.net/wms";
    public static final String d = "http://www.w3.org/1999/xlink";

    private static final long serialVersionUID = 1L;

    /**
     * Null until startDocument runs.
     */
    private f capabilities = null;
    /**
     * Names of the open handled elements, innermost on top; contains() checks on it tell whether
     * text sits inside Service or inside GetMap/Map.
     */
    private Stack<String> openElements = new Stack<String>();
    /**
     * Innermost open Layer on top; while it is non-empty, every other element and all text belong
     * to that layer.
     */
    private Stack<h> openLayers = new Stack<h>();
    /**
     * Counts the open Layer elements; 0 marks the next Layer as an outermost one.
     */
    private int layerDepth = 0;

    /**
     * Non-null from a Format start to its end tag, outside layers only.
     */
    private FormatReader format = null;

    /**
     * Get the capabilities after parsing is completed.
     * 
     * @return the capabilities object
     */
    public f a() {
        // Returns null if startDocument has not run.
        return capabilities;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attr) {
        super.startElement(uri, localName, qName, attr);

        // Skipped elements are skipped again in endElement, so every push on openElements has a matching pop.
        if (!isHandled(uri)) {
            return;
        }

        // The name from the base class's a(uri, localName, qName) is what the stack holds and what
        // every comparison below uses.
        String elemName = a(uri, localName, qName);
        openElements.push(elemName);

        // Layer is tested first, so nested layers are always caught; inside a layer all other
        // elements go to the layer, so the service-level branches below only ever see elements
        // outside every Layer.
        if ("Layer".equals(elemName)) {
            h layer = new h();
            if (!openLayers.isEmpty()) // add current layer
                                // to our parent layer
                openLayers.lastElement().a(layer);
            openLayers.push(layer); // current layer is set to head
                             // of stack
            if (layerDepth == 0) {
                capabilities.a(layer); // set this as the ROOT
                            // layer
            }
            layerDepth = layerDepth + 1;
        } else if (!openLayers.isEmpty()) {
            openLayers.lastElement().a(elemName, attr);
        } else if ("WMS_Capabilities".equals(elemName)) {
            readVersion(attr);
        } else if ("WMT_MS_Capabilities".equals(elemName)) {
            readVersion(attr);
        } else if ("OnlineResource".equals(elemName)) {
            readOnlineResource(attr);
        } else if ("Get".equals(elemName)) {
            readGetOnlineResource(attr);
        } else if ("Format".equals(elemName)) {
            // While format is set, the name of each later handled element outside layers goes
            // through FormatReader.a to a(String), which records it only under GetMap or Map.
            format = new FormatReader(); 
        } else if (format != null) {
            format.a(elemName);

        }
    }

    @Override
    public void startDocument() throws SAXException {
        // A fresh object per document, so a reused handler starts over.
        capabilities = new f();
    }

    @Override
    public void endDocument() throws SAXException {
        List<h> layerList = capabilities.j();
        // Assumes capabilities.a(layer) recorded at least one entry; an empty list throws here. The last
        // entry belongs to the most recent outermost layer.
        h root = layerList.get(layerList.size() - 1);
        // The root's own code list (root.a()) is the filter, and recursive is true, so a root
        // without extent data of its own takes the first match from its children.
        capabilities.a(a(root.a(), root, true, capabilities
                .f()));
        setSpatialReferences(root);

    }

    // Walks the layer tree and sets each layer's spatial reference
    // and extent from the CRS found for it
    private void setSpatialReferences(h root) {
        if (root == null || root.a() == null || root.a().size() == 0) {
            return;
        }
        Stack<h> layerStack = new Stack<h>();
        layerStack.push(root);

        while (!layerStack.isEmpty()) {

            h l = layerStack.pop();

            // Every layer is filtered by the root's codes, not its own, with recursive false, so a
            // layer with no data of its own gets null and its spatial reference and extent stay
            // untouched.
            g ref = a(root.a(), l, false, capabilities.f());

            if (ref != null) {
                String refName = ref.b();
                if (refName != null) {
                    // A result of -1 leaves the spatial reference unset; the extent is still set.
                    int srid = g.b(refName);
                    if(srid !=-1)
                        l.a(SpatialReference.create(srid));
                    // g.a(version, name) decides whether the extent goes through g.b before it is
                    // stored.
                    if(g.a(capabilities.f(), refName) ){
                        l.a(g.b(ref.a()));
                    }
                    else{
                        l.a(ref.a());
                    }
                }
                
            }

            // Children are pushed in order and popped in reverse, so the walk is depth-first with
            // the last child visited first.
            if (l.j() != null && l.j().size() > 0) {
                for (h layer : l.j())
                    layerStack.push(layer);
            }

        }

    }

    // Finds the CRS and extent of a layer for the given CRS codes,
    // searching child layers when recursive is set
    g a(List<String> sridFilter, h layer, boolean recursive , String capabilitiesVersion) {

        List<g> lcs = layer.g();

        // Without filter codes nothing is returned, even if the layer has extent data.
        if (sridFilter == null || sridFilter.size() == 0)
            return null;

        // not Web Mercator: return the first match.

        if (!sridFilter.contains(g.c) && !sridFilter.contains(g.d)) {

            // The layer's first listed entry wins whatever its name.
            if (lcs != null && lcs.size() > 0) {
                return lcs.get(0);
            } else if (layer.i() != null) {

                if (sridFilter.contains(g.a) || sridFilter.contains(g.b)) {
                    g ref = new g();
                    ref.a((sridFilter.contains(g.a)?g.a:g.b));
                    // If the filter holds g.a, the extent is taken as is; with only g.b, it passes
                    // through g.b when the version is "1.3.0" and is taken as is for any other
                    // version.
                    ref.a(sridFilter.contains(g.a)||!capabilitiesVersion.equals("1.3.0") ? layer.i().a() : g.b(layer.i().a()));
                    return ref;
                }

            } else if (layer.h() != null ) {
                
                if (sridFilter.contains(g.a) || sridFilter.contains(g.b)) {
                    g ref = new g();
                    ref.a((sridFilter.contains(g.a)?g.a:g.b));
                    ref.a(sridFilter.contains(g.a)||!capabilitiesVersion.equals("1.3.0") ? layer.h().a() : g.b(layer.h().a()));
                    return ref;
                }

            } else if (recursive) {
                // Children are tried in order and the first non-null result wins.
                if (layer.j() != null && layer.j().size() > 0) {

                    for (int i = 0; i < layer.j().size(); i++) {
                        g ref = a(sridFilter, layer.j().get(i), recursive, capabilitiesVersion);
                        if (ref != null)
                            return ref;
                    }
                }
            }
        } else {
            if (lcs != null && lcs.size() > 0) {
                // An entry named g.c or g.d is preferred; otherwise the first entry is used.
                for (g ref : lcs)
                    if (ref.b().equals(g.c) || ref.b().equals(g.d))
                        return ref;
                return lcs.get(0);
            } else if (layer.i() != null) {

                g ref = new g();
                ref.a((sridFilter.contains(g.c) ? g.c : g.d));

                // The extent from layer.i() is projected from 4326 to 102100 so it matches the
                // chosen name.
                Envelope projectedEnvelope = (Envelope) GeometryEngine.project(layer.i().a(),
                        SpatialReference.create(4326), SpatialReference.create(102100));
                ref.a(projectedEnvelope);
                return ref;

            } else if (layer.h() != null) {
                // box format is always 4326
                g ref = new g();
                ref.a((sridFilter.contains(g.c) ? g.c : g.d));
                Envelope projectedEnvelope = (Envelope) GeometryEngine.project(layer.h().a(),
                        SpatialReference.create(4326), SpatialReference.create(102100));
                ref.a(projectedEnvelope);
                return ref;
            } else if (recursive) {
                if (layer.j() != null && layer.j().size() > 0) {
                    for (int i = 0; i < layer.j().size(); i++) {
                        g ref = a(sridFilter, layer.j().get(i), recursive, capabilitiesVersion);
                        if (ref != null)
                            return ref;
                    }
                }
            }
        }
        // Null when the layer has no usable data and recursion found none.
        return null;
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        super.endElement(uri, localName, qName);

        if (!isHandled(uri)) {
            return;
        }

        // Pops the name that startElement pushed; both skip the same namespaces, so the stacks
        // stay matched.
        String elemName = openElements.pop();

        if ("Layer".equals(elemName)) {
            openLayers.pop();
            layerDepth = layerDepth - 1;
        } else if (!openLayers.isEmpty()) {
            // Other end tags inside a layer are passed to the layer as names.
            openLayers.lastElement().f(elemName);
        } else if ("Format".equals(elemName)) {

            // Clearing format stops later element names from being taken as format values.
            format = null;
        }
    }

    @Override
    public void characters(char[] ch, int start, int end) {
        super.characters(ch, start, end);

        // Trimming turns whitespace-only chunks into "", which every setter below ignores.
        String value = (new String(ch, start, end)).trim();
        // Outside layers, text is routed by the innermost open element; inside one, the raw chunk
        // goes to the layer untrimmed.
        if (openLayers.isEmpty()) {
            if (!openElements.isEmpty()) {
                String elName = openElements.lastElement();
                if (elName.equals("Format")) {
                    a(value);
                } else if (elName.equals("Name")) {
                    setServiceName(value);
                } else if (elName.equals("Title")) {
                    setServiceTitle(value);
                } else if (elName.equals("Abstract")) {
                    setServiceAbstract(value);
                }
            }
        } else {
            openLayers.lastElement().a(ch, start, end);
        }
    }

    private boolean isHandled(String namespace) {
        // "" covers elements reported with no namespace, for example when the parser is not
        // namespace-aware.
        return c.equals(namespace) || "".equals(namespace)
                || d.equals(namespace);
    }
    

    void a(String value) {
        // Records the value only while a GetMap or Map element is open anywhere in the stack.
        if (value != null && value.length() > 0
                && (openElements.contains("GetMap") || openElements.contains("Map"))) {
            capabilities.f(value);
        }
    }

    private void setServiceName(String value) {
        // Name, Title and Abstract text counts only inside Service, so the same elements elsewhere
        // outside layers are dropped.
        if (value != null && value.length() > 0 && openElements.contains("Service")) {
            capabilities.d(value);
        }

    }

    private void setServiceTitle(String value) {
        if (value != null && value.length() > 0 && openElements.contains("Service")) {
            capabilities.e(value);
        }

    }

    private void setServiceAbstract(String value) {
        if (value != null && value.length() > 0 && openElements.contains("Service")) {
            capabilities.c(value);
        }
    }

    private void readVersion(Attributes attr) {
        // attrs[0] holds the version attribute.
        String[] attrs = a(attr, "version", "updateSequence");
        if (attrs[0] != null && attrs[0].trim().length() > 0) {
            capabilities.b(attrs[0]);
        }
    }

    private void readOnlineResource(Attributes attr) {
        // Falls back to a plain href for parsers that report the attribute without its prefix.
        String onlineResource = a(attr, "xlink:href");
        if (onlineResource == null)
            onlineResource = a(attr, "href");
        if (onlineResource != null && onlineResource.trim().length() > 0) {
            onlineResource = onlineResource.trim();
            // Only a resource under GetMap or Map is kept; one under Service, for example, is
            // dropped.
            if (openElements.contains("GetMap") || openElements.contains("Map")) {
                capabilities.a(onlineResource);
            }

        }

    }

    private void readGetOnlineResource(Attributes attr) {
        // Reads the resource from an onlineResource attribute on Get instead of from a child
        // element.
        String onlineResource = a(attr, "onlineResource");
        if (onlineResource != null && onlineResource.trim().length() > 0) {
            onlineResource = onlineResource.trim();
            if (openElements.contains("GetMap") || openElements.contains("Map")) {
                capabilities.a(onlineResource);
            }

        }

    }

    /**
     * Forwards each value to the outer handler's a(String), with the same GetMap/Map rule.
     */
    class FormatReader implements Serializable {
        private static final long serialVersionUID = 1L;

        public void a(String value) {
            a.this.a(value);
        }

    }

}
