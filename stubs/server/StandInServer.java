// Stand-in for the app's server: HTTPS API and push socket on 127.0.0.1, reached through the app's proxy setting, answers signed.
package server;

import io.socket.engineio.server.EngineIoServer;
import io.socket.engineio.server.JettyWebSocketHandler;
import io.socket.socketio.server.SocketIoNamespace;
import io.socket.socketio.server.SocketIoServer;
import io.socket.socketio.server.SocketIoSocket;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.util.thread.QueuedThreadPool;
import org.eclipse.jetty.websocket.server.NativeWebSocketServletContainerInitializer;
import org.eclipse.jetty.websocket.server.WebSocketUpgradeFilter;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.servlet.MultipartConfigElement;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.Part;

/**
 * The server the app talks to in runs on this machine. {@link #start()} opens an HTTP proxy on 127.0.0.1
 * that answers CONNECT for the app's hosts and serves TLS with the certificate of the run's trust store;
 * behind it the API (form POSTs, signed JSON answers) and the Socket.IO v2 push socket run on Jetty.
 */
public final class StandInServer {
    /** The hosts the certificate names and the proxy tunnels to this server; no other address is reached. */
    public static final Set<String> HOSTS = Set.of("api.service.example", "push.service.example", "api.chat-service.example");
    static final String DEFAULT_STORE = "target/stand-in-tls.p12";
    static final String DEFAULT_PASSWORD = "changeit";

