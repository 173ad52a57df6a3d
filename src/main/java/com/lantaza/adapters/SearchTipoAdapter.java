/*
 * Shows plain strings as one-line rows. The subtitle is always null, so TextRecyclerAdapter hides
 * that line.
 */
package com.lantaza.adapters;

import android.content.Context;

import java.util.ArrayList;

/**
 * Result types of a place search.
 */
public class SearchTipoAdapter extends TextRecyclerAdapter<String> {

    public SearchTipoAdapter(Context context, ArrayList<String> list) {
        super(context, list);
    }

    @Override
    String title(String obj) {
        return obj;
    }

    @Override
    String subTitle(String obj) {
        return null;
    }
}
