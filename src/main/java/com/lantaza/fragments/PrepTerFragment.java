/*
 * Shows two texts taken from SingleTon's shared package-detail list: the body of the first entry
 * as the description and the body of the second as the date.
 */
package com.lantaza.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lantaza.R;
import com.lantaza.SingleTon;

public class PrepTerFragment extends Fragment implements View.OnClickListener {

	private Bundle bundle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bundle = this.getArguments();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.prep_ter, container, false);

		TextView desc = (TextView) rootView.findViewById(R.id.descText);
		// The shared list must hold at least two entries before this view is built, or these
		// lookups throw.
		desc.setText(SingleTon.getPaqDetailObjs().get(0).body);

		TextView fecha = (TextView) rootView.findViewById(R.id.fechaText);
		fecha.setText(SingleTon.getPaqDetailObjs().get(1).body);

		return rootView;
	}

	@Override
	public void onClick(View v) {
	}
}
