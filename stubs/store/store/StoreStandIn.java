/*
 * Stand-in for the store's web pages (https://play.google.com/store/apps/details?id=<pkg>) and for
 * the icon host (https://apps.example/...), which can't be reached here. An HTTP server on
 * 127.0.0.1 answers a details page holding "Current Version", the version listed for the package
 * and "Requires Android"; 404 for a package it doesn't list; and the bytes of each icon added.
 * A URL stream handler sends the app's https URLs for those two hosts to it, so the app's code
 * stays as it is. Used by the start class and the tests only.
 */
package store;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StoreStandIn {
    /**
     * The handler can be set once per JVM, so it reads the port of the newest stand-in from here.
     */
    private static final String PORT = "store.standin.port";
    private final HttpServer server;
    private final Map<String, String> versions = new ConcurrentHashMap<>();
    private final Map<String, byte[]> icons = new ConcurrentHashMap<>();

    public StoreStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::answer);
        server.start();
        System.setProperty(PORT, String.valueOf(server.getAddress().getPort()));
        try {
            URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new Redirect() : null);
        } catch (Error alreadySet) {
            // An earlier stand-in in this JVM set it; it reads the port above.
        }
    }

    public void listApp(String packageName, String version) {
        versions.put(packageName, version);
    }

    public void addIcon(String path, byte[] image) {
        icons.put(path, image);
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        byte[] body = icons.get(path);
        if ("/store/apps/details".equals(path) && query != null) {
            for (String param : query.split("&")) {
                String version = param.startsWith("id=") ? versions.get(param.substring(3)) : null;
                if (version != null) {
                    body = ("<html><body><div>Current Version</div><span>" + version
                            + "</span><div>Requires Android</div></body></html>").getBytes(StandardCharsets.UTF_8);
                }
            }
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
        }
        exchange.close();
    }

    private static class Redirect extends URLStreamHandler {
        @Override
        protected URLConnection openConnection(URL url) throws IOException {
            if (!"play.google.com".equals(url.getHost()) && !"apps.example".equals(url.getHost())) {
                throw new IOException("No network here for " + url);
            }
            return new URL("http", "127.0.0.1", Integer.getInteger(PORT), url.getFile()).openConnection();
        }
    }
}
