/*
 * Part of the stand-in office server (see OfficeServer): one request's parameters, from the
 * query string, a url-encoded form, a multipart body (text, JSON literals and files) or a JSON body.
 */
package com.nortetix.oa.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class Request {

    /** One multipart part: a text value, or a file when fileName is set. */
    public static class Part {
        public String fileName;
        public byte[] data;
    }

    private final Map<String, String> params = new HashMap<>();
    private final Map<String, Part> files = new HashMap<>();
    private final Gson gson;
    private String body;

    Request(HttpExchange ex, Gson gson) throws IOException {
        this.gson = gson;
        parseForm(ex.getRequestURI().getRawQuery());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] raw = OfficeServer.readAll(ex.getRequestBody());
        if (type == null || raw.length == 0) return;
        if (type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(raw, StandardCharsets.UTF_8));
        } else if (type.startsWith("multipart/")) {
            parseMultipart(raw, type.substring(type.indexOf("boundary=") + 9));
        } else {
            body = new String(raw, StandardCharsets.UTF_8);
        }
    }

    /** A parameter as sent, or null; a JSON string literal loses its quotes. */
    public String s(String name) {
        String v = params.get(name);
        if (v != null && v.length() > 1 && v.startsWith("\"") && v.endsWith("\"")) return gson.fromJson(v, String.class);
        return v;
    }

    public int i(String name) {
        String v = s(name);
        return v == null || v.isEmpty() ? 0 : (int) Double.parseDouble(v);
    }

    public double d(String name) {
        String v = s(name);
        return v == null || v.isEmpty() ? 0 : Double.parseDouble(v);
    }

    public boolean b(String name) {
        return Boolean.parseBoolean(s(name));
    }

    public Part file(String name) {
        return files.get(name);
    }

    public <T> T body(Class<T> cls) {
        return gson.fromJson(body, cls);
    }

    private void parseForm(String form) throws IOException {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private void parseMultipart(byte[] raw, String boundary) {
        byte[] delimiter = ("--" + boundary.replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(raw, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length + 2;
            int next = indexOf(raw, delimiter, start);
            if (next < 0) break;
            int headerEnd = indexOf(raw, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String headers = new String(raw, start, headerEnd - start, StandardCharsets.UTF_8);
            byte[] value = Arrays.copyOfRange(raw, headerEnd + 4, next - 2);
            String name = attribute(headers, "name");
            String fileName = attribute(headers, "filename");
            if (fileName != null) {
                Part part = new Part();
                part.fileName = fileName;
                part.data = value;
                files.put(name, part);
            } else {
                params.put(name, new String(value, StandardCharsets.UTF_8));
            }
            at = next;
        }
    }

    private static String attribute(String headers, String key) {
        String marker = " " + key + "=\"";
        int i = headers.indexOf(marker);
        if (i < 0) marker = ";" + key + "=\"";
        i = headers.indexOf(marker);
        if (i < 0) return null;
        int from = i + marker.length();
        return headers.substring(from, headers.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
