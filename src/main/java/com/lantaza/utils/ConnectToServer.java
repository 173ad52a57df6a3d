/*
 * Sends JSON POST requests on a shared background executor and hands each reply to the screen or
 * activity that asked for it, picked by a numeric id. Each request is an array: [0] a URL or path,
 * [1] the callback id, [2] the target object, [3] a JSONObject body and [4] a route option.
 * ConnectAsync sends the request, then routes the reply by HTTP status. A 401, or a 200 reply
 * without "ok" (except id 14), sends the request to token renewal rather than to its target. The
 * static flag and queue hold those requests while a single refresh or full authentication runs,
 * and they are replayed or ended with an empty reply once it finishes.
 */
package com.lantaza.utils;

import android.os.AsyncTask;
import android.os.Debug;
import android.util.Log;
import android.widget.Toast;

import com.lantaza.R;
import com.lantaza.SingleTon;
import com.lantaza.SplashActivity;
import com.lantaza.fragments.BusquedaFragments;
import com.lantaza.fragments.CostFragment;
import com.lantaza.fragments.EditFragment;
import com.lantaza.fragments.LoginFragment;
import com.lantaza.fragments.PaqTecFragment;
import com.lantaza.fragments.PaqTecSubFragment;
import com.lantaza.fragments.PotProdFragment;
import com.lantaza.fragments.PrecFutFragment;
import com.lantaza.fragments.ProvDetailFragment;
import com.lantaza.fragments.ProvFragment;
import com.lantaza.fragments.RegisterFragment;
import com.lantaza.fragments.TokenFragment;
import com.lantaza.objs.TokenObj;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.KeyStore;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  Clase generica para conectar con el servidor http REST
 */
public class ConnectToServer {
    private static String TAG = ConnectAsync.class.getSimpleName();
    /**
     * The argument array of this instance; it is also what the token tasks are started with.
     */
    Object [] args;
    /**
     * True while a token task is in flight, shared by every instance, so only the first failing
     * request starts one.
     */
    private static boolean detenerPeticiones;
    /**
     * Static queue of request arrays waiting for a new token; the token tasks' outcomes replay it,
     * empty it, or end each entry with an empty reply.
     */
    private static ArrayList<Object[]> inv = new ArrayList<>();

    /**
     * Starts the request at once; the caller gets no handle, and the result reaches the target
     * only through decideMethod.
     */
    public ConnectToServer(Object [] arguments){
        args=arguments;
        ConnectAsync mConnectionAsyn = new ConnectAsync();
        mConnectionAsyn.executeOnExecutor(SingleTon.getsExecutor(), args);
    }

