package com.lantaza.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.lantaza.R;

/**
 * Spinner with a message while a request runs; callers make it non-cancelable and dismiss it.
 */
public class LoadDialog extends DialogFragment {

    public static LoadDialog newInstance() {
        return new LoadDialog();
    }

    public static LoadDialog newInstance(String message) {
        LoadDialog dialog = new LoadDialog();
        Bundle args = new Bundle();
        args.putString("msg", message);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_load, null);
        String msg = getArguments() != null ? getArguments().getString("msg") : getString(R.string.dlg_loading);
        ((TextView) view.findViewById(R.id.load_msg)).setText(msg);
        return new AlertDialog.Builder(getActivity()).setView(view).create();
    }

    /** A reply may arrive after the screen went to the background and saved its state. */
    @Override
    public void dismiss() {
        dismissAllowingStateLoss();
    }
}
