/*
 * Part of the content server stand-in (ContentServer.java): its data set, read from content.tsv
 * (categories, regions, localities, experiences, places, suggestions with their videos and tabs,
 * the first comments), the search over it and the JSON that the app's parsers read. Absolute URLs
 * are built from the base (http://host:port) at which the server was reached.
 */
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Content {

    static final String SUGGESTION = "sugestoes";

    private static final double EARTH_RADIUS_KM = 6371.0;

    /** A place (POI) or a suggestion. */
    static final class Item {
        String id, bundle, label, name, descr, phone, web, email, address, coords;
        double lat, lon;
        Integer priority;
        List<String> tids, images, related;
        final List<String[]> videos = new ArrayList<>();
        final List<String[]> tabs = new ArrayList<>();
    }

    /** A comment on a place; changed is in epoch seconds. */
    static final class Comment {
        final int id;
        final String poi, user, rating, body;
        final long changed;

        Comment(int id, String poi, String user, long changed, String rating, String body) {
            this.id = id;
            this.poi = poi;
            this.user = user;
            this.changed = changed;
            this.rating = rating;
            this.body = body;
        }
    }

    /** A search hit with its distance in km, null when the search has no centre. */
    record Hit(Item item, Double dist) {
    }

    final List<Json> categories = new ArrayList<>();
    final List<Json> regions = new ArrayList<>();
    final List<Json> localities = new ArrayList<>();
    final Map<String, Item> items = new LinkedHashMap<>();
    final List<Comment> comments = new ArrayList<>();
    private final List<String[]> experiences = new ArrayList<>();

    Content(Path file) throws IOException {
        for (String line : Files.readAllLines(file)) {
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\t", -1);
            switch (f[0]) {
                case "cat":
                    categories.add(Json.obj("tid", f[1], "name", f[2], "weight", Integer.valueOf(f[3])));
                    break;
                case "reg":
                    regions.add(Json.obj("tid", f[1], "name", f[2], "parent", "0", "coord_x", f[3], "coord_y", f[4]));
                    break;
                case "loc":
                    localities.add(Json.obj("tid", f[1], "name", f[2], "parent", f[3], "coord_x", f[4], "coord_y", f[5]));
                    break;
                case "exp":
                    experiences.add(f);
                    break;
                case "poi":
                    Item poi = item(f[1], "poi", f[3], f[4], f[10], f[11]);
                    poi.label = f[2];
                    poi.coords = f[5];
                    poi.lat = Double.parseDouble(f[5].split(",")[0]);
                    poi.lon = Double.parseDouble(f[5].split(",")[1]);
                    poi.phone = present(f[6]);
                    poi.web = present(f[7]);
                    poi.email = present(f[8]);
                    poi.address = present(f[9]);
                    break;
                case "sug":
                    Item suggestion = item(f[1], SUGGESTION, f[2], f[3], f[5], f[7]);
                    suggestion.priority = Integer.valueOf(f[4]);
                    suggestion.related = List.of(f[6].split(","));
                    break;
                case "video":
                    items.get(f[1]).videos.add(f);
                    break;
                case "tab":
                    items.get(f[1]).tabs.add(f);
                    break;
                case "com":
                    comments.add(new Comment(Integer.parseInt(f[1]), f[2], f[3], Long.parseLong(f[4]), f[5], f[6]));
                    break;
                default:
                    throw new IOException("unknown record: " + line);
            }
        }
    }

    private Item item(String id, String bundle, String tids, String name, String images, String descr) {
        Item item = new Item();
        item.id = id;
        item.bundle = bundle;
        item.tids = List.of(tids.split(","));
        item.name = name;
        item.images = List.of(images.split(","));
        item.descr = descr;
        items.put(id, item);
        return item;
    }

    private static String present(String field) {
        return field.isEmpty() ? null : field;
    }

    static String image(String base, String name) {
        return base + "/images/" + name + ".png";
    }

    /** The page that an item's "url" (its share link) names. */
    static String page(String base, String lang, Item item) {
        return base + "/" + lang + "/node/" + item.id;
    }

    List<Json> experiences(String base) {
        List<Json> list = new ArrayList<>();
        for (String[] f : experiences) {
            list.add(Json.obj("tid", f[1], "name", f[2], "weight", Integer.valueOf(f[3]), "imagem_destaque", image(base, f[4])));
        }
        return list;
    }

    /**
     * The items that carry every id of ids and whose name holds text (null: any name). With a
     * centre (lon, lat not both 0) only the items with coordinates within radius km are kept, with
     * their distances. Sorted by name, or by distance when byName is false and there is a centre.
     */
    List<Hit> search(List<String> ids, String text, double lon, double lat, double radius, boolean byName) {
        boolean centred = lon != 0 || lat != 0;
        List<Hit> hits = new ArrayList<>();
        for (Item item : items.values()) {
            if (!item.tids.containsAll(ids)
                    || text != null && !item.name.toLowerCase(Locale.ROOT).contains(text.toLowerCase(Locale.ROOT))) {
                continue;
            }
            Double dist = null;
            if (centred) {
                if (item.coords == null) {
                    continue;
                }
                dist = km(lat, lon, item.lat, item.lon);
                if (dist > radius) {
                    continue;
                }
            }
            hits.add(new Hit(item, dist));
        }
        Comparator<Hit> names = Comparator.comparing(hit -> hit.item().name, String.CASE_INSENSITIVE_ORDER);
        hits.sort(byName || !centred ? names : Comparator.comparing(Hit::dist).thenComparing(names));
        return hits;
    }

    /** Great-circle distance (haversine). */
    private static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * EARTH_RADIUS_KM * Math.asin(Math.sqrt(a));
    }

    /** The doc of a place or a suggestion; dist and created are left out when null. */
    Json doc(Item item, String base, String lang, Double dist, Long created) {
        List<Json> images = new ArrayList<>();
        for (String name : item.images) {
            images.add(Json.obj("url", image(base, name)));
        }
        List<Json> videos = new ArrayList<>();
        for (String[] video : item.videos) {
            videos.add(Json.obj("fid", video[2], "thumbnail", image(base, video[3]), "url", base + "/videos/" + video[4]));
        }
        List<Json> tabs = new ArrayList<>();
        for (String[] tab : item.tabs) {
            tabs.add(Json.obj("tabname", tab[2], "value", tab[3]));
        }
        List<Json> related = null;
        if (item.related != null) {
            related = new ArrayList<>();
            for (String id : item.related) {
                Item link = items.get(id);
                related.add(Json.obj("entity_id", link.id, "bundle", link.bundle, "ts_poi_nome", link.name, "url", page(base, lang, link)));
            }
        }
        String picture = image(base, item.images.get(0));
        return Json.obj("entity_id", item.id, "bundle", item.bundle, "bundle_name", item.label, "tid", item.tids,
                "ts_poi_nome", item.name, "ts_poi_descritivo", item.descr, "url", page(base, lang, item),
                "ss_imagem_pesquisa", picture, "ss_imagem_destaque", picture,
                "ts_poi_telefone", item.phone, "ts_poi_website", item.web, "ts_poi_email", item.email,
                "ts_poi_morada", item.address, "geos_geocoords", item.coords,
                "dist", dist == null ? null : List.of(dist),
                "imagens", images, "videos", videos, "tabs", tabs, "related_links", related,
                "itm_field_prioridade_sugestao", item.priority == null ? null : List.of(item.priority),
                "created", created == null ? null : created.toString());
    }

    /** The images that the docs of these items use: URL to image name. */
    static Map<String, String> images(Collection<Item> items, String base) {
        Map<String, String> images = new LinkedHashMap<>();
        for (Item item : items) {
            for (String name : item.images) {
                images.put(image(base, name), name);
            }
            for (String[] video : item.videos) {
                images.put(image(base, video[3]), video[3]);
            }
        }
        return images;
    }

    Json comment(Comment comment) {
        return Json.obj("entity_id", String.valueOf(comment.id), "nome", comment.user, "body", comment.body,
                "rating", comment.rating, "nid", comment.poi, "ps_poi_nome", items.get(comment.poi).name,
                "changed", String.valueOf(comment.changed));
    }
}
