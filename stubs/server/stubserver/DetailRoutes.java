package stubserver;

import com.google.gson.JsonObject;

/**
 * The detail area's endpoints: a movie's details (looked up by id, or by its m3u8 URL, which is what
 * search hands on as contId) and the play URL of a live channel.
 */
public class DetailRoutes {

    static void register(StubServer server, final Catalog catalog) {
        server.route("/mobile-movie/client/detail.action", new StubServer.Route() {
            @Override
            public StubServer.Response handle(StubServer.Request request) {
                String contId = request.param("contId");
                for (JsonObject movie : catalog.movies()) {
                    String id = movie.get("id").getAsString();
                    if (id.equals(contId) || Catalog.m3u8Url(id).equals(contId)) {
                        return StubServer.Response.json(detailed(movie));
                    }
                }
                return StubServer.Response.status(404, "no movie " + contId);
            }
        });
        // The live rows' reqPlayUrl carries the node in its query; the form's nodeId is a fixed
        // placeholder.
        server.route("/mobile-movie/client/live/play.action", new StubServer.Route() {
            @Override
            public StubServer.Response handle(StubServer.Request request) {
                String nodeId = request.query.get("nodeId");
                if (!request.method.equals("POST") || catalog.live(nodeId) == null) {
                    return StubServer.Response.status(404, "no live channel " + nodeId);
                }
                JsonObject answer = new JsonObject();
                answer.addProperty("url", Catalog.m3u8Url("live-" + nodeId));
                return StubServer.Response.json(answer);
            }
        });
    }

    /** A movie in the form the app reads as Detailed; length in minutes, rate the score. */
    static JsonObject detailed(JsonObject movie) {
        String id = movie.get("id").getAsString();
        JsonObject d = new JsonObject();
        d.addProperty("id", id);
        d.addProperty("title", movie.get("title").getAsString());
        d.addProperty("image", Catalog.imageUrl(id));
        d.addProperty("mp4", Catalog.mp4Url(id));
        d.addProperty("categorys", movie.get("categorys").getAsString());
        d.addProperty("pubDate", movie.get("pubDate").getAsString());
        d.addProperty("rate", movie.get("score").getAsString());
        d.addProperty("length", movie.get("length").getAsString());
        d.addProperty("summary", movie.get("summary").getAsString());
        d.addProperty("director", movie.get("director").getAsString());
        d.addProperty("actor", movie.get("actor").getAsString());
        d.addProperty("region", movie.get("region").getAsString());
        d.addProperty("desc", movie.get("desc").getAsString());
        return d;
    }
}
