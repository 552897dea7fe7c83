// Part of the stand-in for the app's backend server, which can't be had here: one parsed HTTP request
// (query string, JSON, form or multipart body) with typed access to its parameters.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

final class Req {
    final String method, path, base;
    final Map<String, String> q = new HashMap<>();
    final Map<String, byte[]> parts = new HashMap<>();
    JsonObject body = new JsonObject();

    Req(String method, String path, String query, String host, String type, byte[] raw) {
        this.method = method;
        this.path = path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
        this.base = "http://" + host + "/";
        form(query);
        String t = type == null ? "" : type.toLowerCase();
        if (raw.length == 0) return;
        if (t.startsWith("multipart/")) multipart(raw, type.replaceAll("(?i).*boundary=\"?([^\";]+)\"?.*", "$1"));
        else if (t.contains("x-www-form-urlencoded")) form(new String(raw, StandardCharsets.UTF_8));
        else {
            try {
                JsonElement e = JsonParser.parseString(new String(raw, StandardCharsets.UTF_8));
                if (e.isJsonObject()) body = e.getAsJsonObject();
            } catch (RuntimeException ignored) {
            }
        }
    }

    private void form(String s) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            String k = dec(i < 0 ? kv : kv.substring(0, i)), v = i < 0 ? "" : dec(kv.substring(i + 1));
            q.put(k, v);
        }
    }

    private static String dec(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private void multipart(byte[] raw, String boundary) {
        String all = new String(raw, StandardCharsets.ISO_8859_1);
        for (String p : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int h = p.indexOf("\r\n\r\n");
            if (h < 0) continue;
            String head = p.substring(0, h);
            String name = head.replaceAll("(?is).*name=\"([^\"]*)\".*", "$1");
            if (name.equals(head)) continue;
            String val = p.substring(h + 4);
            if (val.endsWith("\r\n")) val = val.substring(0, val.length() - 2);
            byte[] bytes = val.getBytes(StandardCharsets.ISO_8859_1);
            parts.put(name, bytes);
            if (!head.toLowerCase().contains("filename=")) q.put(name, new String(bytes, StandardCharsets.UTF_8));
        }
    }

    /** A parameter from the JSON body, else from the query, form or multipart text; null when absent. */
    String s(String k) {
        JsonElement e = body.get(k);
        if (e != null && e.isJsonPrimitive()) {
            JsonPrimitive p = e.getAsJsonPrimitive();
            if (p.isNumber() && p.getAsDouble() == Math.rint(p.getAsDouble())) return String.valueOf(p.getAsLong());
            return p.getAsString();
        }
        if (e != null && e.isJsonObject() && e.getAsJsonObject().has("id")) return e.getAsJsonObject().get("id").getAsString();
        String v = q.get(k);
        if (v != null && v.length() > 1 && v.startsWith("\"") && v.endsWith("\"")) v = JsonParser.parseString(v).getAsString();
        return v;
    }

    boolean has(String k) {
        String v = s(k);
        return v != null && !v.trim().isEmpty();
    }

    int i(String k, int def) {
        double d = d(k, Double.NaN);
        return Double.isNaN(d) ? def : (int) d;
    }

    double d(String k, double def) {
        try {
            return Double.parseDouble(s(k).trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    JsonArray a(String k) {
        JsonElement e = body.get(k);
        if (e != null && e.isJsonArray()) return e.getAsJsonArray();
        JsonArray r = new JsonArray();
        if (e != null && !e.isJsonNull()) r.add(e);
        return r;
    }

    /** Bytes of an uploaded picture: a file part as is, or a (JSON-quoted) base64 text as the app sends it. */
    byte[] file(String k) {
        byte[] b = parts.get(k);
        String text = b == null ? s(k) : new String(b, StandardCharsets.UTF_8).trim();
        if (text == null || text.isEmpty()) return b;
        if (text.startsWith("\"")) text = JsonParser.parseString(text).getAsString();
        try {
            if (text.matches("[A-Za-z0-9+/=\\s_-]+")) return Base64.getMimeDecoder().decode(text.replace('-', '+').replace('_', '/'));
        } catch (IllegalArgumentException ignored) {
        }
        return b != null ? b : text.getBytes(StandardCharsets.UTF_8);
    }
}
