/*
 * Drives the account flows end to end under Robolectric. Each test launches the app through AppRun
 * with BackendServer running, acts only through drawers, form fields and buttons, and reads
 * results from toasts, the drawer header, drawer b's entries and the encrypted preferences. Server
 * replies land later, so every click that reaches the server is followed by AppRun.waitFor. The
 * helpers look for views in the current fragment, so each step needs its screen showing. The token
 * tests shorten BackendServer's token lifetime or make it forget tokens to force renewals.
 */
package com.lantaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lantaza.fragments.EditFragment;
import com.lantaza.fragments.LoginFragment;
import com.lantaza.fragments.PotProdFragment;
import com.lantaza.objs.MenuObj;
import com.lantaza.objs.PrecFutObj;
import com.lantaza.stub.BackendServer;
import com.lantaza.utils.Encript;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Log in, register, edit profile, log out and token renewal, from the drawer's entries. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * DEMO is an account the tests expect BackendServer to know already, under the name Juan
     * Pérez; the other users are registered fresh.
     */
    private static final String DEMO = "demo@lantaza.mx", DEMO_PASS = "demo1234";
    /**
     * These are drawer b's titles in each state: index 2 opens login or the profile editor, and
     * index 3, present only when logged in, logs out.
     */
    private static final List<String> LOGGED_OUT = Arrays.asList("Manual", "Contáctanos", "Iniciar sesión");
    private static final List<String> LOGGED_IN = Arrays.asList("Manual", "Contáctanos", "Editar perfil", "Cerrar sesión");

    @Test
    public void logInShowsTheUserInTheHeaderAndMenu() {
        MainActivity main = AppRun.launch();
        assertEquals("Bienvenido Juan", logIn(main, DEMO, DEMO_PASS));
        assertEquals("Juan Pérez", text(main, R.id.name));
        assertEquals(DEMO, text(main, R.id.perfil));
        assertEquals(LOGGED_IN, menuB(main));
        assertTrue(SingleTon.getCurrentFragment() instanceof PotProdFragment);
        // The stored login JSON must hold the mail but neither the password nor the session token,
        // which pref reads decrypted from its own key.
        String stored = SingleTon.getSettings().getString("loginJson", "");
        assertTrue(stored.contains(DEMO));
        assertFalse(stored.contains(DEMO_PASS));
        assertFalse(stored.contains(pref("tok")));
    }

    @Test
    public void logInRefusesEmptyFieldsAWrongPasswordAndAnUnknownMail() {
        MainActivity main = AppRun.launch();
        // An empty mail is the message shown first, even though the password is empty too.
        assertEquals(main.getString(R.string.must_enter_username), logIn(main, "", ""));
        assertEquals(main.getString(R.string.must_enter_password), logIn(main, DEMO, ""));
        assertEquals("Correo o contraseña incorrectos", logIn(main, DEMO, "otra"));
        assertEquals("Bienvenido", text(main, R.id.name));
        assertEquals(LOGGED_OUT, menuB(main));
        assertEquals("El correo no está registrado", forgot("nadie@correo.mx"));
    }

    @Test
    public void forgottenPasswordIsMailedAndLogsIn() {
        MainActivity main = AppRun.launch();
        String mail = newMail();
        register(main, "Rosa", mail, "clave123");
        assertEquals("Rosa ha cerrado sesión", logOut(main));
        // Logging out makes drawer b entry 2 open the login screen again, where the
        // forgotten-password dialog is.
        drawerB(main, 2);
        assertEquals("Se ha enviado la nueva contraseña al correo ingresado.", forgot(mail));
        assertTrue(BackendServer.lastMail.startsWith("Para: " + mail + "\n"));
        // The new password is the text after the mail body's last ": "; the old password is then
        // refused, so the mailed one replaced it.
        String pass = BackendServer.lastMail.substring(BackendServer.lastMail.lastIndexOf(": ") + 2);
        assertEquals("Correo o contraseña incorrectos", logIn(main, mail, "clave123"));
        assertEquals("Bienvenido Rosa", logIn(main, mail, pass));
        assertEquals(mail, text(main, R.id.perfil));
    }

    @Test
    public void registerLogsTheNewUserIn() {
        MainActivity main = AppRun.launch();
        String mail = newMail();
        register(main, "Ana", mail, "clave123");
        assertEquals("Ana", text(main, R.id.name));
        assertEquals(mail, text(main, R.id.perfil));
        assertEquals(LOGGED_IN, menuB(main));
        assertTrue(SingleTon.getCurrentFragment() instanceof PotProdFragment);
        String stored = SingleTon.getSettings().getString("loginJson", "");
        assertTrue(stored.contains(mail));
        assertFalse(stored.contains("clave123"));
    }

    @Test
    public void registerRejectsBadFieldsAndAMailAlreadyUsed() {
        MainActivity main = AppRun.launch();
        drawerB(main, 2);
        click(in(R.id.newUser));
        // The checks fire in order: the form is fixed one field at a time, and each button press
        // must show the next message, so reordering the validations breaks this test; a 9-digit
        // phone and a 4-digit postal code are the near misses.
        assertEquals("Debes ingresar tu nombre completo, por favor.", toastOf(in(R.id.btn_signup)));
        set(R.id.input_name, "Ana");
        set(R.id.input_email, "ana@");
        assertEquals("Correo electrónico no válido.", toastOf(in(R.id.btn_signup)));
        set(R.id.input_email, DEMO);
        set(R.id.input_phone, "551234567");
        assertEquals("El teléfono deberá contener 10 dígitos.", toastOf(in(R.id.btn_signup)));
        set(R.id.input_phone, "5512345678");
        set(R.id.input_cp, "0400");
        assertEquals("El código postal deberá ser de 5 dígitos.", toastOf(in(R.id.btn_signup)));
        set(R.id.input_cp, "04000");
        set(R.id.input_password, "clave123");
        set(R.id.input_password_confirm, "clave124");
        assertEquals("Las contraseñas no coinciden", toastOf(in(R.id.btn_signup)));
        set(R.id.input_password_confirm, "clave123");
        // With every field valid, the unchecked terms box is the only thing left to refuse.
        assertEquals("Debes aceptar términos y condiciones, por favor.", toastOf(in(R.id.btn_signup)));
        ((CheckBox) in(R.id.ter_con_check)).setChecked(true);
        // Only this press gets a server reply, which refuses DEMO's mail as taken and logs no one
        // in.
        assertEquals("El correo ya está registrado", toastOf(in(R.id.btn_signup)));
        assertEquals(LOGGED_OUT, menuB(main));
    }

    @Test
    public void editProfileChecksTheFieldsAndSavesOnTheServer() {
        MainActivity main = AppRun.launch();
        String mail = newMail();
        register(main, "Ana", mail, "clave123");
        drawerB(main, 2);
        // Once a user is logged in, drawer b entry 2 opens EditFragment, prefilled with the phone
        // given at registration.
        assertTrue(SingleTon.getCurrentFragment() instanceof EditFragment);
        assertEquals("5512345678", text(main, R.id.input_phone));
        set(R.id.input_phone, "551234");
        assertEquals("El teléfono deberá contener 10 dígitos.", toastOf(in(R.id.btn_signup)));
        set(R.id.input_phone, "5512345678");
        set(R.id.input_cp, "0400");
        // The edit form's postal-code message has no final period, unlike the registration one,
        // and each assertion matches its text exactly.
        assertEquals("El código postal deberá ser de 5 dígitos", toastOf(in(R.id.btn_signup)));
        set(R.id.input_cp, "04000");
        // Toggling per_fis_btn, otro_pais_btn and mex_btn before returning to per_fis_btn must
        // still leave the curp field in use for the check that follows.
        click(in(R.id.per_fis_btn));
        click(in(R.id.otro_pais_btn));
        click(in(R.id.mex_btn));
        click(in(R.id.per_fis_btn));
        set(R.id.curp, "GODE561231HDFARN09");
        // This CURP is refused, while the one set later, which differs in a single letter, is
        // accepted.
        assertEquals("CURP no válida.", toastOf(in(R.id.btn_signup)));
        // per_mor_btn switches the form to razon_txt and rfc, where an eight-character RFC is
        // refused; per_fis_btn then brings the curp field back.
        click(in(R.id.per_mor_btn));
        set(R.id.razon_txt, "Agro Ruiz");
        set(R.id.rfc, "ARU68052");
        assertEquals("RFC no válido.", toastOf(in(R.id.btn_signup)));
        click(in(R.id.per_fis_btn));
        set(R.id.curp, "GODE561231HDFRRN09");
        set(R.id.input_name, "Ana Ruiz");
        // The server forgets its tokens, so the save must renew the session first; a success toast
        // shows that renewal and update worked together.
        AppRun.startServer().forgetTokens();
        assertEquals("El usuario se actualizó correctamente", toastOf(in(R.id.btn_signup)));
        assertEquals("Ana Ruiz", text(main, R.id.name));
        assertTrue(AppRun.waitFor(() -> SingleTon.getCurrentFragment() instanceof PotProdFragment));

        assertEquals("Ana Ruiz ha cerrado sesión", logOut(main));
        // Logging out and back in reloads the profile from the server, so the CURP and the
        // selected per_fis_btn prove that the update was stored there.
        assertEquals("Bienvenido Ana Ruiz", logIn(main, mail, "clave123"));
        drawerB(main, 2);
        assertEquals("GODE561231HDFRRN09", text(main, R.id.curp));
        assertTrue(in(R.id.per_fis_btn).isSelected());
    }

    @Test
    public void logOutRestoresTheHeaderAndStoresAnAnonymousToken() {
        MainActivity main = AppRun.launch();
        logIn(main, DEMO, DEMO_PASS);
        String tok = pref("tok");
        assertEquals("Juan ha cerrado sesión", logOut(main));
        assertEquals("Bienvenido", text(main, R.id.name));
        assertEquals("", text(main, R.id.perfil));
        assertEquals(LOGGED_OUT, menuB(main));
        assertFalse(SingleTon.getSettings().getBoolean("userLogin", true));
        assertFalse(pref("tok").isEmpty());
        assertNotEquals(tok, pref("tok"));
        assertEquals("", pref("ref"));
    }

    @Test
    public void expiredSessionTokenIsRefreshedAndTheRequestReplayed() {
        MainActivity main = AppRun.launch();
        // Tokens issued during this login live 2 s; finally restores 3600 s so later renewals and
        // tests get normal tokens even if the login fails.
        BackendServer.setTokenLifetime(2);
        try {
            logIn(main, DEMO, DEMO_PASS);
        } finally {
            BackendServer.setTokenLifetime(3600);
        }
        // This waits 2.5 s of real time, past the 2 s lifetime, while waitFor keeps running the
        // main looper.
        long expired = System.currentTimeMillis() + 2500;
        assertTrue(AppRun.waitFor(() -> System.currentTimeMillis() > expired));
        String tok = pref("tok"), ref = pref("ref");
        assertFalse(ref.isEmpty());
        // Both tokens must change and the rows still load, showing the expired request was renewed
        // and sent again without a logout.
        assertFuturesShown(main);
        assertNotEquals(tok, pref("tok"));
        assertNotEquals(ref, pref("ref"));
        assertEquals("Juan Pérez", text(main, R.id.name));
    }

    @Test
    public void aRefusedTokenRequestDoesNotHoldBackTheNextRenewal() {
        MainActivity main = AppRun.launch();
        logIn(main, DEMO, DEMO_PASS);
        // The stored password no longer matches the server's, and the tokens are forgotten, so the
        // renewal on the next request is refused.
        SingleTon.savePass("otra");  // changed on another device
        AppRun.startServer().forgetTokens();
        ((ListView) main.findViewById(R.id.list_drawer_a)).performItemClick(null, 4, 4);
        // The refusal's toast carries the prefix "ENT:", and the load dialog must close before the
        // next request starts.
        assertTrue(AppRun.waitFor(() -> "ENT: Correo o contraseña incorrectos".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(AppRun.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("load dialog") == null));
        SingleTon.savePass(DEMO_PASS);  // and changed back
        ((ListView) main.findViewById(R.id.list_drawer_a)).performItemClick(null, 0, 0);
        // With the password restored, a drawer a request must renew and load again, so the earlier
        // refused renewal left nothing blocking it.
        assertFuturesShown(main);
        assertEquals("Juan Pérez", text(main, R.id.name));
    }

    @Test
    public void unknownAnonymousTokenIsReplacedAndTheRequestReplayed() {
        MainActivity main = AppRun.launch();
        // Waiting for the home screen lets the launch's own requests finish with the valid token
        // before the unknown one is written.
        assertTrue(AppRun.waitFor(() -> AppRun.screen(main).size() > 3));
        // The token is stored encrypted, as the app stores it, so the app reads the plain text
        // desconocido.
        SingleTon.getEditor().putString("tok", Encript.encrypt("desconocido", SingleTon.mContext)).commit();
        assertFuturesShown(main);
        assertNotEquals("desconocido", pref("tok"));
        assertFalse(pref("tok").isEmpty());
        assertEquals("", pref("ref"));
    }

    /** Drawer a 4 (Precios futuros): an option-1 call whose rows come from data.json's preciosinter. */
    private static void assertFuturesShown(MainActivity main) {
        ((ListView) main.findViewById(R.id.list_drawer_a)).performItemClick(null, 4, 4);
        // The list view and its adapter appear only after the reply, so both must exist before the
        // rows are read.
        assertTrue(AppRun.waitFor(() -> main.findViewById(R.id.tecList) != null
                && ((ListView) main.findViewById(R.id.tecList)).getAdapter() != null));
        ListAdapter a = ((ListView) main.findViewById(R.id.tecList)).getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < a.getCount(); i++) rows.add(((PrecFutObj) a.getItem(i)).nombre);
        assertEquals(Arrays.asList("Maíz amarillo (CBOT)", "Trigo (CBOT)", "Café arábica (ICE)", "Azúcar No. 11 (ICE)",
                "Precios de referencia; no son una oferta de compra."), rows);
    }

    private static String newMail() {
        // System.nanoTime gives each call a new address, so repeated registrations do not collide.
        return "u" + System.nanoTime() + "@correo.mx";
    }

    private static void register(MainActivity main, String nombre, String mail, String pass) {
        drawerB(main, 2);
        click(in(R.id.newUser));
        set(R.id.input_name, nombre);
        set(R.id.input_email, mail);
        set(R.id.input_phone, "5512345678");
        set(R.id.input_cp, "04000");
        set(R.id.input_password, pass);
        set(R.id.input_password_confirm, pass);
        ((CheckBox) in(R.id.ter_con_check)).setChecked(true);
        assertEquals("Bienvenido " + nombre, toastOf(in(R.id.btn_signup)));
        assertTrue(AppRun.waitFor(() -> SingleTon.getCurrentFragment() instanceof PotProdFragment));
    }

    private static String logIn(MainActivity main, String mail, String pass) {
        // Drawer b is opened only when the login screen is not already up, so retries after a
        // refusal reuse the same form.
        if (!(SingleTon.getCurrentFragment() instanceof LoginFragment)) drawerB(main, 2);
        set(R.id.editUser, mail);
        set(R.id.editPass, pass);
        return toastOf(in(R.id.loginBtn));
    }

    private static String logOut(MainActivity main) {
        // Counting toasts first makes the wait end on the logout toast, not on one shown earlier.
        int n = ShadowToast.shownToastCount();
        ((ListView) main.findViewById(R.id.list_drawer_b)).performItemClick(null, 3, 3);
        assertTrue(AppRun.waitFor(() -> ShadowToast.shownToastCount() > n));
        return ShadowToast.getTextOfLatestToast();
    }

    /** On the login screen: "¿Olvidaste tu contraseña?", the mail, "Enviar"; returns the reply's toast. */
    private static String forgot(String mail) {
        // The dialog's views are reached through ShadowDialog, because in() searches only the
        // fragment's view.
        click(in(R.id.forgotPass));
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.input_email_recupera)).setText(mail);
        return toastOf(ShadowDialog.getLatestDialog().findViewById(R.id.enviar_button));
    }

    private static void drawerB(MainActivity main, int position) {
        ((ListView) main.findViewById(R.id.list_drawer_b)).performItemClick(null, position, position);
        // Idling the main looper runs the fragment change, so later in() calls find the new
        // screen's views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> menuB(MainActivity main) {
        ListAdapter a = ((ListView) main.findViewById(R.id.list_drawer_b)).getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < a.getCount(); i++) out.add(((MenuObj) a.getItem(i)).title);
        return out;
    }

    /** Clicks v and returns the toast it leads to, waiting for the server's reply when there is one. */
    private static String toastOf(View v) {
        int n = ShadowToast.shownToastCount();
        v.performClick();
        assertTrue(AppRun.waitFor(() -> ShadowToast.shownToastCount() > n));
        return ShadowToast.getTextOfLatestToast();
    }

    private static void click(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View in(int id) {
        return SingleTon.getCurrentFragment().getView().findViewById(id);
    }

    private static void set(int id, String s) {
        ((TextView) in(id)).setText(s);
    }

    private static String text(MainActivity main, int id) {
        View v = main.findViewById(id);
        // Activity-level views such as the drawer header are tried first, falling back to the
        // current fragment.
        return ((TextView) (v != null ? v : in(id))).getText().toString();
    }

    private static String pref(String key) {
        // A missing key reads as "", and Encript.decrypt returns "" for "", so an absent token and
        // an empty one look the same.
        return Encript.decrypt(SingleTon.getSettings().getString(key, ""), SingleTon.mContext);
    }
}
