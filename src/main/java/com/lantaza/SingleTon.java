/*
 * Application subclass that, from onCreate on, holds the app-wide state: the preferences and their
 * single editor, the GPS configuration, the logged-in user and token, the catalogs parsed from
 * JSON, the two drawer menus, and references to the current activity, fragment and header views.
 * Screens pass shared selections such as the chosen package, the provider list or a map point
 * through the static setters and read them back elsewhere through the getters. The JSON readers
 * replace the catalog contents in place, so adapters built on those lists keep seeing the current
 * data.
 */
package com.lantaza;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lantaza.adapters.MenuAdapter;
import com.lantaza.dialogs.GpsDialog;
import com.lantaza.dialogs.TokenDialog;
import com.lantaza.objs.EdoObj;
import com.lantaza.objs.JuridicPersonObj;
import com.lantaza.objs.MenuObj;
import com.lantaza.objs.PaqDetailObj;
import com.lantaza.objs.PaqueteObj;
import com.lantaza.objs.PerfilObj;
import com.lantaza.objs.ProvObj;
import com.lantaza.objs.SectorObj;
import com.lantaza.objs.SexObj;
import com.lantaza.objs.TokenObj;
import com.lantaza.objs.TypePersonObj;
import com.lantaza.objs.UserObj;
import com.lantaza.utils.Encript;
import com.lantaza.utils.GpsConfig;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's Application. The static accessors read the state of the running instance, so a new
 * process (or a new test) starts clean.
 */
public class SingleTon extends Application {

    /**
     * Set in onCreate to the application context, which lives as long as the process, so helpers
     * can keep it without holding on to an activity.
     */
    public static Context mContext;
    /**
     * Assigned in onCreate; every static accessor below dereferences it, so a call made before
     * onCreate has run throws NullPointerException.
     */
    private static SingleTon instance;

    private SharedPreferences settings;
    /**
     * Created once in onCreate and shared by getEditor, savePreferences and savePass; a commit
     * from any of them also writes puts left pending by the others.
     */
    private SharedPreferences.Editor editor;
    private GpsConfig gpsConfig;
    private String deviceId;
    private UserObj userObj;
    /**
     * Starts as an empty TokenObj rather than null, so getTokenObj returns an object before any
     * token has been set.
     */
    private TokenObj tokenObj = new TokenObj();

    /**
     * menu feeds drawer A and menu0 drawer B; both are filled once in onCreate and handed out by
     * reference, so callers share the same lists.
     */
    private ArrayList<MenuObj> menu = new ArrayList<>(), menu0 = new ArrayList<>();
    private ArrayList<EdoObj> edos = new ArrayList<>();
    private ArrayList<TypePersonObj> typePersonObjs = new ArrayList<>();
    private ArrayList<JuridicPersonObj> juridicPersonObjs = new ArrayList<>();
    private ArrayList<PerfilObj> perfilObjs = new ArrayList<>();
    private ArrayList<SexObj> sexObjs = new ArrayList<>();
    private ArrayList<SectorObj> sectorObjs = new ArrayList<>();

    /**
     * Views of the current activity's header, registered through their setters; changeTitle and
     * showActionLabel throw NullPointerException if their view was never registered.
     */
    private TextView actionText, edoLabel, name, perfil;
    private Button actionBtn;
    private ProgressBar actionProgress;
    private LinearLayout userLay;
    private MenuAdapter menuAdapterB;
    private Fragment currentFragment;
    private MainActivity currentMainActivity;

    /**
     * Both stay 0.0 until setChangedGeoReference is called.
     */
    private double changeLat, changeLon;
    private PaqueteObj paqueteObj;
    private ArrayList<PaqDetailObj> paqDetailObjs = new ArrayList<>();
    private ArrayList<ProvObj> provObjs = new ArrayList<>();
    private ProvObj provObj;
    /**
     * strFlag starts as an empty string; the two provider-fragment arguments start as null.
     */
    private String strFlag = "", argProveFrag, argNamProveFrag;
    private TokenDialog tokenDialog;
    private boolean tutoShow, returnFragmentMap;

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored before the rest of the setup so the static accessors already work from here on.
        instance = this;
        mContext = getApplicationContext();
        // MODE_PRIVATE keeps this preference file readable only by this app.
        settings = getSharedPreferences("com.lantaza.LantazaProduce", Context.MODE_PRIVATE);
        editor = settings.edit();
        gpsConfig = new GpsConfig(mContext);

