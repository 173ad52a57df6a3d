/*
 * Each test calls one static helper with fixed inputs and checks its result; no screen is opened.
 * The CURP and RFC cases change one part at a time from a valid value, so each rejection points to
 * a single rule. The login tests write a loginJson string through SingleTon's editor and commit it
 * before calling parseJsonLogin, then read the rebuilt UserObj; parsing reads what was committed,
 * so the order matters.
 */
package com.lantaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lantaza.objs.UserObj;
import com.lantaza.utils.CurpUtil;
import com.lantaza.utils.Encript;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules the screens rest on: identity formats (profile edit), stored-token cipher, accent-free
 * search, and the login rebuilt from the preferences at start.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    // ---- CURP (18 characters) and RFC (12 company, 13 person) ----

    @Test
    public void curpAcceptsBothCenturiesAndRejectsEachBrokenPart() {
        // Birth years 56 and 05 cover both centuries; character 17 is 0 here and A in the next
        // value, so it may be a digit or a letter.
        assertTrue(CurpUtil.validarCURP("GODE561231HDFRRN09"));
        assertTrue(CurpUtil.validarCURP("MAGA050315MJCRRNA4"));
        assertFalse(CurpUtil.validarCURP("GODE561231HDFRRN0"));   // 17 characters
        assertFalse(CurpUtil.validarCURP("GBDE561231HDFRRN09"));  // second letter not a vowel
        assertFalse(CurpUtil.validarCURP("GODE561331HDFRRN09"));  // month 13
        assertFalse(CurpUtil.validarCURP("GODE561232HDFRRN09"));  // day 32
        assertFalse(CurpUtil.validarCURP("GODE561231XDFRRN09"));  // sex
        assertFalse(CurpUtil.validarCURP("GODE561231HXXRRN09"));  // state
        assertFalse(CurpUtil.validarCURP("GODE561231HDFARN09"));  // vowel among the consonants
        assertFalse(CurpUtil.validarCURP("GODE561231HDFRRN0A"));  // check digit
        // Lowercase is rejected, so input has to be uppercased before it is checked.
        assertFalse(CurpUtil.validarCURP("gode561231hdfrrn09"));
        // An empty string gives false, not an exception.
        assertFalse(CurpUtil.validarCURP(""));
    }

    @Test
    public void rfcAcceptsPersonAndCompanyAndRejectsBrokenOnes() {
        // The first value has 13 characters and the next two have 12. The third shows that & is
        // accepted among the letters and that the last character may be a letter.
        assertTrue(CurpUtil.validarRFC("GODE561231GR8"));
        assertTrue(CurpUtil.validarRFC("ABC680524P76"));
        assertTrue(CurpUtil.validarRFC("A&C680524P7A"));
        assertFalse(CurpUtil.validarRFC("AB680524P76"));     // 11 characters
        assertFalse(CurpUtil.validarRFC("GODEX561231GR8"));  // 14 characters
        assertFalse(CurpUtil.validarRFC("GODE561301GR8"));   // month 13
        assertFalse(CurpUtil.validarRFC("GODE561200GR8"));   // day 00
        assertFalse(CurpUtil.validarRFC("GODE561231GRB"));   // check character
        assertFalse(CurpUtil.validarRFC(""));
    }

    // ---- Cipher of the stored tokens ----

    @Test
    public void cipherRoundTripsAndKeepsEmptyEmpty() {
        Context context = RuntimeEnvironment.getApplication();
        String plain = "a1b2-tóken";
        String stored = Encript.encrypt(plain, context);
        assertNotEquals(plain, stored);
        assertNotEquals(stored, Encript.encrypt(plain, context)); // fresh IV each time
        assertEquals(plain, Encript.decrypt(stored, context));
        // Empty input stays empty in both directions.
        assertEquals("", Encript.encrypt("", context));
        assertEquals("", Encript.decrypt("", context));
        // Text that was never encrypted decrypts to empty instead of throwing.
        assertEquals("", Encript.decrypt("no-cifrado", context));
    }

    // ---- Accent-free search ----

    @Test
    public void stripAccentsDropsMarksOnly() {
        // Ñ becomes N, É becomes E and ü becomes u; spaces and case stay as given.
        assertEquals("Frijol Anejo Ebano guero", SingleTon.stripAccents("Frijol Añejo Ébano güero"));
        // The result is uppercased afterwards, so only the dropped accent is checked.
        assertEquals("MAIZ", SingleTon.stripAccents("MAÍZ").toUpperCase());
    }

    // ---- Login rebuilt from the stored loginJson ----

    @Test
    public void loginIsRebuiltFromLoginReply() {
        // The stored reply holds more fields than are checked; telefonofijo is a JSON null.
        SingleTon.getEditor().putString("loginJson", "{\"ok\":1,\"it\":{\"access\":\"x\"},\"usuariodatos\":{"
                + "\"nombre\":\"Ana\",\"apellidop\":\"Pérez\",\"apellidom\":\"Luna\",\"email\":\"ana@correo.mx\","
                + "\"password\":\"secreta\",\"rfc\":\"\",\"curp\":\"PELA800101MDFRNN05\",\"cp\":\"01000\","
                + "\"extranjero\":false,\"razonsocial\":\"\",\"paginaweb\":\"\",\"tipopersona\":\"1\","
                + "\"telefono\":\"5512345678\",\"telefonofijo\":null}}").commit();
        SingleTon.parseJsonLogin();
        UserObj user = SingleTon.getUserObj();
        assertEquals("Ana", user.nombre);
        assertEquals("Pérez", user.apellidop);
        assertEquals("ana@correo.mx", user.email);
        assertEquals("PELA800101MDFRNN05", user.curp);
        assertEquals("1", user.tipopersona);
        assertFalse(user.extranjero);
        // A JSON null becomes a Java null, not the string "null".
        assertNull(user.telefonofijo);
    }

    @Test
    public void loginIsRebuiltFromRegistration() {
        // RegisterFragment stores only "usuariodatos", with tipopersona as a number.
        SingleTon.getEditor().putString("loginJson", "{\"usuariodatos\":{\"password\":\"clave\",\"nombre\":\"Luis\","
                + "\"email\":\"luis@correo.mx\",\"cp\":\"\",\"aplicacion\":2,\"plataforma\":2,\"extranjero\":true,"
                + "\"telefono\":\"34911222333\",\"tipopersona\":0,\"curp\":\"\",\"rfc\":\"\",\"telefonofijo\":\"\","
                + "\"paginaweb\":\"\"}}").commit();
        SingleTon.parseJsonLogin();
        UserObj user = SingleTon.getUserObj();
        assertEquals("Luis", user.nombre);
        assertEquals("luis@correo.mx", user.email);
        // The numeric tipopersona 0 is read as the string "0".
        assertEquals("0", user.tipopersona);
        assertTrue(user.extranjero);
        // A field missing from the stored JSON stays null.
        assertNull(user.apellidop);
    }
}
