/*
 * Shows the detail of one technology package, passed in as the serialized "aqTecObj" argument.
 * initConnection requests the detail by idpaquetetecnologico, and getResponse flattens each reply
 * element into titled entries. It stores those entries in SingleTon before creating a
 * PaqTecPagerAdapter on the child fragment manager. Four tab labels stay in step with the pager:
 * tapping a tab moves the pager, and swiping changes the highlighted tab. The changeBack task
 * loads the header background off the main thread, first from the list item's URL and then from
 * each reply element.
 */
package com.lantaza.fragments;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lantaza.R;
import com.lantaza.SingleTon;
import com.lantaza.adapters.PaqTecPagerAdapter;
import com.lantaza.dialogs.LoadDialog;
import com.lantaza.objs.PaqDetailObj;
import com.lantaza.objs.PaquetesObj;
import com.lantaza.utils.ConnectToServer;
import com.lantaza.utils.Connectivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaqTecSubFragment extends Fragment implements View.OnClickListener {


    private Bundle bundle;
    /**
     * The package chosen in the list. Its productourlimg must not be null, because onCreateView
     * calls length() on it.
     */
    private PaquetesObj obj;

    /**
     * The tabs ubic, prep, lab and cos map to pager pages 0 to 3. btn_back marks the selected tab
     * and btn_back_b marks the others.
     */
    private TextView ubic, prep, lab, cos;

    private ViewPager subContent;
    /**
     * Stays null until a reply with entries arrives, and onClick checks it before moving the
     * pager.
     */
    private PaqTecPagerAdapter pagerAdapter;

    private LoadDialog load;

    private FrameLayout bkLay;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bundle = getArguments();
        // The key must match the one PaqTecFragment.initPaqTecSubFrag writes, and the arguments
        // must be present.
        obj = (PaquetesObj) bundle.getSerializable("aqTecObj");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the action label that the list fragment turns on in its own onResume.
        SingleTon.showActionLabel(false);
        SingleTon.changeTitle("Paquete Tecnológico");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.paq_tec_sub_frag, container, false);

        bkLay = (FrameLayout) v.findViewById(R.id.bkLay);
        // Only a non-empty URL is loaded, off the main thread. changeBack later replaces this
        // background with the image URL from the detail reply.
        if (obj.productourlimg.length() > 0) {
            new changeBack().execute(obj.productourlimg);
        }

        subContent = (ViewPager) v.findViewById(R.id.subContent);
        subContent.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The same highlighting onClick applies, so a swipe and a tab tap leave the same
                // state. Positions above 3 change nothing.
                if (position == 0) {
                    ubic.setBackgroundResource(R.drawable.btn_back);
                    prep.setBackgroundResource(R.drawable.btn_back_b);
                    lab.setBackgroundResource(R.drawable.btn_back_b);
                    cos.setBackgroundResource(R.drawable.btn_back_b);
                }
                if (position == 1) {
                    ubic.setBackgroundResource(R.drawable.btn_back_b);
                    prep.setBackgroundResource(R.drawable.btn_back);
                    lab.setBackgroundResource(R.drawable.btn_back_b);
                    cos.setBackgroundResource(R.drawable.btn_back_b);
                }
                if (position == 2) {
                    ubic.setBackgroundResource(R.drawable.btn_back_b);
                    prep.setBackgroundResource(R.drawable.btn_back_b);
                    lab.setBackgroundResource(R.drawable.btn_back);
                    cos.setBackgroundResource(R.drawable.btn_back_b);
                }
                if (position == 3) {
                    ubic.setBackgroundResource(R.drawable.btn_back_b);
                    prep.setBackgroundResource(R.drawable.btn_back_b);
                    lab.setBackgroundResource(R.drawable.btn_back_b);
                    cos.setBackgroundResource(R.drawable.btn_back);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        TextView tit = (TextView) v.findViewById(R.id.prodTecTitle);
        tit.setText(obj.paquetetecnologiconombre);

        ImageView back = (ImageView) v.findViewById(R.id.back);
        back.setOnClickListener(this);

        ubic = (TextView) v.findViewById(R.id.ubic);
        ubic.setOnClickListener(this);

        prep = (TextView) v.findViewById(R.id.prep);
        prep.setOnClickListener(this);

        lab = (TextView) v.findViewById(R.id.lab);
        lab.setOnClickListener(this);

        cos = (TextView) v.findViewById(R.id.cos);
        cos.setOnClickListener(this);


        // Offline, only a toast appears: no load dialog is shown, no request is made and the pager
        // stays empty.
        if (Connectivity.isConnected(getActivity())) {
            initConnection();
        } else {
            genToast(getResources().getString(R.string.wifi_alert));
        }

        ImageView pdf = (ImageView) v.findViewById(R.id.ic_info);
        pdf.setOnClickListener(this);


        return v;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                // Back is delegated to the activity, which can pop the back-stack entry added when
                // this fragment was opened.
                getActivity().onBackPressed();
                break;
            case R.id.ubic:
                ubic.setBackgroundResource(R.drawable.btn_back);
                prep.setBackgroundResource(R.drawable.btn_back_b);
                lab.setBackgroundResource(R.drawable.btn_back_b);
                cos.setBackgroundResource(R.drawable.btn_back_b);
                // Before the detail arrives, a tap only recolors the tabs; the pager stays where
                // it is.
                if (pagerAdapter != null) {
                    subContent.setCurrentItem(0);
                }
                break;
            case R.id.prep:
                ubic.setBackgroundResource(R.drawable.btn_back_b);
                prep.setBackgroundResource(R.drawable.btn_back);
                lab.setBackgroundResource(R.drawable.btn_back_b);
                cos.setBackgroundResource(R.drawable.btn_back_b);
                if (pagerAdapter != null) {
                    subContent.setCurrentItem(1);
                }
                break;
            case R.id.lab:
                ubic.setBackgroundResource(R.drawable.btn_back_b);
                prep.setBackgroundResource(R.drawable.btn_back_b);
                lab.setBackgroundResource(R.drawable.btn_back);
                cos.setBackgroundResource(R.drawable.btn_back_b);
                if (pagerAdapter != null) {
                    subContent.setCurrentItem(2);
                }
                break;
            case R.id.cos:
                ubic.setBackgroundResource(R.drawable.btn_back_b);
                prep.setBackgroundResource(R.drawable.btn_back_b);
                lab.setBackgroundResource(R.drawable.btn_back_b);
                cos.setBackgroundResource(R.drawable.btn_back);
                if (pagerAdapter != null) {
                    subContent.setCurrentItem(3);
                }
                break;
        }
    }

    private void initConnection() {
        showLoadDialog();
        JSONObject aux = new JSONObject();
        try {
            // The package id is the only key sent.
            aux.put("idpaquetetecnologico", obj.idpaquetetecnologico);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // "detallepaquetes" is the request name; getResponse reads a listapaquetes array from the
        // reply.
        Object o[] = new Object[]{"detallepaquetes", 3, this, aux, 1};
        new ConnectToServer(o);
    }

    /**
     * Each element of listapaquetes adds 15 entries in a fixed order, from terrain preparation to
     * Agroecológica, so entry k of element i sits at index 15 * i + k; two elements give 30
     * entries. A missing key makes getString throw, which abandons the whole parse: nothing
     * reaches SingleTon and no adapter is set.
     */
    public void getResponse(String response) {

        try {
            ArrayList<PaqDetailObj> paqDetailObjs = new ArrayList<>();
            JSONObject json = new JSONObject(response);
            JSONArray aux = json.getJSONArray("listapaquetes");
            if (aux.length() > 0) {
                for (int i = 0; i < aux.length(); i++) {
                    JSONObject cont = aux.getJSONObject(i);
                    PaqDetailObj paqDetailObj = new PaqDetailObj();
                    paqDetailObj.title = "Preparacion del terreno";
                    paqDetailObj.body = cont.getString("paquetetecnologicopreparacionterreno");
                    paqDetailObjs.add(paqDetailObj);

                    paqDetailObj = new PaqDetailObj();
                    paqDetailObj.title = "Fecha de siembra";
                    paqDetailObj.body = cont.getString("paquetetecnologicofechasiembra");
                    paqDetailObjs.add(paqDetailObj);

                    paqDetailObj = new PaqDetailObj();
                    paqDetailObj.title = "Siembra";
                    paqDetailObj.body = cont.getString("paquetetecnologicosiembra");
                    paqDetailObjs.add(paqDetailObj);

                    paqDetailObj = new PaqDetailObj();
                    paqDetailObj.title = "Densidad de siembra";
                    paqDetailObj.body = cont.getString("paquetetecnologicodensidadsiembra");
                    paqDetailObjs.add(paqDetailObj);

                    paqDetailObj = new PaqDetailObj();
                    paqDetailObj.title = "Semilla";
                    paqDetailObj.body = cont.getString("paquetetecnologicosemilla");
                    paqDetailObjs.add(paqDetailObj);

                    paqDetailObj = new PaqDetailObj();
                    paqDetailObj.title = "Modalidad";
                    paqDetailObj.body = cont.getString("paquetetecnologicomodalidad");
                    paqDetailObjs.add(paqDetailObj);

                    paqDetailObj = new PaqDetailObj();
                    paqDetailObj.title = "Fertilización";
                    paqDetailObj.body = cont.getString("paquetetecnologicofertilizacion");
                    paqDetailObjs.add(paqDetailObj);

                    paqDetailObj = new PaqDetailObj();
                    paqDetailObj.title = "Malezas";
                    paqDetailObj.body = cont.getString("paquetetecnologicomalezas");
                    paqDetailObjs.add(paqDetailObj);

                    paqDetailObj = new PaqDetailObj();
                    paqDetailObj.title = "Plagas y enfermedades";
                    paqDetailObj.body = cont.getString("paquetetecnologicoplagasenfermedades");
                    paqDetailObjs.add(paqDetailObj);

                    paqDetailObj = new PaqDetailObj();
                    paqDetailObj.title = "Cosecha";
                    paqDetailObj.body = cont.getString("paquetetecnologicocosecha");
                    paqDetailObjs.add(paqDetailObj);

                    paqDetailObj = new PaqDetailObj();
                    paqDetailObj.title = "Costo de produccion";
                    paqDetailObj.body = cont.getString("paquetetecnologicocostosproduccion");
                    paqDetailObjs.add(paqDetailObj);

                    paqDetailObj = new PaqDetailObj();
                    paqDetailObj.title = "PDF";
                    paqDetailObj.body = cont.getString("paquetetecnologicopdf");
                    paqDetailObjs.add(paqDetailObj);

                    paqDetailObj = new PaqDetailObj();
                    paqDetailObj.title = "Estado";
                    paqDetailObj.body = cont.getString("estadonombre");
                    paqDetailObjs.add(paqDetailObj);

                    paqDetailObj = new PaqDetailObj();
                    paqDetailObj.title = "Municipio";
                    paqDetailObj.body = cont.getString("municipionombre");
                    paqDetailObjs.add(paqDetailObj);

                    paqDetailObj = new PaqDetailObj();
                    paqDetailObj.title = "Agroecológica";
                    paqDetailObj.body = cont.getString("paquetetecnologicoagroecologica");
                    paqDetailObjs.add(paqDetailObj);

                    Log.d("productourlimg", "" + cont.getString("productourlimg"));

                    // Each element starts its own background load, and whichever load finishes
                    // last sets the background.
                    new changeBack().execute(cont.getString("productourlimg"));
                }
                // Stored before the adapter is created. The child fragment manager is used because
                // the pages are nested inside this fragment.
                SingleTon.setPaqDetailObjs(paqDetailObjs);
                pagerAdapter = new PaqTecPagerAdapter(getChildFragmentManager());
                subContent.setAdapter(pagerAdapter);
            } else {
                // The error branch reads the key "Messages" with a capital M, while PaqTecFragment
                // reads "messages".
                JSONArray messages = json.getJSONArray("Messages");
                // An empty Messages array shows nothing, and the pager stays empty and visible.
                if (messages.length() > 0) {
                    for (int i = 0; i < messages.length(); i++) {
                        JSONObject cont = messages.getJSONObject(i);
                        PaqDetailObj paqDetailObj = new PaqDetailObj();
                        paqDetailObj.title = "Detalle";
                        paqDetailObj.body = cont.getString("Description");
                        paqDetailObjs.add(paqDetailObj);
                    }
                    SingleTon.setPaqDetailObjs(paqDetailObjs);

                    // No pager adapter is set in this branch. Only the first message is shown, as
                    // a TextView in the pager's place (a pager without an adapter shows no child),
                    // and tab clicks do not move it.
                    TextView tv = new TextView(getActivity());
                    tv.setText(paqDetailObjs.get(0).title + ": \n" + paqDetailObjs.get(0).body);
                    subContent.setVisibility(View.GONE);
                    ((ViewGroup) subContent.getParent()).addView(tv);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // Runs after success and after a parse error alike. load comes from the showLoadDialog
        // call made in initConnection.
        load.dismiss();
    }

    private void showLoadDialog() {
        load = LoadDialog.newInstance();
        load.setCancelable(false);
        load.show(getFragmentManager(), "load dialog");
    }

    private void genToast(final String msn) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getActivity(), "" + msn, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Loads one image on a background thread. onPostExecute runs on the UI thread and applies the
     * image to bkLay only if it loaded, so a failed load keeps the current background.
     */
    public class changeBack extends AsyncTask<String, Void, Void> {

        Drawable bg;

        @Override
        protected Void doInBackground(String... params) {
            // Only the first URL passed to execute is used.
            bg = SingleTon.LoadImageFromURL(params[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if(bg!=null){
                bkLay.setBackground(bg);
            }
        }
    }
}
