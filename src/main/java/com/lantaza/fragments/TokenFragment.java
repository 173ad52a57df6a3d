/*
 * Handles a code step tied to an email address: one button asks the server to send a code, and the
 * other sends the code typed in for checking. Both show a non-cancelable load dialog, build a JSON
 * body and hand it to ConnectToServer. Replies come back through the public getTokenResponse and
 * getConfirmResponse, which read ok and the Description of the first Messages entry. The email and
 * the container id come from the arguments, so these must be set before onCreate runs.
 */
package com.lantaza.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lantaza.R;
import com.lantaza.SingleTon;
import com.lantaza.dialogs.LoadDialog;
import com.lantaza.dialogs.TokenDialog;
import com.lantaza.utils.ConnectToServer;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenFragment extends Fragment implements View.OnClickListener
{

    private final String LOG_TAG = TokenFragment.class.getSimpleName();

    private Bundle bundle;
    private int lay;
    private EditText inputTokenEt;
    private TokenDialog tokenDialog;
    /**
     * Set only by showLoadDialog, so the response handlers and dissmissLoad expect a button click
     * to have shown it first.
     */
    private LoadDialog load;
    private String email;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bundle = getArguments();
        lay = bundle.getInt("lay");
        // email goes into every request body under usuarioemail.
        email = bundle.getString("email");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Registers this fragment as current on each resume; initConnection later passes that
        // registered fragment as the caller.
        SingleTon.setCurrentFragment(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.token_frag, container, false);

        initViews(view);

        return view;
    }

    private void initViews(View view)
    {
        Button tokenBtn = (Button) view.findViewById(R.id.tokenBtn);
        Button tokenEnviarBtn = (Button) view.findViewById(R.id.tokenEnviarBtn);
        inputTokenEt = (EditText)view.findViewById(R.id.token_et);
        tokenEnviarBtn.setOnClickListener(this);
        tokenBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId())
        {
            case R.id.tokenBtn:
                showLoadDialog();
                sendToken();
                break;
            case R.id.tokenEnviarBtn:
                showLoadDialog();
                // Sends the typed text as it is, so an empty field still produces a request.
                initConnection(inputTokenEt.getText().toString());
                break;
        }
    }

    private void sendToken()
    {
        JSONObject object = new JSONObject();
        try
        {
            object.put("usuarioemail",email);
        }
        catch (JSONException e)
        {
            // A failed put is only logged, and the request is still sent.
            e.printStackTrace();
        }
        // ConnectToServer takes positional values: action name, request code, caller, and JSON
        // body, and the routing option 1.
        Object[] os = new Object[5];
        os[0] = "enviatoken";
        os[1] = 12; //Reenviar token
        os[2] = this;
        os[3] = object;
        os[4] = 1;
        new ConnectToServer(os);
    }

    /**
     * Handles the send-code reply: only ok equal to "1" shows the Description and opens the token
     * dialog; other values do nothing here, and a parse error is only logged.
     */
    public void getTokenResponse(String response)
    {
        try
        {
            JSONObject object = new JSONObject(response);
            if (object.getString("ok").equals("1"))
            {
                genToast(object.getJSONArray("Messages").getJSONObject(0).getString("Description"));
                showTokenDialog();
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    private void showTokenDialog()
    {
        // Passes the service string resource to SingleTon.runStopService before the dialog opens.
        SingleTon.runStopService(getActivity().getResources().getString(R.string.service));
        tokenDialog = TokenDialog.newInstance(email);
        tokenDialog.setCancelable(false);
        tokenDialog.show(getFragmentManager(),"token dialog");
        // Kept in SingleTon so code outside this fragment can reach the open dialog.
        SingleTon.setTokenDialog(tokenDialog);
    }

    /**
     * Confirm response: on ok "1" the message is shown and the screen is left; any other value
     * closes the load dialog and shows the message. A parse error still dismisses the load dialog.
     */
    public void getConfirmResponse(String response)
    {
        try
        {
            JSONObject object = new JSONObject(response);
            Log.i(LOG_TAG,response);
            if (object.getString("ok").equals("1"))
            {
                genToast(object.getJSONArray("Messages").getJSONObject(0).getString("Description"));
                getActivity().onBackPressed();
                load.dismiss();
            }
            else
            {
                // A rejected code closes the spinner and shows why, so the user can try again.
                load.dismiss();
                genToast(object.getJSONArray("Messages").getJSONObject(0).getString("Description"));
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            load.dismiss();
        }
    }

    /**
     * Closes the load dialog and leaves the screen; load must already have been set by
     * showLoadDialog.
     */
    public void dissmissLoad(){

        load.dismiss();
        getActivity().onBackPressed();
    }

    private void showLoadDialog()
    {
        load = LoadDialog.newInstance();
        load.setCancelable(false);
        load.show(getFragmentManager(),"load dialog");
    }

    private void genToast(final String msn)
    {
        // Posting to the UI thread lets genToast be called from any thread.
        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Concatenating with an empty string makes a null message show as the text null.
                Toast.makeText(getActivity(), "" + msn, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void initConnection(String token)
    {
        JSONObject object = new JSONObject();
        try
        {
            object.put("usuarioemail",email);
            object.put("usuariotoken",token);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        Object[] os = new Object[5];
        os[0] = "validatoken";
        os[1] = 11; // Confirm Token
        // The caller is whatever fragment SingleTon holds as current, which onResume sets to this
        // one.
        os[2] = SingleTon.getCurrentFragment();
        os[3] = object;
        os[4] = 1;
        new ConnectToServer(os);
    }
}
