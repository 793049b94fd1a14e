/*
 * Reads the catalogue the server keeps under "catalog" and answers lookups over its movies,
 * channels and live channels. Each lookup calls root() again, scans the list in order and gives
 * null when nothing matches. Any /images/ path gets a one-colour PNG whose colour comes from the
 * path's hash. A /media/ path ending in .m3u8 gets a playlist naming one .ts segment; any other
 * /media/ path gets MEDIA_LENGTH bytes of a fixed pattern, and a "bytes=n-" range below that
 * length gives a 206 answer with the rest. The static builders turn catalogue movies into the
 * list, home and paging forms that other routes send.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * The content catalogue (data/catalog.json) that the content endpoints share: movies, channels,
 * banners, live channels and campaigns, with the image and media files they point at.
 */
public class Catalog {

    public static final String IMAGE_BASE = "http://img.movie.example/images/";
    public static final String MEDIA_BASE = "http://media.movie.example/media/";
    /** Size of every media file the server serves. */
    public static final int MEDIA_LENGTH = 256 * 1024;

    private final StubServer server;

    public Catalog(StubServer server) {
        this.server = server;
    }

    /** Registers the image and media routes. */
    public static Catalog register(StubServer server) {
        Catalog catalog = new Catalog(server);
        server.prefixRoute("/images/", new StubServer.Route() {
            @Override
            public StubServer.Response handle(StubServer.Request request) throws Exception {
                return StubServer.Response.bytes("image/png", png(request.path.hashCode(), 40, 54));
            }
        });
        server.prefixRoute("/media/", new StubServer.Route() {
            @Override
            public StubServer.Response handle(StubServer.Request request) {
                if (request.path.endsWith(".m3u8")) {
                    String id = request.path.substring(request.path.lastIndexOf('/') + 1).replace(".m3u8", "");
                    return StubServer.Response.bytes("application/vnd.apple.mpegurl",
                            ("#EXTM3U\n#EXTINF:10,\n" + MEDIA_BASE + id + ".ts\n#EXT-X-ENDLIST\n")
                                    .getBytes(StandardCharsets.UTF_8));
                }
                byte[] body = new byte[MEDIA_LENGTH];
                for (int i = 0; i < body.length; i++) {
                    body[i] = (byte) (i * 31 + request.path.length());
                }
                // A resumed download asks for the rest from a byte on ("bytes=n-").
                String range = request.headers.get("range");
                int from = range != null && range.matches("bytes=\\d+-")
                        ? Integer.parseInt(range.substring(6, range.length() - 1)) : body.length;
                if (from < body.length) {
                    return new StubServer.Response(206, "video/mp4", Arrays.copyOfRange(body, from, body.length))
                            .header("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
                }
                return StubServer.Response.bytes("video/mp4", body);
            }
        });
        return catalog;
    }

    public JsonObject root() {
        return server.data("catalog").getAsJsonObject();
    }

    public List<JsonObject> movies() {
        return objects(root().getAsJsonArray("movies"));
    }

    public JsonObject movie(String id) {
        for (JsonObject movie : movies()) {
            if (movie.get("id").getAsString().equals(id)) {
                return movie;
            }
        }
        return null;
    }

    /** The movies of a channel's node, in catalogue order. */
    public List<JsonObject> moviesOfNode(String nodeId) {
        List<JsonObject> result = new ArrayList<JsonObject>();
        for (JsonObject movie : movies()) {
            if (movie.get("nodeId").getAsString().equals(nodeId)) {
                result.add(movie);
            }
        }
        return result;
    }

    public List<JsonObject> channels() {
        return objects(root().getAsJsonArray("channels"));
    }

    public JsonObject channelByCid(int cid) {
        for (JsonObject channel : channels()) {
            if (channel.get("cid").getAsInt() == cid) {
                return channel;
            }
        }
        return null;
    }

    public List<JsonObject> lives() {
        return objects(root().getAsJsonArray("lives"));
    }

    public JsonObject live(String nodeId) {
        for (JsonObject live : lives()) {
            if (live.get("nodeId").getAsString().equals(nodeId)) {
                return live;
            }
        }
        return null;
    }

    public static String imageUrl(String name) {
        return IMAGE_BASE + name + ".png";
    }

    public static String mp4Url(String id) {
        return MEDIA_BASE + id + ".mp4";
    }

    public static String m3u8Url(String id) {
        return MEDIA_BASE + id + ".m3u8";
    }

    /** A movie in the list form the app reads as Recommend (channel lists, search results). */
    public static JsonObject recommend(JsonObject movie) {
        JsonObject r = new JsonObject();
        String id = movie.get("id").getAsString();
        r.addProperty("contentId", id);
        r.addProperty("nodeId", movie.get("nodeId").getAsString());
        r.addProperty("name", movie.get("title").getAsString());
        r.addProperty("title", movie.get("title").getAsString());
        r.addProperty("imgUrl", imageUrl(id));
        r.addProperty("score", movie.get("score").getAsString());
        r.addProperty("showTime", movie.get("length").getAsString());
        r.addProperty("pubDate", movie.get("pubDate").getAsString());
        r.addProperty("categorys", movie.get("categorys").getAsString());
        r.addProperty("m3u8", m3u8Url(id));
        return r;
    }

    /** One page (1-based) of a list; none for a page before the first or after the last. */
    public static <T> List<T> page(List<T> all, int page, int size) {
        if (page < 1) {
            return new ArrayList<T>();
        }
        return all.subList(Math.min((page - 1) * size, all.size()), Math.min(page * size, all.size()));
    }

    public static JsonObject homeItem(JsonObject movie) {
        JsonObject item = new JsonObject();
        String id = movie.get("id").getAsString();
        item.addProperty("cont_id", id);
        item.addProperty("node_id", movie.get("nodeId").getAsString());
        item.addProperty("title", movie.get("title").getAsString());
        item.addProperty("image", imageUrl(id));
        item.addProperty("length", movie.get("length").getAsString() + "分钟");
        item.addProperty("des", movie.get("desc").getAsString());
        return item;
    }

    static List<JsonObject> objects(JsonArray array) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonElement element : array) {
            list.add(element.getAsJsonObject());
        }
        return list;
    }

    /** A plain PNG of one solid colour, picked from the seed. */
    public static byte[] png(int seed, int width, int height) throws IOException {
        int rgb = 0x303030 + (seed & 0x7F7F7F);
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < height; y++) {
            raw.write(0);
            for (int x = 0; x < width; x++) {
                raw.write(rgb >> 16 & 0xFF);
                raw.write(rgb >> 8 & 0xFF);
                raw.write(rgb & 0xFF);
            }
        }
        ByteArrayOutputStream deflated = new ByteArrayOutputStream();
        DeflaterOutputStream deflater = new DeflaterOutputStream(deflated);
        deflater.write(raw.toByteArray());
        deflater.close();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(header);
        h.writeInt(width);
        h.writeInt(height);
        h.write(new byte[] {8, 2, 0, 0, 0});
        chunk(png, "IHDR", header.toByteArray());
        chunk(png, "IDAT", deflated.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(data.length);
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        d.write(typeBytes);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }
}
