/*
 * Stand-in for the library's web services (the server the app calls through api_server_path).
 * A small HTTP service on this machine's loopback that answers the calls the app makes (the api_* paths of the
 * app's src/main/res/values/server.xml), computing each reply from the request and the data files under
 * src/main/resources/data. The comments name the calls by group: A resources update, B sign-in and account,
 * C checkouts and renewal, D reservations, E my lists, F catalogue search, details, copies and covers,
 * G new additions and user book lists, H library information, maps and photos, I book dispenser,
 * J notifications, K payments, M e-mail reminder, N suggestions; the number is the call's place in its group.
 * Run alone: see the README.
 */
package stubs.libraryservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class LibraryService {
    public static final int PORT = 18765;
    public static final String BASE = "http://127.0.0.1:" + PORT + "/";

    /** One call of the protocol: computes a reply from the request. */
    public interface Call {
        Reply handle(Request request) throws Exception;
    }

    /** A parsed request: path without the leading slashes, query and form fields (repeated names kept). */
    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, List<String>> params = new LinkedHashMap<>();
        public final Map<String, List<String>> headers;
        public final byte[] body;

        Request(String method, String path, Map<String, List<String>> headers, byte[] body) {
            this.method = method;
            this.path = path;
            this.headers = headers;
            this.body = body;
        }

        /** First value of a field, "" when absent. */
        public String get(String name) {
            List<String> values = params.get(name);
            return values == null || values.isEmpty() || values.get(0) == null ? "" : values.get(0);
        }

        /** Every value of a repeated field. */
        public List<String> all(String name) {
            List<String> values = params.get(name);
            return values == null ? new ArrayList<>() : values;
        }
    }

    /** A reply: status, content type and body. */
    public static class Reply {
        public final int status;
        public final String contentType;
        public final byte[] body;

        public Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Reply xml(String xml) {
            return new Reply(200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply html(String html) {
            return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply bytes(String contentType, byte[] body) {
            return new Reply(200, contentType, body);
        }

        public static Reply notFound() {
            return new Reply(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static LibraryService running;
    /** Test hook: the last request of each path (no leading slash) since the service started. */
    public static final Map<String, Request> lastRequests = new ConcurrentHashMap<>();
    private final Map<String, Call> calls = new LinkedHashMap<>();
    private HttpServer server;

    /** Registers a call under its path (no leading slash). */
    public void on(String path, Call call) {
        calls.put(path.replaceAll("^/+", ""), call);
    }

    private void registerAll() {
        Patrons.register(this);
        Catalogue.register(this);
        LibraryInfo.register(this);
    }

    /** Starts the service once (fresh data each start); later calls return the running one. */
    public static synchronized LibraryService start() throws IOException {
        if (running != null) {
            return running;
        }
        LibraryService service = new LibraryService();
        lastRequests.clear();
        service.registerAll();
        service.server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        service.server.setExecutor(Executors.newFixedThreadPool(8));
        service.server.createContext("/", service::serve);
        service.server.start();
        running = service;
        return service;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.server.stop(0);
            running = null;
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String path = exchange.getRequestURI().getRawPath().replaceAll("/+", "/").replaceAll("^/", "");
            Request request = new Request(exchange.getRequestMethod(), path,
                    exchange.getRequestHeaders(), readAll(exchange.getRequestBody()));
            parse(exchange.getRequestURI().getRawQuery(), request.params);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type == null || type.toLowerCase().contains("x-www-form-urlencoded")) {
                parse(new String(request.body, StandardCharsets.UTF_8), request.params);
            }
            lastRequests.put(path, request);
            Call call = calls.get(path);
            reply = call == null ? Reply.notFound() : call.handle(request);
        } catch (Exception e) {
            e.printStackTrace();
            reply = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private static void parse(String encoded, Map<String, List<String>> into) {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            into.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    /** Lines of a data file under resources/data. */
    static List<String> lines(String name) {
        List<String> lines = new ArrayList<>();
        try (InputStream in = LibraryService.class.getResourceAsStream("/data/" + name)) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                lines.add(line);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return lines;
    }

    /** XML-escapes text for an element or attribute. */
    public static String esc(String text) {
        if (text == null) {
            return "";
        }
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("library service on " + BASE);
    }
}
