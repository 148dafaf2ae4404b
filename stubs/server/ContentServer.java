/*
 * Stand-in for the app's content server, which cannot be had here: a small working replacement on
 * the JDK's HTTP server. It answers every path that the app calls under http://host:PORT/{lang}/
 * (any language segment) from the data set in content.tsv: categories,
 * regions, localities, experiences and their suggestions, details, the /pois search, comments,
 * the trip planner, offline bundles (zips built from the data on request), a sign-in page that
 * issues tokens, and plain placeholder images. Sign-ins, comments and trip planners are kept in
 * memory while it runs. Usage: java ContentServer PORT DATA_FILE
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public final class ContentServer implements HttpHandler {

    /** The app asks for more when a list holds a multiple of 100. */
    private static final int PAGE_SIZE = 100;
    private static final long TOKEN_LIFE_MS = 24L * 60 * 60 * 1000;
    /** The answer that the app checks for an item already in the trip planner. */
    private static final String ALREADY_IN_TRIP = "NID j\uFFFD existe no trip planner";
    private static final int IMAGE_WIDTH = 320;
    private static final int IMAGE_HEIGHT = 240;

    private final Content content;
    private final Map<String, Session> sessions = new HashMap<>();
    /** Per user: the ids in the trip planner, each with the time (epoch s) it was added. */
    private final Map<String, Map<String, Long>> trips = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextCommentId;

    private record Session(String user, long expires) {
    }

    private ContentServer(Content content) {
        this.content = content;
        for (Content.Comment comment : content.comments) {
            nextCommentId = Math.max(nextCommentId, comment.id + 1);
        }
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(Integer.parseInt(args[0])), 0);
        // No executor: requests run one at a time, so the state above needs no locking.
        server.createContext("/", new ContentServer(new Content(Path.of(args[1]))));
        server.start();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String[] path = exchange.getRequestURI().getRawPath().substring(1).split("/", -1);
            for (int i = 0; i < path.length; i++) {
                // a path segment keeps its "+", which only a query turns into a space
                path[i] = URLDecoder.decode(path[i].replace("+", "%2B"), StandardCharsets.UTF_8);
            }
            route(exchange, "http://" + exchange.getRequestHeaders().getFirst("Host"), path);
        } catch (RuntimeException e) {
            // a path that is not served in this form
            text(exchange, 404, "text/plain", "not found");
        } finally {
            exchange.close();
        }
    }

    private void route(HttpExchange exchange, String base, String[] path) throws IOException {
        if ("images".equals(path[0]) && path[1].endsWith(".png")) {
            send(exchange, 200, "image/png", png(path[1].substring(0, path[1].length() - 4)));
            return;
        }
        if ("videos".equals(path[0])) {
            page(exchange, "Video", "<p>" + escape(path[1]) + "</p>");
            return;
        }
        String lang = path[0];
        // the app asks for some lists both with and without the /api-pesquisa prefix
        String[] segments = Arrays.copyOfRange(path, "api-pesquisa".equals(path[1]) ? 2 : 1, path.length);
        switch (segments[0]) {
            case "devolver_categorias":
                json(exchange, Json.list(content.categories));
                break;
            case "devolver_regioes":
                json(exchange, Json.list(content.regions));
                break;
            case "devolver_localidades":
                json(exchange, Json.list(content.localities));
                break;
            case "devolver_experiencias":
                json(exchange, Json.list(content.experiences(base)));
                break;
            case "sugestoes":
                List<Json> suggestions = new ArrayList<>();
                for (Content.Item item : content.items.values()) {
                    if (Content.SUGGESTION.equals(item.bundle) && item.tids.contains(segments[1])) {
                        suggestions.add(content.doc(item, base, lang, null, null));
                    }
                }
                json(exchange, Json.docs(suggestions));
                break;
            case "pois":
                pois(exchange, base, lang, segments);
                break;
            case "node-detail":
                Content.Item item = content.items.get(segments[1]);
                if (item == null) {
                    text(exchange, 404, "text/plain", "not found");
                } else {
                    json(exchange, Json.docs(List.of(content.doc(item, base, lang, null, null))));
                }
                break;
            case "token-expired":
                String user = user(segments[1]);
                if (user == null) {
                    text(exchange, 401, "text/plain", "not signed in");
                } else {
                    json(exchange, Json.obj("user", user));
                }
                break;
            case "comments":
                comments(exchange, segments);
                break;
            case "trip-planner":
                tripPlanner(exchange, base, lang, segments);
                break;
            case "bundles":
                bundles(exchange, base, lang, segments);
                break;
            case "mobile_login":
                login(exchange, base + "/" + lang, segments);
                break;
            case "node":
                Content.Item shared = content.items.get(segments[1]);
                page(exchange, escape(shared.name), shared.descr);
                break;
            default:
                text(exchange, 404, "text/plain", "not found");
        }
    }

    /** pois/{ids}/{user}/{text}/{lon}/{lat}/{radius}/{page}/{size}/{order}; "0" means none. */
    private void pois(HttpExchange exchange, String base, String lang, String[] segments) throws IOException {
        List<Content.Hit> hits = content.search(ids(segments[1]), "0".equals(segments[3]) ? null : segments[3],
                Double.parseDouble(segments[4]), Double.parseDouble(segments[5]), Double.parseDouble(segments[6]), "alf".equals(segments[9]));
        List<Json> docs = new ArrayList<>();
        for (Content.Hit hit : page(hits, Integer.parseInt(segments[7]), PAGE_SIZE)) {
            docs.add(content.doc(hit.item(), base, lang, hit.dist(), null));
        }
        json(exchange, Json.docs(docs));
    }

    /**
     * comments/add/{token}/{poi}/{rating}/{text}, comments/remove/{token}/{ids},
     * comments/{poi}/a{ms} (a place's) and comments/{token}/{page}/{size}/a{ms} (a user's).
     */
    private void comments(HttpExchange exchange, String[] segments) throws IOException {
        // every form but a place's comments carries a token
        String user = user("add".equals(segments[1]) || "remove".equals(segments[1]) ? segments[2] : segments[1]);
        if (segments.length != 3 && user == null) {
            text(exchange, 401, "text/plain", "not signed in");
            return;
        }
        List<Json> docs = new ArrayList<>();
        if ("add".equals(segments[1])) {
            if (!content.items.containsKey(segments[3])) {
                text(exchange, 404, "text/plain", "not found");
                return;
            }
            Content.Comment comment = new Content.Comment(nextCommentId++, segments[3], user, System.currentTimeMillis() / 1000, segments[4], segments[5]);
            content.comments.add(comment);
            docs.add(content.comment(comment));
        } else if ("remove".equals(segments[1])) {
            List<String> ids = ids(segments[3]);
            content.comments.removeIf(comment -> comment.user.equals(user) && ids.contains(String.valueOf(comment.id)));
        } else {
            List<Content.Comment> list = new ArrayList<>();
            for (Content.Comment comment : content.comments) {
                if (segments.length == 3 ? comment.poi.equals(segments[1]) : comment.user.equals(user)) {
                    list.add(comment);
                }
            }
            list.sort(Comparator.comparingLong((Content.Comment comment) -> comment.changed)
                    .thenComparingInt(comment -> comment.id).reversed());
            for (Content.Comment comment : segments.length == 3 ? list : page(list, Integer.parseInt(segments[2]), Integer.parseInt(segments[3]))) {
                docs.add(content.comment(comment));
            }
        }
        json(exchange, Json.docs(docs));
    }

    /**
     * trip-planner/add/{token}/{id}, trip-planner/remove/{token}/{ids} and
     * trip-planner/devolver/{token}[/{page}/{size}/{ms}].
     */
    private void tripPlanner(HttpExchange exchange, String base, String lang, String[] segments) throws IOException {
        String user = user(segments[2]);
        if (user == null) {
            text(exchange, 401, "text/plain", "not signed in");
            return;
        }
        Map<String, Long> trip = trips.computeIfAbsent(user, name -> new LinkedHashMap<>());
        switch (segments[1]) {
            case "add":
                if (!content.items.containsKey(segments[3])) {
                    text(exchange, 404, "text/plain", "not found");
                } else if (trip.containsKey(segments[3])) {
                    json(exchange, Json.obj("error", ALREADY_IN_TRIP));
                } else {
                    trip.put(segments[3], System.currentTimeMillis() / 1000);
                    json(exchange, Json.obj("error", ""));
                }
                break;
            case "remove":
                trip.keySet().removeAll(ids(segments[3]));
                json(exchange, Json.obj("error", ""));
                break;
            case "devolver":
                List<Map.Entry<String, Long>> saved = new ArrayList<>(trip.entrySet());
                saved.sort(Map.Entry.<String, Long>comparingByValue().reversed());
                List<Json> docs = new ArrayList<>();
                for (Map.Entry<String, Long> entry : segments.length == 3 ? saved : page(saved, Integer.parseInt(segments[3]), Integer.parseInt(segments[4]))) {
                    docs.add(content.doc(content.items.get(entry.getKey()), base, lang, null, entry.getValue()));
                }
                json(exchange, Json.docs(docs));
                break;
            default:
                text(exchange, 404, "text/plain", "not found");
        }
    }

    /**
     * bundles/{region}/{category}: the offline bundle of the items that carry both ids ("0": any),
     * with the sizes of its feed and media zips; bundles/{region}/{category}/{zip}: the zips. The
     * feed zip holds {zip name}_feed_{lang}.json; the media zip holds each image that the feed
     * uses, named after the hashCode of its URL, as the app's image cache names it.
     */
    private void bundles(HttpExchange exchange, String base, String lang, String[] segments) throws IOException {
        List<String> ids = new ArrayList<>(ids(segments[1]));
        ids.addAll(ids(segments[2]));
        List<Content.Item> items = new ArrayList<>();
        List<Json> docs = new ArrayList<>();
        for (Content.Hit hit : content.search(ids, null, 0, 0, 0, true)) {
            items.add(hit.item());
            docs.add(content.doc(hit.item(), base, lang, null, null));
        }
        String name = "bundle_" + segments[1] + "_" + segments[2];
        Map<String, byte[]> feedEntries = Map.of(name + "_feed_" + lang + ".json", Json.docs(docs).toString().getBytes(StandardCharsets.UTF_8));
        Map<String, byte[]> mediaEntries = new LinkedHashMap<>();
        for (Map.Entry<String, String> image : Content.images(items, base).entrySet()) {
            mediaEntries.put(String.valueOf(image.getKey().hashCode()), png(image.getValue()));
        }
        byte[] feed = zip(feedEntries);
        byte[] media = zip(mediaEntries);
        if (segments.length == 3) {
            String url = base + "/" + lang + "/api-pesquisa/bundles/" + segments[1] + "/" + segments[2] + "/" + name;
            json(exchange, Json.obj("bundle", Json.obj(
                    "feed_bundle", size(url + ".zip", items.isEmpty() ? 0 : feed.length),
                    "media_bundle", size(url + "_media.zip", items.isEmpty() ? 0 : media.length))));
        } else if (segments[3].equals(name + ".zip")) {
            send(exchange, 200, "application/zip", feed);
        } else if (segments[3].equals(name + "_media.zip")) {
            send(exchange, 200, "application/zip", media);
        } else {
            text(exchange, 404, "text/plain", "not found");
        }
    }

    private static Json size(String url, int bytes) {
        return Json.obj("bundle_url", url, "bundle_size", String.valueOf(bytes / 1048576.0), "bundle_size_unit", "MB",
                "bundle_size_kb", String.valueOf(bytes / 1024.0));
    }

    private static byte[] zip(Map<String, byte[]> entries) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
                zip.putNextEntry(new ZipEntry(entry.getKey()));
                zip.write(entry.getValue());
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    /**
     * mobile_login: a form asking for a name; mobile_login?name=NAME issues a token for that name
     * and redirects to mobile_login/success?token=TOKEN&user=NAME, where the app picks them up.
     */
    private void login(HttpExchange exchange, String base, String[] segments) throws IOException {
        if (segments.length > 1 && "success".equals(segments[1])) {
            page(exchange, "Signed in", "<p>Signed in as " + escape(param(exchange, "user")) + ".</p>");
            return;
        }
        String name = param(exchange, "name");
        if (name == null || name.isEmpty()) {
            page(exchange, "Sign in", "<form method=\"get\"><label>Name <input name=\"name\"></label>"
                    + " <button type=\"submit\">Sign in</button></form>");
            return;
        }
        String token = new BigInteger(128, random).toString(16);
        sessions.put(token, new Session(name, System.currentTimeMillis() + TOKEN_LIFE_MS));
        exchange.getResponseHeaders().set("Location", base + "/api-pesquisa/mobile_login/success?token=" + token
                + "&user=" + URLEncoder.encode(name, StandardCharsets.UTF_8).replace("+", "%20"));
        exchange.sendResponseHeaders(302, -1);
    }

    /** The name behind a token that this server issued and that is still valid, else null. */
    private String user(String token) {
        Session session = sessions.get(token);
        return session != null && session.expires() > System.currentTimeMillis() ? session.user() : null;
    }

    private static List<String> ids(String segment) {
        return "0".equals(segment) ? List.of() : List.of(segment.split(","));
    }

    /** Page number page (1-based; 0 counts as 1) of size items. */
    private static <T> List<T> page(List<T> all, int page, int size) {
        int from = Math.min((Math.max(page, 1) - 1) * size, all.size());
        return all.subList(from, Math.min(from + size, all.size()));
    }

    private static String param(HttpExchange exchange, String key) {
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] keyValue = pair.split("=", 2);
                if (keyValue.length == 2 && keyValue[0].equals(key)) {
                    return URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8);
                }
            }
        }
        return null;
    }

    /** A plain placeholder image of one colour, chosen by its name. */
    private static byte[] png(String name) throws IOException {
        int[] pixels = new int[IMAGE_WIDTH * IMAGE_HEIGHT];
        Arrays.fill(pixels, Color.HSBtoRGB((name.hashCode() & 0xff) / 256f, 0.4f, 0.85f));
        BufferedImage image = new BufferedImage(IMAGE_WIDTH, IMAGE_HEIGHT, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, IMAGE_WIDTH, IMAGE_HEIGHT, pixels, 0, IMAGE_WIDTH);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bytes);
        return bytes.toByteArray();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void page(HttpExchange exchange, String title, String body) throws IOException {
        text(exchange, 200, "text/html", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>");
    }

    private static void json(HttpExchange exchange, Json json) throws IOException {
        text(exchange, 200, "application/json", json.toString());
    }

    private static void text(HttpExchange exchange, int status, String type, String text) throws IOException {
        send(exchange, status, type + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
    }
}
