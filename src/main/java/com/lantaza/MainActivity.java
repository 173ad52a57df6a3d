/*
 * Hosts the app's screens in one container, switching among fragments from a two-list navigation
 * drawer and a custom toolbar, and also handles logout and the download of a PDF manual. onCreate
 * loads two bundled JSON resources into SingleTon and builds the toolbar; onResume builds the
 * drawer, fragments and states overlay only while SingleTon has no current fragment and its GPS
 * check passes. Each init method, when its screen is not already current, removes the shown
 * fragment, creates a new instance, stores it both in its field and as SingleTon's current
 * fragment, and adds it to contentLay. Identity checks against those fields then tell which screen
 * is shown. The toolbar's action button and state label act on whichever screen is current, and
 * onBackPressed maps each screen class back to the productive-potential screen or to its parent.
 */
package com.lantaza;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.lantaza.adapters.EdosAdapter;
import com.lantaza.adapters.MenuAdapter;
import com.lantaza.dialogs.LoadDialog;
import com.lantaza.fragments.BusquedaFragments;
import com.lantaza.fragments.ContactUsFragment;
import com.lantaza.fragments.CostFragment;
import com.lantaza.fragments.EditFragment;
import com.lantaza.fragments.LoginFragment;
import com.lantaza.fragments.PaqTecFragment;
import com.lantaza.fragments.PotProdFragment;
import com.lantaza.fragments.PrecFutFragment;
import com.lantaza.fragments.ProvFragment;
import com.lantaza.fragments.ProvListFragment;
import com.lantaza.fragments.RegisterFragment;
import com.lantaza.objs.EdoObj;
import com.lantaza.objs.MenuObj;
import com.lantaza.objs.TokenObj;
import com.lantaza.utils.ConnectToServer;
import com.lantaza.utils.Encript;
import com.lantaza.utils.IntentUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements View.OnClickListener{

    private Toolbar toolbar;
    /**
     * Title text in the custom toolbar; changeTitle rewrites it on each screen switch.
     */
    private TextView imageLogo;
    /**
     * Shared toolbar button whose meaning depends on the current screen (see onClick); the init
     * methods show or hide it per screen.
     */
    private Button actionBtn;

    /**
     * Holds the current fragment and, on top of it, the states list overlay; it stays null until
     * initViews runs, which onResume checks before detaching the overlay.
     */
    private FrameLayout contentLay;

    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private RelativeLayout lay_drawer;
    private ListView list_drawer_a;
    private ListView list_drawer_b;

    /**
     * One field per screen; each init method replaces its field with a fresh instance, so identity
     * comparisons with SingleTon.getCurrentFragment() match only the instance last shown.
     */
    private PotProdFragment potProdFragment;
    private CostFragment costFragment;
    private PaqTecFragment paqTecFragment;
    private ProvFragment provFragment;
    private PrecFutFragment precFutFragment;
    private ContactUsFragment contactUsFragment;
    private EditFragment    editFragment;
    private RegisterFragment registerFragment;
    private LoginFragment loginFragment;
    private BusquedaFragments busquedaFragments;
    private ProvListFragment provListFragment;
    private MenuAdapter adapterA, adapterB;
    /**
     * States list inflated once in initViews and attached to or detached from contentLay as an
     * overlay; clickFlag records whether it is attached.
     */
    private View listView;
    private View infoPrecFut;
    private View tuto;
    private ListView edosList;
    private EdosAdapter adapter;
    /**
     * True while an overlay is attached to contentLay (the states list), or after ProvFragment
     * opened its list. Screen switches clear it so a stale
     * overlay is not toggled on the next screen.
     */
    private boolean clickFlag;
    private TextView name, perfil;
    private LinearLayout userLay;
    private LocationManager lm;
    /**
     * Login state read from SingleTon's settings at creation and re-read when the drawer's account
     * entry is tapped; closeSession clears it.
     */
    private boolean userLogin;
    SharedPreferences prefs;
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Blocking dialog shown during logout; dissmissLoad dismisses it and resets this to null.
     */
    private LoadDialog load;

    private final String LOG_TAG = MainActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // SingleTon receives this activity before parsing, and both raw JSON resources are read
        // synchronously on the main thread before any view is built.
        SingleTon.setCurrentMaintActivity(this);
        SingleTon.parseRegJson(loadFromResource(MainActivity.this, R.raw.registro));
        SingleTon.initEdos(loadFromResource(MainActivity.this, R.raw.edos));

        // Login state comes from SingleTon's settings, not from prefs below; initViews uses it to
        // choose the account entries of the second menu.
        userLogin           = SingleTon.getSettings().getBoolean("userLogin", false);

        // The toolbar is built here rather than in initViews, so its views are registered in
        // SingleTon even while the GPS dialog holds back the rest of the screen.
        initToolBar();
        prefs = this.getSharedPreferences(
                "com.lantaza.LantazaProduce", Context.MODE_PRIVATE);

    }

    @Override
    protected void onResume() {

        super.onResume();

        // The states list is closed on resume, so the flag and the overlay agree.
        if (contentLay != null) contentLay.removeView(listView);
        clickFlag = false;

        // Views and the first screen are built only once: after initViews a current fragment is
        // set, so later resumes skip this block. With GPS off the dialog is shown instead and
        // building waits for a later resume.
        if(SingleTon.getCurrentFragment() == null){
            if(SingleTon.checkGPS()){
                Log.i("mainAct", "si carga vistas");
                initViews();
            }else{
                SingleTon.showGPSDialog(getSupportFragmentManager());
                Log.i("mainAct", "no carga vistas");
            }
        }

    }

    private void initToolBar(){
        toolbar = (Toolbar) findViewById(R.id.c_toolbar);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // The custom bar is inflated without a parent and added to the toolbar; its title, action
        // button, state label and progress bar are then handed to SingleTon so other code can
        // update them.
        View view = inflater.inflate(R.layout.actionbar, null);
        toolbar.addView(view);

        ImageView imageList = (ImageView) view.findViewById(R.id.imageLista);
        imageList.setOnClickListener(this);

        imageLogo = (TextView) view.findViewById(R.id.imageLogo);
        imageLogo.setText("¿Qué puedo producir?");
        SingleTon.setActionText(imageLogo);

        actionBtn = (Button) view.findViewById(R.id.actionBtn);
        SingleTon.setActionBtn(actionBtn);
        actionBtn.setOnClickListener(this);

        TextView edoLabelTxt = (TextView) view.findViewById(R.id.edoLabel);
        edoLabelTxt.setOnClickListener(this);
        SingleTon.setEdoLabel(edoLabelTxt);

        SingleTon.setActionProgress((ProgressBar) view.findViewById(R.id.actionProgress));

    }

    private void initViews(){

        potProdFragment = new PotProdFragment();
        paqTecFragment  = new PaqTecFragment();
        costFragment    = new CostFragment();
        provFragment    = new ProvFragment();
        loginFragment   = new LoginFragment();
        precFutFragment = new PrecFutFragment();
        contactUsFragment = new ContactUsFragment();
        editFragment      = new EditFragment();
        registerFragment  = new RegisterFragment();
        busquedaFragments = new BusquedaFragments();
        provListFragment = new ProvListFragment();

        lay_drawer          = (RelativeLayout) findViewById(R.id.left_drawer);

        // initDrawer sets drawerLayout, which showMissDrawer and onBackPressed use.
        initDrawer();

        contentLay = (FrameLayout) findViewById(R.id.contentLay);

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Overlays are inflated without a parent; listView is only added to contentLay on demand.
        listView = inflater.inflate(R.layout.edos_list, null , false);
        tuto = inflater.inflate(R.layout.tuto_lay, null , false);
        infoPrecFut = inflater.inflate(R.layout.fragment_info_prec_fut, null , false);

        adapter = new EdosAdapter(this);

        edosList = (ListView) listView.findViewById(R.id.edosList);

        edosList.setAdapter(adapter);

        // A state pick applies only on the technology-package and price screens: the overlay is
        // removed, the screen searches by the state's id, and clickFlag is cleared so the next tap
        // reopens the list.
        edosList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if(SingleTon.getCurrentFragment() == paqTecFragment){
                    EdoObj object = adapter.getItem(position);
                    contentLay.removeView(listView);
                    paqTecFragment.edoSearch(object.id);
                    clickFlag = false;
                }

                if(SingleTon.getCurrentFragment() == costFragment){
                    EdoObj object = adapter.getItem(position);
                    contentLay.removeView(listView);
                    costFragment.edoSearch(object.id);
                    clickFlag = false;
                }
            }
        });


        userLay = (LinearLayout) findViewById(R.id.userLay);
        name    = (TextView) findViewById(R.id.name);
        perfil  = (TextView) findViewById(R.id.perfil);
        SingleTon.setUserLay(userLay, name, perfil);

        // Logged in, the profile entry is inserted at index 2 of the second menu, pushing the
        // entry there to index 3; closeSession later removes index 3 and relabels index 2, so it
        // expects this shape. Logged out, index 2 is only relabelled as the login entry.
        if(userLogin){
            userLay.setVisibility(View.VISIBLE);
            name.setText(SingleTon.getUserObj().nombre);
            perfil.setText(SingleTon.getUserObj().email);
            perfil.setVisibility(View.VISIBLE);
            perfil.setOnClickListener(this);

            MenuObj object = new MenuObj();
            object.title  = "Editar perfil";
            object.subTitle  = "";
            object.res = R.drawable.ic_perfil;

            SingleTon.getMenu0().add(2, object);

        }else{
            perfil.setVisibility(View.GONE);
            SingleTon.getMenu0().get(2).title = "Iniciar sesión";
            SingleTon.getMenu0().get(2).res = R.drawable.ic_login;
        }

        // The first list drives the data screens and the second the help and account entries;
        // adapterB is shared through SingleTon so its entries can be refreshed.
        list_drawer_a       = (ListView) findViewById(R.id.list_drawer_a);
        list_drawer_b       = (ListView) findViewById(R.id.list_drawer_b);
        adapterA = new MenuAdapter(this, SingleTon.getMenu());
        list_drawer_a.setAdapter(adapterA);

        adapterB = new MenuAdapter(this, SingleTon.getMenu0());
        list_drawer_b.setAdapter(adapterB);

        SingleTon.setMenuAdapterB(adapterB);

        // Positions follow SingleTon.getMenu(): 0 potential, 1 suppliers ("P") and 2 marketing
        // ("C"), both on ProvFragment, 3 prices, 4 futures, 5 search, 6 technology packages. Any
        // other position only toggles the drawer.
        list_drawer_a.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if(position == 0){
                    initPotProdFragment();
                }

                if(position == 1){
                    initProvFragment("P", "Proveedores");
                }

                if(position == 2){
                    initProvFragment("C", "Comercialización");
                }

                if(position == 3){
                    initCostFragment();
                }

                if(position == 4){
                    initPrecFutFragment();
                }

                if(position == 5){
                    initBusqueda();
                }

                if(position == 6){
                    initPaqTecFragment();
                }

                // The drawer is open when an item is tapped, so this toggle closes it and hides
                // the keyboard.
                showMissDrawer();
            }

        });


        list_drawer_b.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if(position == 0){
                    initDownloadPdfManual();
                }

                // Re-reading settings makes the choice follow the stored login state rather than
                // this field's value from creation.
                if(position == 2){
                    userLogin       = SingleTon.getSettings().getBoolean("userLogin", false);
                    if(!userLogin){
                        initLoginFragment();
                    }else{
                        initEditFragment();
                    }
                }

                if(position == 1){
                    initContactFragment();
                }

                // Logout: leaving the profile editor first sends it back to the main screen. Then
                // the blocking dialog is shown, local session state is cleared with
                // closeSession(false), and a logout request is sent with an empty JSON body.
                // closeSession(false) keeps the user object, which getResponseLogOut still reads
                // for its toast.
                if(position == 3){
                    if(SingleTon.getCurrentFragment() == editFragment){
                        onBackPressed();
                    }
                    showLoadDialog();
                    closeSession(false);
                    JSONObject dataObj = new JSONObject();
                    Object[] params = {"logout", 28, this, dataObj, 1};
                    new ConnectToServer(params);
                }

                showMissDrawer();

            }
        });

        /* ---------------------------- FRAGMENT PRINCIPAL ---------------------------- */

        initPotProdFragment();
    }

    /**
     * Resets login state in the drawer, the settings and the token. With new_session true it also
     * drops the user object and opens the login screen. It removes index 3 of the second menu, so
     * it expects the logged-in menu shape built in initViews.
     */
    public void closeSession(boolean new_session){
        userLogin = false;
        name.setText("Bienvenido");
        perfil.setText("");
        SingleTon.getMenu0().get(2).title = "Iniciar sesión";
        SingleTon.getMenu0().get(2).res = R.drawable.ic_login;
        SingleTon.getMenu0().remove(3);
        // commit writes synchronously, so later reads of userLogin from settings see false.
        SingleTon.getEditor().putBoolean("userLogin", false);
        SingleTon.getEditor().putString("loginJson", "");
        SingleTon.getEditor().commit();

        // A blank TokenObj replaces the current token; the adapter is then refreshed with the
        // edited menu.
        SingleTon.setTokenObj(new TokenObj());
        adapterB.updateAdapter(SingleTon.getMenu0());

        if(new_session){
            SingleTon.setUserObj(null);
            initLoginFragment();
        }
    }

    /**
     * Parses a JSON reply. When ok is 1 it copies the sesion fields into the current TokenObj and
     * stores the new access token. Whatever the reply, it then dismisses the dialog, shows a
     * goodbye toast with the user's name and clears the user object, so the user object must still
     * be set on entry.
     */
    public void getResponseLogOut(String serverResponse){

        try {
            JSONObject object   = new JSONObject(serverResponse);
            int  ok             = object.getInt("ok");

            // Any other ok value, or a reply missing a field (JSONException), leaves the token and
            // stored keys untouched, but the steps after the try block still run.
            if(ok == 1){
                JSONObject  sesion       = object.getJSONObject("sesion");

                SingleTon.getTokenObj().access      = sesion.getString("access");
                SingleTon.getTokenObj().caducidad   = sesion.getString("caducidad");
                SingleTon.getTokenObj().cierre      = sesion.getString("cierre");
                SingleTon.getTokenObj().refresh     = sesion.getString("refresh");
                SingleTon.getTokenObj().universal   = sesion.getBoolean("universal");

                String token = sesion.getString("access");
                // The access token is stored encrypted under "tok"; the other session keys are
                // blanked and isDate set false, and all are committed together.
                SingleTon.getEditor().putString("tok", Encript.encrypt(token, SingleTon.mContext));
                SingleTon.getEditor().putString("cl", "");
                SingleTon.getEditor().putString("ref", "");
                SingleTon.getEditor().putString("cad", "");
                SingleTon.getEditor().putBoolean("isDate", false);
                SingleTon.getEditor().commit();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        dissmissLoad();
        genToast(SingleTon.getUserObj().nombre + " ha cerrado sesión");
        SingleTon.setUserObj(null);
    }

    /**
     * Toggles the drawer after hiding the keyboard; hiding needs the window token, which is null
     * until the drawer is attached to a window.
     */
    private void showMissDrawer(){

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if(drawerLayout.getWindowToken() != null){
            imm.hideSoftInputFromWindow(drawerLayout.getWindowToken(), 0);
        }

        if (drawerLayout.isDrawerOpen(lay_drawer)) {
            drawerLayout.closeDrawer(lay_drawer);
        } else {
            drawerLayout.openDrawer(lay_drawer);
        }
    }

    /**
     * The toggle refreshes the options menu when the drawer opens or closes and is registered as
     * the drawer's listener.
     */
    private void initDrawer(){
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerToggle = new ActionBarDrawerToggle(
                this, drawerLayout, R.string.open_drawer, R.string.close_drawer){

            @Override
            public void onDrawerClosed(View drawerView) {
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                invalidateOptionsMenu();
            };

        };

        drawerLayout.setDrawerListener(drawerToggle);
    }

    /**
     * Dispatches clicks from the toolbar's list icon, state label and action button, and from the
     * profile text in the drawer.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){

            case R.id.imageLista:
                showMissDrawer();
                break;

            case R.id.perfil:
                initEditFragment();
                break;

            // The state label toggles the states overlay only on the technology-package screen;
            // elsewhere it does nothing.
            case R.id.edoLabel:

                if(SingleTon.getCurrentFragment() == paqTecFragment){
                    if(!clickFlag){
                        contentLay.addView(listView);
                        clickFlag = true;
                    }else{
                        contentLay.removeView(listView);
                        clickFlag = false;
                    }

                }

                break;

            // On the suppliers screen the button opens the list view and sets clickFlag. In the
            // list, matched by class name rather than by a field, it goes back. On the main screen
            // it shows the tutorial, on prices it toggles the states overlay, and on futures it
            // toggles the info panel. Anywhere else it acts as Back.
            case R.id.actionBtn:

                if(SingleTon.getCurrentFragment() == provFragment){
                    provFragment.initProvListFrag();
                    clickFlag = true;
                }else
                if(SingleTon.getCurrentFragment().getClass().getSimpleName().equals(ProvListFragment.class.getSimpleName())){
                    ((ProvListFragment) SingleTon.getCurrentFragment()).backFragment();
                }
                else{

                    if(SingleTon.getCurrentFragment() == potProdFragment){
                        potProdFragment.showTuto();
                    }else
                    if(SingleTon.getCurrentFragment() == costFragment){
                        if(!clickFlag){
                            contentLay.addView(listView);
                            clickFlag = true;
                        }else{
                            contentLay.removeView(listView);
                            clickFlag = false;
                        }
                    }
                    else
                    if(SingleTon.getCurrentFragment() == precFutFragment){
                        precFutFragment.initInfoPrecFut();
                    }else{
                        onBackPressed();
                    }

                }

                break;

        }
    }

    /**
     * Back routes by the current screen's class name. Login, technology packages, prices,
     * suppliers, contact and profile return to the main screen. The supplier list reopens
     * ProvFragment with the argument and title saved by initProvFragment. The main screen ends the
     * process with System.exit(0), and any other screen, such as search, takes the default
     * handling.
     */
    @Override
    public void onBackPressed() {

        // With GPS off no screen was built: Back only leaves.
        if (SingleTon.getCurrentFragment() == null) {
            super.onBackPressed();
            return;
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if(drawerLayout.getWindowToken() != null){
            imm.hideSoftInputFromWindow(drawerLayout.getWindowToken(), 0);
        }

        Log.i("returnFrag", SingleTon.getCurrentFragment().getClass().getSimpleName());

        if(SingleTon.getCurrentFragment().getClass().getSimpleName().equals(LoginFragment.class.getSimpleName())){
            initPotProdFragment();
        }else
        if(SingleTon.getCurrentFragment().getClass().getSimpleName().equals("ProvListFragment")){
            Log.i(LOG_TAG, "deberia regresar");
            initProvFragment(SingleTon.getArgProveFrag(), SingleTon.getArgNamProveFrag());
        }else
        if(SingleTon.getCurrentFragment().getClass().getSimpleName().equals(PaqTecFragment.class.getSimpleName())){
            initPotProdFragment();
        }else
        if(SingleTon.getCurrentFragment().getClass().getSimpleName().equals(CostFragment.class.getSimpleName())){
            initPotProdFragment();
        }else
        if(SingleTon.getCurrentFragment().getClass().getSimpleName().equals(ProvFragment.class.getSimpleName())){
            initPotProdFragment();
        }else
        if(SingleTon.getCurrentFragment().getClass().getSimpleName().equals(ContactUsFragment.class.getSimpleName())){
            initPotProdFragment();
        }else
        if(SingleTon.getCurrentFragment().getClass().getSimpleName().equals(EditFragment.class.getSimpleName())){
            initPotProdFragment();
        }else if(SingleTon.getCurrentFragment().getClass().getSimpleName().equals(PrecFutFragment.class.getSimpleName())){
            // On the futures screen SingleTon.isTutoShow marks the info overlay. The first back
            // removes it and restores the info icon; the second leaves the screen.
            if(SingleTon.isTutoShow()){
                precFutFragment.initInfoPrecFut();
                SingleTon.getActionBtn().setBackgroundResource(R.drawable.ic_info);
                clickFlag = false;
            }else{
                initPotProdFragment();
            }
        }
        else if(SingleTon.getCurrentFragment().getClass().getSimpleName().equals(PotProdFragment.class.getSimpleName())){
            System.exit(0);
        }
        else{
            super.onBackPressed();
        }

    }

    /**
     * Removes the shown fragment so the following add leaves a single fragment in contentLay;
     * screens here are added rather than replaced, and no transaction uses the back stack.
     */
    private void removeFragments(){
        if (SingleTon.getCurrentFragment()!=null){
            Log.d("fragment",SingleTon.getCurrentFragment().getClass().toString());
            getSupportFragmentManager().beginTransaction().remove(SingleTon.getCurrentFragment()).commit();
        }
    }

    /**
     * Shows the main screen unless it is already current; the analytics event is logged on every
     * call, even when nothing changes. It hides the action button and passes the container id as
     * the "lay" argument.
     */
    public void initPotProdFragment(){

        analyticsManager("1", "m_potpro");
        if(SingleTon.getCurrentFragment() != potProdFragment){
            SingleTon.showActionLabel(false);
            potProdFragment = new PotProdFragment();
            clickFlag = false;
            removeFragments();
            changeTitle("Potencial productivo");
            actionBtn.setVisibility(View.INVISIBLE);

            Bundle vars = new Bundle();
            // The container id is boxed as an Integer for putSerializable.
            vars.putSerializable("lay", R.id.contentLay);

            if(potProdFragment.getArguments() == null){
                potProdFragment.setArguments(vars);
            }

            SingleTon.setCurrentFragment(potProdFragment);
            getSupportFragmentManager().beginTransaction().add(R.id.contentLay, potProdFragment).commit();

        }
    }

    /**
     * Closes the states overlay first, then switches to the technology-package screen if needed;
     * it logs no analytics event and leaves the action button's visibility as it was.
     */
    private void initPaqTecFragment(){

        if(clickFlag){
            contentLay.removeView(listView);
            clickFlag = false;
        }

        if(SingleTon.getCurrentFragment() != paqTecFragment){

            clickFlag = false;
            removeFragments();
            paqTecFragment = new PaqTecFragment();

            Bundle vars = new Bundle();
            vars.putSerializable("lay", R.id.contentLay);

            if(paqTecFragment.getArguments() == null){
                paqTecFragment.setArguments(vars);
            }

            changeTitle("Paquetes tecnológicos");

            SingleTon.setCurrentFragment(paqTecFragment);
            getSupportFragmentManager().beginTransaction().add(R.id.contentLay, paqTecFragment).commit();

        }

    }

    /**
     * Switches to the prices screen with no fragment arguments and the action button hidden; the
     * states overlay is closed first whether or not the screen changes.
     */
    private void initCostFragment(){

        analyticsManager("4", "m_prepro");
        if(clickFlag){
            contentLay.removeView(listView);
            clickFlag = false;
        }

        if(SingleTon.getCurrentFragment() != costFragment){
            SingleTon.showActionLabel(false);
            clickFlag = false;
            costFragment = new CostFragment();
            removeFragments();
            changeTitle("Precios de productos");
            actionBtn.setVisibility(View.INVISIBLE);
            SingleTon.setCurrentFragment(costFragment);
            getSupportFragmentManager().beginTransaction().add(R.id.contentLay, costFragment).commit();
        }

    }

    /**
     * Makes the action button visible because on this screen it toggles the info panel; the
     * container id is passed with putInt, whereas the other screens use putSerializable.
     */
    private void initPrecFutFragment(){

        analyticsManager("5", "m_prefut");
        if(clickFlag){
            contentLay.removeView(listView);
            clickFlag = false;
        }

        if(SingleTon.getCurrentFragment() != precFutFragment){
            SingleTon.showActionLabel(false);
            clickFlag = false;

            removeFragments();
            precFutFragment = new PrecFutFragment();
            changeTitle("Precios futuros");
            if(actionBtn.getVisibility() == View.INVISIBLE){
                actionBtn.setVisibility(View.VISIBLE);
            }

            Bundle vars = new Bundle();
            vars.putInt("lay", R.id.contentLay);

            if(precFutFragment.getArguments() == null){
                precFutFragment.setArguments(vars);
            }
            SingleTon.setCurrentFragment(precFutFragment);
            getSupportFragmentManager().beginTransaction().add(R.id.contentLay, precFutFragment).commit();
        }

    }

    /**
     * Both the supplier ("P") and marketing ("C") entries use this screen. Switching between them
     * while it is shown keeps the fragment and calls changeParameters(arg, true): opening
     * Proveedores and then Comercialización only retitles the bar and passes "C". Otherwise a new
     * fragment gets arg, sameFragment false and the container id. Either way the argument and
     * title are saved in SingleTon for Back from the list.
     */
    private void initProvFragment(String arg, String nameA){

        if(clickFlag){
            contentLay.removeView(listView);
            clickFlag = false;
        }

        if(SingleTon.getCurrentFragment() != provFragment){
            SingleTon.showActionLabel(false);
            clickFlag = false;

            removeFragments();

            changeTitle(nameA);

            provFragment = new ProvFragment();

            if(actionBtn.getVisibility() == View.INVISIBLE){
                actionBtn.setVisibility(View.VISIBLE);
            }

            Bundle vars = new Bundle();
            vars.putString("arg", arg);
            vars.putBoolean("sameFragment", false);
            vars.putInt("lay", R.id.contentLay);

            SingleTon.setArgProveFrag(arg);
            SingleTon.setArgNamProveFrag(nameA);

            if (provFragment.getArguments() == null){
                provFragment.setArguments(vars);
            }
            else{
                provFragment.arg = arg;
                provFragment.setArg(arg);
            }

            SingleTon.setCurrentFragment(provFragment);
            getSupportFragmentManager().beginTransaction().add(R.id.contentLay, provFragment).commit();
        }else{
            changeTitle(nameA);
            SingleTon.setArgProveFrag(arg);
            SingleTon.setArgNamProveFrag(nameA);

            provFragment.changeParameters(arg, true);
            SingleTon.showActionLabel(false);
        }
    }

    /**
     * Switches to the login screen with the action button hidden and the bar titled as a welcome,
     * logging event "9".
     */
    private void initLoginFragment(){

        analyticsManager("9", "m_inises");
        if(clickFlag){
            contentLay.removeView(listView);
            clickFlag = false;
        }

        if(SingleTon.getCurrentFragment() != loginFragment){
            SingleTon.showActionLabel(false);
            clickFlag = false;
            removeFragments();
            loginFragment = new LoginFragment();
            changeTitle("Bienvenido");
            actionBtn.setVisibility(View.INVISIBLE);

            Bundle vars = new Bundle();
            vars.putSerializable("lay", R.id.contentLay);

            if(loginFragment.getArguments() == null){
                loginFragment.setArguments(vars);
            }

            SingleTon.setCurrentFragment(loginFragment);
            getSupportFragmentManager().beginTransaction().add(R.id.contentLay, loginFragment).commit();

        }

    }

    /**
     * Switches to the contact screen with the action button hidden, logging event "7".
     */
    private void initContactFragment(){

        analyticsManager("7", "m_contac");
        if(clickFlag){
            contentLay.removeView(listView);
            clickFlag = false;
        }

        if(SingleTon.getCurrentFragment() != contactUsFragment){
            SingleTon.showActionLabel(false);
            clickFlag = false;

            removeFragments();
            contactUsFragment = new ContactUsFragment();
            changeTitle("Contáctanos");
            actionBtn.setVisibility(View.INVISIBLE);

            SingleTon.setCurrentFragment(contactUsFragment);
            getSupportFragmentManager().beginTransaction().add(R.id.contentLay, contactUsFragment).commit();
        }
    }

    /**
     * Switches to the search screen with the action button hidden; onBackPressed has no branch for
     * this class, so Back here takes the default path.
     */
    private void initBusqueda(){

        analyticsManager("6", "m_busqda");
        if(SingleTon.getCurrentFragment() != busquedaFragments){
            SingleTon.showActionLabel(false);
            clickFlag = false;

            removeFragments();
            busquedaFragments = new BusquedaFragments();
            changeTitle("Búsqueda");
            actionBtn.setVisibility(View.INVISIBLE);

            SingleTon.setCurrentFragment(busquedaFragments);
            getSupportFragmentManager().beginTransaction().add(R.id.contentLay, busquedaFragments).commit();
        }
    }

    /**
     * Also reached from the profile text in the drawer, so it toggles the drawer itself before
     * switching screens.
     */
    private void initEditFragment(){

        if(clickFlag){
            contentLay.removeView(listView);
            clickFlag = false;
        }

        showMissDrawer();

        if(SingleTon.getCurrentFragment() != editFragment){
            SingleTon.showActionLabel(false);
            clickFlag = false;
            removeFragments();
            editFragment = new EditFragment();
            changeTitle("Editar perfil");
            actionBtn.setVisibility(View.INVISIBLE);

            Bundle vars = new Bundle();
            vars.putSerializable("lay", R.id.contentLay);

            if(editFragment.getArguments() == null){
                editFragment.setArguments(vars);
            }

            SingleTon.setCurrentFragment(editFragment);
            getSupportFragmentManager().beginTransaction().add(R.id.contentLay, editFragment).commit();
        }

    }

    /**
     * Posts the toast to the UI thread so callers on other threads can use it; msn+"" turns a null
     * message into the text "null".
     */
    private void genToast(final String msn){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MainActivity.this, msn+"", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Runs on the UI thread, immediately when already on it, so the title can be changed from any
     * thread.
     */
    private void changeTitle(final String title){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                imageLogo.setText(title);
            }
        });
    }

    /**
     * Reads a raw resource as UTF-8 text, joining lines without separators: the lines "{" and
     * "\"id\":1}" give "{\"id\":1}". On a read error the text read so far, possibly empty, is
     * returned, and the stream is closed in every case.
     */
    private String loadFromResource(Context ctx, int svrID)
    {
        String strJSONContent= "";
        InputStream inputStream = ctx.getResources().openRawResource(svrID);

        try {
            BufferedReader rd  = new BufferedReader(new InputStreamReader(inputStream,"UTF-8"));
            String line;
            while ((line = rd.readLine()) != null) {
                strJSONContent += line;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return strJSONContent;
    }

    /**
     * Logs a select-content event with the given item id and name, e.g. ("5", "m_prefut") when the
     * futures screen opens.
     */
    public void analyticsManager(String id, String name){
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, id);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, name);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }



    /*
     * DESCARGA DEL MANUAL EN PDF
     * */

    public void initDownloadPdfManual(){

        // The download starts only when IntentUtils reports a PDF reader, since the saved file is
        // then opened in a viewer; otherwise a suggestion toast is shown.
        if(IntentUtils.canReadPdf(this)){
            new DownloadFileFromURL(this).execute(getResources().getString(R.string.url_pdf_manual));
        }else{
            genToast(this, getString(R.string.msg_suggest_install_pdf));
        }

    }

    /**
     * Not cancelable, so the user waits until dissmissLoad closes it; the instance is kept in load
     * for that call.
     */
    private void showLoadDialog(){

        load = LoadDialog.newInstance();
        load.setCancelable(false);
        load.show(getSupportFragmentManager(), "load dialog");

    }

    /**
     * LoadDialog's dismiss() allows state loss, so it does not throw once the activity state has
     * been saved; the fallback stays for any other failure. load is nulled so a second call does
     * nothing.
     */
    private void dissmissLoad(){
        // If dismiss throws, dismissAllowingStateLoss is tried; a second failure is only logged.
        try {
            if (load!=null){
                load.dismiss();
                load =null;
            }
        } catch (Exception e1) {
            try {
                if (load!=null){
                    load.dismissAllowingStateLoss();
                    load =null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same as genToast(String) but shows the toast on the given activity.
     */
    private void genToast(final Activity activity, final String msn){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, msn+"", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Downloads the manual to ProgramasLantaza/Manual.pdf on external storage, replacing any
     * earlier copy, then opens it in a PDF viewer. The progress dialog is not cancelable and is
     * dismissed in onPostExecute whatever the outcome.
     */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {

        /**
         * Context for the progress dialog and the failure toast.
         */
        Activity activity;
        /**
         * Set true when the background work starts and false on any exception there, including a
         * failure to open the viewer; onPostExecute reads it.
         */
        boolean descarga;

        public DownloadFileFromURL(Activity act){
            activity = act;
        }
        ProgressDialog pDialog;

        /**
         * Before starting background thread Show Progress Bar Dialog
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d(LOG_TAG, "Downloading");
            // Created on the UI thread before doInBackground runs; onPostExecute dismisses it.
            pDialog = new ProgressDialog(activity);
            pDialog.setMessage("Descargando, por favor espera un momento....");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        /**
         * Downloading file in background thread
         * */
        @Override
        protected String doInBackground(String... f_url) {

            try {

                // Only the first URL passed to execute is used.
                String url = f_url[0];
                Log.d("urlpdf", url);

                descarga = true;
                // The target folder under external storage is created when missing.
                String rootPath = Environment.getExternalStorageDirectory().toString();
                File dir = new File(rootPath +"/ProgramasLantaza/");
                if (!dir.exists()) {
                    dir.mkdirs();
                }

                File[] listFiles = dir.listFiles();

                if( listFiles != null ){

                    for( File f : listFiles ){
                        f.getName().equals("Manual.pdf");
                    }

                }

                Log.d("descarga pdf", "Manual.pdf");

                int count;

                // The connection and input stream are opened before the output file, so a failed
                // connection leaves any earlier Manual.pdf as it was.
                URL fileUrl = new URL(url);

                URLConnection conexion = fileUrl.openConnection();
                conexion.connect();

                conexion.getContentLength();

                // input stream to read file - with 8k buffer
                InputStream input = new BufferedInputStream(fileUrl.openStream(), 8192);

                // Output stream to write file
                OutputStream output = new FileOutputStream(rootPath +"/ProgramasLantaza/Manual.pdf");

                // Copies in 1024-byte chunks until read returns -1; each write uses count, so a
                // 2500-byte file is written as 1024, 1024 and 452 bytes.
                byte data[] = new byte[1024];

                while ((count = input.read(data)) != -1) {
                    // writing data to file
                    output.write(data, 0, count);
                }


                Log.d(LOG_TAG, "input not null");

                // flushing output
                output.flush();

                // closing streams
                output.close();
                input.close();

                // Opens the saved file with a viewer for application/pdf; FLAG_ACTIVITY_NO_HISTORY
                // keeps the viewer out of the history stack once the user leaves it. A failure
                // here also marks the download as failed.
                try{
                    File pdfFile = new File(rootPath +"/ProgramasLantaza/Manual.pdf");
                    Uri path = Uri.fromFile(pdfFile);

                    Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
                    pdfIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    pdfIntent.setDataAndType(path, "application/pdf");
                    startActivity(pdfIntent);
                }catch (Exception e){
                    descarga = false;
                    Log.e("Error File: ", e.getMessage());
                }

            } catch (Exception e) {
                descarga = false;
                Log.e("Error: ", e.getMessage());
            }

            // The result is not used; onPostExecute relies on descarga instead.
            return null;
        }


        @Override
        protected void onPostExecute(String file_url) {
            // On failure a toast asks the user to try again; the dialog is dismissed in either
            // case.
            if( !descarga ){
                Toast.makeText(activity.getApplicationContext(), "El archivo no se encuentra disponible, intente de nuevo", Toast.LENGTH_LONG).show();
            }
            // dismiss the dialog after the file was downloaded
            pDialog.dismiss();
        }

    }


}
