package com.lantaza.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.lantaza.R;

/**
 * Location is off: the button opens the system location settings. MainActivity builds its
 * screens on the next resume once a provider is on.
 */
public class GpsDialog extends DialogFragment {

    public static GpsDialog newInstance() {
        return new GpsDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dlg_gps_title)
                .setMessage(R.string.dlg_gps_msg)
                .setPositiveButton(R.string.dlg_gps_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .create();
    }
}