        // Drawer A in the order of MainActivity's list_drawer_a positions; drawer B: 0 manual,
        // 1 contact, 2 session slot.
        String[] titles = {"Potencial productivo", "Proveedores", "Comercialización", "Precios de productos",
                "Precios futuros", "Búsqueda", "Paquetes tecnológicos"};
        // icons must match titles index for index and be at least as long, since the loop runs
        // over titles.length.
        int[] icons = {R.drawable.ic_menu_potencial, R.drawable.ic_menu_proveedores, R.drawable.ic_menu_comercializacion,
                R.drawable.ic_menu_precios, R.drawable.ic_menu_futuros, R.drawable.ic_menu_busqueda, R.drawable.ic_menu_paquetes};
        for (int i = 0; i < titles.length; i++) menu.add(menuObj(titles[i], icons[i]));
        menu0.add(menuObj("Manual", R.drawable.ic_menu_manual));
        menu0.add(menuObj("Contáctanos", R.drawable.ic_menu_contacto));
        menu0.add(menuObj("Iniciar sesión", R.drawable.ic_login));
    }

    /**
     * An empty subTitle, not null, so MenuAdapter hides the subtitle line of every entry built
     * here.
     */
    private static MenuObj menuObj(String title, int res) {
        MenuObj obj = new MenuObj();
        obj.title = title;
        obj.subTitle = "";
        obj.res = res;
        return obj;
    }

    public static SingleTon getInstance() { return instance; }

    public static SharedPreferences getSettings() { return instance.settings; }

    /** Always the same editor, so several puts go out with one commit. */
    public static SharedPreferences.Editor getEditor() { return instance.editor; }

    public static void savePreferences(String key, boolean value) {
        // commit writes synchronously, together with any puts still pending on the shared editor.
        instance.editor.putBoolean(key, value).commit();
    }

    /**
     * The shared AsyncTask pool, so tasks started on it run in parallel rather than one after
     * another as with plain execute().
     */
    public static Executor getsExecutor() { return AsyncTask.THREAD_POOL_EXECUTOR; }

    /**
     * Read from resources on each call; needs mContext to be set.
     */
    public static String getBaseUrl() { return mContext.getString(R.string.base_url); }

    public static String getDeviceID() { return instance.deviceId; }

    public static void setDeviceId(String id) { instance.deviceId = id; }

    public static UserObj getUserObj() { return instance.userObj; }

    public static void setUserObj(UserObj obj) { instance.userObj = obj; }

    public static TokenObj getTokenObj() { return instance.tokenObj; }

    public static void setTokenObj(TokenObj obj) { instance.tokenObj = obj; }

    /** The password is kept encrypted, for the token requests made for a logged-in user. */
    public static void savePass(String pass) {
        // Stored under "pass" as Encript's output for this context; getPass reverses it with the
        // same context.
        instance.editor.putString("pass", Encript.encrypt(pass, mContext)).commit();
    }

    public static String getPass() {
        return Encript.decrypt(instance.settings.getString("pass", ""), mContext);
    }

    /**
     * Rebuilds the user from the stored "loginJson" (its "usuariodatos"); UserObj's field names are
     * those keys. Absent or null keys stay null.
     */
    public static void parseJsonLogin() {
        try {
            // An empty or missing loginJson, or one without usuariodatos, throws JSONException; it
            // is printed and the current userObj stays as it was.
            JSONObject data = new JSONObject(instance.settings.getString("loginJson", "")).getJSONObject("usuariodatos");
            UserObj user = new UserObj();
            // Read on its own because the loop below copies only String fields; optBoolean gives
            // false when the key is absent.
            user.extranjero = data.optBoolean("extranjero");
            // getFields lists public fields only, inherited ones included; getString returns a
            // numeric JSON value as its text, so such keys still fill String fields.
            for (Field f : UserObj.class.getFields()) {
                if (f.getType() == String.class && !data.isNull(f.getName())) {
                    f.set(user, data.getString(f.getName()));
                }
            }
            // Assigned only after every field is copied, so a failure midway leaves the previous
            // user in place.
            instance.userObj = user;
        } catch (JSONException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /** Reads raw/registro.json: each catalog is a list of {id, nombre}. */
    public static void parseRegJson(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            // All five lists are cleared before any is read, so a JSONException partway keeps the
            // ones already read: with "perfil" missing, the first two catalogs are filled and
            // perfil, sexo and sector stay empty.
            instance.typePersonObjs.clear();
            instance.juridicPersonObjs.clear();
            instance.perfilObjs.clear();
            instance.sexObjs.clear();
            instance.sectorObjs.clear();
            JSONArray a = obj.getJSONArray("tipopersona");
            for (int i = 0; i < a.length(); i++) {
                TypePersonObj o = new TypePersonObj();
                o.id = a.getJSONObject(i).getString("id");
                o.nombre = a.getJSONObject(i).getString("nombre");
                instance.typePersonObjs.add(o);
            }
            a = obj.getJSONArray("figurajuridica");
            for (int i = 0; i < a.length(); i++) {
                JuridicPersonObj o = new JuridicPersonObj();
                o.id = a.getJSONObject(i).getString("id");
                o.nombre = a.getJSONObject(i).getString("nombre");
                instance.juridicPersonObjs.add(o);
            }
            a = obj.getJSONArray("perfil");
            for (int i = 0; i < a.length(); i++) {
                PerfilObj o = new PerfilObj();
                o.id = a.getJSONObject(i).getString("id");
                o.nombre = a.getJSONObject(i).getString("nombre");
                instance.perfilObjs.add(o);
            }
            a = obj.getJSONArray("sexo");
            for (int i = 0; i < a.length(); i++) {
                SexObj o = new SexObj();
                o.id = a.getJSONObject(i).getString("id");
                // SexObj keeps the label in name, not nombre.
                o.name = a.getJSONObject(i).getString("nombre");
                instance.sexObjs.add(o);
            }
            a = obj.getJSONArray("sector");
            for (int i = 0; i < a.length(); i++) {
                SectorObj o = new SectorObj();
                o.id = a.getJSONObject(i).getString("id");
                o.nombre = a.getJSONObject(i).getString("nombre");
                instance.sectorObjs.add(o);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The getters hand out the live lists, which the next parseRegJson clears and refills in
     * place.
     */
    public static ArrayList<TypePersonObj> getTypePersonObjs() { return instance.typePersonObjs; }

    public static ArrayList<JuridicPersonObj> getJuridicPersonObjs() { return instance.juridicPersonObjs; }

    public static ArrayList<PerfilObj> getPerfilObjs() { return instance.perfilObjs; }

    public static ArrayList<SexObj> getSexObjs() { return instance.sexObjs; }

    public static ArrayList<SectorObj> getSectorObjs() { return instance.sectorObjs; }

    /** Reads raw/edos.json: a list of {id, nombre}, id being the INEGI state key. */
    public static void initEdos(String json) {
        try {
            JSONArray a = new JSONArray(json);
            // Cleared only after the array parses, so invalid JSON keeps the previous states; a
            // bad entry midway keeps only the states before it.
            instance.edos.clear();
            for (int i = 0; i < a.length(); i++) {
                EdoObj o = new EdoObj();
                o.id = a.getJSONObject(i).getString("id");
                o.nombre = a.getJSONObject(i).getString("nombre");
                instance.edos.add(o);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static ArrayList<EdoObj> getEdos() { return instance.edos; }

    public static ArrayList<MenuObj> getMenu() { return instance.menu; }

    public static ArrayList<MenuObj> getMenu0() { return instance.menu0; }

    public static void setActionText(TextView v) { instance.actionText = v; }

    public static void changeTitle(String title) { instance.actionText.setText(title); }

    public static void setActionBtn(Button btn) { instance.actionBtn = btn; }

    public static Button getActionBtn() { return instance.actionBtn; }

    public static void setEdoLabel(TextView v) { instance.edoLabel = v; }

    public static void showActionLabel(boolean show) {
        // GONE rather than INVISIBLE, so the hidden label frees its space in the layout.
        instance.edoLabel.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public static void setActionProgress(ProgressBar pb) { instance.actionProgress = pb; }

    public static void setUserLay(LinearLayout lay, TextView nameTxt, TextView perfilTxt) {
        instance.userLay = lay;
        instance.name = nameTxt;
        instance.perfil = perfilTxt;
    }

    public static LinearLayout getUserLay() { return instance.userLay; }

    public static TextView getName() { return instance.name; }

    public static TextView getPerfil() { return instance.perfil; }

    public static void setMenuAdapterB(MenuAdapter adapter) { instance.menuAdapterB = adapter; }

    /**
     * setMenuAdapterB must have run first; the adapter takes the new list by reference and
     * redraws.
     */
    public static void updateMenuAdapterB(ArrayList<MenuObj> list) { instance.menuAdapterB.updateAdapter(list); }

    public static Fragment getCurrentFragment() { return instance.currentFragment; }

    public static void setCurrentFragment(Fragment fragment) { instance.currentFragment = fragment; }

    public static MainActivity getCurrentMainActivity() { return instance.currentMainActivity; }

    public static void setCurrentMaintActivity(MainActivity activity) { instance.currentMainActivity = activity; }

    /** True when the GPS or the network location provider is on. */
    public static boolean checkGPS() {
        // The network provider counts too, so this is true with the GPS off as long as network
        // location is on.
        LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public static void showGPSDialog(FragmentManager fm) {
        GpsDialog dialog = GpsDialog.newInstance();
        // Not cancelable, so back or a tap outside cannot dismiss it.
        dialog.setCancelable(false);
        dialog.show(fm, "gps dialog");
    }

    public static GpsConfig getGpsConfig() { return instance.gpsConfig; }

    public static double getLatitud() { return instance.gpsConfig.getLatitude(); }

    public static double getLongitude() { return instance.gpsConfig.getLongitude(); }

    /** A point the user picked on the map; screens use it instead of the GPS once set. */
    public static void setChangedGeoReference(double lat, double lon) {
        instance.changeLat = lat;
        instance.changeLon = lon;
    }

    public static double getChangeLat() { return instance.changeLat; }

    public static double getChangeLon() { return instance.changeLon; }

    /** "Frijol Añejo" -> "Frijol Anejo": drops the combining marks after NFD decomposition. */
    public static String stripAccents(String s) {
        // Only combining marks go; a letter with no decomposition, such as ß, passes through
        // unchanged.
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }

    /** Blocking download; call it off the main thread. Null when it cannot be read. */
    public static Drawable LoadImageFromURL(String url) {
        try {
            // A malformed URL or a failed connection throws and is caught below; a stream that is
            // not an image makes createFromStream return null.
            InputStream is = new URL(url).openStream();
            try {
                return Drawable.createFromStream(is, url);
            } finally {
                // Closed in finally so the stream is released even when decoding throws.
                is.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** External cache folder when storage is mounted, so a viewer app can open files saved there. */
    public static File getCacheCarpet() {
        File dir = mContext.getExternalCacheDir();
        // getExternalCacheDir returns null when external storage is unavailable; then the app's
        // internal cache, which other apps cannot read, is used.
        return dir != null ? dir : mContext.getCacheDir();
    }

    public static PaqueteObj getPaqueteObj() { return instance.paqueteObj; }

    public static void setPaqueteObj(PaqueteObj obj) { instance.paqueteObj = obj; }

    public static ArrayList<PaqDetailObj> getPaqDetailObjs() { return instance.paqDetailObjs; }

    /**
     * Keeps the caller's list itself, so later changes made through that reference show through
     * the getter.
     */
    public static void setPaqDetailObjs(ArrayList<PaqDetailObj> list) { instance.paqDetailObjs = list; }

    public static ArrayList<ProvObj> getProvObjs() { return instance.provObjs; }

    public static void setProvObjs(ArrayList<ProvObj> list) { instance.provObjs = list; }

    public static ProvObj getProvObj() { return instance.provObj; }

    public static void setProvObj(ProvObj obj) { instance.provObj = obj; }

    /** Type ("P", "C", "E") of the providers held by getProvObjs. */
    public static String getStrFlag() { return instance.strFlag; }

    public static void setStrFlag(String flag) { instance.strFlag = flag; }

    public static String getArgProveFrag() { return instance.argProveFrag; }

    public static void setArgProveFrag(String arg) { instance.argProveFrag = arg; }

    public static String getArgNamProveFrag() { return instance.argNamProveFrag; }

    public static void setArgNamProveFrag(String name) { instance.argNamProveFrag = name; }

    public static void setTokenDialog(TokenDialog dialog) { instance.tokenDialog = dialog; }

    public static boolean isTutoShow() { return instance.tutoShow; }

    public static void setTutoShow(boolean show) { instance.tutoShow = show; }

    public static void setReturnFragmentMap(boolean value) { instance.returnFragmentMap = value; }

    /** Stops the app service of that class name if it runs (before the token is typed by hand). */
    public static void runStopService(String name) {
        Intent intent = new Intent();
        // An explicit intent by class name inside this app; stopping a service that is not running
        // has no effect.
        intent.setClassName(mContext, name);
        mContext.stopService(intent);
    }
}
