/*
 * Imitates the backend over raw sockets: a daemon accept thread hands each connection to a thread
 * of its own, serve reads the request line, the headers and a body of Content-Length bytes, and
 * handle picks the reply by path, dispatching .action names through the actions map that register
 * fills. handle is synchronized, so no two handlers run at once, and they change the users,
 * seckill counts, collections and giveaways with no other locking. A handler's return value goes
 * out as obj with code 0, a Failure gives its own code with its message as obj, and any other
 * runtime error in an action, a body that is not JSON among them, gives code -2. users is keyed by
 * token: Login removes the user's entry and puts it back under a fresh token, so the earlier
 * token, or a seed account's "seed-" key, no longer names that user. stop closes the server socket
 * and clears the lelestreet.server property that start set.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * STAND-IN for the app's own backend, which cannot be had here. A small HTTP/1.1 server on a
 * loopback port (one request per connection; it takes request targets as the app's client sends
 * them, braces in the query included), written from the app's callers: it answers every …/Rebate/Servers!X.action, Users!X.action
 * and Rolls!X.action request (keyed by X, the URL's last path part) with the {"code": n, "obj": ...}
 * envelope that HttpUtils reads, the Taobao detail API that the goods screen reads, the backend's
 * documents under /about/ and the app's update package under /download/.
 *
 * Its seed data (backend/seed.json: goods, category menus, seckill goods, giveaways, accounts) is
 * made up. Every reply is computed from the request and the server's own state: paging, keyword,
 * filters and sorts, a user per token (Users!Login issues it), and wallets, orders, collections,
 * messages, invitations and giveaways that change when the app posts to them. A missing or unknown
 * token answers code 4, bad input another non-zero code, each with a message.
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
        final JsonObject obj;
        final User user;

        Request(JsonObject body) {
            this.obj = body.has("obj") && body.get("obj").isJsonObject() ? body.getAsJsonObject("obj") : new JsonObject();
            String token = body.has("token") && !body.get("token").isJsonNull() ? body.get("token").getAsString() : "";
            this.user = users.get(token);
        }

        User user() {
            if (user == null) {
                throw new Failure(4, "请先登录");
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
        final Map<String, List<JsonObject>> lists = new HashMap<>();
        final List<String> collection = new ArrayList<>();
        final List<String> signDays = new ArrayList<>();
        final List<String> feedback = new ArrayList<>();
        /** goods rewarded for browsing, as "num_iid day" */
        final Set<String> browsed = new HashSet<>();

        User(JsonObject profile, JsonObject wallet) {
            this.profile = profile;
            this.wallet = wallet;
            for (String name : new String[]{"messages", "invited", "income", "cashOuts", "orders", "submitted"}) {
                lists.put(name, new ArrayList<>());
            }
        }

        List<JsonObject> list(String name) {
            return lists.get(name);
        }

        int uid() {
            return profile.get("uid").getAsInt();
        }

        String shareCode() {
            return profile.get("shareCode").getAsString();
        }

        void message(String content, int type) {
            JsonObject m = new JsonObject();
            m.addProperty("content", content);
            m.addProperty("type", type);
            m.addProperty("addtime", System.currentTimeMillis());
            list("messages").add(0, m);
        }

        void add(String walletField, double amount) {
            wallet.addProperty(walletField, round(wallet.get(walletField).getAsDouble() + amount));
        }
    }

    private final ServerSocket server;
    private final Map<String, Function<Request, Object>> actions = new HashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final List<JsonObject> goods = new ArrayList<>();
    private final List<JsonObject> menus = new ArrayList<>();
    private final List<JsonObject> rolls = new ArrayList<>();
    private final Map<String, Integer> searches = new LinkedHashMap<>();
    /** seckill goods left, by "hour num_iid", and who bought them */
    private final Map<String, Integer> seckillRemain = new HashMap<>();
    private final Set<String> seckillBought = new HashSet<>();
    private final JsonObject seed;
    private int nextUid = 30001;
    private int nextToken = 1;

    /** The device records that the app posted (Users!InitData). */
    public final List<JsonObject> devices = new ArrayList<>();
    /** The newest version of the app that the backend offers. */
    public int latestVersionCode = 1;

    public static Backend start() throws IOException {
        Backend backend = new Backend();
        System.setProperty("lelestreet.server", "http://127.0.0.1:" + backend.port());
        return backend;
    }

    private Backend() throws IOException {
        try (InputStream in = Backend.class.getResourceAsStream("/backend/seed.json")) {
            seed = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        seed.getAsJsonArray("menus").forEach(m -> menus.add(m.getAsJsonObject()));
        seed.getAsJsonArray("goods").forEach(g -> goods.add(completeGoods(g.getAsJsonObject())));
        seed.getAsJsonArray("rolls").forEach(r -> rolls.add(r.getAsJsonObject().deepCopy()));
        seed.getAsJsonArray("hotWords").forEach(w -> searches.put(w.getAsString(), 0));
        for (JsonElement e : seed.getAsJsonArray("users")) {
            User user = seedUser(e.getAsJsonObject().deepCopy());
            users.put("seed-" + user.uid(), user);
        }
        register();
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    new Thread(() -> serve(socket)).start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "backend");
        accept.setDaemon(true);
        accept.start();
    }

    public int port() {
        return server.getLocalPort();
    }

    public void stop() {
        try {
            server.close();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        System.clearProperty("lelestreet.server");
    }

    /** The fields of a goods that follow from the ones the seed gives. */
    private static JsonObject completeGoods(JsonObject g) {
        long id = g.get("num_iid").getAsLong();
        int coupon = g.get("coupon_amount").getAsInt();
        double price = g.get("zk_final_price").getAsDouble();
        g.addProperty("pict_url", "//img.lelestreet.example/goods/" + id + ".jpg");
        g.addProperty("item_url", "https://item.taobao.com/item.htm?id=" + id);
        g.addProperty("url", "//s.click.taobao.com/item?id=" + id);
        g.addProperty("coupon_share_url", "//uland.taobao.com/coupon/edetail?itemId=" + id);
        g.addProperty("coupon_info", coupon > 0 ? "满" + (int) Math.ceil(price) + "元减" + coupon + "元" : "");
        g.addProperty("coupon_start_fee", coupon > 0 ? Math.ceil(price) : 0);
        g.addProperty("coupon_end_time", coupon > 0 ? "2027-12-31 23:59:59" : "");
        g.addProperty("coupon_total_count", coupon > 0 ? 1000 : 0);
        double low = price;
        int lowIndex = -1;
        JsonArray history = g.getAsJsonArray("history");
        for (int i = 0; i < history.size(); i++) {
            if (history.get(i).getAsDouble() < low) {
                low = history.get(i).getAsDouble();
                lowIndex = i;
            }
        }
        g.addProperty("low_price", low);
        g.addProperty("low_time", lowIndex < 0 ? "当前" : HISTORY_DAYS[lowIndex]);
        return g;
    }

    /** The days of the seed's price records, oldest first. */
    private static final String[] HISTORY_DAYS = {"2026-11-20", "2026-11-28", "2026-12-05"};

    // ------------------------------------------------------------------ transport

    /** Reads one request from the connection, answers it and closes it. */
    private void serve(Socket socket) {
        try (Socket s = socket; InputStream in = s.getInputStream(); OutputStream out = s.getOutputStream()) {
            String[] requestLine = line(in).split(" ");
            int length = 0;
            for (String header = line(in); !header.isEmpty(); header = line(in)) {
                if (header.toLowerCase(Locale.ROOT).startsWith("content-length:")) {
                    length = Integer.parseInt(header.substring(15).trim());
                }
            }
            byte[] body = new byte[length];
            for (int read = 0; read < length; ) {
                int n = in.read(body, read, length - read);
                if (n < 0) {
                    return;
                }
                read += n;
            }
            String target = requestLine[1];
            int q = target.indexOf('?');
            String[] type = new String[]{"application/json; charset=utf-8"};
            int[] status = {200};
            byte[] reply = handle(q < 0 ? target : target.substring(0, q), q < 0 ? null : target.substring(q + 1), body, type, status);
            out.write(("HTTP/1.1 " + status[0] + (status[0] == 200 ? " OK" : " Not Found") + "\r\nContent-Type: " + type[0]
                    + "\r\nContent-Length: " + reply.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            out.write(reply);
        } catch (IOException | RuntimeException e) {
            // the client went away: nothing to answer
        }
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c >= 0 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString("UTF-8");
    }

    private synchronized byte[] handle(String path, String rawQuery, byte[] body, String[] type, int[] status) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (path.startsWith("/about/")) {
            type[0] = "text/html; charset=utf-8";
            return ("<html><body><h3>" + name + "</h3></body></html>").getBytes(StandardCharsets.UTF_8);
        } else if (path.startsWith("/download/")) {
            type[0] = "application/vnd.android.package-archive";
            return apk();
        } else if (path.contains("mtop.taobao.detail.getdetail")) {
            return taobaoDetail(rawQuery).getBytes(StandardCharsets.UTF_8);
        } else if (name.endsWith(".action") && actions.containsKey(action(name))) {
            JsonObject envelope = new JsonObject();
            try {
                JsonElement request = new JsonParser().parse(new String(body, StandardCharsets.UTF_8));
                Object result = actions.get(action(name)).apply(new Request(request.isJsonObject() ? request.getAsJsonObject() : new JsonObject()));
                envelope.addProperty("code", 0);
                envelope.add("obj", result instanceof JsonElement ? (JsonElement) result : new Gson().toJsonTree(result));
            } catch (Failure f) {
                envelope.addProperty("code", f.code);
                envelope.addProperty("obj", f.getMessage());
            } catch (RuntimeException e) {
                envelope.addProperty("code", -2);
                envelope.addProperty("obj", "请求格式错误");
            }
            return envelope.toString().getBytes(StandardCharsets.UTF_8);
        }
        status[0] = 404;
        return "not found".getBytes(StandardCharsets.UTF_8);
    }

    private static String action(String name) {
        return name.substring(name.indexOf('!') + 1, name.length() - ".action".length());
    }

    private void register() {
        actions.put("InitData", r -> {
            devices.add(r.obj);
            return "ok";
        });
        actions.put("Login", this::login);
        actions.put("Info", r -> r.user().profile);
        actions.put("getUserWallet", r -> wallet(r.user()));
        actions.put("UserNewsSearchItem", r -> page(r.user().list("messages"), r, 10));
        actions.put("GetRecommendTask", this::recommendTask);
        actions.put("recommendUser", this::recommendUser);
        actions.put("getUserIncomeDetail", r -> page(r.user().list("income"), r, 10));
        actions.put("getUserCashOutDetail", r -> page(r.user().list("cashOuts"), r, 10));
        actions.put("GetSignInfo", r -> signInfo(r.user()));
        actions.put("UserSign", this::sign);
        actions.put("GetTaskList", r -> tasks(r.user()));
        actions.put("Feedback", this::feedback);
        actions.put("getAppVersion", r -> version());

        actions.put("getAppMenuByPid", this::menu);
        actions.put("getAppMenuDataById", r -> goodsPage(query(r, inMenu(r.num("id", 0), true)), r, 10));
        actions.put("LoadGoodsDataById", r -> goodsPage(query(r, inMenu(r.num("id", 0), false)), r, 10));
        actions.put("getMaterialDataByType", r -> goodsPage(query(r, g -> hasMaterial(g, r.num("material_type", 0))), r, 10));
        actions.put("GetDataByTenYuan", r -> goodsPage(query(r, inMenu(r.num("cid", 0), true).and(g -> couponPrice(g) <= 10)), r, 10));
        actions.put("DataSearch", this::search);
        actions.put("getHotSearch", this::hotSearch);
        actions.put("getSuggestionData", this::suggestions);
        actions.put("GetDataByRecommend", r -> goodsPage(query(r, g -> g.get("category_id").getAsString().equals(r.str("category_id"))), r, 6));
        actions.put("GetGoodsDataByIds", this::goodsByIds);
        actions.put("LoadHistoryPrice", this::historyPrice);

        actions.put("getGoodsUserStatus", this::goodsUserStatus);
        actions.put("Collection", r -> collect(r, true));
        actions.put("DelCollection", r -> collect(r, false));
        actions.put("LoadCollection", this::collection);
        actions.put("GetBrowseTaskByUser", r -> r.user().browsed.contains(r.str("num_iid") + " " + today()) ? 0 : 10);
        actions.put("browseGoodsByID", this::browsed);

        actions.put("getSeckillTime", r -> seckillSlots());
        actions.put("getSeckillData", this::seckillData);
        actions.put("rushBuy", this::rushBuy);

        actions.put("getUserOrderRecord", this::orderRecords);
        actions.put("friendShipAssist", this::useShip);
        actions.put("friendShare", this::share);
        actions.put("friendAssist", this::assist);
        actions.put("getUserVip", this::vip);
        actions.put("userCashOut", this::cashOut);
        actions.put("userSubmitOrder", this::submitOrder);
        actions.put("getUserAllOrder", r -> page(r.user().list("submitted"), r, 10));

        actions.put("GameEntrance", this::rolls);
    }

    // ------------------------------------------------------------------ helpers

    static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
    }

    /** Rows page by page: "page" (or "pageNo") from 1, "pageSize" or the caller's usual size. */
    static JsonArray page(List<JsonObject> rows, Request r, int size) {
        int page = Math.max(1, r.num("page", r.num("pageNo", 1)));
        size = r.num("pageSize", size);
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(rows.size(), page * size); i++) {
            out.add(rows.get(i));
        }
        return out;
    }

    private JsonObject goodsById(String numIid) {
        for (JsonObject g : goods) {
            if (g.get("num_iid").getAsString().equals(numIid)) {
                return g;
            }
        }
        throw new Failure(-2, "商品不存在");
    }

    private User userByCode(String shareCode) {
        for (User u : users.values()) {
            if (u.shareCode().equalsIgnoreCase(shareCode)) {
                return u;
            }
        }
        return null;
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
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
            JsonObject profile = new JsonObject();
            profile.addProperty("tid", tid);
            profile.addProperty("uid", nextUid++);
            profile.addProperty("nickname", r.str("nickname"));
            profile.addProperty("headImg", r.str("headImg"));
            profile.addProperty("gender", 1);
            profile.addProperty("level", 1);
            profile.addProperty("isRecommend", false);
            profile.addProperty("shareCode", "M" + Integer.toString(profile.get("uid").getAsInt() * 7919, 36).toUpperCase());
            JsonObject wallet = new JsonObject();
            for (String f : new String[]{"cash", "takeCash", "comingCash", "totalConsume"}) {
                wallet.addProperty(f, 0.0);
            }
            wallet.addProperty("coin", 0);
            wallet.addProperty("shipNum", 0);
            wallet.addProperty("vipLevel", 0);
            user = new User(profile, wallet);
            user.message("欢迎来到乐乐街！", 0);
        }
        users.values().remove(user);
        user.token = "T" + (nextToken++) + "x" + Long.toHexString(System.nanoTime());
        users.put(user.token, user);
        return user.token;
    }

    /** A seed account, with its records. */
    private static User seedUser(JsonObject s) {
        User user = new User(s, s.remove("wallet").getAsJsonObject());
        for (Map.Entry<String, List<JsonObject>> list : user.lists.entrySet()) {
            if (s.has(list.getKey())) {
                s.remove(list.getKey()).getAsJsonArray().forEach(row -> list.getValue().add(row.getAsJsonObject()));
            }
        }
        s.remove("collection").getAsJsonArray().forEach(id -> user.collection.add(id.getAsString()));
        return user;
    }

    /** The wallet with its totals, the order figures among them. */
    private JsonObject wallet(User user) {
        JsonObject w = user.wallet.deepCopy();
        w.addProperty("uid", user.uid());
        w.addProperty("shareCode", user.shareCode());
        w.addProperty("totalCash", round(w.get("cash").getAsDouble() + w.get("takeCash").getAsDouble()));
        w.addProperty("describe", "每邀请1位好友，好友下单你得返利");
        w.addProperty("limitPrice", "10,20,50,100");
        double all = 0, coming = 0, repaid = 0, lost = 0;
        for (JsonObject o : user.list("orders")) {
            double p = o.get("repayPrice").getAsDouble();
            int status = o.get("status").getAsInt();
            all += p;
            coming += status == 1 ? p : 0;
            repaid += status == 2 ? p : 0;
            lost += status == 4 ? p : 0;
        }
        w.addProperty("orderAllCash", round(all));
        w.addProperty("orderComingCash", round(coming));
        w.addProperty("orderRepaidCash", round(repaid));
        w.addProperty("orderLoseCash", round(lost));
        w.addProperty("loseCash", round(lost));
        return w;
    }

    /** Users!GetRecommendTask: the invited users, a page at a time, with the invitation totals. */
    private Object recommendTask(Request r) {
        User user = r.user();
        JsonObject o = new JsonObject();
        double arrived = 0, waiting = 0;
        for (JsonObject i : user.list("invited")) {
            if (i.get("arrived").getAsBoolean()) {
                arrived += i.get("repayCash").getAsDouble();
            } else {
                waiting += i.get("repayCash").getAsDouble();
            }
        }
        o.addProperty("shareRule", "1.好友通过你的邀请码注册\\n2.好友每笔订单确认收货后，你可获得返利奖励");
        o.addProperty("shareTips", "我在乐乐街领券省钱，邀请码：" + user.shareCode() + "\\n快来一起领红包吧");
        o.addProperty("shareNum", user.list("invited").size());
        o.addProperty("shareCash", (int) arrived);
        o.addProperty("shareWaitCash", (int) waiting);
        o.add("users", page(user.list("invited"), r, 10));
        return o;
    }

    /** Users!recommendUser: binds the user to the inviter whose share code is given, once. */
    private Object recommendUser(Request r) {
        User user = r.user();
        User inviter = userByCode(r.str("reCode"));
        if (inviter == null) {
            throw new Failure(1, "邀请码不存在");
        } else if (inviter == user) {
            throw new Failure(2, "不能填写自己的邀请码");
        } else if (user.profile.get("isRecommend").getAsBoolean()) {
            throw new Failure(3, "已经填写过邀请码");
        }
        user.profile.addProperty("isRecommend", true);
        user.profile.addProperty("recommendUid", String.valueOf(inviter.uid()));
        user.profile.addProperty("recommendCode", inviter.shareCode());
        user.profile.addProperty("recommendName", inviter.profile.get("nickname").getAsString());
        user.profile.addProperty("recommendHead", inviter.profile.get("headImg").getAsString());
        JsonObject invited = new JsonObject();
        invited.addProperty("nickname", user.profile.get("nickname").getAsString());
        invited.addProperty("headImg", user.profile.get("headImg").getAsString());
        invited.addProperty("addtime", System.currentTimeMillis());
        invited.addProperty("repayCash", 0.0);
        invited.addProperty("describe", "好友已接受邀请");
        invited.addProperty("arrived", false);
        inviter.list("invited").add(0, invited);
        inviter.message(user.profile.get("nickname").getAsString() + "填写了你的邀请码", 0);
        return "ok";
    }

    // ------------------------------------------------------------------ sign-in, tasks, feedback, version

    private int streak(User user) {
        int days = 0;
        Calendar day = Calendar.getInstance();
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        if (!user.signDays.contains(today())) {
            day.add(Calendar.DATE, -1);
        }
        while (user.signDays.contains(f.format(day.getTime()))) {
            days++;
            day.add(Calendar.DATE, -1);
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
                {2, "邀请好友", user.list("invited").size(), 1, 50},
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

    /** Servers!getAppVersion: the newest version and where its package is. */
    private JsonObject version() {
        JsonObject v = new JsonObject();
        v.addProperty("versionCode", latestVersionCode);
        v.addProperty("versionName", "1." + (latestVersionCode - 1));
        v.addProperty("describe", "新版本" + "1." + (latestVersionCode - 1) + "：优化了领券和返利体验");
        v.addProperty("url", "https://m.shop.example/download/lelestreet-" + latestVersionCode + ".apk");
        return v;
    }

    /** The update package: a zip whose entry names the version, as an apk is a zip. */
    private byte[] apk() {
        byte[] body = ("lelestreet " + latestVersionCode).getBytes(StandardCharsets.UTF_8);
        byte[] out = new byte[64 * 1024];
        for (int i = 0; i < out.length; i++) {
            out[i] = body[i % body.length];
        }
        return out;
    }

    // ------------------------------------------------------------------ goods

    private JsonArray menu(Request r) {
        int pid = r.num("pid", 0);
        JsonArray out = new JsonArray();
        for (JsonObject m : menus) {
            if (m.get("pid").getAsInt() == pid) {
                out.add(m);
            }
        }
        return out;
    }

    /** A menu's goods: a top-level menu holds its sub-menus' goods when mixed. */
    private static Predicate<JsonObject> inMenu(int id, boolean mixed) {
        return g -> g.get("menu").getAsInt() == id || mixed && g.get("menu").getAsInt() / 10 == id;
    }

    private static boolean hasMaterial(JsonObject g, int type) {
        for (JsonElement m : g.getAsJsonArray("material")) {
            if (m.getAsInt() == type) {
                return true;
            }
        }
        return false;
    }

    private static double couponPrice(JsonObject g) {
        return g.get("zk_final_price").getAsDouble() - g.get("coupon_amount").getAsInt();
    }

    /**
     * The goods that pass both the given test and the request's filters (hascoupon, dsr,
     * category_id, datatype: 3 all, 0 Taobao and Tmall, 2 JD), in the order of its sort: volume,
     * priceLow (lowest price first), priceUp (highest first), or the catalogue's own.
     */
    private List<JsonObject> query(Request r, Predicate<JsonObject> test) {
        Predicate<JsonObject> filter = test;
        if (r.str("hascoupon").equals("true")) {
            filter = filter.and(g -> g.get("coupon_amount").getAsInt() > 0);
        }
        if (!r.str("dsr").isEmpty()) {
            int dsr = r.num("dsr", 0);
            filter = filter.and(g -> g.get("dsr").getAsInt() >= dsr);
        }
        if (!r.str("category_id").isEmpty()) {
            Set<String> ids = new HashSet<>(Arrays.asList(r.str("category_id").split(",")));
            filter = filter.and(g -> ids.contains(g.get("category_id").getAsString()));
        }
        String datatype = r.str("datatype");
        if (datatype.equals("0")) {
            filter = filter.and(g -> g.get("user_type").getAsInt() <= 1);
        } else if (datatype.equals("2")) {
            filter = filter.and(g -> g.get("user_type").getAsInt() == 2);
        }
        List<JsonObject> out = goods.stream().filter(filter).collect(Collectors.toList());
        Comparator<JsonObject> price = Comparator.comparingDouble(g -> g.get("zk_final_price").getAsDouble());
        switch (r.str("sort")) {
            case "volume":
                out.sort(Comparator.comparingInt((JsonObject g) -> g.get("volume").getAsInt()).reversed());
                break;
            case "priceLow":
                out.sort(price);
                break;
            case "priceUp":
                out.sort(price.reversed());
                break;
            default:
                break;
        }
        return out;
    }

    private static JsonObject goodsPage(List<JsonObject> rows, Request r, int size) {
        JsonObject o = new JsonObject();
        o.add("list", page(rows, r, size));
        return o;
    }

    /** Servers!DataSearch: the goods whose title or shop has the keyword, if one is given. */
    private Object search(Request r) {
        String word = r.str("word").isEmpty() ? r.str("title") : r.str("word");
        if (!word.isEmpty() && r.num("page", 1) == 1) {
            searches.merge(word, 1, Integer::sum);
        }
        return goodsPage(query(r, g -> g.get("title").getAsString().contains(word)
                || g.get("shop_title").getAsString().contains(word)), r, 10);
    }

    /** Servers!getHotSearch: the most searched words, "top" of them. */
    private Object hotSearch(Request r) {
        return searches.entrySet().stream().sorted(Map.Entry.<String, Integer>comparingByValue().reversed())
                .limit(r.num("top", 10)).map(Map.Entry::getKey).collect(Collectors.toList());
    }

    /**
     * Servers!getSuggestionData: words and titles that hold the typed word. The request's ck
     * must be two hex digits (9th and 10th) of the MD5 of the URL-encoded word and the time t.
     */
    private Object suggestions(Request r) {
        String word = r.str("word");
        try {
            if (!md5(URLEncoder.encode(word, "UTF-8") + r.str("t")).substring(8, 10).equals(r.str("ck"))) {
                throw new Failure(1, "校验失败");
            }
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        Set<String> out = new java.util.LinkedHashSet<>();
        searches.keySet().stream().filter(w -> w.contains(word)).forEach(out::add);
        goods.stream().map(g -> g.get("title").getAsString()).filter(t -> t.contains(word)).forEach(out::add);
        return out.stream().limit(10).collect(Collectors.toList());
    }

    /** Servers!GetGoodsDataByIds: the goods of a comma-joined id list, in its order. */
    private Object goodsByIds(Request r) {
        JsonArray list = new JsonArray();
        for (String id : r.str("num_iid").split(",")) {
            goods.stream().filter(g -> g.get("num_iid").getAsString().equals(id)).findFirst().ifPresent(list::add);
        }
        JsonObject o = new JsonObject();
        o.add("list", list);
        return o;
    }

    /**
     * Servers!LoadHistoryPrice: the price history of the goods named by num_iid, or by the id in a
     * goods url ("…id=600000000001…"), newest first.
     */
    private Object historyPrice(Request r) {
        String id = r.str("num_iid");
        if (id.isEmpty()) {
            Matcher m = Pattern.compile("id=(\\d+)").matcher(r.str("url"));
            if (!m.find()) {
                throw new Failure(1, "无法识别的商品链接");
            }
            id = m.group(1);
        }
        JsonObject g = goodsById(id);
        JsonArray prices = g.getAsJsonArray("history");
        JsonArray list = new JsonArray();
        for (int i = prices.size() - 1; i >= 0; i--) {
            JsonObject h = new JsonObject();
            h.addProperty("addtime", HISTORY_DAYS[i]);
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

    /**
     * The Taobao detail API: the goods' detail, shop, comments, parameters and protections, in the
     * shape the app parses, with the success mark it checks.
     */
    private String taobaoDetail(String rawQuery) {
        String query = rawQuery == null ? "" : URLDecoder.decode(rawQuery.replace("+", "%2B"), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("itemNumId\"\\s*:\\s*\"(\\d+)").matcher(query);
        JsonObject g = m.find() ? goods.stream().filter(x -> x.get("num_iid").getAsString().equals(m.group(1))).findFirst().orElse(null) : null;
        JsonObject out = new JsonObject();
        out.addProperty("api", "mtop.taobao.detail.getdetail");
        out.addProperty("v", "6.0");
        JsonArray ret = new JsonArray();
        out.add("ret", ret);
        if (g == null) {
            ret.add("FAIL_SYS_ITEM_NOT_FOUND::商品不存在");
            return out.toString();
        }
        ret.add("SUCCESS::调用成功");
        String id = g.get("num_iid").getAsString();
        JsonObject data = new JsonObject();
        JsonObject item = new JsonObject();
        item.addProperty("title", g.get("title").getAsString());
        JsonArray images = new JsonArray();
        for (int i = 1; i <= 3; i++) {
            images.add("//img.lelestreet.example/goods/" + id + "_" + i + ".jpg");
        }
        item.add("images", images);
        item.addProperty("tmallDescUrl", "//img.lelestreet.example/desc/" + id + ".html");
        item.addProperty("categoryId", g.get("category_id").getAsString());
        data.add("item", item);
        JsonObject seller = new JsonObject();
        seller.addProperty("shopName", g.get("shop_title").getAsString());
        seller.addProperty("fans", String.valueOf(g.get("volume").getAsInt() * 3));
        seller.addProperty("shopIcon", "//img.lelestreet.example/shop/" + id + ".png");
        JsonArray evaluates = new JsonArray();
        String[] names = {"宝贝描述", "卖家服务", "物流服务"};
        double dsr = g.get("dsr").getAsInt() / 10000.0;
        for (int i = 0; i < names.length; i++) {
            JsonObject e = new JsonObject();
            e.addProperty("title", names[i]);
            e.addProperty("score", String.format(Locale.US, "%.1f", dsr - i * 0.1));
            e.addProperty("levelText", dsr - i * 0.1 >= 4.7 ? "高" : "平");
            evaluates.add(e);
        }
        seller.add("evaluates", evaluates);
        data.add("seller", seller);
        JsonObject rate = new JsonObject();
        JsonArray rateList = new JsonArray();
        JsonArray keywords = new JsonArray();
        int comments = g.get("volume").getAsInt() / 100;
        if (comments > 0) {
            JsonObject c = new JsonObject();
            c.addProperty("userName", "t**1");
            c.addProperty("content", "和描述一致，" + g.get("title").getAsString() + "很满意");
            c.addProperty("dateTime", "2026-12-01");
            c.addProperty("skuInfo", "默认款");
            c.addProperty("headPic", "//img.lelestreet.example/head/rate.png");
            rateList.add(c);
            for (String w : new String[]{"质量好", "物流快"}) {
                JsonObject k = new JsonObject();
                k.addProperty("word", w);
                k.addProperty("count", String.valueOf(comments));
                keywords.add(k);
            }
        }
        rate.addProperty("totalCount", String.valueOf(comments));
        rate.add("rateList", rateList);
        rate.add("keywords", keywords);
        data.add("rate", rate);
        data.addProperty("propsCut", "品牌 乐乐街优选 类目 " + g.get("category_id").getAsString());
        JsonObject props = new JsonObject();
        JsonArray groupProps = new JsonArray();
        JsonObject basic = new JsonObject();
        JsonArray entries = new JsonArray();
        JsonObject brand = new JsonObject();
        brand.addProperty("品牌", "乐乐街优选");
        entries.add(brand);
        JsonObject shop = new JsonObject();
        shop.addProperty("店铺", g.get("shop_title").getAsString());
        entries.add(shop);
        basic.add("基本信息", entries);
        groupProps.add(basic);
        props.add("groupProps", groupProps);
        data.add("props", props);
        JsonObject stack = new JsonObject();
        JsonObject protection = new JsonObject();
        JsonArray items = new JsonArray();
        for (String[] p : new String[][]{{"七天无理由", "支持7天无理由退货"}, {"正品保证", "保证正品，假一赔十"}}) {
            JsonObject x = new JsonObject();
            x.addProperty("title", p[0]);
            x.addProperty("desc", p[1]);
            items.add(x);
        }
        protection.add("items", items);
        stack.add("consumerProtection", protection);
        JsonObject delivery = new JsonObject();
        delivery.addProperty("from", "浙江杭州");
        delivery.addProperty("postage", g.get("zk_final_price").getAsDouble() >= 9.9 ? "包邮" : "运费6元");
        stack.add("delivery", delivery);
        JsonArray apiStack = new JsonArray();
        JsonObject esi = new JsonObject();
        esi.addProperty("name", "esi");
        esi.addProperty("value", stack.toString());
        apiStack.add(esi);
        data.add("apiStack", apiStack);
        out.add("data", data);
        return out.toString();
    }

    private Object goodsUserStatus(Request r) {
        JsonObject o = new JsonObject();
        // a guest has collected nothing
        o.addProperty("isCollected", r.user != null && r.user.collection.contains(r.str("num_iid")));
        return o;
    }

    /** Users!Collection and DelCollection: adds the goods to the collection, or takes it out. */
    private Object collect(Request r, boolean add) {
        User user = r.user();
        String id = goodsById(r.str("num_iid")).get("num_iid").getAsString();
        JsonObject o = new JsonObject();
        if (add) {
            if (user.collection.contains(id)) {
                throw new Failure(1, "已经收藏过了");
            }
            user.collection.add(0, id);
            JsonObject msg = new JsonObject();
            msg.addProperty("coin", 0);
            msg.addProperty("describe", "收藏成功，共收藏" + user.collection.size() + "件商品");
            o.add("taskMsg", msg);
        } else if (!user.collection.remove(id)) {
            throw new Failure(1, "没有收藏该商品");
        }
        return o;
    }

    private Object collection(Request r) {
        User user = r.user();
        return goodsPage(user.collection.stream().map(this::goodsById).collect(Collectors.toList()), r, 10);
    }

    /** Servers!browseGoodsByID: 2 coins for browsing a goods, once a day each. */
    private Object browsed(Request r) {
        User user = r.user();
        String key = goodsById(r.str("num_iid")).get("num_iid").getAsString() + " " + today();
        if (!user.browsed.add(key)) {
            throw new Failure(1, "今天已经浏览过该商品");
        }
        user.wallet.addProperty("coin", user.wallet.get("coin").getAsInt() + 2);
        JsonObject msg = new JsonObject();
        msg.addProperty("coin", 2);
        msg.addProperty("describe", "浏览商品获得2金币");
        JsonObject o = new JsonObject();
        o.add("taskMsg", msg);
        return o;
    }

    // ------------------------------------------------------------------ seckill

    /** A seckill every hour: the one running now and the next three. */
    private List<JsonObject> seckillSlots() {
        List<JsonObject> slots = new ArrayList<>();
        Calendar start = Calendar.getInstance();
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        for (int i = 0; i < 4; i++) {
            JsonObject slot = new JsonObject();
            int hour = start.get(Calendar.HOUR_OF_DAY);
            slot.addProperty("hour", hour);
            slot.addProperty("name", String.format("%02d:00", hour));
            slot.addProperty("startTime", f.format(start.getTime()));
            slot.addProperty("onDoing", i == 0);
            slot.addProperty("explain", i == 0 ? "抢购中" : "即将开始");
            slots.add(slot);
            start.add(Calendar.HOUR_OF_DAY, 1);
        }
        return slots;
    }

    private JsonObject slot(int hour) {
        for (JsonObject s : seckillSlots()) {
            if (s.get("hour").getAsInt() == hour) {
                return s;
            }
        }
        throw new Failure(1, "该场次不存在");
    }

    /** Servers!getSeckillData: the goods of the hour's seckill ("currHour" 1: the running one). */
    private Object seckillData(Request r) {
        JsonObject slot = r.str("currHour").equals("1") ? seckillSlots().get(0) : slot(r.num("hour", -1));
        int hour = slot.get("hour").getAsInt();
        String starttime = slot.get("startTime").getAsString();
        String endtime;
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            endtime = f.format(new Date(f.parse(starttime).getTime() + 3600 * 1000));
        } catch (java.text.ParseException e) {
            throw new IllegalStateException(e);
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("seckill")) {
            JsonObject s = e.getAsJsonObject();
            JsonObject g = goodsById(s.get("num_iid").getAsString()).deepCopy();
            String key = hour + " " + g.get("num_iid").getAsString();
            g.add("currPrice", s.get("currPrice"));
            g.add("total", s.get("total"));
            g.addProperty("remain", seckillRemain.getOrDefault(key, s.get("total").getAsInt()));
            g.addProperty("repayPrice", round(g.get("zk_final_price").getAsDouble() - s.get("currPrice").getAsDouble()));
            g.addProperty("isbuy", r.user != null && seckillBought.contains(r.user.uid() + " " + key));
            g.addProperty("starttime", starttime);
            g.addProperty("endtime", endtime);
            g.addProperty("timepart", hour);
            rows.add(g);
        }
        JsonObject o = new JsonObject();
        o.addProperty("endtime", endtime);
        o.add("list", page(rows, r, 10));
        return o;
    }

    /**
     * Servers!rushBuy: one of the running seckill's goods for the user; answers how many are left.
     * Code 71: bought already.
     */
    private Object rushBuy(Request r) {
        User user = r.user();
        JsonObject slot = slot(r.num("hour", -1));
        if (!slot.get("onDoing").getAsBoolean()) {
            throw new Failure(1, "抢购还未开始");
        }
        String key = slot.get("hour").getAsInt() + " " + goodsById(r.str("num_iid")).get("num_iid").getAsString();
        int total = 0;
        for (JsonElement e : seed.getAsJsonArray("seckill")) {
            if (e.getAsJsonObject().get("num_iid").getAsString().equals(r.str("num_iid"))) {
                total = e.getAsJsonObject().get("total").getAsInt();
            }
        }
        if (total == 0) {
            throw new Failure(1, "该商品不在秒杀中");
        } else if (seckillBought.contains(user.uid() + " " + key)) {
            throw new Failure(71, "已经抢过了");
        }
        int remain = seckillRemain.getOrDefault(key, total);
        if (remain <= 0) {
            throw new Failure(1, "已经抢光了");
        }
        seckillRemain.put(key, remain - 1);
        seckillBought.add(user.uid() + " " + key);
        user.message("秒杀成功，请尽快下单", 1);
        return remain - 1;
    }

    // ------------------------------------------------------------------ orders and wallet

    /** Servers!getUserOrderRecord: status "0" all, "1" on the way, "2" paid back, "3" lost. */
    private Object orderRecords(Request r) {
        int[] statuses = {0, 1, 2, 4};
        int tab = r.num("status", 0);
        if (tab < 0 || tab > 3) {
            throw new Failure(1, "参数错误：status");
        }
        return page(r.user().list("orders").stream()
                .filter(o -> tab == 0 || o.get("status").getAsInt() == statuses[tab]).collect(Collectors.toList()), r, 10);
    }

    private JsonObject order(User user, String subOrderid) {
        for (JsonObject o : user.list("orders")) {
            if (o.get("subOrderid").getAsString().equals(subOrderid)) {
                return o;
            }
        }
        throw new Failure(1, "订单不存在");
    }

    /** Servers!friendShipAssist: spends one of the user's ships on the order. */
    private Object useShip(Request r) {
        User user = r.user();
        JsonObject o = order(user, r.str("orderId"));
        if (user.wallet.get("shipNum").getAsInt() <= 0) {
            throw new Failure(1, "没有友谊小船了");
        } else if (o.get("shipNum").getAsInt() >= o.get("totalShipNum").getAsInt()) {
            throw new Failure(2, "该订单不能再用小船了");
        }
        user.wallet.addProperty("shipNum", user.wallet.get("shipNum").getAsInt() - 1);
        o.addProperty("shipNum", o.get("shipNum").getAsInt() + 1);
        o.addProperty("assistTips", "已使用" + o.get("shipNum").getAsInt() + "艘友谊小船");
        return o;
    }

    /** Servers!friendShare: the order's help request has been shared. */
    private Object share(Request r) {
        JsonObject o = order(r.user(), r.str("orderId"));
        o.addProperty("isShare", true);
        o.addProperty("needTips", "已分享，等待好友助力");
        return o;
    }

    /** Servers!friendAssist: helps the friend's order that the →X…← code names, once. */
    private Object assist(Request r) {
        User user = r.user();
        String code = "→" + r.str("shareCode") + "←";
        for (User owner : users.values()) {
            for (JsonObject o : owner.list("orders")) {
                if (!o.get("shareMsg").getAsString().contains(code)) {
                    continue;
                }
                if (owner == user) {
                    throw new Failure(1, "不能为自己助力");
                }
                JsonArray heads = o.getAsJsonArray("headImgs");
                JsonElement head = new Gson().toJsonTree(user.profile.get("headImg").getAsString());
                if (heads.contains(head)) {
                    throw new Failure(2, "已经助力过了");
                } else if (o.get("asistNum").getAsInt() >= o.get("totalAsistNum").getAsInt()) {
                    throw new Failure(3, "助力已满");
                }
                heads.add(head);
                o.addProperty("asistNum", o.get("asistNum").getAsInt() + 1);
                o.addProperty("assistTips", "已有" + o.get("asistNum").getAsInt() + "位好友助力");
                owner.message(user.profile.get("nickname").getAsString() + "为你的订单助力", 1);
                return "助力成功";
            }
        }
        throw new Failure(5, "助力码不存在");
    }

    /** Servers!getUserVip: spending so far, and what the next level needs (300 a level). */
    private Object vip(Request r) {
        double total = r.user().wallet.get("totalConsume").getAsDouble();
        JsonObject o = new JsonObject();
        o.addProperty("totalConsume", total);
        o.addProperty("nextConsume", round(300 * (Math.floor(total / 300) + 1) - total));
        return o;
    }

    /** Servers!userCashOut: takes the amount from the change, up to what there is. */
    private Object cashOut(Request r) {
        User user = r.user();
        double cash;
        try {
            cash = Double.parseDouble(r.str("cash"));
        } catch (NumberFormatException e) {
            throw new Failure(1, "提现金额不正确");
        }
        if (r.str("account").isEmpty() || r.str("realName").isEmpty()) {
            throw new Failure(1, "请填写账号和姓名");
        } else if (cash <= 0 || cash > user.wallet.get("cash").getAsDouble()) {
            throw new Failure(2, "零钱余额不足");
        }
        user.add("cash", -cash);
        JsonObject c = new JsonObject();
        c.addProperty("cash", (int) cash);
        c.addProperty("cashType", r.str("cashType"));
        c.addProperty("addtime", System.currentTimeMillis());
        c.addProperty("status", "审核中");
        c.addProperty("dealNo", "W" + System.currentTimeMillis());
        c.addProperty("account", r.str("account"));
        c.addProperty("realName", r.str("realName"));
        user.list("cashOuts").add(0, c);
        user.message("提现" + (int) cash + "元申请已提交", 1);
        return "ok";
    }

    /** Servers!userSubmitOrder: an order number (16 to 20 digits), once; answers the profile. */
    private Object submitOrder(Request r) {
        User user = r.user();
        String orderId = r.str("orderId");
        if (!orderId.matches("\\d{16,20}")) {
            throw new Failure(1, "订单号格式不正确");
        }
        for (JsonObject o : user.list("submitted")) {
            if (o.get("orderid").getAsString().equals(orderId)) {
                throw new Failure(2, "该订单已经提交过了");
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("orderid", orderId);
        o.addProperty("subOrderid", orderId);
        o.addProperty("orderType", r.num("orderType", 1));
        o.addProperty("addtime", System.currentTimeMillis());
        o.addProperty("status", "审核中");
        o.addProperty("repayStatus", "待返现");
        user.list("submitted").add(0, o);
        user.message("订单" + orderId + "已提交，等待审核", 1);
        return user.profile;
    }

    // ------------------------------------------------------------------ giveaways

    /** Rolls!GameEntrance: cmd 101 the list, 106 one giveaway, 107 join it, 114 like it. */
    private Object rolls(Request r) {
        String cmd = r.str("cmd");
        if (cmd.equals("101")) {
            JsonObject o = new JsonObject();
            List<JsonObject> list = rolls.stream().map(roll -> rollInfo(roll, r.user)).collect(Collectors.toList());
            o.add("gameList", page(list, r, 10));
            o.addProperty("gameCount", list.size());
            o.addProperty("pageNo", r.num("pageNo", 1));
            o.addProperty("pageSize", 10);
            return o;
        }
        JsonObject roll = rolls.stream().filter(x -> x.get("rollId").getAsString().equals(r.str("rollId")))
                .findFirst().orElseThrow(() -> new Failure(1, "活动不存在"));
        switch (cmd) {
            case "106": {
                JsonObject o = new JsonObject();
                o.add("rollinfo", rollInfo(roll, r.user));
                return o;
            }
            case "107": {
                User user = r.user();
                JsonArray joined = roll.getAsJsonArray("joinUsers");
                if (roll.get("status").getAsInt() != 1) {
                    throw new Failure(1, "活动不在进行中");
                } else if (rollInfo(roll, user).get("joined").getAsBoolean()) {
                    throw new Failure(2, "已经参加过了");
                } else if (joined.size() >= roll.get("joinLimit").getAsInt()) {
                    throw new Failure(3, "参加人数已满");
                }
                JsonObject u = new JsonObject();
                u.addProperty("uid", String.valueOf(user.uid()));
                u.addProperty("userName", user.profile.get("nickname").getAsString());
                u.addProperty("headImg", user.profile.get("headImg").getAsString());
                joined.add(u);
                JsonObject o = new JsonObject();
                o.addProperty("code", 0);
                o.addProperty("msg", "参加成功");
                return o;
            }
            case "114": {
                User user = r.user();
                if (!roll.has("likedBy")) {
                    roll.add("likedBy", new JsonArray());
                }
                JsonElement uid = new Gson().toJsonTree(user.uid());
                if (roll.getAsJsonArray("likedBy").contains(uid)) {
                    throw new Failure(1, "已经点过赞了");
                }
                roll.getAsJsonArray("likedBy").add(uid);
                roll.addProperty("upCount", roll.get("upCount").getAsInt() + 1);
                return roll.get("upCount").getAsInt();
            }
            default:
                throw new Failure(1, "未知的操作");
        }
    }

    /** A giveaway as the app shows it, for the user (null: signed out). */
    private JsonObject rollInfo(JsonObject roll, User user) {
        JsonObject o = new JsonObject();
        for (String f : new String[]{"rollId", "title", "comment", "status", "joinLimit", "upCount", "joinUsers"}) {
            o.add(f, roll.get(f));
        }
        long hour = 3600 * 1000L, now = System.currentTimeMillis();
        o.addProperty("startDate", now + roll.get("startOffsetHours").getAsLong() * hour);
        o.addProperty("endDate", now + roll.get("endOffsetHours").getAsLong() * hour);
        o.addProperty("createDate", now - 72 * hour);
        o.addProperty("iconUrl", "//img.lelestreet.example/roll/" + roll.get("rollId").getAsString() + ".png");
        JsonArray joinUsers = roll.getAsJsonArray("joinUsers");
        o.addProperty("joinUserSize", joinUsers.size());
        o.addProperty("joinCount", roll.get("joinLimit").getAsInt());
        boolean joined = false;
        for (JsonElement u : joinUsers) {
            joined |= user != null && u.getAsJsonObject().get("uid").getAsString().equals(String.valueOf(user.uid()));
        }
        o.addProperty("joined", joined);
        o.addProperty("up", user != null && roll.has("likedBy") && roll.getAsJsonArray("likedBy").contains(new Gson().toJsonTree(user.uid())));
        Set<String> lucked = new HashSet<>();
        JsonArray luckyUsers = new JsonArray();
        for (JsonElement e : roll.getAsJsonArray("lucky")) {
            JsonObject u = e.getAsJsonObject().deepCopy();
            u.addProperty("luckyDate", now - 24 * hour);
            lucked.addAll(Arrays.asList(u.get("luckyProps").getAsString().split(",")));
            luckyUsers.add(u);
        }
        JsonArray luckedProps = new JsonArray();
        JsonArray unLuckyProps = new JsonArray();
        double total = 0;
        for (JsonElement e : roll.getAsJsonArray("props")) {
            JsonObject p = e.getAsJsonObject().deepCopy();
            p.addProperty("iconUrl", "//img.lelestreet.example/goods/" + p.get("num_iid").getAsString() + ".jpg");
            p.addProperty("goodsUrl", "//item.taobao.com/item.htm?id=" + p.get("num_iid").getAsString());
            total += p.get("money").getAsDouble();
            (lucked.contains(p.get("propId").getAsString()) ? luckedProps : unLuckyProps).add(p);
        }
        o.addProperty("totalValue", round(total));
        o.add("luckyUsers", luckyUsers);
        o.addProperty("luckyUserSize", luckyUsers.size());
        o.add("luckedProps_obj", luckedProps);
        o.add("unLuckyProps_obj", unLuckyProps);
        return o;
    }
}
