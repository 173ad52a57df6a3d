/*
 * Checks the handler class a against WMS capabilities documents of versions 1.1.1 and 1.3.0, given
 * inline. parse runs a namespace-aware SAX parser over each XML string with a new a as the handler
 * and returns handler.a(). Each test then compares the parsed service fields, request formats,
 * nested layers and each layer's spatial reference and extent with expected values. assertBox
 * compares extents to within 0.01.
 */
package com.esri.core.internal.tasks.e.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.esri.core.geometry.Envelope;

import java.io.StringReader;
import java.util.Arrays;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.xml.sax.InputSource;

public class CapabilitiesTest {

    private static f parse(String xml) throws Exception {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        // With namespace awareness SAX reports local names apart from namespace URIs, so Layer
        // matches both in the unprefixed 1.1.1 documents and under the 1.3.0 default namespace.
        factory.setNamespaceAware(true);
        a handler = new a();
        factory.newSAXParser().parse(new InputSource(new StringReader(xml)), handler);
        return handler.a();
    }

    private static void assertBox(Envelope e, double xmin, double ymin, double xmax, double ymax) {
        // The 0.01 tolerance absorbs rounding in the projected Web Mercator values, which are
        // written to two decimals.
        assertEquals(xmin, e.getXMin(), 0.01);
        assertEquals(ymin, e.getYMin(), 0.01);
        assertEquals(xmax, e.getXMax(), 0.01);
        assertEquals(ymax, e.getYMax(), 0.01);
    }

    @Test
    public void readsA111Document() throws Exception {
        // The GetMap Get URL has spaces around it, the Service and Post elements carry other URLs,
        // and GetFeatureInfo has its own format; the expected values keep only GetMap's two
        // formats and the trimmed Get URL.
        f caps = parse("<WMT_MS_Capabilities version=\"1.1.1\" xmlns:xlink=\"http://www.w3.org/1999/xlink\">"
                + "<Service><Name>OGC:WMS</Name><Title>Suelos</Title><Abstract>Mapa de suelos</Abstract>"
                + "<OnlineResource xlink:href=\"http://127.0.0.1/home\"/></Service>"
                + "<Capability><Request><GetMap><Format>image/png</Format><Format>image/jpeg</Format>"
                + "<DCPType><HTTP><Get><OnlineResource xlink:href=\" http://127.0.0.1/wms? \"/></Get>"
                + "<Post><OnlineResource xlink:href=\"http://127.0.0.1/post\"/></Post></HTTP></DCPType></GetMap>"
                + "<GetFeatureInfo><Format>text/html</Format></GetFeatureInfo></Request>"
                + "<Layer><Name>edafologia</Name><Title>Edafología</Title><SRS>EPSG:4326</SRS>"
                + "<LatLonBoundingBox minx=\"-118\" miny=\"14\" maxx=\"-86\" maxy=\"33\"/>"
                + "<BoundingBox SRS=\"EPSG:4326\" minx=\"-117\" miny=\"15\" maxx=\"-87\" maxy=\"32\"/>"
                + "</Layer></Capability></WMT_MS_Capabilities>");

        assertEquals("1.1.1", caps.f());
        assertEquals("OGC:WMS", caps.d());
        assertEquals("Suelos", caps.e());
        assertEquals("Mapa de suelos", caps.c());
        assertEquals("http://127.0.0.1/wms?", caps.a());
        assertEquals(Arrays.asList("image/png", "image/jpeg"), caps.g());
        assertEquals(1, caps.j().size());
        h layer = caps.j().get(0);
        assertEquals("edafologia", layer.b());
        assertEquals("Edafología", layer.c());
        assertEquals(4326, layer.d().getID());
        // 1.1.1 boxes are x (longitude) first; the BoundingBox wins over LatLonBoundingBox.
        assertBox(layer.e(), -117, 15, -87, 32);
    }

