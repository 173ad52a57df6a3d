/*
 * Profile-edit screen for the logged-in user. It fills name, email, postal code and both phone
 * numbers from SingleTon's UserObj. On the button it requires a mobile number of exactly ten
 * characters and a non-empty postal code, then sends the changes through ConnectToServer behind a
 * non-cancelable load dialog. getResponse reports the outcome, leaves the screen on success and
 * closes the dialog.
 */
package com.lantaza.fragments;

import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lantaza.R;
import com.lantaza.SingleTon;
import com.lantaza.adapters.JurPerAdapter;
import com.lantaza.adapters.PerfilAdapter;
import com.lantaza.adapters.SectorAdapter;
import com.lantaza.adapters.SpinnerAdapter;
import com.lantaza.dialogs.LoadDialog;
import com.lantaza.objs.JuridicPersonObj;
import com.lantaza.objs.PerfilObj;
import com.lantaza.objs.SectorObj;
import com.lantaza.objs.UserObj;
import com.lantaza.utils.ConnectToServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModifFragment extends Fragment implements View.OnClickListener {

	private LoadDialog load;
    private TextInputLayout TIL_tFJ,
            TIL_CP,
            TIL_oTP,
            TIL_oTFJ;
    private JurPerAdapter jurPerAdapter;
    private PerfilAdapter perfilAdapter;
    private SpinnerAdapter sexAdapter;
    private SectorAdapter sectorAdapter;
    private Button btn_signup;
    private String email, sex;
    private EditText input_cp, input_phone, input_phone_cel;
    private JuridicPersonObj jur;
    private LinearLayout linear_apell_mat, linear_apell_pat;
    private PerfilObj perfil;
    private SectorObj sec;
    private Spinner sectorInteres, tipoFiguraJuridica, tipoPerfil, tipoSexo;
    private TextView text_apell_mat, text_apell_pat, text_correo, text_curp,
            text_curp_title, text_nombre, text_per, title_nombre_tv;
    /**
     * Taken from SingleTon when the view is built; LoginFragment sets it on sign-in, and setData
     * reads its fields directly, so a null user fails here.
     */
    UserObj userObj;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.mod_frag, container, false);

		// Sets the shared title each time the view is created, not only on first creation.
		SingleTon.changeTitle("Modificar perfil");
		userObj = SingleTon.getUserObj();

		input_phone = (EditText)root.findViewById(R.id.input_phone);
		input_phone_cel = (EditText)root.findViewById(R.id.input_phone_cel);
		input_cp = (EditText)root.findViewById(R.id.input_cp);
		text_per = (TextView)root.findViewById(R.id.per_tv);

		text_curp = (TextView)root.findViewById(R.id.curp_tv);
		text_nombre = (TextView)root.findViewById(R.id.name_tv);
		text_apell_pat = (TextView)root.findViewById(R.id.apell_pat_tv);
		text_apell_mat = (TextView)root.findViewById(R.id.apell_mat_tv);
		text_correo = (TextView)root.findViewById(R.id.correo_tv);
		text_curp_title = (TextView)root.findViewById(R.id.title_curp_tv);
		linear_apell_pat = (LinearLayout)root.findViewById(R.id.linear_apell_pat);
		linear_apell_mat = (LinearLayout)root.findViewById(R.id.linear_apell_mat);

		btn_signup = (Button)root.findViewById(R.id.btn_signup);
		btn_signup.setTransformationMethod(null);
		btn_signup.setOnClickListener(this);

		setData();
		return root;
	}

	/**
	 * Only name, email, postal code and the two phones are filled; the mobile goes in
	 * input_phone_cel and the landline in input_phone.
	 */
	private void setData(){
        text_nombre.setText(userObj.nombre);
        text_correo.setText(userObj.email);
        input_cp.setText(userObj.cp);
        input_phone.setText(userObj.telefonofijo);
        input_phone_cel.setText(userObj.telefono);
	}


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_signup:
                // The mobile is checked before the postal code; "5512345678" passes, while "55
                // 1234 567" has eleven characters and fails. Content is not checked, only length.
                if (input_phone_cel.getText().toString().length() == 10){
					if (input_cp.length() > 0)
						initConnection();
					else
						Toast.makeText(getActivity(), "El código postal es incorrecto", Toast.LENGTH_SHORT).show();
				}else
					Toast.makeText(getActivity(), "El número celular es incorrecto", Toast.LENGTH_SHORT).show();
                break;
        }

    }

    private void genToast(String msn){
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getActivity(), msn + "", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Each call makes a new dialog and keeps it in load, which getResponse dismisses.
     */
    private void showLoadDialog(){
        load = LoadDialog.newInstance();
        load.setCancelable(false);
        load.show(getFragmentManager(), "load dialog");
    }

    private void initConnection(){
        showLoadDialog();
        JSONObject json = new JSONObject();
        JSONObject object = new JSONObject();
        try {
			// The email comes from the stored user, not from a view, and identifies whose record
			// is changed.
			object.put("email", SingleTon.getUserObj().email);
			object.put("telefono", input_phone_cel.getText().toString());
			object.put("telefonofijo", input_phone.getText().toString());
			object.put("cp", input_cp.getText().toString());
			// Body shape: {"usuariomod": {"email", "telefono", "telefonofijo", "cp"}}.
			json.put("usuariomod", object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Same array layout as the login request: endpoint name, number, this fragment, body and
        // trailing number.
        Object[] msn = new Object[]{"modificausuario", 9, this, json, 1};
        new ConnectToServer(msn);
    }

    public void getResponse(String response){
        try {
            JSONObject json = new JSONObject(response);
            // The string form of "ok" equalling "1" means success: it toasts and goes back.
            // Otherwise the first "messages" entry's Description is shown and the user stays on
            // the form.
            if (json.getString("ok").equals("1")){
                JSONArray array = json.getJSONArray("messages");
                genToast("El usuario se actualizó correctamente");
                getActivity().onBackPressed();
            }else{
                JSONArray array = json.getJSONArray("messages");
                JSONObject object = array.getJSONObject(0);
                genToast(object.getString("Description"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached after either branch and after a caught JSONException, so the dialog always
        // closes once a response string arrives.
        load.dismiss();
    }


}
