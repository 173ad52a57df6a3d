// Stand-in for the app's REST back end: loopback JDK HTTP and HTTPS servers over the data in stubs/server/data.
// HTTPS uses data/server.p12, whose certificate (for 127.0.0.1) is the one in the app's raw/sader trust store.
package com.lantaza.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.UUID;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BackendServer {
    /** The last mail the server "sent" (new password, account code). */
    public static volatile String lastMail;
    private static volatile long tokenSeconds = 3600;
    private static final Map<Integer, BackendServer> RUNNING = new HashMap<>();
    private static final File DATA = new File("stubs/server/data");
    private static final Gson G = new Gson();
    private static final List<String> OPEN = Arrays.asList("autentificausuario", "obtenerversionapp", "updateDate");
    private static final String[] UF = {"rfc", "password", "nombre", "apellidop", "apellidom", "email", "tipopersona",
            "curp", "cp", "razonsocial", "paginaweb", "telefono", "telefonofijo"};
    private static final String[] PROV = {"nombre", "cvescian", "cvesubsect", "nomsubsect", "cveraw", "prodespec",
            "acteconom", "establecim", "domicilio", "contacto", "telfijo", "celular", "correo", "inicioope"};
    private static final String[] PAQ = {"preparacionterreno", "fechasiembra", "siembra", "densidadsiembra", "semilla",
            "modalidad", "fertilizacion", "malezas", "plagasenfermedades", "cosecha", "costosproduccion", "agroecologica"};

    private static final char[] KEY_PASS = "lantaza-stub".toCharArray();
    private final HttpServer server, tls;
    private final int port;
    private final JsonObject data;
    private final Map<String, JsonObject> users = new HashMap<>();
    private final Map<String, Tok> byAccess = new HashMap<>(), byRefresh = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Random rnd = new Random();

    private static class Tok { String access, refresh, cierre, email; long exp; }

    /** Plain HTTP on port (files, pages), HTTPS on tlsPort (the REST paths too). */
    public static synchronized BackendServer start(int port, int tlsPort) {
        BackendServer s = RUNNING.get(port);
        if (s == null) {
            try {
                s = new BackendServer(port, tlsPort);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            RUNNING.put(s.port, s);
        }
        return s;
    }

    public static void setTokenLifetime(long seconds) {
        tokenSeconds = seconds;
    }

    /** Forgets every token issued so far, as a restarted back end would; calls carrying one get 401. */
    public synchronized void forgetTokens() {
        byAccess.clear();
        byRefresh.clear();
    }

    /** The app version obtenerversionapp answers. */
    public synchronized void setVersion(int version) {
        data.addProperty("version", version);
    }

    public static void main(String[] args) throws Exception {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089,
                args.length > 1 ? Integer.parseInt(args[1]) : 8443);
        System.out.println("Back end listening on " + s.self() + " and https port " + s.tls.getAddress().getPort());
        Thread.currentThread().join();
    }

    private BackendServer(int port, int tlsPort) throws Exception {
        data = JsonParser.parseString(new String(Files.readAllBytes(new File(DATA, "data.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement u : data.getAsJsonArray("usuarios")) {
            users.put(s(u.getAsJsonObject(), "email").toLowerCase(), u.getAsJsonObject().deepCopy());
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(new File(DATA, "server.p12"))) {
            ks.load(in, KEY_PASS);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, KEY_PASS);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", tlsPort), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        tls = https;
        for (HttpServer h : new HttpServer[]{server, tls}) {
            h.createContext("/rest/", this::rest);
            h.createContext("/files/", this::file);
            h.createContext("/web/", this::web);
            h.start();
        }
        this.port = server.getAddress().getPort();
    }

    public synchronized void stop() {
        server.stop(0);
        tls.stop(0);
        synchronized (BackendServer.class) {
            RUNNING.remove(port);
        }
    }

    private String self() {
        return "http://" + server.getAddress().getHostString() + ":" + port + "/";
    }

    private synchronized void rest(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/rest/".length());
        try {
            String raw = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonObject b = raw.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(raw).getAsJsonObject();
            Tok caller = null;
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (!OPEN.contains(path) && auth != null && !(auth = auth.replaceFirst("^OAuth ", "").trim()).isEmpty()) {
                caller = byAccess.get(auth);
                if (caller == null || caller.exp < System.currentTimeMillis()) {
                    json(ex, 401, obj("ok", 0, "messages", msgs("Token inválido o caducado")));
                    return;
                }
            }
            JsonObject r = reply(path, b, caller);
            if (r == null) json(ex, 404, obj("ok", 0, "messages", msgs("Servicio desconocido: " + path)));
            else json(ex, 200, r);
        } catch (RuntimeException e) {
            e.printStackTrace();
            json(ex, 500, obj("ok", 0, "messages", msgs(e.toString())));
        }
    }

    private JsonObject reply(String path, JsonObject b, Tok caller) {
        switch (path) {
            case "obtenerversionapp":
                return obj("ok", 1, "version", data.get("version"));
            case "autentificausuario": {
                String email = s(b, "email");
                if (email.isEmpty()) return obj("ok", 1, "it", tok(issue(null)));
                JsonObject u = users.get(email.toLowerCase());
                if (u != null && s(u, "password").equals(s(b, "pass"))) {
                    return obj("ok", 1, "it", tok(issue(s(u, "email"))), "usuariodatos", u.deepCopy());
                }
                return obj("ok", 0, "messages", msgs("Correo o contraseña incorrectos"), "it", tok(issue(null)),
                        "usuariodatos", newUser());
            }
            case "updateDate": {
                String rt = s(JsonParser.parseString(s(b, "sesion")).getAsJsonObject(), "rt");
                Tok t = byRefresh.get(rt);
                if (t == null) return obj("ok", 0, "messages", msgs("Sesión desconocida"));
                drop(t);
                return obj("ok", 1, "nuevasesion", tok(issue(t.email)));
            }
            case "logout":
                if (caller != null) drop(caller);
                return obj("ok", 1, "sesion", tok(issue(null)));
            case "altausupp": {
                JsonObject d = b.getAsJsonObject("usuariodatos");
                String email = s(d, "email").toLowerCase();
                if (users.containsKey(email)) return obj("ok", 0, "messages", msgs("El correo ya está registrado"));
                JsonObject u = newUser();
                u.addProperty("tipopersona", "0");
                merge(u, d);
                users.put(email, u);
                return obj("ok", 1, "messages", msgs("Registro exitoso"));
            }
            case "editaperfil":
            case "modificausuario": {
                JsonObject d = b.getAsJsonObject(path.equals("editaperfil") ? "usuariodatos" : "usuariomod");
                String old = caller != null && caller.email != null ? caller.email.toLowerCase() : s(d, "email").toLowerCase();
                String now = s(d, "email").toLowerCase();
                JsonObject u = users.get(old);
                if (u == null) return obj("ok", 0, "messages", msgs("El usuario no está registrado"));
                if (!now.equals(old) && users.containsKey(now)) return obj("ok", 0, "messages", msgs("El correo ya está registrado"));
                merge(u, d);
                users.remove(old);
                users.put(now, u);
                if (caller != null && caller.email != null) caller.email = s(u, "email");
                return obj("ok", 1, "messages", msgs("El usuario se actualizó correctamente"));
            }
            case "resetpass": {
                JsonObject u = users.get(s(b, "usuarioemail").toLowerCase());
                if (u == null) return obj("ok", 0, "messages", msgs("El correo no está registrado"));
                String pass = UUID.randomUUID().toString().substring(0, 8);
                u.addProperty("password", pass);
                mail(s(u, "email"), "Su nueva contraseña es: " + pass);
                return obj("ok", 1, "messages", msgs("Se ha enviado la nueva contraseña"));
            }
            case "enviatoken": {
                String email = s(b, "usuarioemail").toLowerCase();
                if (!users.containsKey(email)) return obj("ok", 0, "Messages", msgs("El correo no está registrado"));
                String code = String.format("%06d", rnd.nextInt(1000000));
                codes.put(email, code);
                mail(email, "Su código de validación es: " + code);
                return obj("ok", 1, "Messages", msgs("Se envió un código a " + email));
            }
            case "validatoken": {
                String email = s(b, "usuarioemail").toLowerCase();
                if (!s(b, "usuariotoken").equals(codes.get(email))) return obj("ok", 0, "Messages", msgs("El código no es válido"));
                codes.remove(email);
                return obj("ok", 1, "Messages", msgs("Su cuenta ha sido validada"));
            }
            case "potencialproductivo": {
                JsonObject m = nearest(d(b, "platitud"), d(b, "plongitud"));
                JsonArray ps = new JsonArray(), pm = new JsonArray();
                for (JsonElement e : m.getAsJsonArray("prods")) {
                    JsonArray p = e.getAsJsonArray();
                    JsonObject pr = find("productos", "id", p.get(0).getAsString());
                    JsonObject o = obj("productoid", s(pr, "id"), "productonombre", s(pr, "nombre"), "potencial", p.get(1),
                            "capaid", s(pr, "capa"), "urlimagen", self() + "files/" + s(pr, "img"),
                            "productomunicipiorentable", p.get(2).getAsString());
                    ps.add(o);
                    if (p.get(2).getAsInt() == 1) pm.add(o);
                }
                JsonObject r = place(new JsonObject(), m);
                r.add("productos", ps);
                r.add("prodMun", pm);
                return obj("ok", 1, "potencialproductivo", r);
            }
            case "listapaquetes": {
                int edo = s(b, "estadoid").isEmpty() ? nearest(d(b, "platitud"), d(b, "plongitud")).get("edo").getAsInt()
                        : Integer.parseInt(s(b, "estadoid").trim());
                JsonArray ps = new JsonArray();
                for (JsonElement e : data.getAsJsonArray("paquetes")) {
                    JsonObject p = e.getAsJsonObject(), pr = find("productos", "id", s(p, "pid"));
                    if (find("municipios", "id", s(p, "mun")).get("edo").getAsInt() != edo) continue;
                    ps.add(obj("idpaquetetecnologico", s(p, "id"), "productoid", s(pr, "id"), "productonombre", s(pr, "nombre"),
                            "productourlimg", self() + "files/" + s(pr, "img"), "paquetetecnologiconombre", s(p, "nombre")));
                }
                JsonObject r = obj("ok", ps.size() > 0 ? 1 : 0, "listapaquetes",
                        obj("estadoid", String.valueOf(edo), "estadonombre", estado(edo), "paquetes", ps));
                if (ps.size() == 0) r.add("messages", msgs("No hay paquetes tecnológicos para " + estado(edo)));
                return r;
            }
            case "detallepaquetes": {
                JsonObject p = find("paquetes", "id", s(b, "idpaquetetecnologico"));
                JsonArray l = new JsonArray();
                if (p == null) return obj("ok", 0, "listapaquetes", l, "Messages", msgs("No se encontró el paquete tecnológico"));
                JsonObject m = find("municipios", "id", s(p, "mun"));
                JsonObject o = obj("estadonombre", estado(m.get("edo").getAsInt()), "municipionombre", s(m, "nombre"),
                        "paquetetecnologicopdf", self() + "files/" + s(p, "pdf"),
                        "productourlimg", self() + "files/" + s(find("productos", "id", s(p, "pid")), "img"));
                for (int i = 0; i < PAQ.length; i++) o.add("paquetetecnologico" + PAQ[i], p.getAsJsonArray("t").get(i));
                l.add(o);
                return obj("ok", 1, "listapaquetes", l, "Messages", new JsonArray());
            }
            case "consultaprecio": {
                String q = norm(s(b, "productonombre"));
                JsonArray l = new JsonArray();
                for (JsonElement e : data.getAsJsonArray("productos")) {
                    JsonObject pr = e.getAsJsonObject();
                    if (!norm(s(pr, "nombre")).contains(q)) continue;
                    JsonArray rows = new JsonArray();
                    for (JsonElement x : data.getAsJsonArray("precios")) {
                        JsonArray a = x.getAsJsonArray();
                        if (a.get(0).getAsString().equals(s(pr, "id"))) rows.add(obj("producto", a.get(1), "precio", a.get(2),
                                "presentacion", a.get(3), "estado", a.get(4), "fecha", a.get(5)));
                    }
                    l.add(obj("productoid", s(pr, "id"), "productonombre", s(pr, "nombre"), "urlimagen",
                            self() + "files/" + s(pr, "img"), "precio", obj("productoagricola", rows)));
                }
                JsonObject r = obj("ok", l.size() > 0 ? 1 : 0, "productospotencial", l);
                if (l.size() == 0) r.add("messages", msgs("No se encontró el producto solicitado"));
                return r;
            }
            case "listadoproveedorinsumos": {
                double lat = d(b, "platitud"), lon = d(b, "plongitud"), max = d(b, "pdistancia");
                List<JsonObject> found = new ArrayList<>();
                for (JsonElement e : data.getAsJsonArray("proveedores")) {
                    JsonObject p = e.getAsJsonObject();
                    if (s(p, "tipo").equals(s(b, "tipoproveedor")) && km(lat, lon, p) <= max) found.add(p);
                }
                found.sort((x, y) -> Double.compare(km(lat, lon, x), km(lat, lon, y)));
                JsonArray l = new JsonArray();
                for (JsonObject p : found) l.add(prov(p));
                JsonObject r = obj("ok", l.size() > 0 ? 1 : 0, "listadoproveedorinsumos", l);
                if (l.size() == 0) r.add("messages", msgs("No se encontraron proveedores a " + s(b, "pdistancia") + " km"));
                return r;
            }
            case "proveedorinsumosdetalle": {
                JsonArray l = new JsonArray();
                for (JsonElement e : data.getAsJsonArray("proveedores")) {
                    JsonObject p = e.getAsJsonObject();
                    if (s(p, "tipo").equals(s(b, "tipoproveedor"))
                            && find("municipios", "id", s(p, "mun")).get("edo").getAsInt() == Integer.parseInt(s(b, "estadoid").trim())) {
                        l.add(prov(p));
                    }
                }
                return obj("ok", 1, "proveedorinsumosdetalle", l);
            }
            case "preciosinternacional": {
                JsonObject pi = data.getAsJsonObject("preciosinter");
                double tc = data.get("tipocambio").getAsDouble();
                JsonArray l = new JsonArray();
                for (JsonElement e : pi.getAsJsonArray("precio")) {
                    JsonObject p = e.getAsJsonObject();
                    JsonArray ds = new JsonArray();
                    for (JsonElement x : p.getAsJsonArray("datos")) {
                        JsonArray a = x.getAsJsonArray();
                        ds.add(obj("mes", a.get(0), "dolar", a.get(1),
                                "peso", String.format(Locale.US, "%.2f", a.get(1).getAsDouble() * tc)));
                    }
                    l.add(obj("id", s(p, "id"), "nombre", s(p, "nombre"), "fecha", s(p, "fecha"), "datos", ds,
                            "url", self() + "files/" + s(find("productos", "id", s(p, "id")), "img")));
                }
                JsonObject r = obj("ok", 1, "preciosinter", obj("titulo1", s(pi, "titulo1"), "titulo2", s(pi, "titulo2"),
                        "aviso", s(pi, "aviso"), "notapie", s(pi, "notapie") + "|Tipo de cambio: " + tc + " pesos por dólar.",
                        "precio", l));
                if (l.size() == 0) r.add("messages", msgs("No hay precios internacionales"));
                return r;
            }
            case "busquedasiap": {
                String q = norm(s(b, "bustxt"));
                JsonArray l = new JsonArray();
                for (JsonElement e : data.getAsJsonArray("municipios")) {
                    JsonObject m = e.getAsJsonObject();
                    if (norm(s(m, "nombre")).contains(q)) l.add(sitio(s(m, "nombre"), "Municipio", m.get("lat"), m.get("lon"), m));
                    if (norm(s(m, "loc")).contains(q)) l.add(sitio(s(m, "loc"), "Localidad", m.get("lat"), m.get("lon"), m));
                }
                for (JsonElement e : data.getAsJsonArray("lugares")) {
                    JsonArray a = e.getAsJsonArray();
                    if (norm(a.get(0).getAsString()).contains(q)) {
                        l.add(sitio(a.get(0).getAsString(), a.get(1).getAsString(), a.get(2), a.get(3),
                                find("municipios", "id", a.get(4).getAsString())));
                    }
                }
                return obj("ok", 1, "resultados", l);
            }
            default:
                return null;
        }
    }

    private Tok issue(String email) {
        Tok t = new Tok();
        t.access = UUID.randomUUID().toString().replace("-", "");
        t.refresh = UUID.randomUUID().toString().replace("-", "");
        t.cierre = UUID.randomUUID().toString().substring(0, 8);
        t.email = email;
        t.exp = System.currentTimeMillis() + tokenSeconds * 1000;
        byAccess.put(t.access, t);
        byRefresh.put(t.refresh, t);
        return t;
    }

    private void drop(Tok t) {
        byAccess.remove(t.access);
        byRefresh.remove(t.refresh);
    }

    private static JsonObject tok(Tok t) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return obj("access", t.access, "caducidad", f.format(new Date(t.exp)), "cierre", t.cierre, "refresh", t.refresh,
                "universal", t.email == null);
    }

    private static JsonObject newUser() {
        JsonObject u = new JsonObject();
        for (String k : UF) u.addProperty(k, "");
        u.addProperty("extranjero", false);
        return u;
    }

    private static void merge(JsonObject u, JsonObject d) {
        for (String k : UF) if (d.has(k)) u.addProperty(k, d.get(k).getAsString());
        if (d.has("extranjero")) u.addProperty("extranjero", d.get("extranjero").getAsBoolean());
    }

    /**
     * Nothing is delivered here. The text only goes into lastMail, replacing the previous mail,
     * and to standard output, so a test reads a new password or account code from lastMail.
     */
    private static void mail(String to, String text) {
        lastMail = "Para: " + to + "\n" + text;
        System.out.println("[mail] " + lastMail.replace("\n", " | "));
    }

    private JsonObject find(String list, String key, String value) {
        for (JsonElement e : data.getAsJsonArray(list)) if (s(e.getAsJsonObject(), key).equals(value)) return e.getAsJsonObject();
        return null;
    }

    private String estado(int id) {
        return data.getAsJsonArray("estados").get(id - 1).getAsString();
    }

    private JsonObject nearest(double lat, double lon) {
        JsonObject best = null;
        for (JsonElement e : data.getAsJsonArray("municipios")) {
            if (best == null || km(lat, lon, e.getAsJsonObject()) < km(lat, lon, best)) best = e.getAsJsonObject();
        }
        return best;
    }

    private JsonObject place(JsonObject o, JsonObject m) {
        int edo = m.get("edo").getAsInt();
        o.addProperty("estadoid", String.valueOf(edo));
        o.addProperty("estadonombre", estado(edo));
        o.addProperty("municipioid", s(m, "id"));
        o.addProperty("municipionombre", s(m, "nombre"));
        o.addProperty("localidadid", s(m, "id") + "0001");
        o.addProperty("localidadnombre", s(m, "loc"));
        return o;
    }

    private JsonObject sitio(String nombre, String tipo, JsonElement lat, JsonElement lon, JsonObject m) {
        return obj("nombre", nombre, "tipo", tipo, "Y", lat.getAsString(), "X", lon.getAsString(),
                "estadonombre", estado(m.get("edo").getAsInt()), "municipionombre", s(m, "nombre"));
    }

    private JsonObject prov(JsonObject p) {
        JsonObject m = find("municipios", "id", s(p, "mun"));
        JsonObject o = place(obj("proveedorid", s(p, "id")), m);
        for (String k : PROV) o.addProperty("proveedor" + k, s(p, k));
        String edo = s(o, "estadoid");
        o.addProperty("delegacionid", edo);
        o.addProperty("delegacionnombre", "Representación en " + s(o, "estadonombre"));
        o.addProperty("ddrid", m.getAsJsonArray("ddr").get(0).getAsString());
        o.addProperty("ddrnombre", m.getAsJsonArray("ddr").get(1).getAsString());
        o.addProperty("caderid", m.getAsJsonArray("cader").get(0).getAsString());
        o.addProperty("cadernombre", m.getAsJsonArray("cader").get(1).getAsString());
        o.addProperty("proveedorsitiointernet", p.get("web").getAsBoolean() ? self() + "web/" + s(p, "id") : "");
        o.addProperty("proveedorlatitud", s(p, "lat"));
        o.addProperty("proveedoraltitud", s(p, "lon"));
        o.addProperty("proveedortipo", s(p, "tipo"));
        o.addProperty("proveedorbusqueda", s(p, "nombre") + " " + s(p, "prodespec") + " " + s(p, "acteconom"));
        if (p.has("proyecto")) o.addProperty("proveeornombreproyecto", s(p, "proyecto"));
        return o;
    }

    private static double km(double lat, double lon, JsonObject p) {
        double la = p.get("lat").getAsDouble(), lo = p.get("lon").getAsDouble();
        double h = Math.pow(Math.sin(Math.toRadians(la - lat) / 2), 2) + Math.cos(Math.toRadians(lat))
                * Math.cos(Math.toRadians(la)) * Math.pow(Math.sin(Math.toRadians(lo - lon) / 2), 2);
        return 12742 * Math.asin(Math.sqrt(h));
    }

    private static String norm(String s) {
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT).trim();
    }

    private static String s(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    private static double d(JsonObject o, String k) {
        return Double.parseDouble(s(o, k).replace(',', '.'));
    }

    private static JsonArray msgs(String description) {
        JsonArray a = new JsonArray();
        a.add(obj("Description", description));
        return a;
    }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : G.toJsonTree(kv[i + 1]));
        }
        return o;
    }

    private static void json(HttpExchange ex, int code, JsonObject o) throws IOException {
        StringBuilder sb = new StringBuilder();
        // Non-ASCII goes out as \\u escapes, so the reply reads the same under any default charset.
        for (char c : G.toJson(o).toCharArray()) sb.append(c < 128 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
        send(ex, code, "application/json; charset=utf-8", sb.toString().getBytes(StandardCharsets.US_ASCII));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    private void file(HttpExchange ex) throws IOException {
        File f = new File(DATA, "files/" + new File(ex.getRequestURI().getPath()).getName());
        if (!f.isFile()) {
            send(ex, 404, "text/plain", "No encontrado".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(ex, 200, f.getName().endsWith(".pdf") ? "application/pdf" : "image/png", Files.readAllBytes(f.toPath()));
    }

    private synchronized void web(HttpExchange ex) throws IOException {
        JsonObject p = find("proveedores", "id", new File(ex.getRequestURI().getPath()).getName());
        if (p == null || !p.get("web").getAsBoolean()) {
            send(ex, 404, "text/plain", "No encontrado".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String html = "<html><head><meta charset=\"utf-8\"><title>" + s(p, "nombre") + "</title></head><body><h1>"
                + s(p, "nombre") + "</h1><p>" + s(p, "prodespec") + "</p><p>" + s(p, "domicilio") + "</p><p>"
                + s(p, "telfijo") + "</p></body></html>";
        send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }
}
