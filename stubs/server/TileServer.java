// Stand-in for the map tile servers of TileCacheServer: answers tile paths with plain placeholder tiles.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * JDK-only HTTP server, started as {@code java TileServer <port>} (8090). The app reaches it as its
 * HTTP proxy (http.proxyHost/http.proxyPort), so it answers by path whatever host a request names.
 * A tile path is {primary path}/{ZZ}/{XXX}/{XXX}/{XXX}/{YYY}/{YYY}/{YYY}.png (.jpeg for the aerial
 * server), x counted from the west and y from the south, 2^zoom tiles a side, zooms 3 to 18. Each
 * such tile is a 512 px square of one colour per zoom level; anything else is 404.
 */
public class TileServer {

    private static final int TILE_RES = 512;

    private static final Pattern TILE = Pattern.compile("/cache/(visit|traffic|base|aerial)"
            + "/(\\d{2})/(\\d{3})/(\\d{3})/(\\d{3})/(\\d{3})/(\\d{3})/(\\d{3})\\.(png|jpeg)");

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(Integer.parseInt(args[0])), 0);
        server.createContext("/", TileServer::handle);
        server.start();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Matcher m = TILE.matcher(exchange.getRequestURI().getPath());
        byte[] body = (m.matches() ? tile(m) : null);
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", "image/" + m.group(9));
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
        }
        exchange.close();
    }

    /**
     * @return the encoded placeholder of a matched tile path, or null when it names no tile
     */
    private static byte[] tile(Matcher m) throws IOException {
        int zoom = Integer.parseInt(m.group(2));
        long x = Long.parseLong(m.group(3) + m.group(4) + m.group(5));
        long y = Long.parseLong(m.group(6) + m.group(7) + m.group(8));
        String format = m.group(9);
        if (zoom < 3 || zoom > 18 || x >= (1L << zoom) || y >= (1L << zoom)
                || m.group(1).equals("aerial") != format.equals("jpeg")) {
            return null;
        }
        int[] pixels = new int[TILE_RES * TILE_RES];
        Arrays.fill(pixels, Color.HSBtoRGB((zoom - 3) / 16f, 0.3f, 0.95f));
        BufferedImage image = new BufferedImage(TILE_RES, TILE_RES, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, TILE_RES, TILE_RES, pixels, 0, TILE_RES);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, format, out);
        return out.toByteArray();
    }
}
