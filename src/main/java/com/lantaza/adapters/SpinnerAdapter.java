/*
 * Wraps ArrayAdapter so that the closed spinner and its dropdown show text from name(item) and not
 * the default toString. Both views are first built by ArrayAdapter and then given their text by
 * named.
 */
package com.lantaza.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Lists catalog objects by name; subclasses say which field is the name.
 */
public class SpinnerAdapter<T> extends ArrayAdapter<T> {

    public SpinnerAdapter(Context context, List<T> items) {
        // The closed spinner uses the platform's single-line item layout, and the dropdown uses
        // the platform's dropdown row layout.
        this(context, android.R.layout.simple_spinner_item, items);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    /**
     * Any layout passed here must have a TextView as its root, because named casts the view it
     * gets to TextView.
     */
    public SpinnerAdapter(Context context, int res, List<T> items) {
        super(context, res, items);
    }

    protected String name(T item) {
        // By default a null item shows as the text "null".
        return String.valueOf(item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return named(super.getView(position, convertView, parent), position);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return named(super.getDropDownView(position, convertView, parent), position);
    }

    /**
     * Overwrites the text ArrayAdapter already set, using the subclass's name for the item at this
     * position.
     */
    private View named(View v, int position) {
        ((TextView) v).setText(name(getItem(position)));
        return v;
    }
}
