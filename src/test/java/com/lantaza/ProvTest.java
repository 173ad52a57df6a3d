/*
 * Robolectric tests for the providers and buyers map screens, the list screen and the detail
 * screen. Each test starts MainActivity with AppRun.launch, opens a drawer entry, and waits for
 * map markers, toasts, screens or started intents. Markers are read from the stub GoogleMap, which
 * the map fragment inside the current ProvFragment holds. The tests fire that map's long-press and
 * info-window listeners directly, set the search text, and compare marker titles as ordered lists.
 * The field main and the current fragment in SingleTon are shared by every helper, so launch must
 * come first, and map() only works while a ProvFragment is current.
 */
package com.lantaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.lantaza.fragments.ProvDetailFragment;
import com.lantaza.fragments.ProvFragment;
import com.lantaza.fragments.ProvListFragment;
import com.lantaza.fragments.WebFragment;
import com.lantaza.objs.ProvObj;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Proveedores / Comercialización (drawer 1 and 2). Expected names: data.json entries of the type within 2 km, nearest first. */
@RunWith(RobolectricTestRunner.class)
public class ProvTest {

    // Within 2 km of AppRun's 19.43,-99.13.
    static final List<String> NEAR_P = Arrays.asList("Maquinaria Agrícola Centro", "Semillas y Forrajes Tepito");
    /**
     * Like NEAR_P, this list is compared with List.equals in waitMarkers, so the markers must come
     * in this order, not only with these names.
     */
    static final List<String> NEAR_C = Arrays.asList("Comercializadora La Merced", "Granos Jamaica");

    /**
     * Set by each test from AppRun.launch before any helper runs; the helpers find views through
     * it or through SingleTon's current fragment.
     */
    MainActivity main;

    /**
     * Clicks drawer row position as a user would, building the row view from the adapter so
     * performItemClick gets a real view; in these tests 1 opens providers and 2 opens buyers.
     */
    void drawer(int position) {
        ListView l = (ListView) main.findViewById(R.id.list_drawer_a);
        l.performItemClick(l.getAdapter().getView(position, null, l), position, position);
        // The condition passed is already true and the result is ignored, as after each action in
        // this class.
        AppRun.waitFor(() -> true);
    }

    /**
     * Reaches the stub GoogleMap held by the map fragment inside the current ProvFragment; throws
     * ClassCastException when another fragment is current.
     */
    GoogleMap map() {
        ProvFragment f = (ProvFragment) SingleTon.getCurrentFragment();
        return ((SupportMapFragment) f.getChildFragmentManager().findFragmentById(R.id.mapView)).getMap();
    }

    /**
     * Titles in the order the markers were added, so this list reflects the order of the app's
     * addMarker calls.
     */
    List<String> markers() {
        List<String> out = new ArrayList<>();
        for (Marker m : map().getMarkers()) out.add(m.getTitle());
        return out;
    }

    void waitMarkers(List<String> expected) {
        // The instanceof check comes first so markers() is never called while another fragment is
        // current; the assertEquals after it reports the list seen when the wait stopped.
        AppRun.waitFor(() -> SingleTon.getCurrentFragment() instanceof ProvFragment && markers().equals(expected));
        assertEquals(expected, markers());
    }

    String title() {
        // The toolbar title is read from the TextView with id imageLogo.
        return ((TextView) main.findViewById(R.id.imageLogo)).getText().toString();
    }

    void search(String text) {
        ((EditText) SingleTon.getCurrentFragment().getView().findViewById(R.id.search)).setText(text);
        // Filtering follows the text change alone; no key press or submit is sent.
        AppRun.waitFor(() -> true);
    }

