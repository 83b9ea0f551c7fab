// Stand-in for Instagram's public web pages, for tests and tries on this machine: a small HTTP
// server on 127.0.0.1 that serves one folder. /NAME/ is a profile page whose og:image is NAME.jpg;
// /p/CODE/ (and /reel/, /tv/) is a post page whose og:video is CODE.mp4, else whose og:image is
// CODE.jpg; /FILE is that file. Anything the folder does not hold is 404.
package com.norvanor.instamate.standin;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class InstagramServer {

    /** Serves the folder on the port (0 for a free one) and returns the started server. */
    public static HttpServer start(File folder, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        server.createContext("/", exchange -> {
            String[] path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/");
            String name = path[path.length - 1];
            byte[] body = null;
            if (path.length == 1 && new File(folder, name).isFile()) {
                body = Files.readAllBytes(new File(folder, name).toPath());
            } else if (path.length == 1 && new File(folder, name + ".jpg").isFile()) {
                body = page(base, "image", name + ".jpg");
            } else if (path.length == 2 && path[0].matches("p|reel|tv")) {
                if (new File(folder, name + ".mp4").isFile()) {
                    body = page(base, "video", name + ".mp4");
                } else if (new File(folder, name + ".jpg").isFile()) {
                    body = page(base, "image", name + ".jpg");
                }
            }
            exchange.sendResponseHeaders(body == null ? HttpURLConnection.HTTP_NOT_FOUND : HttpURLConnection.HTTP_OK, body == null ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (body != null) {
                    out.write(body);
                }
            }
        });
        server.start();
        return server;
    }

    static byte[] page(String base, String kind, String file) {
        return ("<html><head><meta property=\"og:" + kind + "\" content=\"" + base + file + "\"></head></html>").getBytes();
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("instagram.url=http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }
}
