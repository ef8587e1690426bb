// Stands in for the app's backend and the hosts it points to (pages, playlists, media, images):
// every answer is computed from catalog.json and the request. HTTP on 80, HTTPS on 443. A test may
// replace or delay the answer of one path with the system properties backend.answer<path> and
// backend.delay<path>.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.Instant;
import java.time.LocalTime;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.UTF_8;

public class BackendServer {

    static Map<String, Object> data;
    static final Deque<Map<String, String>> log = new ArrayDeque<>();
    static final byte[] PNG = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");
    static final String PACKER = "eval(function(p,a,c,k,e,d){e=function(c){return c.toString(36)};if(!''.replace(/^/,String)){while(c--){d[c.toString(a)]=k[c]||c.toString(a)}k=[function(e){return d[e]}];e=function(){return'\\\\w+'};c=1};while(c--){if(k[c]){p=p.replace(new RegExp('\\\\b'+e(c)+'\\\\b','g'),k[c])}}return p}('";

    /** Starts both servers once per JVM; a port already taken means another loader or JVM serves. */
    public static void start() {
        synchronized (System.getProperties()) {
            if (System.getProperty("backend.started") != null) return;
            try {
                data = map(parse(new String(Files.readAllBytes(Paths.get("stubs/backend/catalog.json")), UTF_8), new int[1]));
                serve(HttpServer.create(new InetSocketAddress(80), 0));
                HttpsServer https = HttpsServer.create(new InetSocketAddress(443), 0);
                char[] pw = "changeit".toCharArray();
                KeyStore ks = KeyStore.getInstance("PKCS12");
                try (InputStream in = new FileInputStream(System.getProperty("backend.keystore", "target/stub-tls.p12"))) {
                    ks.load(in, pw);
                }
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(ks, pw);
                SSLContext ssl = SSLContext.getInstance("TLS");
                ssl.init(kmf.getKeyManagers(), null, null);
                https.setHttpsConfigurator(new HttpsConfigurator(ssl));
                serve(https);
            } catch (BindException ignored) {
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            System.setProperty("backend.started", "true");
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("Backend stand-in serving on ports 80 and 443");
        Thread.currentThread().join();
    }

    /** Headers (plus ":method", ":url", ":body") of the last request whose URL or path starts with prefix, or null. */
    public static Map<String, String> lastHeaders(String prefix) {
        Map<String, String> m = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://localhost/_log?p=" + URLEncoder.encode(prefix, "UTF-8")).openConnection();
            if (c.getResponseCode() != 200) return null;
            for (String l : new String(c.getInputStream().readAllBytes(), UTF_8).split("\n")) {
                m.put(l.substring(0, l.indexOf(": ")), l.substring(l.indexOf(": ") + 2));
            }
        } catch (IOException e) {
            return null;
        }
        return m;
    }

    static void serve(HttpServer server) {
        server.createContext("/", x -> {
            try {
                handle(x);
            } catch (Exception e) {
                e.printStackTrace();
                send(x, 500, null, new byte[0]);
            }
        });
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    static void handle(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath(), q = s(x.getRequestURI().getRawQuery());
        String host = s(x.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
        String body = new String(x.getRequestBody().readAllBytes(), UTF_8);
        if (path.equals("/_log")) {
            StringBuilder b = new StringBuilder();
            synchronized (log) {
                for (Iterator<Map<String, String>> it = log.descendingIterator(); it.hasNext() && b.length() == 0; ) {
                    Map<String, String> r = it.next();
                    String url = r.get(":url"), p = param(q, "p");
                    if (url.startsWith(p) || url.replaceFirst("^https?://[^/]+", "").startsWith(p)) r.forEach((k, v) -> b.append(k).append(": ").append(v).append('\n'));
                }
            }
            send(x, b.length() == 0 ? 404 : 200, "text/plain", b.toString().getBytes(UTF_8));
            return;
        }
        Map<String, String> rec = new LinkedHashMap<>();
        x.getRequestHeaders().forEach((k, v) -> rec.put(k, String.join(",", v)));
        rec.put(":method", x.getRequestMethod());
        rec.put(":url", (x instanceof HttpsExchange ? "https://" : "http://") + host + path + (q.isEmpty() ? "" : "?" + q));
        rec.put(":body", body);
        synchronized (log) {
            log.addLast(rec);
            if (log.size() > 200) log.removeFirst();
        }
        // A test may set the answer of one path (a body, or a three-digit status) and delay it.
        String given = System.getProperty("backend.answer" + path);
        Object a = given == null ? answer(host, path, q, body) : given.matches("\\d{3}") ? (Object) Integer.valueOf(given) : given;
        try {
            Thread.sleep(Long.getLong("backend.delay" + path, 0));
        } catch (InterruptedException ignored) {
        }
        if (a instanceof Integer) {
            send(x, (Integer) a, null, new byte[0]);
        } else if (a instanceof byte[]) {
            send(x, 200, path.endsWith(".png") || path.endsWith(".jpg") ? "image/png" : path.endsWith(".apk") ? "application/vnd.android.package-archive" : "video/mp4", (byte[]) a);
        } else {
            char c = a.toString().charAt(0);
            send(x, 200, c == '{' || c == '[' ? "application/json; charset=utf-8" : c == '#' ? "application/vnd.apple.mpegurl"
                    : c == '<' ? "text/html; charset=utf-8" : "text/plain; charset=utf-8", a.toString().getBytes(UTF_8));
        }
    }

    static void send(HttpExchange x, int code, String type, byte[] b) throws IOException {
        if (type != null) x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        try (OutputStream o = x.getResponseBody()) {
            o.write(b);
        }
    }

    static Object answer(String host, String path, String q, String body) throws IOException {
        if (path.startsWith("/app1/")) {
            String[] p = path.substring(6).split("/", 2);
            String id = p.length > 1 ? p[1] : "";
            List<Object> out = new ArrayList<>();
            switch (p[0]) {
                case "init": {
                    if (!id.equals("1")) return 404;
                    Map<String, Object> m = new LinkedHashMap<>(map(data.get("init")));
                    if (System.getProperty("backend.vc") != null) m.put("vc", Long.valueOf(System.getProperty("backend.vc")));
                    return json(m);
                }
                case "load":
                    return json(data.get("load"));
                case "tv": {
                    for (Object o : list(data.get("tv"))) {
                        Map<String, Object> c = map(o);
                        out.add(Arrays.asList(c.get("id"), c.get("n"), c.get("logo"), c.get("url"), programme(c, 0, false), c.get("cat"), "", s(c.get("hdr")), Boolean.TRUE.equals(c.get("big"))));
                    }
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("tv", out);
                    m.put("categorias", data.get("categorias"));
                    return json(m);
                }
                case "lista_epg":
                    for (Object l : map(data.get("listas")).values()) {
                        for (Object o : list(l)) {
                            Map<String, Object> c = map(o), m = new LinkedHashMap<>();
                            m.put("nombres", c.containsKey("alt") ? Arrays.asList(c.get("n"), c.get("alt")) : Arrays.asList(c.get("n")));
                            m.put("programa", programme(c, 0, false));
                            out.add(m);
                        }
                    }
                    return json(out);
                case "stream_info": {
                    Map<String, Object> c = channel(id.equals("0") ? param(q, "c") : id, id.equals("0"));
                    return c == null ? 404 : json(Arrays.asList(programme(c, 0, true), programme(c, 1, true)));
                }
                case "epg": {
                    Map<String, Object> c = channel(id, false);
                    return c == null ? 404 : json(c.get("p"));
                }
                case "peliculas":
                    for (Object o : list(data.get("peliculas"))) {
                        int g = ((Long) list(o).get(7)).intValue();
                        while (out.size() <= g) out.add(new ArrayList<>());
                        list(out.get(g)).add(list(o).subList(0, 7));
                    }
                    return json(out);
                case "series":
                    for (Object o : list(data.get("series"))) out.add(list(o).subList(0, 5));
                    return json(out);
                case "episodios": {
                    List<Object> r = row("series", id);
                    if (r == null) return 404;
                    Map<String, Object> m = new LinkedHashMap<>();
                    int n = 0;
                    for (Map.Entry<String, Object> season : map(r.get(5)).entrySet()) {
                        List<Object> eps = new ArrayList<>();
                        for (int e = 1; e <= list(season.getValue()).size(); e++) {
                            eps.add(Arrays.asList(String.valueOf(++n), String.format("https://files.player.example/media/%s/s%02de%02d.mp4", id, Integer.parseInt(season.getKey()), e),
                                    String.valueOf(e), season.getKey(), list(season.getValue()).get(e - 1)));
                        }
                        m.put(season.getKey(), eps);
                    }
                    return json(m);
                }
                case "enlaces": {
                    List<Object> r = row("peliculas", id);
                    if (r == null) return 404;
                    for (int i = 0; i < list(r.get(8)).size(); i++) {
                        List<Object> e = list(list(r.get(8)).get(i));
                        out.add(Arrays.asList(e.get(0), "https://mirror.example/e/" + id + "/" + i, e.get(1)));
                    }
                    return json(out);
                }
                case "unpack":
                    return unpack(param(body, "js"));
            }
            return 404;
        }
        if (path.equals("/privacy.php")) return data.get("privacy");
        // A real APK holds a compiled binary AndroidManifest.xml besides its code and signing
        // data. This archive has only that one entry, and it holds the plain text versionCode=N,
        // where N comes from backend.vc or else from the catalogue's init vc.
        if (path.equals("/update.apk")) {
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            try (ZipOutputStream z = new ZipOutputStream(o)) {
                z.putNextEntry(new ZipEntry("AndroidManifest.xml"));
                z.write(("versionCode=" + System.getProperty("backend.vc", s(map(data.get("init")).get("vc")))).getBytes(UTF_8));
            }
            return o.toByteArray();
        }
        if (path.startsWith("/m3u/")) {
            Object l = map(data.get("listas")).get(path.substring(5));
            if (l == null) return 404;
            StringBuilder b = new StringBuilder("#EXTM3U\n");
            for (Object o : list(l)) {
                Map<String, Object> c = map(o);
                b.append("#EXTINF:-1").append(c.containsKey("alt") ? " tvg-name=\"" + c.get("n") + "\"" : "").append(" tvg-logo=\"").append(c.get("logo"))
                        .append("\",").append(c.containsKey("alt") ? c.get("alt") : c.get("n")).append('\n');
                for (Object v : list(c.get("vlc"))) b.append("#EXTVLCOPT:").append(v).append('\n');
                b.append(c.get("url")).append(c.containsKey("pipe") ? "|" + c.get("pipe") : "").append('\n');
            }
            return b.toString();
        }
        if (path.startsWith("/e/")) return mirrorPage(path.substring(3).split("/"));
        for (Map<String, Object> c : channels()) {
            String u = s(c.get("url"));
            if (!path.equals(u.startsWith("http") ? URI.create(u).getPath() : "/stream/" + u)) continue;
            if (c.get("ans") instanceof Long) return ((Long) c.get("ans")).intValue();
            if (c.get("ans") != null) return mp4();
            String f = path.substring(path.lastIndexOf('/') + 1);
            if (param(q, "v").isEmpty()) return "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=2000000,RESOLUTION=1280x720\n" + f + "?v=720\n";
            long seq = Instant.now().getEpochSecond() / 6;
            StringBuilder b = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:6\n#EXT-X-MEDIA-SEQUENCE:" + seq + "\n");
            for (int i = 0; i < 3; i++) b.append("#EXTINF:6.0,\n").append(f.replace(".m3u8", "_" + (seq + i) + ".ts")).append('\n');
            return b.toString();
        }
        if (host.equals("www.raptu.com") && path.equals("/")) {
            List<Object> r = row("peliculas", param(q, "id"));
            return r == null ? 404 : "{\"id\":\"" + r.get(0) + "\",\"file\":\"https://files.player.example/media/" + r.get(0) + ".mp4\"}";
        }
        // A path ending in .png or .jpg that no earlier branch took gets these same fixed bytes
        // labelled image/png, even for .jpg, whereas a real image host sends the picture asked
        // for, with its own type.
        if (path.endsWith(".png") || path.endsWith(".jpg")) return PNG;
        if (path.endsWith(".mp4") || path.endsWith(".ts")) return mp4();
        return 404;
    }

    static Object mirrorPage(String[] p) {
        List<Object> r = row("peliculas", p[0]);
        int i = p.length > 1 && p[1].matches("\\d+") ? Integer.parseInt(p[1]) : -1;
        if (r == null || i < 0 || i >= list(r.get(8)).size()) return 404;
        List<Object> e = list(list(r.get(8)).get(i));
        String file = "https://files.player.example/media/" + p[0] + ".mp4";
        if (e.size() > 2) return "<html><body><h1>Archivo eliminado</h1></body></html>";
        switch (s(e.get(1))) {
            case "raptu":
                return "<html><script>jwplayer(\"v\").setup({\"sources\":[{\"file\":\"" + file.replace("/", "\\/") + "\",\"type\":\"mp4\"}]});"
                        + "$.getJSON(\"/?get=view&id=" + p[0] + "&t=\",function(r){});</script></html>";
            case "streamin":
                return "<html><script>" + pack("jwplayer(\"v\").setup({file:\"" + file + "\",image:\"https://image.tmdb.org/t/p/w780/" + p[0] + ".png\"});") + "</script></html>";
            case "videotype":
                return "<html><video id=\"v\"></video><script>videojs(\"v\").src([{type:\"video/mp4\",src:\"" + file.substring(6).replace("/media/", "/v/d/") + "\"}]);</script></html>";
            case "sourcetag":
                return "<html><video controls><source src=\"" + file + "\" type=\"video/mp4\"></video></html>";
        }
        return 404;
    }

    /** Packs a script the p,a,c,k,e,d way (base 36): each word becomes its index in the word list. */
    static String pack(String s) {
        List<String> words = new ArrayList<>();
        Matcher m = Pattern.compile("\\w+").matcher(s);
        StringBuffer p = new StringBuffer();
        while (m.find()) {
            if (!words.contains(m.group())) words.add(m.group());
            m.appendReplacement(p, Integer.toString(words.indexOf(m.group()), 36));
        }
        m.appendTail(p);
        return PACKER + p.toString().replace("\\", "\\\\").replace("'", "\\'") + "',36," + words.size() + ",'" + String.join("|", words) + "'.split('|'),0,{}))";
    }

    static Object unpack(String js) {
        Matcher m = Pattern.compile("\\}\\('(.*)',\\s*(\\d+),\\s*(\\d+),\\s*'(.*?)'\\.split\\('\\|'\\)", Pattern.DOTALL).matcher(js);
        if (!m.find()) return 400;
        int radix = Integer.parseInt(m.group(2));
        String[] k = m.group(4).split("\\|", -1);
        Matcher w = Pattern.compile("\\w+").matcher(m.group(1).replace("\\'", "'").replace("\\\\", "\\"));
        StringBuffer out = new StringBuffer();
        while (w.find()) {
            String r = w.group();
            try {
                int i = Integer.parseInt(r, radix);
                if (i < k.length && !k[i].isEmpty()) r = k[i];
            } catch (NumberFormatException ignored) {
            }
            w.appendReplacement(out, Matcher.quoteReplacement(r));
        }
        return w.appendTail(out).toString();
    }

    /**
     * A path ending in .mp4 or .ts that no earlier branch took, and a channel whose ans is present
     * but not a number, gets these same 1032 bytes. They are a 24-byte ftyp box and then a
     * 1008-byte mdat box filled with zeros, with no moov box, so there is no track to play, unlike
     * real media. The .ts segments named in the live playlists also get these MP4 bytes labelled
     * video/mp4, not the MPEG transport stream that HLS segments usually carry.
     */
    static byte[] mp4() {
        return ByteBuffer.allocate(1032).putInt(24).put("ftypisom".getBytes(UTF_8)).putInt(512).put("isommp41".getBytes(UTF_8)).putInt(1008).put("mdat".getBytes(UTF_8)).array();
    }

    static List<Map<String, Object>> channels() {
        List<Map<String, Object>> all = new ArrayList<>();
        for (Object o : list(data.get("tv"))) all.add(map(o));
        for (Object l : map(data.get("listas")).values()) for (Object o : list(l)) all.add(map(o));
        return all;
    }

    /** A catalogue channel by id, or any channel by name. */
    static Map<String, Object> channel(String key, boolean byName) {
        for (Map<String, Object> c : channels()) {
            if (byName ? key.equalsIgnoreCase(s(c.get("n"))) || key.equalsIgnoreCase(String.valueOf(c.get("alt"))) : key.equals(c.get("id"))) return c;
        }
        return null;
    }

    /** The channel's programme now (k = 0) or the one after (k = 1), as its title or as "HH:mm title". */
    static String programme(Map<String, Object> c, int k, boolean timed) {
        List<Object> p = list(c.get("p"));
        if (p.isEmpty()) return "";
        String now = LocalTime.now().toString().substring(0, 5);
        int i = p.size() - 1;
        while (i > 0 && now.compareTo(s(list(p.get(i)).get(0))) < 0) i--;
        List<Object> e = list(p.get((i + k) % p.size()));
        return timed ? e.get(0) + " " + e.get(1) : s(e.get(1));
    }

    static List<Object> row(String key, String id) {
        for (Object r : list(data.get(key))) if (list(r).get(0).equals(id)) return list(r);
        return null;
    }

    static String param(String q, String name) {
        for (String kv : q.split("&")) {
            if (kv.startsWith(name + "=")) return URLDecoder.decode(kv.substring(name.length() + 1), UTF_8);
        }
        return "";
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> map(Object o) {
        return (Map<String, Object>) o;
    }

    @SuppressWarnings("unchecked")
    static List<Object> list(Object o) {
        return o == null ? new ArrayList<>() : (List<Object>) o;
    }

    static String s(Object o) {
        return o == null ? "" : o.toString();
    }

    static Object parse(String s, int[] i) {
        while (Character.isWhitespace(s.charAt(i[0]))) i[0]++;
        char c = s.charAt(i[0]++);
        if (c == '{' || c == '[') {
            Map<String, Object> m = new LinkedHashMap<>();
            List<Object> l = new ArrayList<>();
            while (true) {
                while (Character.isWhitespace(s.charAt(i[0]))) i[0]++;
                char d = s.charAt(i[0]);
                if (d == '}' || d == ']') {
                    i[0]++;
                    return c == '{' ? m : l;
                }
                if (d == ',') {
                    i[0]++;
                    continue;
                }
                Object v = parse(s, i);
                if (c == '[') {
                    l.add(v);
                } else {
                    while (s.charAt(i[0]++) != ':') ;
                    m.put((String) v, parse(s, i));
                }
            }
        }
        if (c == '"') {
            StringBuilder b = new StringBuilder();
            for (char d; (d = s.charAt(i[0]++)) != '"'; ) {
                if (d == '\\') {
                    d = s.charAt(i[0]++);
                    d = d == 'n' ? '\n' : d == 'r' ? '\r' : d == 't' ? '\t' : d == 'u' ? (char) Integer.parseInt(s.substring(i[0], i[0] += 4), 16) : d;
                }
                b.append(d);
            }
            return b.toString();
        }
        int start = i[0] - 1;
        while (i[0] < s.length() && ",]} \r\n\t".indexOf(s.charAt(i[0])) < 0) i[0]++;
        String t = s.substring(start, i[0]);
        return t.equals("true") ? Boolean.TRUE : t.equals("false") ? Boolean.FALSE : t.equals("null") ? null : t.matches("-?\\d+") ? (Object) Long.valueOf(t) : Double.valueOf(t);
    }

    static String json(Object o) {
        if (o instanceof Map) {
            StringJoiner j = new StringJoiner(",", "{", "}");
            map(o).forEach((k, v) -> j.add(json(k) + ":" + json(v)));
            return j.toString();
        }
        if (o instanceof List) {
            StringJoiner j = new StringJoiner(",", "[", "]");
            for (Object v : list(o)) j.add(json(v));
            return j.toString();
        }
        if (o instanceof String) {
            StringBuilder b = new StringBuilder("\"");
            for (char c : ((String) o).toCharArray()) b.append(c == '"' || c == '\\' ? "\\" + c : c < 32 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
            return b.append('"').toString();
        }
        return String.valueOf(o);
    }
}
