/*
 * Two tests start screens directly and check that each works on its own. The token test places
 * TokenFragment into MainActivity's content layout with arguments and asks for a code. It reads
 * the code from the mail text that the back-end stub keeps in BackendServer.lastMail. It then
 * sends a wrong code and the right one, and waits for each reply's toast.
 */
package com.lantaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.lantaza.fragments.TokenFragment;
import com.lantaza.stub.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Screens the app never opens still run through their own code when started directly. */
@RunWith(RobolectricTestRunner.class)
public class UnreachedScreensTest {

    @Test
    public void tokenScreenSendsAndConfirmsTheCode() {
        MainActivity main = AppRun.launch();
        TokenFragment token = new TokenFragment();
        Bundle args = new Bundle();
        // lay gets the same container id that the fragment is added to below.
        args.putInt("lay", R.id.contentLay);
        args.putString("email", "demo@lantaza.mx");
        token.setArguments(args);
        main.getSupportFragmentManager().beginTransaction().add(R.id.contentLay, token).commitNow();

        main.findViewById(R.id.tokenBtn).performClick();
        assertTrue(AppRun.waitFor(() -> BackendServer.lastMail != null && BackendServer.lastMail.contains("demo@lantaza.mx")));
        // Keeps the six digits after ": " in the mail text; (?s) lets .* span line breaks.
        String code = BackendServer.lastMail.replaceAll("(?s).*: (\\d{6}).*", "$1");

        ((EditText) main.findViewById(R.id.token_et)).setText(code + "9");
        // The appended 9 gives a seven-digit code, which must be refused.
        main.findViewById(R.id.tokenEnviarBtn).performClick();
        assertTrue(AppRun.waitFor(() -> "El código no es válido".equals(ShadowToast.getTextOfLatestToast())));

        ((EditText) main.findViewById(R.id.token_et)).setText(code);
        main.findViewById(R.id.tokenEnviarBtn).performClick();
        assertTrue(AppRun.waitFor(() -> "Su cuenta ha sido validada".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void searchAndMapActivitiesStartOnTheirOwn() {
        // setup() takes each activity through create, start and resume before it is read.
        BusquedaActivity busqueda = Robolectric.buildActivity(BusquedaActivity.class).setup().get();
        assertTrue(busqueda.getSupportActionBar() != null);
        MapsProvComActivity maps = Robolectric.buildActivity(MapsProvComActivity.class).setup().get();
        assertEquals("¿Qué puedo producir?", ((TextView) maps.findViewById(R.id.imageLogo)).getText().toString());
    }
}
