/*
 * A dialog that sends the user to this app's page in the store. The update button first tries the
 * store app through a market URI and then falls back to the store's web page.
 */
package com.lantaza.dialogs;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.lantaza.R;

/**
 * A newer version is required. The button opens the app's store page and leaves the dialog up,
 * so the old version cannot go on.
 */
public class NewVersionDialog extends DialogFragment {

    public static NewVersionDialog newInstance() {
        return new NewVersionDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_new_version, null);
        view.findViewById(R.id.update_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The package name comes from the running app, so the store page opened is always
                // the one for this installed app.
                String packageName = getActivity().getPackageName();
                try {
                    // The market scheme is handled by the store app when it is installed.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                } catch (ActivityNotFoundException anfe) {
                    // When no activity handles the market URI, startActivity throws
                    // ActivityNotFoundException and the same page opens over http instead.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
                }
            }
        });
        // The dialog has a title and the custom view only; it sets no buttons of its own.
        return new AlertDialog.Builder(getActivity()).setTitle(R.string.dlg_new_version_title).setView(view).create();
    }
}
