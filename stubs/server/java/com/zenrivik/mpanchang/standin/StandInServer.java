package com.zenrivik.mpanchang.standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.crypto.Cipher;

/**
 * Stand-in server: a plain local replacement for the outside servers the app talks to, which
 * cannot be reached here. It serves, on 127.0.0.1 (port 8089 unless told otherwise):
 * <ul>
 * <li>the app's web service: every method under any path whose segment names it (the four service
 * prefixes of AppConstants are one address), each reply wrapped as {"&lt;Method&gt;Result": {EC, EM,
 * AEC, ISEX, RV}} and worked out from the request (see Places, Almanac, Charts, Accounts), with Hindi
 * names for "culture: hi-IN" (see Hindi);</li>
 * <li>content: files under stubs/server/content, at /content/&lt;path&gt; or /&lt;path&gt;, with
 * "{{host}}" in text files replaced by this server's address (lyrics texts and Hindi zodiac pages go out as UTF-16LE bytes); zodiac and compatibility pages are put
 * together from content/signs.json; a festival image the folder lacks gets the placeholder image;</li>
 * <li>the card payment gateway (GetRSA, initTrans, ccavResponseHandler) and the web checkout
 * (dummy, thankyou.aspx, api/1.0/order): every payment answers unpaid (order_status Failure)
 * unless a test has called setPaymentStatus; ProcessTransaction and the install tracker
 * (IosInstaller) only record what they are sent; store pages (details?id=) say what they stand for.</li>
 * </ul>
 * Start it alone with main (see README) or in a test with start(0).
 */
public final class StandInServer {

    public static final int DEFAULT_PORT = 8089;
    static final Set<String> METHODS = new HashSet<>(Arrays.asList(("GetGeoId,GetLocation,GetGeoLocations,"
            + "GetLocationFromLatLong,GetMonthPanchangFromEphemeries,GetDayPanchangFromEphemeries,GetChoghadiya,"
            + "GetGowriPanchangam,GetHora,GetRahuKalamOfDay,GetFestivalDescription,GetVratDatesInYear,"
            + "GetAmavasyaDatesInForYear,GetAllRequestedTithiInBothPaksha,GetSunSankrantiDatesInYear,GetDailyHoroscope,"
            + "GetMonthHoroscope,GetKundliInfo,GetVimshottariDasha,GetVimshottariSubDasha,GetYoginiDasha,"
            + "GetPrastharashtakAndAshtakVargas,GetMangaldoshResponse,GetKaalSarpDoshResponse,GetPlanetSign,"
            + "GetNakshtraSign,GetKundliMilanResponse,LoginWithEmail,RegisterWithEmail,ContinueWithExternal,"
            + "LoginWithRefreshToken,ForgotPassword,ChangePassword,GetMyProfile,CreateMyProfile,UpdateMyProfile,"
            + "CreateOrder,UpdateTransactionEmail").split(",")));
    private static final Pattern SIGN_PAGE = Pattern.compile("(zodiac/(en|hi)/([a-z]+)|compatibility/([a-z]+)-([a-z]+))\\.txt$");
    private static final Gson OUT = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private static final Map<String, String> PAYMENTS = new ConcurrentHashMap<>();
    private static final Map<String, KeyPair> GATEWAY_KEYS = new ConcurrentHashMap<>();
    private static final AtomicInteger TRACKING = new AtomicInteger(310000);
    private static final List<JsonObject> ORDERS = new CopyOnWriteArrayList<>();
    private static final List<JsonObject> PROCESSED = new CopyOnWriteArrayList<>();
    private static final List<String> INSTALLS = new CopyOnWriteArrayList<>();
    private static final List<String> CALLS = new CopyOnWriteArrayList<>();

