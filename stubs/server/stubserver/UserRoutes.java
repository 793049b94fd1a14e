package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * The user side's servers: the mobile portal's sign-in service (its pages with the session cookie,
 * the captcha, login, SMS codes and registration, answered with HTML), the user API (registerUser,
 * readUserByMobile, verifyEmail, bindMobile, updateUserById), gifts, the recharge page and the
 * dms register call. Accounts start from data/user.json and change with the requests.
 */
public class UserRoutes {

    static final String COOKIE = "JSESSIONID";
    static final String MOBILE = "1[3-9]\\d{9}";
    static final String EMAIL = "[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+";

    private static UserRoutes current;

    private final JsonObject data;
    private final List<JsonObject> accounts = new ArrayList<JsonObject>();
    private final Map<String, String> portalPasswords = new HashMap<String, String>();
    private final Set<String> sessions = new HashSet<String>();
    private final Map<String, String> captchas = new HashMap<String, String>();
    private final Map<String, String> smsCodes = new HashMap<String, String>();
    private final Map<String, Long> smsTimes = new HashMap<String, Long>();
    /** uid to the mobile that bindMobile last sent a code to. */
    private final Map<String, String> pendingMobiles = new HashMap<String, String>();
    private final Map<String, String> dmsUsers = new HashMap<String, String>();
    private final SecureRandom random = new SecureRandom();
    private String newestCaptcha;
    private int nextUid;

    UserRoutes(JsonObject data) {
        this.data = data;
        for (JsonElement account : data.getAsJsonArray("accounts")) {
            accounts.add(account.getAsJsonObject().deepCopy());
            nextUid = Math.max(nextUid, account.getAsJsonObject().get("uid").getAsInt() + 1);
        }
        for (JsonElement portal : data.getAsJsonArray("portal")) {
            portalPasswords.put(portal.getAsJsonObject().get("mobile").getAsString(),
                    portal.getAsJsonObject().get("passwd").getAsString());
        }
    }

    static void register(StubServer server) {
        final UserRoutes routes = new UserRoutes(server.data("user").getAsJsonObject());
        current = routes;
        String[] paths = {
                "/wap3/mh/p/sy/share/login/index.jsp", "/wap3/mh/p/sy/share/login/yfzc/index.jsp",
                "/captcha.jpg", "/userLogin.msp", "/sendResetPasswdMessageCode.msp", "/userResetPasswd.msp",
                "/PortalMobile/json/readUserByMobile.action", "/PortalMobile/json/registerUser.action",
                "/PortalMobile/json/verifyEmail.action", "/MobileApi/json/bindMobile.action",
                "/MobileApi/json/updateUserById.action", "/TVPLive/readUserGifts.action",
                "/TVPLive/readRechargePage.action", "/dms-basic/register.jsp"};
        for (final String path : paths) {
            server.route(path, new StubServer.Route() {
                @Override
                public StubServer.Response handle(StubServer.Request request) throws Exception {
                    synchronized (routes) {
                        return routes.handle(path, request);
                    }
                }
            });
        }
    }

    /** For tests: the code of the captcha drawn last. */
    public static String captchaCode() {
        synchronized (current) {
            return current.newestCaptcha;
        }
    }

    /** For tests: the code last sent by SMS to the mobile (the portal's, or bindMobile's token). */
    public static String smsCode(String mobile) {
        synchronized (current) {
            return current.smsCodes.get(mobile);
        }
    }

