/*
 * Tests the technology-package screens: a package list for the device's state or a picked state,
 * text filtering of that list, a paged detail view per package with a PDF download, and back
 * navigation to home. The helpers open the screen from drawer A, read the RecyclerView rows once
 * layout settles, tap rows by their text and pick a state through the state dialog. Each helper
 * waits with AppRun.waitFor because the lists fill asynchronously.
 */
package com.lantaza;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lantaza.fragments.PaqTecFragment;
import com.lantaza.fragments.PaqTecSubFragment;
import com.lantaza.fragments.PotProdFragment;
import com.lantaza.objs.EdoObj;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PaqTecTest {

    /**
     * Drawer A position 6 opens the packages screen; it counts as ready only once the fragment is
     * current and the state label has text.
     */
    private static MainActivity open() {
        MainActivity main = AppRun.launch();
        ((ListView) main.findViewById(R.id.list_drawer_a)).performItemClick(null, 6, 6);
        assertTrue(AppRun.waitFor(() -> SingleTon.getCurrentFragment() instanceof PaqTecFragment
                && ((TextView) main.findViewById(R.id.label)).length() > 0));
        return main;
    }

    private static List<String> rows(MainActivity main) {
        // Rows are read only after the RecyclerView has no layout pending, since a filter change
        // rebinds its children.
        AppRun.waitFor(() -> !((RecyclerView) main.findViewById(R.id.tecList)).isLayoutRequested());
        return AppRun.texts(main.findViewById(R.id.tecList));
    }

    /**
     * Clicks every shown child whose texts include the given text, so a text present in several
     * rows clicks all of them; rows not laid out are not children and cannot be tapped.
     */
    private static void tap(MainActivity main, String text) {
        RecyclerView list = (RecyclerView) main.findViewById(R.id.tecList);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppRun.texts(list.getChildAt(i)).contains(text)) list.getChildAt(i).performClick();
        }
    }

    private static void pickState(MainActivity main, String name) {
        main.findViewById(R.id.edoLabel).performClick();
        assertTrue(AppRun.screen(main).contains("Elige un estado"));
        // The dialog list is taken to follow the order of SingleTon.getEdos(): the matching index
        // there is the position clicked in edosList.
        for (int i = 0; i < SingleTon.getEdos().size(); i++) {
            EdoObj e = SingleTon.getEdos().get(i);
            if (e.nombre.equals(name)) ((ListView) main.findViewById(R.id.edosList)).performItemClick(null, i, i);
        }
        // Done when the label shows the picked name; the rows may still be updating, which rows()
        // waits for.
        AppRun.waitFor(() -> ((TextView) main.findViewById(R.id.label)).getText().toString().equals(name));
    }

    @Test
    public void packagesNearTheLocationFilterDetailPagesPdfAndBack() throws Exception {
        MainActivity main = open();
        // 19.43,-99.13 is nearest Cuauhtémoc (CDMX); the CDMX packages are both in Milpa Alta.
        assertEquals("Paquetes Tecnológicos", ((TextView) main.findViewById(R.id.imageLogo)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.edoLabel).getVisibility());
        assertEquals("Ciudad de México", ((TextView) main.findViewById(R.id.label)).getText().toString());
        // Each package row shows the product name and then the package name, so four texts mean
        // two packages.
        assertEquals(Arrays.asList("Maíz grano", "Maíz grano de temporal", "Nopalitos", "Nopal verdura"), rows(main));

        EditText search = (EditText) main.findViewById(R.id.search);
        search.setText("zzz");
        // Text matching no package leaves one message row, and tapping it keeps the list screen
        // instead of opening a detail.
        assertEquals(Arrays.asList("No se han encontrado productos"), rows(main));
        tap(main, "No se han encontrado productos");
        assertTrue(SingleTon.getCurrentFragment() instanceof PaqTecFragment);
        // Upper-case "NOPAL" still matches both nopal rows, so the filter ignores case.
        search.setText("NOPAL");
        assertEquals(Arrays.asList("Nopalitos", "Nopal verdura"), rows(main));
        tap(main, "Nopalitos");

        assertTrue(SingleTon.getCurrentFragment() instanceof PaqTecSubFragment);
        // The detail arrives while the app is in the background.
        AppRun.controller.pause().stop();
        ViewPager pager = (ViewPager) main.findViewById(R.id.subContent);
        assertTrue(AppRun.waitFor(() -> pager.getAdapter() != null));
        AppRun.controller.restart().resume();
        assertTrue(AppRun.waitFor(() -> AppRun.screen(main).contains("Milpa Alta")));
        assertEquals("Paquete Tecnológico", ((TextView) main.findViewById(R.id.imageLogo)).getText().toString());
        // The detail pager has four pages, and the prep, lab and cos buttons jump to pages 1, 2
        // and 3.
        assertEquals(4, pager.getAdapter().getCount());
        assertTrue(AppRun.screen(main).containsAll(Arrays.asList("Nopal verdura", "Ciudad de México", "Milpa Alta")));
        main.findViewById(R.id.prep).performClick();
        AppRun.waitFor(() -> pager.getCurrentItem() == 1);
        assertTrue(AppRun.screen(main).containsAll(Arrays.asList("Subsoleo y surcado en febrero.", "Marzo a mayo.")));
        main.findViewById(R.id.lab).performClick();
        AppRun.waitFor(() -> AppRun.screen(main).contains("Variedad Milpa Alta."));
        assertTrue(AppRun.screen(main).containsAll(Arrays.asList("Cladodios sanos de un año.", "40,000 pencas por hectárea.",
                "Temporal con riego de auxilio.", "Grana silvestre y pudrición: podas y caldo bordelés.")));
        main.findViewById(R.id.cos).performClick();
        AppRun.waitFor(() -> AppRun.screen(main).contains("Corte de brotes tiernos todo el año."));
        assertEquals(3, pager.getCurrentItem());

        Button down = (Button) main.findViewById(R.id.downButton);
        File pdf = new File(SingleTon.getCacheCarpet(), "paq2.pdf");
        // The cached PDF is deleted first so the click must really download it from the stub
        // server.
        pdf.delete();
        down.performClick();
        // The button is disabled while the download runs and enabled again when it ends, by which
        // time a view intent for the cached file has been started.
        assertFalse(down.isEnabled());
        assertTrue(AppRun.waitFor(down::isEnabled));
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/files/paq2.pdf")), Files.readAllBytes(pdf.toPath()));
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals(Uri.fromFile(pdf), view.getData());

        // The first back returns to the list with the filtered rows kept; the second returns home,
        // where the state label is hidden again.
        main.onBackPressed();
        AppRun.waitFor(() -> SingleTon.getCurrentFragment() instanceof PaqTecFragment && AppRun.screen(main).contains("Nopalitos"));
        assertTrue(SingleTon.getCurrentFragment() instanceof PaqTecFragment);
        main.onBackPressed();
        AppRun.waitFor(() -> SingleTon.getCurrentFragment() instanceof PotProdFragment);
        assertTrue(SingleTon.getCurrentFragment() instanceof PotProdFragment);
        assertEquals("Potencial productivo", ((TextView) main.findViewById(R.id.imageLogo)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.edoLabel).getVisibility());
    }

    @Test
    public void stateLabelPicksAStateAndOneWithoutPackagesShowsTheMessage() {
        MainActivity main = open();
        main.findViewById(R.id.edoLabel).performClick();
        // Pausing and resuming with the state dialog open keeps it, since pickState then finds its
        // title still on screen.
        AppRun.controller.pause().resume();
        pickState(main, "Sinaloa");
        assertFalse(AppRun.screen(main).contains("Elige un estado"));
        assertEquals(Arrays.asList("Maíz grano", "Maíz grano de riego", "Jitomate", "Jitomate en invernadero"), rows(main));

        pickState(main, "Aguascalientes");
        // A state with no packages gives a single message row naming the state, and tapping it
        // opens nothing.
        assertEquals(Arrays.asList("No hay paquetes tecnológicos para Aguascalientes"), rows(main));
        tap(main, "No hay paquetes tecnológicos para Aguascalientes");
        assertTrue(SingleTon.getCurrentFragment() instanceof PaqTecFragment);
    }
}
