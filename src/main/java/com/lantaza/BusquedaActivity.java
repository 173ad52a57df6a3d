/*
 * Screen that inflates activity_busqueda and makes its toolbar the action bar; the layout supplies
 * all other content.
 */
package com.lantaza;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.lantaza.fragments.BusquedaFragments;

public class BusquedaActivity extends AppCompatActivity {

    BusquedaFragments busquedaFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_busqueda);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

}
