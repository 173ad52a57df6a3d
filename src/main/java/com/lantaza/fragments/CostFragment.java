/*
 * Lets the user look up product prices by name and shows the results in an expandable list. When
 * the view is built, it fills the list with one placeholder row if online, or only shows a toast
 * if offline. A search from the keyboard action or the goSearch button hides the keyboard, shows a
 * blocking load dialog and sends a "consultaprecio" request. getResponse then parses the reply
 * into productsObjs, installs a new adapter over it and dismisses that dialog. productsObjs is
 * shared by the placeholder setup, the reply parser and the text watcher, and a new adapter
 * replaces the old one each time the list is rebuilt.
 */
package com.lantaza.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lantaza.R;
import com.lantaza.adapters.CostAdapter;
import com.lantaza.dialogs.LoadDialog;
import com.lantaza.objs.PrecioObj;
import com.lantaza.objs.ProductsObj;
import com.lantaza.utils.ConnectToServer;
import com.lantaza.utils.Connectivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CostFragment extends Fragment implements View.OnClickListener{
    private Bundle bundle;
    private CostAdapter adapter;
    /**
     * Backing list of the current adapter. initConnection and getResponse clear and refill it, and
     * the text watcher shows it again when the search box is emptied.
     */
    private ArrayList<ProductsObj> productsObjs = new ArrayList<ProductsObj>();
    private ArrayList<ProductsObj> aux = new ArrayList<ProductsObj>();
    private TextView label;
    private ListView tecList;
    private EditText search;
    private FrameLayout goSearch;
    /**
     * Created by showLoadDialog inside goSearch and dismissed at the end of getResponse, so
     * getResponse expects a search to have been started first.
     */
    private LoadDialog load;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bundle = this.getArguments();
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cost_frag, container, false);
        search=(EditText)view.findViewById(R.id.search);
        goSearch=(FrameLayout)view.findViewById(R.id.goSearch);
        goSearch.setOnClickListener(this);
        // Emptying the box shows productsObjs again, which is the list the adapter was last built
        // from; offline no adapter was built and there is nothing to show. Search is only
        // triggered by the keyboard action or the goSearch button, never by typing.
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable arg0) {
                if (arg0.length() == 0 && adapter != null){
                    adapter.updateAdapter(productsObjs);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {

            }
        });
        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search IME action is handled. An empty box sends nothing, but the
                // action is still consumed by returning true; any other action returns false so
                // its default handling runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if(v.getText().toString().length() > 0){
                        goSearch(v.getText().toString());
                    }
                    return true;
                }
                return false;
            }
        });
        label = (TextView)view.findViewById(R.id.label);
        label.setVisibility(View.GONE);
        tecList=(ListView)view.findViewById(R.id.tecList);
        tecList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Each tap flips flag and the visibility of the item's lay together: the first tap
                // on a row shows its panel and sets flag, and the next tap hides it and clears
                // flag.
                ProductsObj productsObj = (ProductsObj) adapter.getItem(position);
                if(!productsObj.flag){
                    productsObj.lay.setVisibility(View.VISIBLE);
                    productsObj.flag = true;
                }else{
                    productsObj.lay.setVisibility(View.GONE);
                    productsObj.flag = false;
                }
            }
        });
        // Online, the list starts with a single placeholder row. Offline, only the wifi toast
        // shows and no adapter is set, so the watcher and item clicks have nothing to act on.
        if(Connectivity.isConnected(getActivity())){
            initConnection(null);
        }else{
            genToast(getResources().getString(R.string.wifi_alert));
        }
        return view;
    }


    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.goSearch:
                // Same rule as the keyboard action: a search runs only for non-empty text.
                if(search.getText().toString().length() > 0){
                    goSearch(search.getText().toString());
                }
                break;
        default: break;
        }
    }


    /**
     * Resets productsObjs to a single row that holds only the prompt name, then installs a new
     * adapter over it.
     */
    private void initConnection(String search) {
        productsObjs.clear();
        ProductsObj productsObj = new ProductsObj();
        productsObj.productonombre = "Busca por nombre del producto";
        productsObjs.add(productsObj);
        adapter = new CostAdapter(getActivity(), productsObjs);
        tecList.setAdapter(adapter);
    }

    /**
     * Handles the price search reply. productsObjs is cleared before parsing, so a JSONException
     * partway through leaves only the products read so far; the adapter is told of it. A
     * product gets price rows only when "precio" exists and its "productoagricola" array is
     * non-empty. Any missing string key throws.
     */
    public void getResponse(String response) {
        try {
            productsObjs.clear();
            //aquí obtenemos el jsonObject con todos los datos
            JSONObject jsonObjectTemp = new JSONObject(response);
            JSONArray productsPotencial;
                // A reply without a "productospotencial" array throws here and goes straight to
                // the catch.
                productsPotencial = jsonObjectTemp.getJSONArray("productospotencial");
                if(productsPotencial.length()>0){
                    for(int i = 0; i < productsPotencial.length(); i++){
                        JSONObject productsObjTemp = productsPotencial.getJSONObject(i);
                        ProductsObj productsObj = new ProductsObj();
                        productsObj.productoid = productsObjTemp.getString("productoid");
                        productsObj.productonombre = productsObjTemp.getString("productonombre");
                        productsObj.urlimagen = productsObjTemp.getString("urlimagen");

                        // A product without "precio", or with an empty "productoagricola" array,
                        // is still added to the list, but its precioObjs is left as a new
                        // ProductsObj has it.
                        if(productsObjTemp.has("precio")){
                            JSONObject jsonPrecio = productsObjTemp.getJSONObject("precio");
                            JSONArray precioProd = jsonPrecio.getJSONArray("productoagricola");
                            if(precioProd.length()>0){
                                ArrayList<PrecioObj> precioObjs = new ArrayList<PrecioObj>();
                                for (int j = 0; j < precioProd.length(); j++) {
                                    JSONObject obj = precioProd.getJSONObject(j);
                                    PrecioObj precioObj = new PrecioObj();
                                    precioObj.producto = obj.getString("producto");
                                    precioObj.precio = obj.getString("precio");
                                    precioObj.presentacion = obj.getString("presentacion");
                                    precioObj.estado = obj.getString("estado");
                                    precioObj.fecha = obj.getString("fecha");
                                    precioObjs.add(precioObj);
                                }
                                productsObj.precioObjs = precioObjs;
                            }
                            
                        }
                        productsObjs.add(productsObj);
                    }
                }else{
                    // With no products, this call only checks that a "messages" array exists. If
                    // that array is absent, the exception skips both the placeholder row and the
                    // not-found toast.
                    jsonObjectTemp.getJSONArray("messages");
                    ProductsObj productsObj = new ProductsObj();
                    productsObj.productonombre = "Busca por nombre del producto";
                    productsObjs.add(productsObj);
                    genToast("No se encontr\u00F3 el producto solicitado");
                }
                if(productsObjs.size() == 0){
                    ProductsObj productsObj = new ProductsObj();
                    productsObj.productoid = "-1";
                    productsObj.productonombre = "Busca por nombre del producto";
                }
                // A fresh adapter is made for every parsed reply, so the list shows exactly the
                // contents of productsObjs.
                adapter = new CostAdapter(getActivity(), productsObjs);
                tecList.setAdapter(adapter);
            } catch (JSONException e) {
                e.printStackTrace();
                if (adapter != null) adapter.notifyDataSetChanged();
            }
            // Runs after both a parsed reply and a JSONException, so the dialog opened by goSearch
            // is closed either way.
            load.dismiss();
    }

    private void showLoadDialog() {
        load = LoadDialog.newInstance();
        load.setCancelable(false);
        load.show(getFragmentManager(), "load dialog");
    }

    private void genToast(final String msn) {
        // Posting to the UI thread lets the toast be raised from any thread. The "" + msn
        // concatenation turns a null message into the text "null".
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getActivity(), "" + msn, Toast.LENGTH_LONG)
                        .show();
            }
        });
    }

    private void goSearch(String obj) {
        // Hides the soft keyboard from the search box before the load dialog covers the screen.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
        showLoadDialog();
        JSONObject jsonObject = new JSONObject();
        try {
            // The request body is {"productonombre": obj}, where obj is the text typed in the
            // search box.
            jsonObject.put("productonombre", obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The array is handed to ConnectToServer as is, carrying the request name, this fragment
        // and the body.
        Object params[] = {"consultaprecio", 4, this, jsonObject, 1};
        new ConnectToServer(params);
    }
    
    public void edoSearch(String obj){
        // Resets the list to the single placeholder row, the same as the initial online setup.
        initConnection(obj);
    }
}
