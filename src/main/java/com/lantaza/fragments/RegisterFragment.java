/*
 * Builds a sign-up screen: onCreateView wires the form, fills five spinners from lists held by
 * SingleTon and ends in Mexico mode by calling selectMex. Tapping the sign-up button checks the
 * fields in a fixed order. When every check passes and a network is up, initConnection shows a
 * blocking load dialog and sends the user JSON. getResponse reads the server's ok flag, and on
 * success existUser stores the login without its password, switches the drawer to a logged-in
 * state and leaves the screen. The shared user and json fields carry the payload from
 * initConnection into getResponse, and load must exist before any response method dismisses it.
 */
package com.lantaza.fragments;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.util.Linkify;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lantaza.R;
import com.lantaza.SingleTon;
import com.lantaza.adapters.JurPerAdapter;
import com.lantaza.adapters.PerfilAdapter;
import com.lantaza.adapters.SectorAdapter;
import com.lantaza.adapters.SexAdapter;
import com.lantaza.adapters.TypePerAdapter;
import com.lantaza.dialogs.LoadDialog;
import com.lantaza.dialogs.TokenDialog;
import com.lantaza.objs.JuridicPersonObj;
import com.lantaza.objs.MenuObj;
import com.lantaza.objs.PerfilObj;
import com.lantaza.objs.SectorObj;
import com.lantaza.objs.SexObj;
import com.lantaza.objs.TypePersonObj;
import com.lantaza.objs.UserObj;
import com.lantaza.utils.ConnectToServer;
import com.lantaza.utils.Connectivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterFragment  extends Fragment implements View.OnClickListener{

    public static final int REQUEST_CODE_FOR_SMS = 1;
    private Bundle bundle;
    /**
     * Layout value read from the "lay" argument in onCreate; nothing else in this class reads it.
     */
    private int lay;
    private TextView tip_pers,tex_jur,tex_per,tex_sex,eti_tel_tv,eti_cp_tv;
    private TextView terminosCondi ;
    private CheckBox checkBox;
    private Spinner tipoPersona;
    private EditText apellidop,apellidom,input_phone,input_phone_casa;
    private EditText input_cp,curp,rfc,otroTipoPerfil,otroTipoFigJuridica,input_name;
    private EditText input_email,input_password,input_password_confirm;
    private TextInputLayout TIL_name,TIL_SEX,TIL_tFJ,TIL_oTFJ,TIL_tP,TIL_oTP,TIL_apellidop,TIL_apellidom,TIL_curp,TIL_rfc,TIL_cp;
    private TextInputLayout TIL_phone;
    private Spinner  tipoFiguraJuridica;
    private Spinner    tipoPerfil;
    private Spinner tipoSexo;
    private Spinner sectorInteres;
    private Button btn_signup,mex_btn,otroP_btn;

    private TypePerAdapter adapter;
    private JurPerAdapter jurPerAdapter;
    private PerfilAdapter perfilAdapter;
    private SexAdapter sexAdapter;
    private SectorAdapter sectorAdapter;

    private SectorObj obj;
    private PerfilObj perfil;
    private JuridicPersonObj jur;
    private SexObj sex;
    /**
     * otrsJur and otrsPer hold the last non-empty text typed in the "other" fields, starting as
     * empty strings.
     */
    private String mTipoPersona,otrsJur="",otrsPer="";
    /**
     * Person kind set by visibilityPersona: 1 for "Física", 2 for any other value, 0 until that
     * method runs.
     */
    private int tPer=0;
    private final String LOG_TAG = RegisterFragment.class.getSimpleName();
    /**
     * user is created once with the fragment and reused, so each submit overwrites the same keys;
     * json is rebuilt on each submit in initConnection and then reused by getResponse.
     */
    JSONObject json,user =new JSONObject();
    private LoadDialog load;
    private TokenDialog tokenDialog;
    private TypePersonObj persona;

    /**
     * isPais is true in international mode and is sent as "extranjero". isCP and isTelInt are
     * recomputed on every sign-up tap.
     */
    private boolean isPais=false,isCP=false,isTelInt=false;
    /**
     * Error text for a bad phone length, set by selectMex or selectOtro to match the current mode.
     */
    private String msjTel;

    public RegisterFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() must be non-null and should carry "lay". If the key is missing, getInt
        // returns 0.
        bundle = getArguments();
        lay = bundle.getInt("lay");
       // Seeds perfil and jur with id "0" so they are never null before a spinner fires. sex and
       // obj start null instead.
       perfil = new PerfilObj();
       perfil.id="0";

     jur = new JuridicPersonObj();
      jur.id="0";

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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.regis_frag, container, false);
        // Registers this fragment as the current one in SingleTon before the views are bound.
        SingleTon.changeTitle("Registro");
        SingleTon.setCurrentFragment(this);
        tip_pers=(TextView) view.findViewById(R.id.title_per_tv);
        eti_tel_tv=(TextView)view.findViewById(R.id.eti_tel_tv);
        eti_cp_tv=(TextView)view.findViewById(R.id.eti_cp_tv);

        terminosCondi = (TextView)view.findViewById(R.id.terminos_condic_link);
        // Turns any web address in the terms text into a tappable link; the view also gets this
        // fragment's click handler.
        Linkify.addLinks(terminosCondi, Linkify.WEB_URLS);
        checkBox = (CheckBox)view.findViewById(R.id.ter_con_check);
        terminosCondi.setOnClickListener(this);

        tipoPersona =(Spinner) view.findViewById(R.id.tipoPersona);
        input_name = (EditText)view.findViewById(R.id.input_name);
        curp = (EditText)view.findViewById(R.id.curp);
        // AllCaps upper-cases CURP input as it is typed, e.g. "abcd" is stored as "ABCD".
        curp.setFilters(new InputFilter[] {new InputFilter.AllCaps() });
        TIL_curp = (TextInputLayout)view.findViewById(R.id.TIL_curp);
        TIL_phone = (TextInputLayout)view.findViewById(R.id.TIL_phone);
        rfc =(EditText) view.findViewById(R.id.rfc);
        TIL_rfc = (TextInputLayout)view.findViewById(R.id.TIL_rfc);
        apellidop = (EditText)view.findViewById(R.id.apellidop);
        TIL_name = (TextInputLayout)view.findViewById(R.id.TIL_name);
        TIL_apellidop = (TextInputLayout)view.findViewById(R.id.TIL_apellidop);
        apellidom = (EditText)view.findViewById(R.id.apellidom);
        TIL_apellidom = (TextInputLayout)view.findViewById(R.id.TIL_apellidom);
        input_phone = (EditText)view.findViewById(R.id.input_phone);
        input_phone_casa = (EditText)view.findViewById(R.id.input_phone_casa);

        TIL_cp=(TextInputLayout)view.findViewById(R.id.TIL_cp);
        input_cp = (EditText)view.findViewById(R.id.input_cp);

        tex_jur=(TextView) view.findViewById(R.id.tex_jur);
        TIL_tFJ = (TextInputLayout)view.findViewById(R.id.TIL_tFJ);
        tipoFiguraJuridica=(Spinner)view.findViewById(R.id.tipoFiguraJuridica);
        otroTipoFigJuridica = (EditText)view.findViewById(R.id.otroTipoFigJuridica) ;
        TIL_oTFJ=(TextInputLayout)view.findViewById(R.id.TIL_oTFJ);

        tex_per =(TextView) view.findViewById(R.id.tex_per);
        tipoPerfil = (Spinner)view.findViewById(R.id.tipoPerfil);
        TIL_tP = (TextInputLayout)view.findViewById(R.id.TIL_tP);
        otroTipoPerfil = (EditText)view.findViewById(R.id.otroTipoPerfil);
        TIL_oTP=(TextInputLayout)view.findViewById(R.id.TIL_oTP);

        tipoSexo = (Spinner)view.findViewById(R.id.tipoSexo);
        TIL_SEX= (TextInputLayout)view.findViewById(R.id.TIL_SEX);
        tex_sex=(TextView) view.findViewById(R.id.tex_sex);

        input_email = (EditText)view.findViewById(R.id.input_email);
        input_password=(EditText)view.findViewById(R.id.input_password);
        input_password_confirm=(EditText)view.findViewById(R.id.input_password_confirm);
        sectorInteres =(Spinner)view.findViewById(R.id.sectorInteres);

        btn_signup=(Button)view.findViewById(R.id.btn_signup);
        btn_signup.setOnClickListener(this);
        // A null transformation method shows the button label as written instead of in all caps;
        // the same is done for the two country buttons.
        btn_signup.setTransformationMethod(null);
        mex_btn=(Button)view.findViewById(R.id.mex_btn);
        mex_btn.setOnClickListener(this);
        mex_btn.setTransformationMethod(null);
        otroP_btn=(Button)view.findViewById(R.id.otro_pais_btn);
        otroP_btn.setOnClickListener(this);
        otroP_btn.setTransformationMethod(null);

        adapter = new TypePerAdapter(getActivity(),SingleTon.getTypePersonObjs());
        tipoPersona.setAdapter(adapter);
        tipoPersona.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, final View view, int i, long l) {
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        jurPerAdapter = new JurPerAdapter(getActivity(),SingleTon.getJuridicPersonObjs());
        tipoFiguraJuridica.setAdapter(jurPerAdapter);
        tipoFiguraJuridica.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, final View view, int pos, long l) {
                // Position 0 is treated as the placeholder row. It hides the free-text field but
                // still stores item 0, so jur stays non-null.
                if(pos!=0){
                    jur =jurPerAdapter.getItem(pos);
                    // The last entry is "other" and shows the free-text field
                    if(pos==SingleTon.getJuridicPersonObjs().size()-1) TIL_oTFJ.setVisibility(View.VISIBLE);
                    else TIL_oTFJ.setVisibility(View.GONE);
                }
                else {
                    TIL_oTFJ.setVisibility(View.GONE);
                    jur = jurPerAdapter.getItem(0);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        perfilAdapter = new PerfilAdapter(getActivity(),SingleTon.getPerfilObjs());
        tipoPerfil.setAdapter(perfilAdapter);
        tipoPerfil.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, final View view, int pos, long l) {
                // Same rule as the legal-form spinner: the last row reveals the "other" profile
                // field, and row 0 resets perfil to item 0.
                if(pos!=0){
                    perfil =perfilAdapter.getItem(pos);
                    if(pos==SingleTon.getPerfilObjs().size()-1) TIL_oTP.setVisibility(View.VISIBLE);
                    else TIL_oTP.setVisibility(View.GONE);
                }
                else {
                    perfil = perfilAdapter.getItem(0);
                    TIL_oTP.setVisibility(View.GONE);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        sexAdapter = new SexAdapter(getActivity(),SingleTon.getSexObjs());
        tipoSexo.setAdapter(sexAdapter);
        tipoSexo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, final View view, int pos, long l) {
                // Unlike perfil and jur, row 0 clears sex to null. Sector below follows the same
                // rule.
                if(pos!=0)  {
                    sex =sexAdapter.getItem(pos);
                }
                else  sex =null;

            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        sectorAdapter = new SectorAdapter(getActivity(),SingleTon.getSectorObjs());
        sectorInteres.setAdapter(sectorAdapter);
        sectorInteres.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, final View view, int pos, long l) {

                if(pos!=0)      obj =sectorAdapter.getItem(pos);
                else  obj =null;

            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        otroTipoFigJuridica.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void afterTextChanged(Editable s) {

                // Empty text is ignored, so clearing the field keeps the previous value: typing
                // "Coop" and then deleting it leaves otrsJur as "Coop".
                if(s.length()>0) otrsJur = s.toString();
            }
        });
        otroTipoPerfil.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(s.length()>0)    otrsPer = s.toString();
            }
        });
