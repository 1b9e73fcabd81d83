/*
 * Runs an HTTP server on the loopback address that answers each request with whatever a
 * test-supplied function returns for it, so a test can dictate reply bodies and headers. The
 * handler records the request first, then runs the script, copies the reply's headers, and sends
 * the body with status 200. The constructor starts the server, and stop must be called to release
 * the port.
 */
package com.zenvovex;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.function.Function;

/**
 * A tiny loopback server for the transport rules the stand-in never shows (103, headers): each
 * request gets what the script returns for it, and is recorded.
 */
class ScriptedServer {

    /** What the script answers: a body and the headers to send with it. */
    static final class Reply {
        final String body;
        final Map<String, String> headers;

        Reply(String body, Map<String, String> headers) {
            this.body = body;
            this.headers = headers;
        }
    }

    /**
     * Each entry is the request path, followed by a space and the UTF-8 body when the body is not
     * empty. It is a CopyOnWriteArrayList because handler threads add entries while the test
     * thread reads them.
     */
    final List<String> requests = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    ScriptedServer(Function<HttpExchange, Reply> script) throws IOException {
        // Port 0 lets the system pick a free port, which baseUrl reads back. A backlog of 0 leaves
        // the queue length at the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Without an executor, exchanges would run on the server's own dispatcher thread; the
        // cached pool keeps concurrent requests from waiting behind one another.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            // The body is read before the script runs, so the script receives an exchange whose
            // request stream is already consumed.
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            requests.add(exchange.getRequestURI().getPath() + (body.isEmpty() ? "" : " " + body));
            Reply reply = script.apply(exchange);
            reply.headers.forEach((name, value) -> exchange.getResponseHeaders().add(name, value));
            byte[] bytes = reply.body.getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells HttpServer there is no body, whereas 0 would mean chunked. The
            // length is counted in UTF-8 bytes, not characters.
            exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    static Reply reply(String message) {
        // The message is inserted as raw JSON text, so reply("1") gives {"message":1}, and a
        // string value must carry its own quotes.
        return new Reply("{\"message\":" + message + "}", Map.of());
    }

    String baseUrl() {
        // The trailing slash lets callers append paths without a leading slash.
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    void stop() {
        // A delay of 0 closes the server without waiting for exchanges still in progress.
        server.stop(0);
    }
}
