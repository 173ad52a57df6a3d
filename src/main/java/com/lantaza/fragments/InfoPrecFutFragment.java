/*
 * Shows the text passed in the "info" argument and, on each resume, sets the action button held by
 * SingleTon to the close drawable.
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

public class InfoPrecFutFragment extends Fragment {
	private String mInfo;
	private int lay;
	
	public InfoPrecFutFragment() {
		// Required empty public constructor
	}
	
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments, mInfo stays null, and setText(null) leaves the TextView empty.
		if (getArguments() != null) {
			mInfo = getArguments().getString("info");
			lay = getArguments().getInt("lay");
		}
	}
	
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_info_prec_fut,
				container, false);
		TextView info_tv = (TextView)view.findViewById(R.id.infoprecfut_tv);
		info_tv.setText(mInfo);
		return view;
	}

    @Override
    public void onResume() {
        super.onResume();
        // Applied on every resume, so the button shows close again whenever this screen returns to
        // the foreground.
        SingleTon.getActionBtn().setBackgroundResource(R.drawable.close);
    }

}