    StubServer.Response handle(String path, StubServer.Request request) throws Exception {
        String uid = request.param("uid");
        String mobile = request.param("mobile");
        switch (path) {
        case "/wap3/mh/p/sy/share/login/index.jsp":
            return page(request, "手机号码：<input name=\"mobile\"> 密码：<input name=\"passwd1\" type=\"password\">"
                    + " 验证码：<input name=\"captchaCode\"><img src=\"/captcha.jpg?key=login\">");
        case "/wap3/mh/p/sy/share/login/yfzc/index.jsp":
            return page(request, "手机号码：<input name=\"mobile\"> 验证码：<input name=\"captchaCode\">"
                    + "<img src=\"/captcha.jpg?key=login\">");
        case "/captcha.jpg":
            return captcha(request);
        case "/userLogin.msp":
            if (!captchaMatches(request)) {
                return page(request, "验证码错误，请重试");
            }
            if (!request.param("passwd1").equals(portalPasswords.get(mobile))) {
                return page(request, "手机号码或密码错误，请重试");
            }
            return page(request, "登录成功，欢迎您！");
        case "/sendResetPasswdMessageCode.msp":
            if (!captchaMatches(request)) {
                return page(request, "图形验证码错误，请重试");
            }
            if (!mobile.matches(MOBILE)) {
                return page(request, "手机号码格式不正确");
            }
            Long last = smsTimes.get(mobile);
            if (last != null && System.currentTimeMillis() - last < 60000) {
                return page(request, "60秒内请勿重复操作");
            }
            // The code is only stored and no SMS goes out. Tests read it through smsCode.
            smsCodes.put(mobile, String.valueOf(100000 + random.nextInt(900000)));
            smsTimes.put(mobile, System.currentTimeMillis());
            return page(request, "验证码获取成功，请查收短信");
        case "/userResetPasswd.msp":
            String passwd = request.param("passwd1");
            if (!passwd.equals(request.param("passwd2")) || !passwordRule(passwd)) {
                return page(request, "密码不符合规则，请重新设置");
            }
            if (!request.param("messageCode").equals(smsCodes.get(mobile))) {
                return page(request, "短信验证码错误");
            }
            smsCodes.remove(mobile);
            portalPasswords.put(mobile, passwd);
            return page(request, "注册成功，请用手机号码和密码登录");
        case "/PortalMobile/json/readUserByMobile.action": {
            JsonObject account = find(request.param("uname"));
            return account == null ? message("该手机号未注册") : StubServer.Response.json(profile(account));
        }
        case "/PortalMobile/json/registerUser.action":
            return registerUser(request.param("uname"), request.param("pwd"));
        case "/PortalMobile/json/verifyEmail.action": {
            JsonObject account = byUid(uid);
            String email = request.param("email");
            if (account == null) {
                return message("用户不存在");
            }
            if (email == null || !email.matches(EMAIL)) {
                return message("邮箱格式不正确");
            }
            JsonObject other = find(email);
            if (other != null && other != account) {
                return message("该邮箱已被其他用户使用");
            }
            if (!email.equals(account.get("email").getAsString())) {
                account.addProperty("email", email);
                account.addProperty("emailVerify", false);
            }
            return message("success");
        }
        case "/MobileApi/json/bindMobile.action":
        case "/MobileApi/json/updateUserById.action": {
            JsonObject account = byUid(uid);
            JsonObject other = find(mobile);
            if (account == null) {
                return result("1", "用户不存在");
            }
            if (mobile == null || !mobile.matches(MOBILE)) {
                return result("1", "手机号码格式不正确");
            }
            if (other != null && other != account) {
                return result("1", "该手机号已被其他用户绑定");
            }
            if (path.endsWith("bindMobile.action")) {
                // The app makes the code; the service sends it by SMS to the mobile.
                smsCodes.put(mobile, request.param("token"));
                pendingMobiles.put(uid, mobile);
                return result("0", "");
            }
            if (!mobile.equals(pendingMobiles.get(uid))) {
                return result("1", "请先获取验证码");
            }
            pendingMobiles.remove(uid);
            smsCodes.remove(mobile);
            account.addProperty("mobile", mobile);
            return result("0", "");
        }
        case "/TVPLive/readUserGifts.action":
            return gifts(uid, request.param("tranCode"), Integer.parseInt(request.param("page")),
                    Integer.parseInt(request.param("pageSize")));
        case "/TVPLive/readRechargePage.action": {
            JsonObject account = byUid(uid);
            if (account == null) {
                return message("用户不存在");
            }
            JsonObject page = new JsonObject();
            page.addProperty("uname", account.get("uname").getAsString());
            page.addProperty("account", account.get("china_coin").getAsInt());
            page.addProperty("avatar", avatarUrl(account));
            page.add("topups", data.getAsJsonArray("topups"));
            return StubServer.Response.json(page);
        }
        case "/dms-basic/register.jsp": {
            // Logs the user in, registering the name first when it is new.
            String name = request.param("name");
            String pwd = request.param("pwd");
            if (!dmsUsers.containsKey(name)) {
                dmsUsers.put(name, pwd);
                return result("0", "注册成功");
            }
            return dmsUsers.get(name).equals(pwd) ? result("0", "登录成功") : result("1", "密码错误");
        }
        default:
            return StubServer.Response.status(404, "no route for " + path);
        }
    }

    /** A portal page; a request without a session of this server gets a new one. */
    private StubServer.Response page(StubServer.Request request, String body) {
        StubServer.Response response = StubServer.Response.html(
                "<html><head><meta charset=\"utf-8\"><title>手机门户</title></head><body>" + body + "</body></html>");
        if (session(request) == null) {
            response.header("Set-Cookie", COOKIE + "=" + newSession() + "; Path=/");
        }
        return response;
    }

    private String session(StubServer.Request request) {
        String id = request.cookie(COOKIE);
        return id != null && sessions.contains(id) ? id : null;
    }

    private String newSession() {
        String id = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        sessions.add(id);
        return id;
    }

