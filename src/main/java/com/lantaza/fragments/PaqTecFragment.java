/*
 * Lists technology packages and opens the detail screen for the one the user taps. The full list
 * comes either from the copy cached in SingleTon or from a server request built from coordinates
 * or a state id, and getResponse turns the JSON reply into paqueteObj. paqueteObj keeps the full
 * list, while paquetesObjs holds the subset on screen and backs the adapter. Searching filters
 * that list locally, and each refill builds a new adapter that needs setOnClick again. onCreate
 * must find an int "lay" in the arguments, and getResponse uses views that onCreateView sets up.
 */
package com.lantaza.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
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

import com.lantaza.R;
import com.lantaza.SingleTon;
import com.lantaza.adapters.OnItemClick;
import com.lantaza.adapters.PaqTecRecyclerAdapter;
import com.lantaza.dialogs.LoadDialog;
import com.lantaza.objs.PaqueteObj;
import com.lantaza.objs.PaquetesObj;
import com.lantaza.utils.ConnectToServer;
import com.lantaza.utils.Connectivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaqTecFragment extends Fragment implements View.OnClickListener {

    private Bundle bundle;
    /**
     * Full unfiltered list, taken from the SingleTon cache or the last reply. It stays null until
     * something loads, and while it is null the search listeners and goSearch do nothing.
     */
    private PaqueteObj paqueteObj;

    /**
     * The same list instance is cleared and refilled in place, and each refill wraps it in a new
     * PaqTecRecyclerAdapter.
     */
    private ArrayList<PaquetesObj> paquetesObjs = new ArrayList<>();
    private PaqTecRecyclerAdapter adapter;
    private RecyclerView tecList;
    private LinearLayoutManager mLayoutManager;

    private LoadDialog load;

    private EditText search;

    private FrameLayout goSearch;

    /**
     * Id of the container that initPaqTecSubFrag replaces with the detail fragment.
     */
    private int lay;
    private TextView label;

    private PaqTecSubFragment paqTecSubFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bundle = getArguments();

        // The arguments must exist and hold "lay", because getArguments returns null when none
        // were set and that would make this line fail.
        lay = bundle.getInt("lay");

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // This runs again when the back stack returns here, so the current fragment switches back
        // from the detail fragment that initPaqTecSubFrag registered.
        SingleTon.setCurrentFragment(this);
        SingleTon.showActionLabel(true);
        SingleTon.changeTitle("Paquetes Tecnológicos");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.paq_tec_frag, container, false);

        label = (TextView) v.findViewById(R.id.label);

        search = (EditText) v.findViewById(R.id.search);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (paqueteObj != null) {
                    // Clearing the text restores the full list, but only when that list has
                    // entries; otherwise the current contents stay on screen.
                    if (s.length() == 0) {
                        if (paqueteObj.paquetesObjs.size() > 0) {
                            paquetesObjs.clear();
                            paquetesObjs.addAll(paqueteObj.paquetesObjs);
                            adapter = new PaqTecRecyclerAdapter(getActivity(), paquetesObjs);
                            tecList.setAdapter(adapter);
                        }
                    } else {
                        // Each edit filters the cached list again, so typing sends no request.
                        goSearch(s.toString());
                    }
                }
            }
        });
        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search key is consumed even when the text is empty, so no default keyboard
                // action runs; other actions return false and keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (v.getText().toString().length() > 0) {
                        goSearch(v.getText().toString());
                    }
                    return true;
                }
                return false;
            }
        });

        goSearch = (FrameLayout) v.findViewById(R.id.goSearch);
        goSearch.setOnClickListener(this);

        tecList = (RecyclerView) v.findViewById(R.id.tecList);
        tecList.setHasFixedSize(true);


        // A request is made only when SingleTon holds no list. getResponse caches only non-empty
        // replies, so an empty reply leads to a new request the next time this view is created.
        paqueteObj = SingleTon.getPaqueteObj();
        if (paqueteObj == null) {
            if (Connectivity.isConnected(getActivity())) {
                // A null state id makes initConnection query by coordinates.
                initConnection(null);
            } else {
                genToast(getResources().getString(R.string.wifi_alert));
            }

        } else {
            // Cached path: builds the adapter and layout manager right away, so getResponse later
            // takes its adapter != null branch if it runs.
            paquetesObjs.clear();
            paquetesObjs.addAll(paqueteObj.paquetesObjs);
            adapter = new PaqTecRecyclerAdapter(getActivity(), paquetesObjs);
            mLayoutManager = new LinearLayoutManager(getActivity());
            tecList.setLayoutManager(mLayoutManager);
            tecList.setItemAnimator(new DefaultItemAnimator());
            tecList.setAdapter(adapter);
            label.setText(paqueteObj.estadonombre);
            setOnClick();
        }
        return v;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.goSearch) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides the keyboard before filtering with the current text, which may be empty.
            imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
            goSearch(search.getText().toString());
        }
    }

    private void initPaqTecSubFrag(PaquetesObj paquetesObj) {
        Bundle bundle = new Bundle();
        // This key must match the one PaqTecSubFragment.onCreate reads, and PaquetesObj travels as
        // a Serializable.
        bundle.putSerializable("aqTecObj", paquetesObj);
        paqTecSubFragment = new PaqTecSubFragment();
        if (paqTecSubFragment.getArguments() == null) {
            paqTecSubFragment.setArguments(bundle);
        }

        // Registered before the transaction, and onResume here resets it after the back stack pops
        // back.
        SingleTon.setCurrentFragment(paqTecSubFragment);
        // addToBackStack lets Back return to this list instead of leaving the screen.
        getFragmentManager().beginTransaction().replace(lay, paqTecSubFragment).addToBackStack(null).commit();
    }

    /**
     * Builds the request body. With no state id, a positive SingleTon change latitude beats GPS:
     * for example 19.4 sends platitud "19.4" with the change longitude, while 0 or a negative
     * value falls back to GPS. A state id sends coordinates "0". Every value goes as a string, and
     * the distance is always "20".
     */
    private void initConnection(String idedo) {
        showLoadDialog();
        JSONObject obj = new JSONObject();
        try {
            if (idedo == null) {
                if (SingleTon.getChangeLat() > 0) {
                    obj.put("platitud", "" + SingleTon.getChangeLat());
                    obj.put("plongitud", "" + SingleTon.getChangeLon());
                    obj.put("pdistancia", "20");
                } else {
                    obj.put("platitud", "" + SingleTon.getGpsConfig().getLatitude());
                    obj.put("plongitud", "" + SingleTon.getGpsConfig().getLongitude());
                    obj.put("pdistancia", "20");
                }
            } else {
                obj.put("estadoid", idedo);
                obj.put("platitud", "0");
                obj.put("plongitud", "0");
                obj.put("pdistancia", "20");
            }

        } catch (JSONException e) {
            // If put fails, the request is still sent with whatever keys were already added.
            e.printStackTrace();
        }
        // The name "listapaquetes" matches the top-level key that getResponse reads.
        Object o[] = new Object[]{"listapaquetes", 2, this, obj, 1};
        new ConnectToServer(o);
    }

    /**
     * A non-empty "paquetes" array becomes entries that are cached in SingleTon. An empty one
     * becomes a single placeholder built from the first message, which is not cached. After either
     * case the screen is rebuilt and the load dialog is dismissed.
     */
    public void getResponse(String response) {
        try {
            ArrayList<PaquetesObj> list = new ArrayList<>();
            JSONObject jRes = new JSONObject(response);
            JSONObject jListGral = jRes.getJSONObject("listapaquetes");
            paqueteObj = new PaqueteObj();

            paqueteObj.estadoid = jListGral.getString("estadoid");
            paqueteObj.estadonombre = jListGral.getString("estadonombre");

            JSONArray jArray = jListGral.getJSONArray("paquetes");

            if (jArray.length() > 0) {
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject jObj = jArray.getJSONObject(i);
                    PaquetesObj paquetesObj = new PaquetesObj();
                    paquetesObj.idpaquetetecnologico = jObj.getString("idpaquetetecnologico");
                    paquetesObj.productoid = jObj.getString("productoid");
                    paquetesObj.productonombre = jObj.getString("productonombre");
                    paquetesObj.productourlimg = jObj.getString("productourlimg");
                    paquetesObj.paquetetecnologiconombre = jObj.getString("paquetetecnologiconombre");

                    list.add(paquetesObj);
                }

                paqueteObj.paquetesObjs = list;

                // Only a reply with entries is cached, so a placeholder never ends up in
                // SingleTon.
                SingleTon.setPaqueteObj(paqueteObj);
            } else {
                JSONArray mArray = jRes.getJSONArray("messages");
                // getJSONObject(0) throws on an empty messages array, and that jumps to the catch
                // below.
                JSONObject aux = mArray.getJSONObject(0);

                PaquetesObj paquetesObj = new PaquetesObj();
                // setOnClick ignores taps on items whose productoid is "-1".
                paquetesObj.productoid = "-1";
                paquetesObj.productonombre = aux.getString("Description");
                list.add(paquetesObj);
                paqueteObj.paquetesObjs = list;
            }

            label.setText(paqueteObj.estadonombre);

            // A null adapter means nothing was cached when the view was created. An existing
            // layout manager is reused there, while the other branch always replaces it.
            if (adapter == null) {
                paquetesObjs.clear();
                paquetesObjs.addAll(paqueteObj.paquetesObjs);
                adapter = new PaqTecRecyclerAdapter(getActivity(), paquetesObjs);
                if (mLayoutManager == null) {
                    mLayoutManager = new LinearLayoutManager(getActivity());
                }
                tecList.setLayoutManager(mLayoutManager);
                tecList.setItemAnimator(new DefaultItemAnimator());
                tecList.setAdapter(adapter);
                setOnClick();
            } else {
                paquetesObjs.clear();
                paquetesObjs.addAll(paqueteObj.paquetesObjs);
                adapter = new PaqTecRecyclerAdapter(getActivity(), paquetesObjs);
                mLayoutManager = new LinearLayoutManager(getActivity());
                tecList.setLayoutManager(mLayoutManager);
                tecList.setItemAnimator(new DefaultItemAnimator());
                tecList.setAdapter(adapter);
                label.setText(paqueteObj.estadonombre);
                setOnClick();
            }

        } catch (JSONException e) {
            // A parse error skips the display update, but the dialog is still dismissed below.
            e.printStackTrace();
        }

        // load is created by showLoadDialog, so this reply is only expected after initConnection
        // has run.
        load.dismiss();
    }

    /**
     * The listener belongs to the adapter instance current at call time, so it must be called
     * after every new adapter.
     */
    private void setOnClick() {
        adapter.SetOnItemClickListener(new OnItemClick() {
            @Override
            public void onItemClick(View v, int pos) {
                PaquetesObj sel = (PaquetesObj) adapter.getItem(pos);
                // "-1" marks the "no results" placeholder entry
                if (!sel.productoid.equals("-1")) {
                    initPaqTecSubFrag(sel);
                }
            }
        });

    }

    private void showLoadDialog() {
        load = LoadDialog.newInstance();
        load.setCancelable(false);
        load.show(getFragmentManager(), "load dialog");
    }

    /**
     * Posts to the UI thread, so it can be called from any thread.
     */
    private void genToast(final String msn) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getActivity(), "" + msn, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Filters the cached list locally with no request. Both sides pass through
     * SingleTon.stripAccents and toUpperCase, so "frijol" matches "Frijol Negro". Empty text
     * matches every entry. Before any list has loaded there is nothing to filter.
     */
    private void goSearch(String text) {
        if (paqueteObj == null) return;
        paquetesObjs.clear();
        for (int i = 0; i < paqueteObj.paquetesObjs.size(); i++) {
            if (SingleTon.stripAccents(paqueteObj.paquetesObjs.get(i).productonombre).toUpperCase().contains(SingleTon.stripAccents(text).toUpperCase())) {
                paquetesObjs.add(paqueteObj.paquetesObjs.get(i));
            }
        }
        // An empty match shows a placeholder with productoid "-1", and setOnClick ignores taps on
        // it.
        if (paquetesObjs.size() == 0) {
            PaquetesObj paquetesObj = new PaquetesObj();
            paquetesObj.idpaquetetecnologico = "0";
            paquetesObj.productoid = "-1";
            paquetesObj.productonombre = "No se han encontrado productos";
            paquetesObj.productourlimg = "http://www.google.com";
            paquetesObjs.add(paquetesObj);
        }
        // Each filter makes a new adapter, which is why setOnClick runs again.
        adapter = new PaqTecRecyclerAdapter(getActivity(), paquetesObjs);
        tecList.setAdapter(adapter);
        setOnClick();
    }


    /**
     * Requests the list for the given state id. The reply replaces paqueteObj and the displayed
     * list through getResponse.
     */
    public void edoSearch(String e) {
        initConnection(e);
    }
}
