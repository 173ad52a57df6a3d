/*
 * Shows the login form and drives sign-in. A tap on the button checks connectivity and non-empty
 * fields, then sends the credentials through ConnectToServer behind a non-cancelable load dialog.
 * getResponse parses the reply: it stores the token fields in SingleTon, both plainly and
 * encrypted in the settings. When the reply carries an email, it marks the user as logged in,
 * updates the drawer header and menu, and hands off to MainActivity. The other links open the
 * registration fragment or a password-reset dialog, whose reply getResponseRecuperaPass reports.
 * Each reply handler dismisses the dialog that its request opened.
 */
package com.lantaza.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lantaza.MainActivity;
import com.lantaza.R;
import com.lantaza.SingleTon;
import com.lantaza.dialogs.LoadDialog;
import com.lantaza.objs.MenuObj;
import com.lantaza.objs.TokenObj;
import com.lantaza.objs.UserObj;
import com.lantaza.utils.ConnectToServer;
import com.lantaza.utils.Connectivity;
import com.lantaza.utils.Encript;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends Fragment implements View.OnClickListener {

    private EditText user, pass;
    /**
     * Holds the password typed at validation time, so that the success path can pass the same
     * value to SingleTon.savePass.
     */
    private String password;
    private Button loginBtn;
    private TextView newUser, forgot;
    /**
     * Replaced on every request by showLoadDialog, so each response handler dismisses the dialog
     * of the latest request.
     */
    private LoadDialog load;
    /**
     * Id of the container view that the register and token fragments replace, passed on to them as
     * their own "lay" argument.
     */
    private int lay;
    private Bundle bundle;
    private RegisterFragment registerFragment;
    private TokenFragment tokenFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        bundle = getArguments();
        // The fragment must be created with arguments; a bundle without "lay" yields 0, which
        // later replace calls would use as the container id.
        lay = bundle.getInt("lay");

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onResume() {
		super.onResume();
        // If settings already flag a logged-in user, for example after returning here once sign-in
        // has succeeded, the screen backs out at once instead of showing the form.
        SingleTon.setCurrentFragment(this);
        if (SingleTon.getSettings().getBoolean("userLogin", false)){
            getActivity().onBackPressed();
        }
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.login_frag, container, false);
        initViews(root);
		return root;
	}

	private void initViews(View root){
        user = (EditText)root.findViewById(R.id.editUser);
        pass = (EditText)root.findViewById(R.id.editPass);
        newUser = (TextView)root.findViewById(R.id.newUser);
        newUser.setOnClickListener(this);
        forgot = (TextView)root.findViewById(R.id.forgotPass);
        forgot.setOnClickListener(this);
        loginBtn = (Button)root.findViewById(R.id.loginBtn);
        // Clearing the transformation method shows the button label as written rather than
        // upper-cased.
        loginBtn.setTransformationMethod(null);
        loginBtn.setOnClickListener(this);



    }

    /**
     * Posts to the UI thread so that it can be called from any thread; appending "" turns a null
     * message into the text "null" instead of failing.
     */
    private void genToast(String msn){
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getActivity(), msn + "", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onClick(View v) {
	    switch (v.getId()){
            case R.id.loginBtn:
                validations();
                break;
            case R.id.newUser:
                initRegisFrag();
                break;
            case R.id.forgotPass:
                recuperaPass();
                break;
        }

    }

    /**
     * Checks run in order (connectivity, then username, then password), and the first failure
     * shows its message and stops; only emptiness is checked, not format.
     */
    private void validations(){
        if (Connectivity.isConnected(getActivity())) {
            if (user.getText().length() > 0){
                if (pass.getText().length() > 0){
                    password = pass.getText().toString();
                    loginConnection();
                } else
                    genToast(getResources().getString(R.string.must_enter_password));
            } else
                genToast(getResources().getString(R.string.must_enter_username));
        } else
            genToast(getResources().getString(R.string.wifi_alert));
    }

    /**
     * Builds {"email", "pass", "cg": {"ci", "cs", "ap": 2}}; the dialog is shown before the
     * request, so the matching response must dismiss it.
     */
    private void loginConnection(){
        showLoadDialog();
        JSONObject json = new JSONObject();
        try {
            json.put("email", user.getText().toString());
            json.put("pass", password);
            JSONObject object = new JSONObject();
            object.put("ci", "YOUR_CLIENT_ID");
            object.put("cs", "YOUR_CLIENT_SECRET");
            object.put("ap", 2);
            json.put("cg", object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The array carries the endpoint name, a number, this fragment, the body and a trailing
        // number, which ConnectToServer interprets; the reset request uses the same layout.
        Object[] msn = new Object[]{"autentificausuario", 7, this, json, 0};
        new ConnectToServer(msn);
    }

    private void initRegisFrag(){
        registerFragment = new RegisterFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("lay", lay);
        if (registerFragment.getArguments() == null)
            registerFragment.setArguments(bundle);
        SingleTon.setCurrentFragment(registerFragment);
        // Adding to the back stack lets Back return to this login screen.
        getFragmentManager().beginTransaction().replace(lay, registerFragment).addToBackStack(null).commit();
    }

    private void showLoadDialog(){
        load = LoadDialog.newInstance();
        load.setCancelable(false);
        load.show(getFragmentManager(), "load dialog");
    }

    /**
     * Any missing key or wrong type throws JSONException, which is only logged, so no state past
     * the failing read is set, but the dialog is still dismissed.
     */
    public void getResponse(String response){
        try {
            JSONObject json = new JSONObject(response);
            JSONObject data = json.getJSONObject("usuariodatos");
            JSONObject it = json.getJSONObject("it");
            // The token object is replaced and persisted before the email check, so it is saved
            // even on the failure branch.
            SingleTon.setTokenObj(new TokenObj());
            SingleTon.getTokenObj().access = it.getString("access");
            SingleTon.getTokenObj().caducidad = it.getString("caducidad");
            SingleTon.getTokenObj().cierre = it.getString("cierre");
            SingleTon.getTokenObj().refresh = it.getString("refresh");
            SingleTon.getTokenObj().universal = it.getBoolean("universal");
            String acc = it.getString("access");
            String cie = it.getString("cierre");
            String refr = it.getString("refresh");
            String cad = it.getString("caducidad");
            // The four token strings are stored encrypted under the short keys "tok", "cl", "ref"
            // and "cad", and committed together.
            SingleTon.getEditor().putString("tok", Encript.encrypt(acc, SingleTon.mContext));
            SingleTon.getEditor().putString("cl", Encript.encrypt(cie, SingleTon.mContext));
            SingleTon.getEditor().putString("ref", Encript.encrypt(refr, SingleTon.mContext));
            SingleTon.getEditor().putString("cad", Encript.encrypt(cad, SingleTon.mContext));
            SingleTon.getEditor().commit();

            UserObj user = new UserObj();
            user.rfc = data.getString("rfc");
            user.password = data.getString("password");
            user.nombre = data.getString("nombre");
            user.apellidop = data.getString("apellidop");
            user.apellidom = data.getString("apellidom");
            user.email = data.getString("email");
            user.tipopersona = data.getString("tipopersona");
            user.curp = data.getString("curp");
            user.cp = data.getString("cp");
            user.extranjero = data.getBoolean("extranjero");
            user.razonsocial = data.getString("razonsocial");
            user.paginaweb = data.getString("paginaweb");
            user.tipopersona = data.getString("tipopersona");
            user.telefono = data.getString("telefono");
            user.telefonofijo = data.getString("telefonofijo");

            // A non-empty email is the success test; the else branch is reached only when the
            // reply still has "usuariodatos" and "it" with every field read above.
            if (user.email.length() > 0){
                // The stored copy keeps neither the password nor the tokens, which are kept
                // encrypted on their own.
                data.remove("password");
                // data is the same object nested in json, so the earlier password removal also
                // shows in the saved string.
                json.remove("it");
                SingleTon.getEditor().putString("loginJson", json.toString());
                SingleTon.getEditor().putBoolean("userLogin", true);
                SingleTon.getEditor().commit();
                SingleTon.getUserLay().setVisibility(View.VISIBLE);
                String name = user.nombre + " " + user.apellidop;
                SingleTon.getName().setText(name);
                SingleTon.getPerfil().setText(user.email);
                SingleTon.getPerfil().setVisibility(View.VISIBLE);

                // Menu entry 2 is relabelled as logout, then "Editar perfil" is inserted at index
                // 2, which moves logout to index 3.
                SingleTon.getMenu0().get(2).title = "Cerrar sesión";
                SingleTon.getMenu0().get(2).res = R.drawable.cerrar;
                MenuObj obj = new MenuObj();
                obj.title = "Editar perfil";
                obj.subTitle = "";
                obj.res = R.drawable.perfil;
                SingleTon.getMenu0().add(2, obj);
                SingleTon.updateMenuAdapterB(SingleTon.getMenu0());

                SingleTon.setUserObj(user);
                SingleTon.parseJsonLogin();
                SingleTon.savePass(password);
                genToast("Bienvenido " + user.nombre);
                // The cast requires the host activity to be MainActivity.
                MainActivity activity = (MainActivity)getActivity();
                activity.initPotProdFragment();
            } else {
                JSONArray array = json.getJSONArray("messages");
                JSONObject object = array.getJSONObject(0);
                genToast(object.getString("Description"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs after both branches and after a caught JSONException.
        load.dismiss();
    }

    /**
     * Works like initRegisFrag, but also passes the typed email as the "email" argument.
     */
    private void initTokenFrag(){
        tokenFragment = new TokenFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("lay", lay);
        bundle.putString("email", user.getText().toString());
        if (tokenFragment.getArguments() == null)
            tokenFragment.setArguments(bundle);
        SingleTon.setCurrentFragment(tokenFragment);
        getFragmentManager().beginTransaction().replace(lay, tokenFragment).addToBackStack(null).commit();
    }

    private void recuperaPass(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("¿Olvidó su contraseña?");
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_recuperar_contrasena, null);
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();

        // The typed email is sent as entered, with no emptiness check, and the dialog closes right
        // after the request starts.
        final EditText email_text = (EditText) dialogView.findViewById(R.id.input_email_recupera);

        Button aceptarButton = (Button) dialogView.findViewById(R.id.enviar_button);
        aceptarButton.setTransformationMethod(null);
        aceptarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initConnectionRecuperaPass(email_text.getText().toString());
                dialog.dismiss();
            }
        });

        Button cancelarButton = (Button) dialogView.findViewById(R.id.cancel_button);
        cancelarButton.setTransformationMethod(null);
        cancelarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private void initConnectionRecuperaPass(String email){
        showLoadDialog();
        JSONObject json = new JSONObject();
        try {
            // The reset body is just {"usuarioemail": email}.
            json.put("usuarioemail", email);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Object[] msn = new Object[]{"resetpass", 25, this, json, 1};
        new ConnectToServer(msn);
    }

    public void getResponseRecuperaPass(String response){
        // Dismissed first, before parsing; the Toasts below are shown directly, without
        // runOnUiThread, so this method must run on the main thread.
        load.dismiss();
        try {
            JSONObject json = new JSONObject(response);
            // Success is the string form of "ok" equalling "1"; otherwise the first "messages"
            // entry's Description is shown.
            if (json.getString("ok").equals("1")){
                Toast.makeText(getActivity(), "Se ha enviado la nueva contraseña al correo ingresado.", Toast.LENGTH_SHORT).show();
            }else{
                JSONArray array = json.getJSONArray("messages");
                JSONObject object = array.getJSONObject(0);
                Toast.makeText(getActivity(), object.getString("Description"), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


}
