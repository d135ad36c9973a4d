// Stand-in for the Aliyun OSS service: path-style objects kept under a folder, on loopback.
package oss.server;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Ignores authorization headers and serves every non-PUT method as a read, whereas OSS checks
 * request signatures and also supports deleting objects.
 */
public class OSSServer {
    public volatile int requests;
    private final HttpServer server;

    public OSSServer(int port, File folder) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            requests++;
            File object = new File(folder, exchange.getRequestURI().getPath());
            if (exchange.getRequestMethod().equals("PUT")) {
                object.getParentFile().mkdirs();
                Files.copy(exchange.getRequestBody(), object.toPath(), StandardCopyOption.REPLACE_EXISTING);
                exchange.sendResponseHeaders(200, -1);
            } else if (object.isFile()) {
                exchange.sendResponseHeaders(200, object.length());
                Files.copy(object.toPath(), exchange.getResponseBody());
            } else {
                byte[] body = "<Error><Code>NoSuchKey</Code></Error>".getBytes();
                exchange.sendResponseHeaders(404, body.length);
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        new OSSServer(Integer.parseInt(args[0]), new File(args[1]));
    }
}
