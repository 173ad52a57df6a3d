/*
 * Tests three screens reached from drawer A: product prices searched on the server, futures prices
 * filtered locally and shown in pesos, and a place search whose results open a map. ListView
 * screens are read through rows() and tap(), and RecyclerView screens through item() and titles().
 * All of them wait with AppRun.waitFor because the lists fill asynchronously. Price rows expand on
 * a tap to show their prices and fold on a second tap. One test cuts the network and checks that
 * each search box leaves its screen in place.
 */
package com.lantaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.lantaza.fragments.PotProdFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewRootImpl;

/** Product prices, futures prices and place search, reached from the drawer. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h900dp")
public class PricesSearchTest {

    /**
     * The single row the product price list shows before a search and after one that finds
     * nothing.
     */
    private static final String HINT = "Busca por nombre del producto";

    /**
     * Opens a drawer A entry, checks the toolbar title, and returns the current fragment's root
     * view once it exists.
     */
    private static View open(MainActivity main, int position, String title) {
        ((ListView) main.findViewById(R.id.list_drawer_a)).performItemClick(null, position, position);
        assertTrue(AppRun.waitFor(() -> SingleTon.getCurrentFragment().getView() != null));
        assertEquals(title, ((TextView) main.findViewById(R.id.imageLogo)).getText().toString());
        return SingleTon.getCurrentFragment().getView();
    }

    /**
     * Sets the query and presses the search button in one step.
     */
    private static void search(View root, String text) {
        ((EditText) root.findViewById(R.id.search)).setText(text);
        root.findViewById(R.id.goSearch).performClick();
    }

    /** Titles of the list's shown rows, once the list has laid out its adapter. */
    private static List<String> rows(ListView list) {
        // Child and item counts are equal only when every item has a laid-out view, which needs
        // the whole list to fit on screen; the class's 900dp height qualifier bears on that.
        assertTrue(AppRun.waitFor(() -> list.getAdapter() != null && list.getChildCount() == list.getAdapter().getCount()));
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return out;
    }

    /**
     * Waits for a full layout first so getChildAt(position) matches the adapter position, and
     * returns the row so its expanded texts can be read.
     */
    private static View tap(ListView list, int position) {
        rows(list);
        View row = list.getChildAt(position);
        list.performItemClick(row, position, position);
        return row;
    }

    // ---- Precios de productos ----

    @Test
    public void productPricesAreFoundByNameAndRowsExpandToTheirPrices() {
        MainActivity main = AppRun.launch();
        View root = open(main, 3, "Precios de productos");
        ListView list = root.findViewById(R.id.tecList);
        // Before any search the list holds only the hint row.
        assertEquals(Arrays.asList(HINT), rows(list));

        search(root, "GRANO");
        // The search asks the server, so the test waits for a known result before reading the
        // whole list.
        assertTrue(AppRun.waitFor(() -> AppRun.texts(list).contains("Trigo grano")));
        assertEquals(Arrays.asList("Maíz grano", "Trigo grano", "Sorgo grano"), rows(list));

        // A tapped row expands to one line per price, giving variety, state, unit, price and date;
        // tapping it again folds it back to the title.
        View row = tap(list, 0);
        List<String> shown = AppRun.texts(row);
        assertEquals(Arrays.asList("Maíz grano", "Maíz blanco - Jalisco, Kilogramo: $7.20 (2024-05-31)",
                "Maíz blanco - Sinaloa, Kilogramo: $7.45 (2024-05-31)", "Maíz amarillo - Tamaulipas, Kilogramo: $6.10 (2024-05-31)"), shown);
        assertEquals(Arrays.asList("Maíz grano"), AppRun.texts(tap(list, 0)));
    }

    @Test
    public void priceSearchIgnoresAccentsAndCaseAndANameNotFoundShowsTheMessage() {
        MainActivity main = AppRun.launch();
        View root = open(main, 3, "Precios de productos");
        ListView list = root.findViewById(R.id.tecList);

        // "cafe" finds "Café cereza", so matching ignores accents as well as case.
        search(root, "cafe");
        assertTrue(AppRun.waitFor(() -> AppRun.texts(list).contains("Café cereza")));
        assertEquals(Arrays.asList("Café cereza"), rows(list));
        assertEquals(Arrays.asList("Café cereza", "Café cereza - Chiapas, Kilogramo: $12.80 (2024-05-31)"), AppRun.texts(tap(list, 0)));

        // A name with no match brings the hint row back and shows a not-found toast.
        search(root, "arroz");
        assertTrue(AppRun.waitFor(() -> AppRun.texts(list).contains(HINT)));
        assertEquals(Arrays.asList(HINT), rows(list));
        assertEquals("No se encontró el producto solicitado", ShadowToast.getTextOfLatestToast());
    }

    // ---- Precios futuros ----

    @Test
    public void futuresListPesoFromTheExchangeRateLocalSearchAndInfoOverlay() {
        MainActivity main = AppRun.launch();
        View root = open(main, 4, "Precios futuros");
        ListView list = root.findViewById(R.id.tecList);
        List<String> all = Arrays.asList("Maíz amarillo (CBOT)", "Trigo (CBOT)", "Café arábica (ICE)",
                "Azúcar No. 11 (ICE)", "Precios de referencia; no son una oferta de compra.");
        // Futures load by themselves after the screen opens; no search is needed.
        assertTrue(AppRun.waitFor(() -> list.getAdapter() != null));
        // The last row is a disclaimer, held in the list like a product.
        assertEquals(all, rows(list));
        assertEquals("Producto", ((TextView) root.findViewById(R.id.encabezado_tv)).getText().toString());
        assertEquals("Precio por tonelada (1)", ((TextView) root.findViewById(R.id.encabezado2_tv)).getText().toString());

        // 4850.00 and 4790.00 dollars at 17.05 pesos each
        assertEquals(Arrays.asList("Café arábica (ICE)", "2024-05-31", "Jul 2024: 4850.00 USD / $82692.50 MXN",
                "Sep 2024: 4790.00 USD / $81669.50 MXN"), AppRun.texts(tap(list, 2)));

        // The futures search filters locally: "AZUCAR" matches the accented name, and "ice"
        // matches the exchange suffix in two names.
        search(root, "AZUCAR");
        assertEquals(Arrays.asList("Azúcar No. 11 (ICE)"), rows(list));
        search(root, "ice");
        assertEquals(Arrays.asList("Café arábica (ICE)", "Azúcar No. 11 (ICE)"), rows(list));
        // Filtering rebuilds the rows folded, so after the earlier expansion the café row shows
        // only its title and date.
        assertEquals(Arrays.asList("Café arábica (ICE)", "2024-05-31"), AppRun.texts(list.getChildAt(0)));
        ((EditText) root.findViewById(R.id.search)).setText("");
        assertEquals(all, rows(list));

        // The action button opens a notes overlay with the footnote and the exchange rate behind
        // the peso prices.
        View btn = main.findViewById(R.id.actionBtn);
        assertEquals(View.VISIBLE, btn.getVisibility());
        btn.performClick();
        String notes = "(1) Futuros en dólares por tonelada y su equivalente en pesos.\n\n"
                + "Tipo de cambio: 17.05 pesos por dólar.";
        assertTrue(AppRun.texts(root).contains(notes));
        // A pause and resume hides the overlay; once it is shown again, the first back only hides
        // it and the screen stays, and the second back goes home.
        AppRun.controller.pause().resume();
        assertFalse(AppRun.texts(root).contains(notes));
        btn.performClick();
        assertTrue(AppRun.texts(root).contains(notes));
        main.onBackPressed();
        assertFalse(AppRun.texts(root).contains(notes));
        assertEquals("Precios futuros", ((TextView) main.findViewById(R.id.imageLogo)).getText().toString());
        main.onBackPressed();
        assertTrue(AppRun.waitFor(() -> SingleTon.getCurrentFragment() instanceof PotProdFragment));
    }

    @Test
    public void offlineTheSearchBoxesOfPricesFuturesAndPackagesKeepTheScreen() {
        MainActivity main = AppRun.launch();
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        // Drawer positions 3, 4 and 6 are product prices, futures prices and technology packages;
        // each must show the no-connection toast when opened offline.
        for (int position : new int[]{3, 4, 6}) {
            ((ListView) main.findViewById(R.id.list_drawer_a)).performItemClick(null, position, position);
            assertTrue(AppRun.waitFor(() -> SingleTon.getCurrentFragment().getView() != null
                    && main.getString(R.string.wifi_alert).equals(ShadowToast.getTextOfLatestToast())));
            View root = SingleTon.getCurrentFragment().getView();
            ((EditText) root.findViewById(R.id.search)).setText("maiz");
            if (position != 3) root.findViewById(R.id.goSearch).performClick();  // prices' search asks the server
            ((EditText) root.findViewById(R.id.search)).setText("");
            // The condition is always true, so this call serves only to run what AppRun.waitFor
            // runs before it checks.
            AppRun.waitFor(() -> true);
            // The screen must still be shown after the search and the clearing, meaning neither
            // replaced nor closed it.
            assertTrue(root.isShown());
        }
    }

    // ---- Búsqueda ----

    private static RecyclerView.ViewHolder item(RecyclerView list, int position) {
        // A holder exists only for positions the RecyclerView has laid out, so this waits until
        // there is one.
        assertTrue(AppRun.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null));
        return list.findViewHolderForAdapterPosition(position);
    }

    /**
     * Reads every item's title by adapter position, waiting for each holder in turn.
     */
    private static List<String> titles(RecyclerView list) {
        String[] out = new String[list.getAdapter().getItemCount()];
        for (int i = 0; i < out.length; i++) {
            out[i] = ((TextView) item(list, i).itemView.findViewById(R.id.title)).getText().toString();
        }
        return Arrays.asList(out);
    }

    @Test
    public void suggestionSearchesTypeFiltersAndResultOpensTheMapWithAMarker() {
        MainActivity main = AppRun.launch();
        View root = open(main, 5, "Búsqueda");
        // the suggestion list drops down only in a shown, focused window, which the launch left hidden
        main.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        ((ShadowViewRootImpl) Shadow.extract(main.getWindow().getDecorView().getViewRootImpl())).callWindowFocusChanged(true);
        AutoCompleteTextView search = root.findViewById(R.id.search);
        search.requestFocus();
        // "Coy" brings two suggestions, and completing the first fills the box and runs the
        // search, which produces the type list.
        search.setText("Coy");
        assertTrue(AppRun.waitFor(search::isPopupShowing));
        assertEquals(2, search.getAdapter().getCount());
        assertEquals("Coyoacán", search.getAdapter().getItem(0));
        assertEquals("Viveros de Coyoacán", search.getAdapter().getItem(1));
        search.setListSelection(0);
        search.performCompletion();

        RecyclerView types = root.findViewById(R.id.busqueda_recyclerview);
        RecyclerView results = root.findViewById(R.id.busqueda_result_recyclerview);
        assertTrue(AppRun.waitFor(() -> types.getAdapter() != null));
        // Results are grouped by type; tapping a type shows that type's results in the second
        // list.
        assertEquals(Arrays.asList("Municipio", "Localidad", "Parque"), titles(types));

        item(types, 2).itemView.performClick();
        assertEquals(View.VISIBLE, results.getVisibility());
        assertEquals(Arrays.asList("Viveros de Coyoacán"), titles(results));
        assertEquals("Coyoacán, Ciudad de México",
                ((TextView) item(results, 0).itemView.findViewById(R.id.subTitle)).getText().toString());

        // A result starts MapsResultActivity; building it from that intent gives one marker at the
        // result's coordinates and shows its type.
        item(results, 0).itemView.performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(MapsResultActivity.class.getName(), started.getComponent().getClassName());
        MapsResultActivity maps = Robolectric.buildActivity(MapsResultActivity.class, started).setup().get();
        GoogleMap map = ((SupportMapFragment) maps.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        assertTrue(AppRun.waitFor(() -> map.getMarkers().size() == 1));
        Marker m = map.getMarkers().get(0);
        assertEquals("Viveros de Coyoacán", m.getTitle());
        assertEquals(19.3539, m.getPosition().latitude, 1e-9);
        assertEquals(-99.1739, m.getPosition().longitude, 1e-9);
        assertEquals("Parque", ((TextView) maps.findViewById(R.id.tipo_tv)).getText().toString());
    }

    @Test
    public void shortTextIsNotSentAndLaterSearchesReplaceTypesAndResults() {
        MainActivity main = AppRun.launch();
        View root = open(main, 5, "Búsqueda");
        RecyclerView types = root.findViewById(R.id.busqueda_recyclerview);
        RecyclerView results = root.findViewById(R.id.busqueda_result_recyclerview);

        // "Mil" is not sent: no type list appears and no load dialog is added, whereas "Milpa"
        // gets a reply.
        search(root, "Mil");
        AppRun.waitFor(() -> true);
        assertNull(types.getAdapter());
        assertNull(main.getSupportFragmentManager().findFragmentByTag("load dialog"));

        search(root, "Milpa");
        assertTrue(AppRun.waitFor(() -> types.getAdapter() != null));
        assertEquals(Arrays.asList("Municipio", "Localidad"), titles(types));
        item(types, 1).itemView.performClick();
        assertEquals(Arrays.asList("Villa Milpa Alta"), titles(results));

        // A new search replaces the type list and hides the previous results until a type is
        // picked again.
        search(root, "volcan");
        assertTrue(AppRun.waitFor(() -> types.getAdapter().getItemCount() == 1));
        assertEquals(View.INVISIBLE, results.getVisibility());
        assertEquals(Arrays.asList("Volcán"), titles(types));
        item(types, 0).itemView.performClick();
        assertEquals(Arrays.asList("Volcán Teuhtli"), titles(results));

        // A name with no match leaves the type list with no items rather than the previous ones.
        search(root, "Tombuctu");
        assertTrue(AppRun.waitFor(() -> types.getAdapter().getItemCount() == 0));
    }
}
