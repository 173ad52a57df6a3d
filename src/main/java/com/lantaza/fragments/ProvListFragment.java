/*
 * Shows a searchable, name-sorted list of the ProvObj entries held in SingleTon and opens a detail
 * fragment for the one tapped. onCreate reads the "lay" and "arg" arguments, onCreateView builds
 * the list and wires the search inputs, and onResume sets the title and registers this fragment as
 * current. Searching filters the shared list by upper-cased substring match on proveedorbusqueda,
 * and clearing the field restores the full list. A tap stores the chosen object in SingleTon and
 * swaps in ProvDetailFragment, passing lay and arg on.
 */
package com.lantaza.fragments;

import android.app.Activity;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.lantaza.R;
import com.lantaza.SingleTon;
import com.lantaza.adapters.OnItemClick;
import com.lantaza.adapters.ProvsRecyclerAdapter;
import com.lantaza.objs.ProvObj;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ProvListFragment extends Fragment implements OnClickListener {

	private EditText search;
	private FrameLayout searchBtn;
	private RecyclerView provsList;
	private ProvsRecyclerAdapter adapter;
	private LinearLayoutManager mLayoutManager;
	
	/**
	 * Id of the container view that initDetailFrag replaces; it is passed on unchanged to the
	 * detail fragment.
	 */
	private int lay;
	/**
	 * Mode code: "C" and "P" pick the title and analytics event in onResume, and any other value
	 * leaves both untouched.
	 */
	private String arg;
	private Bundle bundle;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Arguments must be set before creation: onResume calls equals on arg, so "arg" has to be
		// present.
		bundle = getArguments();
		lay = bundle.getInt("lay");
		arg = bundle.getString("arg");
		
		SingleTon.setReturnFragmentMap(true);

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onResume() {
		super.onResume();
		
		if(arg.equals("C")){
			SingleTon.changeTitle("Comercialización");
			SingleTon.getCurrentMainActivity().analyticsManager("3", "m_comerz");
		}else if(arg.equals("P")){
			SingleTon.changeTitle("Proveedores");
			SingleTon.getCurrentMainActivity().analyticsManager("2", "m_provee");
		}

		SingleTon.getActionBtn().setBackgroundResource(R.drawable.ic_mapview);

		// Runs on every resume, so after back navigation from the detail fragment SingleTon points
		// at this list again.
		SingleTon.setCurrentFragment(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.prov_list_frag, container, false);
		
		provsList = (RecyclerView) view.findViewById(R.id.provsList);
		
		search = (EditText) view.findViewById(R.id.search);
		search.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				// An empty field shows the whole shared list again without running the filter
				// loop.
				if(s.toString().length() == 0){
					adapter.updateAdapter(SingleTon.getProvObjs());
				}else{
					goSearc(s.toString());
				}
			}
		});
		search.setOnEditorActionListener(new OnEditorActionListener() {
		    @Override
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
		        	
		        	// The text watcher already filters on each edit, so this only repeats the
		        	// search for non-empty text and consumes the search key.
		        	if(v.getText().toString().length() > 0){
		        		goSearc(v.getText().toString());
		        	}
		        	
		            return true;
		        }
		        return false;
		    }
		});

		searchBtn = (FrameLayout) view.findViewById(R.id.goSearch);
		searchBtn.setOnClickListener(this);

		// Sorts the shared SingleTon list in place by proveedorestablecim, so every later reader
		// of getProvObjs sees this order.
		Collections.sort(SingleTon.getProvObjs(), new Comparator<ProvObj>() {
			public int compare(ProvObj obj1, ProvObj obj2) {
				return obj1.proveedorestablecim.compareTo(obj2.proveedorestablecim);
			}
		});
		
		adapter = new ProvsRecyclerAdapter(getActivity(), SingleTon.getProvObjs());
		
		mLayoutManager = new LinearLayoutManager(getActivity());
		
		provsList.setLayoutManager(mLayoutManager);
		provsList.setItemAnimator(new DefaultItemAnimator());
		provsList.setAdapter(adapter);
		
		setOnClick();
		
		return view;
	}
	
	private void setOnClick(){
		adapter.SetOnItemClickListener(new OnItemClick() {
			
			@Override
			public void onItemClick(View v, int position) {
				// The position indexes the adapter's current list, which after a search is the
				// filtered list rather than the shared one.
				ProvObj p = (ProvObj) adapter.getItem(position);
				initDetailFrag(p);
				
			}
		});

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.goSearch) {
			// Hides the soft keyboard before filtering so the results are not covered.
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
			goSearc(search.getText().toString());
		}
	}

	/**
	 * Both sides pass through stripAccents and toUpperCase, so "sol" matches "Cafe Sol" because
	 * "CAFE SOL" contains "SOL". With no match, the adapter keeps whatever it showed before and
	 * only a toast appears.
	 */
	private void goSearc(String searchValue) {

		ArrayList<ProvObj> searchList = new ArrayList<ProvObj>();

		for (int i = 0; i < SingleTon.getProvObjs().size(); i++) {
			String name = SingleTon.stripAccents(SingleTon.getProvObjs().get(i).proveedorbusqueda);
			if (name.toUpperCase().contains(SingleTon.stripAccents(searchValue).toUpperCase())) {
				searchList.add(SingleTon.getProvObjs().get(i));
			}
		}

		if (searchList.size() > 0) {
			adapter.updateAdapter(searchList);
		} else {
			genToast("No se encontraron clientes con los parámetros de búsqueda.");
		}
	}

	private void genToast(final String msn) {
		// Posts the toast to the UI thread, so it can be called from any thread.
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(getActivity(), "" + msn, Toast.LENGTH_LONG).show();
			};
		});
	}

	private void initDetailFrag(ProvObj provObj) {
		SingleTon.setProvObj(provObj);

		Bundle bundle = new Bundle();
		bundle.putInt("lay", lay);
		bundle.putString("arg", arg);

		ProvDetailFragment detailF = new ProvDetailFragment();
		detailF.setArguments(bundle);

		SingleTon.setCurrentFragment(detailF);

		// Adding the transaction to the back stack makes the back action restore this list in the
		// same container.
		getFragmentManager().beginTransaction().replace(lay, detailF).addToBackStack(null).commit();
	}

	/**
	 * Delegates to the activity's back handling, which pops the detail transaction when one is on
	 * the back stack.
	 */
	public void backFragment() {
		getActivity().onBackPressed();
	}

}
