package com.lantaza.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.lantaza.SingleTon;
import com.lantaza.fragments.CocechaFragement;
import com.lantaza.fragments.LabCulFragment;
import com.lantaza.fragments.PrepTerFragment;
import com.lantaza.fragments.UbicFragment;

/**
 * The four pages of PaqTecSubFragment's tabs: ubic, prep, lab, cos. The pages read the package
 * detail from SingleTon; each gets the "aqTecObj" argument of the current PaqTecSubFragment.
 */
public class PaqTecPagerAdapter extends FragmentStatePagerAdapter {

    private Bundle args;

    public PaqTecPagerAdapter(FragmentManager fm) {
        super(fm);
        // Built in PaqTecSubFragment.getResponse, while that fragment is the current one.
        args = SingleTon.getCurrentFragment().getArguments();
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        if (position == 0) {
            fragment = new UbicFragment();
        } else if (position == 1) {
            fragment = new PrepTerFragment();
        } else if (position == 2) {
            fragment = new LabCulFragment();
        } else {
            fragment = new CocechaFragement();
        }
        fragment.setArguments(new Bundle(args));
        return fragment;
    }

    @Override
    public int getCount() {
        return 4;
    }
}
