/*
 * Fills the state and municipality fields from the package detail entries stored in SingleTon. It
 * loops over every entry, so a later entry with the same title overwrites an earlier one. Titles
 * must match exactly, including case; with no match the layout's own text stays. The list must be
 * filled before the pager builds this page.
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
import com.lantaza.objs.PaqDetailObj;

/**
 * First page of the package pager: the package's state and municipality, taken from the detail
 * entries titled "Estado" and "Municipio".
 */
public class UbicFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_ubic, container, false);
        TextView edo = (TextView) rootView.findViewById(R.id.edoText);
        TextView mun = (TextView) rootView.findViewById(R.id.munText);
        for (PaqDetailObj paqDetailObj : SingleTon.getPaqDetailObjs()) {
            if (paqDetailObj.title.equals("Estado")) {
                edo.setText(paqDetailObj.body);
            }
            if (paqDetailObj.title.equals("Municipio")) {
                mun.setText(paqDetailObj.body);
            }
        }
        return rootView;
    }
}
