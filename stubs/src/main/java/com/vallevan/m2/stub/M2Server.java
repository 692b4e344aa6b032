/*
 * Stand-in for the M2 server, which no registry serves: it checks the signed calls of the SDK's
 * clients and forwards them to the back-end services that own their api_ids. It keeps terminals
 * and one-time tokens in memory and is configured by one properties file (see README.md):
 *   /m2/api           plain and terminal calls, the terminal check-in, and CA-signed urls
 *   /m2/token         a service checks the one-time token of a forwarded call
 *   /m2/access_token  issues an access token and registers it with the services
 *   /m2/ca            calls signed with the app's private key
 * Every answer is a JSON object; an error is {"err_code":"4xx","err_msg":"..."}.
 */
package com.vallevan.m2.stub;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class M2Server {
    static final String API_ID_CHECKIN = "dp@v1.terminal.checkin";
    static final String API_CODE_REGISTER = "access_token.register";
    private static final ObjectMapper json = new ObjectMapper();

    private final Properties conf = new Properties();
    private final File dir;
    /** tid -> {aid, tkey} */
    private final Map<String, String[]> terminals = new ConcurrentHashMap<String, String[]>();
    /** one-time token -> {aid, api_id, api_code} */
    private final Map<String, String[]> tokens = new ConcurrentHashMap<String, String[]>();
    private final List<HttpServer> servers = new ArrayList<HttpServer>();

    /** Reads the config; relative file names in it are taken from the config's folder. */
    public M2Server(String config_path) throws IOException {
        File file = new File(config_path).getAbsoluteFile();
        try (InputStream in = new FileInputStream(file)) {
            conf.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
        dir = file.getParentFile();
    }

    public static void main(String[] args) throws Exception {
        new M2Server(args.length > 0 ? args[0] : "m2-server.properties").start();
    }

    /** Serves HTTP on localhost at port and, when https.keystore is set, HTTPS at https.port. */
    public void start() throws Exception {
        listen(HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(conf.getProperty("port", "18080"))), 0));
        String keystore = conf.getProperty("https.keystore");
        if (keystore != null) {
            char[] pwd = conf.getProperty("https.keystore.pwd").toCharArray();
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keystore(keystore, pwd), pwd);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer https = HttpsServer.create(new InetSocketAddress("localhost", Integer.parseInt(conf.getProperty("https.port"))), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            listen(https);
        }
    }

    public void stop() {
        for (HttpServer server : servers) {
            server.stop(0);
        }
    }

    private void listen(HttpServer server) {
        server.createContext("/m2/api", ex -> answer(ex, this::api));
        server.createContext("/m2/token", ex -> answer(ex, this::token));
        server.createContext("/m2/access_token", ex -> answer(ex, this::access_token));
        server.createContext("/m2/ca", ex -> answer(ex, this::ca));
        // A forwarded call waits while the service checks its token here: serve them in parallel.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        servers.add(server);
    }

    private interface Route {
        String answer(Map<String, String> params, String data) throws Exception;
    }

    /** A call refused with an M2 error code. */
    private static class Refused extends Exception {
        final String code;

        Refused(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private void answer(HttpExchange ex, Route route) throws IOException {
        String text;
        try {
            Map<String, String> params = params(ex.getRequestURI().getRawQuery());
            // The data is the body, or the data parameter when the body is empty.
            String data = new String(read(ex.getRequestBody()), StandardCharsets.UTF_8);
            if (data.isEmpty() && params.get("data") != null) {
                data = params.get("data");
            }
            text = route.answer(params, data);
        } catch (Refused e) {
            text = error(e.code, e.getMessage());
        } catch (Exception e) {
            text = error("500", e.toString());
        }
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** /m2/api: plain, terminal and CA-signed calls, and the terminal check-in. */
    private String api(Map<String, String> p, String data) throws Exception {
        String aid = p.get("aid"), tid = p.get("tid"), api_id = p.get("api_id");
        String key = key(aid, tid);
        String signature = String.valueOf(p.get("signature"));
        if (conf.getProperty("app." + aid + ".cert") != null && !signature.matches("[0-9a-f]{40}")) {
            check_ca(p, data, tid == null ? null : key);
        } else {
            String data_sign = p.get("data_sign");
            boolean checkin = API_ID_CHECKIN.equals(api_id);
            if (!sha1(aid, tid, api_id, checkin ? null : key, p.get("timestamp"), p.get("nonce"),
                    data_sign == null ? "" : data_sign, p.get("forward"), p.get("error_url")).equals(signature)) {
                throw new Refused("400", "signature error");
            }
            if (data_sign != null && !data_sign.equals(sha1(data))) {
                throw new Refused("400", "data_sign error");
            }
            if (checkin) {
                return checkin(aid);
            }
        }
        String[] service = service(api_id);
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, new String[]{aid, api_id, service[1]});
        return post(service[0] + "?aid=" + enc(aid) + (tid == null ? "" : "&tid=" + enc(tid))
                + "&api_id=" + enc(api_id) + "&token=" + token, data);
    }

    /** /m2/token: the api_code of a one-time token, which is then forgotten. */
    private String token(Map<String, String> p, String data) throws Exception {
        String[] t = p.get("token") == null ? null : tokens.remove(p.get("token"));
        if (t == null || !Objects.equals(conf.getProperty("sid"), p.get("sid"))
                || !t[0].equals(p.get("aid")) || !t[1].equals(p.get("api_id"))) {
            throw new Refused("405", "token is not valid");
        }
        return json.writeValueAsString(Collections.singletonMap("api_code", t[2]));
    }

    /** /m2/access_token: a new access token, registered with every service of the api lines. */
    private String access_token(Map<String, String> p, String data) throws Exception {
        String aid = p.get("aid"), tid = p.get("tid");
        if (!sha1(aid, tid, "", key(aid, tid), p.get("timestamp"), p.get("nonce")).equals(p.get("signature"))) {
            throw new Refused("400", "signature error");
        }
        String access_token = UUID.randomUUID().toString().replace("-", "");
        String expire = conf.getProperty("access_token.expire", "7200");
        String start_time = String.valueOf(System.currentTimeMillis() / 1000);
        List<String> lost = new ArrayList<String>();
        for (String api_id : conf.getProperty("lost_api_ids", "").split(",")) {
            if (!api_id.trim().isEmpty()) {
                lost.add(api_id.trim());
            }
        }
        Map<String, List<Map<String, String>>> api_lists = new LinkedHashMap<String, List<Map<String, String>>>();
        for (String name : conf.stringPropertyNames()) {
            String api_id = name.startsWith("api.") ? name.substring(4) : null;
            if (api_id != null && !lost.contains(api_id)) {
                String[] service = service(api_id);
                Map<String, String> api = new LinkedHashMap<String, String>();
                api.put("api_id", api_id);
                api.put("api_code", service[1]);
                api_lists.computeIfAbsent(service[0], url -> new ArrayList<Map<String, String>>()).add(api);
            }
        }
        for (Map.Entry<String, List<Map<String, String>>> entry : api_lists.entrySet()) {
            Map<String, Object> body = new LinkedHashMap<String, Object>();
            body.put("aid", aid);
            body.put("access_token", access_token);
            body.put("expire", Integer.parseInt(expire));
            body.put("start_time", start_time);
            body.put("api_list", entry.getValue());
            String token = UUID.randomUUID().toString().replace("-", "");
            tokens.put(token, new String[]{aid, API_CODE_REGISTER, API_CODE_REGISTER});
            post(entry.getKey() + "?aid=" + enc(aid) + (tid == null ? "" : "&tid=" + enc(tid))
                    + "&api_id=" + API_CODE_REGISTER + "&token=" + token, json.writeValueAsString(body));
        }
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        answer.put("access_token", access_token);
        answer.put("expire", expire);
        answer.put("start_time", start_time);
        answer.put("lost_api_ids", lost);
        return json.writeValueAsString(answer);
    }

    /** /m2/ca: a CA-signed call, forwarded with M2's own signature of the data. */
    private String ca(Map<String, String> p, String data) throws Exception {
        String tid = p.get("tid");
        check_ca(p, data, tid == null ? null : key(p.get("aid"), tid));
        String[] service = service(p.get("api_id"));
        char[] pwd = conf.getProperty("m2.pfx.pwd").toCharArray();
        KeyStore m2 = keystore(conf.getProperty("m2.pfx"), pwd);
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign((PrivateKey) m2.getKey(m2.aliases().nextElement(), pwd));
        signer.update(data.getBytes(StandardCharsets.UTF_8));
        String sign = Base64.getEncoder().encodeToString(signer.sign());
        return post(service[0] + "?request_ca=1&api_code=" + enc(service[1]) + "&sign=" + enc(sign), data);
    }

    /** The key that signs the calls of aid: the tkey of tid when a tid is given, else app_key. */
    private String key(String aid, String tid) throws Refused {
        String key = conf.getProperty("app." + aid + ".key");
        if (key == null) {
            throw new Refused("400", "unknown aid: " + aid);
        }
        if (tid == null) {
            return key;
        }
        String[] terminal = terminals.get(tid);
        if (terminal == null || !terminal[0].equals(aid)) {
            throw new Refused("402", "unknown tid: " + tid);
        }
        return terminal[1];
    }

    /** Checks the CA signature (base64 SHA1withRSA, spaces read as '+') with app.<aid>.cert. */
    private void check_ca(Map<String, String> p, String data, String tkey) throws Exception {
        String cert = conf.getProperty("app." + p.get("aid") + ".cert");
        boolean verified = false;
        if (cert != null && p.get("signature") != null) {
            Certificate certificate;
            try (InputStream in = new FileInputStream(file(cert))) {
                certificate = CertificateFactory.getInstance("X.509").generateCertificate(in);
            }
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(certificate);
            verifier.update(sorted(p.get("aid"), p.get("tid"), p.get("api_id"), tkey, p.get("timestamp"), p.get("nonce"),
                    data, p.get("forward"), p.get("error_url")).getBytes(StandardCharsets.UTF_8));
            try {
                verified = verifier.verify(Base64.getDecoder().decode(p.get("signature").replace(' ', '+')));
            } catch (Exception e) {
                verified = false;
            }
        }
        if (!verified) {
            throw new Refused("400", "CA signature error");
        }
    }

    /** The terminal check-in: a new tid and tkey for aid. */
    private String checkin(String aid) throws Exception {
        String tid = UUID.randomUUID().toString().replace("-", "");
        String tkey = UUID.randomUUID().toString().replace("-", "");
        terminals.put(tid, new String[]{aid, tkey});
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long now = System.currentTimeMillis();
        Map<String, String> answer = new LinkedHashMap<String, String>();
        answer.put("tid", tid);
        answer.put("tkey", tkey);
        answer.put("key_end_time", format.format(new Date(now + 24L * 3600 * 1000)));
        answer.put("deadline_time", format.format(new Date(now + 365L * 24 * 3600 * 1000)));
        answer.put("register_time", format.format(new Date(now)));
        return json.writeValueAsString(answer);
    }

    /** {service url, api_code} of an api line: "api.<api_id>=<service url> <api_code>". */
    private String[] service(String api_id) throws Refused {
        String line = conf.getProperty("api." + api_id);
        if (line == null) {
            throw new Refused("404", "unknown api_id: " + api_id);
        }
        return line.trim().split("\\s+", 2);
    }

    private String post(String url, String data) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "text/plain; charset=UTF-8");
        conn.setDoOutput(true);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(data.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = conn.getInputStream()) {
            return new String(read(in), StandardCharsets.UTF_8);
        }
    }

    private KeyStore keystore(String path, char[] pwd) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file(path))) {
            store.load(in, pwd);
        }
        return store;
    }

    private File file(String path) {
        File file = new File(path);
        return file.isAbsolute() ? file : new File(dir, path);
    }

    private static Map<String, String> params(String query) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return params;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** The non-null values, sorted and concatenated: the text that a signature covers. */
    private static String sorted(String... values) {
        List<String> list = new ArrayList<String>(Arrays.asList(values));
        list.removeAll(Collections.singleton(null));
        Collections.sort(list);
        return String.join("", list);
    }

    private static String sha1(String... values) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(sorted(values).getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static String enc(String value) throws IOException {
        return URLEncoder.encode(value, "UTF-8");
    }

    private static String error(String code, String msg) {
        Map<String, String> answer = new LinkedHashMap<String, String>();
        answer.put("err_code", code);
        answer.put("err_msg", msg);
        try {
            return json.writeValueAsString(answer);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
