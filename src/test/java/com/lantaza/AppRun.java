package com.lantaza;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lantaza.stub.BackendServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Runs the app as a user does: the back-end stand-in on the ports the app's settings name, GPS on, Splash then Main. */
public final class AppRun {

    public static final double LAT = 19.43, LON = -99.13;
    /** The last launched MainActivity's lifecycle, to send it to the background and back. */
    public static ActivityController<MainActivity> controller;

    private AppRun() { }

    public static BackendServer startServer() {
        Context c = RuntimeEnvironment.getApplication();
        return BackendServer.start(Uri.parse(c.getString(R.string.url_pdf_manual)).getPort(),
                Uri.parse(c.getString(R.string.base_url)).getPort());
    }

    /** Grants the permissions SplashActivity asks for and puts the GPS fix at lat, lon. */
    public static void device(double lat, double lon) {
        Context c = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LocationManager lm = (LocationManager) c.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(l);
    }

    /** Starts the server and the app at the default point; returns MainActivity once the home screen is filled. */
    public static MainActivity launch() {
        return launch(LAT, LON);
    }

    /** The same with the GPS fix at lat, lon. */
    public static MainActivity launch(double lat, double lon) {
        settle();
        startServer();
        device(lat, lon);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(splash::isFinishing);
        Intent next = shadowOf(splash).getNextStartedActivity();
        controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        MainActivity main = controller.get();
        waitFor(() -> ((TextView) main.findViewById(R.id.edoText)).length() > 0);
        return main;
    }

    /** Lets requests that an earlier test left in flight end, and runs their replies to its gone screens. */
    private static void settle() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 20000;
        try {
            while (pool.getActiveCount() > 0 && System.currentTimeMillis() < end) Thread.sleep(20);
        } catch (InterruptedException e) {
            return;
        }
        try {
            shadowOf(Looper.getMainLooper()).idle();
        } catch (RuntimeException e) {
            System.out.println("reply to an earlier test's screen: " + e);
        }
    }

    /** Runs the main looper (and its clock) until cond holds; false after 20 s of real time. */
    public static boolean waitFor(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (cond.getAsBoolean()) return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    /** The texts of the shown TextViews under v, in order. */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v.getVisibility() != View.VISIBLE) return out;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    public static List<String> screen(MainActivity a) {
        return texts(a.findViewById(R.id.contentLay));
    }
}
