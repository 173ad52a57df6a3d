/*
 * Loads an international price list from the server, parses the JSON reply in getResponse into
 * PrecFutObj rows and shows them in a ListView through PrecFutAdapter. productsObjs holds the
 * whole loaded list, and goSearch copies the matching rows into aux and shows only those, while
 * clearing the search box shows the whole list again. Each row's flag records whether its costs
 * panel is open, and both search paths reset it. An info overlay built from the reply's footnote
 * is added to or removed from contentLay, with the shared open state and action button kept in
 * SingleTon.
 */
package com.lantaza.fragments;

import android.content.Context;
import android.os.Bundle;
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
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lantaza.R;
import com.lantaza.SingleTon;
import com.lantaza.adapters.PrecFutAdapter;
import com.lantaza.dialogs.LoadDialog;
import com.lantaza.objs.DatosPrecFut;
import com.lantaza.objs.PrecFutObj;
import com.lantaza.utils.ConnectToServer;
import com.lantaza.utils.Connectivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrecFutFragment extends Fragment implements View.OnClickListener {

	//layout
	private View rootView;
	private LoadDialog load;
	private ListView tecList;
	private TextView label;
	private TextView encabezado_tv;
	private TextView encabezado2_tv;
	private TextView piepagina_tv;
	private FrameLayout goSearch;

	private InfoPrecFutFragment infoPrecFutFragment;
	private EditText search;
	private ArrayList<PrecFutObj> productsObjs = new ArrayList<PrecFutObj>();
	private PrecFutAdapter adapter;
	private int lay;

	//INFO
	private View tuto;
	private TextView tvInfo;
	private String info;
	//CONTENT LAY
	private FrameLayout contentLay;

	private ArrayList<PrecFutObj> aux = new ArrayList<>();

	private Bundle bundle;

	private final String LOG_TAG = PrecFutFragment.class.getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bundle = this.getArguments();
		// Arguments must be set before the fragment is created, because a missing bundle throws
		// here.
		lay = bundle.getInt("lay");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each resume puts the shared action button back to the info icon and hides the overlay.
		if (contentLay != null) contentLay.removeView(tuto);
		SingleTon.getActionBtn().setBackgroundResource(R.drawable.ic_info);
		SingleTon.getActionBtn().setVisibility(View.VISIBLE);
		SingleTon.setTutoShow(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_prec_fut, container, false);
		initView(rootView);
		return rootView;
	}

	private void initView(View rootView) {

		//content lay
		contentLay = (FrameLayout) rootView.findViewById(R.id.frame_lay_prec);

		//INFO
		LayoutInflater li = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated once with no parent, so initInfoPrecFut and onResume can attach it to
		// contentLay and detach it again.
		tuto = li.inflate(R.layout.fragment_info_prec_fut, null, false);
		tvInfo = (TextView) tuto.findViewById(R.id.infoprecfut_tv);


		//search
		search = (EditText) rootView.findViewById(R.id.search);
		goSearch = (FrameLayout) rootView.findViewById(R.id.goSearch);
		goSearch.setOnClickListener(this);

		search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				// An empty box collapses every row and hides any open costs panel, then shows the
				// whole productsObjs list instead of the filtered one. The adapter check covers
				// the case where nothing has been loaded yet.
				if(s.length() == 0 && adapter != null){
					for (int i = 0; i < productsObjs.size(); i++){
						productsObjs.get(i).flag = false;
						if(productsObjs.get(i).lay != null)
							productsObjs.get(i).lay.setVisibility(View.GONE);
					}
					adapter.updateAdapter(productsObjs);
				}
			}
		});

		search.setOnEditorActionListener( new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the keyboard's search action is consumed. An empty query starts no search,
				// but the action is still reported as handled.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					//Empieza la busqueda
					if(v.getText().toString().length() > 0)
						goSearch(v.getText().toString());
					return true;
				}
				return false;
			}
		});



		label = (TextView) rootView.findViewById(R.id.label);
		encabezado_tv = (TextView) rootView.findViewById(R.id.encabezado_tv);
		encabezado2_tv = (TextView) rootView.findViewById(R.id.encabezado2_tv);
		piepagina_tv = (TextView) rootView.findViewById(R.id.piepagina_tv);
		label.setVisibility(View.GONE);

		tecList = (ListView) rootView.findViewById(R.id.tecList);
		tecList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


				// The position is taken from the adapter's current items, which may be the
				// filtered aux list, so the toggled object is the one shown on that row.
				PrecFutObj apm = (PrecFutObj) adapter.getItem(position);

				LinearLayout costosLay = (LinearLayout) view.findViewById(R.id.costosLay);
				if(!apm.flag) {
					costosLay.setVisibility(View.VISIBLE);
					apm.flag = true;
				}
				else{
					costosLay.setVisibility(View.GONE);
					apm.flag = false;
				}
			}
		});

		// The list is requested once, when the view is built. Offline, only a toast is shown and
		// adapter stays null until a later successful request.
		if(Connectivity.isConnected(getActivity()))
			initConnection(null);
		else
			genToast(getResources().getString(R.string.wifi_alert));
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()){

			case R.id.goSearch:
				if(search.getText().toString().length() > 0)
					goSearch(search.getText().toString());
				break;

		}

	}

	private void initConnection(String edoStr){

		showLoadDialog();

		JSONObject params = new JSONObject();
		// The endpoint name, a code, this fragment and the empty params object are handed to
		// ConnectToServer as one array.
		Object[] objects = new Object[]{"preciosinternacional", 13, this, params, 1};

		new ConnectToServer(objects);

	}

	/**
	 * here we parse json
	 * @param response
	 */
	public void getResponse(String response){

		Log.i("respuesta", response);

		try {
			// Each reply replaces the whole list, so earlier rows never mix with new ones.
			productsObjs.clear();
			JSONObject  json = new JSONObject(response);
			JSONObject preciosInter = json.getJSONObject("preciosinter");
			String aviso = preciosInter.getString("aviso");
			encabezado_tv.setText(preciosInter.getString("titulo1"));
			String str = preciosInter.getString("titulo2");
			str = str + " (1)";
			encabezado2_tv.setText(str);

			//PIE DE página
			info = preciosInter.getString("notapie");
			// Each "|" in the footnote becomes a blank line in the info overlay, so "a|b" is shown
			// as "a", an empty line, then "b".
			info = info.replace("|", "\n\n");
			tvInfo.setText(info);

			JSONArray precios = preciosInter.getJSONArray("precio");

			if(precios.length() > 0) {

				for (int i = 0; i < precios.length(); i++) {

					JSONObject obj = precios.getJSONObject(i);
					PrecFutObj preciosintObj = new PrecFutObj();

					preciosintObj.productoid = obj.getString("id");
					preciosintObj.nombre = obj.getString("nombre");
					preciosintObj.isAviso = false;
					preciosintObj.url = obj.getString("url");
					preciosintObj.fecha = obj.getString("fecha");
					// Only entries that have a "datos" key become rows. An entry whose datos array
					// is empty is still added, with datos left unset.
					if(obj.has("datos")){

						JSONArray datos = obj.getJSONArray("datos");
						if(datos.length() > 0){

							ArrayList<DatosPrecFut> datosList = new ArrayList<>();
							for(int j = 0; j < datos.length(); j++){

								JSONObject dat = datos.getJSONObject(j);
								DatosPrecFut datosNasdaq = new DatosPrecFut();

								datosNasdaq.mes = dat.getString("mes");
								datosNasdaq.dolar = dat.getString("dolar");
								datosNasdaq.peso = dat.getString("peso");

								datosList.add(datosNasdaq);
							}

							preciosintObj.datos = datosList;
						}

						productsObjs.add(preciosintObj);
					}
				}

			}else{

				// If "precio" is empty, the first message's Description is shown as a single row.
				// A missing messages array throws and ends in the catch block.
				JSONArray messages = json.getJSONArray("messages");
				JSONObject obj = messages.getJSONObject(0);
				PrecFutObj pre = new PrecFutObj();
				pre.nombre = obj.getString("Description");
				pre.isAviso = false;
				productsObjs.add(pre);

			}

			// If no entry had "datos", a placeholder row with id "-1" is shown so the list is
			// never empty.
			if(productsObjs.size() == 0){

				PrecFutObj apm = new PrecFutObj();
				apm.productoid = "-1";
				apm.isAviso = false;
				apm.nombre = "Busca por nombre del producto";
				productsObjs.add(apm);
			}

			// A non-empty notice is always added as the last row, marked isAviso.
			if(aviso.length() > 0){

				PrecFutObj pre = new PrecFutObj();
				pre.nombre = aviso;
				pre.isAviso = true;
				productsObjs.add(pre);

			}

			// A new adapter is built for every reply, and goSearch and the text watcher later feed
			// it lists.
			adapter = new PrecFutAdapter(getActivity(), productsObjs);
			tecList.setAdapter(adapter);

		} catch (JSONException e) {
			e.printStackTrace();
			// A parse error can leave productsObjs cleared or partly filled, so any existing
			// adapter is told the data changed.
			if (adapter != null) adapter.notifyDataSetChanged();
		}
		// This closes the dialog opened by initConnection after success and after a parse error
		// alike, so load must already be set.
		load.dismiss();
	}

	private void showLoadDialog(){
		load = LoadDialog.newInstance();
		load.setCancelable(false);
		// The dialog cannot be cancelled, so it stays up until getResponse dismisses it.
		load.show(getFragmentManager(),"load dialog");
	}

	private void genToast(final String msn){

		// Posting to the UI thread lets genToast be called from any thread.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getActivity(), ""+msn, Toast.LENGTH_LONG).show();
			}
		});
	}

	private void goSearch(String s){
		//Quitar teclado
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(search.getWindowToken(), 0);

		aux.clear();
		// Every row is collapsed before filtering, whether it matches or not.
		for (int i = 0; i < productsObjs.size(); i++){

			productsObjs.get(i).flag = false;
			if(productsObjs.get(i).lay != null)
				productsObjs.get(i).lay.setVisibility(View.GONE);

			// The name and query are compared after SingleTon.stripAccents and upper-casing, so
			// the query "maiz" matches the name "MAIZ AMARILLO". Placeholder and notice rows are
			// filtered like any other row.
			String name = SingleTon.stripAccents(productsObjs.get(i).nombre).toUpperCase();
			String query = SingleTon.stripAccents(s).toUpperCase();
			Log.i(LOG_TAG, "son " + name + " " + query);
			if(name.contains(query)){
				aux.add(productsObjs.get(i));
			}
		}

		// Offline no list was loaded and there is no adapter to filter.
		if (adapter != null) adapter.updateAdapter(aux);
	}

	public void initInfoPrecFut(){

		if(!SingleTon.isTutoShow()){
			// Each call flips the overlay: it adds the overlay and shows the close icon, or
			// removes it and shows the info icon again.
			contentLay.addView(tuto);
			SingleTon.getActionBtn().setBackgroundResource(R.drawable.ic_cerrar);
			SingleTon.setTutoShow(true);
		}else{
			contentLay.removeView(tuto);
			SingleTon.getActionBtn().setBackgroundResource(R.drawable.ic_info);
			SingleTon.setTutoShow(false);
		}
	}

	public void edoSearch(String edo){
		// This runs a fresh request, with the loading dialog, that replaces the list when the
		// reply comes in.
		initConnection(edo);
	}
}
