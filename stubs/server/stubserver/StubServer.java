package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * Stand-in for every server the app calls (content API, live list, CMCC platform, portal sign-in, user
 * API, gifts, recharge): none of them may be contacted. It runs in-process on a loopback port and the
 * JVM's proxy settings point at it, so it reads each request's absolute URL and answers by path,
 * whatever the host. A CONNECT is answered with 200 and then TLS, with the key pair the build makes
 * (target/stub-server.p12). Answers are computed from the JSON files in stubs/server/data and from
 * what earlier requests stored.
 */
public class StubServer {

    /** One endpoint. */
    public interface Route {
        Response handle(Request request) throws Exception;
    }

    private static final Gson GSON = new Gson();

    private final Map<String, Route> routes = new ConcurrentHashMap<String, Route>();
    private final Map<String, Route> prefixRoutes = new ConcurrentHashMap<String, Route>();
    private final Map<String, JsonElement> data = new ConcurrentHashMap<String, JsonElement>();
    private final File dataDir;
    private final File keyStore;
    private ServerSocket serverSocket;
    private SSLContext sslContext;

    public StubServer(File baseDir) {
        dataDir = new File(baseDir, "stubs/server/data");
        keyStore = new File(baseDir, "target/stub-server.p12");
        // The endpoints, by area.
        Catalog catalog = Catalog.register(this);
        BrowseRoutes.register(this, catalog);
        HomeRoutes.register(this, catalog);
        DetailRoutes.register(this, catalog);
        LiveRoutes.register(this, catalog);
        UserRoutes.register(this);
    }

    /** Registers a route by path, the same for every host. */
    public void route(String path, Route route) {
        routes.put(path, route);
    }

    /** Registers a route for every path that starts with the prefix. */
    public void prefixRoute(String prefix, Route route) {
        prefixRoutes.put(prefix, route);
    }