    private final ServerSocket socket;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stand-in-server");
        t.setDaemon(true);
        return t;
    });

    private StandInServer(int port) throws IOException {
        // Binds only to the loopback address with a backlog of 50, so unlike the outside servers
        // it replaces, nothing on another machine can reach it.
        socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        pool.execute(this::acceptLoop);
    }

    /** Starts a server on 127.0.0.1; port 0 picks a free one (see port()). */
    public static StandInServer start(int port) throws IOException {
        return new StandInServer(port);
    }

    public int port() {
        return socket.getLocalPort();
    }

    public void stop() {
        try {
            socket.close();
        } catch (IOException ignored) {
            // already closed
        }
        pool.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("Stand-in server on http://127.0.0.1:" + server.port() + "/ (content " + contentDir() + ")");
        Thread.currentThread().join();
    }

    /**
     * For tests: the gateway answers this status from now on, for a card order ("Success") or a web
     * checkout id ("processed").
     */
    public static void setPaymentStatus(String orderId, String status) {
        PAYMENTS.put(orderId, status);
    }

    /** For tests: the service methods called, oldest first, each as "Method culture" ("-" when no culture header). */
    public static List<String> calls() {
        return new ArrayList<>(CALLS);
    }

    /** For tests: the bodies ProcessTransaction has been sent, oldest first. */
    public static List<JsonObject> processedTransactions() {
        return new ArrayList<>(PROCESSED);
    }

    /** For tests: the query strings the install tracker has been sent, oldest first. */
    public static List<String> installs() {
        return new ArrayList<>(INSTALLS);
    }

    // --- envelope ---

    static JsonObject ok(Object rv) {
        return J.o("EC", 200, "EM", "", "ISEX", false, "RV", rv);
    }

    /** A refusal; aec 0 leaves AEC out (the app shows any AEC it gets as a message). */
    static JsonObject fail(int ec, String message, int aec) {
        JsonObject o = J.o("EC", ec, "EM", message, "ISEX", false);
        if (aec != 0) {
            o.addProperty("AEC", aec);
        }
        return o;
    }

    // --- content ---

    static File contentDir() {
        return new File(System.getProperty("standin.content", "stubs/server/content")).getAbsoluteFile();
    }

    static String content(String rel) {
        try {
            return new String(Files.readAllBytes(new File(contentDir(), rel).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("stand-in content missing: " + rel, e);
        }
    }

    // --- HTTP ---

    private static final class Request {
        String method, path, query = "", host;
        Map<String, String> headers = new LinkedHashMap<>();
        byte[] body = new byte[0];

        String text() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    private static final class Response {
        int status = 200;
        String type;
        byte[] body;
        String location;

        Response(String type, String text) {
            this.type = type;
            this.body = text.getBytes(StandardCharsets.UTF_8);
        }
    }

    private void acceptLoop() {
        while (!socket.isClosed()) {
            try {
                Socket client = socket.accept();
                pool.execute(() -> serve(client));
            } catch (IOException e) {
                if (socket.isClosed()) {
                    return;
                }
            }
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                line.write(c);
            }
        }
        return c == -1 && line.size() == 0 ? null : new String(line.toByteArray(), StandardCharsets.UTF_8);
    }

    private void serve(Socket client) {
        try (Socket c = client) {
            // One request is served per socket, and every reply carries Connection: close.
            // HTTP/1.1 connections otherwise stay open for further requests, but here a client
            // must open a new connection for each call, and pipelined requests after the first are
            // never read.
            c.setSoTimeout(30000);
            InputStream in = new BufferedInputStream(c.getInputStream());
            String line = readLine(in);
            if (line == null || line.indexOf(' ') < 0) {
                return;
            }
            Request r = new Request();
            int first = line.indexOf(' '), last = line.lastIndexOf(' ');
            r.method = line.substring(0, first);
            // The target runs to the protocol name, so a path with raw spaces (typed search text) stays whole.
            String target = last > first && line.startsWith("HTTP/", last + 1) ? line.substring(first + 1, last) : line.substring(first + 1);
            int q = target.indexOf('?');
            r.path = q < 0 ? target : target.substring(0, q);
            r.query = q < 0 ? "" : target.substring(q + 1);
            for (String h = readLine(in); h != null && !h.isEmpty(); h = readLine(in)) {
                int colon = h.indexOf(':');
                if (colon > 0) {
                    r.headers.put(h.substring(0, colon).trim().toLowerCase(Locale.ROOT), h.substring(colon + 1).trim());
                }
            }
            r.host = "http://" + r.headers.getOrDefault("host", "127.0.0.1:" + port()) + "/";
            r.body = readBody(in, r.headers);
            Response resp;
            try {
                resp = handle(r);
            } catch (RuntimeException e) {
                resp = new Response("text/plain; charset=utf-8", "stand-in server error: " + e);
                resp.status = 500;
            }
            OutputStream out = c.getOutputStream();
            // Only 200 and 302 get their usual reason phrases. A 404 goes out as "404 Error" and a
            // 500 as "500 Error" instead of HTTP's "Not Found" and "Internal Server Error", so
            // clients have to judge by the number alone.
            String head = "HTTP/1.1 " + resp.status + (resp.status == 200 ? " OK" : resp.status == 302 ? " Found" : " Error") + "\r\n"
                    + "Content-Type: " + resp.type + "\r\nContent-Length: " + resp.body.length + "\r\n"
                    + (resp.location != null ? "Location: " + resp.location + "\r\n" : "") + "Connection: close\r\n\r\n";
            out.write(head.getBytes(StandardCharsets.UTF_8));
            if (!"HEAD".equals(r.method)) {
                out.write(resp.body);
            }
            out.flush();
        } catch (IOException | RuntimeException ignored) {
            // the client went away or sent something that is not HTTP: nothing to answer
        }
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            // A chunk-size line that is not hex, or a stream that ends early, throws here. serve
            // then drops the connection without sending any reply, where an HTTP server would
            // normally answer 400.
            for (int size; (size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0; readLine(in)) {
                copy(in, body, size);
            }
            for (String t = readLine(in); t != null && !t.isEmpty(); t = readLine(in)) {
                // trailers are not used
            }
        } else if (headers.containsKey("content-length")) {
            copy(in, body, Integer.parseInt(headers.get("content-length")));
        }
        return body.toByteArray();
    }

    private static void copy(InputStream in, ByteArrayOutputStream out, int n) throws IOException {
        byte[] buf = new byte[8192];
        while (n > 0) {
            int read = in.read(buf, 0, Math.min(n, buf.length));
            if (read < 0) {
                throw new IOException("body cut short");
            }
            out.write(buf, 0, read);
            n -= read;
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    /** Splits name=value pairs on '&' and the first '='; urlEncoded decodes each side as a form does. */
    private static Map<String, String> form(String text, boolean urlEncoded) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                String name = pair.substring(0, eq), value = pair.substring(eq + 1);
                m.put(urlEncoded ? decode(name) : name, urlEncoded ? decode(value.replace('+', ' ')) : value);
            }
        }
        return m;
    }

    private Response handle(Request r) {
        List<String> segs = new ArrayList<>();
        for (String s : r.path.split("/")) {
            if (!s.isEmpty()) {
                segs.add(decode(s));
            }
        }
        for (int i = 0; i < segs.size(); i++) {
            if (METHODS.contains(segs.get(i))) {
                String name = segs.get(i);
                CALLS.add(name + " " + r.headers.getOrDefault("culture", "-"));
                JsonObject envelope;
                try {
                    envelope = call(name, J.parse(r.text()), segs.subList(i + 1, segs.size()), r.headers.get("authorization"));
                } catch (RuntimeException e) {
                    envelope = J.o("EC", 500, "EM", String.valueOf(e), "ISEX", true);
                }
                if ("hi-IN".equals(r.headers.get("culture"))) {
                    Hindi.translate(envelope);
                }
                return json(J.o(name + "Result", envelope));
            }
        }
        String last = segs.isEmpty() ? "" : segs.get(segs.size() - 1);
        Map<String, String> params = form(r.query, true);
        params.putAll(form(r.text(), true));
        switch (last) {
            case "GetRSA":
                return rsaKey(params);
            case "initTrans":
                return initTrans(params);
            case "ccavResponseHandler":
                return responsePage(params);
            case "ProcessTransaction":
                PROCESSED.add(J.parse(r.text()));
                return json(J.o("ecode", 0));
            case "IosInstaller":
                INSTALLS.add(r.query);
                return new Response("text/plain; charset=utf-8", "OK");
            case "dummy":
                String checkout = "chk-" + TRACKING.incrementAndGet();
                return new Response("text/html; charset=utf-8", "<html><body><p>Web checkout " + checkout + "</p><a href=\""
                        + r.host + "thankyou.aspx?checkout=" + checkout + "\">Pay</a></body></html>");
            case "thankyou.aspx":
                return new Response("text/html; charset=utf-8", "<html><body><p>Checking the payment of "
                        + params.getOrDefault("checkout", "") + "</p></body></html>");
            case "order":
                return json(J.o("text", PAYMENTS.getOrDefault(params.getOrDefault("checkout_id", ""), "unpaid")));
            case "details":
                return new Response("text/html; charset=utf-8", "<html><body><p>Store page of "
                        + params.getOrDefault("id", "").replaceAll("[<>&\"]", "") + " (not available on this machine)</p></body></html>");
            default:
                return staticContent(segs, r.host);
        }
    }

    private static Response json(JsonObject o) {
        return new Response("application/json; charset=utf-8", OUT.toJson(o));
    }

    private static JsonObject call(String name, JsonObject b, List<String> args, String auth) {
        switch (name) {
            case "GetGeoId": return Places.getGeoId();
            case "GetLocation": return Places.getLocation(b);
            case "GetGeoLocations": return Places.getGeoLocations(args.isEmpty() ? "" : args.get(0));
            case "GetLocationFromLatLong":
                return Places.getLocationFromLatLong(Double.parseDouble(args.get(0)), Double.parseDouble(args.get(1)));
            case "GetMonthPanchangFromEphemeries": return Almanac.monthPanchang(b);
            case "GetDayPanchangFromEphemeries": return Almanac.dayPanchang(b);
            case "GetChoghadiya": case "GetGowriPanchangam": case "GetHora": return Almanac.muhurat(name, b);
            case "GetRahuKalamOfDay": return Almanac.rahuKalam(b);
            case "GetFestivalDescription": return Almanac.festivalDescription(b);
            case "GetDailyHoroscope": return Charts.dailyHoroscope(b);
            case "GetMonthHoroscope": return Charts.monthHoroscope(b);
            case "GetKundliInfo": return Charts.kundliInfo(b);
            case "GetVimshottariDasha": return Charts.vimshottari(b);
            case "GetVimshottariSubDasha": return Charts.vimshottariSub(b);
            case "GetYoginiDasha": return Charts.yogini(b);
            case "GetPrastharashtakAndAshtakVargas": return Charts.ashtakvarga(b);
            case "GetMangaldoshResponse": return Charts.mangalDosh(b);
            case "GetKaalSarpDoshResponse": return Charts.kaalSarp(b);
            case "GetPlanetSign": return Charts.planetSign(b, false);
            case "GetNakshtraSign": return Charts.planetSign(b, true);
            case "GetKundliMilanResponse": return Charts.kundliMilan(b);
            case "UpdateTransactionEmail": return Charts.updateTransactionEmail(b);
            case "LoginWithEmail": return Accounts.login(b);
            case "RegisterWithEmail": return Accounts.register(b);
            case "ContinueWithExternal": return Accounts.external(b);
            case "LoginWithRefreshToken": return Accounts.refresh(b);
            case "ForgotPassword": return Accounts.forgotPassword(b);
            case "ChangePassword": return Accounts.changePassword(b, auth);
            case "GetMyProfile": return Accounts.getProfile(auth);
            case "CreateMyProfile": case "UpdateMyProfile": return Accounts.saveProfile(b, auth);
            case "CreateOrder": return createOrder(b);
            default: return Almanac.vratDates(name, b);
        }
    }

    /** Records the order; payment itself goes through the gateway. */
    private static JsonObject createOrder(JsonObject b) {
        JsonArray items = b.has("Items") && b.get("Items").isJsonArray() ? b.getAsJsonArray("Items") : new JsonArray();
        if (items.size() == 0 || !J.has(b, "OrderId")) {
            return fail(400, "An order needs an OrderId and items", 0);
        }
        ORDERS.add(b);
        return ok(J.o("OrderId", J.str(b, "OrderId", ""), "Amount", J.str(b, "Amount", ""), "Currency", J.str(b, "Currency", ""),
                "Items", items.size(), "Status", "Created"));
    }

    // --- card payment gateway ---

    private static Response rsaKey(Map<String, String> p) {
        String order = p.get("order_id");
        if (order == null || order.isEmpty()) {
            return new Response("text/plain", "ERROR: order_id is missing");
        }
        KeyPair pair = GATEWAY_KEYS.computeIfAbsent(order, k -> {
            try {
                KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
                g.initialize(2048);
                return g.generateKeyPair();
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        });
        return new Response("text/plain", Base64.getEncoder().encodeToString(pair.getPublic().getEncoded()));
    }

    /** Reads the encrypted order, then sends the browser on to redirect_url with the outcome. */
    private static Response initTrans(Map<String, String> p) {
        String order = p.getOrDefault("order_id", "");
        Map<String, String> details = new LinkedHashMap<>();
        String message = "Not paid";
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, GATEWAY_KEYS.get(order).getPrivate());
            byte[] plain = cipher.doFinal(Base64.getMimeDecoder().decode(p.getOrDefault("enc_val", "")));
            // the app joins the order's values as they are, so they are read back without decoding
            details = form(new String(plain, StandardCharsets.UTF_8), false);
        } catch (GeneralSecurityException | RuntimeException e) {
            message = "The order details could not be read";
        }
        String status = PAYMENTS.getOrDefault(order, "Failure");
        String[][] fields = {{"order_id", order}, {"order_status", status}, {"tracking_id", String.valueOf(TRACKING.incrementAndGet())},
                {"billing_name", details.get("billing_name")}, {"billing_email", details.get("billing_email")},
                {"merchant_param1", details.get("merchant_param1")}, {"amount", details.get("amount")},
                {"status_message", "Success".equals(status) ? "Paid" : message}};
        StringBuilder url = new StringBuilder(p.getOrDefault("redirect_url", "/ccavResponseHandler")).append('?');
        for (String[] f : fields) {
            try {
                url.append(f[0]).append('=').append(URLEncoder.encode(f[1] == null ? "" : f[1], "UTF-8")).append('&');
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        Response r = new Response("text/html; charset=utf-8", "<html><body>Redirecting</body></html>");
        r.status = 302;
        r.location = url.substring(0, url.length() - 1);
        return r;
    }

    /** The result page the app reads: key=value pairs split by br, from order_id to the end of body. */
    private static Response responsePage(Map<String, String> p) {
        StringBuilder body = new StringBuilder();
        for (String key : new String[]{"order_id", "order_status", "tracking_id", "billing_name", "billing_email", "merchant_param1",
                "amount", "status_message"}) {
            String v = p.getOrDefault(key, "").replaceAll("[=<>]", " ").trim();
            body.append(body.length() == 0 ? "" : "<br>").append(key).append('=').append(v.isEmpty() ? "NA" : v);
        }
        return new Response("text/html; charset=utf-8",
                "<html><head><title>Payment response</title></head><body>" + body + "</body></html>");
    }

    // --- files ---

    private static Response staticContent(List<String> segs, String host) {
        List<String> rel = new ArrayList<>(segs);
        if (!rel.isEmpty() && rel.get(0).equals("content")) {
            rel.remove(0);
        }
        // the bare service address (the about screen's website row opens it) shows the front page
        String path = rel.size() == 1 && rel.get(0).equals("service") ? "" : String.join("/", rel);
        Matcher m = SIGN_PAGE.matcher(path);
        if (m.find()) {
            JsonObject signs = J.parse(content("signs.json"));
            String page = m.group(2) != null ? zodiacPage(signs, m.group(2), m.group(3)) : compatibilityPage(signs, m.group(4), m.group(5));
            if (page != null && "hi".equals(m.group(2))) {
                // the zodiac host sends its Hindi pages as UTF-16LE bytes, which the app decodes itself
                Response r = new Response("text/plain", "");
                r.body = page.getBytes(StandardCharsets.UTF_16LE);
                return r;
            }
            if (page != null) {
                return new Response("text/plain; charset=utf-8", page);
            }
        }
        File dir = contentDir(), f = new File(dir, path);
        if (f.isDirectory()) {
            f = new File(f, "index.html");
        }
        try {
            if (!f.getCanonicalPath().startsWith(dir.getCanonicalPath()) || !f.isFile()) {
                if (!path.endsWith(".png")) {
                    Response r = new Response("text/plain; charset=utf-8", "Not found: /" + path);
                    r.status = 404;
                    return r;
                }
                f = new File(dir, "festival/default_icon2.png");
            }
            String name = f.getName();
            if (name.endsWith(".png")) {
                Response r = new Response("image/png", "");
                r.body = Files.readAllBytes(f.toPath());
                return r;
            }
            String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).replace("{{host}}", host);
            if (path.startsWith("lyrics/") && name.endsWith(".txt")) {
                // the lyrics host sends its texts as UTF-16LE bytes, which the app decodes itself
                Response r = new Response("text/plain", "");
                r.body = text.getBytes(StandardCharsets.UTF_16LE);
                return r;
            }
            return new Response((name.endsWith(".json") ? "application/json" : name.endsWith(".html") ? "text/html" : "text/plain")
                    + "; charset=utf-8", text);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int signIndex(String name) {
        for (int i = 0; i < 12; i++) {
            if (Sky.SIGNS[i].equalsIgnoreCase(name)) {
                return i;
            }
        }
        return -1;
    }

    private static String zodiacPage(JsonObject signs, String lang, String sign) {
        int i = signIndex(sign);
        if (i < 0) {
            return null;
        }
        JsonObject s = signs.getAsJsonArray(lang).get(i).getAsJsonObject();
        JsonArray labels = J.obj(signs, "labels").getAsJsonArray(lang);
        return "<h3>" + J.str(s, "name", "") + "</h3><p><b>" + labels.get(0).getAsString() + ":</b> " + J.str(s, "dates", "")
                + "<br><b>" + labels.get(1).getAsString() + ":</b> " + J.str(s, "element", "") + "<br><b>"
                + labels.get(2).getAsString() + ":</b> " + J.str(s, "ruler", "") + "</p><p>" + J.str(s, "traits", "") + "</p>";
    }

    /** Two signs: their elements pick the text; the score falls with the awkward sign distances (2/12, 6/8). */
    private static String compatibilityPage(JsonObject signs, String a, String b) {
        int i = signIndex(a), j = signIndex(b);
        if (i < 0 || j < 0) {
            return null;
        }
        JsonObject x = signs.getAsJsonArray("en").get(i).getAsJsonObject(), y = signs.getAsJsonArray("en").get(j).getAsJsonObject();
        String[] order = {"Fire", "Earth", "Air", "Water"};
        String e1 = order[Math.min(i % 4, j % 4)], e2 = order[Math.max(i % 4, j % 4)];
        JsonObject texts = J.obj(signs, "compatibility");
        String text = e1.equals(e2) ? J.str(texts, "same", "") : J.str(texts, e1 + "-" + e2, J.str(texts, e2 + "-" + e1, ""));
        int distance = (j - i + 12) % 12;
        int score = (e1.equals(e2) ? 8 : (i + j) % 2 == 0 ? 7 : 5) + (distance == 0 ? 1 : distance == 1 || distance == 11 || distance == 5 || distance == 7 ? -2 : 1);
        return "<h3>" + J.str(x, "name", "") + " &amp; " + J.str(y, "name", "") + "</h3><p>" + J.str(x, "name", "") + " ("
                + J.str(x, "element", "") + ", " + J.str(x, "ruler", "") + ") and " + J.str(y, "name", "") + " (" + J.str(y, "element", "")
                + ", " + J.str(y, "ruler", "") + ").</p><p>" + text + "</p><p>Compatibility: " + score + "/10</p>";
    }
}
