/*
 * Stand-in for the explanation web service behind Utils.fetchExplain (not available here): a small
 * HTTP server on this machine that answers GET /explain/<lang>/<text> with the file
 * <dir>/<lang>/<text>.txt, and 404 when there is none.
 * Run: java -cp target/classes explainservice.ExplainServer <port> <dir>
 */
package explainservice;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class ExplainServer {

    public static HttpServer start(int port, File dir) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/explain/", exchange -> {
            // The path arrives decoded: /explain/<lang>/<text>
            String[] parts = exchange.getRequestURI().getPath().split("/", 4);
            File file = parts.length == 4 ? new File(new File(dir, parts[2]), parts[3] + ".txt") : null;
            byte[] body = file != null && file.isFile()
                    ? Files.readAllBytes(file.toPath()) : null;
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                try (OutputStream os = exchange.getResponseBody()) {
                    os.write(body);
                }
            }
            exchange.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Explanation service on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }
}
