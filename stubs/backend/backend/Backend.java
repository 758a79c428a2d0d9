/*
 * Routes each request only by the last segment of its path, ignoring host and scheme, so a shop
 * endpoint such as login.php and the Graph path "me" can come from any host. Every query is
 * recorded under that name before it is answered from in-memory state. setReachable(false) turns
 * every answer into an empty 502, and setMalformed makes one endpoint answer {"status":"yes"} with
 * no list; these are failures the real services do not raise on request.
 */
package backend;

// Stand-in for the servers the app reaches: the shop backend (https://<host>.example/WindowShop/*.php), Facebook's Graph API
// (/me, /<id>/picture) and the image hosts. Reached as an HTTP proxy; state in memory, users and products from data/catalogue.tsv.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.*;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.UTF_8;

public class Backend {
    static final String OK = "{\"result\":\"success\"}", NO = "{\"status\":\"no\"}";
    // Graph field name -> column of a "U" line
    static final List<String> FIELDS = List.of("U", "id", "first_name", "last_name", "email", "gender", "birthday", "location");
    private static Backend started;

    final Map<String, String[]> users = new LinkedHashMap<>(), products = new LinkedHashMap<>();
    final byte[] face;
    volatile boolean reachable = true;
    volatile String malformed; // this endpoint answers "yes" without its list
    final Map<String, List<Map<String, String>>> requests = new HashMap<>();
    final Map<String, Map<String, String>> appUsers = new HashMap<>();
    final Map<String, Set<String>> friends = new HashMap<>(), swiped = new HashMap<>();
    final Map<String, List<String>> loves = new HashMap<>();
    final Map<String, Integer> likes = new HashMap<>();
    final List<String[]> events = new ArrayList<>(); // timestamp, user, product, action
    final List<Share> shares = new ArrayList<>();
    int clock;

    static class Share {
        final String from, to, item;
        boolean fetched, seen;

        Share(String from, String to, String item) {
            this.from = from;
            this.to = to;
            this.item = item;
        }
    }

    Backend() throws IOException {
        try (BufferedReader r = new BufferedReader(new InputStreamReader(Backend.class.getResourceAsStream("catalogue.tsv"), UTF_8))) {
            for (String l; (l = r.readLine()) != null; ) {
                String[] f = l.split("\t", -1);
                if (!l.startsWith("#")) (f[0].equals("U") ? users : products).put(f[1], f);
            }
        }
        face = Backend.class.getResourceAsStream("face.png").readAllBytes();
    }