// Sets Mexico as the default mode so msjTel and the postal-code views are ready before the first
// tap. The isSelected guard in selectMex makes a repeated call a no-op.
selectMex();
        return view;
    }

    /**
     * mTipoPersona must be non-null before this runs, since equals is called on it. "Física" shows
     * CURP and surnames and hides RFC and profile; any other value shows RFC with the "Razón
     * social" hint and hides the surnames, legal form and sex rows.
     */
    private void visibilityPersona(){

        if(mTipoPersona.equals("Física")) {

            tPer = 1;
            TIL_name.setHint("Nombre");
            TIL_rfc.setVisibility(View.GONE);
            TIL_curp.setVisibility(View.VISIBLE);
            TIL_apellidop.setVisibility(View.VISIBLE);
            TIL_apellidom.setVisibility(View.VISIBLE);

            TIL_tP.setVisibility(View.GONE);
            tex_per.setVisibility(View.GONE);
        }
        else{
            tPer=2;
            TIL_name.setHint("Razón social");
            TIL_rfc.setVisibility(View.VISIBLE);
            TIL_curp.setVisibility(View.GONE);
            TIL_apellidop.setVisibility(View.GONE);
            TIL_apellidom.setVisibility(View.GONE);

            tex_jur.setVisibility(View.GONE);
            TIL_tFJ.setVisibility(View.GONE);

            tex_sex.setVisibility(View.GONE);
            TIL_SEX.setVisibility(View.GONE);

        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches on view id among the sign-up button, the terms link and the two country
        // buttons.
        switch (view.getId()) {
            case R.id.btn_signup:

                // Mexican numbers need 10 digits and a 5-digit postal code; international ones 9 to 15 digits
                if(mex_btn.isSelected()){
                    // Mexico mode: "5512345678" has length 10 and passes, and any other length
                    // fails. The postal code needs exactly 5 characters.
                    if(input_phone.getText().length()==10){
                        isTelInt = true;
                    }else isTelInt=false;
                    if(input_cp.getText().length()==5){
                        isCP =true;
                    }else isCP = false;
                }
                else{
                    // International mode skips the postal code. The phone passes for lengths 9
                    // through 15, so 8 and 16 both fail.
                    isCP = true;
                    if(input_phone.getText().length()>8&&input_phone.getText().length()<16)isTelInt=true;
                        else isTelInt=false;
                }

            // Checks run in order and only the first failure is shown: name, email, phone, postal
            // code, password of at least 4 characters, matching confirmation, terms accepted, then
            // connectivity.
            if (input_name.getText().toString().length()>0) {
                        if (isValidEmail(input_email.getText())) {
                            if(isTelInt) {
                                if (isCP) {
                                    if (input_password.getText().toString().length() > 3) {
                                        if (input_password.getText().toString().equals(input_password_confirm.getText().toString())) {
                                            if (checkBox.isChecked()) {

                                                if (Connectivity.isConnected(getActivity())) {
                                                    initConnection();
                                                } else genToast(getResources().getString(R.string.wifi_alert));

                                            } else genToast("Debes aceptar términos y condiciones, por favor.");
                                        } else genToast("Las contraseñas no coinciden");
                                    } else genToast("Introduce una contraseña ");
                                } else genToast("El código postal deberá ser de 5 dígitos.");
                            }
                            else genToast(msjTel);
                        } else genToast("Correo electrónico no válido.");
            } else genToast("Debes ingresar tu nombre completo, por favor.");

                break;
                case R.id.terminos_condic_link:

                    // Inflates the terms layout with no parent because the AlertDialog becomes its
                    // container.
                    View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.termi_cond_layout, null);
                    TextView txt =(TextView) dialogView.findViewById(R.id.textmsg);
                    txt.setText(getActivity().getResources().getString(R.string.terms_txt));
                    Button exitBtn =(Button)dialogView.findViewById(R.id.button_exit);
                    exitBtn.setTransformationMethod(null);
                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());

                    builder.setTitle(" Términos y condiciones");
                    builder.setView(dialogView);
                    final android.app.AlertDialog alert=builder.create();
                    // The layout is set after show(); the window size is then set to 90% of the
                    // screen, e.g. 1080x1920 pixels gives 972x1728.
                    alert.show();
                    int width= (int)(getResources().getDisplayMetrics().widthPixels*0.90);
                    int height= (int)(getResources().getDisplayMetrics().heightPixels*0.90);
                    alert.getWindow().setLayout(width, height);

                    exitBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Closes the terms dialog only; the checkbox state is left unchanged.
                            alert.dismiss();
                        }
                    });
                    break;
            case R.id.mex_btn:
                selectMex();
                break;
            case R.id.otro_pais_btn:
                selectOtro();

                break;
        }

    }

    /**
     * Posts the toast to the UI thread so it can be called from response callbacks. The "" prefix
     * turns a null message into the text "null" instead of throwing.
     */
    private void genToast(final String message) {

        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(getActivity(), "" +message, Toast.LENGTH_LONG).show();
            }
        });
    }
    private void showLoadDialog(){
        load = LoadDialog.newInstance();
        // Non-cancelable, so the user cannot dismiss it; the response handlers and dissmissLoad
        // close it.
        load.setCancelable(false);
        load.show(getFragmentManager(), "load dialog");
    }

    private void initConnection() {

        // The dialog is shown before the request so load is set by the time a response method
        // calls dismiss.
        showLoadDialog();

        json=new JSONObject();
        try {

            user.put("password",input_password.getText().toString());
            user.put("nombre",input_name.getText().toString());
            user.put("email",input_email.getText().toString());
            // Puts the Editable itself rather than its string. In international mode the field is
            // hidden and may be empty.
            user.put("cp",input_cp.getText());
            user.put("aplicacion",2);
            user.put("plataforma",2);
            user.put("extranjero",isPais);
            user.put("telefono",input_phone.getText().toString());

            // The whole user record is nested under "usuariodatos"; existUser reads it back from
            // that key.
            json.put("usuariodatos",user);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Passes the endpoint name, two numeric values, this fragment and the payload to
        // ConnectToServer; the request is started by its constructor.
        Object[] params = {"altausupp", 8, this, json, 1};
        new ConnectToServer(params);

    }
    /**
     * Parses a reply with an integer "ok". 1 completes the local login through existUser, 0 shows
     * the first "messages" entry's Description, and any other value only closes the dialog.
     */
    public void getResponse(String result){

        try{
            JSONObject response=new JSONObject(result);
            int ok = response.getInt("ok");

            if(ok==1){

                // These fields are added to the same user object after the reply, so they are part
                // of what existUser stores, but are not in the request.
                user.put("tipopersona",0);
                user.put("curp","");
                        user.put("rfc","");
                        user.put("telefonofijo","");
                        user.put("paginaweb","");


                json.put("usuariodatos",user);
                // existUser runs before load.dismiss(), and it already navigates back with
                // onBackPressed.
                existUser(json);

            }
            else if(ok==0){
                JSONArray array=response.getJSONArray("messages");
                JSONObject obj=array.getJSONObject(0);
                String message = obj.getString("Description");

                genToast(message);
            }
            load.dismiss();

        }catch (JSONException e){
            e.printStackTrace();
            // Any malformed reply or missing key lands here, shows a generic retry message and
            // still closes the dialog.
            genToast("Hubo un problema con su registro, intente de nuevo mas tarde.");
            load.dismiss();
        }


    }

    /**
     * Sends only the email under "usuarioemail" to the "enviatoken" endpoint; the reply format is
     * read by getTokenResponse.
     */
    private void sendToken(){
        JSONObject json=new JSONObject();
        try {

            json.put("usuarioemail",input_email.getText().toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Object[] params = {"enviatoken", 10, this, json};
        new ConnectToServer(params);

    }

    public void getTokenResponse(String result){
        try {
            JSONObject json=new JSONObject(result);

            Log.i(LOG_TAG,"el result de token es "+result);

            // Here "ok" is read as a string and compared to "1". A missing "Messages" array throws
            // and skips the dialog, although the message object is not otherwise used.
            if(json.getString("ok").equals("1")){
                JSONArray array=json.getJSONArray("Messages");
                JSONObject obj=array.getJSONObject(0);
                showTokenDialog();

            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }



    private void showTokenDialog(){
        // Calls runStopService with the service name from resources before the token dialog opens.
        SingleTon.runStopService(getActivity().getResources().getString(R.string.service));


        tokenDialog = TokenDialog.newInstance(input_email.getText().toString());
        tokenDialog.setCancelable(false);
        tokenDialog.show(getFragmentManager(), "token dialog");
        // The dialog is non-cancelable and is also registered in SingleTon so other code can reach
        // it.
        SingleTon.setTokenDialog(tokenDialog);
    }
    /**
     * Both outcomes and the parse error close load, so load must already exist. Success toasts the
     * first message and leaves the screen, and failure toasts the message and stays.
     */
    public void  getConfirmResponse(String result){

        try {
            JSONObject json=new JSONObject(result);

            if(json.getString("ok").equals("1")){
                JSONArray array=json.getJSONArray("Messages");
                JSONObject obj=array.getJSONObject(0);

                genToast(obj.getString("Description"));
                getActivity().onBackPressed();
                load.dismiss();
            } else {
                load.dismiss();
                genToast(json.getJSONArray("Messages").getJSONObject(0).getString("Description"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            load.dismiss();
        }
    }

    /**
     * Closes the load dialog and leaves the screen in one step; load must already exist.
     */
    public void dissmissLoad() {
        load.dismiss();
        getActivity().onBackPressed();
    }
    /**
     * Turns the submitted user JSON into the logged-in state: it saves preferences, fills the
     * drawer header, edits the menu and stores the UserObj, then leaves the screen.
     */
    private void existUser(JSONObject json) throws JSONException {
        String rep =json.toString();
        JSONObject j=json.getJSONObject("usuariodatos") ;
        // Copies the user record through its string form so removing "password" does not touch j,
        // which is still read below.
        JSONObject logged = new JSONObject(j.toString());
        logged.remove("password");
        Log.d(LOG_TAG, "y el result es " + logged.toString());
        UserObj obj = new UserObj();
        obj.password = j.getString("password");
        obj.nombre = j.getString("nombre");
        obj.email = j.getString("email");
        // tipopersona is stored as "3" here, while the JSON sent to storage holds 0 from
        // getResponse.
        obj.tipopersona ="3";
        obj.curp ="";
        obj.telefonofijo ="";
        obj.cp =j.getString("cp");
        obj.telefono =j.getString("telefono");


        // The stored copy has no password; it is kept encrypted by savePass.
        SingleTon.getEditor().putString("loginJson", new JSONObject(rep).put("usuariodatos", logged).toString());
        SingleTon.getEditor().putBoolean("userLogin",true);

        SingleTon.getEditor().commit();

        SingleTon.getUserLay().setVisibility(View.VISIBLE);
        SingleTon.getName().setText(obj.nombre);
        SingleTon.getPerfil().setText(obj.email);
        SingleTon.getPerfil().setVisibility(View.VISIBLE);

        // The menu must have at least three entries. Entry 2 is relabeled as logout, and the
        // insert at index 2 below then pushes it to index 3, with "Editar perfil" taking index 2.
        SingleTon.getMenu0().get(2).title = "Cerrar sesión";
        SingleTon.getMenu0().get(2).res = R.drawable.cerrar;

        MenuObj menu0 = new MenuObj();
        menu0.title = "Editar perfil";
        menu0.subTitle = "";
        menu0.res = R.drawable.perfil;
        SingleTon.getMenu0().add(2,menu0);

        // The adapter refresh comes after both list edits so the drawer redraws once with the
        // final order.
        SingleTon.updateMenuAdapterB(SingleTon.getMenu0());

        SingleTon.setUserObj(obj);
        // parseJsonLogin runs after commit, so it can read the "loginJson" just written.
        SingleTon.parseJsonLogin();
        SingleTon.savePass(obj.password);
        genToast("Bienvenido "+obj.nombre);
        getActivity().onBackPressed();
    }



    public static final boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    private void selectMex(){
        // The guard makes repeated taps no-ops. It switches the selection, shows the postal-code
        // row, clears the foreign flag and sets the 10-digit phone hint and message.
        if (!mex_btn.isSelected()) {
            mex_btn.setSelected(true);
            otroP_btn.setSelected(false);
            TIL_cp.setVisibility(View.VISIBLE);
            eti_cp_tv.setVisibility(View.VISIBLE);
            eti_tel_tv.setText("10 dígitos");
            isPais=false;
            TIL_phone.setHint("Teléfono celular");
            msjTel = "El teléfono deberá contener 10 dígitos.";
        }
    }

    private void selectOtro(){
        // Mirror of selectMex: it hides the postal-code row, sets isPais for the "extranjero"
        // field and switches the phone hint and error message to the 9–15 digit rule.
        if (!otroP_btn.isSelected()){
            otroP_btn.setSelected(true);
            mex_btn.setSelected(false);
            TIL_cp.setVisibility(View.GONE);

            eti_cp_tv.setVisibility(View.GONE);
            eti_tel_tv.setText("Código país + código área + teléfono");
            isPais=true;
            TIL_phone.setHint("Teléfono internacional");
            msjTel = "El teléfono deberá contener entre 9 y 15 dígitos.";
        }
    }
}
