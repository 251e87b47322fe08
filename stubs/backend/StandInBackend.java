// Stand-in for the app's backend HTTP API and Tenor's API: a local server whose content comes from stubs/backend/content.json.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.crypto.Cipher;
import javax.imageio.ImageIO;

/**
 * Answers the calls the app's client makes, computed from the request and content.json: faces are the centre square of
 * an uploaded image, swaps draw the user's face image into each person's box (ffmpeg overlays it on videos), free swaps
 * and faces are kept per instance id (read from the id1 auth header). Media it lists are plain-colour images and
 * videos made on request from their names ("/media/rrggbb-WxH.ext").
 */
public class StandInBackend implements HttpHandler {
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private final HttpServer server;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final String host;
    private final KeyPair keys;
    private final File dir = Files.createTempDirectory("backend").toFile();
    private final JsonObject content;
    private final Map<String, JsonObject> videos = new ConcurrentHashMap<>(), images = new ConcurrentHashMap<>(),
        collections = new ConcurrentHashMap<>();
    private final List<JsonObject> gifs = new ArrayList<>();
    private final int freeSwaps, pageSize;
    private final long recoveryMs;
    private final Map<String, Face> faces = new ConcurrentHashMap<>();
    private final Map<String, Future<String>> swaps = new ConcurrentHashMap<>();
    private final Map<String, List<Long>> swapTimes = new ConcurrentHashMap<>();
    private final AtomicInteger ids = new AtomicInteger();
    private volatile double lastSwapSeconds;
    private volatile int failStatus;
    private volatile String failBody, failCall;

    private static class Face {
        final String instance;
        final List<String> versions;
        final BufferedImage image;

        Face(String instance, List<String> versions, BufferedImage image) {
            this.instance = instance;
            this.versions = versions;
            this.image = image;
        }
    }

    private static class Fail extends Exception {
        final int status;
        final Object body;

        Fail(int status, Object body) {
            this.status = status;
            this.body = body;
        }
    }

    /** Binds 127.0.0.1 on a free port and points the client's base URLs (system properties) at it. */
    public static StandInBackend start() throws Exception {
        StandInBackend b = new StandInBackend();
        System.setProperty("backend.base.url", b.host + "/api/swap");
        System.setProperty("tenor.base.url", b.host + "/tenor/v1");
        return b;
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
        System.clearProperty("backend.base.url");
        System.clearProperty("tenor.base.url");
        for (File f : dir.listFiles()) f.delete();
        dir.delete();
    }

    /** Test hook: the next call answers this status and body. */
    public void failNext(int status, String body) {
        failNext("", status, body);
    }

    /** Test hook: the next call whose path ends with call answers this status and body. */
    public void failNext(String call, int status, String body) {
        failBody = body;
        failCall = call;
        failStatus = status;
    }

