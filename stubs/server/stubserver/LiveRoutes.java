package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The CMCC video platform that the MvSdkJar stand-in talks to (POST forms to /cmvsdk/<call>): a
 * sign-in service with phone accounts, SMS codes and the account logged in on each device, plus the
 * node content lists (from the catalogue), the live channels' programme lists and play
 * authorisation. Each answer is {"code": the SDK's message code, "data": its payload}.
 */
public class LiveRoutes {

    static final int PAGE_SIZE = 9;

    /** mobile → {password, user id} */
    private static final Map<String, String[]> accounts = new ConcurrentHashMap<String, String[]>();
    /** mobile → the last SMS code sent */
    private static final Map<String, String> codes = new ConcurrentHashMap<String, String>();
    /** device id → mobile of the account logged in there */
    private static final Map<String, String> devices = new ConcurrentHashMap<String, String>();
    private static final Random random = new Random();

    /** The SMS code last sent to the mobile number, as the phone would show it; null if none. */
    public static String smsCode(String mobile) {
        return codes.get(mobile);
    }

    static void register(StubServer server, final Catalog catalog) {
        server.route("/cmvsdk/getCheckNumber", new StubServer.Route() {
            @Override
            public StubServer.Response handle(StubServer.Request request) {
                String mobile = request.param("mobile");
                if (!mobile.matches(UserRoutes.MOBILE) || accounts.containsKey(mobile)) {
                    return answer(101, null);
                }
                codes.put(mobile, String.valueOf(100000 + random.nextInt(900000)));
                return answer(100, null);
            }
        });
        server.route("/cmvsdk/phoneNumberRegister", new StubServer.Route() {
            @Override
            public StubServer.Response handle(StubServer.Request request) {
                String mobile = request.param("mobile");
                String code = codes.get(mobile);
                if (code == null || !code.equals(request.param("smsCode")) || accounts.containsKey(mobile)) {
                    return answer(111, null);
                }
                codes.remove(mobile);
                accounts.put(mobile, new String[] {request.param("pwd"), "cm" + (10000 + accounts.size())});
                return answer(110, null);
            }
        });
        server.route("/cmvsdk/phoneNumberLogin", new StubServer.Route() {
            @Override
            public StubServer.Response handle(StubServer.Request request) {
                String mobile = request.param("mobile");
                String[] account = accounts.get(mobile);
                if (account == null || !account[0].equals(request.param("pwd"))) {
                    return answer(121, null);
                }
                devices.put(request.param("deviceId"), mobile);
                return answer(120, null);
            }
        });
        // Devices outside the platform's own network sign in only through a phone account.
        server.route("/cmvsdk/doLogin", new StubServer.Route() {
            @Override
            public StubServer.Response handle(StubServer.Request request) {
                String userId = userOf(request.param("deviceId"));
                return userId == null ? answer(15, null) : answer(11, new JsonPrimitive(userId));
            }
        });
        server.route("/cmvsdk/getContentList", new StubServer.Route() {
            @Override
            public StubServer.Response handle(StubServer.Request request) {
                List<JsonObject> movies = catalog.moviesOfNode(request.param("nodeId"));
                JsonArray list = new JsonArray();
                for (JsonObject movie : Catalog.page(movies, Integer.parseInt(request.param("page")), PAGE_SIZE)) {
                    list.add(Catalog.recommend(movie));
                }
                JsonObject page = new JsonObject();
                page.addProperty("contentCount", movies.size());
                page.add("resultList", list);
                return answer(61, page);
            }
        });
        // The programmes of the hours around now, each an hour long; the day's last ends at 23:59:59.
        server.route("/cmvsdk/getLivingList", new StubServer.Route() {
            @Override
            public StubServer.Response handle(StubServer.Request request) {
                String nodeId = request.param("nodeId");
                if (!signedIn(request) || catalog.live(nodeId) == null) {
                    return answer(82, null);
                }
                Calendar now = Calendar.getInstance();
                String day = new SimpleDateFormat("yyyy-MM-dd").format(now.getTime());
                int hour = now.get(Calendar.HOUR_OF_DAY);
                JsonArray programs = new JsonArray();
                for (int h = Math.max(hour - 2, 0); h <= Math.min(hour + 2, 23); h++) {
                    JsonObject program = new JsonObject();
                    program.addProperty("startTime", String.format("%s %02d:00:00", day, h));
                    program.addProperty("endTime", h == 23 ? day + " 23:59:59" : String.format("%s %02d:00:00", day, h + 1));
                    program.addProperty("contId", String.format("%s_%02d", nodeId, h));
                    programs.add(program);
                }
                JsonObject list = new JsonObject();
                list.add("programs", programs);
                return answer(81, list);
            }
        });
        server.route("/cmvsdk/doAuth", new StubServer.Route() {
            @Override
            public StubServer.Response handle(StubServer.Request request) {
                String nodeId = request.param("nodeId");
                String contId = request.param("contId");
                if (!signedIn(request) || catalog.live(nodeId) == null || !contId.startsWith(nodeId + "_")) {
                    return answer(21, null);
                }
                return answer(22, new JsonPrimitive(Catalog.m3u8Url("live-" + contId)));
            }
        });
    }

    private static String userOf(String deviceId) {
        String mobile = deviceId == null ? null : devices.get(deviceId);
        return mobile == null ? null : accounts.get(mobile)[1];
    }

    /** The request's user id is the one logged in on its device. */
    private static boolean signedIn(StubServer.Request request) {
        String userId = userOf(request.param("deviceId"));
        return userId != null && userId.equals(request.param("userId"));
    }

    private static StubServer.Response answer(int code, JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.add("data", data);
        return StubServer.Response.json(answer);
    }
}