    /**
     * Fires the long-press listener with the given point, waits for the dialog fragment tagged
     * "latLon dialog" and presses its positive button; callers wait for the reload's result
     * themselves.
     */
    void longPressAndConfirm(double lat, double lon) {
        map().getOnMapLongClickListener().onMapLongClick(new LatLng(lat, lon));
        AppRun.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("latLon dialog") != null);
        DialogFragment d = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("latLon dialog");
        ((AlertDialog) d.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Finds the id in the current fragment's view, not the activity's, so the id must belong to
     * that fragment.
     */
    void click(int id) {
        SingleTon.getCurrentFragment().getView().findViewById(id).performClick();
        AppRun.waitFor(() -> true);
    }

    @Test
    public void providersNearTheLocationAreMarkedAndTheSearchBoxFiltersThem() {
        main = AppRun.launch();
        drawer(1);
        assertEquals("Proveedores", title());
        waitMarkers(NEAR_P);

        search("semillas");
        assertEquals(Arrays.asList("Semillas y Forrajes Tepito"), markers());
        // The match is not on the title alone: "tractores" keeps Maquinaria Agrícola Centro, whose
        // name lacks that word.
        search("tractores");
        assertEquals(Arrays.asList("Maquinaria Agrícola Centro"), markers());
        // For each text with no match, exactly one new toast appears, the map screen stays, and
        // the markers of the last successful search remain.
        for (String none : new String[]{"xyz", "pqr"}) {
            int shown = ShadowToast.shownToastCount();
            search(none);
            assertEquals(shown + 1, ShadowToast.shownToastCount());
            assertEquals("No se encontraron proveedores con los parámetros de búsqueda.", ShadowToast.getTextOfLatestToast());
            assertTrue(SingleTon.getCurrentFragment() instanceof ProvFragment);
            assertEquals(Arrays.asList("Maquinaria Agrícola Centro"), markers());
        }
        // An empty search brings back every near provider in distance order.
        search("");
        assertEquals(NEAR_P, markers());

        // A marker's info window opens its detail; Back shows the map with the markers again.
        map().getOnInfoWindowClickListener().onInfoWindowClick(map().getMarkers().get(0));
        assertTrue(AppRun.waitFor(() -> SingleTon.getCurrentFragment() instanceof ProvDetailFragment));
        main.onBackPressed();
        waitMarkers(NEAR_P);
    }

    @Test
    public void entriesWithoutNumericCoordinatesAndAnEmptyListAreKeptOffTheMap() throws Exception {
        main = AppRun.launch();
        drawer(1);
        waitMarkers(NEAR_P);
        ProvFragment f = (ProvFragment) SingleTon.getCurrentFragment();
        JSONArray entries = new JSONArray();
        // Three entries: an empty latitude, a non-numeric longitude and a valid pair; only the
        // third may become a marker.
        for (String[] latLon : new String[][]{{"", "-99.13"}, {"19.43", "abc"}, {"19.43", "-99.13"}}) {
            JSONObject e = new JSONObject();
            // Every public field of ProvObj is first set to "x" so that parsing finds each key.
            // The coordinates and proveedorestablecim are then overwritten, with longitude stored
            // under proveedoraltitud.
            for (Field field : ProvObj.class.getFields()) e.put(field.getName(), "x");
            e.put("proveedorlatitud", latLon[0]).put("proveedoraltitud", latLon[1]).put("proveedorestablecim", latLon[0] + "," + latLon[1]);
            entries.put(e);
        }
        map().clear();  // as a reload does before its request
        // The reply text is passed to getResponse with no request made; the one marker expected is
        // titled 19.43,-99.13, from the valid pair.
        f.getResponse(new JSONObject().put("ok", 1).put("listadoproveedorinsumos", entries).toString());
        waitMarkers(Arrays.asList("19.43,-99.13"));
        // With an empty list, the action button is left invisible.
        f.getResponse("{\"ok\":1,\"listadoproveedorinsumos\":[]}");
        AppRun.waitFor(() -> true);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.actionBtn).getVisibility());
    }

    @Test
    public void longPressConfirmedReloadsAroundThePressedPoint() {
        main = AppRun.launch();
        drawer(1);
        waitMarkers(NEAR_P);
        // A point near Texcoco, well beyond 2 km of the start, so the reload replaces both start
        // markers with one entry.
        longPressAndConfirm(19.508, -98.882);
        waitMarkers(Arrays.asList("Insumos Texcoco"));

        // Milpa Alta: nothing within 2 km; the map stays empty and the user is told.
        longPressAndConfirm(19.19, -99.02);
        assertTrue(AppRun.waitFor(() -> "No se encontraron resultados para la nueva ubicación".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(new ArrayList<String>(), markers());
    }

    @Test
    public void listIsSortedAndSearchableAndAnEntryOpensItsContactDetail() {
        main = AppRun.launch();
        drawer(1);
        waitMarkers(NEAR_P);
        // This point yields three providers, listed on the map nearest first.
        longPressAndConfirm(19.37, -99.16);
        waitMarkers(Arrays.asList("Semillas del Valle", "Agroquímicos del Sur", "Fertilizantes Coyoacán"));
        // The action button on the map opens the list of the current entries.
        main.findViewById(R.id.actionBtn).performClick();
        assertTrue(AppRun.waitFor(() -> SingleTon.getCurrentFragment() instanceof ProvListFragment));
        RecyclerView list = (RecyclerView) SingleTon.getCurrentFragment().getView().findViewById(R.id.provsList);
        // rowTitles reads only attached child views, so the test waits until all three rows exist.
        AppRun.waitFor(() -> list.getChildCount() == 3);
        // The list is alphabetical, unlike the map's order by distance.
        assertEquals(Arrays.asList("Agroquímicos del Sur", "Fertilizantes Coyoacán", "Semillas del Valle"), rowTitles(list));

        search("coyoacan");  // accent-free
        assertEquals(Arrays.asList("Fertilizantes Coyoacán"), rowTitles(list));
        // On the list, the no-match toast speaks of clientes even on the providers screen, unlike
        // the map's text.
        search("aguacate");
        assertEquals("No se encontraron clientes con los parámetros de búsqueda.", ShadowToast.getTextOfLatestToast());
        search("semillas");
        assertEquals(Arrays.asList("Semillas del Valle"), rowTitles(list));
        // After the filter the only row is Semillas del Valle, so child 0 is that entry.
        list.getChildAt(0).performClick();
        assertTrue(AppRun.waitFor(() -> SingleTon.getCurrentFragment() instanceof ProvDetailFragment));
        AppRun.waitFor(() -> true);
        assertEquals("Contacto", title());
        // The assertion message prints everything on screen when a text is missing.
        List<String> shown = AppRun.screen(main);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Semillas del Valle", "Av. Universidad 1500, Coyoacán",
                "5556581234", "5511223344", "ventas@semillasvalle.example", "Ciudad de México", "Coyoacán")));

        // celLay dials the mobile number 5511223344, not the landline 5556581234 shown beside it.
        click(R.id.celLay);
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5511223344", dial.getDataString());
        click(R.id.mailLay);
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("ventas@semillasvalle.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        click(R.id.dirLay);
        // Row 1 of the dialog list is the route choice; its intent targets the Google Maps app,
        // with coordinates given to four decimals and the name in parentheses.
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        items.performItemClick(items.getAdapter().getView(1, null, items), 1, 1);
        Intent route = shadowOf(main).getNextStartedActivity();
        assertEquals("com.google.android.apps.maps", route.getComponent().getPackageName());
        assertEquals("http://maps.google.com/maps?q=loc:19.3650,-99.1600 (Semillas del Valle)", route.getDataString());

        // The URL is read from the chosen entry before leaving the detail; the WebView must load
        // exactly that URL.
        String web = SingleTon.getProvObj().proveedorsitiointernet;
        click(R.id.webLay);
        assertTrue(AppRun.waitFor(() -> SingleTon.getCurrentFragment() instanceof WebFragment));
        WebView page = (WebView) SingleTon.getCurrentFragment().getView().findViewById(R.id.webView);
        assertTrue(web, web.endsWith("/web/P01"));
        assertEquals(web, shadowOf(page).getLastLoadedUrl());

        for (int i = 0; i < 3; i++) {  // web -> detail -> list -> map
            main.onBackPressed();
            AppRun.waitFor(() -> true);
        }
        assertEquals("Proveedores", title());
        waitMarkers(Arrays.asList("Semillas del Valle", "Agroquímicos del Sur", "Fertilizantes Coyoacán"));
    }

    /**
     * Reads the title of each attached row in on-screen order; rows not attached are missed, which
     * is why callers wait on getChildCount first.
     */
    static List<String> rowTitles(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return out;
    }

    @Test
    public void switchingBetweenProvidersAndBuyersUpdatesTheMapInPlace() {
        main = AppRun.launch();
        drawer(1);
        waitMarkers(NEAR_P);
        ProvFragment shown = (ProvFragment) SingleTon.getCurrentFragment();
        drawer(2);
        assertEquals("Comercialización", title());
        waitMarkers(NEAR_C);
        // Switching the drawer entry keeps the same ProvFragment instance; only its data and title
        // change.
        assertTrue(SingleTon.getCurrentFragment() == shown);

        // The list of buyers, and back to the buyers' map.
        main.findViewById(R.id.actionBtn).performClick();
        assertTrue(AppRun.waitFor(() -> SingleTon.getCurrentFragment() instanceof ProvListFragment));
        // The same action button, pressed on the list, returns to the map, still showing buyers.
        main.findViewById(R.id.actionBtn).performClick();
        waitMarkers(NEAR_C);
        assertEquals("Comercialización", title());
    }
}