    private final KeyPair signingKeys;
    private final KeyManager[] keyManagers;
    private SSLContext tls;
    private final X509Certificate certificate;
    private final Api api;
    private final Server jetty;
    private final ServerSocket proxy;
    private final ExecutorService threads = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stand-in-proxy");
        t.setDaemon(true);
        return t;
    });
    private final Object gate = new Object();
    private boolean held;
    private final ExecutorService emitter = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "stand-in-push");
        t.setDaemon(true);
        return t;
    });
    private final List<Socket> open = new ArrayList<>();
    private SocketIoNamespace sockets;

    /** Starts with the seed file named by the property standin.seed, else stubs/server/seed.json. */
    public static StandInServer start() throws Exception {
        return start(Paths.get(System.getProperty("standin.seed", "stubs/server/seed.json")));
    }

    public static StandInServer start(Path seed) throws Exception {
        return new StandInServer(new JSONObject(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8)));
    }

    private StandInServer(JSONObject seed) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        signingKeys = generator.generateKeyPair();

        KeyStore store = trustStore();
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", DEFAULT_PASSWORD).toCharArray();
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password);
        keyManagers = keys.getKeyManagers();
        certificate = (X509Certificate) store.getCertificate(store.aliases().nextElement());

        api = new Api(seed, this);
        jetty = startJetty();
        proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        threads.execute(this::acceptLoop);
    }

    /** The port of the HTTP proxy on 127.0.0.1: the app's setting_proxy_port. */
    public int proxyPort() {
        return proxy.getLocalPort();
    }

    /** The key every answer is signed with: hand it to SignatureVerifier before the first request. */
    public PublicKey publicKey() {
        return signingKeys.getPublic();
    }

    public String publicKeyPem() {
        return "-----BEGIN PUBLIC KEY-----\n"
                + Base64.getMimeEncoder(64, "\n".getBytes()).encodeToString(signingKeys.getPublic().getEncoded())
                + "\n-----END PUBLIC KEY-----";
    }

    /** The seeded users as the seed file gives them (id, email, password, names, ...). */
    public List<JSONObject> users() {
        return api.seedUsers();
    }

    /** Whether a push socket is registered for the user (with "userid"), so that emit reaches the user. */
    public boolean hasSocket(long userId) {
        return api.hasSocket(userId);
    }

    /** Sends a push event to every socket the user registered with "userid". */
    public void emit(long userId, String event, Object... args) {
        emitToRoom("user-" + userId, event, args);
    }

    /**
     * Until release(), the push socket's requests wait (at most 10 s) before they are answered: a test holds them while
     * Robolectric starts a screen, which a device does in one step, before the socket connects and pushes events.
     */
    public void hold() {
        synchronized (gate) {
            held = true;
        }
    }

    public void release() {
        synchronized (gate) {
            held = false;
            gate.notifyAll();
        }
    }

    private void awaitRelease() {
        synchronized (gate) {
            long end = System.currentTimeMillis() + 10_000;
            try {
                while (held && System.currentTimeMillis() < end) gate.wait(Math.max(1, end - System.currentTimeMillis()));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public void stop() {
        try {
            proxy.close();
        } catch (IOException ignored) {
        }
        synchronized (open) {
            for (Socket s : open) {
                try {
                    s.close();
                } catch (IOException ignored) {
                }
            }
        }
        try {
            jetty.stop();
        } catch (Exception ignored) {
        }
        threads.shutdownNow();
        emitter.shutdownNow();
    }

    // ---------------------------------------------------------------------------------------------
    // TLS store: the run's trust store (javax.net.ssl.trustStore) holds the key entry of the
    // certificate for the app's hosts; it is made with keytool here when it does not exist yet.

    private static KeyStore trustStore() throws Exception {
        if (System.getProperty("javax.net.ssl.trustStore") == null) {
            System.setProperty("javax.net.ssl.trustStore", new File(DEFAULT_STORE).getAbsolutePath());
            System.setProperty("javax.net.ssl.trustStorePassword", DEFAULT_PASSWORD);
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        }
        File file = new File(System.getProperty("javax.net.ssl.trustStore"));
        String password = System.getProperty("javax.net.ssl.trustStorePassword", DEFAULT_PASSWORD);
        if (!file.exists()) {
            if (file.getAbsoluteFile().getParentFile() != null) file.getAbsoluteFile().getParentFile().mkdirs();
            Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                    "-genkeypair", "-alias", "stand-in", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=api.service.example",
                    "-ext", "SAN=dns:api.service.example,dns:push.service.example,dns:api.chat-service.example",
                    "-keystore", file.getPath(), "-storetype", "PKCS12", "-storepass", password, "-keypass", password)
                    .redirectErrorStream(true).start();
            String out = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (keytool.waitFor() != 0) throw new IOException("keytool failed: " + out);
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            store.load(in, password.toCharArray());
        }
        return store;
    }

    String certificatePem() {
        try {
            return "-----BEGIN CERTIFICATE-----\n"
                    + Base64.getMimeEncoder(64, "\n".getBytes()).encodeToString(certificate.getEncoded())
                    + "\n-----END CERTIFICATE-----";
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // The proxy: CONNECT <host>:443 for the app's hosts, then TLS with this server's certificate,
    // then the bytes go to Jetty on 127.0.0.1.

    private void acceptLoop() {
        while (!proxy.isClosed()) {
            try {
                Socket client = proxy.accept();
                threads.execute(() -> tunnel(client));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void tunnel(Socket client) {
        track(client);
        try {
            InputStream in = client.getInputStream();
            String head = readHead(in);
            String[] line = head.split("\r\n", 2)[0].split(" ");
            String host = line.length > 1 ? line[1].replaceFirst(":\\d+$", "").toLowerCase() : "";
            OutputStream out = client.getOutputStream();
            if (line.length < 3 || !line[0].equals("CONNECT") || !HOSTS.contains(host)) {
                out.write("HTTP/1.1 403 Forbidden\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
                client.close();
                return;
            }
            out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            out.flush();
            SSLSocket secure = (SSLSocket) tls().getSocketFactory().createSocket(client, host, client.getPort(), true);
            secure.setUseClientMode(false);
            Socket backend = new Socket(InetAddress.getLoopbackAddress(), ((ServerConnector) jetty.getConnectors()[0]).getLocalPort());
            track(backend);
            threads.execute(() -> pipe(backend, secure));
            pipe(secure, backend);
        } catch (Exception | Error e) {
            if (!(e instanceof IOException)) System.err.println("stand-in server: tunnel to " + client + " failed: " + e);
            try {
                client.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Made at the first tunnel, with the security providers the JVM has by then: under Robolectric,
     * Conscrypt comes first only after the sandbox is set up, and the JDK's TLS classes cannot start
     * once it is first.
     */
    private synchronized SSLContext tls() throws Exception {
        if (tls == null) {
            tls = SSLContext.getInstance("TLS");
            tls.init(keyManagers, null, null);
        }
        return tls;
    }

    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1) {
            head.write(c);
            byte[] b = head.toByteArray();
            int n = b.length;
            if (n >= 4 && b[n - 4] == '\r' && b[n - 3] == '\n' && b[n - 2] == '\r' && b[n - 1] == '\n') break;
            if (n > 8192) break;
        }
        return head.toString(StandardCharsets.US_ASCII);
    }

    private void pipe(Socket from, Socket to) {
        byte[] buffer = new byte[16384];
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                out.flush();
            }
        } catch (IOException | RuntimeException ignored) {
        } finally {
            try {
                from.close();
            } catch (IOException ignored) {
            }
            try {
                to.close();
            } catch (IOException ignored) {
            }
            synchronized (open) {
                open.remove(from);
                open.remove(to);
            }
        }
    }

    private void track(Socket s) {
        synchronized (open) {
            open.add(s);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Jetty: the API servlet, and Engine.IO v3 / Socket.IO v2 under /socket.io/.

    private Server startJetty() throws Exception {
        QueuedThreadPool pool = new QueuedThreadPool();
        pool.setDaemon(true);
        pool.setName("stand-in-http");
        Server server = new Server(pool);
        ServerConnector connector = new ServerConnector(server);
        connector.setHost("127.0.0.1");
        connector.setPort(0);
        server.addConnector(connector);

        ServletContextHandler context = new ServletContextHandler();
        context.setContextPath("/");
        ServletHolder apiHolder = new ServletHolder(new ApiServlet());
        apiHolder.getRegistration().setMultipartConfig(
                new MultipartConfigElement(System.getProperty("java.io.tmpdir"), -1, -1, 8 * 1024 * 1024));
        context.addServlet(apiHolder, "/*");

        EngineIoServer engine = new EngineIoServer();
        sockets = new SocketIoServer(engine).namespace("/");
        sockets.on("connection", args -> onSocket((SocketIoSocket) args[0]));
        ServletHolder pushHolder = new ServletHolder(new HttpServlet() {
            @Override
            protected void service(HttpServletRequest req, HttpServletResponse res) throws IOException {
                awaitRelease();
                engine.handleRequest(req, res);
            }
        });
        pushHolder.setAsyncSupported(true);
        context.addServlet(pushHolder, "/socket.io/*");
        NativeWebSocketServletContainerInitializer.configure(context,
                (servletContext, config) -> config.addMapping("/socket.io/*", (req, res) -> new JettyWebSocketHandler(engine)));
        WebSocketUpgradeFilter.configure(context);

        server.setHandler(context);
        server.start();
        return server;
    }

    private final class ApiServlet extends HttpServlet {
        @Override
        protected void service(HttpServletRequest req, HttpServletResponse res) throws IOException {
            Map<String, String> params = new HashMap<>();
            for (Map.Entry<String, String[]> e : req.getParameterMap().entrySet()) {
                params.put(e.getKey(), e.getValue().length > 0 ? e.getValue()[0] : "");
            }
            Map<String, byte[]> files = new HashMap<>();
            String type = req.getContentType();
            if (type != null && type.startsWith("multipart/form-data")) {
                try {
                    for (Part part : req.getParts()) {
                        byte[] data = part.getInputStream().readAllBytes();
                        if (part.getSubmittedFileName() != null) {
                            files.put(part.getName(), data);
                            params.putIfAbsent(part.getName() + "#filename", part.getSubmittedFileName());
                        } else {
                            params.putIfAbsent(part.getName(), new String(data, StandardCharsets.UTF_8));
                        }
                    }
                } catch (Exception e) {
                    res.sendError(400);
                    return;
                }
            }
            String path = req.getRequestURI();
            if (req.getMethod().equals("GET")) {
                Api.Download download = api.download(path, params);
                if (download == null) {
                    res.sendError(404);
                    return;
                }
                res.setContentType(download.mime);
                res.setContentLength(download.data.length);
                res.getOutputStream().write(download.data);
                return;
            }
            if (!req.getMethod().equals("POST")) {
                res.sendError(405);
                return;
            }
            String body = signed(api.handle(path, params, files, req.getRemoteAddr()));
            byte[] bytes = body.getBytes(StandardCharsets.US_ASCII);
            res.setContentType("application/json");
            res.setContentLength(bytes.length);
            res.getOutputStream().write(bytes);
        }
    }

    /**
     * The answer's text: {"status":…,"payload":…} with the signature last, SHA256withRSA over the text
     * without it, hex. Non-ASCII is written as \\u escapes so the signed bytes do not depend on a charset.
     */
    String signed(JSONObject[] answer) {
        String body = ascii("{\"status\":" + answer[0] + ",\"payload\":" + answer[1] + "}");
        try {
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(signingKeys.getPrivate());
            signature.update(body.getBytes(StandardCharsets.US_ASCII));
            StringBuilder hex = new StringBuilder();
            for (byte b : signature.sign()) hex.append(String.format("%02x", b));
            return body.substring(0, body.length() - 1) + ",\"signature\":\"" + hex + "\"}";
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String ascii(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            if (c < 0x7f) sb.append(c);
            else sb.append(String.format("\\u%04x", (int) c));
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------------------------------------
    // The push socket. Rooms: "user-<id>" and "device-<device id>", joined on "userid".

    private void onSocket(SocketIoSocket socket) {
        socket.on("userid", args -> {
            JSONObject data = args.length > 0 ? asObject(args[0]) : null;
            Api.Session session = data == null ? null
                    : api.socketRegistered(socket.getId(), data.optString("client_key"), data.optString("device_id"));
            if (session != null) socket.joinRoom("user-" + session.userId, "device-" + session.deviceId);
        });
        socket.on("started-typing", args -> {
            if (args.length >= 4) api.typing(socket.getId(), String.valueOf(args[2]), parseLong(args[3]));
        });
        socket.on("message_read", args -> {
            if (args.length >= 1) api.messageRead(socket.getId(), parseLong(args[0]));
        });
        socket.on("sentMissingKey", args -> {
            JSONObject data = args.length > 0 ? asObject(args[0]) : null;
            if (data != null) api.sentMissingKey(socket.getId(), data);
        });
        socket.on("key_sync_abort", args -> api.keySync(socket.getId(), "key_sync_abort", null));
        socket.on("key_sync_payload", args -> {
            JSONObject data = args.length > 2 ? asObject(args[2]) : null;
            api.keySync(socket.getId(), "key_sync_payload", data);
        });
        socket.on("disconnect", args -> api.socketClosed(socket.getId()));
    }

    private static JSONObject asObject(Object o) {
        if (o instanceof JSONObject) return (JSONObject) o;
        try {
            return new JSONObject(String.valueOf(o));
        } catch (Exception e) {
            return null;
        }
    }

    private static long parseLong(Object o) {
        try {
            return Long.parseLong(String.valueOf(o));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** Events leave on one thread, after the state change that caused them, in order. */
    void emitToRoom(String room, String event, Object... args) {
        emitter.execute(() -> {
            try {
                sockets.broadcast(room, event, args);
            } catch (RuntimeException ignored) {
            }
        });
    }
}
