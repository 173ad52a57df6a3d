/*
 * Edits the signed-in user's profile and sends it to the server. onResume copies the UserObj held
 * by SingleTon into the form and picks the country and person-type modes. The four mode buttons
 * call select methods that keep button selection, field visibility, extranjero, tipoPersona and
 * the phone error text in step. The save button validates the form in a fixed order; when
 * everything passes and there is a connection, initConnection fills the user and json fields and
 * sends an "editaperfil" request. getResponse reads those same user fields back into a new
 * UserObj, so it relies on initConnection having run first.
 */
package com.lantaza.fragments;

import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lantaza.R;
import com.lantaza.SingleTon;
import com.lantaza.dialogs.LoadDialog;
import com.lantaza.objs.UserObj;
import com.lantaza.utils.ConnectToServer;
import com.lantaza.utils.Connectivity;
import com.lantaza.utils.CurpUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * Cuenta de usuario
 */
public class EditFragment extends Fragment implements View.OnClickListener{

    private EditText input_name;
    private EditText input_curp;
    private EditText input_phone;
    private EditText input_phone_casa;
    private EditText input_rfc;
    private EditText input_cp;
    private EditText input_email;
    private EditText input_razon_social;
    private EditText input_pag_web;
    private Button btn_signup;
    private LoadDialog load;
    private Button mex_btn;
    private Button otroP_btn;
    private Button perFis_btn;
    private Button perMor_btn;
    /**
     * True in foreign mode. In that mode the CP is skipped in validation and sent empty, and the
     * phone length rule changes.
     */
    private boolean extranjero = false;
    /**
     * Phone error text shown when the phone check fails. It is set by selectMex and
     * selectOtherCountry to match the active length rule.
     */
    private String msjTel;
    private TextView eti_tel_tv;
    private TextView eti_cp_tv;
    private TextView eti_curp_tv;
    private UserObj userObj;
    /**
     * json wraps user under "usuariodatos". Both objects live as long as the fragment, so a later
     * save overwrites the same keys instead of starting from scratch.
     */
    JSONObject json = new JSONObject();
    JSONObject user = new JSONObject();
    /**
     * Results of the save-button checks. Each flag is recomputed on every tap before the chained
     * test reads it.
     */
    private boolean isTelInt = false;
    private boolean isTelFijo = false;
    private boolean isCP = false;
    private boolean isTipoPersona = false;
    private boolean isCurp = false;
    private boolean isRFC = false;
    private boolean isRazSoc = false;
    /**
     * 0 means no person type, 1 persona física (CURP required) and 2 persona moral (razón social
     * and RFC required). The same number is sent as "tipopersona".
     */
    private int tipoPersona;
    private LinearLayout lay_moral;
    private TextInputLayout TIL_phone;
    private TextInputLayout TIL_cp;
    private TextInputLayout TIL_curp;
    private LinearLayout info_adi_lay;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit, container, false);
        initUI(view);
        return view;
    }

    public void onResume() {
        super.onResume();
        setData();
    }

    private void initUI(View view) {
        input_name = (EditText) view.findViewById(R.id.input_name);

        input_curp = (EditText) view.findViewById(R.id.curp);
        // The AllCaps filter makes typed CURP letters upper case before CurpUtil.validarCURP sees
        // them.
        input_curp.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
        TIL_curp = (TextInputLayout) view.findViewById(R.id.TIL_curp);

        input_rfc = (EditText) view.findViewById(R.id.rfc);

        TIL_phone = (TextInputLayout) view.findViewById(R.id.TIL_phone);
        input_phone = (EditText) view.findViewById(R.id.input_phone);
        input_phone_casa = (EditText) view.findViewById(R.id.tel_fijo);

        TIL_cp = (TextInputLayout) view.findViewById(R.id.TIL_cp);
        input_cp = (EditText) view.findViewById(R.id.input_cp);
        
        input_email = (EditText) view.findViewById(R.id.input_email);
        input_razon_social = (EditText) view.findViewById(R.id.razon_txt);
        input_pag_web = (EditText) view.findViewById(R.id.pag_web);

        btn_signup = (Button) view.findViewById(R.id.btn_signup);
        btn_signup.setOnClickListener(this);
        // Clearing the transformation method stops the button text from being shown in all caps.
        btn_signup.setTransformationMethod(null);

        mex_btn = (Button)view.findViewById(R.id.mex_btn);
        mex_btn.setOnClickListener(this);
        mex_btn.setTransformationMethod(null);

        otroP_btn = (Button)view.findViewById(R.id.otro_pais_btn);
        otroP_btn.setOnClickListener(this);
        otroP_btn.setTransformationMethod(null);

        perFis_btn = (Button)view.findViewById(R.id.per_fis_btn);
        perFis_btn.setOnClickListener(this);
        perFis_btn.setTransformationMethod(null);

        perMor_btn = (Button)view.findViewById(R.id.per_mor_btn);
        perMor_btn.setOnClickListener(this);
        perMor_btn.setTransformationMethod(null);

        eti_tel_tv = (TextView)view.findViewById(R.id.eti_tel_tv);
        eti_cp_tv = (TextView)view.findViewById(R.id.eti_cp_tv);

        eti_curp_tv = (TextView)view.findViewById(R.id.eti_curp_tv);

        lay_moral = (LinearLayout)view.findViewById(R.id.lay_moral);
        info_adi_lay = (LinearLayout)view.findViewById(R.id.info_adi_lay);
    }

    private void setData() {
        // Runs on every resume, so coming back to this screen discards unsaved edits and reloads
        // the stored user.
        userObj = SingleTon.getUserObj();
        input_name.setText(userObj.nombre);
        input_email.setText(userObj.email);
        input_cp.setText(userObj.cp);
        input_phone.setText(userObj.telefono);
        input_phone_casa.setText(userObj.telefonofijo);
        input_razon_social.setText(userObj.razonsocial);
        input_rfc.setText(userObj.rfc);
        input_curp.setText(userObj.curp);
        input_pag_web.setText(userObj.paginaweb);

        // Country mode is applied before person type because selectOtherCountry clears tipoPersona
        // and both type buttons; applying it second would wipe a stored type. For example, a
        // foreign user with tipopersona "2" ends with perMor selected and tipoPersona 2.
        if(userObj.extranjero){
            selectOtherCountry();
        }else{
            selectMex();
        }

        // Types are compared as strings. Anything other than "1" or "2", including null, leaves
        // tipoPersona at 0 without touching the type buttons.
        if(userObj.tipopersona != null){
            if(userObj.tipopersona.equals("1"))
                selectFis();
            else if (userObj.tipopersona.equals("2")) {
                selectMor();
            }else{
                tipoPersona = 0;
            }
        }else{
            tipoPersona = 0;
        }

    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.btn_signup:
                // Lengths are character counts. Mexico needs exactly 10 characters for the phone
                // and exactly 5 for the CP; for example, "5512345678" passes and "55123456" fails
                // with msjTel.
                if(extranjero == false){
                    if(input_phone.getText().length() == 10){
                        isTelInt = true;
                    }else{
                        isTelInt = false;
                    }
                    if(input_cp.getText().length() == 5){
                        isCP = true;
                    }else{
                        isCP = false;
                    }
                }else{
                    //si es extranjero solo se valida el teléfono internacional
                    isCP = true;
                    // Foreign phones must have 9 to 15 characters, so lengths of 8 and 16 both
                    // fail.
                    if(input_phone.getText().length() > 8 && input_phone.getText().length() < 16){
                        isTelInt = true;
                    }else{
                        isTelInt = false;
                    }
                }
                //Comparar tipo de persona
                if(tipoPersona == 1){                    
                    isTipoPersona = true;
                    //RFC y razón social no aplican a persona física
                    isRFC = true;
                    isRazSoc = true;
                    // An empty CURP fails before validarCURP is called.
                    if(input_curp.getText().toString().length() > 0){
                        if(CurpUtil.validarCURP(input_curp.getText().toString())){
                            isCurp = true;
                        }else{
                            isCurp = false;
                        }
                    }else{
                        isCurp = false;
                    }
                }else if(tipoPersona == 2){                
                    isTipoPersona = true;
                    //CURP no aplica a persona moral
                    isCurp = true;
                    if(input_razon_social.getText().length() > 0 ){
                        isRazSoc = true;
                    }else{
                        isRazSoc = false;
                    }
                    // The RFC goes to CurpUtil.validarRFC even when empty, and its result alone
                    // decides isRFC.
                    if(CurpUtil.validarRFC(input_rfc.getText().toString())){
                       isRFC = true;
                    }else{
                        isRFC = false;
                    }
                }else if(tipoPersona == 0){   
                    // With no person type selected, the type-specific fields are not checked at
                    // all.
                    isTipoPersona = true;
                    isRFC = true;
                    isRazSoc = true;
                    isCurp = true;
                }


                // The landline is optional: empty or exactly 10 characters passes, while "551234"
                // fails.
                if(input_phone_casa.getText().toString().length() == 0){
                    isTelFijo = true;
                }else if(input_phone_casa.getText().toString().length() == 10){
                    isTelFijo = true;
                }else{
                    isTelFijo = false;
                }

                // Checks run in this order, and only the first one that fails shows its toast:
                // name, phone, CP, person type, CURP, razón social, RFC, landline. The request is
                // sent only when all pass and a connection exists.
                if(input_name.getText().toString().length() > 0){
                    if(isTelInt){
                        if(isCP){                            
                            if(isTipoPersona){
                                if(isCurp){
                                    if(isRazSoc){
                                        if(isRFC){
                                            if(isTelFijo){
                                                if(Connectivity.isConnected(getActivity())){
                                                    initConnection();
                                                }else{
                                                    genToast(getResources().getString(R.string.wifi_alert));
                                                }
                                            }else{genToast("Tel\u00E9fono fijo no v\u00E1lido.");}
                                        }else{genToast("RFC no v\u00E1lido.");}
                                    }else{genToast("Debe ingresar raz\u00F3n social.");}
                                }else{genToast("CURP no v\u00E1lida.");}
                            }else{genToast("Selecciona el tipo de persona");}
                        }else{genToast("El c\u00f3digo postal deber\u00E1 ser de 5 d\u00EDgitos");}
                    }else{genToast(msjTel);}
                }else{genToast("Debes ingresar tu nombre completo, por favor.");}
            break;

            case R.id.mex_btn:
                selectMex();
            break;

            case R.id.otro_pais_btn:
                selectOtherCountry();
            break;

            case R.id.per_fis_btn:
                selectFis();
            break;

            case R.id.per_mor_btn:
                selectMor();
            break;

        default:break;
        }
    }

    /**
     * Guarded by the selection state, so repeated taps do nothing. Unlike selectOtherCountry, it
     * keeps the current person type.
     */
    private void selectMex(){
        if(!mex_btn.isSelected()){
            mex_btn.setSelected(true);
            otroP_btn.setSelected(false);
            TIL_cp.setVisibility(View.VISIBLE); //mostramos CP
            extranjero = false;
            eti_cp_tv.setVisibility(View.VISIBLE);
            eti_tel_tv.setText("10 d\u00EDgitos");
            TIL_phone.setHint("Tel\u00E9fono celular");
            msjTel = "El tel\u00E9fono deber\u00E1 contener 10 d\u00EDgitos.";
            info_adi_lay.setVisibility(View.VISIBLE); //mostramos texto info adicional
        }
    }
    /**
     * Foreign mode hides the CP and extra info, switches to the international phone hint and
     * message, and resets the person type to 0 with neither type button selected.
     */
    private void selectOtherCountry(){
        if(!otroP_btn.isSelected()){
            otroP_btn.setSelected(true);
            mex_btn.setSelected(false);
            TIL_cp.setVisibility(View.GONE); //ocultamos CP
            extranjero = true;
            eti_cp_tv.setVisibility(View.GONE);
            eti_tel_tv.setText("C\u00F3digo pa\u00EDs + c\u00F3digo \u00E1rea + tel\u00E9fono");
            TIL_phone.setHint("Tel\u00E9fono internacional");
            msjTel = "El tel\u00E9fono deber\u00E1 contener entre 9 y 15 d\u00EDgitos.";
            info_adi_lay.setVisibility(View.GONE); //ocultamos texto info adicional
            tipoPersona = 0;
            perFis_btn.setSelected(false);
            perMor_btn.setSelected(false);
        }
    }

    /**
     * Persona moral shows the razón social and RFC layout and hides the CURP field and its label.
     * Any CURP text already typed stays in the field, but initConnection sends curp empty for this
     * type.
     */
    private void selectMor(){
        if(!perMor_btn.isSelected()){
            perMor_btn.setSelected(true);
            perFis_btn.setSelected(false);
            tipoPersona = 2;            
            lay_moral.setVisibility(View.VISIBLE);
            TIL_curp.setVisibility(View.GONE);            
            TIL_curp.setVisibility(View.GONE);
            eti_curp_tv.setVisibility(View.GONE);
        }
    }

    /**
     * Persona física hides the moral layout and shows the CURP field; initConnection then sends
     * razón social and RFC as empty strings.
     */
    private void selectFis(){
        if(!perFis_btn.isSelected()){
            perFis_btn.setSelected(true);
            perMor_btn.setSelected(false);
            tipoPersona = 1;
            lay_moral.setVisibility(View.GONE);
            TIL_curp.setVisibility(View.VISIBLE);
            eti_curp_tv.setVisibility(View.VISIBLE);
        }
    }

    private void initConnection() {
        // The load dialog opens before the request and is closed at the end of getResponse.
        showLoadDialog();
        try {
            // Fields that do not apply are sent as empty strings rather than left out, and foreign
            // users send all four empty whatever tipoPersona holds. For example, Mexico with type
            // 2 sends cp, razonsocial and rfc from the form and curp as "".
            if(!extranjero){
                user.put("cp", input_cp.getText().toString());
                if(tipoPersona == 1){                    
                    user.put("curp", input_curp.getText().toString());
                    user.put("razonsocial", "");
                    user.put("rfc", "");
                }else if(tipoPersona == 2){
                    user.put("curp", "");
                    user.put("razonsocial", input_razon_social.getText().toString());
                    user.put("rfc", input_rfc.getText().toString());
                }else if(tipoPersona == 0){
                    user.put("curp", "");
                    user.put("razonsocial", "");
                    user.put("rfc", "");
                }
            }else{
                //Mandar campos vac\u00EDos
                user.put("cp", "");
                user.put("curp", "");
                user.put("razonsocial", "");
                user.put("rfc", "");
            }
            //Guardar en JSONObject
            user.put("email", input_email.getText().toString());
            user.put("nombre", input_name.getText().toString());
            // Surnames are always sent empty; the full name goes in "nombre".
            user.put("apellidop", "");
            user.put("apellidom", "");
            user.put("telefono", input_phone.getText().toString());
            
            user.put("telefonofijo", input_phone_casa.getText().toString());
            user.put("paginaweb", input_pag_web.getText().toString());

            user.put("extranjero", extranjero);
            // Sent as a boolean and a number. getResponse reads them back with getBoolean and
            // getString, and getString turns the number into text such as "2", the form setData
            // compares against.
            user.put("tipopersona", tipoPersona);
            
            json.put("usuariodatos", user);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The array is handed to ConnectToServer as is, carrying the "editaperfil" request name,
        // this fragment and json.
        Object params[] = {"editaperfil", 9, this, json, 1};
        new ConnectToServer(params);
    }

    public void getResponse(String response){
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray messages;
            // Success is signalled by "ok" equal to "1". Any other value shows the "Description"
            // of the first entry in "messages".
            if(jsonObject.getString("ok").equals("1")){
                messages = jsonObject.getJSONArray("messages");
                genToast("El usuario se actualiz\u00F3 correctamente");
                // The new UserObj is built from what was sent rather than from the reply, so the
                // stored user matches the submitted form.
                UserObj newUserObj = new UserObj();
                //Guardar campos completos en el singleTon
                newUserObj.rfc = user.getString("rfc");
                newUserObj.nombre = user.getString("nombre");
                newUserObj.apellidop = user.getString("apellidop");
                newUserObj.apellidom = user.getString("apellidom");
                newUserObj.email = user.getString("email");
                newUserObj.curp = user.getString("curp");
                newUserObj.cp = user.getString("cp");
                newUserObj.extranjero = user.getBoolean("extranjero");
                newUserObj.razonsocial = user.getString("razonsocial");
                newUserObj.paginaweb = user.getString("paginaweb");
                newUserObj.tipopersona = user.getString("tipopersona");
                newUserObj.telefono = user.getString("telefono");
                newUserObj.telefonofijo = user.getString("telefonofijo");
                SingleTon.setUserObj(newUserObj);
                //Obj user aparezca en la vista del perfil 
                SingleTon.getName().setText(newUserObj.nombre);
                SingleTon.getPerfil().setText(newUserObj.email);
                // Leaves this screen after a successful save. On a server error the form stays
                // open for correction.
                getActivity().onBackPressed();
            }else{
                messages = jsonObject.getJSONArray("messages");
                JSONObject JSONmsj = messages.getJSONObject(0);
                String mgs = JSONmsj.getString("Description");
                genToast(mgs);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached after a success, a server error and a JSONException alike, so the dialog opened
        // by initConnection closes in each of these cases.
        load.dismiss();
    }

    private void showLoadDialog() {
        load = LoadDialog.newInstance();
        load.setCancelable(false);
        load.show(getFragmentManager(), "load dialog");
    }

    private void genToast(final String msn) {
        // Runs the toast on the UI thread so it can be called from any thread. The "" + msn
        // concatenation shows a null message as "null".
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getActivity(), "" + msn, Toast.LENGTH_LONG)
                        .show();
            }
        });
    }

    /**
     * Returns false for null or empty input; otherwise it returns whether the whole text matches
     * Android's EMAIL_ADDRESS pattern.
     */
    public final static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target)
                && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }
}
