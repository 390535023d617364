/*
 * Stand-in for the app's content server, written for this project from the app's own callers
 * (the URLs in com.apps.utils.AppConstants and the JSON its screens parse). JDK only.
 *
 * Start: java stubs/server/contentserver/ContentServer.java <port> <dataFolder>
 * It serves http://127.0.0.1:<port>/app/ ; point the app at it with -Dapp.base.url=that URL.
 * State lives in <dataFolder>/state.txt (same line format as stubs/server/seed.txt, which seeds a
 * new data folder) and media under <dataFolder>/images/.
 * Tests in the same JVM: ContentServer.start(port, folder) ... stop().
 */
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class ContentServer {

    /** Columns of each table, in the order state.txt writes them. */
    static final Map<String, String[]> COLS = new LinkedHashMap<>();

    static {
        COLS.put("app", new String[]{"app_name", "app_logo", "app_description", "app_version", "app_author",
                "app_contact", "app_email", "app_website", "app_privacy_policy", "app_developed_by"});
        COLS.put("category", new String[]{"kind", "cid", "category_name", "category_image"});
        COLS.put("wallpaper", new String[]{"id", "cid", "user_id", "user_name", "image", "tags", "total_views",
                "total_download"});
        COLS.put("video", new String[]{"id", "cid", "user_id", "user_name", "video_type", "video_title", "video_url",
                "video_id", "video_duration", "image", "tags", "total_views"});
        COLS.put("ringtone", new String[]{"id", "cid", "user_id", "user_name", "ringtone_type", "ringtone_title",
                "ringtone_url", "ringtone_duration", "image", "tags", "total_views", "total_download"});
        COLS.put("user", new String[]{"id", "name", "email", "password", "phone", "city", "address"});
        COLS.put("rating", new String[]{"post_type", "post_id", "device_id", "rate"});
        COLS.put("feedback", new String[]{"name", "email", "message"});
    }

    /** The text FragmentFeedBack looks for, spelled as it spells it. */
    static final String FEEDBACK_DONE = "Feedback succesfully submitted";
    static final String JSON = "application/json; charset=utf-8";

    final Map<String, List<Map<String, String>>> tables = new LinkedHashMap<>();
    final Path data;
    final Path images;
    final HttpServer server;
    final ExecutorService executor = Executors.newFixedThreadPool(4);
    /** Index of the next generated picture's colour. */
    int colour;

    public static void main(String[] args) throws Exception {
        start(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("Content server: http://127.0.0.1:" + args[0] + "/app/ (data in " + args[1] + ")");
    }

    public static ContentServer start(int port, Path dataFolder) throws IOException {
        return new ContentServer(port, dataFolder);
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    ContentServer(int port, Path dataFolder) throws IOException {
        data = dataFolder.toAbsolutePath().normalize();
        images = data.resolve("images");
        for (String t : COLS.keySet()) tables.put(t, new ArrayList<>());
        Path state = data.resolve("state.txt");
        if (Files.exists(state)) {
            load(state);
            colour = tables.values().stream().mapToInt(List::size).sum();
        } else {
            Path seed = Paths.get(System.getProperty("contentserver.seed", "stubs/server/seed.txt"));
            load(seed);
            seedMedia(seed.toAbsolutePath().getParent());
            save();
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/app/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    // ---------------------------------------------------------------- requests

    void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring("/app/".length());
            if (path.startsWith("images/")) {
                serveFile(ex, path.substring("images/".length()));
                return;
            }
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host != null ? host : "127.0.0.1:" + server.getAddress().getPort()) + "/app/";
            byte[] body = ex.getRequestMethod().equals("POST") ? ex.getRequestBody().readAllBytes() : null;
            // The fields of a form POST count as query fields; a password is taken from such a body
            // only, never from the URL.
            q.remove("password");
            String contentType = ex.getRequestHeaders().getFirst("Content-Type");
            if (body != null && contentType != null && contentType.startsWith("application/x-www-form-urlencoded"))
                q.putAll(query(new String(body, StandardCharsets.UTF_8)));
            Object answer;
            synchronized (this) {
                answer = route(path, q, base, body, ex.getRequestHeaders().getFirst("Content-Type"));
            }
            int code = answer == null ? 404 : 200;
            if (answer == null) answer = List.of(one("msg", "Unknown request"));
            send(ex, code, JSON, "{\"FUNDRIVE_APP\":" + json(answer) + "}");
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, JSON, "{\"FUNDRIVE_APP\":" + json(List.of(one("msg", "Server error: " + e))) + "}");
        }
    }

    /**
     * Uploads: a multipart POST (any file part; the app's wallpaper part is "wallpaper_image") to
     * api_wallpaper.php, api_video_upload.php or api_ringtone_upload.php answers the stored name
     * under wallpaper_image_name, video_file_name or ringtone_file_name. A GET of
     * api_wallpaper.php, api_video.php or api_ringtone.php with cat_id, user_id, user_name, tags and
     * that name (and for videos and ringtones optionally <kind>_title and <kind>_duration) files it
     * as a new item.
     */
    Object route(String path, Map<String, String> q, String base, byte[] body, String type) throws IOException {
        switch (path) {
            case "api.php": return api(q, base);
            case "api_rating.php": return rate(q);
            case "api_wallpaper.php": return body != null ? upload(body, type, "", "wallpaper_image_name") : file("wallpaper", q);
            case "api_video_upload.php": return upload(body, type, "videos/", "video_file_name");
            case "api_video.php": return file("video", q);
            case "api_ringtone_upload.php": return upload(body, type, "ringtones/", "ringtone_file_name");
            case "api_ringtone.php": return file("ringtone", q);
            case "user_register_api.php": return register(q);
            case "user_login_api.php": return login(q);
            case "user_profile_api.php": return profile(q);
            case "user_profile_update_api.php": return updateProfile(q);
            default: return null;
        }
    }

    /** api.php: the first query key names the request, e.g. wall_cat_id=3 or ringtone_latest. */
    Object api(Map<String, String> q, String base) {
        if (q.isEmpty()) return null;
        String key = q.keySet().iterator().next();
        String value = q.get(key);
        switch (key) {
            case "home":
                Map<String, Object> home = new LinkedHashMap<>();
                home.put("wallpaper_latest", render("wallpaper", latest("wallpaper"), base));
                home.put("video_latest", render("video", latest("video"), base));
                home.put("latest_ringtone", render("ringtone", latest("ringtone"), base));
                return home;
            case "app_details":
                return tables.get("app");
            case "feedback":
                return feedback(q);
        }
        int cut = key.indexOf('_');
        if (cut < 0) return null;
        String kind = kindOf(key.substring(0, cut));
        String what = key.substring(cut + 1);
        if (kind == null) return null;
        switch (what) {
            case "cat_list": {
                List<Object> out = new ArrayList<>();
                for (Map<String, String> c : tables.get("category")) {
                    if (!c.get("kind").equals(kind)) continue;
                    Map<String, String> o = new LinkedHashMap<>();
                    o.put("cid", c.get("cid"));
                    o.put("category_name", c.get("category_name"));
                    o.put("category_image", url(base, c.get("category_image")));
                    o.put("category_image_thumb", url(base, "thumbs/" + c.get("category_image")));
                    out.add(o);
                }
                return out;
            }
            case "cat_id": {
                List<Map<String, String>> items = new ArrayList<>();
                for (Map<String, String> r : latest(kind)) if (r.get("cid").equals(digits(value))) items.add(r);
                return render(kind, items, base);
            }
            case "latest": return render(kind, latest(kind), base);
            case "popular": {
                List<Map<String, String>> items = latest(kind);
                items.sort(Comparator.comparing((Map<String, String> r) -> num(r.get("total_views"))).reversed());
                return render(kind, items, base);
            }
            case "id": return count(kind, digits(value), "total_views", base);
            case "download_id": return kind.equals("video") ? null : count(kind, digits(value), "total_download", base);
            default: return null;
        }
    }

    static String kindOf(String prefix) {
        switch (prefix) {
            case "wall": case "wallpaper": return "wallpaper";
            case "video": return "video";
            case "ringtone": return "ringtone";
            default: return null;
        }
    }

    /** Newest first (highest id first). */
    List<Map<String, String>> latest(String kind) {
        List<Map<String, String>> items = new ArrayList<>(tables.get(kind));
        items.sort(Comparator.comparing((Map<String, String> r) -> num(r.get("id"))).reversed());
        return items;
    }

    /** Wallpaper, video and ringtone records with the keys the app's list screens read. */
    List<Object> render(String kind, List<Map<String, String>> items, String base) {
        List<Object> out = new ArrayList<>();
        for (Map<String, String> r : items) {
            Map<String, String> o = new LinkedHashMap<>(r);
            String image = o.remove("image");
            Map<String, String> c = category(kind, r.get("cid"));
            o.put("category_name", c == null ? "" : c.get("category_name"));
            o.put(kind + "_thumbnail_b", url(base, image));
            o.put(kind + "_thumbnail_s", url(base, "thumbs/" + image));
            o.put("rate_avg", average(kind, r.get("id")));
            if (kind.equals("video")) o.put("video_url", url(base, r.get("video_url")));
            if (kind.equals("ringtone")) o.put("ringtone_url", url(base, r.get("ringtone_url")));
            out.add(o);
        }
        return out;
    }

    Map<String, String> category(String kind, String cid) {
        for (Map<String, String> c : tables.get("category"))
            if (c.get("kind").equals(kind) && c.get("cid").equals(cid)) return c;
        return null;
    }

    Map<String, String> item(String kind, String id) {
        for (Map<String, String> r : tables.get(kind)) if (r.get("id").equals(id)) return r;
        return null;
    }

    /** wall_id, wall_download_id, ringtone_id, ringtone_download_id, video_id: one more view or download. */
    Object count(String kind, String id, String counter, String base) {
        Map<String, String> r = item(kind, id);
        if (r == null) return List.of(two("success", "0", "msg", "No such " + kind));
        r.put(counter, String.valueOf(num(r.get(counter)) + 1));
        save();
        return render(kind, List.of(r), base);
    }

    String average(String kind, String id) {
        double sum = 0;
        int n = 0;
        for (Map<String, String> r : tables.get("rating")) {
            if (r.get("post_type").equals(kind) && r.get("post_id").equals(id)) {
                sum += Double.parseDouble(r.get("rate"));
                n++;
            }
        }
        if (n == 0) return "0";
        return new BigDecimal(sum / n).setScale(1, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    /** api_rating.php?post_id=&post_type=&rate=&device_id= : one rating per device per post. */
    Object rate(Map<String, String> q) {
        String kind = kindOf(q.getOrDefault("post_type", ""));
        String id = digits(q.getOrDefault("post_id", ""));
        String device = q.getOrDefault("device_id", "");
        double rate;
        try {
            rate = Double.parseDouble(q.getOrDefault("rate", ""));
        } catch (NumberFormatException e) {
            rate = -1;
        }
        if (kind == null || item(kind, id) == null) return List.of(one("MSG", "No such post"));
        if (rate < 0 || rate > 5) return List.of(one("MSG", "Rating must be from 0 to 5"));
        for (Map<String, String> r : tables.get("rating")) {
            if (r.get("post_type").equals(kind) && r.get("post_id").equals(id) && r.get("device_id").equals(device))
                return List.of(one("MSG", "You have already rated"));
        }
        add("rating", kind, id, device, String.valueOf(rate));
        save();
        return List.of(two("rate_avg", average(kind, id), "MSG", "Thank you for rating"));
    }

    /** api.php?feedback&feed_name=&feed_email=&feed_msg= */
    Object feedback(Map<String, String> q) {
        String name = q.getOrDefault("feed_name", "").trim();
        String email = q.getOrDefault("feed_email", "").trim();
        String message = q.getOrDefault("feed_msg", "").trim();
        if (name.isEmpty() || email.isEmpty() || message.isEmpty())
            return List.of(one("MSG", "Name, e-mail and message are required"));
        add("feedback", name, email, message);
        save();
        return List.of(one("MSG", FEEDBACK_DONE));
    }

    // ---------------------------------------------------------------- accounts

    Object register(Map<String, String> q) {
        String name = q.getOrDefault("name", "").trim();
        String email = q.getOrDefault("email", "").trim();
        String password = q.getOrDefault("password", "");
        if (!email.contains("@")) return List.of(two("success", "0", "msg", "Invalid email format"));
        if (userByEmail(email) != null) return List.of(two("success", "0", "msg", "Email address already registered"));
        String id = nextId("user");
        add("user", id, name, email, hash(password), q.getOrDefault("phone", ""), "", "");
        save();
        Map<String, String> o = two("success", "1", "msg", "Registered successfully");
        o.put("user_id", id);
        return List.of(o);
    }

    Object login(Map<String, String> q) {
        Map<String, String> u = userByEmail(q.getOrDefault("email", "").trim());
        if (u == null || !u.get("password").equals(hash(q.getOrDefault("password", ""))))
            return List.of(two("success", "0", "msg", "Email or password is wrong"));
        Map<String, String> o = two("success", "1", "msg", "Login successfully");
        o.put("user_id", u.get("id"));
        o.put("name", u.get("name"));
        o.put("email", u.get("email"));
        return List.of(o);
    }

    Object profile(Map<String, String> q) {
        Map<String, String> u = item("user", digits(q.getOrDefault("id", "")));
        Map<String, String> o = new LinkedHashMap<>();
        o.put("user_id", u == null ? "" : u.get("id"));
        for (String k : new String[]{"name", "email", "phone", "city", "address"}) o.put(k, u == null ? "" : u.get(k));
        o.put("success", u == null ? "0" : "1");
        o.put("msg", u == null ? "No user found" : "");
        return List.of(o);
    }

    Object updateProfile(Map<String, String> q) {
        Map<String, String> u = item("user", digits(q.getOrDefault("user_id", "")));
        if (u == null) return List.of(two("success", "0", "msg", "No user found"));
        String email = q.getOrDefault("email", "").trim();
        String name = q.getOrDefault("name", "").trim();
        if (name.isEmpty() || email.isEmpty()) return List.of(two("success", "0", "msg", "Name and email are required"));
        Map<String, String> other = userByEmail(email);
        if (other != null && other != u) return List.of(two("success", "0", "msg", "Email address already registered"));
        u.put("name", name);
        u.put("email", email);
        if (!q.getOrDefault("password", "").isEmpty()) u.put("password", hash(q.get("password")));
        for (String k : new String[]{"phone", "city", "address"}) u.put(k, q.getOrDefault(k, ""));
        save();
        return List.of(two("success", "1", "msg", "Profile updated"));
    }

    Map<String, String> userByEmail(String email) {
        for (Map<String, String> u : tables.get("user")) if (u.get("email").equalsIgnoreCase(email)) return u;
        return null;
    }

    static String hash(String password) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8)))
                sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- uploads

    /** Multipart POST: stores the first file part under images/<folder> and answers its stored name. */
    Object upload(byte[] body, String type, String folder, String nameKey) throws IOException {
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
        if (body == null || !b.find()) return List.of(two("success", "0", "msg", "Expected a multipart file"));
        byte[] dash = ("--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] delimiter = ("\r\n--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, dash, 0);
        while (at >= 0 && at + dash.length + 2 <= body.length && body[at + dash.length] != '-') {
            int headStart = at + dash.length + 2;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
            int next = headEnd < 0 ? -1 : indexOf(body, delimiter, headEnd + 4);
            if (next < 0) break;
            String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
            Matcher f = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (f.find() && !f.group(1).isEmpty()) {
                String original = f.group(1).replaceAll(".*[/\\\\]", "").replaceAll("[^A-Za-z0-9._-]", "_");
                Path dir = images.resolve(folder);
                Files.createDirectories(dir);
                String stored = "u" + System.currentTimeMillis() + "_" + original;
                for (int i = 1; Files.exists(dir.resolve(stored)); i++) stored = "u" + System.currentTimeMillis() + i + "_" + original;
                Files.write(dir.resolve(stored), Arrays.copyOfRange(body, headEnd + 4, next));
                return List.of(two(nameKey, stored, "success", "1"));
            }
            at = next + 2;
        }
        return List.of(two("success", "0", "msg", "No file in the request"));
    }

    /** The follow-up GET (?cat_id=&user_id=&user_name=&<name key>=&tags=...) that files an upload. */
    Object file(String kind, Map<String, String> q) throws IOException {
        String cid = digits(q.getOrDefault("cat_id", ""));
        String nameKey = kind.equals("wallpaper") ? "wallpaper_image_name" : kind + "_file_name";
        String name = q.getOrDefault(nameKey, "");
        String folder = kind.equals("wallpaper") ? "" : kind + "s/";
        if (category(kind, cid) == null) return List.of(two("success", "0", "msg", "No such category"));
        if (name.isEmpty() || name.contains("/") || name.contains("\\") || !Files.isRegularFile(images.resolve(folder + name)))
            return List.of(two("success", "0", "msg", "No uploaded file " + name));
        String id = nextId(kind);
        Map<String, String> r = add(kind, id, cid, digits(q.getOrDefault("user_id", "")), q.getOrDefault("user_name", ""));
        r.put("tags", q.getOrDefault("tags", ""));
        r.replace("total_views", "0");
        r.replace("total_download", "0");
        if (kind.equals("wallpaper")) {
            r.put("image", name);
        } else {
            String thumb = kind + "_" + id + ".png";
            picture(thumb, 320, 180);
            String title = q.getOrDefault(kind + "_title", "");
            if (title.isEmpty()) title = name.replaceFirst("^u\\d+_", "").replaceFirst("\\.[^.]*$", "");
            r.put("image", thumb);
            r.put(kind + "_type", "local");
            r.put(kind + "_title", title);
            r.put(kind + "_url", folder + name);
            r.put(kind + "_duration", q.getOrDefault(kind + "_duration", ""));
        }
        save();
        Map<String, String> o = two("success", "1", "msg", "Uploaded");
        o.put("id", id);
        return List.of(o);
    }

    static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- files

    void serveFile(HttpExchange ex, String name) throws IOException {
        Path file = images.resolve(name).normalize();
        if (!Files.isRegularFile(file) && name.startsWith("thumbs/")) file = images.resolve(name.substring(7)).normalize();
        if (!file.startsWith(images) || !Files.isRegularFile(file)) {
            send(ex, 404, "text/plain", "Not found");
            return;
        }
        String n = name.toLowerCase();
        String type = n.endsWith(".png") ? "image/png" : n.endsWith(".jpg") || n.endsWith(".jpeg") ? "image/jpeg"
                : n.endsWith(".mp3") ? "audio/mpeg" : n.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
        send(ex, 200, type, Files.readAllBytes(file));
    }

    static void send(HttpExchange ex, int code, String type, String text) throws IOException {
        send(ex, code, type, text.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(code, head ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            if (!head) out.write(bytes);
        }
    }

    /** Makes the pictures, sounds and videos the seed records name, where the data folder lacks them. */
    void seedMedia(Path seedFolder) throws IOException {
        for (Map<String, String> r : tables.get("app")) picture(r.get("app_logo"), 192, 192);
        for (Map<String, String> r : tables.get("category")) picture(r.get("category_image"), 320, 180);
        for (Map<String, String> r : tables.get("wallpaper")) picture(r.get("image"), 360, 640);
        for (Map<String, String> r : tables.get("video")) {
            picture(r.get("image"), 320, 180);
            Path v = images.resolve(r.get("video_url"));
            if (!r.get("video_url").startsWith("http") && !Files.exists(v)) {
                Files.createDirectories(v.getParent());
                Files.copy(seedFolder.resolve("sample.mp4"), v);
            }
        }
        for (Map<String, String> r : tables.get("ringtone")) {
            picture(r.get("image"), 320, 320);
            Path a = images.resolve(r.get("ringtone_url"));
            if (!r.get("ringtone_url").startsWith("http") && !Files.exists(a)) {
                Files.createDirectories(a.getParent());
                Files.write(a, silentMp3(39));
            }
        }
    }

    /** A solid picture and its third-size thumbnail, each in its own colour of a spread of hues. */
    void picture(String name, int w, int h) throws IOException {
        Path big = images.resolve(name);
        if (Files.exists(big)) return;
        Files.createDirectories(images.resolve("thumbs"));
        int rgb = hue(colour++);
        Files.write(big, png(w, h, rgb));
        Files.write(images.resolve("thumbs").resolve(name), png(w / 3, h / 3, rgb));
    }

    static int hue(int i) {
        float h = (i * 0.618034f) % 1f * 6;
        int s = (int) h, hi = 210, lo = 50;
        int up = (int) (lo + (hi - lo) * (h - s)), down = (int) (hi - (hi - lo) * (h - s));
        int[][] t = {{hi, up, lo}, {down, hi, lo}, {lo, hi, up}, {lo, down, hi}, {up, lo, hi}, {hi, lo, down}};
        return t[s][0] << 16 | t[s][1] << 8 | t[s][2];
    }

    static byte[] png(int w, int h, int rgb) throws IOException {
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
            byte[] row = new byte[1 + w * 3];
            for (int x = 0; x < w; x++) {
                row[1 + x * 3] = (byte) (rgb >> 16);
                row[2 + x * 3] = (byte) (rgb >> 8);
                row[3 + x * 3] = (byte) rgb;
            }
            for (int y = 0; y < h; y++) z.write(row);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[]{8, 2, 0, 0, 0}).array());
        chunk(out, "IDAT", pixels.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.ISO_8859_1));
        crc.update(body);
        out.write(ByteBuffer.allocate(4).putInt(body.length).array());
        out.write(type.getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    /** MPEG-1 layer III frames, 32 kbit/s, 44.1 kHz mono, with no sound data: silence, 26 ms each. */
    static byte[] silentMp3(int frames) {
        byte[] out = new byte[frames * 104];
        for (int i = 0; i < frames; i++) {
            out[i * 104] = (byte) 0xFF;
            out[i * 104 + 1] = (byte) 0xFB;
            out[i * 104 + 2] = (byte) 0x10;
            out[i * 104 + 3] = (byte) 0xC0;
        }
        return out;
    }

    // ---------------------------------------------------------------- state

    Map<String, String> add(String table, String... values) {
        Map<String, String> r = new LinkedHashMap<>();
        String[] cols = COLS.get(table);
        for (int i = 0; i < cols.length; i++) r.put(cols[i], i < values.length ? values[i] : "");
        tables.get(table).add(r);
        return r;
    }

    String nextId(String table) {
        long max = 0;
        for (Map<String, String> r : tables.get(table)) max = Math.max(max, num(r.get("id")));
        return String.valueOf(max + 1);
    }

    /** Reads "@table|col|..." headers and "table|value|..." rows; '#' starts a comment line. */
    void load(Path file) throws IOException {
        Map<String, String[]> headers = new LinkedHashMap<>();
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] parts = line.split("\\|", -1);
            if (parts[0].startsWith("@")) {
                headers.put(parts[0].substring(1), parts);
                continue;
            }
            String[] header = headers.get(parts[0]);
            Map<String, String> r = add(parts[0]);
            for (int i = 1; i < parts.length && i < header.length; i++) r.put(header[i], unescape(parts[i]));
        }
    }

    void save() {
        StringBuilder sb = new StringBuilder("# State of the stand-in content server; rewritten on every change.\n");
        for (Map.Entry<String, String[]> t : COLS.entrySet()) {
            sb.append('@').append(t.getKey());
            for (String c : t.getValue()) sb.append('|').append(c);
            sb.append('\n');
            for (Map<String, String> r : tables.get(t.getKey())) {
                sb.append(t.getKey());
                for (String c : t.getValue()) sb.append('|').append(escape(r.get(c)));
                sb.append('\n');
            }
        }
        try {
            Files.createDirectories(data);
            Path tmp = data.resolve("state.txt.tmp");
            Files.write(tmp, sb.toString().getBytes(StandardCharsets.UTF_8));
            Files.move(tmp, data.resolve("state.txt"), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static String escape(String s) {
        return s.replace("\\", "\\\\").replace("|", "\\p").replace("\n", "\\n").replace("\r", "\\r");
    }

    static String unescape(String s) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' && i + 1 < s.length()) {
                char n = s.charAt(++i);
                sb.append(n == 'p' ? '|' : n == 'n' ? '\n' : n == 'r' ? '\r' : n);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- small helpers

    /** The query as ordered pairs. */
    static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            q.putIfAbsent(URLDecoder.decode(k, StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    /** An id as the app sends it: its leading digits ("12?" gives "12"). */
    static String digits(String s) {
        Matcher m = Pattern.compile("^\\s*(\\d+)").matcher(s);
        return m.find() ? String.valueOf(Long.parseLong(m.group(1))) : "";
    }

    static long num(String s) {
        String d = digits(s == null ? "" : s);
        return d.isEmpty() ? 0 : Long.parseLong(d);
    }

    static String url(String base, String value) {
        return value == null || value.isEmpty() || value.startsWith("http") ? value : base + "images/" + value;
    }

    static Map<String, String> one(String k, String v) {
        Map<String, String> o = new LinkedHashMap<>();
        o.put(k, v);
        return o;
    }

    static Map<String, String> two(String k1, String v1, String k2, String v2) {
        Map<String, String> o = one(k1, v1);
        o.put(k2, v2);
        return o;
    }

    static String json(Object o) {
        StringBuilder sb = new StringBuilder();
        if (o instanceof Map) {
            sb.append('{');
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                if (sb.length() > 1) sb.append(',');
                sb.append(json(e.getKey())).append(':').append(json(e.getValue()));
            }
            return sb.append('}').toString();
        }
        if (o instanceof List) {
            sb.append('[');
            for (Object e : (List<?>) o) sb.append(sb.length() > 1 ? "," : "").append(json(e));
            return sb.append(']').toString();
        }
        sb.append('"');
        for (char c : String.valueOf(o).toCharArray()) {
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else if (c < 0x20 || c > 0x7e) sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        return sb.append('"').toString();
    }
}
