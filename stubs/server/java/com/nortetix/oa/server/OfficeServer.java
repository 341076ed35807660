/*
 * Stand-in for the office server the app talks to (no copy of it can be had here).
 * A small HTTP server on 127.0.0.1 that serves the endpoints of the app's rest/*API interfaces
 * from memory: what the app posts is kept, returned, counted and moved through its statuses.
 * Seed data (what a user could not enter through the app) is read from stubs/server/seed.json.
 * Uploaded files are kept in a temporary folder and served back at the paths the app builds.
 * Start alone with: java ... com.nortetix.oa.server.OfficeServer [port]   (default 9010)
 */
package com.nortetix.oa.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class OfficeServer {

    /** One endpoint: what it returns is sent as JSON. */
    public interface Endpoint {
        Object handle(Request r) throws IOException;
    }

    public final Gson gson = new GsonBuilder().create();
    public Data data;
    public final File files;
    private final Map<String, Endpoint> routes = new HashMap<>();
    private final HttpServer http;
    private final AtomicInteger inFlight = new AtomicInteger();
    private final AtomicInteger served = new AtomicInteger();
    /** Its access log, as a web server writes one: the method and URL of each request. */
    public final List<String> log = Collections.synchronizedList(new ArrayList<>());

    public OfficeServer(int port) throws IOException {
        files = Files.createTempDirectory("oa-server").toFile();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool());
        reset();
    }

    /** Forgets everything posted: back to the seed. */
    public void reset() throws IOException {
        synchronized (this) {
            data = Data.load(gson);
            log.clear();
            routes.clear();
            register();
        }
    }

    private void register() {
        UserEndpoints.register(this);
        PurchaseEndpoints.register(this);
        ExpenseEndpoints.register(this);
        ContractEndpoints.register(this);
        BorrowEndpoints.register(this);
        TaskEndpoints.register(this);
        MeetingEndpoints.register(this);
        PatrolEndpoints.register(this);
    }

    public static OfficeServer start(int port) throws IOException {
        OfficeServer server = new OfficeServer(port);
        server.http.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("oa.port", 9010);
        OfficeServer server = start(port);
        System.out.println("Office server at " + server.url());
    }

    /** The address the app's Constant.BASE_URL must be set to (system property oa.server). */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** Registers an endpoint under its path below /api, matched without regard to case. */
    public void route(String path, Endpoint endpoint) {
        routes.put(path.toLowerCase(Locale.ROOT), endpoint);
    }

    /** Keeps an uploaded file and returns its path relative to the web root. */
    public String keep(String folder, Request.Part part) throws IOException {
        if (part == null || part.data == null) return null;
        File dir = new File(files, "Upload/" + folder);
        dir.mkdirs();
        String name = System.nanoTime() + "_" + part.fileName.replaceAll("[^A-Za-z0-9._-]", "_");
        Files.write(new File(dir, name).toPath(), part.data);
        return "Upload/" + folder + "/" + name;
    }

    /** Requests being answered now, and answered so far: tests wait until both stand still. */
    public int inFlight() {
        return inFlight.get();
    }

    public int served() {
        return served.get();
    }

    private void serve(HttpExchange ex) throws IOException {
        inFlight.incrementAndGet();
        log.add(ex.getRequestMethod() + " " + ex.getRequestURI());
        try {
            String path = ex.getRequestURI().getPath();
            if (path.toLowerCase(Locale.ROOT).startsWith("/api/")) {
                Endpoint endpoint = routes.get(path.substring(4).toLowerCase(Locale.ROOT));
                if (endpoint == null) {
                    send(ex, 404, "text/plain", ("no endpoint " + path).getBytes(StandardCharsets.UTF_8));
                    return;
                }
                Request request = new Request(ex, gson);
                Object result;
                synchronized (this) {
                    result = endpoint.handle(request);
                }
                send(ex, 200, "application/json; charset=UTF-8", gson.toJson(result).getBytes(StandardCharsets.UTF_8));
            } else {
                serveFile(ex, URLDecoder.decode(path.substring(1), "UTF-8"));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
            served.incrementAndGet();
            inFlight.decrementAndGet();
        }
    }

    private void serveFile(HttpExchange ex, String rel) throws IOException {
        if (rel.startsWith("icons/")) {
            send(ex, 200, "image/png", icon(rel));
            return;
        }
        File file = new File(files, rel);
        if (rel.startsWith("docs/")) file = Data.seedFile(rel);
        if (rel.contains("..") || !file.isFile()) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        String type = rel.endsWith(".png") ? "image/png" : rel.endsWith(".pdf") ? "application/pdf"
                : rel.endsWith(".jpg") || rel.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream";
        send(ex, 200, type, Files.readAllBytes(file.toPath()));
    }

    /** A 48x48 PNG of one solid colour taken from the name's hash, mid-dark so it shows on white. */
    private static byte[] icon(String name) throws IOException {
        int hash = name.hashCode();
        int[] pixels = new int[48 * 48];
        Arrays.fill(pixels, (40 + (hash & 0x7F)) << 16 | (40 + (hash >> 8 & 0x7F)) << 8 | (40 + (hash >> 16 & 0x7F)));
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, 48, 48, pixels, 0, 48);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }
}