    /** A new 4-digit code for the session, drawn as a PNG. */
    private StubServer.Response captcha(StubServer.Request request) throws IOException {
        String session = session(request);
        boolean opened = session == null;
        if (opened) {
            session = newSession();
        }
        String code = String.valueOf(1000 + random.nextInt(9000));
        captchas.put(session, code);
        newestCaptcha = code;
        BufferedImage image = new BufferedImage(80, 30, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xF5F0DC));
        g.fillRect(0, 0, 80, 30);
        g.setColor(new Color(0x203080));
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 22));
        g.drawString(code, 10, 23);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        StubServer.Response response = StubServer.Response.bytes("image/png", png.toByteArray());
        return opened ? response.header("Set-Cookie", COOKIE + "=" + session + "; Path=/") : response;
    }

    private boolean captchaMatches(StubServer.Request request) {
        String session = session(request);
        return session != null && captchas.containsKey(session)
                && captchas.get(session).equals(request.param("captchaCode"));
    }

    /** At least 8 characters, of at least 2 kinds among digits, capitals, small letters and others. */
    static boolean passwordRule(String passwd) {
        int kinds = 0;
        String[] patterns = {".*\\d.*", ".*[A-Z].*", ".*[a-z].*", ".*[^A-Za-z0-9].*"};
        for (String pattern : patterns) {
            if (passwd.matches(pattern)) {
                kinds++;
            }
        }
        return passwd.length() >= 8 && kinds >= 2;
    }

    private StubServer.Response registerUser(String uname, String pwd) {
        if (uname == null || uname.trim().isEmpty()) {
            return message("用户名不能为空");
        }
        if (pwd == null || pwd.isEmpty()) {
            return message("密码不能为空");
        }
        if (find(uname) != null) {
            return message("该用户已注册");
        }
        JsonObject account = new JsonObject();
        account.addProperty("uid", nextUid++);
        account.addProperty("uname", uname);
        account.addProperty("pwd", pwd);
        account.addProperty("nickname", "");
        account.addProperty("email", uname.matches(EMAIL) ? uname : "");
        account.addProperty("emailVerify", false);
        account.addProperty("mobile", uname.matches(MOBILE) ? uname : "");
        account.addProperty("avatar", "");
        account.addProperty("location", "");
        account.addProperty("gender", "n");
        account.addProperty("china_coin", 0);
        accounts.add(account);
        return StubServer.Response.json(profile(account));
    }

    /** The account whose user name, mobile or e-mail is name. */
    private JsonObject find(String name) {
        for (JsonObject account : accounts) {
            if (name != null && !name.isEmpty() && (name.equals(account.get("uname").getAsString())
                    || name.equals(account.get("mobile").getAsString())
                    || name.equals(account.get("email").getAsString()))) {
                return account;
            }
        }
        return null;
    }

    private JsonObject byUid(String uid) {
        for (JsonObject account : accounts) {
            if (account.get("uid").getAsString().equals(uid)) {
                return account;
            }
        }
        return null;
    }

    /** The account as the app reads it (UserProfile): no password, with its gift counts. */
    private JsonObject profile(JsonObject account) {
        JsonObject profile = account.deepCopy();
        profile.remove("pwd");
        profile.addProperty("avatar", avatarUrl(account));
        profile.addProperty("gift_sent", giftCount(account.get("uid").getAsString(), "from"));
        profile.addProperty("gift_rec", giftCount(account.get("uid").getAsString(), "to"));
        return profile;
    }

    private static String avatarUrl(JsonObject account) {
        String avatar = account.get("avatar").getAsString();
        return avatar.isEmpty() ? "" : Catalog.imageUrl(avatar);
    }

    /** The gift records whose side ("from" or "to") is the user. */
    private List<JsonObject> giftsOf(String uid, String side) {
        List<JsonObject> records = new ArrayList<JsonObject>();
        for (JsonElement gift : data.getAsJsonArray("gifts")) {
            if (gift.getAsJsonObject().get(side).getAsString().equals(uid)) {
                records.add(gift.getAsJsonObject());
            }
        }
        return records;
    }

    private int giftCount(String uid, String side) {
        int count = 0;
        for (JsonObject gift : giftsOf(uid, side)) {
            count += gift.get("num").getAsInt();
        }
        return count;
    }

    /** tranCode 4: the gifts the user received; otherwise (2) the gifts the user sent. */
    private StubServer.Response gifts(String uid, String tranCode, int page, int pageSize) {
        List<JsonObject> records = giftsOf(uid, "4".equals(tranCode) ? "to" : "from");
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * pageSize; i < Math.min(records.size(), page * pageSize); i++) {
            JsonObject item = new JsonObject();
            item.addProperty("gift_url", Catalog.imageUrl(records.get(i).get("gift").getAsString()));
            item.addProperty("gift_num", records.get(i).get("num").getAsInt());
            item.addProperty("gift_price", records.get(i).get("price").getAsInt());
            list.add(item);
        }
        return StubServer.Response.json(list);
    }

    private static StubServer.Response message(String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("errorMessage", message);
        return StubServer.Response.json(answer);
    }

    private static StubServer.Response result(String code, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("errorCode", code);
        answer.addProperty("errorMessage", message);
        return StubServer.Response.json(answer);
    }
}
