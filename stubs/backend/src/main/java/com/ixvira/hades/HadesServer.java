/*
 * Stand-in for the app's backend ("hades"), used for runs and tests: a small HTTP server (JDK
 * com.sun.net.httpserver + Gson) on 127.0.0.1 with routing, the JSON envelope
 * {status, error, data}, sessions (header "sid"), uploads under /hades/upload/ and the WeChat
 * unified-order address /pay/unifiedorder. Every answer is computed from the in-memory State.
 */
package com.ixvira.hades;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class HadesServer {

    public interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** An answer with status "error" and this message. */
    public static class ApiError extends RuntimeException {
        public ApiError(String message) {
            super(message);
        }
    }

    /** A non-envelope answer (files, XML, pages). */
    static class Raw {
        final String type;
        final byte[] body;

        Raw(String type, byte[] body) {
            this.type = type;
            this.body = body;
        }
    }

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    static final int PAGE_SIZE = 10;
    private static final Pattern REF = Pattern.compile("upload/[A-Za-z0-9._-]+");
    private static final Pattern OWN_URL = Pattern.compile("^https?://[^/]+/hades/");

    private final List<Object[]> routes = new ArrayList<>();
    private final State state;
    private HttpServer http;
    private ExecutorService pool;

    private HadesServer(State state) {
        this.state = state;
        QuestionHandlers.register(this);
        ExpertHandlers.register(this);
        UserHandlers.register(this);
        MessageHandlers.register(this);
        PayHandlers.register(this);
    }

    public static void main(String[] args) {
        HadesServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        System.out.println("hades stand-in on http://localhost:" + s.port() + "/hades/");
    }

    /** Starts a server with fresh state from the seed; port 0 picks a free port. */
    public static HadesServer start(int port) {
        HadesServer s = new HadesServer(State.load());
        s.placeholders();
        try {
            s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        s.pool = Executors.newCachedThreadPool();
        s.http.setExecutor(s.pool);
        s.http.createContext("/", s::exchange);
        s.http.start();
        return s;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public State state() {
        return state;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** Opens a session for a seeded (or created) user and returns its sid. */
    public String openSession(int userId) {
        synchronized (state) {
            if (state.user(userId) == null) throw new IllegalArgumentException("no user " + userId);
            String sid = UUID.randomUUID().toString().replace("-", "");
            state.sessions.put(sid, userId);
            return sid;
        }
    }

    void route(String method, String pattern, Handler h) {
        routes.add(new Object[]{method, Pattern.compile(pattern), h});
    }

    /** One request: what a handler reads. */
    public static class Req {
        public final String method, path, body, base;
        public final Headers headers;
        public final Map<String, String> query, form;
        public final State.User viewer;
        final Map<String, String> outHeaders = new LinkedHashMap<>();
        final byte[] raw;
        Matcher m;

        Req(HttpExchange ex, String path, byte[] raw, State state) {
            this.method = ex.getRequestMethod();
            this.path = path;
            this.raw = raw;
            this.headers = ex.getRequestHeaders();
            this.body = new String(raw, StandardCharsets.UTF_8);
            this.query = parseForm(ex.getRequestURI().getRawQuery());
            String type = headers.getFirst("Content-Type");
            this.form = type != null && type.startsWith("application/x-www-form-urlencoded")
                    ? parseForm(body) : new HashMap<String, String>();
            String host = headers.getFirst("Host");
            this.base = "http://" + (host == null ? "localhost" : host) + "/hades/";
            String sid = headers.getFirst("sid");
            Integer uid = sid == null ? null : state.sessions.get(sid);
            this.viewer = uid == null ? null : state.user(uid);
        }

        public String p(int group) {
            return m.group(group);
        }

        public long id(int group) {
            return Long.parseLong(m.group(group));
        }

        public String header(String name) {
            return headers.getFirst(name);
        }

        /** A form field, else a query parameter. */
        public String param(String name) {
            String v = form.get(name);
            return v != null ? v : query.get(name);
        }

        public int intParam(String name, int def) {
            String v = param(name);
            if (v == null || v.isEmpty()) return def;
            try {
                return (int) Double.parseDouble(v);
            } catch (NumberFormatException e) {
                throw new ApiError("参数错误：" + name);
            }
        }

        public int page() {
            return Math.max(1, intParam("page", 1));
        }

        public JsonObject json() {
            JsonObject o = body.isEmpty() ? null : GSON.fromJson(body, JsonObject.class);
            if (o == null) throw new ApiError("参数错误");
            return o;
        }

        public State.User me() {
            if (viewer == null) throw new ApiError("请先登录");
            return viewer;
        }

        public int meId() {
            return viewer == null ? 0 : viewer.id;
        }

        /** An absolute URL under this server for a stored reference. */
        public String abs(String ref) {
            if (ref == null || ref.isEmpty() || ref.startsWith("http")) return ref;
            return base + ref;
        }
    }

    /** Stores a URL of this server as a reference relative to /hades/. */
    static String ref(String url) {
        return url == null ? null : OWN_URL.matcher(url.trim()).replaceFirst("");
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Map<String, Object> page(List<?> all, int page) {
        int from = Math.min(all.size(), (page - 1) * PAGE_SIZE);
        int to = Math.min(all.size(), from + PAGE_SIZE);
        return map("total", all.size(), "totalPage", (all.size() + PAGE_SIZE - 1) / PAGE_SIZE,
                "result", new ArrayList<>(all.subList(from, to)));
    }

    static Map<String, String> parseForm(String s) {
        Map<String, String> out = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return out;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            try {
                out.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (Exception e) {
                out.put(k, v);
            }
        }
        return out;
    }

    private void exchange(HttpExchange ex) throws IOException {
        try {
            byte[] raw = readAll(ex.getRequestBody());
            String path = ex.getRequestURI().getPath();
            if (path.equals("/pay/unifiedorder")) {
                Raw xml;
                synchronized (state) {
                    xml = PayHandlers.unifiedOrder(state, new String(raw, StandardCharsets.UTF_8));
                }
                send(ex, 200, xml.type, xml.body);
                return;
            }
            if (!path.startsWith("/hades/")) {
                envelope(ex, 404, "error", "接口不存在", null);
                return;
            }
            String sub = path.substring("/hades/".length());
            if (sub.equals("upload/file") && ex.getRequestMethod().equals("POST")) {
                Req r;
                synchronized (state) {
                    r = new Req(ex, sub, raw, state);
                }
                String url;
                try {
                    url = upload(r);
                } catch (ApiError e) {
                    envelope(ex, 200, "error", e.getMessage(), null);
                    return;
                }
                envelope(ex, 200, "success", null, url);
                return;
            }
            if (sub.startsWith("upload/") && ex.getRequestMethod().equals("GET")) {
                byte[] file;
                synchronized (state) {
                    file = state.files.get(sub);
                }
                if (file == null) envelope(ex, 404, "error", "文件不存在", null);
                else send(ex, 200, contentType(sub), file);
                return;
            }
            for (Object[] route : routes) {
                Matcher m = ((Pattern) route[1]).matcher(sub);
                if (!route[0].equals(ex.getRequestMethod()) || !m.matches()) continue;
                Object data;
                Req r;
                try {
                    synchronized (state) {
                        r = new Req(ex, sub, raw, state);
                        r.m = m;
                        data = ((Handler) route[2]).handle(r);
                    }
                } catch (ApiError e) {
                    envelope(ex, 200, "error", e.getMessage(), null);
                    return;
                }
                for (Map.Entry<String, String> h : r.outHeaders.entrySet()) {
                    ex.getResponseHeaders().set(h.getKey(), h.getValue());
                }
                if (data instanceof Raw) send(ex, 200, ((Raw) data).type, ((Raw) data).body);
                else envelope(ex, 200, "success", null, data);
                return;
            }
            envelope(ex, 404, "error", "接口不存在", null);
        } catch (Exception e) {
            e.printStackTrace();
            envelope(ex, 500, "error", "服务器错误", null);
        }
    }

    private void envelope(HttpExchange ex, int code, String status, String error, Object data) throws IOException {
        String json = GSON.toJson(map("status", status, "error", error, "data", data));
        send(ex, code, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static String contentType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".mp3")) return "audio/mpeg";
        if (n.endsWith(".amr")) return "audio/amr";
        return "application/octet-stream";
    }

    /**
     * POST upload/file, multipart: "fileFolder" names the kind, "file" the bytes (the first
     * such part is kept). Answers the stored file's URL.
     */
    private String upload(Req r) {
        String type = r.header("Content-Type");
        Matcher bm = type == null ? null : Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (bm == null || !bm.find()) throw new ApiError("请上传文件");
        byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        String folder = "file", filename = null;
        byte[] file = null;
        int pos = indexOf(r.raw, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length + 2;
            int next = indexOf(r.raw, delim, start);
            if (next < 0 || start >= r.raw.length) break;
            int headEnd = indexOf(r.raw, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > next) break;
            String head = new String(r.raw, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(r.raw, headEnd + 4, Math.max(headEnd + 4, next - 2));
            Matcher name = Pattern.compile("[;\\s]name=\"([^\"]*)\"").matcher(head);
            Matcher fn = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            String partName = name.find() ? name.group(1) : "";
            if (partName.equals("fileFolder")) folder = new String(content, StandardCharsets.UTF_8).replaceAll("[^A-Za-z0-9_]", "");
            if (partName.equals("file") && file == null) {
                file = content;
                filename = fn.find() ? fn.group(1) : "";
            }
            pos = next;
        }
        if (file == null || file.length == 0) throw new ApiError("请上传文件");
        synchronized (state) {
            r.me();
            String ext = filename.lastIndexOf('.') >= 0 ? filename.substring(filename.lastIndexOf('.')).toLowerCase() : "";
            if (!ext.matches("\\.[a-z0-9]{1,5}")) ext = ".bin";
            String ref = "upload/" + (folder.isEmpty() ? "file" : folder) + "-" + state.newId() + ext;
            state.files.put(ref, file);
            return r.abs(ref);
        }
    }

    private static int indexOf(byte[] data, byte[] pat, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) if (data[i + j] != pat[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** Small playable/decodable bytes for every upload/ reference in the seed. */
    private void placeholders() {
        InputStream in = HadesServer.class.getResourceAsStream("/hades-seed.json");
        String seed = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        Matcher m = REF.matcher(seed);
        while (m.find()) {
            String ref = m.group();
            if (!state.files.containsKey(ref)) state.files.put(ref, placeholder(ref));
        }
    }

    static byte[] placeholder(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".mp3")) {
            // MPEG-1 Layer III frames, 128 kbit/s, 44.1 kHz, mono, silent: about two seconds.
            byte[] out = new byte[417 * 77];
            for (int f = 0; f < 77; f++) {
                out[f * 417] = (byte) 0xFF;
                out[f * 417 + 1] = (byte) 0xFB;
                out[f * 417 + 2] = (byte) 0x90;
                out[f * 417 + 3] = (byte) 0xC4;
            }
            return out;
        }
        if (n.endsWith(".png") || n.endsWith(".jpg") || n.endsWith(".jpeg")) {
            BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            Color c = new Color(Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.35f, 0.9f));
            for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) img.setRGB(x, y, c.getRGB());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, n.endsWith(".png") ? "png" : "jpg", out);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return out.toByteArray();
        }
        return new byte[0];
    }
}
