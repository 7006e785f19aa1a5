package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SNIHostName;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.security.auth.x500.X500Principal;

import org.json.JSONObject;

/**
 * Stands in for WeChat's sign-in web API (https://api.weixin.qq.com/sns/oauth2/access_token,
 * /sns/oauth2/refresh_token, /sns/auth, /sns/userinfo). It is NOT WeChat's server: it answers for
 * the code that the WeChat SDK stand-in (WXAPIFactory) handed out and the account set on it.
 * It also is the front of BackendServer's proxy port: a CONNECT is tunnelled to this TLS endpoint,
 * whose certificate for api.weixin.qq.com is made for the run by keytool into target/ and trusted
 * through the javax.net.ssl.trustStore properties; every other request is passed on to BackendServer.
 */
final class WeixinApi {
    private static final String HOST = "api.weixin.qq.com";
    private static final String PASS = "stubpass";
    private static final File KEYS = new File("target/weixin-server.p12");
    private static final File TRUST = new File("target/weixin-trust.p12");
    private static boolean madeKeys;

    private final ServerSocket front;
    private HttpsServer https;
    private final Set<String> usedCodes = new HashSet<>();
    private final Map<String, String[]> accessTokens = new HashMap<>();
    private final Map<String, String[]> refreshTokens = new HashMap<>();

