/*
 * Lets the user search places by text and browse the results grouped by type. The autocomplete
 * suggestion tap, the keyboard search action and the search button all go through goSearch, which
 * needs more than three characters, strips accents and sends the query through ConnectToServer
 * with this fragment as callback. getResponse parses the "resultados" array into BusquedaObj items
 * plus a de-duplicated list of their tipo values for the first list. Tapping a type copies the
 * matching items into paquetesObjsResult for the second list, and tapping one of those opens
 * MapsResultActivity. The three backing lists are shared fields that each search clears and
 * refills in place rather than replacing.
 */
package com.lantaza.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lantaza.MapsResultActivity;
import com.lantaza.R;
import com.lantaza.SingleTon;
import com.lantaza.adapters.OnItemClick;
import com.lantaza.adapters.SearchAdapter;
import com.lantaza.adapters.SearchTipoAdapter;
import com.lantaza.dialogs.LoadDialog;
import com.lantaza.objs.BusquedaObj;
import com.lantaza.utils.ConnectToServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedHashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusquedaFragments extends Fragment implements View.OnClickListener{

    private final String LOG_TAG = BusquedaFragments.class.getSimpleName();
    private TextView label;
    private AutoCompleteTextView search;
    private FrameLayout searchButton;
    private RecyclerView searchList, searchListResult;
    private SearchTipoAdapter adapter;
    private SearchAdapter adapterResult;
    /**
     * paquetesObjs holds every item of the last response; paquetesObjsResult holds only the items
     * whose tipo matches the type row last tapped.
     */
    private ArrayList<BusquedaObj> paquetesObjs=new ArrayList<BusquedaObj>(), paquetesObjsResult = new ArrayList<BusquedaObj>();
    /**
     * Distinct tipo values in first-seen order; row positions of the type list index into this
     * list.
     */
    private  ArrayList<String> paquetesObjsTipo=new ArrayList<String>();
    private LinearLayoutManager mLayoutManager, mLayoutManagerResult;
    /**
     * Set by showLoadDialog before each request and dismissed at the end of getResponse, so a
     * response is expected only after initConnection has run.
     */
    private LoadDialog load;
    private int lay;
    private Bundle bundle;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bundle = getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_busqueda, container, false);
        initView(rootView);
        return  rootView;
    }

    /**
     * Loads the suggestion list from raw resource bus as a JSON array of strings and wires the
     * input field, search button and both lists.
     */
    private void initView(View v){
        label = (TextView) v.findViewById(R.id.label);
        search = (AutoCompleteTextView) v.findViewById(R.id.search);
        // Starts empty so the adapter still receives an array if the JSONArray constructor fails,
        // for example when loadFromResource returned an empty string.
        String[] names = new String[]{};
        try {
            JSONArray array = new JSONArray(loadFromResource(getActivity(),R.raw.bus));
            names = new String[array.length()];
            for(int i = 0; i<array.length();i++){
                names[i] = array.getString(i);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ArrayAdapter<String> adapterS = new ArrayAdapter<String>(this.getActivity(),android.R.layout.simple_dropdown_item_1line,names);
        search.setAdapter(adapterS);
        search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String selectedItem = (String)parent.getItemAtPosition(position);
                goSearch(selectedItem);
            }
        });
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the search action is handled; returning true for it consumes the action
                // even when the field is empty.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Empty text is skipped here, and goSearch also rejects anything of three
                    // characters or fewer.
                    if(v.getText().toString().length()>0){
                        goSearch(v.getText().toString());
                    }

                    handled = true;
                }
                return handled;
            }
        });
        searchButton = (FrameLayout) v.findViewById(R.id.goSearch);
        searchButton.setOnClickListener(this);
        searchList = (RecyclerView) v.findViewById(R.id.busqueda_recyclerview);
        searchList.setHasFixedSize(true);
        searchListResult = (RecyclerView) v.findViewById(R.id.busqueda_result_recyclerview);
        searchList.setHasFixedSize(true);
    }

    /**
     * Shows the blocking load dialog first, then sends the query under key "bustxt"; if the put
     * fails the request still goes out with an empty object.
     */
    private void initConnection(String w){
        showLoadDialog();
        JSONObject obj = new JSONObject();
        try {
            obj.put("bustxt",w);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // endpoint name, request code, callback, payload, connection type
        Object[] params={"busquedasiap",14,this,obj,1};
        new ConnectToServer(params);
    }

    /**
     * Builds the new lists in locals first, so a parse failure leaves the shared lists as they
     * were while the dialog is still dismissed at the end.
     */
    public void getResponse(String r){

        try {
            Log.i(LOG_TAG, r);
            ArrayList<BusquedaObj> list=new ArrayList<BusquedaObj>();
            ArrayList<String> type=new ArrayList<String>();

            JSONObject job=new JSONObject(r);

            JSONArray prosArray=job.getJSONArray("resultados");
            // Hides the filtered list so items of a previous type choice are not shown beside the
            // new set of types.
            searchListResult.setVisibility(View.INVISIBLE);

            // An empty array only logs; both shared lists are still cleared below, leaving the
            // type list empty.
            if (!(prosArray.length()<=0)){
                for (int i=0;i<prosArray.length();i++){
                    JSONObject jo=prosArray.getJSONObject(i);
                    BusquedaObj busquedaObj=new BusquedaObj();
                    busquedaObj.nombre=jo.getString("nombre");
                    busquedaObj.tipo=jo.getString("tipo");
                    busquedaObj.lat = jo.getString("Y");
                    busquedaObj.lon = jo.getString("X");
                    busquedaObj.estado = jo.getString("estadonombre");
                    busquedaObj.municipio = jo.getString("municipionombre");
                    list.add(busquedaObj);
                    // Collects one tipo per item, duplicates included; they are removed when
                    // copied into paquetesObjsTipo.
                    type.add(jo.getString("tipo"));
                }
            }else {
                Log.i(LOG_TAG, "no hay resultados");
            }
            // The first response creates the type adapter and registers its row listener; later
            // responses keep that adapter and only refill its list.
            if (adapter==null){
                paquetesObjs.clear();
                paquetesObjsTipo.clear();
                // LinkedHashSet drops repeats while keeping first occurrence order, e.g. types [A,
                // B, A, C] become [A, B, C].
                paquetesObjsTipo.addAll(new ArrayList<String>(new LinkedHashSet<String>(type)));
                paquetesObjs.addAll(list);
                adapter=new SearchTipoAdapter(getActivity(), paquetesObjsTipo);
                if(mLayoutManager==null){
                    mLayoutManager=new LinearLayoutManager(getActivity());
                }
                searchList.setLayoutManager(mLayoutManager);
                searchList.setItemAnimator(new DefaultItemAnimator());
                searchList.setAdapter(adapter);
                setOnClick();
            }else {
                paquetesObjs.clear();
                paquetesObjs.addAll(list);
                paquetesObjsTipo.clear();
                paquetesObjsTipo.addAll(new ArrayList<String>(new LinkedHashSet<String>(type)));
                // Setting the adapter again makes the list rebind every row from the refilled
                // data.
                mLayoutManager=new LinearLayoutManager(getActivity());
                searchList.setLayoutManager(mLayoutManager);
                searchList.setItemAnimator(new DefaultItemAnimator());
                searchList.setAdapter(adapter);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs after both success and JSONException, so the non-cancelable dialog is always closed
        // once a reply is processed.
        load.dismiss();

    }

    /**
     * A tap on type row n keeps the items whose tipo equals paquetesObjsTipo[n]; with types [A,
     * B], tapping row 1 collects every item of type B.
     */
    private void setOnClick(){
        adapter.SetOnItemClickListener(new OnItemClick() {
            @Override
            public void onItemClick(View itemView, int position) {
                paquetesObjsResult.clear();
                for(BusquedaObj obj : paquetesObjs){
                    if (obj.tipo.equals(paquetesObjsTipo.get(position))){
                        paquetesObjsResult.add(obj);
                    }
                }
                initResultListSearch();
            }
        });
    }
    /**
     * Shows the second list; the first call creates its adapter, later calls pass the refilled
     * list to updateAdapter.
     */
    private void initResultListSearch(){
        searchListResult.setVisibility(View.VISIBLE);
        if(adapterResult == null){
            adapterResult=new SearchAdapter(getActivity(),paquetesObjsResult);
            if(mLayoutManagerResult==null){
                mLayoutManagerResult=new LinearLayoutManager(getActivity());
            }
            searchListResult.setLayoutManager(mLayoutManagerResult);
            searchListResult.setItemAnimator(new DefaultItemAnimator());
            searchListResult.setAdapter(adapterResult);
            setOnClick();
        }else {
            adapterResult.updateAdapter(paquetesObjsResult);
        }
        // The handler reads paquetesObjsResult at tap time, so it opens whichever item sits at
        // that position in the current filtered list.
        adapterResult.SetOnItemClickListener(new OnItemClick() {
            @Override
            public void onItemClick(View itemView, int position) {
                initMapBusqueda(paquetesObjsResult.get(position));
            }
        });
    }

    @Override
    public void onClick(View v) {
        Log.i(LOG_TAG, "se llega al click");
        if (v.getId() == R.id.goSearch) {
            Log.i(LOG_TAG, "se llega al click con el id");
            // Hides the soft keyboard before searching so the results are not covered.
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
            goSearch(search.getText().toString());
        }
    }
    private void goSearch(String text){
        // Needs at least four characters: "casa" is sent, "sol" is silently ignored.
        if (text.length()>3){
            initConnection(SingleTon.stripAccents(text));
        }
    }
    private void genToast(String st){
        // Posts to the UI thread so it can be called from a background thread; ""+st turns a null
        // message into the text "null".
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getActivity(),""+st,Toast.LENGTH_LONG).show();

            }
        });
    }
    private void showLoadDialog(){
        // We show the dialog window here :
        load = LoadDialog.newInstance();
        // This will make the dialog as just "non-cancelable" , no outside touch
        load.setCancelable(false);
        // The tag identifies the dialog in the fragment manager; the instance is kept in load for
        // getResponse to dismiss.
        load.show(getFragmentManager(), "load dialog");
    }

    private void initMapBusqueda(BusquedaObj obj){
        Intent i = new Intent(getActivity(),MapsResultActivity.class);
        // The item travels as an extra under key "BusquedaObj", the key the receiving activity
        // must use to read it.
        i.putExtra("BusquedaObj",obj);
        getActivity().startActivity(i);
    }

    /**
     * Reads a raw resource as UTF-8 text into one string; readLine drops line breaks, which does
     * not change a JSON value. On a read error the text read so far, possibly empty, is returned,
     * and the stream is closed in finally either way.
     */
    private String loadFromResource(Context context, int resourceId){
        String json = "";
        InputStream inputStream = context.getResources().openRawResource(resourceId);
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            try {
                String line = "";
                while((line = reader.readLine())!=null){
                    json += line;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return json;
    }
}
