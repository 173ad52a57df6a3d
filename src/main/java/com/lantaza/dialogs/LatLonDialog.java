/*
 * A yes/no dialog about searching around a point on the map. It keeps a direct reference to the
 * ProvFragment that opened it. Yes calls chanceLatLon on that fragment, and No only closes the
 * dialog.
 */
package com.lantaza.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.lantaza.R;
import com.lantaza.fragments.ProvFragment;

/**
 * Asks whether to search around the long-pressed point; yes hands over to the map screen, which
 * closes this dialog and reloads.
 */
public class LatLonDialog extends DialogFragment {

    /**
     * Set only through newInstance; the yes button uses it, so the dialog must be created through
     * that method.
     */
    private ProvFragment provFragment;

    public static LatLonDialog newInstance(ProvFragment fragment) {
        LatLonDialog dialog = new LatLonDialog();
        dialog.provFragment = fragment;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.dlg_latlon_msg)
                .setPositiveButton(R.string.dlg_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The fragment takes over from here; this dialog does no further work
                        // itself.
                        provFragment.chanceLatLon();
                    }
                })
                .setNegativeButton(R.string.dlg_no, null)
                .create();
    }
}
