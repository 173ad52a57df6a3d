/*
 * Home screen logic. When a connection is present, onCreateView sends the location to the server
 * and shows a non-cancelable loading dialog. getResponse parses the reply into a ProdsPotsObj,
 * turns each product into a coloured row with an image that loads in the background, and closes
 * the dialog. The tutorial overlay is a view that is inflated once and added to or removed from
 * potLay. Whether it is open is kept in SingleTon, and showTuto and onResume keep that flag
 * matching the view.
 */
package com.lantaza.fragments;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lantaza.R;
import com.lantaza.SingleTon;
import com.lantaza.dialogs.LoadDialog;
import com.lantaza.objs.ProdPotObj;
import com.lantaza.objs.ProdsPotsObj;
import com.lantaza.utils.ConnectToServer;
import com.lantaza.utils.Connectivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home screen: the products that can be produced at the user's location, one row a product
 * coloured by its potential, and the municipality's profitable products. The action button
 * toggles the tutorial overlay.
 */
public class PotProdFragment extends Fragment {

    /**
     * Holds the screen content; the tutorial overlay is laid over it as an extra child.
     */
    private FrameLayout potLay;
    private TextView edoText, munText;
    private LinearLayout prodList, prodMunList;
    /**
     * Inflated once with potLay only for its layout parameters, and not attached until showTuto
     * adds it.
     */
    private View tuto;
    /**
     * Kept so that fillRows can inflate rows later, when the server reply arrives after
     * onCreateView has returned.
     */
    private LayoutInflater inflater;

    /**
     * Created in showLoadDialog just before the request is sent, so it already exists when
     * getResponse dismisses it.
     */
    private LoadDialog load;

