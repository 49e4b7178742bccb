package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * STAND-IN for the app's own backend, which cannot be had here. A small HTTP server on a loopback
 * port, written from the app's callers: it answers every …/Rebate/Servers!X.action, Users!X.action
 * and Rolls!X.action request (keyed by X, the URL's last path part) with the {"code": n, "obj": ...}
 * envelope that HttpUtils reads, and serves the backend's documents under /about/.
 *
 * Its seed data (backend/seed.json: goods, category menus, the stand-in account) is made up. Every
 * reply is computed from the request and the server's own state: paging, filters and sorts, a user
 * per token (Users!Login issues it), and wallets, messages, invitations and records that change
 * when the app posts to them. A missing or unknown token, or bad input, answers a non-zero code
 * with a message.
 *
 * start() runs it in-process on a free port and sets the JVM property lelestreet.server to it, which
 * points the app's HttpUtils at it.
 */
public class Backend {

    /** A failed request: its non-zero code and the message the app shows. */
    static class Failure extends RuntimeException {
        final int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One request: its JSON body, the body's "obj", and the user its token names (or null). */
    class Request {
        final JsonObject body;
        final JsonObject obj;
        final User user;

        Request(JsonObject body) {
            this.body = body;
            this.obj = body.has("obj") && body.get("obj").isJsonObject() ? body.getAsJsonObject("obj") : new JsonObject();
            String token = body.has("token") && !body.get("token").isJsonNull() ? body.get("token").getAsString() : "";
            this.user = users.get(token);
        }

        User user() {
            if (user == null) {
                throw new Failure(-1, "请先登录");
            }
            return user;
        }

        String str(String key) {
            JsonElement e = obj.get(key);
            return e == null || e.isJsonNull() ? "" : e.getAsString().trim();
        }

        int num(String key, int otherwise) {
            String s = str(key);
            try {
                return s.isEmpty() ? otherwise : Integer.parseInt(s);
            } catch (NumberFormatException e) {
                throw new Failure(-2, "参数错误：" + key);
            }
        }
    }

    /** A user of the app, with the records the app reads and changes. */
    static class User {
        String token;
        final JsonObject profile;
        final JsonObject wallet;
        final List<JsonObject> messages = new ArrayList<>();
        final List<JsonObject> invited = new ArrayList<>();
        final List<JsonObject> income = new ArrayList<>();
        final List<JsonObject> cashOuts = new ArrayList<>();
        final List<String> signDays = new ArrayList<>();
        final List<String> feedback = new ArrayList<>();

        User(JsonObject profile, JsonObject wallet) {
            this.profile = profile;
            this.wallet = wallet;
        }

        int uid() {
            return profile.get("uid").getAsInt();
        }

        void message(String content, int type) {
            JsonObject m = new JsonObject();
            m.addProperty("content", content);
            m.addProperty("type", type);
            m.addProperty("addtime", System.currentTimeMillis());
            messages.add(0, m);
        }

        void add(String walletField, double amount) {
            wallet.addProperty(walletField, round(wallet.get(walletField).getAsDouble() + amount));
        }
    }

    private final HttpServer server;
    private final Map<String, Function<Request, Object>> actions = new HashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final List<JsonObject> goods = new ArrayList<>();
    private final List<JsonObject> menus = new ArrayList<>();
    private final JsonObject seed;
    private int nextUid = 20001;
    private int nextToken = 1;

    public static Backend start() throws IOException {
        Backend backend = new Backend();
        System.setProperty("lelestreet.server", "http://127.0.0.1:" + backend.port());
        return backend;
    }

    private Backend() throws IOException {
        try (InputStream in = Backend.class.getResourceAsStream("/backend/seed.json")) {
            seed = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        for (JsonElement m : seed.getAsJsonArray("menus")) {
            menus.add(m.getAsJsonObject());
        }
        for (JsonElement g : seed.getAsJsonArray("goods")) {
            goods.add(completeGoods(g.getAsJsonObject()));
        }
        register();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        System.clearProperty("lelestreet.server");
    }

    /** The fields of a goods that follow from the ones the seed gives. */
    private static JsonObject completeGoods(JsonObject g) {
        long id = g.get("num_iid").getAsLong();
        int coupon = g.get("coupon_amount").getAsInt();
        double price = g.get("zk_final_price").getAsDouble();
        g.addProperty("pict_url", "//img.lelestreet.example/goods/" + id + ".jpg");
        g.addProperty("item_url", "https://item.taobao.com/item.htm?id=" + id);
        g.addProperty("coupon_share_url", "https://uland.taobao.com/coupon/edetail?itemId=" + id);
        g.addProperty("coupon_info", coupon > 0 ? "满" + (int) Math.ceil(price) + "元减" + coupon + "元" : "");
        g.addProperty("coupon_start_fee", coupon > 0 ? Math.ceil(price) : 0);
        g.addProperty("coupon_end_time", coupon > 0 ? "2027-12-31 23:59:59" : "");
        g.addProperty("coupon_total_count", coupon > 0 ? 1000 : 0);
        return g;
    }

    // ------------------------------------------------------------------ transport

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        JsonObject envelope = new JsonObject();
        String contentType = "application/json; charset=utf-8";
        byte[] reply;
        int status = 200;
        if (path.startsWith("/about/")) {
            contentType = "text/html; charset=utf-8";
            reply = ("<html><body><h3>" + name + "</h3></body></html>").getBytes(StandardCharsets.UTF_8);
        } else if (name.endsWith(".action") && name.contains("!") && actions.containsKey(action(name))) {
            try {
                JsonElement body = new JsonParser().parse(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
                Object result;
                synchronized (this) {
                    result = actions.get(action(name)).apply(new Request(body.isJsonObject() ? body.getAsJsonObject() : new JsonObject()));
                }
                envelope.addProperty("code", 0);
                envelope.add("obj", result instanceof JsonElement ? (JsonElement) result : new Gson().toJsonTree(result));
            } catch (Failure f) {
                envelope.addProperty("code", f.code);
                envelope.addProperty("obj", f.getMessage());
            } catch (RuntimeException e) {
                envelope.addProperty("code", -2);
                envelope.addProperty("obj", "请求格式错误");
            }
            reply = envelope.toString().getBytes(StandardCharsets.UTF_8);
        } else {
            status = 404;
            reply = "not found".getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private static String action(String name) {
        return name.substring(name.indexOf('!') + 1, name.length() - ".action".length());
    }

    private void register() {
        actions.put("InitData", r -> "ok");
        actions.put("Login", this::login);
        actions.put("Info", r -> r.user().profile);
        actions.put("getUserWallet", r -> wallet(r.user()));
        actions.put("UserNewsSearchItem", r -> page(r.user().messages, r, 10));
        actions.put("GetRecommendTask", this::recommendTask);
        actions.put("getUserIncomeDetail", r -> page(r.user().income, r, 10));
        actions.put("getUserCashOutDetail", r -> page(r.user().cashOuts, r, 10));
        actions.put("GetSignInfo", r -> signInfo(r.user()));
        actions.put("UserSign", this::sign);
        actions.put("GetTaskList", r -> tasks(r.user()));
        actions.put("Feedback", this::feedback);
        actions.put("LoadHistoryPrice", this::historyPrice);
    }

    // ------------------------------------------------------------------ helpers

    static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
    }

    /** Rows page by page: "page" from 1, "pageSize" or the caller's usual size. */
    static JsonArray page(List<JsonObject> rows, Request r, int size) {
        int page = Math.max(1, r.num("page", 1));
        size = r.num("pageSize", size);
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(rows.size(), page * size); i++) {
            out.add(rows.get(i));
        }
        return out;
    }

    JsonObject goodsById(String numIid) {
        for (JsonObject g : goods) {
            if (g.get("num_iid").getAsString().equals(numIid)) {
                return g;
            }
        }
        throw new Failure(-2, "商品不存在");
    }

    // ------------------------------------------------------------------ users

    /** Users!Login: the trade account's tid names the user; a new tid makes a new user. */
    private Object login(Request r) {
        String tid = r.str("tid");
        if (tid.isEmpty()) {
            throw new Failure(-2, "登录信息不完整");
        }
        User user = null;
        for (User u : users.values()) {
            if (u.profile.get("tid").getAsString().equals(tid)) {
                user = u;
            }
        }
        if (user == null) {
            user = seedUser(tid);
        }
        if (user == null) {
            JsonObject profile = new JsonObject();
            profile.addProperty("tid", tid);
            profile.addProperty("uid", nextUid++);
            profile.addProperty("nickname", r.str("nickname"));
            profile.addProperty("headImg", r.str("headImg"));
            profile.addProperty("gender", 1);
            profile.addProperty("level", 1);
            profile.addProperty("isRecommend", false);
            JsonObject wallet = new JsonObject();
            for (String f : new String[]{"cash", "takeCash", "comingCash", "totalConsume"}) {
                wallet.addProperty(f, 0.0);
            }
            wallet.addProperty("coin", 0);
            wallet.addProperty("shipNum", 0);
            wallet.addProperty("vipLevel", 0);
            wallet.addProperty("shareCode", "M" + Integer.toString(profile.get("uid").getAsInt() * 7919, 36).toUpperCase());
            user = new User(profile, wallet);
            user.message("欢迎来到乐乐街！", 0);
        }
        users.values().remove(user);
        user.token = "T" + (nextToken++) + "x" + Long.toHexString(System.nanoTime());
        users.put(user.token, user);
        return user.token;
    }

    /** The seed's account for this tid, with its records. */
    private User seedUser(String tid) {
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject s = e.getAsJsonObject().deepCopy();
            if (!s.get("tid").getAsString().equals(tid)) {
                continue;
            }
            JsonObject wallet = s.remove("wallet").getAsJsonObject();
            User user = new User(s, wallet);
            Map<String, List<JsonObject>> lists = new HashMap<>();
            lists.put("messages", user.messages);
            lists.put("invited", user.invited);
            lists.put("income", user.income);
            lists.put("cashOuts", user.cashOuts);
            for (Map.Entry<String, List<JsonObject>> list : lists.entrySet()) {
                for (JsonElement row : s.remove(list.getKey()).getAsJsonArray()) {
                    list.getValue().add(row.getAsJsonObject());
                }
            }
            return user;
        }
        return null;
    }

    /** The wallet with its totals. */
    private JsonObject wallet(User user) {
        JsonObject w = user.wallet.deepCopy();
        w.addProperty("uid", user.uid());
        w.addProperty("totalCash", round(w.get("cash").getAsDouble() + w.get("takeCash").getAsDouble()));
        w.addProperty("describe", "每邀请1位好友，好友下单你得返利");
        w.addProperty("limitPrice", "10,20,50,100");
        return w;
    }

    /** Users!GetRecommendTask: the invited users, a page at a time, with the invitation totals. */
    private Object recommendTask(Request r) {
        User user = r.user();
        JsonObject o = new JsonObject();
        double arrived = 0, waiting = 0;
        for (JsonObject i : user.invited) {
            if (i.get("arrived").getAsBoolean()) {
                arrived += i.get("repayCash").getAsDouble();
            } else {
                waiting += i.get("repayCash").getAsDouble();
            }
        }
        o.addProperty("shareRule", "1.好友通过你的邀请码注册\\n2.好友每笔订单确认收货后，你可获得返利奖励");
        o.addProperty("shareTips", "我在乐乐街领券省钱，邀请码：" + user.wallet.get("shareCode").getAsString() + "\\n快来一起领红包吧");
        o.addProperty("shareNum", user.invited.size());
        o.addProperty("shareCash", (int) arrived);
        o.addProperty("shareWaitCash", (int) waiting);
        o.add("users", page(user.invited, r, 10));
        return o;
    }

    // ------------------------------------------------------------------ sign-in and tasks

    private int streak(User user) {
        int days = 0;
        long day = 24L * 3600 * 1000;
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        long t = System.currentTimeMillis();
        if (!user.signDays.contains(today())) {
            t -= day;
        }
        while (user.signDays.contains(f.format(new Date(t)))) {
            days++;
            t -= day;
        }
        return days;
    }

    /** The coins a sign-in gives: 5, one more for each day of the streak, at most 10. */
    private int signReward(User user) {
        int streak = user.signDays.contains(today()) ? streak(user) : streak(user) + 1;
        return Math.min(10, 4 + streak);
    }

    private JsonObject signInfo(User user) {
        int streak = streak(user);
        JsonObject msg = new JsonObject();
        msg.addProperty("signNum", String.valueOf(signReward(user)));
        msg.addProperty("signDays", String.valueOf(streak));
        msg.addProperty("totalDays", String.valueOf(user.signDays.size()));
        msg.addProperty("nextDays", String.valueOf(7 - streak % 7));
        msg.addProperty("isKeepAcpeet", user.signDays.contains(today()) ? 1 : 0);
        msg.addProperty("isTotalAcpeet", streak >= 7 ? 1 : 0);
        msg.addProperty("describe", "连续签到7天额外奖励20金币");
        JsonObject o = new JsonObject();
        o.add("taskMsg", msg);
        return o;
    }

    /** Users!UserSign: today's sign-in, once a day. */
    private Object sign(Request r) {
        User user = r.user();
        if (user.signDays.contains(today())) {
            throw new Failure(1, "今天已经签到过了");
        }
        int coins = signReward(user);
        user.signDays.add(today());
        if (streak(user) % 7 == 0) {
            coins += 20;
        }
        user.wallet.addProperty("coin", user.wallet.get("coin").getAsInt() + coins);
        user.message("签到成功，获得" + coins + "金币", 1);
        return signInfo(user);
    }

    private JsonArray tasks(User user) {
        JsonArray out = new JsonArray();
        Object[][] rows = {
                {1, "每日签到", user.signDays.contains(today()) ? 1 : 0, 1, signReward(user)},
                {2, "邀请好友", user.invited.size(), 1, 50},
                {3, "意见反馈", user.feedback.size(), 1, 10},
        };
        for (Object[] row : rows) {
            JsonObject t = new JsonObject();
            t.addProperty("taskType", (Integer) row[0]);
            t.addProperty("describe", (String) row[1]);
            t.addProperty("currNum", Math.min((Integer) row[2], (Integer) row[3]));
            t.addProperty("num", (Integer) row[3]);
            t.addProperty("expValue", (Integer) row[4]);
            t.addProperty("status", (Integer) row[2] >= (Integer) row[3]);
            out.add(t);
        }
        return out;
    }

    /** Users!Feedback: keeps the text; a blank one is refused. */
    private Object feedback(Request r) {
        String content = r.str("content");
        if (content.isEmpty()) {
            throw new Failure(1, "反馈内容不能为空");
        }
        r.user().feedback.add(content);
        r.user().message("感谢您的反馈，我们会尽快处理", 0);
        return "提交成功";
    }

    // ------------------------------------------------------------------ goods

    /**
     * Servers!LoadHistoryPrice: the price history of the goods named by num_iid, or by the id in a
     * goods url ("…id=600000000001…"), newest first as the app expects.
     */
    private Object historyPrice(Request r) {
        String id = r.str("num_iid");
        if (id.isEmpty()) {
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("id=(\\d+)").matcher(r.str("url"));
            if (!m.find()) {
                throw new Failure(1, "无法识别的商品链接");
            }
            id = m.group(1);
        }
        JsonObject g = goodsById(id);
        JsonArray prices = g.getAsJsonArray("history");
        JsonArray list = new JsonArray();
        String[] days = {"2026-11-20", "2026-11-28", "2026-12-05"};
        for (int i = prices.size() - 1; i >= 0; i--) {
            JsonObject h = new JsonObject();
            h.addProperty("addtime", days[i % days.length]);
            h.add("num_iid", g.get("num_iid"));
            h.add("zk_final_price", prices.get(i));
            h.add("coupon_amount", g.get("coupon_amount"));
            h.add("coupon_info", g.get("coupon_info"));
            h.add("coupon_start_fee", g.get("coupon_start_fee"));
            list.add(h);
        }
        JsonObject o = new JsonObject();
        o.add("list", list);
        o.addProperty("updatetime", today());
        return o;
    }
}
