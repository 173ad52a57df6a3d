/*
 * Shows a detail screen for the one record returned by SingleTon.getProvObj(), filling five
 * contact rows, each with a text and an action icon, and showing "Sin dato" with the icon hidden
 * when a value has two characters or fewer. SingleTon.getStrFlag() ("P", "C" or "E") picks the
 * header background and which extra rows appear, while the "arg" argument hides the web row when
 * it equals "E". Tapping a filled row opens the dialer, an email app, a WebFragment that replaces
 * the container "lay", or a dialog offering Waze or Google Maps. onResume hides the shared action
 * button and sets the title, and onDestroy makes the button visible again, so the two must stay
 * paired.
 */
package com.lantaza.fragments;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lantaza.R;
import com.lantaza.SingleTon;
import com.lantaza.dialogs.LoadDialog;
import com.lantaza.objs.ProvObj;
import com.lantaza.utils.ConnectToServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class ProvDetailFragment extends Fragment implements View.OnClickListener{
	private final String LOG_TAG = ProvDetailFragment.class.getSimpleName();
	
	/**
	 * Id of the container this fragment lives in, read from the arguments; webIntent replaces that
	 * same container and passes the id on to WebFragment.
	 */
	private int lay;
	private Bundle bundle;
	private ProvObj obj;
	/**
	 * Read from the "arg" argument; "E" hides the web row in onCreateView, and initConnection
	 * sends it as "tipoproveedor".
	 */
	private String arg;
	
	private ImageView back;
	private RelativeLayout header;
	
	/**
	 * Null until showLoadDialog runs, so getResponse may only be called after a request started by
	 * initConnection.
	 */
	private LoadDialog load;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// The arguments must carry "lay" and "arg"; without "arg" the value is null and the
		// arg.equals check in onCreateView throws.
		bundle = getArguments();
		obj = SingleTon.getProvObj();
		lay = bundle.getInt("lay");
		arg = bundle.getString("arg");
		SingleTon.setReturnFragmentMap(true);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Runs on every return to the foreground, so coming back from WebFragment or another app
		// sets the title and hides the action button again.
		SingleTon.changeTitle("Contacto");
		SingleTon.getActionBtn().setVisibility(View.INVISIBLE);
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		SingleTon.getActionBtn().setVisibility(View.VISIBLE);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View rootView = inflater.inflate(R.layout.prov_detail_frag, container, false);
		
		LinearLayout dirLay, telLay, celLay, webLay, mailLay;
		TextView provText, dirText, telText, celText, emailText, webText;
		ImageView dirBtn, telBtn, celBtn, mailBtn, webBtn;
		header = (RelativeLayout) rootView.findViewById(R.id.header);
		
		back = (ImageView) rootView.findViewById(R.id.back_prov);
		back.setOnClickListener(this);
		
		// Three separate checks; a flag other than "P", "C" or "E" leaves the layout's default
		// header background, and a null flag throws.
		if(SingleTon.getStrFlag().equals("P")){
			header.setBackgroundResource(R.drawable.prov_back);
		}
		
		if(SingleTon.getStrFlag().equals("C")){
			header.setBackgroundResource(R.drawable.comer_back);
		}
		
		if(SingleTon.getStrFlag().equals("E")){
			header.setBackgroundResource(R.drawable.ext_back);
		}
		
		provText = (TextView) rootView.findViewById(R.id.provText);
		provText.setText(obj.proveedorestablecim);
		
		dirText = (TextView) rootView.findViewById(R.id.dirText);
		dirBtn = (ImageView) rootView.findViewById(R.id.dirBtn);
		// A value counts as present only above two characters, so "", "-" or "NA" all show "Sin
		// dato"; onClick uses the same threshold, so tapping a row whose icon is hidden does
		// nothing. These contact fields are read without a null check, unlike the project, state
		// and other fields below.
		if(obj.proveedordomicilio.length() > 2){
			dirText.setText(obj.proveedordomicilio);
		}
		else{
			dirText.setText("Sin dato");
			dirBtn.setVisibility(View.INVISIBLE);
		}
		
		telText = (TextView) rootView.findViewById(R.id.telText);
		telBtn = (ImageView) rootView.findViewById(R.id.telBtn);
		if(obj.proveedortelfijo.length() > 2){
			telText.setText(obj.proveedortelfijo);
		}
		else{
			telText.setText("Sin dato");
			telBtn.setVisibility(View.INVISIBLE);
		}
		
		celText = (TextView) rootView.findViewById(R.id.celText);
		celBtn = (ImageView) rootView.findViewById(R.id.celBtn);
		if(obj.proveedorcelular.length() > 2){
			celText.setText(obj.proveedorcelular);
		}
		else{
			celText.setText("Sin dato");
			celBtn.setVisibility(View.INVISIBLE);
		}
		
		emailText = (TextView) rootView.findViewById(R.id.emailText);
		mailBtn = (ImageView) rootView.findViewById(R.id.mailBtn);
		if(obj.proveedorcorreo.length() > 2){
			emailText.setText(obj.proveedorcorreo);
		}
		else{
			emailText.setText("Sin dato");
			mailBtn.setVisibility(View.INVISIBLE);
		}
		
		webText = (TextView) rootView.findViewById(R.id.webText);
		webBtn = (ImageView) rootView.findViewById(R.id.webBtn);
		if(obj.proveedorsitiointernet.length() > 2){
			webText.setText(obj.proveedorsitiointernet);
		}
		else{
			webText.setText("Sin dato");
			webBtn.setVisibility(View.INVISIBLE);
		}
		
		// All five rows share this fragment as listener, and onClick tells them apart by view id.
		telLay = (LinearLayout) rootView.findViewById(R.id.telLay);
		telLay.setOnClickListener(this);
		celLay = (LinearLayout) rootView.findViewById(R.id.celLay);
		celLay.setOnClickListener(this);
		mailLay = (LinearLayout) rootView.findViewById(R.id.mailLay);
		mailLay.setOnClickListener(this);
		dirLay = (LinearLayout) rootView.findViewById(R.id.dirLay);
		dirLay.setOnClickListener(this);
		webLay = (LinearLayout) rootView.findViewById(R.id.webLay);
		webLay.setOnClickListener(this);
		
		TextView proyLabel, proyText;
		LinearLayout proyLay;
		
		proyLabel = (TextView) rootView.findViewById(R.id.proyLabel);
		proyLay = (LinearLayout) rootView.findViewById(R.id.proyLay);
		proyText = (TextView) rootView.findViewById(R.id.proyText);
		
		// The project row shows only for flag "E"; if the field is null the text keeps whatever
		// the layout holds, since "Sin dato" is written only for an empty string.
		if(SingleTon.getStrFlag().equals("E")){
			proyLabel.setVisibility(View.VISIBLE);
			proyLay.setVisibility(View.VISIBLE);
			proyText.setVisibility(View.VISIBLE);
			if(obj.proveeornombreproyecto!=null){
				if(obj.proveeornombreproyecto.length() > 0){
					proyText.setText(obj.proveeornombreproyecto);
				}
				else{
					proyText.setText("Sin dato");
				}
			}
		}
		else{
			proyLabel.setVisibility(View.GONE);
			proyLay.setVisibility(View.GONE);
			proyText.setVisibility(View.GONE);
		}
		
		TextView edoLabel, munLabel, prodLabel, actLabel;
		LinearLayout edoLay, munLay, prodLay, actLay;
		TextView edoText, munText, prodText, actText;
		
		edoLabel = (TextView) rootView.findViewById(R.id.edoLabel);
		edoLay = (LinearLayout) rootView.findViewById(R.id.edoLay);
		edoText = (TextView) rootView.findViewById(R.id.edoText);
		
		munLabel = (TextView) rootView.findViewById(R.id.munLabel);
		munLay = (LinearLayout) rootView.findViewById(R.id.munLay);
		munText = (TextView) rootView.findViewById(R.id.munText);
		
		prodLabel = (TextView) rootView.findViewById(R.id.prodLabel);
		prodLay = (LinearLayout) rootView.findViewById(R.id.prodLay);
		prodText = (TextView) rootView.findViewById(R.id.prodText);
		
		actLabel = (TextView) rootView.findViewById(R.id.actLabel);
		actLay = (LinearLayout) rootView.findViewById(R.id.actLay);
		actText = (TextView) rootView.findViewById(R.id.actText);
		
		// State and municipality are made visible for every flag here, but the else branch below
		// hides them again, so for "E" or any flag other than "P" and "C" they end up GONE.
		// Example: flag "E" sets edoLay VISIBLE here, then GONE further down.
		edoLabel.setVisibility(View.VISIBLE);
		edoLay.setVisibility(View.VISIBLE);
		edoText.setVisibility(View.VISIBLE);
		if(obj.estadonombre!=null){
			if(obj.estadonombre.length() > 0){
				edoText.setText(obj.estadonombre);
			}
			else{
				edoText.setText("Sin dato");
			}
		}
		
		munLabel.setVisibility(View.VISIBLE);
		munLay.setVisibility(View.VISIBLE);
		munText.setVisibility(View.VISIBLE);
		if(obj.municipionombre!=null){
			if(obj.municipionombre.length() > 0){
				munText.setText(obj.municipionombre);
			}
			else{
				munText.setText("Sin dato");
			}
		}
		
		if(SingleTon.getStrFlag().equals("P") || SingleTon.getStrFlag().equals("C")){
			
			prodLabel.setVisibility(View.VISIBLE);
			prodLay.setVisibility(View.VISIBLE);
			prodText.setVisibility(View.VISIBLE);
			if(obj.proveedorprodespec!=null){
				if(obj.proveedorprodespec.length() > 0){
					prodText.setText(obj.proveedorprodespec);
				}
				else{
					prodText.setText("Sin dato");
				}
			}
			
			actLabel.setVisibility(View.VISIBLE);
			actLay.setVisibility(View.VISIBLE);
			actText.setVisibility(View.VISIBLE);
			if(obj.proveedoracteconom!=null){
				if(obj.proveedoracteconom.length() > 0){
					actText.setText(obj.proveedoracteconom);
				}
				else{
					actText.setText("Sin dato");
				}
			}
		}
		else{
			edoLabel.setVisibility(View.GONE);
			edoLay.setVisibility(View.GONE);
			edoText.setVisibility(View.GONE);
			
			munLabel.setVisibility(View.GONE);
			munLay.setVisibility(View.GONE);
			munText.setVisibility(View.GONE);
			
			prodLabel.setVisibility(View.GONE);
			prodLay.setVisibility(View.GONE);
			prodText.setVisibility(View.GONE);
			
			actLabel.setVisibility(View.GONE);
			actLay.setVisibility(View.GONE);
			actText.setVisibility(View.GONE);
		}
		
		// Hides only the web label and row container; the web text and icon were already set above
		// and simply go out of view with the row.
		if(arg.equals("E")){
			TextView webLabel = (TextView) rootView.findViewById(R.id.webLabel);
			webLabel.setVisibility(View.GONE);
			webLay.setVisibility(View.GONE);
		}
		
		return rootView;
	}

	@Override
	public void onClick(View v) {
		// Each contact case repeats the two-character check from onCreateView so an empty value
		// never reaches an intent.
		switch(v.getId()){
		case (R.id.back_prov):
			// Delegates to the activity's back handling, which pops this fragment if it was added
			// to the back stack.
			getActivity().onBackPressed();
			break;
			
		case (R.id.telLay):
			if(obj.proveedortelfijo.length() > 2){
				callIntent(obj.proveedortelfijo);
			}
			break;
		case (R.id.celLay):
			if(obj.proveedorcelular.length() > 2){
				callIntent(obj.proveedorcelular);
			}
			break;
		case (R.id.mailLay):
			if(obj.proveedorcorreo.length() > 2){
				sendEmail();
			}
			break;
			
		case (R.id.webLay):
			if(obj.proveedorsitiointernet.length() > 2){
				webIntent(obj.proveedorsitiointernet);
			}
			break;
			
		case (R.id.dirLay):
			if(obj.proveedordomicilio.length() > 2){
				goToDirIntent();
			}
			break;
		}
	}
	
	/**
	 * Shows a non-cancelable load dialog, builds a JSON body from the record's estadoid and arg,
	 * and hands both to ConnectToServer; getResponse is the call that closes the dialog.
	 */
	private void initConnection(){
		showLoadDialog();
		
        JSONObject jso = new JSONObject();
		try {
			jso.put("estadoid", obj.estadoid);
			jso.put("tipoproveedor", arg);
			
        } 
		catch (JSONException e) {
			// A JSON failure is only printed and the request is still sent with whatever keys were
			// put before it.
			e.printStackTrace();
		}
        
        // The array is read by position in ConnectToServer, so its order must stay as is.
        Object[] params = new Object[5];
        params[0] = "proveedorinsumosdetalle";
        params[1] = 6;
        params[2] = ProvDetailFragment.this;
        params[3] = jso;
        params[4] = 1;
        new ConnectToServer(params);
	}
	
	public void getResponse(String input){
		load.dismiss();
	}
	
	private void showLoadDialog(){
        load = LoadDialog.newInstance();
        // The user cannot dismiss the dialog, so it stays up until getResponse dismisses it.
        load.setCancelable(false);
        load.show(getFragmentManager(), "load dialog");
	}
	
	private void genToast(final String strMessage) {
		// Posting to the UI thread lets this be called from any thread; the "" concatenation turns
		// a null message into the text "null".
		getActivity().runOnUiThread(new Runnable() {
           @Override
           public void run() {
        	   Toast.makeText(getActivity(), ""+strMessage, Toast.LENGTH_LONG).show();
           }
         });
	}
	
	private void sendEmail(){
		shareToGMail(new String[]{obj.proveedorcorreo}, "Agendar Cita", "");
	}
	
	private void shareToGMail(String[] emails, String subject, String body) {
        Intent email = new Intent(Intent.ACTION_SEND);
        email.putExtra(Intent.EXTRA_EMAIL, emails);
        email.putExtra(Intent.EXTRA_SUBJECT, subject);
        email.setType("text/plain");
        email.putExtra(Intent.EXTRA_TEXT, body);
        
        // prefer the Gmail app when it is installed
        final PackageManager pm = getActivity().getPackageManager();
        final List<ResolveInfo> matches = pm.queryIntentActivities(email, 0);
        ResolveInfo best = null;
        // Every activity able to handle the send intent is checked and the last one matching
        // either test wins; with no match the intent stays implicit and the system picks the
        // handler.
        for (final ResolveInfo info : matches) {
            if (info.activityInfo.packageName.endsWith(".gm") 
            		|| info.activityInfo.name.toLowerCase().contains("gmail")) {
                best = info;
            }
        }
        if (best != null) {
            email.setClassName(best.activityInfo.packageName, best.activityInfo.name);
        }
        
        getActivity().startActivity(email);
    }
	
	private void callIntent(String tel){
		Intent intent = new Intent(Intent.ACTION_DIAL);
        // ACTION_DIAL only opens the dialer with the number filled in and does not place the call,
        // so no call permission is involved.
        intent.setData(Uri.parse("tel:"+tel));
        startActivity(intent);
	}
	
	private void webIntent(String url){
		// A new Bundle shadows the field of the same name; WebFragment gets the container id and
		// the raw web value as "url".
		Bundle bundle = new Bundle();
		bundle.putInt("lay", lay);
		bundle.putString("url", url);
		WebFragment mFragment = new WebFragment();
		mFragment.setArguments(bundle);
		SingleTon.setCurrentFragment(mFragment);
		// Adding to the back stack lets the back arrow or system back return to this detail screen
		// instead of leaving it.
		getFragmentManager().beginTransaction().replace(lay, mFragment).addToBackStack(null).commit();
	}
	
	private void goToDirIntent(){
        // The item order must match the switch below: index 0 launches Waze, index 1 Google Maps.
        CharSequence strings[] = new CharSequence[] {"Waze", "Google Maps"};
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Abrir ruta en:");
        builder.setItems(strings, new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog, int select) {
                  switch(select){
                  
                  case 0:
                	  try {
                		  String url = "waze://?ll="+obj.proveedorlatitud+","+obj.proveedoraltitud+"&navigate=yes";
                	      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                	      startActivity(intent);
                	  } 
                	  catch ( ActivityNotFoundException ex  ) {
                		  ex.printStackTrace();
                		  genToast("No se cuenta con la aplicación Waze.");
                	  }
                	  break;
                  
                  case 1:
                	  // The "loc:" query pins the exact coordinates and the text in parentheses
                	  // becomes the pin label, e.g. "loc:19.4,-99.1 (name)".
                	  String uri = "http://maps.google.com/maps?q=loc:"+obj.proveedorlatitud+","
                			  +obj.proveedoraltitud+" ("+obj.proveedorestablecim+")";
                	  Intent intent = new Intent(android.content.Intent.ACTION_VIEW, 
                	      Uri.parse(uri));
                	  // Setting an explicit class sends the intent straight to the Google Maps
                	  // activity rather than letting the system choose a handler.
                	  intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                	  startActivity(intent);
                	  break;
                  }
               }
          });
          AlertDialog alert = builder.create();
          alert.show();
		
	}
	
}
