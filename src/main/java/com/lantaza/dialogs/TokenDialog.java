/*
 * A dialog that asks for an email confirmation token. Confirm builds a JSON body from the stored
 * email and the typed text and sends it to the server. The fragment that is current at the moment
 * of the tap is the one that receives the reply. Cancel ends the loading state of that fragment
 * when it is one of the two screens that use this dialog.
 */
package com.lantaza.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.lantaza.R;
import com.lantaza.SingleTon;
import com.lantaza.fragments.RegisterFragment;
import com.lantaza.fragments.TokenFragment;
import com.lantaza.utils.ConnectToServer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user types the token sent for "email". Confirm sends it to "validatoken" as TokenFragment
 * does; the reply goes to the current fragment (TokenFragment or RegisterFragment). Cancel closes
 * that fragment's spinner and leaves it.
 */
public class TokenDialog extends DialogFragment {

    /**
     * The email is kept in the fragment arguments, so it is still there when the dialog is
     * rebuilt.
     */
    public static TokenDialog newInstance(String email) {
        TokenDialog dialog = new TokenDialog();
        Bundle args = new Bundle();
        args.putString("email", email);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The input field is created in code and read only when Confirm is tapped.
        final EditText input = new EditText(getActivity());
        input.setHint(R.string.dlg_token_hint);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dlg_token_title)
                .setView(input)
                .setPositiveButton(R.string.dlg_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        JSONObject object = new JSONObject();
                        try {
                            // The token is sent exactly as typed, without trimming; an empty field
                            // sends an empty string.
                            object.put("usuarioemail", getArguments().getString("email"));
                            object.put("usuariotoken", input.getText().toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The array carries the endpoint name, the fragment that receives the
                        // reply and the JSON body, with the numbers passed as they are. The
                        // fragment is looked up at tap time, not when the dialog was created.
                        new ConnectToServer(new Object[]{"validatoken", 11, SingleTon.getCurrentFragment(), object, 1});
                    }
                })
                .setNegativeButton(R.string.dlg_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // If the current fragment is neither of these two types, Cancel only
                        // closes the dialog.
                        Fragment f = SingleTon.getCurrentFragment();
                        if (f instanceof TokenFragment) ((TokenFragment) f).dissmissLoad();
                        else if (f instanceof RegisterFragment) ((RegisterFragment) f).dissmissLoad();
                    }
                })
                .create();
    }
}
