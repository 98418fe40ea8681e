// Stand-in for the app's content server (RockClockApplication.configurationUrl and messagesUrl),
// which can't be had here. It answers GET /api/v1/configuration/android with configuration.json
// and GET /api/v1/messages/ with messages.json from the folder it is given, and serves any other
// path as a file from that folder (hero images, message media). A missing file answers 404.
package com.raltebex.contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class ContentServer {

    /** Starts serving the folder on the address (port 0 takes a free port) and returns the server. */
    public static HttpServer start(InetSocketAddress address, File folder) throws IOException {
        final File root = folder.getCanonicalFile();
        HttpServer server = HttpServer.create(address, 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                String name = path.equals("/api/v1/configuration/android") ? "configuration.json"
                        : path.equals("/api/v1/messages/") ? "messages.json" : path.substring(1);
                File file = new File(root, name).getCanonicalFile();
                if (!exchange.getRequestMethod().equals("GET") || !file.isFile()
                        || !file.toPath().startsWith(root.toPath())) {
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
                }
                byte[] body = Files.readAllBytes(file.toPath());
                if (name.endsWith(".json")) {
                    exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                }
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        server.start();
        return server;
    }

    /** Arguments: port and folder. It serves on every address of this machine until stopped. */
    public static void main(String[] args) throws IOException {
        HttpServer server = start(new InetSocketAddress(Integer.parseInt(args[0])), new File(args[1]));
        System.out.println("Content server stand-in on port " + server.getAddress().getPort() + ", serving " + args[1]);
    }
}
