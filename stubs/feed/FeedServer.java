/*
 * The server starts as soon as it is built, bound to 127.0.0.1. Port 0 takes a free port, which
 * port() reports, and stop(0) closes it without waiting for open exchanges.
 */
package feed;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * A stand-in for the scores feed's server, which can't be had here. A request whose path ends in
 * NAME.php gets the file NAME.json of the data folder, read afresh each time, so an edited file
 * shows on the next refresh. Anything else is 404. Requests come through the app's HTTP proxy
 * setting, so the URI is absolute and only its path is looked at.
 */
public class FeedServer {

    private final File dataDir;
    private final HttpServer server;

    public FeedServer(File dataDir, int port) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        File file = new File(dataDir, name.replaceAll("\\.php$", "") + ".json");
        byte[] body;
        int status = 200;
        if (name.endsWith(".php") && file.isFile()) {
            body = Files.readAllBytes(file.toPath());
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        } else {
            status = 404;
            body = ("no feed " + name + "\n").getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        }
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        File dir = new File(args.length > 0 ? args[0] : "stubs/feed/data");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 0;
        FeedServer feed = new FeedServer(dir, port);
        System.out.println("Feed stand-in on 127.0.0.1:" + feed.port() + " serving " + dir);
    }
}
