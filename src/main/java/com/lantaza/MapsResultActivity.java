/*
 * Shows one search result on a map. The BusquedaObj passed in the intent supplies coordinates,
 * name and type; these fill two text views and, once the map is ready, a hybrid map with a marker.
 */
package com.lantaza;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.lantaza.objs.BusquedaObj;

public class MapsResultActivity extends AppCompatActivity implements OnMapReadyCallback {

    private final String LOG_TAG = MapsResultActivity.class.getSimpleName();

    private GoogleMap mMap;
    private double lat, lon;
    private String name, tipo;
    private TextView nameTV, tipoTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The caller must put a BusquedaObj under this key; without it the cast yields null and
        // the next line throws.
        BusquedaObj busquedaObj = (BusquedaObj)getIntent().getSerializableExtra("BusquedaObj");
        // The coordinates arrive as text and must parse as decimals, such as "19.43"; any other
        // text throws NumberFormatException.
        lat = Double.parseDouble(busquedaObj.lat);
        lon = Double.parseDouble(busquedaObj.lon);
        name = busquedaObj.nombre;
        tipo = busquedaObj.tipo;

        setContentView(R.layout.activity_maps_result);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        nameTV = (TextView)findViewById(R.id.nombre_tv);
        tipoTV = (TextView)findViewById(R.id.tipo_tv);
        nameTV.setText(name);
        tipoTV.setText(tipo);

        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The callback arrives later and reads lat, lon and name, all of which are set above.
        mapFragment.getMapAsync(this);
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        LatLng coord = new LatLng(lat, lon);

        mMap.addMarker(new MarkerOptions().position(coord).title(name));
        // The camera jumps to the point at once, then zoom level 13 is animated around the same
        // center.
        mMap.moveCamera(CameraUpdateFactory.newLatLng(coord));
        CameraUpdate cameraUpdate = CameraUpdateFactory.zoomTo(13);

        mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        mMap.animateCamera(cameraUpdate);


    }

}
