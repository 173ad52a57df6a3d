/*
 * Startup screen that resets stored login flags, fixes a device id, and asks for location and
 * storage permission. It then checks the app version and requests an access token through
 * ConnectToServer. getResponse reads the version reply and getResponseToken reads the token reply,
 * both as JSON. Each successful path ends in handlerActivity, which opens MainActivity after a
 * 3-second delay, unless the device looks rooted. Offline, the last stored version result decides
 * between going on and opening the store listing.
 */
package com.lantaza;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.lantaza.dialogs.NewVersionDialog;
import com.lantaza.objs.TokenObj;
import com.lantaza.utils.ConnectToServer;
import com.lantaza.utils.Connectivity;
import com.lantaza.utils.Encript;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {

    /**  Duration of wait  */
    private final int DURACION_SPLASH = 3000;
    /**
     * Posts the delayed start of MainActivity.
     */
    private Handler handler;
    /**
     * Request code that onRequestPermissionsResult matches.
     */
    private final int MY_PERMISSION_ACCESS_FINE_LOCATION= 12;


    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        this.setContentView(R.layout.splash);

        handler = new Handler();

        // obtenemos perferences
        if (SingleTon.getSettings().getBoolean("isValidToken", true)) {
            // borramos tokens
            SingleTon.getEditor().putBoolean("isValidToken", false);
            // Because the default is true, a first launch also runs this block; userLogin is
            // cleared with it, so the login checks below are false after any reset.
            SingleTon.getEditor().putBoolean("userLogin", false);
            SingleTon.getEditor().commit();
        }

        // An empty value means no id is stored yet; the new random UUID is saved so later launches
        // reuse it.
        if (SingleTon.getSettings().getString("uniqueID", "").equals("")) {
            String uniqueID = UUID.randomUUID().toString();
            SingleTon.setDeviceId(uniqueID);
            SingleTon.getEditor().putString("uniqueID", uniqueID);
            SingleTon.getEditor().commit();
        } else {
            SingleTon.setDeviceId(SingleTon.getSettings().getString("uniqueID", ""));
        }

        if (SingleTon.getSettings().getBoolean("userLogin", false)) {
            SingleTon.parseJsonLogin();
        }

        // API levels above LOLLIPOP go through checkPermission first; lower levels connect
        // directly.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            checkPermission();
        } else {
            initConnection();
        }
        if (SingleTon.getSettings().getBoolean("userLogin", false)) {
            SingleTon.parseJsonLogin();
        }

    }

    @TargetApi(Build.VERSION_CODES.M)
    public void checkPermission() {
        // The request runs only when none of the three permissions is held; holding any one of
        // them goes straight to initConnection.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

                String[] array = new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.WRITE_EXTERNAL_STORAGE};

            ActivityCompat.requestPermissions(this, array,
                    MY_PERMISSION_ACCESS_FINE_LOCATION);
            // The flow resumes in onRequestPermissionsResult.
            return;
        }

        initConnection();

    }

    public boolean isDeviceRooted() {
        // Short-circuits, so the process in checkRootMethod3 is only started when both file-based
        // checks fail.
        return checkRootMethod1() || checkRootMethod2() || checkRootMethod3();
    }

    private boolean checkRootMethod1() {
        String buildTags = Build.TAGS;
        return buildTags != null && buildTags.contains("test-keys");
    }

    private boolean checkRootMethod2() {
        String[] paths = { "/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su", "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su",
                "/system/bin/failsafe/su", "/data/local/su", "/su/bin/su"};
        for (String path : paths) {
            // Any single existing path counts as rooted.
            if (new File(path).exists()) return true;
        }
        return false;
    }

    private boolean checkRootMethod3() {
        Process process = null;
        try {
            // Any output line from which means su was found; any failure, such as a missing which
            // binary, counts as not rooted, and finally always ends the process.
            process = Runtime.getRuntime().exec(new String[] { "/system/xbin/which", "su" });
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            if (in.readLine() != null) return true;
            else return false;
        } catch (Throwable t) {
            return false;
        } finally {
            if (process != null) process.destroy();
        }
    }

    private void initConnection(){
        Log.i("imei", "---" + SingleTon.getDeviceID());

        if (Connectivity.isConnected(SplashActivity.this)) {
            try {
                JSONObject jsonO = new JSONObject();
                jsonO.put("app", "produce");
                jsonO.put("plataforma", 2);
                Object[] obj;
                obj = new Object[]{"obtenerversionapp", 27, this, jsonO, 11};
                new ConnectToServer(obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // obtenemos preference, para revisar si se ha validado
            // la versión con el servicio
            if (SingleTon.getSettings().getBoolean("version", true)){
                // The default is true, so a device that never completed a version check goes on
                // while offline.
                handlerActivity();
            }else {
                String packageName = getPackageName();
                try {
                    // Tries the store app first and falls back to the web page when no activity
                    // handles the market scheme.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
                }
            }
        }
    }

    public void getResponse(String response) {
        try {
            int version = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            JSONObject jsonO = new JSONObject(response);

            // For example, a reply {"version": 5} with installed versionCode 5 goes on to the
            // token; with versionCode 4 the update dialog opens.
            if(jsonO.getInt("version") == version){
                // Saved so that offline launches reuse this result in initConnection.
                SingleTon.savePreferences("version", true);
                initConnectionToken();
            }else{
                SingleTon.savePreferences("version", false);
                updateDialog();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            // A reply that can't be read is taken as no reply: the last stored result decides, as
            // offline.
            e.printStackTrace();
            if (SingleTon.getSettings().getBoolean("version", true)) initConnectionToken();
            else updateDialog();
        }
    }

    public void handlerActivity(){
        // A rooted device only gets a dialog whose button exits the process; MainActivity is never
        // opened.
        if(isDeviceRooted()) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

            // set dialog message
            alertDialogBuilder
                    .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            System.exit(0);
                        }
                    }).setTitle("Aviso").setMessage("Código 601: comuniquese con un administrador." );

            // create alert dialog
            AlertDialog alertDialog = alertDialogBuilder.create();

            // show it
            alertDialog.show();
        }else {
            try {
                handler.postDelayed(new Runnable() {
                    public void run() {

                        // The GPS setup runs only when both fine and coarse location are granted;
                        // otherwise MainActivity opens without it.
                        if (ActivityCompat.checkSelfPermission(SplashActivity.this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                                == PackageManager.PERMISSION_GRANTED
                                && ActivityCompat.checkSelfPermission(SplashActivity.this, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                                == PackageManager.PERMISSION_GRANTED) {

                            SingleTon.getGpsConfig().configuracionLocationManager();
                        }
                        //lanzamos el Main
                        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                        startActivity(intent);
                        // Finishing keeps Back from returning to the splash.
                        finish();
                    }

                }, DURACION_SPLASH);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSION_ACCESS_FINE_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Fine location is now held, so checkPermission's all-denied test fails and
                    // initConnection runs.
                    checkPermission();
                } else {
                    // Denied: the app goes on without location, as handlerActivity allows.
                    initConnection();
                }
            }

        }
    }

    private void updateDialog() {
        NewVersionDialog newVersionDialog = NewVersionDialog.newInstance();
        // Not cancelable, so the dialog cannot be dismissed to go on with an old version.
        newVersionDialog.setCancelable(false);
        newVersionDialog.show(getSupportFragmentManager(), "version dialog");
    }

    private void initConnectionToken() {
        // A fresh TokenObj is installed before each request, so getResponseToken fills a new
        // object.
        SingleTon.setTokenObj(new TokenObj());
        //      PETICION PARA OBTENER EL TOKEN
        if (Connectivity.isConnected(this)) {
            try {
                JSONObject jsonO = new JSONObject();
                jsonO.put("email", "");
                jsonO.put("pass", "");
                JSONObject jsonOAux = new JSONObject();
                jsonOAux.put("ci", "YOUR_CLIENT_ID");
                jsonOAux.put("cs", "YOUR_CLIENT_SECRET");
                jsonOAux.put("ap", 2);
                jsonO.put("cg", jsonOAux);
                Object[] obj;
                obj = new Object[]{"autentificausuario", 26, this, jsonO, 0};
                new ConnectToServer(obj);
            } catch (JSONException e) {
                e.printStackTrace();
                handlerActivity();
            }
        } else {
            // Offline, the app goes on without a token.
            handlerActivity();
        }
    }

    public void getResponseToken(String result) {
        try {
            JSONObject jsonO = new JSONObject(result);

            if (jsonO.getInt("ok") == 0) {
                // On ok == 0, the first message's Description is shown, and handlerActivity is not
                // called.
                String msg = jsonO.getJSONArray("messages").getJSONObject(0).getString("Description");
                genToast(msg);
            } else {
                JSONObject jsonAux = jsonO.getJSONObject("it");
                SingleTon.getTokenObj().access = jsonAux.getString("access");
                SingleTon.getTokenObj().caducidad = jsonAux.getString("caducidad");
                SingleTon.getTokenObj().cierre = jsonAux.getString("cierre");
                SingleTon.getTokenObj().refresh = jsonAux.getString("refresh");
                SingleTon.getTokenObj().universal = jsonAux.getBoolean("universal");
                // guardamos en prefs
                String tok = jsonAux.getString("access");

                // Only the access token is stored, encrypted; cl, ref and cad are set to empty
                // strings.
                SingleTon.getEditor().putString("tok", Encript.encrypt(tok, SingleTon.mContext));
                SingleTon.getEditor().putString("cl", "");
                SingleTon.getEditor().putString("ref", "");
                SingleTon.getEditor().putString("cad", "");
                SingleTon.getEditor().commit();
                handlerActivity();
            }

        } catch (JSONException e) {
            // A malformed response goes straight on without the token, as a failed request does.
            e.printStackTrace();
            handlerActivity();
        }
    }

    private void genToast(String msg) {
        // Concatenating with "" turns a null message into the text "null".
        Toast t = Toast.makeText(this, "" + msg, Toast.LENGTH_LONG);
        t.show();
    }

}