    /**
     * Client settings used only for URLs without "https": 60000 ms, or 60 s, both to connect and
     * between reads.
     */
    private HttpParams setTimeOut() {
        HttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, 60000);
        HttpConnectionParams.setSoTimeout(httpParams, 60000);
        return httpParams;
    }

    /**
     * Sends one request in the background; onPostExecute runs on the main thread, which is where
     * token renewal and dispatch happen.
     */
    private class ConnectAsync extends AsyncTask<Object[], String, String> {
        private Object[] aux;
        /**
         * Stays 0 when the request throws before a response arrives, which makes onPostExecute
         * take its last branch.
         */
        private int httpStatusCode;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            System.gc();
        }

        @Override
        protected String doInBackground(Object[]... p) {
            // When a debugger is attached, this blocks the worker until it is ready so breakpoints
            // in this method are hit.
            if (Debug.isDebuggerConnected()) { Debug.waitForDebugger(); }
            // Parametros
            aux=p[0];
            // These casts sit outside the try, so [0] must be a String and [4] an Integer, or the
            // task throws instead of returning "".
            String url = (String) aux[0];
            int option = (int) aux[4];
            // Transferencia de datos por http
            HttpClient httpClient;
            // Options not handled by the switch keep this request, with the URL used exactly as
            // given.
            HttpPost httpPost = new HttpPost(url);
            String result;

            try {
                // Options 0, 1 and 11 treat [0] as a path under the base URL, for example "x"
                // becomes base + "x". Option 2 keeps [0] as a full URL.
                switch (option) {
                    case 1:
                    case 0:
                        //0 y 1 rutas relativas a la url base
                        url = SingleTon.getBaseUrl() + url;
                        httpPost = new HttpPost(url);
                        break;
                    case 2:
                        //2 ruta sin token
                        httpPost = new HttpPost(url);
                        break;
                    case 11:
                        url = SingleTon.getBaseUrl() + url;
                        httpPost = new HttpPost(url);
                        break;
                    default:
                        break;
                }

                // This is a substring test on the whole URL, not only the scheme. It decides both
                // the extra headers and which client is used.
                if (url.contains("https")) {
                    //la ruta es con https
                    if (option == 1) {
                        // Only option 1 sends the stored token, which is decrypted from the "tok"
                        // setting. Option 11 gets no extra headers even over https.
                        httpPost.setHeader("Authorization", Encript.decrypt(SingleTon.getSettings().getString("tok", ""), SingleTon.mContext));
                        httpPost.setHeader("DeviceId", SingleTon.getDeviceID());
                        httpPost.setHeader("Genexus-Agent", "SmartDevice");
                    } else if (option == 0) {
                        //ruta sin token
                        httpPost.setHeader("DeviceId", SingleTon.getDeviceID());
                        httpPost.setHeader("Genexus-Agent", "SmartDevice");
                    }
                    // Uses the client built on the bundled trust store, with 3-minute timeouts.
                    httpClient = getNewHttpClient(1);
                } else {
                    // Plain http uses a default client with the 60 s timeouts.
                    httpClient = new DefaultHttpClient(setTimeOut());
                }

                // Seteo de body
                JSONObject body = (JSONObject) aux[3];
                // A null [3] throws here and is caught, so the target later gets "" through the
                // status-0 branch.
                httpPost.setEntity(new StringEntity(body.toString(), "UTF-8"));

                // Seteo de requerimientos para el servidor
                httpPost.setHeader("Accept", "application/json");
                // These headers are set for every option and scheme, after any route-specific
                // ones.
                httpPost.setHeader("Content-type", "application/json");

                // Envio post y obtenciondel un response
                HttpResponse response = httpClient.execute(httpPost);
                // Saved on the task because onPostExecute needs the status and only receives the
                // body string.
                this.httpStatusCode = response.getStatusLine().getStatusCode();
                Log.i("response httpStatusCode", String.valueOf(this.httpStatusCode));

                // An exception anywhere above leaves result "" rather than null, so the callbacks
                // always get a string.
                result = getResponse(response);

            } catch (Exception e) {
                e.printStackTrace();
                result = "";
            }
            return result;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            Log.d("ANDRO_ASYNC", progress[0]);
        }

        @Override
        protected void onPostExecute(String httpResponse) {
            Log.d("ConnToServer_onPostExec"+aux[0],""+httpResponse);
            // A 401 queues this request and fetches a token; the queued request is replayed later
            // (or ends with no reply when no token is had), so the target gets no callback for this
            // attempt.
            if(httpStatusCode==HttpStatus.SC_UNAUTHORIZED){
                getNewToken(aux);
            }else if (httpStatusCode==HttpStatus.SC_OK) {
                try {
                    JSONObject jsonObject = new JSONObject(httpResponse);
                    int idMetodo=(int)aux[1];
                    // Id 14 is dispatched even without an "ok" key. Any other 200 reply without
                    // "ok" is handled like a 401 and sent to token renewal.
                    if(jsonObject.has("ok") || idMetodo==14) {
                        decideMethod(idMetodo, aux[2], httpResponse);
                    }else{
                        getNewToken(aux);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A 200 body that is not a JSON object, such as "Error" from getResponse or a
                    // top-level array, goes to the target unparsed.
                    decideMethod((int)aux[1], aux[2], httpResponse);
                }
            }else{
                // Any other status, including 0 after a thrown exception, goes straight to the
                // target with whatever body was read, often "".
                int id=(int)aux[1];
                decideMethod(id,aux[2],httpResponse);
            }

            System.gc();
        }
    }

    /**
     * Regresa el resultado de la respuesta en formato string
     */
    private String getResponse(HttpResponse response) {
        // Joins the body's lines with the line breaks dropped, so a two-line body "a" and "b"
        // becomes "ab".
        StringBuilder responseContent = new StringBuilder();
        try {
            // A missing entity throws here; the general catch below then returns "".
            BufferedReader br = new BufferedReader(new InputStreamReader(response.getEntity().getContent()), 65728);
            String sResponse;
            try {
                while ((sResponse = br.readLine()) !=null){
                    responseContent.append(sResponse);
                }
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                // Running out of memory while reading returns the literal "Error" instead of a
                // partial body.
                return "Error";
            }

        } catch (IOException e1) {
            e1.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // After an IOException the text read so far is returned, so a reply cut off mid-stream
        // arrives truncated.
        return responseContent.toString();
    }

    /**
     * Config para https
     */
    public HttpClient getNewHttpClient(int opc) {
        // Builds an https client that checks server certificates against a BKS trust store read
        // from a raw resource.
        try {
            KeyStore trustStore = KeyStore.getInstance("BKS");
            InputStream keyStore = SingleTon.getInstance().getResources().openRawResource(R.raw.sader);

            try {
                // The stream is closed in the finally block whether or not the load succeeds.
                trustStore.load(keyStore, "KEYSTORE_PASSWORD_PLACEHOLDER".toCharArray());
            } finally {
                keyStore.close();
            }
            SSLSocketFactory sf = new SSLSocketFactory(trustStore);
            // Strict verification requires the certificate's host names to match the requested
            // host.
            sf.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
            try {
                HttpParams params = new BasicHttpParams();
                HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
                HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
                HttpProtocolParams.setHttpElementCharset(params, HTTP.UTF_8);
                // Both timeouts are 3 * 60000 ms, or 180 s, three times the plain-http ones.
                HttpConnectionParams.setConnectionTimeout(params, 3*60000);
                HttpConnectionParams.setSoTimeout(params, 3*60000);
                SchemeRegistry registry = new SchemeRegistry();
                registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
                registry.register(new Scheme("https", sf, 443));
                ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);
                return new DefaultHttpClient(ccm, params);
            } catch (Exception e) {
                // If setting up the connection manager fails, a default client without the custom
                // trust store is returned.
                return new DefaultHttpClient();
            }
        } catch (Exception e) {
            // Trust store or socket factory failures are rethrown wrapped in an AssertionError.
            throw new AssertionError(e);
        }
    }

    //decide que metodo se lanza de acuerdo al parametro que le pase al metodo
    private void decideMethod(int id, Object object, String httpResponse) {
        // Each id casts [2] to the type it expects, so a wrong pairing throws ClassCastException
        // on the main thread. The ids are distinct, so at most one branch runs, and ids with no
        // branch get no callback.
        if(id == 1) {
            ((PotProdFragment) object).getResponse(httpResponse);}
        if(id == 2) {
            ((PaqTecFragment) object).getResponse(httpResponse);}
        if(id == 3) {
            ((PaqTecSubFragment) object).getResponse(httpResponse);}
        if(id == 4) {
            ((CostFragment) object).getResponse(httpResponse);}
        if(id == 5) {
            ((ProvFragment) object).getResponse(httpResponse);}
        if(id == 6) {
            ((ProvDetailFragment) object).getResponse(httpResponse);}
        if(id == 7) {
            ((LoginFragment) object).getResponse(httpResponse);}
        if(id == 8) {
            ((RegisterFragment) object).getResponse(httpResponse);}
        if(id == 9) {
            ((EditFragment) object).getResponse(httpResponse);}
        if(id == 10) {
            ((RegisterFragment) object).getTokenResponse(httpResponse);}
        if(id == 11) {
            // The exact class is compared, so a subclass of either fragment matches neither branch
            // and receives nothing.
            if(object.getClass()==RegisterFragment.class){
                ((RegisterFragment) object).getConfirmResponse(httpResponse);}
                else if(object.getClass()==TokenFragment.class){
                    ((TokenFragment) object).getConfirmResponse(httpResponse);
                }
            }
        if(id == 12) {
            ((TokenFragment) object).getTokenResponse(httpResponse);}
        if(id==13){
            ((PrecFutFragment) object).getResponse(httpResponse);
        }
        if(id==14){
            //busqueda
            ((BusquedaFragments) object).getResponse(httpResponse);
        }
        if(id==25){
            ((LoginFragment) object).getResponseRecuperaPass(httpResponse);
        }
        if(id==26){
            ((SplashActivity) object).getResponseToken(httpResponse);
        }
        if(id==27){
            ((SplashActivity) object).getResponse(httpResponse);
        }
        if(id==28){
            // Id 28 ignores the passed object and calls the current main activity instead.
            SingleTon.getCurrentMainActivity().getResponseLogOut(httpResponse);
        }
    }

    //obtiene fecha y hora actual en UTC
    public String getCurrentDateUTC() {
        // Gives the current time in UTC as yyyy-MM-ddTHH:mm:ss, with no zone suffix or
        // milliseconds.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Calendar cal = Calendar.getInstance();
        // A new formatter is made on each call.
        return dateFormat.format(cal.getTime());
    }

    //--------------TOKEN CODE NEW ----------------------------------------------//
    private synchronized void getNewToken(Object[] request) {
        // With no stored refresh token the app does a full authentication; otherwise it refreshes.
        // Only the first caller starts a token task while the flag is set, and later callers only
        // queue. request is the failed call, which may be a replay of another instance's args.
        if (SingleTon.getSettings().getString("ref", "").equals("")) {
            // The request is queued before the flag is tested, so it waits for the task already
            // running or for the one started below.
            inv.add(request);
            if (!detenerPeticiones) {
                detenerPeticiones = true;
                GetNewTokenAsync auth = new GetNewTokenAsync();
                auth.executeOnExecutor(SingleTon.getsExecutor(), args);
            }
        } else
            refreshToken(request);
    }

    /**
     * Same queueing as getNewToken, but it starts a refresh using the stored "ref" value.
     */
    private synchronized void refreshToken(Object[] request) {
        inv.add(request);
        if (!detenerPeticiones) {
            detenerPeticiones = true;
            GetTokenRefreshAsync auth = new GetTokenRefreshAsync();
            auth.executeOnExecutor(SingleTon.getsExecutor(), args);

        }
    }
    private void procesarPeticionesPendientes() {
        // The flag is cleared first, so a replay that fails again can start a new token task.
        detenerPeticiones = false;
        if (inv != null) {
            int size = inv.size();
            // Callers run on the main thread, like the replays' onPostExecute. So no replay can
            // add to inv before the clear below.
            for (int i = 0; i < size; i++) {
                ConnectAsync mConnectionAsyn = new ConnectAsync();
                mConnectionAsyn.executeOnExecutor(SingleTon.getsExecutor(), inv.get(i));
            }
            // Every replay keeps its original array, so the same target and id receive the
            // eventual reply.
            inv.clear();
        }
    }

    /**
     * After a failed token call the flag is cleared, so the next token failure tries again, and
     * each queued request ends as one with no reply does, so its screen stops waiting.
     */
    private void cancelarPeticionesPendientes() {
        detenerPeticiones = false;
        // A copy is iterated so that entries added while the callbacks run stay in inv and are not
        // dropped by the clear.
        ArrayList<Object[]> pendientes = new ArrayList<>(inv);
        inv.clear();
        for (Object[] p : pendientes) {
            // An empty body is passed, matching what a failed request delivers through
            // ConnectAsync.
            decideMethod((int) p[1], p[2], "");
        }
    }

    //---------------------
    private class GetNewTokenAsync extends AsyncTask<Object[], String, String> {
        private Object[] aux;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            System.gc();
        }

        @Override
        protected String doInBackground(Object[]... params) {
            // Parametros
            String url = SingleTon.getBaseUrl() + "autentificausuario";
            String result = "";
            HttpClient httpClient;
            HttpPost post;
            JSONObject body = new JSONObject();
            JSONObject av = new JSONObject();

            // Seteo de body
            // Transferencia de datos por http
            try {
                // With no user object the credentials are sent as empty strings.
                if (SingleTon.getUserObj() == null) {
                    body.put("email", "");
                    body.put("pass", "");
                } else {
                    body.put("email", SingleTon.getUserObj().email);
                    body.put("pass", SingleTon.getPass());
                }
                // The nested "cg" object carries the client values and the number 3 under "ap".
                av.put("ci","CLIENT_ID_PLACEHOLDER");
                av.put("cs","CLIENT_SECRET_PLACEHOLDER");
                av.put("ap", 3);
                body.put("cg", av);
                httpClient = getNewHttpClient(1);
                post = new HttpPost(url);

                post.setEntity(new StringEntity(body.toString(), "UTF-8"));

                // The stored token goes in with the "OAuth " prefix, unlike the bare value
                // ConnectAsync sends.
                post.setHeader("Authorization","OAuth "+ Encript.decrypt(SingleTon.getSettings().getString("tok",""),SingleTon.mContext));
                post.setHeader("Accept", "application/json");
                post.setHeader("Content-type", "application/json");
                post.setHeader("GENEXUS-AGENT", "SmartDevice");

                // When the device ID is null, the stored "uniqueID" setting is sent instead.
                if(SingleTon.getDeviceID()!=null) {
                    post.setHeader("DeviceId", SingleTon.getDeviceID());
                    Log.i("imei_gDID_GNT",SingleTon.getDeviceID());
                }else {
                    post.setHeader("DeviceId", SingleTon.getSettings().getString("uniqueID", ""));
                    Log.i("imei_GNT",SingleTon.getSettings().getString("uniqueID", ""));
                }

                // A stored "cl" value is sent as a header of that name; when it is empty, "tc" is
                // sent instead.
                String cl=Encript.decrypt(SingleTon.getSettings().getString("cl",""),SingleTon.mContext);
                if(!cl.equals("")){
                    post.setHeader("cl",cl);
                }else{
                    post.setHeader("tc", "gxp");
                }

                // Envio post y obtenciondel un response
                HttpResponse response = httpClient.execute(post);
                // Failures leave result "", which onPostExecute cannot parse and so treats as a
                // failed token call.
                result = getResponse(response);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
        }

        @Override
        protected void onPostExecute(String httpResponse) {
            try {
                JSONObject jsonObject=new JSONObject(httpResponse);
                // A reply without "ok" throws JSONException and ends in the catch below.
                if(jsonObject.getInt("ok")==1){
                    JSONObject objectToken = jsonObject.getJSONObject("it");

                    SingleTon.setTokenObj(new TokenObj());
                    SingleTon.getTokenObj().access=objectToken.getString("access");
                    SingleTon.getTokenObj().caducidad=objectToken.getString("caducidad");
                    SingleTon.getTokenObj().cierre=objectToken.getString("cierre");
                    SingleTon.getTokenObj().refresh=objectToken.getString("refresh");
                    SingleTon.getTokenObj().universal=objectToken.getBoolean("universal");

                    String token=objectToken.getString("access");
                    // The new access token is kept encrypted under "tok", where ConnectAsync reads
                    // it for option 1.
                    SingleTon.getEditor().putString("tok", Encript.encrypt(token,SingleTon.mContext));

                    // Without a user, "ref" is stored empty, so the next token failure takes the
                    // full-authentication path again rather than a refresh.
                    if(SingleTon.getUserObj()==null){
                        SingleTon.getEditor().putString("cl","");
                        SingleTon.getEditor().putString("ref","");
                        SingleTon.getEditor().putString("cad","");
                    }else{
                        String cl=objectToken.getString("cierre");
                        String ref=objectToken.getString("refresh");
                        String cad=objectToken.getString("caducidad");

                        SingleTon.getEditor().putString("cl", Encript.encrypt(cl, SingleTon.mContext));
                        SingleTon.getEditor().putString("ref", Encript.encrypt(ref, SingleTon.mContext));
                        SingleTon.getEditor().putString("cad", Encript.encrypt(cad, SingleTon.mContext));
                    }
                    // The commit comes before the replay so the replayed requests read the new
                    // "tok".
                    SingleTon.getEditor().commit();

                    // Replays every queued request with the new token.
                    procesarPeticionesPendientes();
                }else if(jsonObject.getInt("ok")==6 || jsonObject.getInt("ok")==99){
                    // Codes 6 and 99 drop the queued requests with no callback and close the
                    // session.
                    inv.clear();
                    detenerPeticiones=false;

                    SingleTon.getCurrentMainActivity().closeSession(true);
                }else{
                    // Any other code ends the queued requests and shows the first server message;
                    // the next token failure starts a new token call.
                    cancelarPeticionesPendientes();
                    // Only the first message is shown; a missing "messages" array throws and
                    // reaches the catch, where the queue is already empty.
                    JSONArray jsonA=jsonObject.getJSONArray("messages");
                    JSONObject jsonOb=jsonA.getJSONObject(0);
                    genToast("ENT: "+jsonOb.getString("Description"));
                }
            }catch (JSONException e) {
                // An empty body (network error) or a malformed reply also ends the queued requests.
                e.printStackTrace();
                cancelarPeticionesPendientes();
            }
            System.gc();
        }
    }

    //-------------------------------
    private class GetTokenRefreshAsync extends AsyncTask<Object[], String, String> {
        private Object[] aux;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            System.gc();
        }
        @Override
        protected String doInBackground(Object[]... p) {
            if (Debug.isDebuggerConnected()) { Debug.waitForDebugger(); }
            // Parametros
            aux=p[0];
            // Refresh goes to the "updateDate" path and sends no Authorization header.
            String url = SingleTon.getBaseUrl() + "updateDate";
            String result = "";

            HttpPost post = new HttpPost(url);
            Log.i("URL",url);
            if(SingleTon.getDeviceID()!=null) {
                post.setHeader("DeviceId", SingleTon.getDeviceID());
                Log.i("imei_gDID_GTR",SingleTon.getDeviceID());
            }else {
                post.setHeader("DeviceId", SingleTon.getSettings().getString("uniqueID", ""));
                Log.i("imei_GTR",SingleTon.getSettings().getString("uniqueID", ""));
            }

            post.setHeader("GeneXus-Agent", "SmartDevice");
            // Built outside the try, so an error from building the client escapes this method
            // instead of giving "".
            HttpClient httpClient = getNewHttpClient(1);
            try {
                JSONObject body = new JSONObject();
                JSONObject av=new JSONObject();
                av.put("ci", "CLIENT_ID_PLACEHOLDER");
                av.put("cs", "CLIENT_SECRET_PLACEHOLDER");
                // The refresh value is sent decrypted as "rt", with the current UTC time as "dtr".
                av.put("rt",Encript.decrypt(SingleTon.getSettings().getString("ref",""),SingleTon.mContext));
                av.put("dtr", getCurrentDateUTC());
                // "sesion" holds the inner object as a JSON string rather than as a nested object.
                body.put("sesion",av.toString());

                post.setEntity(new StringEntity(body.toString(), "UTF-8"));
                post.setHeader("Accept", "application/json");
                post.setHeader("Content-type", "application/json");
                HttpResponse response = httpClient.execute(post);
                result = getResponse(response);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
        }

        @Override
        protected void onPostExecute(String response) {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(response);
                // A refreshed session comes under "nuevasesion" and replaces all four stored
                // values, each encrypted.
                if(jsonObject.getInt("ok")==1){
                    JSONObject objectToken = jsonObject.getJSONObject("nuevasesion");
                    String token=objectToken.getString("access");
                    String cl=objectToken.getString("cierre");
                    String ref=objectToken.getString("refresh");
                    String cad=objectToken.getString("caducidad");

                    SingleTon.getEditor().putString("tok", Encript.encrypt(token,SingleTon.mContext));
                    SingleTon.getEditor().putString("cl",Encript.encrypt(cl, SingleTon.mContext));
                    SingleTon.getEditor().putString("ref",Encript.encrypt(ref, SingleTon.mContext));
                    SingleTon.getEditor().putString("cad",Encript.encrypt(cad, SingleTon.mContext));
                    SingleTon.getEditor().commit();

                    procesarPeticionesPendientes();
                }else{
                    Log.i("problemas con token", response);
                    // A failed refresh falls back to full authentication. The flag stays set, so
                    // the queue waits for that task's outcome.
                    GetNewTokenAsync auth = new GetNewTokenAsync();
                    auth.executeOnExecutor(SingleTon.getsExecutor(), args);
                }
            } catch (JSONException e) {
                // An empty body (network error) or a malformed reply ends the queued requests.
                e.printStackTrace();
                cancelarPeticionesPendientes();
            }
            System.gc();
        }
    }

    //-----------------genera un toast en ui thread
    private void genToast(String texto) {
        // Posts to the main thread so the toast can also be shown when this is called off it.
        SingleTon.getCurrentMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Concatenating with "" turns a null message into the text "null".
                Toast.makeText(SingleTon.getCurrentMainActivity(), "" + texto, Toast.LENGTH_LONG).show();
            }
        });
    }

}
