/*
 * Serves the files under one folder over HTTP on the loopback interface only. It answers 404 for
 * anything else and for any path containing "..", and it replaces every ${base} in .xml files with
 * its own address. close() stops it at once.
 */
package net.fennelia.stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for the module download server: serves the files of one folder over HTTP on this
 * machine (loopback only). The catalogs (bibles.xml, commentaries.xml, dictionaries.xml,
 * lexicons.xml, books.xml, devotionals.xml, in the format DownloadResourcesList reads) are served
 * with ${base} replaced by the server's own address, so that their module urls point back at it.
 * The audio Bible list, audiobibles.xml, names each audio Bible's folder (path), which holds one
 * file a chapter, BOOK/CHAPTER.mp3 (stubs/catalog/audio/kjv, written by tools/make_audio.py).
 *
 * Run: java stubs/net/fennelia/stubs/DownloadServer.java FOLDER [PORT], then point the app's
 * AppSettings.catalogAddress at the address it prints.
 */
public final class DownloadServer implements AutoCloseable {
    private final HttpServer server;
    /** The catalog address: http://127.0.0.1:PORT/ */
    public final String base;

    public DownloadServer(File folder, int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        server.createContext("/", exchange -> {
            // Only the files in the folder and its subfolders.
            String name = exchange.getRequestURI().getPath().substring(1);
            File file = new File(folder, name);
            byte[] body = new byte[0];
            int status = 404;
            if (!name.contains("..") && file.isFile()) {
                body = Files.readAllBytes(file.toPath());
                if (name.endsWith(".xml")) {
                    body = new String(body, StandardCharsets.UTF_8).replace("${base}", base).getBytes(StandardCharsets.UTF_8);
                }
                status = 200;
            }
            exchange.sendResponseHeaders(status, body.length > 0 ? body.length : -1);
            try (OutputStream output = exchange.getResponseBody()) {
                output.write(body);
            }
        });
        server.start();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        DownloadServer server = new DownloadServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("Serving " + args[0] + " at " + server.base);
    }
}
