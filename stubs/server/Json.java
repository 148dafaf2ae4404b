/*
 * Part of the content server stand-in (ContentServer.java): writes JSON by hand. An object leaves
 * out the keys whose value is null; strings come out as pure ASCII, with every other character
 * escaped as \\uXXXX, so the answer reads the same whatever charset the client decodes it with.
 */
import java.util.Collection;
import java.util.StringJoiner;

final class Json {

    private final String text;

    private Json(String text) {
        this.text = text;
    }

    /** An object from key/value pairs; values are Json, numbers, collections or strings. */
    static Json obj(Object... keysAndValues) {
        StringJoiner members = new StringJoiner(",", "{", "}");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            if (keysAndValues[i + 1] != null) {
                members.add(quote((String) keysAndValues[i]) + ":" + value(keysAndValues[i + 1]));
            }
        }
        return new Json(members.toString());
    }

    /** An array of JSON values. */
    static Json list(Collection<Json> items) {
        return new Json(value(items));
    }

    /** The docs envelope that the app's doc parsers require. */
    static Json docs(Collection<Json> docs) {
        return obj("response", obj("docs", docs));
    }

    private static String value(Object value) {
        if (value instanceof Json || value instanceof Number) {
            return value.toString();
        }
        if (value instanceof Collection) {
            StringJoiner items = new StringJoiner(",", "[", "]");
            for (Object item : (Collection<?>) value) {
                items.add(value(item));
            }
            return items.toString();
        }
        return quote(value.toString());
    }

    private static String quote(String s) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < 0x20 || c > 0x7e) {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.append('"').toString();
    }

    @Override
    public String toString() {
        return text;
    }
}
