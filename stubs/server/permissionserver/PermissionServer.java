/*
 * Stand-in for the permission-list server that KEY.api names (it can't be reached from here): a
 * small HTTP server on loopback that answers every request with the JSON file it is given, such as
 * stubs/server/permissions.json. The start and the tests run it and point KEY.api at url().
 */
package permissionserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

public class PermissionServer {
    private final HttpServer server;
    private volatile Path file;

    public PermissionServer(Path file) throws IOException {
        this.file = file;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = Files.readAllBytes(this.file);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    /**
     * Serves another file from the next request on, as when the server's list is updated.
     */
    public void serve(Path file) {
        this.file = file;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/antivirus/permissons_get.php";
    }

    public void stop() {
        server.stop(0);
    }
}
