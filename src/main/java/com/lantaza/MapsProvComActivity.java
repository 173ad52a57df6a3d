/*
 * Screen that shows activity_maps_prov_com and builds a custom action bar inside its toolbar.
 * initToolBar hands the bar's title text, action button, state label and progress bar to
 * SingleTon, so code elsewhere can reach these views. The activity registers as click,
 * marker-click and map-ready listener, but onClick and onMapReady have empty bodies, and
 * onMarkerClick returns false, which leaves marker taps to the map's default handling.
 */
package com.lantaza;

import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.Marker;
import com.lantaza.adapters.EdosAdapter;
import com.lantaza.adapters.MenuAdapter;
import com.lantaza.fragments.ContactUsFragment;
import com.lantaza.fragments.CostFragment;
import com.lantaza.fragments.LoginFragment;
import com.lantaza.fragments.ModifFragment;
import com.lantaza.fragments.PaqTecFragment;
import com.lantaza.fragments.PotProdFragment;
import com.lantaza.fragments.PrecFutFragment;
import com.lantaza.fragments.ProvFragment;

public class MapsProvComActivity extends AppCompatActivity implements View.OnClickListener,
        GoogleMap.OnMarkerClickListener,OnMapReadyCallback {

    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private ListView list_drawer_a, list_drawer_b, edosList;
    private RelativeLayout lay_drawer;
    private FrameLayout contentLay;
    private MenuAdapter adapterA, adapterB;
    private EdosAdapter adapter;
    private boolean userLogin, clickFlag;
    private LoginFragment loginFragment;
    private PaqTecFragment paqTecFragment;
    private PrecFutFragment precFutFragment;
    private PotProdFragment potProdFragment;
    private ContactUsFragment contactUsFragment;
    private ModifFragment modifFragment;
    private ProvFragment provFragment;
    private CostFragment costFragment;
    private View listView, tuto;
    private TextView imageLogo, perfil, name;
    private Button actionBtn;
    private LinearLayout userLay;
    private Toolbar toolbar;
    private LocationManager lm;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps_prov_com);

        initToolBar();
    }

    /*      TOOL BAR INITIALIZATION       */
    private void initToolBar() {
        toolbar = (Toolbar) findViewById(R.id.c_toolbar);
        // With a null root, the layout attributes of the actionbar view's root are not turned into
        // layout params; addView then gives it the toolbar's defaults.
        LayoutInflater inflater = (LayoutInflater)
                getSystemService(LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.actionbar, null);
        toolbar.addView(v);
        ImageView imageLista = (ImageView) v.findViewById(R.id.imageLista);
        // Taps on the list icon, the action button and the state label all reach onClick.
        imageLista.setOnClickListener(this);
        imageLogo = (TextView) v.findViewById(R.id.imageLogo);
        // The title text is fixed here.
        imageLogo.setText("¿Qué puedo producir?");
        // SingleTon keeps references to views that belong to this activity's toolbar.
        SingleTon.setActionText(imageLogo);
        actionBtn = (Button) v.findViewById(R.id.actionBtn);
        SingleTon.setActionBtn(actionBtn);
        actionBtn.setOnClickListener(this);
        TextView edoLabelTxt = (TextView) v.findViewById(R.id.edoLabel);
        edoLabelTxt.setOnClickListener(this);
        SingleTon.setEdoLabel(edoLabelTxt);
        ProgressBar pb = (ProgressBar) v.findViewById(R.id.actionProgress);
        SingleTon.setActionProgress(pb);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // False lets the map run its default marker behavior.
        return false;
    }

    @Override
    public void onClick(View v) {
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {

    }
}