    @Test
    public void swapsEpsg4326AxesIn130() throws Exception {
        // In 1.3.0 an EPSG:4326 box lists latitude first: minx=14 and miny=-118 here are latitude
        // and longitude, so the expected root extent swaps them to x -118..-86 and y 14..33.
        f caps = parse("<WMS_Capabilities version=\"1.3.0\" xmlns=\"http://www.opengis.net/wms\">"
                + "<Service><Name>WMS</Name><Title>Clima</Title></Service><Capability>"
                + "<Layer><Title>Raiz</Title><CRS>EPSG:4326</CRS>"
                + "<BoundingBox CRS=\"EPSG:4326\" minx=\"14\" miny=\"-118\" maxx=\"33\" maxy=\"-86\"/>"
                + "<Layer><Name>lluvia</Name><EX_GeographicBoundingBox><westBoundLongitude>-105</westBoundLongitude>"
                + "<eastBoundLongitude>-95</eastBoundLongitude><southBoundLatitude>17</southBoundLatitude>"
                + "<northBoundLatitude>22</northBoundLatitude></EX_GeographicBoundingBox></Layer>"
                + "</Layer></Capability></WMS_Capabilities>");

        assertEquals("1.3.0", caps.f());
        h root = caps.j().get(0);
        assertEquals(4326, root.d().getID());
        assertBox(root.e(), -118, 14, -86, 33);
        // The child has no BoundingBox, only an EX_GeographicBoundingBox, whose west, south, east
        // and north values are expected as its extent unchanged.
        h child = root.j().get(0);
        assertEquals("lluvia", child.b());
        assertBox(child.e(), -105, 17, -95, 22);
    }

    @Test
    public void projectsGeographicBoxToWebMercator() throws Exception {
        // The root's only box is geographic while its CRS is EPSG:3857, so the expected extent is
        // that box projected: x = 6378137·λ·π/180, so -100° gives -11131949.08 and -90° gives
        // -10018754.17; latitudes 15° and 25° give y 1689200.14 and 2875744.62.
        f caps = parse("<WMS_Capabilities version=\"1.3.0\" xmlns=\"http://www.opengis.net/wms\"><Capability>"
                + "<Layer><Title>Base</Title><CRS>EPSG:3857</CRS><EX_GeographicBoundingBox>"
                + "<westBoundLongitude>-100</westBoundLongitude><eastBoundLongitude>-90</eastBoundLongitude>"
                + "<southBoundLatitude>15</southBoundLatitude><northBoundLatitude>25</northBoundLatitude>"
                + "</EX_GeographicBoundingBox>"
                + "<Layer><Name>cultivos</Name><BoundingBox CRS=\"CRS:84\" minx=\"-1\" miny=\"-1\" maxx=\"1\" maxy=\"1\"/>"
                + "<BoundingBox CRS=\"EPSG:3857\" minx=\"-200\" miny=\"-100\" maxx=\"200\" maxy=\"100\"/></Layer>"
                + "</Layer></Capability></WMS_Capabilities>");

        assertEquals("EPSG:3857", caps.h().b());
        h root = caps.j().get(0);
        assertEquals(3857, root.d().getID());
        assertBox(root.e(), -11131949.08, 1689200.14, -10018754.17, 2875744.62);
        // A Web Mercator box of the layer is preferred over its first box.
        h child = root.j().get(0);
        assertEquals(3857, child.d().getID());
        assertBox(child.e(), -200, -100, 200, 100);
    }

    @Test
    public void buildsTheNestedLayerTree() throws Exception {
        // The SRS element holds a space-separated list that must come back as two entries; the
        // tree has a, holding a1, and b as a's sibling, both under the single root.
        f caps = parse("<WMT_MS_Capabilities version=\"1.1.1\"><Capability>"
                + "<Layer><Title>Raiz</Title><SRS>EPSG:4326 EPSG:3857</SRS>"
                + "<LatLonBoundingBox minx=\"-118\" miny=\"14\" maxx=\"-86\" maxy=\"33\"/>"
                + "<Layer><Name>a</Name><BoundingBox SRS=\"EPSG:4326\" minx=\"-110\" miny=\"20\" maxx=\"-100\" maxy=\"30\"/>"
                + "<Layer><Name>a1</Name><Style><Name>default</Name><Title>Estilo</Title></Style>"
                + "<BoundingBox SRS=\"EPSG:4326\" minx=\"-105\" miny=\"21\" maxx=\"-104\" maxy=\"22\"/></Layer>"
                + "</Layer>"
                + "<Layer><Name>b</Name></Layer>"
                + "</Layer></Capability></WMT_MS_Capabilities>");

        assertEquals(1, caps.j().size());
        h root = caps.j().get(0);
        assertEquals(Arrays.asList("EPSG:4326", "EPSG:3857"), root.a());
        assertEquals(2, root.j().size());
        h a = root.j().get(0);
        h b = root.j().get(1);
        assertEquals("a", a.b());
        assertEquals("b", b.b());
        assertEquals(1, a.j().size());
        // a1 holds a Style with its own Name element, yet the expected layer name stays a1, so a
        // style's Name must not overwrite the layer's.
        h a1 = a.j().get(0);
        assertEquals("a1", a1.b());
        assertEquals(0, a1.j().size());
        assertBox(a.e(), -110, 20, -100, 30);
        assertBox(a1.e(), -105, 21, -104, 22);
        // A layer with no box of its own gets no extent.
        assertNull(b.e());
    }
}