    public static synchronized Backend start(int port) {
        if (started == null) {
            try {
                Backend b = new Backend();
                HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
                s.createContext("/", b::handle);
                s.start();
                started = b;
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return started;
    }

    public static void main(String[] args) {
        start(Integer.parseInt(args[0]));
    }

    public synchronized void reset() {
        for (Map<?, ?> m : List.of(requests, appUsers, friends, swiped, loves, likes)) m.clear();
        events.clear();
        shares.clear();
        clock = 0;
        reachable = true;
        malformed = null;
    }

    public void setReachable(boolean reachable) {
        this.reachable = reachable;
    }

    public void setMalformed(String name) {
        malformed = name;
    }

    public synchronized List<Map<String, String>> requests(String name) {
        return new ArrayList<>(requests.getOrDefault(name, List.of()));
    }

    public String call(String pathAndQuery) {
        int i = pathAndQuery.indexOf('?');
        String p = i < 0 ? pathAndQuery : pathAndQuery.substring(0, i), n = p.substring(p.lastIndexOf('/') + 1);
        return answer(n, record(n, i < 0 ? null : pathAndQuery.substring(i + 1)));
    }

    void handle(HttpExchange x) throws IOException {
        URI u = x.getRequestURI();
        String p = u.getPath(), n = p.substring(p.lastIndexOf('/') + 1), s = null;
        Map<String, String> q = record(n, u.getRawQuery());
        byte[] b = new byte[0];
        int code = 502;
        if (reachable) {
            code = 200;
            // Graph's /picture normally answers with a redirect to the image; here the same face
            // bytes come back directly with status 200, whatever the user id.
            if (n.endsWith(".png") || n.equals("picture")) {
                b = n.endsWith(".png") ? png(n) : face;
            } else if ((s = n.equals(malformed) ? "{\"status\":\"yes\"}" : answer(n, q)) == null) {
                // An unknown endpoint, or a token that names no user, gets an empty 400, whereas
                // Graph API errors carry a JSON "error" object.
                code = 400;
            } else {
                b = s.getBytes(UTF_8);
            }
        }
        x.getResponseHeaders().set("Content-Type", s == null ? "application/octet-stream" : "application/json; charset=utf-8");
        x.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        x.getResponseBody().write(b);
        x.close();
    }

    // An image's placeholder: a 48x48 square of one colour, its hue and brightness computed from the image's name
    static byte[] png(String name) throws IOException {
        int h = name.hashCode(), rgb = Color.HSBtoRGB(Math.floorMod(h, 360) / 360f, 0.7f, Math.floorMod(h / 360, 2) == 0 ? 0.6f : 0.95f);
        BufferedImage square = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 48 * 48; i++) square.setRGB(i % 48, i / 48, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(square, "png", out);
        return out.toByteArray();
    }

    synchronized Map<String, String> record(String name, String rawQuery) {
        Map<String, String> m = new LinkedHashMap<>();
        if (rawQuery != null) for (String s : rawQuery.split("&")) {
            int e = s.indexOf('=');
            if (e > 0) m.put(s.substring(0, e), URLDecoder.decode(s.substring(e + 1), UTF_8));
        }
        requests.computeIfAbsent(name, k -> new ArrayList<>()).add(m);
        return m;
    }

    synchronized String answer(String name, Map<String, String> q) {
        String id = q.get("id");
        switch (name) {
            case "login.php":
            case "gcmRegistration.php":
                appUsers.computeIfAbsent(id, k -> new HashMap<>()).putAll(q);
                return OK;
            case "setfriends.php":
                friends.computeIfAbsent(q.get("fb_id"), k -> new LinkedHashSet<>()).add(q.get("friend"));
                friends.computeIfAbsent(q.get("friend"), k -> new LinkedHashSet<>()).add(q.get("fb_id"));
                return OK;
            case "getfriends.php": {
                List<StringBuilder> l = new ArrayList<>();
                for (String f : friends.getOrDefault(id, Set.of())) l.add(friend(f));
                return l.isEmpty() ? NO : o("status", "yes", "friends", l).toString();
            }
            case "getitems3.php": {
                String c = q.getOrDefault("category", "");
                return items(id, p -> c.isEmpty()
                        ? p[2].endsWith("male".equals(q.get("gender")) ? "_Men" : "_Women") && q.get("filters").charAt(Integer.parseInt(p[6])) == '1'
                        : p[2].equals(c) && any(q.get("subcategory"), p[3]) && any(q.get("subsubcategory"), p[4]));
            }
            case "getitems2.php":
                return items(id, p -> p[2].equals(q.get("category")) && p[5].equals(q.get("brand")));
            case "like.php": {
                String u = q.get("fb_id"), it = q.get("item_id");
                swiped.computeIfAbsent(u, k -> new HashSet<>()).add(it);
                if ("1".equals(q.get("like"))) {
                    List<String> w = loves.computeIfAbsent(u, k -> new ArrayList<>());
                    w.remove(it);
                    w.add(0, it);
                    likes.merge(it, 1, Integer::sum);
                    events.add(new String[]{"" + ++clock, u, it, "loved"});
                }
                return OK;
            }
            case "history.php":
                return links(loves.getOrDefault(id, List.of()));
            case "deletefromwishlist.php":
                loves.getOrDefault(q.get("fb_id"), new ArrayList<>()).remove(q.get("item_id"));
                return OK;
            case "latest.php": {
                List<String> l = new ArrayList<>(products.keySet());
                Collections.reverse(l);
                return links(l);
            }
            case "popular.php": {
                List<String> l = new ArrayList<>(products.keySet());
                l.sort(Comparator.comparingInt(i -> -likes.getOrDefault(i, 0)));
                return links(l);
            }
            case "getSocialFeed.php": {
                Set<String> fs = friends.getOrDefault(id, Set.of());
                long since = Long.parseLong(q.get("timestamp"));
                boolean newer = false;
                List<StringBuilder> l = new ArrayList<>();
                for (int i = events.size() - 1; i >= 0; i--) {
                    String[] e = events.get(i);
                    if (fs.contains(e[1])) {
                        newer |= Long.parseLong(e[0]) > since;
                        l.add(o("friend", friend(e[1]), "timestamp", e[0], "product", prod(e[2]), "action", e[3]));
                    }
                }
                return newer ? o("status", "yes", "direction", q.get("direction"), "feeds", l).toString() : NO;
            }
            case "shareproduct.php":
                shares.add(new Share(q.get("fb_id"), q.get("friend"), q.get("item_id")));
                events.add(new String[]{"" + ++clock, q.get("fb_id"), q.get("item_id"), "shared"});
                return OK;
            case "getsharedproducts.php":
            case "getnotificationcount.php": {
                boolean all = "yes".equals(q.get("all")), get = name.startsWith("getshared");
                List<StringBuilder> l = new ArrayList<>();
                for (Share s : shares)
                    if (s.to.equals(id) && !s.seen && (all || !s.fetched)) {
                        l.add(o("from", friend(s.from), "item", prod(s.item)));
                        if (get) s.fetched = true;
                    }
                return !get ? o("result", "success", "text", "" + l.size()).toString()
                        : l.isEmpty() ? NO : o("status", "yes", "items", l).toString();
            }
            case "updatesharedproduct.php":
                for (Share s : shares) if (s.to.equals(id) && s.item.equals(q.get("item"))) s.seen = true;
                return OK;
            case "feedback.php":
            case "addlogs.php":
                return OK;
            case "me": {
                String t = q.get("access_token");
                // The user is read from the token text after its first '-', so "token-42" selects
                // user "42"; real Graph tokens are opaque strings.
                String[] u = users.get(t.substring(t.indexOf('-') + 1));
                if (u == null) return null;
                List<Object> kv = new ArrayList<>();
                for (String f : q.get("fields").split(",")) {
                    f = f.trim();
                    if (FIELDS.indexOf(f) > 0) {
                        kv.addAll(List.of(f, u[FIELDS.indexOf(f)]));
                    } else if (f.equals("friends")) {
                        List<String> fs = u[8].isEmpty() ? List.of() : List.of(u[8].split(","));
                        int off = Integer.parseInt(q.getOrDefault("offset", "0"));
                        List<StringBuilder> d = new ArrayList<>();
                        for (String g : fs.subList(off, Math.min(off + 2, fs.size())))
                            d.add(o("id", g, "name", users.get(g)[2] + " " + users.get(g)[3]));
                        kv.addAll(List.of(f, o("data", d, "paging", off + 2 < fs.size()
                                ? o("next", "https://graph.facebook.com/me?fields=friends&access_token=" + t + "&offset=" + (off + 2)) : o())));
                    }
                }
                return o(kv.toArray()).toString();
            }
            default:
                return null;
        }
    }

    static boolean any(String wanted, String value) {
        return wanted == null || wanted.isEmpty() || wanted.startsWith("All ") || wanted.equals(value);
    }

    // At most 5 products the user has not swiped yet
    String items(String user, Predicate<String[]> f) {
        Set<String> s = swiped.getOrDefault(user, Set.of());
        List<StringBuilder> l = new ArrayList<>();
        for (String[] p : products.values()) if (l.size() < 5 && !s.contains(p[1]) && f.test(p)) l.add(prod(p[1]));
        return l.isEmpty() ? NO : o("status", "yes", "items", l).toString();
    }

    String links(List<String> ids) {
        return ids.isEmpty() ? NO : o("status", "yes", "links", ids.stream().map(this::prod).collect(Collectors.toList())).toString();
    }

    StringBuilder friend(String id) {
        String[] u = users.get(id);
        return o("fb_id", id, "first_name", u[2], "last_name", u[3], "likes", "" + loves.getOrDefault(id, List.of()).size());
    }

    StringBuilder prod(String id) {
        String[] p = products.get(id);
        int mrp = Integer.parseInt(p[8]);
        return o("productId", id, "title", p[7], "description", p[7] + " by " + p[5] + ".", "productBrand", p[5],
                "productUrl", "http://shop.example/p/" + id, "categories", p[2], "subCategories", p[3], "subSubCategories", p[4],
                "mrp", p[8], "price", p[9], "inStock", p[10], "imageUrlStr", "http://images.example/img/" + id + ".png",
                "discount", "" + (mrp - Integer.parseInt(p[9])) * 100 / mrp, "likes", likes.getOrDefault(id, 0));
    }

    // JSON object of key/value pairs: a String value is quoted, a List becomes an array, anything else is written as it is
    static StringBuilder o(Object... kv) {
        StringBuilder b = new StringBuilder("{");
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            b.append(i > 0 ? "," : "").append(q((String) kv[i])).append(':').append(v instanceof String ? q((String) v)
                    : v instanceof List ? ((List<?>) v).stream().map(String::valueOf).collect(Collectors.joining(",", "[", "]")) : v);
        }
        return b.append('}');
    }

    static String q(String s) {
        return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }
}