    WeixinApi(int plainPort) throws Exception {
        makeKeys();
        front = new ServerSocket(0, 50, java.net.InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(() -> accept(plainPort), "stub-proxy-front");
        t.setDaemon(true);
        t.start();
    }

    int port() { return front.getLocalPort(); }

    /**
     * The TLS endpoint, made at the first TLS connection with the security providers the host has
     * installed by then, so that both ends of the tunnel use the same ones.
     */
    private synchronized int httpsPort() throws IOException {
        try {
            if (https == null) {
                KeyStore keys = KeyStore.getInstance("PKCS12");
                try (InputStream in = new FileInputStream(KEYS)) { keys.load(in, PASS.toCharArray()); }
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(keys, PASS.toCharArray());
                SSLContext tls = SSLContext.getInstance("TLS");
                tls.init(kmf.getKeyManagers(), null, null);
                https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
                https.setHttpsConfigurator(new HttpsConfigurator(tls));
                https.createContext("/sns/", this::handle);
                https.start();
            }
            return https.getAddress().getPort();
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    synchronized void stop() {
        if (https != null) https.stop(0);
        try { front.close(); } catch (IOException ignored) { }
    }

    /** A key pair and certificate for api.weixin.qq.com, and a trust store holding the certificate. */
    private static synchronized void makeKeys() throws Exception {
        if (!madeKeys) {
            KEYS.getParentFile().mkdirs();
            KEYS.delete();
            TRUST.delete();
            File cert = new File("target/weixin.cer");
            keytool("-genkeypair", "-alias", "weixin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
                    "-dname", "CN=api.weixin.qq.com", "-ext", "SAN=dns:api.weixin.qq.com",
                    "-keystore", KEYS.getPath(), "-storetype", "PKCS12", "-storepass", PASS);
            keytool("-exportcert", "-alias", "weixin", "-keystore", KEYS.getPath(), "-storepass", PASS,
                    "-file", cert.getPath());
            keytool("-importcert", "-noprompt", "-alias", "weixin", "-file", cert.getPath(),
                    "-keystore", TRUST.getPath(), "-storetype", "PKCS12", "-storepass", PASS);
            madeKeys = true;
        }
        System.setProperty("javax.net.ssl.trustStore", TRUST.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("javax.net.ssl.trustStorePassword", PASS);
    }

    private static void keytool(String... args) throws Exception {
        String[] cmd = new String[args.length + 1];
        cmd[0] = System.getProperty("java.home") + "/bin/keytool";
        System.arraycopy(args, 0, cmd, 1, args.length);
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) throw new IOException("keytool failed: " + out);
    }

    // ---------------------------------------------------------------- proxy front

    private void accept(int plainPort) {
        while (!front.isClosed()) {
            try {
                Socket client = front.accept();
                Thread t = new Thread(() -> serve(client, plainPort), "stub-proxy-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /**
     * CONNECT is tunnelled to the TLS endpoint. A request for an https URL sent in the clear (as
     * the app's HTTP client does under Robolectric) is passed on over TLS, as a forwarding proxy
     * does; anything else goes to BackendServer as it came.
     */
    private void serve(Socket client, int plainPort) {
        try {
            InputStream in = client.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) >= 0) {
                head.write(b);
                if (b == '\n') break;
            }
            String line = head.toString(StandardCharsets.ISO_8859_1);
            boolean connect = line.startsWith("CONNECT "), secure = line.contains(" https://");
            if (connect) {
                int last = 0, now;
                while ((now = in.read()) >= 0 && !(now == '\n' && last == '\n')) {
                    if (now != '\r') last = now;
                }
                client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            }
            Socket server;
            if (secure) {
                SSLSocket tls = (SSLSocket) client().getSocketFactory().createSocket("127.0.0.1", httpsPort());
                SSLParameters params = tls.getSSLParameters();
                params.setServerNames(List.of(new SNIHostName(HOST)));
                tls.setSSLParameters(params);
                tls.startHandshake();
                if (!new X500Principal("CN=" + HOST).equals(((X509Certificate) tls.getSession().getPeerCertificates()[0]).getSubjectX500Principal()))
                    throw new IOException("not " + HOST);
                server = tls;
                server.getOutputStream().write(line.replaceFirst(" https://[^/]*", " ").getBytes(StandardCharsets.ISO_8859_1));
            } else {
                server = new Socket("127.0.0.1", connect ? httpsPort() : plainPort);
                if (!connect) server.getOutputStream().write(head.toByteArray());
            }
            Thread back = new Thread(() -> pipe(server, client), "stub-proxy-pipe");
            back.setDaemon(true);
            back.start();
            pipe(client, server);
        } catch (IOException | java.security.GeneralSecurityException e) {
            try { client.close(); } catch (IOException ignored) { }
        }
    }

    /** A TLS client context that trusts what the javax.net.ssl.trustStore properties name now. */
    private static SSLContext client() throws java.security.GeneralSecurityException {
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, null, null);
        return context;
    }

    private static void pipe(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException e) {
            try { from.close(); to.close(); } catch (IOException ignored) { }
        }
    }

    // ---------------------------------------------------------------- the web API

    private void handle(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) p.put(pair.substring(0, i), java.net.URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        JSONObject answer;
        try {
            answer = answer(ex.getRequestURI().getPath(), p);
        } catch (Exception e) {
            throw new IOException(e);
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }

    private synchronized JSONObject answer(String path, Map<String, String> p) throws Exception {
        String[] account;
        switch (path) {
        case "/sns/oauth2/access_token":
            String code = p.get("code");
            if (code == null || !code.equals(WXAPIFactory.issuedCode) || WXAPIFactory.accountOpenId == null
                    || !usedCodes.add(code))
                return error(40029, "invalid code");
            return tokens(new String[] { WXAPIFactory.accountOpenId, WXAPIFactory.accountNickname });
        case "/sns/oauth2/refresh_token":
            account = refreshTokens.get(p.get("refresh_token"));
            return account == null ? error(40030, "invalid refresh_token") : tokens(account);
        case "/sns/auth":
            account = accessTokens.get(p.get("access_token"));
            return account == null || !account[0].equals(p.get("openid")) ? error(40003, "invalid openid")
                    : error(0, "ok");
        case "/sns/userinfo":
            account = accessTokens.get(p.get("access_token"));
            if (account == null || !account[0].equals(p.get("openid"))) return error(40001, "invalid credential");
            return new JSONObject().put("openid", account[0]).put("nickname", account[1]);
        default:
            return error(40066, "invalid url");
        }
    }

    private JSONObject tokens(String[] account) throws Exception {
        String access = UUID.randomUUID().toString().replace("-", "");
        String refresh = UUID.randomUUID().toString().replace("-", "");
        accessTokens.put(access, account);
        refreshTokens.put(refresh, account);
        return new JSONObject().put("access_token", access).put("expires_in", 7200).put("refresh_token", refresh)
                .put("openid", account[0]).put("scope", "snsapi_userinfo");
    }

    private static JSONObject error(int code, String message) throws Exception {
        return new JSONObject().put("errcode", code).put("errmsg", message);
    }
}