    private StandInBackend() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        host = "http://127.0.0.1:" + server.getAddress().getPort();
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(2048);
        keys = g.generateKeyPair();
        String text = new String(Files.readAllBytes(new File("stubs/backend/content.json").toPath()), StandardCharsets.UTF_8);
        content = JsonParser.parseString(text.replace("$HOST", host)).getAsJsonObject();
        index(content.get("tabs"));
        index(content.get("videos"));
        freeSwaps = content.get("free_swaps").getAsInt();
        pageSize = content.get("page_size").getAsInt();
        recoveryMs = content.get("recovery_seconds").getAsLong() * 1000;
        server.createContext("/", this);
        server.setExecutor(pool);
        server.start();
    }

    private void index(JsonElement e) {
        if (e.isJsonArray()) for (JsonElement c : e.getAsJsonArray()) index(c);
        if (!e.isJsonObject()) return;
        JsonObject o = e.getAsJsonObject();
        if (o.has("video_id") && o.has("mp4_url")) videos.put(s(o, "video_id"), o);
        if (o.has("tags")) gifs.add(o);
        if (o.has("image_id")) images.put(s(o, "image_id"), o);
        if (o.has("item_type")) collections.put(s(o, "id"), o);
        for (Map.Entry<String, JsonElement> c : o.entrySet()) index(c.getValue());
    }

    @Override
    public void handle(HttpExchange x) throws IOException {
        int status = 200;
        Object out;
        try {
            if (failStatus != 0 && x.getRequestURI().getPath().endsWith(failCall)) {
                status = failStatus;
                failStatus = 0;
                throw new Fail(status, failBody);
            }
            out = route(x, x.getRequestMethod(), x.getRequestURI().getPath(), query(x.getRequestURI().getRawQuery()));
        } catch (Fail f) {
            status = f.status;
            out = f.body;
        } catch (Exception e) {
            status = 500;
            out = e.toString();
        }
        byte[] b = out instanceof byte[] ? (byte[]) out : (out instanceof String ? (String) out : GSON.toJson(out)).getBytes(StandardCharsets.UTF_8);
        String type = out instanceof byte[] ? URLConnection.guessContentTypeFromName(x.getRequestURI().getPath()) : null;
        x.getResponseHeaders().set("Content-Type", type != null ? type : out instanceof String ? "text/plain" : "application/json");
        x.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        try (OutputStream o = x.getResponseBody()) {
            o.write(b);
        }
    }

    private Object route(HttpExchange exchange, String method, String path, Map<String, String> query) throws Exception {
        String[] seg = path.split("/");
        String last = seg[seg.length - 1];
        if (path.startsWith("/media/")) return Files.readAllBytes(media(last).toPath());
        if (path.startsWith("/files/")) {
            File f = new File(dir, last);
            if (method.equals("PUT")) Files.write(f.toPath(), read(exchange.getRequestBody()));
            if (!f.isFile()) throw new Fail(404, "not found");
            return method.equals("PUT") ? "" : Files.readAllBytes(f.toPath());
        }
        // Trending here is every tenor entry from content.json, in file order, because the empty
        // string is contained in any tag list. Tenor's own trending feed is ranked by current
        // popularity. The key parameter that Tenor's API requires is never read by this stub.
        if (path.equals("/tenor/v1/trending")) return tenor(tenorMatching(""), query);
        if (path.equals("/api/swap/tenor/search")) return tenor(tenorMatching(query.get("query")), query);
        // Suggestions here are only the tags of matching tenor entries that contain q,
        // deduplicated in first-seen order. Tenor derives its suggestions from its own search
        // data, so the terms returned will differ from the real service.
        if (path.equals("/tenor/v1/search_suggestions")) {
            Set<String> terms = new LinkedHashSet<>();
            for (JsonObject t : tenorMatching(query.get("q"))) {
                for (JsonElement tag : t.getAsJsonArray("tags")) if (tag.getAsString().contains(query.get("q"))) terms.add(tag.getAsString());
            }
            return obj("results", new ArrayList<>(terms).subList(0, Math.min(terms.size(), Integer.parseInt(query.getOrDefault("limit", "50")))));
        }
        String call = path.replaceFirst("^/api/swap/v1/", "");
        if (call.equals("get-public-key")) {
            String b64 = Base64.getMimeEncoder(64, "\n".getBytes()).encodeToString(keys.getPublic().getEncoded());
            return "-----BEGIN PUBLIC KEY-----\n" + b64 + "\n-----END PUBLIC KEY-----";
        }
        if (call.startsWith("localization/")) {
            String c = Locale.forLanguageTag(last).getCountry().toLowerCase(Locale.US);
            return obj("country", c.isEmpty() ? "zz" : c);
        }
        if (call.equals("index/layout/tabs")) {
            List<Object> tabs = new ArrayList<>();
            for (JsonElement t : content.getAsJsonArray("tabs")) {
                JsonObject tab = t.getAsJsonObject().deepCopy();
                tab.remove("content");
                tabs.add(tab);
            }
            return obj("tabs", tabs);
        }
        if (call.startsWith("index/layout/tabs/")) {
            for (JsonElement t : content.getAsJsonArray("tabs")) {
                if (!s(t.getAsJsonObject(), "id").equals(last)) continue;
                JsonObject tab = t.getAsJsonObject().deepCopy();
                for (JsonElement c : tab.getAsJsonArray("content")) {
                    JsonObject o = c.getAsJsonObject().getAsJsonObject("content");
                    if (!o.has("items")) continue;
                    o.addProperty("page_count", (o.getAsJsonArray("items").size() + pageSize - 1) / pageSize);
                    o.add("items", GSON.toJsonTree(page(o.getAsJsonArray("items"), 0)));
                }
                return obj("id", tab.get("id"), "content", tab.get("content"));
            }
            throw new Fail(404, "no tab " + last);
        }
        if (call.startsWith("index/layout/collection/")) {
            JsonObject c = collections.get(last);
            if (c == null) throw new Fail(404, "no collection " + last);
            // Pages count from 1, as the client does: page 1 is the one the tab brings.
            return page(c.getAsJsonArray("items"), Math.max(0, Integer.parseInt(query.getOrDefault("p", "1")) - 1));
        }
        if (call.equals("tag-list")) {
            Set<String> tags = new LinkedHashSet<>();
            for (JsonObject g : gifs) for (JsonElement t : g.getAsJsonArray("tags")) tags.add(t.getAsString());
            return tags;
        }
        if (call.startsWith("video/byTag/") || call.startsWith("video/byKeyword/")) {
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject g : gifs) {
                for (JsonElement t : g.getAsJsonArray("tags")) {
                    String tag = t.getAsString().toLowerCase(Locale.US), w = last.toLowerCase(Locale.US);
                    if (call.startsWith("video/byTag/") ? tag.equals(w) : tag.contains(w)) {
                        found.add(g);
                        break;
                    }
                }
            }
            return found;
        }
        if (call.equals("getsignedurl")) {
            return host + "/files/" + UUID.randomUUID() + "." + query.get("extension") + "?signature=" + UUID.randomUUID();
        }
        JsonObject body = method.equals("POST") ? body(exchange) : new JsonObject();
        if (call.equals("faceversions")) {
            Map<String, Object> r = new LinkedHashMap<>();
            for (JsonElement id : body.getAsJsonArray("face_ids")) {
                Face f = faces.get(id.getAsString());
                r.put(id.getAsString(), f == null ? new ArrayList<String>() : f.versions);
            }
            return r;
        }
        if (call.equals("remove-face")) {
            faces.remove(s(body, "face_id"));
            return "";
        }
        // The rest are the calls made with the auth headers.
        if (!path.matches("/api/swap/(v1/(mobileHello|remove-user-data)|v2/(account_status|add_image|add_tenor_video|swap_video(/.*)?)"
            + "|[^/]+/(addvideo|swapimage))")) throw new Fail(404, "no such call: " + method + " " + path);
        String instance = instance(exchange);
        if (call.equals("mobileHello")) {
            return obj("customer_user_id", body.getAsJsonArray("purchases").size() == 0 ? null : "customer-" + instance);
        }
        if (call.equals("remove-user-data")) {
            faces.values().removeIf(f -> f.instance.equals(instance));
            swapTimes.remove(instance);
            return "";
        }
        if (path.equals("/api/swap/v2/account_status")) {
            List<Long> used = used(instance);
            synchronized (used) {
                return obj("is_bro", false, "allow_swap", used.size() < freeSwaps,
                    "swap_limits", obj("recovery_time", recovery(used)));
            }
        }
        if (path.equals("/api/swap/v2/add_image")) {
            BufferedImage img = ImageIO.read(local(s(body, "image_path")));
            if (img == null || Math.min(img.getWidth(), img.getHeight()) < 64) throw new Fail(412, obj("error", obj("code", 0)));
            int[] r = box(img.getWidth(), img.getHeight(), 0, 1);
            String id = "face" + ids.incrementAndGet();
            List<String> versions = Arrays.asList(s(body, "version"));
            faces.put(id, new Face(instance, versions, img.getSubimage(r[0], r[1], r[2], r[2])));
            Object face = obj("id", id, "bbox", new int[][] {{r[0], r[1]}, {r[0] + r[2], r[1] + r[2]}}, "face_versions", versions,
                "parrent_id", "");
            return obj("imageInfo", obj("width", img.getWidth(), "height", img.getHeight(), "is_selfie", body.get("is_selfie"),
                "faces", obj("0", face)));
        }
        if (path.matches("/api/swap/[^/]+/addvideo")) return addVideo(s(body, "video_path"));
        if (path.equals("/api/swap/v2/add_tenor_video")) return addVideo(s(body, "source"));
        if (path.matches("/api/swap/[^/]+/swapimage")) {
            JsonObject item = images.get(s(body, "image_id"));
            if (item == null) throw new Fail(404, "no image " + s(body, "image_id"));
            BufferedImage target = ImageIO.read(local(s(item, "image_url")));
            countSwap(instance, body);
            BufferedImage result = compose(target, item.getAsJsonArray("persons"), body);
            String id = "swap" + ids.incrementAndGet();
            ImageIO.write(result, "jpeg", new File(dir, id + ".jpeg"));
            return obj("success", true, "image_id", s(body, "image_id"), "swapped_image_id", id, "time_to_wait", 0, "imageInfo",
                obj("id", id, "image_path", host + "/files/" + id + ".jpeg", "has_watermark", body.get("has_watermark")));
        }
        if (path.equals("/api/swap/v2/swap_video")) {
            JsonObject video = videos.get(s(body, "video_id"));
            if (video == null) throw new Fail(404, "no video " + s(body, "video_id"));
            File src = local(s(video, "mp4_url"));
            int[] size = probe(src);
            countSwap(instance, body);
            BufferedImage overlay = compose(new BufferedImage(size[0], size[1], BufferedImage.TYPE_INT_ARGB),
                video.getAsJsonArray("persons"), body);
            String id = "swap" + ids.incrementAndGet();
            File png = new File(dir, id + ".png"), mp4 = new File(dir, id + ".mp4");
            ImageIO.write(overlay, "png", png);
            swaps.put(id, pool.submit(() -> {
                long start = System.nanoTime();
                run("ffmpeg", "-y", "-loglevel", "error", "-i", src.getPath(), "-i", png.getPath(), "-filter_complex", "overlay",
                    "-pix_fmt", "yuv420p", mp4.getPath());
                lastSwapSeconds = (System.nanoTime() - start) / 1e9;
                return host + "/files/" + mp4.getName();
            }));
            // The wait it gives is twice its last video swap's time, at least 3 s.
            if (body.get("async").getAsBoolean())
                return obj("videoInfo", null, "time_to_wait", Math.max(3, (int) Math.ceil(2 * lastSwapSeconds)), "swapped_video_id", id);
            swaps.get(id).get();
            return swapStatus(id);
        }
        return swapStatus(last);
    }

    /** Processing until the video is made, then its path. */
    private Object swapStatus(String id) throws Exception {
        Future<String> job = swaps.get(id);
        if (job == null) throw new Fail(404, "no swap " + id);
        boolean done = job.isDone();
        return obj("videoInfo", done ? obj("id", id, "video_path", job.get()) : null, "time_to_wait", done ? 0 : 1, "swapped_video_id", id);
    }

    /**
     * Registers an uploaded or listed video with one person in its centre, its preview cut from the first frame; a video
     * under 64 px a side has no person, as an image that small has no face.
     */
    private Object addVideo(String url) throws Exception {
        File src = local(url);
        int[] size;
        try {
            size = probe(src);
        } catch (IOException e) {
            throw new Fail(451, "Unable to decode");
        }
        String id = "video" + ids.incrementAndGet();
        int[] r = box(size[0], size[1], 0, 1);
        List<Object> persons = new ArrayList<>();
        if (Math.min(size[0], size[1]) >= 64) {
            run("ffmpeg", "-y", "-loglevel", "error", "-i", src.getPath(), "-frames:v", "1", "-vf",
                "crop=" + r[2] + ":" + r[2] + ":" + r[0] + ":" + r[1], new File(dir, id + "-0.jpg").getPath());
            persons.add(obj("person_id", id + "-0", "preview_url", host + "/files/" + id + "-0.jpg"));
        }
        JsonObject video = GSON.toJsonTree(obj("id", id, "video_path", url, "mp4_url", url, "width", size[0], "height", size[1],
            "persons", persons)).getAsJsonObject();
        videos.put(id, video);
        return obj("videoInfo", video);
    }

    /**
     * Counts a swap, or answers 460 once the instance has used its free swaps (nobody is bro here); a swap that brings a
     * rewarded ad's token (response_identifier) goes past the limit.
     */
    private void countSwap(String instance, JsonObject body) throws Fail {
        JsonElement token = body.get("response_identifier");
        if (token != null && token.isJsonPrimitive() && !token.getAsString().isEmpty()) return;
        List<Long> used = used(instance);
        synchronized (used) {
            if (used.size() >= freeSwaps) {
                Map<String, Object> limit = recovery(used);
                limit.put("is_bro", false);
                throw new Fail(460, limit);
            }
            used.add(System.currentTimeMillis());
        }
    }

    /** The user's faces drawn into each mapped person's box, with a bar across the bottom for the watermark. */
    private BufferedImage compose(BufferedImage base, JsonArray persons, JsonObject body) throws Fail {
        int w = base.getWidth(), h = base.getHeight();
        BufferedImage out = new BufferedImage(w, h, base.getType() == BufferedImage.TYPE_INT_ARGB ? base.getType() : BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        g.setComposite(AlphaComposite.Src);
        g.drawImage(base, 0, 0, null);
        JsonObject mapping = body.getAsJsonObject("facemapping");
        for (int i = 0; i < persons.size(); i++) {
            JsonArray mapped = mapping.getAsJsonArray(s(persons.get(i).getAsJsonObject(), "person_id"));
            if (mapped == null || mapped.size() == 0) continue;
            Face face = faces.get(mapped.get(0).getAsString());
            if (face == null) throw new Fail(457, "Add a new face");
            int[] r = box(w, h, i, persons.size());
            g.drawImage(face.image, r[0], r[1], r[2], r[2], null);
        }
        if (body.get("has_watermark").getAsBoolean()) {
            g.setColor(Color.WHITE);
            g.fillRect(0, h - h / 10, w, h / 10);
        }
        g.dispose();
        return out;
    }

    /** Person i of n stands in the i-th of n columns: a centred square, half the column's smaller side. */
    private static int[] box(int w, int h, int i, int n) {
        int side = Math.min(w / n, h) / 2;
        return new int[] {w * (2 * i + 1) / (2 * n) - side / 2, (h - side) / 2, side};
    }

    private List<Long> used(String instance) {
        List<Long> used = swapTimes.computeIfAbsent(instance, k -> new ArrayList<>());
        long now = System.currentTimeMillis();
        synchronized (used) {
            used.removeIf(t -> t + recoveryMs <= now);
        }
        return used;
    }

    /** Seconds until the oldest swap counted comes back, and until all do. */
    private Map<String, Object> recovery(List<Long> used) {
        long now = System.currentTimeMillis();
        return obj("next_recovery", used.isEmpty() ? 0 : (used.get(0) + recoveryMs - now) / 1000,
            "full_recovery", used.isEmpty() ? 0 : (used.get(used.size() - 1) + recoveryMs - now) / 1000);
    }

    /** The instance id inside id1 ("android:5:ssaid:ts:instanceId:aesKey:iv", RSA-OAEP with this server's key); else 401. */
    private String instance(HttpExchange x) throws Fail {
        try {
            Cipher c = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding");
            c.init(Cipher.DECRYPT_MODE, keys.getPrivate());
            String id1 = x.getRequestHeaders().getFirst("id1");
            return new String(c.doFinal(Base64.getDecoder().decode(id1)), StandardCharsets.UTF_8).split(":")[4];
        } catch (Exception e) {
            throw new Fail(401, "no valid auth");
        }
    }

    private List<JsonObject> tenorMatching(String words) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement t : content.getAsJsonArray("tenor")) {
            if (t.getAsJsonObject().get("tags").toString().toLowerCase(Locale.US).contains(words.toLowerCase(Locale.US))) {
                found.add(t.getAsJsonObject());
            }
        }
        return found;
    }

    /** One page from pos ("" = 0); next is the following pos, or "0" after the last page. */
    private Object tenor(List<JsonObject> all, Map<String, String> q) {
        int pos = q.getOrDefault("pos", "").isEmpty() ? 0 : Integer.parseInt(q.get("pos"));
        int end = Math.min(all.size(), pos + (q.containsKey("limit") ? Integer.parseInt(q.get("limit")) : pageSize));
        return obj("next", end < all.size() ? String.valueOf(end) : "0", "results", all.subList(Math.min(pos, end), end));
    }

    private List<JsonElement> page(JsonArray items, int p) {
        List<JsonElement> all = new ArrayList<>();
        items.forEach(all::add);
        int from = Math.min(all.size(), p * pageSize);
        return all.subList(from, Math.min(all.size(), from + pageSize));
    }

    /** A plain-colour image or 1 s video, made once from its name: "rrggbb-WxH.jpg|png|gif|webp|mp4". */
    private synchronized File media(String name) throws Exception {
        File f = new File(dir, "media-" + name);
        Matcher mm = Pattern.compile("(\\p{XDigit}{6})-(\\d+)x(\\d+)\\.(jpg|png|gif|webp|mp4)").matcher(name);
        if (f.isFile()) return f;
        if (!mm.matches()) throw new Fail(404, "no media " + name);
        int w = Integer.parseInt(mm.group(2)), h = Integer.parseInt(mm.group(3));
        if (mm.group(4).equals("mp4") || mm.group(4).equals("webp")) {
            run("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "color=c=0x" + mm.group(1) + ":s=" + w + "x" + h + ":d=1:r=10",
                "-pix_fmt", mm.group(4).equals("mp4") ? "yuv420p" : "yuva420p", "-loop", "0", f.getPath());
        } else {
            BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(new Color(Integer.parseInt(mm.group(1), 16)));
            g.fillRect(0, 0, w, h);
            g.dispose();
            ImageIO.write(img, mm.group(4).equals("jpg") ? "jpeg" : mm.group(4), f);
        }
        return f;
    }

    /** The file behind a URL this server handed out. */
    private File local(String url) throws Exception {
        String path = url.startsWith(host) ? url.substring(host.length()).replaceFirst("\\?.*", "") : "";
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (path.startsWith("/media/")) return media(name);
        if (path.startsWith("/files/") && new File(dir, name).isFile()) return new File(dir, name);
        throw new Fail(404, "not on this server: " + url);
    }

    private static int[] probe(File f) throws Exception {
        String[] wh = run("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries", "stream=width,height", "-of", "csv=p=0",
            f.getPath()).trim().split(",");
        return new int[] {Integer.parseInt(wh[0]), Integer.parseInt(wh[1])};
    }

    private static String run(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(read(p.getInputStream()), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) throw new IOException(cmd[0] + " failed: " + out);
        return out;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static JsonObject body(HttpExchange x) throws IOException {
        JsonElement e = JsonParser.parseString(new String(read(x.getRequestBody()), StandardCharsets.UTF_8));
        return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw != null) for (String kv : raw.split("&")) {
            String[] p = kv.split("=", 2);
            q.put(URLDecoder.decode(p[0], "UTF-8"), p.length > 1 ? URLDecoder.decode(p[1], "UTF-8") : "");
        }
        return q;
    }

    private static String s(JsonObject o, String key) {
        return o.get(key).getAsString();
    }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }
}