    @Override
    public void onResume() {
        super.onResume();
        // MainActivity hides the action button for this screen; here it opens the tutorial,
        // which starts closed.
        potLay.removeView(tuto);
        // Resets the icon and the shared flag at the same time as the overlay is removed, so the
        // next showTuto opens it. Removing a view that is not attached does nothing.
        SingleTon.getActionBtn().setBackgroundResource(R.drawable.ic_info);
        SingleTon.getActionBtn().setVisibility(View.VISIBLE);
        SingleTon.setTutoShow(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        View v = inflater.inflate(R.layout.fragment_pot_prod, container, false);

        potLay = (FrameLayout) v.findViewById(R.id.potLay);
        edoText = (TextView) v.findViewById(R.id.edoText);
        munText = (TextView) v.findViewById(R.id.munText);
        prodList = (LinearLayout) v.findViewById(R.id.prodList);
        prodMunList = (LinearLayout) v.findViewById(R.id.prodMunList);
        tuto = inflater.inflate(R.layout.tuto_lay, potLay, false);

        // With no connection no request is sent: the lists stay empty and only a toast is shown.
        if (Connectivity.isConnected(getActivity())) {
            initConnection();
        } else {
            genToast(getResources().getString(R.string.wifi_alert));
        }
        return v;
    }

    /**
     * Same location rule as PaqTecFragment: the changed location when its latitude is above 0,
     * otherwise the GPS config.
     */
    private void initConnection() {
        showLoadDialog();
        JSONObject obj = new JSONObject();
        try {
            // For example, a changed latitude of 19.4 is sent with the changed longitude. A value
            // of 0 or less, including an unset 0, falls back to the GPS reading.
            if (SingleTon.getChangeLat() > 0) {
                // Coordinates are sent as strings made from the double values.
                obj.put("platitud", "" + SingleTon.getChangeLat());
                obj.put("plongitud", "" + SingleTon.getChangeLon());
            } else {
                obj.put("platitud", "" + SingleTon.getGpsConfig().getLatitude());
                obj.put("plongitud", "" + SingleTon.getGpsConfig().getLongitude());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The fragment passes itself, so the reply comes back through getResponse.
        Object[] params = {"potencialproductivo", 1, this, obj, 1};
        new ConnectToServer(params);
    }

    public void getResponse(String response) {
        try {
            // Any missing key or text that is not JSON throws JSONException and stops the parsing
            // at that point.
            JSONObject jPot = new JSONObject(response).getJSONObject("potencialproductivo");
            ProdsPotsObj prodsPotsObj = new ProdsPotsObj();
            prodsPotsObj.estadoid = jPot.getString("estadoid");
            prodsPotsObj.estadonombre = jPot.getString("estadonombre");
            prodsPotsObj.municipioid = jPot.getString("municipioid");
            prodsPotsObj.municipionombre = jPot.getString("municipionombre");
            prodsPotsObj.localidadid = jPot.getString("localidadid");
            prodsPotsObj.localidadnombre = jPot.getString("localidadnombre");
            parseProds(jPot.getJSONArray("productos"), prodsPotsObj.productos);
            // Both lists are parsed before any row is drawn. If "prodMun" is missing, the products
            // that were already parsed are not shown either.
            parseProds(jPot.getJSONArray("prodMun"), prodsPotsObj.prodMun);

            edoText.setText(prodsPotsObj.estadonombre);
            munText.setText(prodsPotsObj.municipionombre);
            fillRows(prodList, prodsPotsObj.productos);
            fillRows(prodMunList, prodsPotsObj.prodMun);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This sits after the catch, so the loading dialog closes even when parsing failed.
        load.dismiss();
    }

    private void parseProds(JSONArray jArray, ArrayList<ProdPotObj> list) throws JSONException {
        for (int i = 0; i < jArray.length(); i++) {
            JSONObject jObj = jArray.getJSONObject(i);
            ProdPotObj prod = new ProdPotObj();
            prod.productoid = jObj.getString("productoid");
            prod.productonombre = jObj.getString("productonombre");
            prod.potencial = jObj.getString("potencial");
            prod.capaid = jObj.getString("capaid");
            prod.urlimagen = jObj.getString("urlimagen");
            prod.productomunicipiorentable = jObj.getString("productomunicipiorentable");
            // Alto keeps the default green; medio and bajo replace it.
            String pot = SingleTon.stripAccents(prod.potencial).toUpperCase();
            // MEDIO is checked before BAJO, so a value that contains both words gets the medio
            // colour. For example, "Bajo" becomes "BAJO" and gets "#b5473a".
            if (pot.contains("MEDIO")) {
                prod.color = "#d4a017";
            } else if (pot.contains("BAJO")) {
                prod.color = "#b5473a";
            }
            list.add(prod);
        }
    }

    private void fillRows(LinearLayout parent, ArrayList<ProdPotObj> list) {
        // Clears old rows so that a second reply replaces the list instead of adding to it.
        parent.removeAllViews();
        for (ProdPotObj prod : list) {
            // The row view and its coloured background are kept on the product object.
            prod.view = inflater.inflate(R.layout.item_pot_prod, parent, false);
            prod.back = prod.view.findViewById(R.id.back);
            // parseColor throws IllegalArgumentException for a colour string it cannot read, which
            // would stop the loop.
            prod.back.setBackgroundColor(Color.parseColor(prod.color));
            ((TextView) prod.view.findViewById(R.id.prodName)).setText(prod.productonombre);
            ((TextView) prod.view.findViewById(R.id.prodPot)).setText("Potencial " + prod.potencial);
            // execute runs these image tasks one after another on AsyncTask's default serial
            // executor, so images appear one by one.
            new LoadImage((ImageView) prod.view.findViewById(R.id.prodImage)).execute(prod.urlimagen);
            parent.addView(prod.view);
        }
    }

    /**
     * Called by MainActivity's action button: adds or removes the tutorial overlay.
     */
    public void showTuto() {
        // The shared flag decides which way to toggle, so it must match whether tuto is actually
        // attached; onResume sets both to closed.
        if (!SingleTon.isTutoShow()) {
            potLay.addView(tuto);
            // The action button shows a close icon while the overlay is open and the info icon
            // while it is closed.
            SingleTon.getActionBtn().setBackgroundResource(R.drawable.ic_cerrar);
            SingleTon.setTutoShow(true);
        } else {
            potLay.removeView(tuto);
            SingleTon.getActionBtn().setBackgroundResource(R.drawable.ic_info);
            SingleTon.setTutoShow(false);
        }
    }

    private void showLoadDialog() {
        load = LoadDialog.newInstance(getResources().getString(R.string.loading_potencial_productivo));
        // Non-cancelable so the user cannot close it before the reply comes and getResponse
        // dismisses it.
        load.setCancelable(false);
        load.show(getFragmentManager(), "load dialog");
    }

    private void genToast(final String msn) {
        // Posted to the UI thread so this can be called from any thread. Adding "" turns a null
        // message into the text "null".
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getActivity(), "" + msn, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Loads one product image off the UI thread; a null result leaves the placeholder.
     */
    private class LoadImage extends AsyncTask<String, Void, Drawable> {

        /**
         * The row's image view that receives the drawable when loading finishes.
         */
        private ImageView image;

        LoadImage(ImageView image) {
            this.image = image;
        }

        @Override
        protected Drawable doInBackground(String... params) {
            // Runs off the UI thread; params[0] is the product's image URL.
            return SingleTon.LoadImageFromURL(params[0]);
        }

        @Override
        protected void onPostExecute(Drawable d) {
            if (d != null) {
                image.setImageDrawable(d);
            }
        }
    }
}
