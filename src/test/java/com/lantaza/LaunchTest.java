/*
 * Drives the app's start-up and first screens under Robolectric against a stub backend started
 * through AppRun. It covers the splash screen's version check and permission request, the home
 * screen built for the nearest municipality, the GPS dialog, the contact screen and the manual
 * download. Each test builds activities with Robolectric or AppRun.launch and acts on their views.
 * It then reads the results through shadows: the next started intent, the latest toast or dialog,
 * and SingleTon's current fragment and settings. The splash's version result travels through the
 * "version" setting: one test sees the splash write it, and another writes it itself before the
 * splash reads it.
 */
package com.lantaza;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lantaza.fragments.PotProdFragment;
import com.lantaza.stub.BackendServer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * Store page for the app; every path that sends the user to update is checked against this
     * exact URI.
     */
    private static final Uri STORE = Uri.parse("market://details?id=com.lantaza");

    @Test
    public void splashChecksVersionGetsTokenAndOpensTheHomeScreen() {
        MainActivity main = AppRun.launch();
        assertTrue(SingleTon.getCurrentFragment() instanceof PotProdFragment);
        assertEquals("Potencial productivo", ((TextView) main.findViewById(R.id.imageLogo)).getText().toString());
        // The home content fills in after the screen appears, so the test waits for more than
        // three texts instead of reading them at once.
        assertTrue(AppRun.waitFor(() -> AppRun.screen(main).size() > 3));
        System.out.println(AppRun.screen(main));
    }

    @Test
    public void otherServerVersionShowsTheUpdateDialogAndGoesNoFurther() {
        BackendServer server = AppRun.startServer();
        AppRun.device(AppRun.LAT, AppRun.LON);
        // A version different from the app's own makes the check fail; the finally block restores
        // 12 so later tests see the matching version again.
        server.setVersion(13);
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            assertTrue(AppRun.waitFor(() -> splash.getSupportFragmentManager().findFragmentByTag("version dialog") != null));
            // Four seconds of main-looper time pass with no further start, which shows the failed
            // check holds the splash on screen instead of moving on later.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            assertFalse(splash.isFinishing());
            assertNull(shadowOf(splash).getNextStartedActivity());
            // The failed result is stored as false under "version", the setting the offline test
            // reads in place of the server.
            assertFalse(SingleTon.getSettings().getBoolean("version", true));
            DialogFragment d = (DialogFragment) splash.getSupportFragmentManager().findFragmentByTag("version dialog");
            // The dialog's update button is the way on, and it opens the store URI.
            d.getDialog().findViewById(R.id.update_btn).performClick();
            assertEquals(STORE, shadowOf(splash).getNextStartedActivity().getData());
        } finally {
            server.setVersion(12); // the value in data.json and the manifest
        }
    }

    @Test
    public void offlineTheStoredVersionResultDecides() {
        AppRun.device(AppRun.LAT, AppRun.LON);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is reported as disconnected WiFi, so the splash cannot reach the server and
        // must rely on the stored "version" setting.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));

        // A stored true lets the splash finish and start MainActivity.
        SingleTon.savePreferences("version", true);
        SplashActivity ok = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(AppRun.waitFor(ok::isFinishing));
        assertEquals(MainActivity.class.getName(), shadowOf(ok).getNextStartedActivity().getComponent().getClassName());

        // With false stored, the store opens at once during setup with no waiting, and the splash
        // then stays open with no further start even after four seconds.
        SingleTon.savePreferences("version", false);
        SplashActivity old = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(STORE, shadowOf(old).getNextStartedActivity().getData());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertFalse(old.isFinishing());
        assertNull(shadowOf(old).getNextStartedActivity());
    }

    @Test
    public void deniedPermissionsStillOpenTheApp() {
        AppRun.startServer();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash asks for permissions during setup; every requested permission is answered
        // with denied, using the same request code.
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        int[] denied = new int[asked.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
        // Denial is not fatal: the splash still finishes and opens MainActivity.
        assertTrue(AppRun.waitFor(splash::isFinishing));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void homeShowsTheNearestMunicipalityProductsByPotentialAndTogglesTheTutorial() {
        // Nearest municipality in data.json to this point: Milpa Alta; Nopalitos and Maíz grano are profitable there.
        MainActivity main = AppRun.launch(19.19, -99.02);
        // The list is read only after the municipality name appears, since it arrives
        // asynchronously after launch.
        assertTrue(AppRun.waitFor(() -> AppRun.screen(main).contains("Milpa Alta")));
        // The expected screen lists the state, the municipality, and each product with its
        // potential from high to low, then repeats the profitable subset.
        assertEquals(Arrays.asList("Ciudad de México", "Milpa Alta", "Productos que puedes producir aquí",
                "Nopalitos", "Potencial Alto", "Maíz grano", "Potencial Medio", "Frijol", "Potencial Medio",
                "Aguacate", "Potencial Bajo", "Productos rentables en tu municipio",
                "Nopalitos", "Potencial Alto", "Maíz grano", "Potencial Medio"), AppRun.screen(main));
        // Each prodList row has a background view whose colour follows its potential: the Alto row
        // and the Bajo row differ, and the two Medio rows share one colour.
        ViewGroup rows = main.findViewById(R.id.prodList);
        List<Integer> colours = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            colours.add(((ColorDrawable) rows.getChildAt(i).findViewById(R.id.back).getBackground()).getColor());
        }
        assertEquals(Arrays.asList(Color.parseColor("#4e7a54"), Color.parseColor("#d4a017"), Color.parseColor("#d4a017"),
                Color.parseColor("#b5473a")), colours);

        String tuto = main.getString(R.string.tuto_title);
        // The action button toggles the tutorial: the first click shows its title and the second
        // hides it.
        main.findViewById(R.id.actionBtn).performClick();
        assertTrue(AppRun.screen(main).contains(tuto));
        main.findViewById(R.id.actionBtn).performClick();
        assertFalse(AppRun.screen(main).contains(tuto));
    }

    @Test
    public void gpsOffShowsTheGpsDialogInsteadOfTheScreens() {
        AppRun.startServer();
        AppRun.device(AppRun.LAT, AppRun.LON);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // With both providers off there is no location source, and MainActivity answers with the
        // GPS dialog.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(AppRun.waitFor(splash::isFinishing));
        // MainActivity is built from the exact intent the splash started, so it receives whatever
        // the splash put in it.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup();
        MainActivity main = c.get();
        shadowOf(Looper.getMainLooper()).idle();

        // While the dialog shows, no fragment is current and the content container is empty.
        DialogFragment gps = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("gps dialog");
        assertTrue(gps.getDialog().isShowing());
        assertNull(SingleTon.getCurrentFragment());
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.contentLay)).getChildCount());
        // Back is pressed first; the positive button still works afterwards and opens the
        // location-source settings screen.
        main.onBackPressed();
        ((android.support.v7.app.AlertDialog) gps.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // After GPS is enabled, a pause and resume is enough for the activity to load the home
        // fragment and fill in the state text.
        c.pause().resume();
        assertTrue(SingleTon.getCurrentFragment() instanceof PotProdFragment);
        assertTrue(AppRun.waitFor(() -> ((TextView) main.findViewById(R.id.edoText)).length() > 0));
    }

    @Test
    public void contactOpensMailAndDialerAndShowsTheTerms() {
        MainActivity main = AppRun.launch();
        // A Gmail compose activity is registered for plain-text ACTION_SEND; the mail intent is
        // later expected to target exactly this component.
        ResolveInfo gmail = new ResolveInfo();
        gmail.activityInfo = new ActivityInfo();
        gmail.activityInfo.packageName = "com.google.android.gm";
        gmail.activityInfo.name = "com.google.android.gm.ComposeActivityGmail";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), gmail);
        // Drawer B position 1 is the contact screen.
        drawerB(main, 1);
        assertEquals("Contáctanos", ((TextView) main.findViewById(R.id.imageLogo)).getText().toString());
        assertTrue(AppRun.screen(main).containsAll(Arrays.asList("contacto@example.com", "5550000000")));

        main.findViewById(R.id.mailLay).performClick();
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"contacto@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Contacto", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(new ComponentName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail"), mail.getComponent());

        main.findViewById(R.id.phoneLay).performClick();
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:5550000000"), dial.getData());

        main.findViewById(R.id.term).performClick();
        AlertDialog terms = ShadowAlertDialog.getLatestAlertDialog();
        // The title is compared verbatim, leading space included.
        assertEquals(" Términos y condiciones", shadowOf(terms).getTitle().toString());
        assertEquals(main.getString(R.string.terms_txt), ((TextView) terms.findViewById(R.id.textmsg)).getText().toString());
        // The exit button in the dialog's own layout closes it.
        terms.findViewById(R.id.button_exit).performClick();
        assertFalse(terms.isShowing());
    }

    @Test
    public void manualSuggestsAViewerOrDownloadsAndOpensThePdf() throws Exception {
        MainActivity main = AppRun.launch();
        // Drawer B position 0 is the manual; with no app able to view PDFs, only a toast
        // suggesting one appears and nothing is started.
        drawerB(main, 0);
        assertEquals(main.getString(R.string.msg_suggest_install_pdf), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        ComponentName viewer = new ComponentName("org.example.pdf", "org.example.pdf.Viewer");
        IntentFilter pdfFilter = new IntentFilter(Intent.ACTION_VIEW);
        pdfFilter.addCategory(Intent.CATEGORY_DEFAULT);
        pdfFilter.addDataType("application/pdf");
        // A viewer activity with an ACTION_VIEW filter for application/pdf in the default category
        // makes a PDF viewer resolvable, so the second tap downloads and opens the file.
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(viewer, pdfFilter);
        drawerB(main, 0);
        // The download runs asynchronously, so the test waits until a start is queued, peeking so
        // the intent stays available for getNextStartedActivity.
        assertTrue(AppRun.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null));
        Intent open = shadowOf(main).getNextStartedActivity();
        // The file lands at ProgramasLantaza/Manual.pdf on external storage and must match the
        // stub server's copy byte for byte.
        File pdf = new File(Environment.getExternalStorageDirectory(), "ProgramasLantaza/Manual.pdf");
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.fromFile(pdf), open.getData());
        assertEquals("application/pdf", open.getType());
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/files/Manual.pdf").toPath()),
                Files.readAllBytes(pdf.toPath()));
    }

    /**
     * Clicks a drawer B row, passing the view the adapter builds for that position as the clicked
     * view, then idles the main looper so work the click posts has run before the caller asserts.
     */
    private static void drawerB(MainActivity main, int position) {
        ListView list = main.findViewById(R.id.list_drawer_b);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
