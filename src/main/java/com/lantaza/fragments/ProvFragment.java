/*
 * Shows server-provided supplier entries for one section on a Google map, with search, detail and
 * list navigation, and a long-press way to pick a new centre point. onCreateView builds the search
 * controls and asks for the map. onMapReady sets up the map, then either loads data
 * (uploadDataMap, initConnection) or, when coming back from the list or detail, redraws the
 * markers already held. getResponse parses the reply into provObjs and starts SetMarkerAsync,
 * which builds each entry's marker and fits the camera around them. provObjs holds every loaded
 * entry and aux the ones on screen, which info-window taps search; flag, set by the first
 * successful load, turns on filtering.
 */
package com.lantaza.fragments;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.lantaza.R;
import com.lantaza.SingleTon;
import com.lantaza.dialogs.LatLonDialog;
import com.lantaza.dialogs.LoadDialog;
import com.lantaza.objs.ContProvObj;
import com.lantaza.objs.ProvObj;
import com.lantaza.utils.ConnectToServer;
import com.lantaza.utils.Connectivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProvFragment extends Fragment implements View.OnClickListener, GoogleMap.OnMarkerClickListener, OnMapReadyCallback {
    private Bundle bundle;
    private View rootView;
    private LoadDialog load;
    /**
     * latitude and longitude are the centre sent with the next request: the device position, a
     * long-pressed point, or a fixed default set in initConnection.
     */
    private double latitude=0, longitude=0, onLongClick =0;
    private GoogleMap googleMap;
    public String arg;
    /**
     * provObjs holds every loaded entry and aux the entries now drawn. Assigning aux = provObjs
     * shares one list, so clearing provObjs also empties aux until a filter gives aux its own
     * list.
     */
    private ArrayList<ProvObj> provObjs=new ArrayList<>(), aux=new ArrayList<>();
    private TextView pieTxt, progress;
    private ContProvObj obj;
    private Toast toastShow;
    private EditText search;
    private FrameLayout searchBtn;
    /**
     * Set to true once a response has been parsed. Until then typing in the search box does
     * nothing.
     */
    private boolean flag;
    private LatLng myLocation;
    private SupportMapFragment map;
    /**
     * Id of the container that list and detail fragments replace this one in.
     */
    private int lay;
    private final String LOG_TAG = ProvFragment.class.getSimpleName();
    private LatLonDialog latLonDialog;
    /**
     * Set before going to the list or detail so that, when this view is rebuilt, onMapReady
     * redraws the loaded markers instead of loading again.
     */
    private boolean isSameFragment = false;

    public ProvFragment() { }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        bundle = this.getArguments();
        // The fragment must be given an arguments bundle with lay, arg and sameFragment.
        lay = bundle.getInt("lay");
        // A value set through setArg before onCreate wins over the argument.
        if (arg == null)
            arg = bundle.getString("arg");
        isSameFragment = bundle.getBoolean("sameFragment");
        Log.i("seguir", "ProvFrag - onCreate");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("seguir", "ProvFrag - onResume");
        SingleTon.getActionBtn().setBackgroundResource(R.drawable.ic_listview);
        SingleTon.setCurrentFragment(this);
        // Only "C" and "P" set a title and analytics event; "E" keeps the current title.
        if (arg.equals("C")) {
            SingleTon.changeTitle("Comercialización");
            SingleTon.getCurrentMainActivity().analyticsManager("3", "m_comerz");
        } else if (arg.equals("P")) {
            SingleTon.changeTitle("Proveedores");
            SingleTon.getCurrentMainActivity().analyticsManager("2", "m_provee");
        }

        // After a load, drops the markers and points aux back at the full list so info-window
        // lookups cover every entry. Clearing the search box below runs the text watcher, which
        // with flag set draws every stored marker again.
        if (flag && googleMap!=null) {
            googleMap.clear();

            aux= provObjs;

            bundle = this.getArguments();
        }

        if (search!=null) {
            search.setText("");
        }

        // The "E" section shows a source note under the map, set again here because onResume can
        // run without a new view.
        if (arg.equals("E") && pieTxt!=null) {
            pieTxt.setText("Fuente: INCA Rural, 2015");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (googleMap != null) {
            // Only the drawn markers go; entries keep their MarkerOptions in provObjs for
            // redrawing.
            googleMap.clear();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.proved_frag, container, false);

        initView(rootView);

        return rootView;
    }

    private void initView(View rootView) {
        // Receives the loaded list in getResponse.
        obj= new ContProvObj();
        progress=(TextView)rootView.findViewById(R.id.progress);
        pieTxt=(TextView)rootView.findViewById(R.id.pieTxt);
        if (arg.equals("E")) {
            pieTxt.setText("Fuente: INCA Rural, 2015");
        }

        search=(EditText)rootView.findViewById(R.id.search);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Empty text restores every entry with a marker and resets aux to the full list;
                // any other text filters through goSearch on each keystroke.
                if (flag) {
                    //If the search text is empty, show all markers
                    if (editable.toString().length() == 0) {

                        //Change the array Object
                        if (googleMap!= null) {
                            googleMap.clear();
                            aux = provObjs;
                            for (int i = 0; i < provObjs.size(); i++) {
                                if (provObjs.get(i).markerOptions != null)
                                    googleMap.addMarker(provObjs.get(i).markerOptions);
                            }
                        }

                    }
                    else{
                        goSearch(editable.toString());
                    }
                }
            }
        });
        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search key is always consumed, but filtering runs only for non-empty text.
                if (actionId == EditorInfo.IME_ACTION_SEARCH){
                    if (v.getText().toString().length() > 0) {
                        goSearch(v.getText().toString());
                    }
                    return true;
                }
                return false;
            }
        });
        searchBtn=(FrameLayout)rootView.findViewById(R.id.goSearch);
        searchBtn.setOnClickListener(this);

        //Get MapContainer, PopUp MapLocation
        if (SingleTon.getChangeLat() > 0) {
            latitude = SingleTon.getChangeLat();
            longitude = SingleTon.getChangeLon();
            myLocation = new LatLng(latitude, longitude);

            map = (SupportMapFragment)getChildFragmentManager().findFragmentById(R.id.mapView);
            map.getMapAsync(this);
        } else {
            myLocation = new LatLng(SingleTon.getLatitud(), SingleTon.getLongitude());
            map = (SupportMapFragment)getChildFragmentManager().findFragmentById(R.id.mapView);
            map.getMapAsync(this);
        }

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        //Set up Access claim
        Log.i(LOG_TAG, "en el onMapReady");
        // Kept before the permission check, so other methods can use the map even when this method
        // returns early.
        this.googleMap = googleMap;

        // Needs fine or coarse location permission. Without both, none of the listeners below are
        // set and no data is loaded.
        if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
        && ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        googleMap.setMyLocationEnabled(true);

        googleMap.getUiSettings().setZoomControlsEnabled(false);
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);

        googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                // Finds the entry by marker title among the drawn entries only. When two entries
                // share a title, the first one in aux opens.
                for (int i = 0; i < aux.size(); i++) {
                    if (aux.get(i).markerOptions!= null)
                        if (marker.getTitle().equals(aux.get(i).markerOptions.getTitle())){
                            initDetailFrag(aux.get(i));
                            break;
                        }
                }
            }
        });

        googleMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(LatLng latLng) {
                // Long-press relocation applies to "P" and "C" only. The point is held in latitude
                // and longitude until the dialog calls chanceLatLon.
                if (arg.equals("P") || arg.equals("C")) {
                    Log.i("En el setONMapLong", latitude + " " + longitude + " son los nuevos" + latLng.latitude + " " + latLng.longitude);
                    latitude = latLng.latitude;
                    longitude = latLng.longitude;
                    onLongClick = 1;
                    showLatLonDialog();
                }
            }
        });

        // Coming back from list or detail keeps the current state: the new map gets the loaded
        // markers, and the flag is reset so the next map ready reloads.
        if (!isSameFragment) {
            uploadDataMap();
        }
        else {
            isSameFragment = false;
            googleMap.clear();
            for (ProvObj p : aux) {
                if (p.markerOptions != null) googleMap.addMarker(p.markerOptions);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId()==R.id.goSearch) {

            //Close keyboard
            View view = getActivity().getCurrentFocus();
            // The keyboard is hidden only if a view has focus, since its window token is needed.
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }

            goSearch(search.getText().toString());
        }
    }

    /**
     * Matches the text, case-insensitively, as a substring of each entry's proveedorbusqueda,
     * always over the full provObjs and not the current aux. For example "maiz" matches "Semillas
     * MAIZ Norte". An empty string is contained in every string, so pressing the search button
     * with an empty box shows all entries.
     */
    private void goSearch(String SearchStr) {
        //Filter from Array with the search characters
        ArrayList<ProvObj> smallObjs= new ArrayList<>();
        for (int i = 0; i < provObjs.size(); i++) {
            if (provObjs.get(i).proveedorbusqueda.toUpperCase().contains(SearchStr.toUpperCase())){
                smallObjs.add(provObjs.get(i));
            }
        }

        // With no match the map and aux stay as they were and only a message is shown: the
        // provider text for "P", the commercializer text for any other section.
        if (smallObjs.size() > 0) {
            //Change the array Object
            aux=smallObjs;
            googleMap.clear();
            for (int i = 0; i < smallObjs.size(); i++) {
                googleMap.addMarker(smallObjs.get(i).markerOptions);
            }
        } else {
            if (arg.equals("P"))
                genToast("No se encontraron proveedores con los parámetros de búsqueda.");
            else
                genToast("No se encontraron comercializadores con los parámetros de búsqueda.");
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {

        marker.showInfoWindow();

        return false;
    }

    /**
     * Sends the search centre, a fixed "2" distance and the section type, all as JSON strings. The
     * result comes back through getResponse.
     */
    private void initConnection() {

        //Json obj
        JSONObject param = new JSONObject();

        //Show load
        showLoadDialog();

        // Markers go before the request, so the map stays empty if the reply has no results.
        googleMap.clear();

        try {
            //Add params
            if (SingleTon.getChangeLat() > 0) {
                param.put("platitud", "" + SingleTon.getChangeLat());
                param.put("plongitud", "" + SingleTon.getChangeLon());
                param.put("pdistancia", "2");
                param.put("tipoproveedor", arg);
            } else {
                // Both coordinates zero means no position was obtained, so a fixed default point
                // is used and kept for later requests.
                if (latitude == 0 && longitude == 0) {
                    latitude = 19.3712151977603;
                    longitude = -99.16150333331304;
                }

                param.put("platitud", "" + latitude);
                param.put("plongitud", "" + longitude);
                param.put("pdistancia", "2");
                param.put("tipoproveedor", arg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The request name here is also the array key getResponse reads.
        Object[] dataToLoad = {"listadoproveedorinsumos", 5, this, param, 1};
        new ConnectToServer(dataToLoad);
    }

    public void getResponse(String jsonStr) {
        // The literal "Error" reply is reported and hides the list button. Parsing then fails on
        // it and the catch below dismisses the load dialog.
        if (jsonStr.equals("Error")) {
            genToast(jsonStr);
            SingleTon.getActionBtn().setVisibility(View.INVISIBLE);
        }

        try {
            // Clearing first also empties aux whenever it shares this list.
            provObjs.clear();

            //Get listObject
            JSONObject jsonObj = new JSONObject(jsonStr);
            // Read before the ok check, so a reply without this array ends in the catch even when
            // ok is 0.
            JSONArray provArray = jsonObj.getJSONArray("listadoproveedorinsumos");

            // ok equal to 0 means no results: only a message is shown, provObjs stays empty, flag
            // and the list button are untouched, and the map stays cleared.
            if (jsonObj.getInt("ok") == 0) {
                JSONArray jsonArray = jsonObj.getJSONArray("messages");
                JSONObject jsonObject = jsonArray.getJSONObject(0);
                Log.d("es ", "sip " + jsonObject.getString("Description"));
                genToast("No se encontraron resultados para la nueva ubicación");
            }
            else {

                if (provArray.length() > 0) {

                    //Save data
                    for (int i = 0; i < provArray.length(); i++) {
                        JSONObject c = provArray.getJSONObject(i);

                        ProvObj obj= new ProvObj();

                        obj.section= arg;

                        // Each key is required. A missing key ends the parse in the catch, keeping
                        // the entries added so far but drawing no markers.
                        obj.proveedorid = c.getString("proveedorid");
                        obj.proveedorcvescian = c.getString("proveedorcvescian");
                        obj.proveedornombre = c.getString("proveedornombre");
                        obj.proveedorcvesubsect = c.getString("proveedorcvesubsect");
                        obj.proveedornomsubsect = c.getString("proveedornomsubsect");
                        obj.proveedorcveraw = c.getString("proveedorcveraw");
                        obj.proveedorprodespec = c.getString("proveedorprodespec");
                        obj.proveedoracteconom = c.getString("proveedoracteconom");
                        obj.estadoid = c.getString("estadoid");
                        obj.estadonombre = c.getString("estadonombre");
                        obj.delegacionid = c.getString("delegacionid");
                        obj.delegacionnombre = c.getString("delegacionnombre");
                        obj.ddrid = c.getString("ddrid");
                        obj.ddrnombre = c.getString("ddrnombre");
                        obj.caderid = c.getString("caderid");
                        obj.cadernombre = c.getString("cadernombre");
                        obj.municipioid = c.getString("municipioid");
                        obj.municipionombre = c.getString("municipionombre");
                        obj.localidadid = c.getString("localidadid");
                        obj.localidadnombre = c.getString("localidadnombre");
                        obj.proveedorestablecim = c.getString("proveedorestablecim");
                        obj.proveedordomicilio = c.getString("proveedordomicilio");
                        obj.proveedorcontacto = c.getString("proveedorcontacto");
                        obj.proveedortelfijo = c.getString("proveedortelfijo");
                        obj.proveedorcelular = c.getString("proveedorcelular");
                        obj.proveedorcorreo = c.getString("proveedorcorreo");
                        obj.proveedorsitiointernet = c.getString("proveedorsitiointernet");
                        obj.proveedorinicioope = c.getString("proveedorinicioope");
                        obj.proveedorlatitud = c.getString("proveedorlatitud");
                        obj.proveedoraltitud = c.getString("proveedoraltitud");
                        obj.proveedortipo = c.getString("proveedortipo");
                        obj.proveedorbusqueda = c.getString("proveedorbusqueda");

                        if (c.has("proveeornombreproyecto"))
                            obj.proveeornombreproyecto = c.getString("proveeornombreproyecto");

                        // Comma decimals become dots so Double.valueOf can read them, e.g. "19,37"
                        // becomes "19.37". proveedoraltitud is used as the longitude from here on.
                        if (obj.proveedorlatitud.contains(",")) {
                            obj.proveedorlatitud = obj.proveedorlatitud.replace(",", ".");
                        }
                        if (obj.proveedoraltitud.contains(",")) {
                            obj.proveedoraltitud = obj.proveedoraltitud.replace(",", ".");
                        }

                        // Only entries whose coordinates are numbers are kept: the map can't place
                        // the others.
                        if (obj.proveedorlatitud != null && obj.proveedoraltitud!= null) {
                            if (obj.proveedorlatitud.length() >0 && obj.proveedoraltitud.length() > 0) {
                                try {
                                    Double.valueOf(obj.proveedorlatitud);
                                    Double.valueOf(obj.proveedoraltitud);
                                    provObjs.add(obj);
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }

                // aux, the ContProvObj, and SingleTon all get this same list. SingleTon also
                // records the section, so uploadDataMap can tell whether the stored list matches.
                aux= provObjs;
                obj.provObjs = provObjs;
                SingleTon.setProvObjs(provObjs);
                SingleTon.setStrFlag(arg);
                flag = true;

                // The list button is shown only when at least one entry could be placed.
                if (provObjs.size() == 0) {
                    SingleTon.getActionBtn().setVisibility(View.INVISIBLE);
                }
                else {
                    SingleTon.getActionBtn().setVisibility(View.VISIBLE);
                }

                // The markers' camera bounds need at least one entry.
                if (provObjs.size() > 0) new SetMarkerAsync().executeOnExecutor(SingleTon.getsExecutor());
            }

            if (load!= null)
            load.dismiss();
        } catch (JSONException e) {
            e.printStackTrace();
            if (load!= null)
                load.dismiss();
        }
    }

    /**
     * Not cancellable, so the user waits until a response, parse error or marker task dismisses
     * it.
     */
    private void showLoadDialog() {
        load= LoadDialog.newInstance(getResources().getString(R.string.loading_potencial_productivo));
        load.setCancelable(false);
        load.show(getFragmentManager(), "load dialog");
    }

    private void genToast(String msg) {
        // A new toast is made only if none exists or the last one is not known to be visible (a
        // text toast has no view), so repeated messages do not stack where that can be known.
        if (toastShow == null || toastShow.getView() == null
                || toastShow.getView().getWindowVisibility() != View.VISIBLE) {
            toastShow= Toast.makeText(getActivity(), "" + msg, Toast.LENGTH_LONG);
            toastShow.show();
        }
    }

    /**
     * The list fragment gets the same container and section and goes on the back stack, so Back
     * returns here.
     */
    public void initProvListFrag(){
        isSameFragment = true;
        ProvListFragment provListFragment = new ProvListFragment();
        Bundle args = new Bundle();
        args.putInt("lay", lay);
        args.putString("arg", arg);
        provListFragment.setArguments(args);
        getFragmentManager().beginTransaction().replace(lay, provListFragment).addToBackStack(null).commit();
    }

    private void centerMapBetweenAlotoffPoints(ArrayList<ProvObj> smallObjs) {
        if (myLocation != null) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(myLocation);
            for (int i = 0; i < smallObjs.size(); i++) {
                if (smallObjs.get(i).markerOptions != null)
                    builder.include(smallObjs.get(i).markerOptions.getPosition());
            }

            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), 10);
            googleMap.moveCamera(cu);
            googleMap.animateCamera(cu);
        }
    }

    /**
     * The chosen entry is handed over through SingleTon, and the detail fragment is made current
     * before the transaction.
     */
    private void initDetailFrag(ProvObj provObj) {
        isSameFragment = true;
        SingleTon.setProvObj(provObj);
        Bundle args = new Bundle();
        args.putInt("lay", lay);
        args.putString("arg", arg);

        ProvDetailFragment detail= new ProvDetailFragment();
        detail.setArguments(args);
        SingleTon.setCurrentFragment(detail);

        getFragmentManager().beginTransaction().replace(lay, detail).addToBackStack(null).commit();
    }

    /**
     * Builds a MarkerOptions for every entry in provObjs, stores it on the entry for later redraws
     * and searches, and draws it.
     */
    private class SetMarkerAsync extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected Void doInBackground(Void... params) {

            // All map work is posted to the UI thread, as the map must be used there. The
            // background thread only hands it off.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    //Set Marker
                    for (int i = 0; i < provObjs.size() ; i++) {
                        // getResponse kept only entries whose coordinates are numbers.
                        double lati= Double.valueOf(provObjs.get(i).proveedorlatitud);
                        double longi= Double.valueOf(provObjs.get(i).proveedoraltitud);
                        MarkerOptions markerOptions=new MarkerOptions();

                        // Every section uses the establishment as title. The snippet is the
                        // economic activity for "E" and the specific product for "C" and "P", and
                        // each section has its own pin.
                        if (arg.equals("E")) {
                            markerOptions.position(new LatLng(lati, longi));
                            markerOptions.title(provObjs.get(i).proveedorestablecim);
                            markerOptions.snippet(provObjs.get(i).proveedoracteconom);
                            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin));
                        } else if (arg.equals("C")) {
                            markerOptions.position(new LatLng(lati, longi));
                            Log.d(LOG_TAG, "la lat es " + lati + " long " + longi);
                            markerOptions.title(provObjs.get(i).proveedorestablecim);
                            markerOptions.snippet(provObjs.get(i).proveedorprodespec);
                            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_pincomercializacion));
                        } else if (arg.equals("P")) {
                            markerOptions.position(new LatLng(lati, longi));
                            markerOptions.title(provObjs.get(i).proveedorestablecim);
                            markerOptions.snippet(provObjs.get(i).proveedorprodespec);
                            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_pinprov));
                        }

                        provObjs.get(i).markerOptions= markerOptions;

                        googleMap.addMarker(markerOptions);

                        builder.include(markerOptions.getPosition());

                        // A percentage of entries done, e.g. with 4 entries it gives 0, 25, 50,
                        // 75.
                        final int result= ((i*100)/provObjs.size());

                        onProgressUpdate(result);
                    }

                    // Fits the entries only, not the user's position. The builder is never empty
                    // here, because getResponse starts this task only with at least one entry.
                    LatLngBounds bounds = builder.build();
                    int width = getResources().getDisplayMetrics().widthPixels;
                    int height = getResources().getDisplayMetrics().heightPixels;
                    int padding = (int) (width * 0.10); // offset from edges of the map, 10% of screen width

                    // The variant with explicit width and height also works before the map view is
                    // measured. The padding is 10% of screen width, e.g. 108 px on a 1080 px
                    // screen.
                    CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding);

                    googleMap.animateCamera(cu);
                }
            });

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The load dialog is closed again here, as getResponse dismisses it right after
            // starting this task.
            if (load != null) {
                load.dismiss();
            }
        }
    }

    private void showLatLonDialog() {
        // The dialog gets this fragment so it can call chanceLatLon on confirm. Cancelling leaves
        // the stored location unchanged.
        latLonDialog= LatLonDialog.newInstance(this);
        latLonDialog.setCancelable(true);
        latLonDialog.show(getFragmentManager(), "latLon dialog");
    }

    /**
     * Must follow showLatLonDialog. Saving the long-pressed point as the changed location makes
     * initConnection and later initView calls use it as the centre.
     */
    public void chanceLatLon(){
        SingleTon.setChangedGeoReference(latitude, longitude);
        latLonDialog.dismiss();
        initConnection();
    }

    /**
     * Switches section and reloads. The section is recorded in SingleTon before the response
     * arrives.
     */
    public void changeParameters(String arg, boolean isSameFragment) {
        this.arg = arg;
        this.isSameFragment = isSameFragment;
        SingleTon.setStrFlag(arg);
        initConnection();
    }

    /**
     * Called before onCreate, this keeps onCreate from reading arg from the arguments.
     */
    public void setArg(String arg) {
        this.arg = arg;
    }

    /**
     * Both branches end in a new request centred on the GPS position unless a changed location is
     * stored. When SingleTon already holds entries for this section, they are adopted first, and
     * getResponse then replaces them.
     */
    void uploadDataMap(){
        googleMap.clear();

        if (SingleTon.getStrFlag().equals(arg) && SingleTon.getProvObjs().size()!=0) {
            provObjs = SingleTon.getProvObjs();
            latitude = SingleTon.getGpsConfig().getLatitude();
            longitude = SingleTon.getGpsConfig().getLongitude();

            if (googleMap!= null) {
                googleMap.clear();
                Log.i(LOG_TAG, "estamos en la parte de del onMapReady y el arg es: " + arg);

                initConnection();

            }
        }
        else {
            // Offline with no matching stored entries, only a message is shown and the map stays
            // empty.
            if (Connectivity.isConnected(getActivity())) {

                //Getting the latitud and longitud
                latitude = SingleTon.getGpsConfig().getLatitude();
                longitude = SingleTon.getGpsConfig().getLongitude();
                initConnection();

                Log.i(LOG_TAG, "onMapReady-> en el if!Singleton");
            } else {
                genToast(getResources().getString(R.string.wifi_alert));
            }
        }
    }
}
