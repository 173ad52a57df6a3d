package com.lantaza.adapters;

import android.view.View;

/**
 * Row click callback of the RecyclerView adapters.
 */
public interface OnItemClick {
    void onItemClick(View v, int position);
}
