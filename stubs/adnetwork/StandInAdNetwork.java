// Stand-in for the ad network's server: serves the controller page (stubs/adnetwork/mobileController.html, itself a
// plain stand-in) that the web controller downloads.
package adnetwork;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class StandInAdNetwork {
    public static final String PAGE = "mobileController.html";
    private final HttpServer server;

    /** Binds 127.0.0.1 on a free port and points the controller download (system property) at its page. */
    public static StandInAdNetwork start() throws IOException {
        StandInAdNetwork s = new StandInAdNetwork();
        System.setProperty("bridge.controller.url", "http://127.0.0.1:" + s.server.getAddress().getPort() + "/" + PAGE);
        return s;
    }

    public void stop() {
        server.stop(0);
        System.clearProperty("bridge.controller.url");
    }

    private StandInAdNetwork() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    private void serve(HttpExchange exchange) throws IOException {
        boolean page = exchange.getRequestURI().getPath().equals("/" + PAGE);
        byte[] body = page ? Files.readAllBytes(new File("stubs/adnetwork/" + PAGE).toPath()) : new byte[0];
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(page ? 200 : 404, page ? body.length : -1);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
