/*
 * Builds three routes from the catalogue on each request. The index route always adds the banners.
 * With no type it lists each channel that has items and adds the catalogue's hotkeys. With a type
 * it looks up that type's cid in the catalogue's "home" object and answers 404 when the type is
 * absent. homeChannel fills a channel's items from its node's movies, except for 电视台, which lists
 * every live channel with its programmes joined by 、. The channel list route sends every channel,
 * and the time route sends the local time as HH:mm:ss.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The home pages (recommend, and one channel each for 国内, 国际, 要闻), the channel list and the
 * server time, all computed from the catalogue.
 */
public class HomeRoutes {

    /** The channel whose home items are live channels, not movies. */
    static final String TV_CHANNEL = "电视台";

    static void register(StubServer server, final Catalog catalog) {
        // Without type: MainPage, every channel that has items and the hot search keys. With
        // type: MainPage2, the one channel that catalog "home" names for it.
        server.route("/mobile-movie/client/index.action", new StubServer.Route() {
            @Override
            public StubServer.Response handle(StubServer.Request request) {
                JsonObject page = new JsonObject();
                page.add("banner", banners(catalog));
                String type = request.param("type");
                if (type == null) {
                    JsonArray channels = new JsonArray();
                    for (JsonObject channel : catalog.channels()) {
                        JsonObject home = homeChannel(catalog, channel);
                        if (home.getAsJsonArray("item").size() > 0) {
                            channels.add(home);
                        }
                    }
                    page.add("channels", channels);
                    page.add("hotkeys", catalog.root().get("hotkeys"));
                } else {
                    JsonElement cid = catalog.root().getAsJsonObject("home").get(type);
                    if (cid == null) {
                        return StubServer.Response.status(404, "no home page " + type);
                    }
                    page.add("channels", homeChannel(catalog, catalog.channelByCid(cid.getAsInt())));
                }
                return StubServer.Response.json(page);
            }
        });

        // ChannelItem: nodeId, title, cid, image.
        server.route("/mobile-movie/client/channel/list.action", new StubServer.Route() {
            @Override
            public StubServer.Response handle(StubServer.Request request) {
                JsonArray list = new JsonArray();
                for (JsonObject channel : catalog.channels()) {
                    JsonObject item = new JsonObject();
                    item.addProperty("nodeId", channel.get("nodeId").getAsString());
                    item.addProperty("title", channel.get("title").getAsString());
                    item.addProperty("cid", channel.get("cid").getAsString());
                    item.addProperty("image", Catalog.imageUrl("channel_" + channel.get("cid").getAsString()));
                    list.add(item);
                }
                return StubServer.Response.json(list);
            }
        });

        server.route("/mobile-movie/client/time.action", new StubServer.Route() {
            @Override
            public StubServer.Response handle(StubServer.Request request) {
                JsonObject time = new JsonObject();
                time.addProperty("time", new SimpleDateFormat("HH:mm:ss").format(new Date()));
                return StubServer.Response.json(time);
            }
        });
    }

    /** Banner: movie banners open the movie (link is its id), web banners their link, live ones a channel. */
    static JsonArray banners(Catalog catalog) {
        JsonArray banners = new JsonArray();
        for (JsonObject entry : Catalog.objects(catalog.root().getAsJsonArray("banners"))) {
            String type = entry.get("type").getAsString();
            JsonObject banner = new JsonObject();
            banner.addProperty("type", type);
            if (type.equals("movie")) {
                JsonObject movie = catalog.movie(entry.get("movie").getAsString());
                String id = movie.get("id").getAsString();
                banner.addProperty("title", movie.get("title").getAsString());
                banner.addProperty("image", Catalog.imageUrl("banner_" + id));
                banner.addProperty("link", id);
                banner.addProperty("contId", id);
                banner.addProperty("nodeId", movie.get("nodeId").getAsString());
                banner.addProperty("des", movie.get("desc").getAsString());
            } else if (type.equals("live")) {
                JsonObject live = catalog.live(entry.get("live").getAsString());
                banner.addProperty("title", entry.get("title").getAsString());
                banner.addProperty("image", Catalog.imageUrl("banner_live_" + live.get("nodeId").getAsString()));
                banner.addProperty("nodeId", live.get("nodeId").getAsString());
                banner.addProperty("des", entry.get("des").getAsString());
            } else {
                banner.addProperty("title", entry.get("title").getAsString());
                banner.addProperty("image", Catalog.imageUrl("banner_" + type + "_" + banners.size()));
                banner.addProperty("link", entry.get("link").getAsString());
                banner.addProperty("des", entry.get("des").getAsString());
            }
            banners.add(banner);
        }
        return banners;
    }

    /** HomeChannelItem: cid, cname and its items, the channel's movies or, for 电视台, the live channels. */
    static JsonObject homeChannel(Catalog catalog, JsonObject channel) {
        JsonObject home = new JsonObject();
        home.addProperty("cid", channel.get("cid").getAsInt());
        home.addProperty("cname", channel.get("title").getAsString());
        JsonArray items = new JsonArray();
        if (channel.get("title").getAsString().equals(TV_CHANNEL)) {
            for (JsonObject live : catalog.lives()) {
                String nodeId = live.get("nodeId").getAsString();
                StringBuilder programs = new StringBuilder();
                for (JsonElement program : live.getAsJsonArray("programs")) {
                    programs.append(programs.length() > 0 ? "、" : "").append(program.getAsString());
                }
                JsonObject item = new JsonObject();
                item.addProperty("cont_id", nodeId);
                item.addProperty("node_id", nodeId);
                item.addProperty("title", live.get("name").getAsString());
                item.addProperty("image", Catalog.imageUrl("live_" + nodeId));
                item.addProperty("length", "直播");
                item.addProperty("des", programs.toString());
                items.add(item);
            }
        } else {
            for (JsonObject movie : catalog.moviesOfNode(channel.get("nodeId").getAsString())) {
                items.add(Catalog.homeItem(movie));
            }
        }
        home.add("item", items);
        return home;
    }
}
