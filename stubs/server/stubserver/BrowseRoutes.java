package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The browse area's endpoints: search by keyword, the campaign list and a campaign's detail page,
 * and the live channel list page by page. Paging and the detail blocks come from data/browse.json,
 * the rest from the catalogue.
 */
class BrowseRoutes {

    /** Host and path of the live list's later pages and of a live channel's play address. */
    static final String LIVE_BASE = "http://203.0.113.10:8088/mobile-movie/client/live/";
    /** A detail block's type, taken in turn from here, starting at the campaign id. */
    static final String[] BLOCK_TYPES = {"web", "room", "blank"};

    static void register(StubServer server, final Catalog catalog) {
        final JsonObject browse = server.data("browse").getAsJsonObject();

        // Movies {pageCount, movies} whose title holds the form's key, page by page (1-based).
        server.route("/mobile-movie/client/channelmovie/list.action", new StubServer.Route() {
            @Override
            public StubServer.Response handle(StubServer.Request request) {
                String key = request.param("key").trim().toLowerCase(Locale.ROOT);
                int page = Integer.parseInt(request.param("page"));
                int size = browse.get("searchPageSize").getAsInt();
                List<JsonObject> found = new ArrayList<JsonObject>();
                for (JsonObject movie : catalog.movies()) {
                    if (movie.get("title").getAsString().toLowerCase(Locale.ROOT).contains(key)) {
                        found.add(movie);
                    }
                }
                JsonArray movies = new JsonArray();
                for (JsonObject movie : Catalog.page(found, page, size)) {
                    movies.add(Catalog.recommend(movie));
                }
                JsonObject result = new JsonObject();
                result.addProperty("pageCount", (found.size() + size - 1) / size);
                result.add("movies", movies);
                return StubServer.Response.json(result);
            }
        });

        // CampaignPage {event}: a web campaign links to its page, any other to its own id.
        server.route("/mobile-movie/client/activities.action", new StubServer.Route() {
            @Override
            public StubServer.Response handle(StubServer.Request request) {
                JsonArray events = new JsonArray();
                for (JsonObject campaign : campaigns(catalog)) {
                    String id = campaign.get("id").getAsString();
                    String type = campaign.get("type").getAsString();
                    JsonObject event = new JsonObject();
                    event.addProperty("image", Catalog.imageUrl("campaign_" + id));
                    event.addProperty("title", campaign.get("title").getAsString());
                    event.addProperty("type", type);
                    event.addProperty("link", type.equals("web") ? campaign.get("link").getAsString() : id);
                    events.add(event);
                }
                JsonObject page = new JsonObject();
                page.add("event", events);
                return StubServer.Response.json(page);
            }
        });

        // CampaignDetailPage: the nine blocks of a (non-web) campaign. A web block links to a page
        // of the campaign, a room block to a live channel, a blank one to nothing.
        server.route("/json/activitiesDetail.html", new StubServer.Route() {
            @Override
            public StubServer.Response handle(StubServer.Request request) {
                String id = request.param("id");
                JsonObject campaign = null;
                for (JsonObject c : campaigns(catalog)) {
                    if (c.get("id").getAsString().equals(id) && !c.get("type").getAsString().equals("web")) {
                        campaign = c;
                    }
                }
                if (campaign == null) {
                    return StubServer.Response.status(404, "no campaign " + id);
                }
                List<JsonObject> lives = catalog.lives();
                List<JsonObject> blocks = Catalog.objects(browse.getAsJsonArray("campaignBlocks"));
                JsonObject detail = new JsonObject();
                for (int i = 0; i < blocks.size(); i++) {
                    String name = blocks.get(i).get("name").getAsString();
                    String type = BLOCK_TYPES[(int) ((Long.parseLong(id) + i) % BLOCK_TYPES.length)];
                    String link = "";
                    if (type.equals("web")) {
                        link = "http://www.video-portal.example/push/" + id + "/" + name + ".html";
                    } else if (type.equals("room")) {
                        link = lives.get(i % lives.size()).get("nodeId").getAsString();
                    }
                    JsonObject block = new JsonObject();
                    block.addProperty("image", Catalog.imageUrl("campaign_" + id + "_" + name));
                    block.addProperty("title", campaign.get("title").getAsString() + "·"
                            + blocks.get(i).get("title").getAsString());
                    block.addProperty("type", type);
                    block.addProperty("link", link);
                    detail.add(name, block);
                }
                return StubServer.Response.json(detail);
            }
        });

        // TVListPage: the live channels a page at a time; each page but the last names the next.
        StubServer.Route livePage = new StubServer.Route() {
            @Override
            public StubServer.Response handle(StubServer.Request request) {
                String pageParam = request.param("page");
                int page = pageParam == null ? 1 : Integer.parseInt(pageParam);
                int size = browse.get("livePageSize").getAsInt();
                List<JsonObject> lives = catalog.lives();
                int pageCount = (lives.size() + size - 1) / size;
                JsonArray nodes = new JsonArray();
                for (JsonObject live : Catalog.page(lives, page, size)) {
                    nodes.add(node(live));
                }
                JsonObject result = new JsonObject();
                result.addProperty("isFirstPage", page == 1 ? 1 : 0);
                result.addProperty("isLastPage", page >= pageCount ? 1 : 0);
                if (page < pageCount) {
                    result.addProperty("nextUrl", LIVE_BASE + "list.action?page=" + (page + 1));
                }
                result.add("nodes", nodes);
                return StubServer.Response.json(result);
            }
        };
        server.route("/clt/pages/clt/v1/livingsNew.jsp", livePage);
        server.route("/mobile-movie/client/live/list.action", livePage);
    }

    static List<JsonObject> campaigns(Catalog catalog) {
        return Catalog.objects(catalog.root().getAsJsonArray("campaigns"));
    }

    /**
     * A live channel (TVNode) with its schedule from the hour before this one to two hours ahead:
     * one programme an hour, its programmes in turn, the one on now named by livingContId.
     */
    static JsonObject node(JsonObject live) {
        String nodeId = live.get("nodeId").getAsString();
        JsonArray programs = live.getAsJsonArray("programs");
        SimpleDateFormat hourId = new SimpleDateFormat("yyyyMMddHH", Locale.ROOT);
        SimpleDateFormat time = new SimpleDateFormat("HH:mm", Locale.ROOT);
        Calendar slot = Calendar.getInstance();
        slot.set(Calendar.MINUTE, 0);
        slot.set(Calendar.SECOND, 0);
        slot.set(Calendar.MILLISECOND, 0);
        slot.add(Calendar.HOUR_OF_DAY, -1);
        JsonArray contents = new JsonArray();
        String living = null;
        for (int offset = -1; offset <= 2; offset++) {
            JsonObject epg = new JsonObject();
            epg.addProperty("contId", nodeId + hourId.format(slot.getTime()));
            epg.addProperty("name", programs.get(slot.get(Calendar.HOUR_OF_DAY) % programs.size()).getAsString());
            epg.addProperty("time", time.format(slot.getTime()));
            contents.add(epg);
            if (offset == 0) {
                living = epg.get("contId").getAsString();
            }
            slot.add(Calendar.HOUR_OF_DAY, 1);
        }
        JsonObject node = new JsonObject();
        node.addProperty("nodeId", nodeId);
        node.addProperty("name", live.get("name").getAsString());
        node.addProperty("image", Catalog.imageUrl("live_" + nodeId));
        node.addProperty("livingContId", living);
        node.addProperty("reqPlayUrl", LIVE_BASE + "play.action?nodeId=" + nodeId);
        node.add("contents", contents);
        return node;
    }
}
