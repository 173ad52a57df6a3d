/*
 * A progress dialog for one download. The caller gives it a DownloadHelper, a URL, a target folder
 * and a button. When the dialog is built it starts the download and passes itself as the listener.
 * The helper then calls onProgress with percent values and calls onFinish once with the file, or
 * with null.
 */
package com.lantaza.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lantaza.R;
import com.lantaza.utils.DownloadHelper;

import java.io.File;

/**
 * Runs the helper's download of url into carpet, shows its progress, and when it ends closes
 * itself and enables the button again.
 */
public class DownloadDialog extends DialogFragment implements DownloadHelper.Listener {

    private DownloadHelper helper;
    /**
     * These fields are set in newInstance and not stored as fragment arguments, so they exist only
     * on this instance.
     */
    private String url, carpet;
    private Button button;
    private ProgressBar progress;
    private TextView percent;

    public static DownloadDialog newInstance(DownloadHelper helper, String url, String carpet, Button button) {
        DownloadDialog dialog = new DownloadDialog();
        dialog.helper = helper;
        dialog.url = url;
        dialog.carpet = carpet;
        dialog.button = button;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_download, null);
        progress = (ProgressBar) view.findViewById(R.id.download_progress);
        percent = (TextView) view.findViewById(R.id.download_percent);
        // The download starts as soon as the dialog view is built, and progress updates reach the
        // views that were just looked up.
        helper.download(url, carpet, this);
        return new AlertDialog.Builder(getActivity()).setTitle(R.string.dlg_download_title).setView(view).create();
    }

    @Override
    public void onProgress(int value) {
        progress.setProgress(value);
        // For example, a value of 42 moves the bar to 42 and shows "42%".
        percent.setText(value + "%");
    }

    @Override
    public void onFinish(File file) {
        button.setEnabled(true);
        if (file == null) {
            // A null file means the helper's download failed. The toast uses the button's context
            // because the dialog is about to close.
            Toast.makeText(button.getContext(), R.string.dlg_download_failed, Toast.LENGTH_LONG).show();
        }
        // Closes the dialog even if the host has already saved its state, since the download can
        // finish while the screen is in the background.
        dismissAllowingStateLoss();
    }
}