    /** The parsed JSON file stubs/server/data/name.json. */
    public JsonElement data(String name) {
        JsonElement element = data.get(name);
        if (element == null) {
            try {
                InputStreamReader reader = new InputStreamReader(
                        new FileInputStream(new File(dataDir, name + ".json")), StandardCharsets.UTF_8);
                try {
                    element = JsonParser.parseReader(reader);
                } finally {
                    reader.close();
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            data.put(name, element);
        }
        return element;
    }

    public int start() throws IOException {
        serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!serverSocket.isClosed()) {
                    try {
                        final Socket socket = serverSocket.accept();
                        Thread worker = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                serve(socket);
                            }
                        }, "stub-server-connection");
                        worker.setDaemon(true);
                        worker.start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        }, "stub-server");
        acceptor.setDaemon(true);
        acceptor.start();
        return serverSocket.getLocalPort();
    }

    private void serve(Socket socket) {
        try {
            InputStream in = new BufferedInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            String scheme = "http";
            String tunnelHost = null;
            while (true) {
                String line = readLine(in);
                if (line == null || line.isEmpty()) {
                    break;
                }
                String[] parts = line.split(" ");
                Map<String, String> headers = readHeaders(in);
                if (parts[0].equals("CONNECT")) {
                    out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                    out.flush();
                    tunnelHost = parts[1].split(":")[0];
                    SSLSocket ssl = (SSLSocket) sslContext().getSocketFactory().createSocket(
                            socket, tunnelHost, socket.getPort(), true);
                    ssl.setUseClientMode(false);
                    in = new BufferedInputStream(ssl.getInputStream());
                    out = ssl.getOutputStream();
                    scheme = "https";
                    continue;
                }
                String target = parts[1];
                if (!target.startsWith("http")) {
                    String host = tunnelHost != null ? tunnelHost : headers.get("host");
                    target = scheme + "://" + host + target;
                }
                // Only a body given by Content-Length is read. HTTP/1.1 servers must also accept a
                // chunked request body (Transfer-Encoding: chunked); here such a body reaches the
                // route as empty, so form parameters sent that way are lost.
                byte[] body = readBody(in, headers);
                Request request = new Request(parts[0], URI.create(target), headers, body);
                Response response = dispatch(request);
                response.write(out);
                // Each connection gets only one answered request, after any CONNECT, and then the
                // socket closes. An HTTP/1.1 server keeps a connection open by default.
                // Response.write sends Connection: close, so the client opens a new connection,
                // and for HTTPS a new tunnel, for every request.
                break;
            }
        } catch (Exception e) {
            // The client went away or sent what this server does not read.
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
            }
        }
    }

    private Response dispatch(Request request) {
        Route route = routes.get(request.path);
        for (Map.Entry<String, Route> prefix : prefixRoutes.entrySet()) {
            if (route == null && request.path.startsWith(prefix.getKey())) {
                route = prefix.getValue();
            }
        }
        if (route == null) {
            return Response.status(404, "no route for " + request.path);
        }
        try {
            return route.handle(request);
        } catch (Exception e) {
            return Response.status(500, String.valueOf(e));
        }
    }

    private synchronized SSLContext sslContext() throws Exception {
        if (sslContext == null) {
            KeyStore store = KeyStore.getInstance("PKCS12");
            FileInputStream in = new FileInputStream(keyStore);
            try {
                store.load(in, "changeit".toCharArray());
            } finally {
                in.close();
            }
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(store, "changeit".toCharArray());
            sslContext = SSLContext.getInstance("TLS");
            sslContext.init(factory.getKeyManagers(), null, null);
        }
        return sslContext;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') {
                break;
            }
            if (c != '\r') {
                line.write(c);
            }
        }
        if (c == -1 && line.size() == 0) {
            return null;
        }
        return new String(line.toByteArray(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> readHeaders(InputStream in) throws IOException {
        Map<String, String> headers = new HashMap<String, String>();
        String line;
        while ((line = readLine(in)) != null && !line.isEmpty()) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
            }
        }
        return headers;
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        String length = headers.get("content-length");
        if (length == null) {
            return new byte[0];
        }
        byte[] body = new byte[Integer.parseInt(length)];
        int read = 0;
        while (read < body.length) {
            int n = in.read(body, read, body.length - read);
            if (n < 0) {
                break;
            }
            read += n;
        }
        return body;
    }

    /** What a route gets: the method, the path, the headers, the query and form parameters. */
    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, String> headers;
        public final Map<String, String> query;
        public final Map<String, String> form;

        Request(String method, URI uri, Map<String, String> headers, byte[] body) {
            this.method = method;
            this.path = uri.getRawPath();
            this.headers = headers;
            this.query = parse(uri.getRawQuery());
            String type = headers.get("content-type");
            this.form = type != null && type.startsWith("application/x-www-form-urlencoded")
                    ? parse(new String(body, StandardCharsets.UTF_8)) : new HashMap<String, String>();
        }

        /** A parameter from the query, else from the form body. */
        public String param(String name) {
            String value = query.get(name);
            return value != null ? value : form.get(name);
        }

        public String cookie(String name) {
            String cookies = headers.get("cookie");
            if (cookies != null) {
                for (String pair : cookies.split(";")) {
                    String[] kv = pair.trim().split("=", 2);
                    if (kv.length == 2 && kv[0].equals(name)) {
                        return kv[1];
                    }
                }
            }
            return null;
        }

        private static Map<String, String> parse(String encoded) {
            Map<String, String> params = new LinkedHashMap<String, String>();
            if (encoded == null || encoded.isEmpty()) {
                return params;
            }
            for (String pair : encoded.split("&")) {
                String[] kv = pair.split("=", 2);
                try {
                    params.put(URLDecoder.decode(kv[0], "UTF-8"),
                            kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                } catch (Exception e) {
                    params.put(kv[0], kv.length > 1 ? kv[1] : "");
                }
            }
            return params;
        }
    }

    /** An answer: status, content type, body and extra headers. */
    public static class Response {
        final int status;
        final String contentType;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<String, String>();

        public Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Response json(Object value) {
            return new Response(200, "application/json; charset=utf-8", GSON.toJson(value).getBytes(StandardCharsets.UTF_8));
        }

        public static Response html(String text) {
            return new Response(200, "text/html; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        public static Response bytes(String contentType, byte[] body) {
            return new Response(200, contentType, body);
        }

        public static Response status(int status, String text) {
            return new Response(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        public Response header(String name, String value) {
            headers.put(name, value);
            return this;
        }

        void write(OutputStream out) throws IOException {
            StringBuilder head = new StringBuilder();
            head.append("HTTP/1.1 ").append(status).append(status < 400 ? " OK" : " Error").append("\r\n");
            head.append("Content-Type: ").append(contentType).append("\r\n");
            head.append("Content-Length: ").append(body.length).append("\r\n");
            head.append("Connection: close\r\n");
            for (Map.Entry<String, String> header : headers.entrySet()) {
                head.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n");
            }
            head.append("\r\n");
            out.write(head.toString().getBytes(StandardCharsets.UTF_8));
            out.write(body);
            out.flush();
        }
    }
}
