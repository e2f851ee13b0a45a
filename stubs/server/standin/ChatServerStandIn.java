/*
 * Stand-in for the chat app's server (https://instant.example/aq and /sop) and its picture CDN
 * (https://cdn.instant.example/<category>/...), which cannot be had here. The app keeps its real
 * addresses: the JVM that runs it points those names at this machine (jdk.net.hosts.file) and
 * trusts the certificate that this stand-in makes at its start (javax.net.ssl.trustStore).
 *
 * Every answer is computed from a data folder and the request: data.json (users, groups, the
 * places by IP address, the chat app's latest version code) and pictures/ (the CDN's files).
 * The relative times of the data (seenMinutesAgo, raisedMinutesAgo, ...) count back from the
 * moment the stand-in read its data, so a time sent back by the app names the same entry.
 *
 * Run alone:  java -cp <classes>:<android-all.jar> -Djdk.net.hosts.file=... \
 *     -Djavax.net.ssl.trustStore=... -Djavax.net.ssl.trustStorePassword=... standin.ChatServerStandIn DATA
 * In-process: ChatServerStandIn.start(dataDir), once per JVM (a second call does nothing).
 */
package standin;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ChatServerStandIn {
    /** Set while a stand-in runs in this JVM: System properties are shared by every class loader. */
    private static final String STARTED = "standin.server.started";
    private static final String KEY_PASS = "stand-in";
    private static final String HOST = "instant.example";
    private static final String CDN_HOST = "cdn.instant.example";
    /** The CDN's categories (com.velbetro.sayhi.Config); the rest of the path names a file of pictures/. */
    private static final String[] CDN_PREFIXES = {"icon/", "photo/s/", "photo/l/", "gift/s/", "gift/l/",
            "plugin/roid/", "plugin/", "group/s/", "group/l/", "anim/", "show/v/", "show/t/"};
    private static final int FIND_PAGE = 10;
    private static final int GROUP_PAGE = 15;

    /** Keys of a Buddy, a profile's extra keys and a Group, with the value sent when the data lacks one. */
    private static final String BUDDY = "{ag:0,ic:'',ut:0,nn:0,st:'',po:0,sc:0,sb:0,fbv:0,twv:0}";
    private static final String PROFILE = "{ii:2,gf:0,as:0,bl:0,ht:0,bt:0,et:0,hc:0,ec:0,ma:0,cd:0,sm:0,dr:0,"
            + "di:0,ac:0,an:0,fa:'',ch:'',hb:'',jb:'',ds:'',rs:'',sh:'',co:'',bg:'',vk:'',vd:0,ph:[]}";
    private static final String GROUP = "{ds:'',mc:0,pl:0,og:0,img:''}";

    private final File mPictures;
    private final JSONObject mData;
    private final long mBase;

    private ChatServerStandIn(File dataDir) throws Exception {
        mPictures = new File(dataDir, "pictures");
        mData = new JSONObject(new String(Files.readAllBytes(new File(dataDir, "data.json").toPath()), UTF_8));
        mBase = System.currentTimeMillis();
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.err.println("usage: ChatServerStandIn DATA_FOLDER");
            System.exit(2);
        }
        start(new File(args[0]));
        System.out.println("stand-in for the chat server and CDN: https://" + HOST + " and https://" + CDN_HOST
                + " on " + InetAddress.getByName(HOST).getHostAddress() + ":443, data " + args[0]);
    }

    /** Starts the stand-in with a data folder; does nothing when one already runs in this JVM. */
    public static void start(File dataDir) throws Exception {
        if (System.getProperties().putIfAbsent(STARTED, dataDir.getAbsolutePath()) != null) {
            return;
        }
        try {
            final ChatServerStandIn standIn = new ChatServerStandIn(dataDir);
            final KeyStore keys = makeKeys();
            writeTrustStore(keys);
            // The JVM's own providers: under Robolectric that is Conscrypt, which breaks SunJSSE.
            final KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, KEY_PASS.toCharArray());
            final SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);

            final HttpsServer server = HttpsServer.create(
                    new InetSocketAddress(InetAddress.getByName(HOST), 443), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                final Thread t = new Thread(r, "stand-in");
                t.setDaemon(true);
                return t;
            }));
            server.createContext("/", standIn::handle);
            server.start();
        } catch (Exception e) {
            System.getProperties().remove(STARTED);
            throw e;
        }
    }

    /** A new key pair and certificate for the host names it answers, made by the JDK's keytool. */
    private static KeyStore makeKeys() throws Exception {
        final File dir = Files.createTempDirectory("stand-in").toFile();
        final File file = new File(dir, "server.p12");
        final Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "stand-in", "-keyalg", "EC", "-groupname", "secp256r1", "-validity", "30",
                "-dname", "CN=" + HOST, "-ext", "SAN=dns:" + HOST + ",dns:" + CDN_HOST,
                "-storetype", "PKCS12", "-keystore", file.getPath(), "-storepass", KEY_PASS)
                .redirectErrorStream(true).start();
        final String out = new String(p.getInputStream().readAllBytes(), UTF_8);
        if (p.waitFor() != 0) {
            throw new IllegalStateException("keytool failed: " + out);
        }
        final KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(file.toPath())) {
            keys.load(in, KEY_PASS.toCharArray());
        }
        file.delete();
        dir.delete();
        return keys;
    }

    /** The app's JVM trusts exactly the store at javax.net.ssl.trustStore: it gets our certificate. */
    private static void writeTrustStore(KeyStore keys) throws Exception {
        final String path = System.getProperty("javax.net.ssl.trustStore");
        if (path == null) {
            throw new IllegalStateException("javax.net.ssl.trustStore is not set");
        }
        final String pass = System.getProperty("javax.net.ssl.trustStorePassword", "");
        final KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry(HOST, keys.getCertificate("stand-in"));
        final File file = new File(path);
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream out = Files.newOutputStream(file.toPath())) {
            trust.store(out, pass.toCharArray());
        }
    }

    private void handle(HttpExchange ex) {
        try {
            final String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
            final String path = ex.getRequestURI().getPath();
            final String method = ex.getRequestMethod();
            final File f = host.equals(CDN_HOST) && method.equals("GET") ? picture(path.substring(1)) : null;
            if (f != null) {
                send(ex, 200, "image/png", Files.readAllBytes(f.toPath()));
            } else if (host.equals(HOST) && method.equals("POST") && (path.equals("/aq") || path.equals("/sop"))) {
                final Map<String, String> p = params(new String(ex.getRequestBody().readAllBytes(), UTF_8));
                final String ip = ex.getRemoteAddress().getAddress().getHostAddress();
                send(ex, 200, "application/json", answer(path + " " + p.get("gt"), p, ip).toString().getBytes(UTF_8));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace(); // a fault of the stand-in: the caller sees the connection close
        } finally {
            ex.close();
        }
    }

    private JSONObject answer(String request, Map<String, String> p, String ip) throws Exception {
        switch (request) {
            case "/aq ft":
                return find(p.get("c"), num(p, "ts"), num(p, "of"));
            case "/aq fgn":
                return groups(p.get("c"), p.get("lc"), (int) num(p, "of"));
            case "/aq ipl": {
                final JSONObject places = mData.getJSONObject("ipPlaces");
                final JSONObject place = places.has(ip) ? places.getJSONObject(ip) : places.optJSONObject("*");
                return place == null ? new JSONObject().put("r", 2) : ok(place);
            }
            case "/sop agp":
                return profile(p.get("d"));
            case "/sop agg": {
                final JSONObject g = findById(mData.getJSONArray("groups"), "gid", p.get("gid"));
                return g == null ? new JSONObject().put("r", 2) : ok(group(g));
            }
            default:
                return new JSONObject().put("r", 1);
        }
    }

    /** gt=ft: the users of country c, raised first (pt desc), then by last seen desc; 10 a page. */
    private JSONObject find(String c, long ts, long of) throws Exception {
        final List<JSONObject> list = inCountry("users", c);
        list.sort(Comparator.comparing((JSONObject b) -> !b.has("pt")).thenComparingLong(b -> -key(b)));

        int start = 0;
        if (of > 0) {
            start = (int) Math.min(of, list.size());
        } else if (ts > 0) {
            start = -1;
            for (int i = 0; i < list.size() && start < 0; i++) {
                if (key(list.get(i)) == ts) {
                    start = i + 1;
                }
            }
            for (int i = 0; i < list.size() && start < 0; i++) {
                if (!list.get(i).has("pt") && list.get(i).getLong("ls") < ts) {
                    start = i;
                }
            }
            start = start < 0 ? list.size() : start;
        }
        final List<JSONObject> page = list.subList(start, Math.min(start + FIND_PAGE, list.size()));
        final JSONObject reply = ok(new JSONArray(page)).put("vn", mData.getInt("versionCode"));
        if (!page.isEmpty()) {
            reply.put("of", start + page.size());
        }
        return reply;
    }

    /** gt=fgn: the groups of country c, nearest to lc ("lon,lat") first, 15 a page from of. */
    private JSONObject groups(String c, String lc, int of) throws Exception {
        final List<JSONObject> list = inCountry("groups", c);
        if (lc != null && !lc.isEmpty()) {
            final String[] at = lc.split(",");
            final double lon = Double.parseDouble(at[0]), lat = Double.parseDouble(at[1]);
            list.sort(Comparator.comparingDouble(g -> distanceKm(lon, lat, g.optJSONObject("l"))));
        }
        final int start = Math.min(Math.max(of, 0), list.size());
        final List<JSONObject> page = list.subList(start, Math.min(start + GROUP_PAGE, list.size()));
        return ok(new JSONArray(page)).put("k", of + page.size());
    }

    /** gt=agp: a Buddy plus the profile's keys, its groups joined as Group objects. */
    private JSONObject profile(String hiNo) throws Exception {
        final JSONObject u = findById(mData.getJSONArray("users"), "h", hiNo);
        if (u == null) {
            return new JSONObject().put("r", 2);
        }
        final JSONObject d = fill(buddy(u), u, PROFILE);
        d.put("bd", u.has("birthday")
                ? LocalDate.parse(u.getString("birthday")).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli()
                : -1);
        d.put("sl", u.has("showMinutesAgo") ? minutesAgo(u, "showMinutesAgo") : 0);
        final JSONArray gj = new JSONArray();
        final JSONArray joined = u.optJSONArray("groups");
        for (int i = 0; joined != null && i < joined.length(); i++) {
            final JSONObject g = findById(mData.getJSONArray("groups"), "gid", joined.getString(i));
            if (g != null) {
                gj.put(group(g));
            }
        }
        return ok(d.put("gj", gj));
    }

    private JSONObject buddy(JSONObject u) throws Exception {
        final JSONObject b = new JSONObject().put("h", u.getString("h")).put("n", u.getString("n"))
                .put("g", u.getInt("g")).put("ls", minutesAgo(u, "seenMinutesAgo"));
        if (u.has("raisedMinutesAgo")) {
            b.put("pt", minutesAgo(u, "raisedMinutesAgo"));
        }
        if (u.has("l")) {
            b.put("l", u.getJSONObject("l"));
        }
        b.put("fv", u.has("feverMinutesLeft") ? mBase + u.getLong("feverMinutesLeft") * 60000L : 0);
        return fill(b, u, BUDDY);
    }

    private static JSONObject group(JSONObject g) throws Exception {
        final JSONObject o = new JSONObject().put("gid", g.getString("gid")).put("n", g.getString("n"));
        if (g.has("l")) {
            o.put("l", g.getJSONObject("l"));
        }
        return fill(o, g, GROUP);
    }

    /** Copies the keys of the defaults from the data into to, or the default where the data has none. */
    private static JSONObject fill(JSONObject to, JSONObject from, String defaults) throws Exception {
        final JSONObject d = new JSONObject(defaults);
        for (Iterator<String> it = d.keys(); it.hasNext(); ) {
            final String k = it.next();
            to.put(k, from.has(k) ? from.get(k) : d.get(k));
        }
        return to;
    }

    private long minutesAgo(JSONObject o, String key) throws Exception {
        return mBase - o.getLong(key) * 60000L;
    }

    private static long key(JSONObject b) {
        return b.has("pt") ? b.optLong("pt") : b.optLong("ls");
    }

    /** The users (as Buddy objects) or the groups of the data whose location is in country c. */
    private List<JSONObject> inCountry(String array, String c) throws Exception {
        final List<JSONObject> list = new ArrayList<>();
        final JSONArray a = mData.getJSONArray(array);
        for (int i = 0; i < a.length(); i++) {
            final JSONObject o = a.getJSONObject(i), l = o.optJSONObject("l");
            if (l != null && l.optString("c").equals(c)) {
                list.add(array.equals("users") ? buddy(o) : group(o));
            }
        }
        return list;
    }

    private static JSONObject findById(JSONArray a, String key, String id) throws Exception {
        for (int i = 0; id != null && i < a.length(); i++) {
            if (id.equals(a.getJSONObject(i).optString(key))) {
                return a.getJSONObject(i);
            }
        }
        return null;
    }

    /** Great-circle distance in km; a group without coordinates sorts last. */
    private static double distanceKm(double lon1, double lat1, JSONObject l) {
        final JSONArray lc = l == null ? null : l.optJSONArray("lc");
        if (lc == null) {
            return Double.MAX_VALUE;
        }
        final double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lc.optDouble(1));
        final double dp = p2 - p1, dl = Math.toRadians(lc.optDouble(0) - lon1);
        final double h = Math.sin(dp / 2) * Math.sin(dp / 2)
                + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * 6371.0 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    /** The file of pictures/ that a CDN path names (a flag's path has no ".png"), or null. */
    private File picture(String path) {
        for (String prefix : CDN_PREFIXES) {
            final String rest = path.startsWith(prefix) ? path.substring(prefix.length()) : "";
            if (!rest.isEmpty() && !rest.contains("..")) {
                final File f = new File(mPictures, rest), png = new File(mPictures, rest + ".png");
                return f.isFile() ? f : png.isFile() ? png : null;
            }
        }
        return null;
    }

    private static JSONObject ok(Object d) throws Exception {
        return new JSONObject().put("r", 0).put("d", d);
    }

    private static long num(Map<String, String> p, String key) {
        final String v = p.get(key);
        return v == null || v.isEmpty() ? 0 : Long.parseLong(v);
    }

    /** The form body k=v&k=v; every value URL-decoded. */
    private static Map<String, String> params(String body) {
        final Map<String, String> p = new HashMap<>();
        for (String pair : body.split("&")) {
            final int eq = pair.indexOf('=');
            if (eq > 0) {
                p.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
            }
        }
        return p;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws Exception {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
    }
}
