// Stands in for the app's backend: api.shop.example (index.php?s=/Api/... and
// index.php/Api/Agent/getAreaList) and the other fixed hosts the app names (203.0.113.10,
// dev.site.example, www.*.example help and share pages). It is NOT the real server; it is a small
// in-process replacement for tests and the start command, doing the backend's work on its own seed
// data (stubs/server/seed.json) with users, orders, vouchers, favourites and score kept in memory.
// The app reaches it as an HTTP proxy (useAsProxy), so requests arrive with their absolute URL and
// are answered by host and route (api.weixin.qq.com by WeixinApi); unknown routes answer 404.
// Payment providers are not rebuilt: Order/changeOrderStatus marks an order paid.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class BackendServer {
    static final String API = "http://api.shop.example/poweron/index.php";
    static final String FILES = "http://api.shop.example/poweron/Uploads/";
    static final String SEED = "stubs/server/seed.json";
    static final int PAGE = 10;
    static final Set<String> HOSTS = Set.of("api.shop.example", "203.0.113.10", "dev.site.example",
            "www.shop.example", "www.store.example", "www.goods-share.example", "www.app-site.example",
            "127.0.0.1", "localhost");
    static final Set<String> ROUTES = Set.of("Agent/getAreaList", "Ads/getIndexAdsList", "Ads/getWelcomeAds",
            "Goods/getIndexGoodsList", "Goods/getLimitGoodsList", "Goods/getAllGoodsList", "Goods/getGoodsDetail",
            "Goods/getGoodsPhotoList", "Goods/getRecommendGoodsList", "Goods/doFavGoods", "Goods/getUserFavList",
            "Goods/getUserVoucherList", "Goods/getCategoryListByIndex", "Goods/getCategoryListByAll",
            "Goods/getCategoryListByShop", "Search/getHotSearchKeyList", "Search/getSearchListByGoods",
            "Search/getSearchListByShop", "Shop/getShopAllList", "Shop/getShopGroupList", "Shop/getShopDetailInfo",
            "Shop/getShopPhotoList", "User/register", "User/login", "User/getUserCenter",
            "User/getUserScoreHistoryList", "About/checkUpdate", "About/getUserPushStatus", "Order/setGoodsOrder",
            "Order/getNonPaymentOrderInfo", "Order/setOrderGoodsNumber", "Order/setOrderScoreNumber",
            "Order/setGoodsOrderVoucher", "Order/changeOrderStatus", "Order/getOrderPaymentInfo",
            "Order/getOrderObligation", "Order/getOrderAccountPaid", "Order/getOrderDetail", "Order/setOrderCannel",
            "Order/setOrderDisabled", "Order/setOrderShared", "Grade/markGoodsGrade");
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** An answer with a non-zero {@code error} code. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        Fail(int code) { super("error " + code, null, false, false); this.code = code; }
    }

    static final class Shop { int id, agent, cat, per, pub, photos; JSONObject j; }
    static final class Goods { int id, shop, agent, cat, stock, sold, pub, photos, limit, order, refund;
        double price, old; LocalDate end; int[] grades = new int[5]; JSONObject j; }
    static final class User { int uid, regType, score; String openId, nick, token; boolean push = true;
        long lastOrder; final LinkedHashSet<Integer> favs = new LinkedHashSet<>(); }
    static final class Voucher { int id, uid, price, orderId; String name, sub; LocalDate end; }
    static final class Order { int id, uid, goods, num = 1, voucher, score, payType; double unit;
        boolean paid, cancelled, disabled, used, graded, shared; String number, code = "0", created, paidAt = ""; }
    static final class Log { int id, uid; String rule, score, time; }

    interface Item<T> { JSONObject of(T t) throws Exception; }

    private final HttpServer http;
    private final WeixinApi weixin = new WeixinApi();
    private final ExecutorService pool;
    private final JSONObject seed;
    private final Map<Integer, String> areas = new LinkedHashMap<>();
    private final Map<Integer, Integer> groupOf = new HashMap<>();
    private final Map<Integer, String> catName = new HashMap<>();
    private final Random random = new Random();

    private LocalDate day0;
    private Map<Integer, Shop> shops;
    private Map<Integer, Goods> goods;
    private Map<Integer, User> users;
    private Map<Integer, Order> orders;
    private Map<Integer, Voucher> vouchers;
    private List<Log> logs;
    private String version;
    private boolean anonPush;
    private boolean welcomeAd;
    private volatile CountDownLatch images = new CountDownLatch(0);
    private int uidSeq, orderSeq, voucherSeq, logSeq;

    private BackendServer() throws Exception {
        seed = new JSONObject(new String(Files.readAllBytes(Paths.get(SEED)), StandardCharsets.UTF_8));
        JSONArray a = seed.getJSONArray("areas");
        for (int i = 0; i < a.length(); i++)
            areas.put(a.getJSONObject(i).getInt("agent_id"), a.getJSONObject(i).getString("area_name"));
        JSONArray cats = seed.getJSONArray("categories");
        for (int i = 0; i < cats.length(); i++) {
            JSONObject g = cats.getJSONObject(i);
            int pid = g.getInt("pid");
            groupOf.put(pid, pid);
            catName.put(pid, g.getString("name"));
            JSONArray c = g.getJSONArray("c");
            for (int k = 0; k < c.length(); k++) {
                groupOf.put(c.getJSONArray(k).getInt(0), pid);
                catName.put(c.getJSONArray(k).getInt(0), c.getJSONArray(k).getString(1));
            }
        }
        reset();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-backend");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
    }

    /** Binds a free port on 127.0.0.1, loads the seed and starts serving. */
    public static BackendServer start() {
        try {
            BackendServer s = new BackendServer();
            s.http.start();
            return s;
        } catch (Exception e) {
            throw new IllegalStateException("stub backend failed to start (seed " + SEED + ")", e);
        }
    }

    public int port() { return http.getAddress().getPort(); }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Routes the app's HTTP clients through this server (they honour http.proxyHost/Port). */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
    }

    /** Changes the version that About/checkUpdate reports (and the apk file name it links). */
    public synchronized void setVersion(String versionName) { version = versionName; }

    /** With false, the welcome ad is answered without a picture, as when none is set, until the next reset. */
    public synchronized void setWelcomeAd(boolean shown) { welcomeAd = shown; }

    /**
     * The merchant's check of a consumption code, which the app itself never makes: marks the paid
     * order with that code as consumed (is_used 1). Returns false for an unknown code.
     */
    public synchronized boolean useCode(String code) {
        for (Order o : orders.values())
            if (o.paid && o.code.equals(code)) { o.used = true; return true; }
        return false;
    }

    /** Holds image answers back, as a slow network does, until the next {@link #reset()}. */
    public void holdImages() { images = new CountDownLatch(1); }

    /** Back to the seed state: users, tokens, orders, vouchers, favourites, score, stock cleared. */
    public synchronized void reset() {
        images.countDown();
        try {
            day0 = LocalDate.now();
            shops = new LinkedHashMap<>();
            goods = new LinkedHashMap<>();
            users = new LinkedHashMap<>();
            orders = new LinkedHashMap<>();
            vouchers = new LinkedHashMap<>();
            logs = new ArrayList<>();
            uidSeq = 1000; orderSeq = 0; voucherSeq = 0; logSeq = 0;
            anonPush = true;
            welcomeAd = true;
            version = seed.getJSONObject("version").getString("version");
            JSONArray sa = seed.getJSONArray("shops");
            for (int i = 0; i < sa.length(); i++) {
                JSONObject o = sa.getJSONObject(i);
                Shop s = new Shop();
                s.j = o; s.id = o.getInt("id"); s.agent = o.getInt("agent_id"); s.cat = o.getInt("cat");
                s.per = o.getInt("per_price"); s.pub = o.getInt("pub"); s.photos = o.getInt("photos");
                shops.put(s.id, s);
            }
            JSONObject def = seed.getJSONObject("goods_defaults");
            JSONArray ga = seed.getJSONArray("goods");
            for (int i = 0; i < ga.length(); i++) {
                JSONObject o = new JSONObject(def.toString()), src = ga.getJSONObject(i);
                for (Iterator<String> it = src.keys(); it.hasNext(); ) { String k = it.next(); o.put(k, src.get(k)); }
                Goods g = new Goods();
                g.j = o; g.id = o.getInt("id"); g.shop = o.getInt("shop"); g.agent = shops.get(g.shop).agent;
                g.cat = o.getInt("cat"); g.stock = o.getInt("stock"); g.sold = o.getInt("sold"); g.pub = o.getInt("pub");
                g.photos = o.getInt("photos"); g.limit = o.getInt("limit"); g.order = o.getInt("order");
                g.refund = o.getInt("refund"); g.price = o.getDouble("price"); g.old = o.getDouble("old_price");
                g.end = day0.plusDays(o.getInt("days"));
                for (int k = 0; k < 5; k++) g.grades[k] = o.getJSONArray("grades").getInt(k);
                goods.put(g.id, g);
            }
        } catch (Exception e) {
            throw new IllegalStateException("bad seed " + SEED, e);
        }
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String host = uri.getHost();
            if (host == null) {
                String h = ex.getRequestHeaders().getFirst("Host");
                host = h == null ? "127.0.0.1" : h.replaceFirst(":\\d+$", "");
            }
            String path = uri.getRawPath() == null ? "/" : uri.getRawPath();
            Map<String, String> p = new HashMap<>();
            form(uri.getRawQuery(), p);
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded"))
                form(new String(body, StandardCharsets.UTF_8), p);
            String name = path.substring(path.lastIndexOf('/') + 1);
            if (host.equalsIgnoreCase(WeixinApi.HOST)) {
                send(ex, 200, "application/json; charset=utf-8",
                        weixin.answer(path, p).toString().getBytes(StandardCharsets.UTF_8));
            } else if (!HOSTS.contains(host.toLowerCase(Locale.ROOT))) {
                send(ex, 404, "text/plain", "unknown host".getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/poweron/Uploads/apk/") && name.endsWith(".apk")) {
                send(ex, 200, "application/vnd.android.package-archive", apk(name));
            } else if (path.startsWith("/poweron/Uploads/") && name.endsWith(".png")) {
                images.await();
                send(ex, 200, "image/png", png(name));
            } else {
                String route = null, s = p.getOrDefault("s", "");
                int i = path.indexOf("/index.php/Api/");
                if (i >= 0) route = path.substring(i + "/index.php/Api/".length());
                else if (path.endsWith("/index.php") && s.startsWith("/Api/")) route = s.substring(5);
                String html = route != null && route.startsWith("Web") ? web(route) : null;
                JSONObject json = html == null && route != null && ROUTES.contains(route) ? answer(route, p) : null;
                if (html != null) send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
                else if (json != null)
                    send(ex, 200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
                else send(ex, 404, "text/plain", ("no route " + path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }

    private static void form(String raw, Map<String, String> p) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private synchronized JSONObject answer(String route, Map<String, String> p) throws Exception {
        try {
            return call(route, p);
        } catch (Fail f) {
            return new JSONObject().put("error", f.code);
        }
    }

    // ---------------------------------------------------------------- API

    private JSONObject call(String route, Map<String, String> p) throws Exception {
        String url = route.equals("Agent/getAreaList") ? API + "/Api/" + route : API + "?s=/Api/" + route;
        if (!md5(md5(url) + "_APP_SECRET").equalsIgnoreCase(p.getOrDefault("appkey", ""))) throw new Fail(1001);
        int agent = num(p, "agent_id", 0);
        if (!route.equals("Agent/getAreaList") && p.containsKey("agent_id") && !areas.containsKey(agent))
            throw new Fail(9001);
        int orderType = num(p, "order_type", 0), pid = num(p, "pid", 0), cid = num(p, "category_id", 0);
        String key = p.getOrDefault("key", "").trim();
        switch (route) {
            case "Agent/getAreaList": {
                JSONArray a = new JSONArray();
                for (Map.Entry<Integer, String> e : areas.entrySet())
                    a.put(new JSONObject().put("agent_id", e.getKey()).put("area_name", e.getValue()));
                return ok(a);
            }
            case "Ads/getIndexAdsList": {
                JSONArray a = new JSONArray(), ads = seed.getJSONArray("index_ads");
                for (int i = 0; i < ads.length(); i++) {
                    JSONObject ad = ads.getJSONObject(i);
                    if (ad.getInt("agent_id") == agent) a.put(new JSONObject().put("id", ad.getInt("goods_id"))
                            .put("path", FILES + "ads/index_" + agent + "_" + ad.getInt("goods_id") + ".png"));
                }
                if (a.length() == 0) throw new Fail(2001);
                return ok(a);
            }
            case "Ads/getWelcomeAds": {
                int id = seed.getJSONObject("welcome_ad").getInt("id");
                return ok(new JSONObject().put("id", id).put("path", welcomeAd ? FILES + "ads/welcome_" + id + ".png" : ""));
            }
            case "Goods/getIndexGoodsList":
                return paged(goodsIn(agent, g -> true, 0), p, this::goodsItem);
            case "Goods/getLimitGoodsList":
                return paged(goodsIn(agent, g -> g.limit == 1, 0), p, this::goodsItem);
            case "Goods/getAllGoodsList":
                return paged(goodsIn(agent, g -> inCat(g.cat, pid, cid), orderType), p, this::goodsItem);
            case "Search/getSearchListByGoods":
                return paged(goodsIn(agent, g -> !key.isEmpty() && (g.j.optString("name").contains(key)
                        || shops.get(g.shop).j.optString("name").contains(key)), 0), p, this::goodsItem);
            case "Search/getSearchListByShop":
                return paged(shopsIn(agent, s -> !key.isEmpty() && s.j.optString("name").contains(key), 0), p,
                        this::shopItem);
            case "Shop/getShopAllList":
                return paged(shopsIn(agent, s -> inCat(s.cat, pid, cid), orderType), p, this::shopItem);
            case "Shop/getShopGroupList":
                return paged(shopsIn(agent, s -> inCat(s.cat, pid, cid) && !goodsOf(s).isEmpty(), orderType), p,
                        this::shopItem);
            case "Search/getHotSearchKeyList": {
                JSONArray a = new JSONArray(), keys = seed.getJSONArray("hot_keys");
                for (int i = 0; i < keys.length(); i++) a.put(new JSONObject().put("key", keys.getString(i)));
                return ok(a);
            }
            case "Goods/getCategoryListByIndex":
                return ok(categories(agent, false, false));
            case "Goods/getCategoryListByAll":
                return ok(categories(agent, false, true));
            case "Goods/getCategoryListByShop":
                return ok(categories(agent, true, true));
            case "Goods/getRecommendGoodsList": {
                JSONArray a = new JSONArray();
                List<Goods> l = goodsIn(agent, g -> !expired(g), 1);
                for (Goods g : l.subList(0, Math.min(5, l.size())))
                    a.put(new JSONObject().put("id", g.id).put("name", g.j.getString("name")).put("is_order", g.order)
                            .put("price", g.price).put("old_price", g.old));
                return ok(a);
            }
            case "Goods/getGoodsDetail": {
                Goods g = goodsParam(p);
                User u = user(p, false);
                Shop s = shops.get(g.shop);
                return ok(new JSONObject().put("id", g.id).put("name", g.j.getString("name"))
                        .put("sub_name", g.j.getString("sub_name")).put("price", g.price).put("old_price", g.old)
                        .put("thumb", thumb(g)).put("end_time", g.end.format(DAY)).put("buy_num", g.sold)
                        .put("is_refund", g.refund).put("is_order", g.order)
                        .put("is_fav", u != null && u.favs.contains(g.id) ? 1 : 0).put("shop_id", s.id)
                        .put("shop_name", s.j.getString("name")).put("shop_address", s.j.getString("address"))
                        .put("shop_mobile", s.j.getString("mobile")).put("repertory", g.stock).put("is_limit", g.limit)
                        .put("pkg_list", packages(g)).put("grade_info", gradeInfo(g.grades))
                        .put("pkg_info", g.j.getString("pkg_info")).put("work_time", g.j.getString("work_time"))
                        .put("disable_time", g.j.getString("disable_time")).put("rule", g.j.getString("rule")));
            }
            case "Goods/getGoodsPhotoList": {
                Goods g = goodsParam(p);
                List<String> l = new ArrayList<>();
                for (int i = 1; i <= g.photos; i++) l.add(FILES + "goods/goods_" + g.id + "_p" + i + ".png");
                return paged(l, p, u -> new JSONObject().put("path", u));
            }
            case "Shop/getShopPhotoList": {
                Shop s = shopParam(p);
                List<String> l = new ArrayList<>();
                for (int i = 1; i <= s.photos; i++) l.add(FILES + "shop/shop_" + s.id + "_p" + i + ".png");
                return paged(l, p, u -> new JSONObject().put("path", u));
            }
            case "Shop/getShopDetailInfo": {
                Shop s = shopParam(p);
                JSONArray a = new JSONArray();
                for (Goods g : goodsOf(s))
                    a.put(new JSONObject().put("id", g.id).put("name", g.j.getString("name")).put("price", g.price)
                            .put("is_group", 1).put("buy_num", g.sold).put("is_order", g.order));
                return ok(new JSONObject().put("shop_id", s.id).put("name", s.j.getString("name"))
                        .put("sub_name", s.j.getString("sub_name")).put("thumb", thumb(s))
                        .put("mobile", s.j.getString("mobile")).put("address", s.j.getString("address"))
                        .put("photo_num", s.photos).put("group_list", a).put("grade_info", gradeInfo(grades(s))));
            }
            case "User/register": {
                String openId = p.getOrDefault("open_id", "");
                int regType = num(p, "reg_type", -1);
                if (openId.isEmpty() || regType < 0) throw new Fail(2017);
                User u = null;
                for (User x : users.values()) if (x.openId.equals(openId) && x.regType == regType) u = x;
                if (u == null) u = newUser(openId, regType);
                if (!p.getOrDefault("nickname", "").isEmpty()) u.nick = p.get("nickname");
                u.token = UUID.randomUUID().toString().replace("-", "");
                return ok(new JSONObject().put("uid", u.uid).put("open_id", u.openId).put("reg_type", u.regType)
                        .put("token", u.token));
            }
            case "User/login": {
                User u = users.get(num(p, "uid", 0));
                if (u == null || !u.token.equals(p.get("token")) || !u.openId.equals(p.get("open_id"))
                        || u.regType != num(p, "reg_type", -1)) throw new Fail(2018);
                return ok();
            }
            case "User/getUserCenter": {
                User u = user(p, true);
                double cash = 0;
                int unpaid = 0, paid = 0;
                for (Voucher v : vouchers.values()) if (v.uid == u.uid && v.orderId == 0 && !expired(v)) cash += v.price;
                for (Order o : mine(u)) { if (o.paid) paid++; else unpaid++; }
                return ok(new JSONObject().put("name", u.nick).put("voucher_price", cash).put("fav_num", u.favs.size())
                        .put("payment_num", paid).put("none_payment_num", unpaid).put("score", String.valueOf(u.score)));
            }
            case "User/getUserScoreHistoryList": {
                User u = user(p, true);
                List<Log> l = new ArrayList<>();
                for (Log x : logs) if (x.uid == u.uid) l.add(0, x);
                return paged(l, p, x -> new JSONObject().put("id", String.valueOf(x.id)).put("uid", String.valueOf(x.uid))
                        .put("rule", x.rule).put("score", x.score).put("create_time", x.time));
            }
            case "Goods/doFavGoods": {
                User u = user(p, true);
                Goods g = goodsParam(p);
                int fav = num(p, "fav", -1);
                if (fav == 1) u.favs.add(g.id);
                else if (fav == 0) u.favs.remove(g.id);
                else throw new Fail(2003);
                return ok(new JSONObject().put("is_fav", fav));
            }
            case "Goods/getUserFavList": {
                User u = user(p, true);
                List<Goods> l = new ArrayList<>();
                for (int id : u.favs) l.add(0, goods.get(id));
                return paged(l, p, this::goodsItem);
            }
            case "Goods/getUserVoucherList": {
                User u = user(p, true);
                List<Voucher> l = new ArrayList<>();
                for (Voucher v : vouchers.values()) if (v.uid == u.uid) l.add(v);
                return paged(l, p, v -> new JSONObject().put("id", v.id).put("past_due", expired(v) ? 1 : 0)
                        .put("thumb", FILES + "voucher/voucher_" + v.price + ".png").put("day", daysLeft(v.end))
                        .put("end_time", v.end.format(DAY)).put("name", v.name).put("sub_name", v.sub)
                        .put("price", v.price).put("is_used", v.orderId != 0 ? "1" : "0"));
            }
            case "About/checkUpdate": {
                JSONObject v = seed.getJSONObject("version");
                return ok(new JSONObject().put("version", version).put("phone", v.getString("phone"))
                        .put("path", apkUrl()).put("description", v.getString("description")));
            }
            case "About/getUserPushStatus": {
                User u = user(p, false);
                int open = num(p, "is_open", -1);
                if (open == 0 || open == 1) { if (u != null) u.push = open == 1; else anonPush = open == 1; }
                return ok(new JSONObject().put("is_open", (u != null ? u.push : anonPush) ? 1 : 0));
            }
            default:
                return orderCall(route, p, user(p, true));
        }
    }

    private JSONObject orderCall(String route, Map<String, String> p, User u) throws Exception {
        switch (route) {
            case "Order/setGoodsOrder": {
                Goods g = goodsParam(p);
                if (expired(g)) throw new Fail(2005);
                if (g.stock <= 0) throw new Fail(2024);
                if (g.limit == 1) for (Order o : orders.values())
                    if (o.uid == u.uid && o.goods == g.id && !o.cancelled) throw new Fail(2025);
                long now = System.currentTimeMillis();
                if (now - u.lastOrder < 5000) throw new Fail(2019);
                u.lastOrder = now;
                Order o = new Order();
                o.id = ++orderSeq; o.uid = u.uid; o.goods = g.id; o.unit = g.price;
                o.created = LocalDateTime.now().format(TIME);
                o.number = LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + String.format("%06d", o.id);
                orders.put(o.id, o);
                return ok(new JSONObject().put("order_id", o.id).put("order_number", o.number).put("price", total(o)));
            }
            case "Order/getNonPaymentOrderInfo": {
                Order o = unpaid(u, p);
                Goods g = goods.get(o.goods);
                Voucher v = vouchers.get(o.voucher);
                return ok(new JSONObject().put("is_refund", g.refund).put("is_order", g.order).put("is_limit", g.limit)
                        .put("goods_id", g.id).put("goods_name", g.j.getString("name"))
                        .put("goods_sub_name", g.j.getString("sub_name")).put("goods_thumb", thumb(g))
                        .put("order_id", o.id).put("order_number", o.number).put("pay_price", pay(o))
                        .put("use_voucher", o.voucher).put("goods_price", o.unit)
                        .put("voucher_price", v == null ? 0 : v.price).put("user_score", String.valueOf(u.score))
                        .put("enable_crash", money(u.score / perYuan())).put("used_score", String.valueOf(o.score))
                        .put("goods_number", String.valueOf(o.num)));
            }
            case "Order/setOrderGoodsNumber": {
                Order o = unpaid(u, p);
                Goods g = goods.get(o.goods);
                int n = num(p, "goods_number", 0);
                if (n < 1 || n > 99) throw new Fail(2202);
                if (g.limit == 1 && n > 1) throw new Fail(2025);
                if (n > g.stock) throw new Fail(2024);
                o.num = n;
                return ok();
            }
            case "Order/setOrderScoreNumber": {
                Order o = unpaid(u, p);
                int s = num(p, "score_number", -1);
                if (s < 0) throw new Fail(1002);
                if (s > 0 && s < 100) throw new Fail(2203);
                Voucher v = vouchers.get(o.voucher);
                if (s / perYuan() > total(o) - (v == null ? 0 : v.price)) throw new Fail(2204);
                if (s > u.score) throw new Fail(2205);
                o.score = s;
                return ok();
            }
            case "Order/setGoodsOrderVoucher": {
                Order o = unpaid(u, p);
                int id = num(p, "voucher_id", 0);
                Voucher v = vouchers.get(id);
                if (id != 0) {
                    if (v == null || v.uid != u.uid) throw new Fail(2008);
                    if (expired(v)) throw new Fail(2009);
                    if (v.orderId != 0 && v.orderId != o.id) throw new Fail(2010);
                    if (v.price > total(o)) throw new Fail(2011);
                }
                Voucher old = vouchers.get(o.voucher);
                if (old != null) old.orderId = 0;
                if (v != null) v.orderId = o.id;
                o.voucher = id;
                return ok();
            }
            case "Order/changeOrderStatus": {
                Order o = order(u, p);
                Goods g = goods.get(o.goods);
                Voucher v = vouchers.get(o.voucher);
                if (o.paid) throw new Fail(2013);
                if (expired(g)) throw new Fail(2005);
                if (g.stock < o.num) throw new Fail(2024);
                if (v != null && expired(v)) throw new Fail(2009);
                if (o.score > u.score) throw new Fail(2205);
                if (o.score > 0) { u.score -= o.score; log(u, "积分抵现", -o.score); }
                g.stock -= o.num;
                g.sold += o.num;
                o.paid = true;
                o.payType = num(p, "pay_type", 0);
                o.paidAt = LocalDateTime.now().format(TIME);
                Set<String> codes = new java.util.HashSet<>();
                for (Order x : orders.values()) codes.add(x.code);
                do o.code = String.format("%010d", (long) (random.nextDouble() * 1e10)); while (codes.contains(o.code));
                return ok();
            }
            case "Order/getOrderPaymentInfo": {
                Order o = order(u, p);
                Goods g = goods.get(o.goods);
                return ok(new JSONObject().put("goods_id", g.id).put("goods_name", g.j.getString("name"))
                        .put("payment_status", o.paid ? "2" : "0").put("password", o.code).put("pwd_num", o.paid ? 1 : 0)
                        .put("rank_price", money(saved(o))).put("rank_type", rank(saved(o))).put("thumb", thumb(g)));
            }
            case "Order/getOrderObligation":
            case "Order/getOrderAccountPaid": {
                boolean paid = route.endsWith("Paid");
                List<Order> l = new ArrayList<>();
                for (Order o : mine(u)) if (o.paid == paid) l.add(0, o);
                return paged(l, p, o -> {
                    Goods g = goods.get(o.goods);
                    return new JSONObject().put("id", o.id).put("thumb", thumb(g)).put("name", g.j.getString("name"))
                            .put("total_price", total(o)).put("pay_price", pay(o)).put("num", o.num)
                            .put("is_used", o.used ? 1 : 0).put("is_limit", g.limit).put("is_grade", o.graded ? 1 : 0)
                            .put("is_shared", o.shared ? 1 : 0).put("goods_id", g.id)
                            .put("goods_description", g.j.getString("sub_name")).put("rank_price", money(saved(o)))
                            .put("rank_type", rank(saved(o)));
                });
            }
            case "Order/getOrderDetail": {
                Order o = order(u, p);
                Goods g = goods.get(o.goods);
                Voucher v = vouchers.get(o.voucher);
                return ok(new JSONObject().put("pkg_list", packages(g)).put("is_refund", g.refund)
                        .put("goods_sub_name", g.j.getString("sub_name")).put("goods_name", g.j.getString("name"))
                        .put("thumb", thumb(g)).put("coupon_status", o.used ? "1" : "0")
                        .put("coupon_date", g.end.format(DAY)).put("coupon_pwd", o.paid ? o.code : "")
                        .put("is_payment", o.paid ? 1 : 0).put("payment_time", o.paidAt)
                        .put("order_number", o.number).put("pay_price", pay(o)).put("voucher_price", v == null ? 0 : v.price)
                        .put("total_price", total(o)).put("order_id", o.id).put("goods_id", g.id)
                        .put("num", String.valueOf(o.num)).put("is_limit", g.limit).put("pkg_info", g.j.getString("pkg_info"))
                        .put("goods_price", money(o.unit)));
            }
            case "Order/setOrderCannel": {
                Order o = unpaid(u, p);
                cancel(o);
                return ok();
            }
            case "Order/setOrderDisabled": {
                Order o = order(u, p);
                if (!o.paid) cancel(o);
                o.disabled = true;
                return ok();
            }
            case "Order/setOrderShared": {
                Order o = order(u, p);
                if (!o.paid) throw new Fail(2007);
                if (!o.shared) {
                    o.shared = true;
                    int add = seed.getJSONObject("score_rules").getInt("share");
                    u.score += add;
                    log(u, "分享订单", add);
                }
                return ok();
            }
            case "Grade/markGoodsGrade": {
                Order o = order(u, p);
                int s = num(p, "score", 0);
                if (!o.paid) throw new Fail(2007);
                if (o.graded) throw new Fail(2101);
                if (s < 1 || s > 5) throw new Fail(1002);
                o.graded = true;
                goods.get(o.goods).grades[s - 1]++;
                int add = seed.getJSONObject("score_rules").getInt("grade");
                u.score += add;
                log(u, "评价商品", add);
                return ok();
            }
            default:
                throw new IllegalStateException(route);
        }
    }

    // ---------------------------------------------------------------- helpers

    private static JSONObject ok() throws Exception { return new JSONObject().put("error", 0); }

    private static JSONObject ok(Object data) throws Exception { return ok().put("data", data); }

    private static <T> JSONObject paged(List<T> all, Map<String, String> p, Item<T> item) throws Exception {
        int page = Math.max(1, num(p, "page", 1));
        JSONArray a = new JSONArray();
        for (int i = (page - 1) * PAGE; i < Math.min(all.size(), page * PAGE); i++) a.put(item.of(all.get(i)));
        return ok(a).put("page_count", all.size());
    }

    private static int num(Map<String, String> p, String k, int def) {
        String v = p.get(k);
        if (v == null || v.trim().isEmpty()) return def;
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            throw new Fail(1002);
        }
    }

    private User user(Map<String, String> p, boolean required) {
        User u = users.get(num(p, "uid", 0));
        if (u != null && u.token != null && u.token.equals(p.get("token"))) return u;
        if (required) throw new Fail(1004);
        return null;
    }

    private User newUser(String openId, int regType) {
        User u = new User();
        u.uid = ++uidSeq; u.openId = openId; u.regType = regType; u.nick = "用户" + u.uid;
        users.put(u.uid, u);
        try {
            u.score = seed.getJSONObject("score_rules").getInt("new_user");
            log(u, "新用户注册", u.score);
            JSONArray kinds = seed.getJSONArray("voucher_kinds");
            for (int i = 0; i < kinds.length(); i++) {
                JSONObject k = kinds.getJSONObject(i);
                Voucher v = new Voucher();
                v.id = ++voucherSeq; v.uid = u.uid; v.price = k.getInt("price"); v.name = k.getString("name");
                v.sub = k.getString("sub_name"); v.end = LocalDate.now().plusDays(k.getInt("days"));
                vouchers.put(v.id, v);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return u;
    }

    private void log(User u, String rule, int score) {
        Log l = new Log();
        l.id = ++logSeq; l.uid = u.uid; l.rule = rule; l.score = (score > 0 ? "+" : "") + score;
        l.time = LocalDateTime.now().format(TIME);
        logs.add(l);
    }

    private Goods goodsParam(Map<String, String> p) {
        Goods g = goods.get(num(p, "goods_id", 0));
        if (g == null) throw new Fail(2004);
        return g;
    }

    private Shop shopParam(Map<String, String> p) {
        Shop s = shops.get(num(p, "shop_id", 0));
        if (s == null) throw new Fail(1002);
        return s;
    }

    /** The user's order named by order_id (cancelled ones are gone), else 2016. */
    private Order order(User u, Map<String, String> p) {
        Order o = orders.get(num(p, "order_id", 0));
        if (o == null || o.uid != u.uid || o.cancelled) throw new Fail(2016);
        return o;
    }

    private Order unpaid(User u, Map<String, String> p) {
        Order o = order(u, p);
        if (o.paid || o.disabled) throw new Fail(2007);
        return o;
    }

    private void cancel(Order o) {
        o.cancelled = true;
        Voucher v = vouchers.get(o.voucher);
        if (v != null && v.orderId == o.id) v.orderId = 0;
    }

    /** The user's orders that show in the lists: not cancelled, not deleted. */
    private List<Order> mine(User u) {
        List<Order> l = new ArrayList<>();
        for (Order o : orders.values()) if (o.uid == u.uid && !o.cancelled && !o.disabled) l.add(o);
        return l;
    }

    private double perYuan() throws Exception { return seed.getJSONObject("score_rules").getInt("per_yuan"); }

    private static double round(double d) { return Math.round(d * 100) / 100.0; }

    private static String money(double d) {
        double r = round(d);
        return r == Math.rint(r) ? String.valueOf((long) r) : String.valueOf(r);
    }

    private double total(Order o) { return round(o.unit * o.num); }

    private double pay(Order o) throws Exception {
        Voucher v = vouchers.get(o.voucher);
        return round(Math.max(0, total(o) - (v == null ? 0 : v.price) - o.score / perYuan()));
    }

    private double saved(Order o) throws Exception { return round(goods.get(o.goods).old * o.num - pay(o)); }

    /** The share text's rank (Utils.getShareMessage codes 0-6) by the money saved. */
    private static int rank(double saved) {
        double[] steps = {10, 30, 50, 100, 200, 500};
        int r = 0;
        while (r < steps.length && saved >= steps[r]) r++;
        return r;
    }

    private static int daysLeft(LocalDate end) { return (int) ChronoUnit.DAYS.between(LocalDate.now(), end) + 1; }

    private static boolean expired(Goods g) { return g.end.isBefore(LocalDate.now()); }

    private static boolean expired(Voucher v) { return v.end.isBefore(LocalDate.now()); }

    /**
     * category_id, when set, is the filter (a child, or a group meaning everything under it); else
     * pid, the group that the screen's category panel shows.
     */
    private boolean inCat(int cat, int pid, int cid) {
        int group = groupOf.getOrDefault(cat, 0);
        return cid > 0 ? cat == cid || group == cid : pid <= 0 || group == pid;
    }

    private List<Goods> goodsIn(int agent, Predicate<Goods> f, int orderType) {
        List<Goods> l = new ArrayList<>();
        for (Goods g : goods.values()) if (g.agent == agent && f.test(g)) l.add(g);
        Comparator<Goods> c;
        if (orderType == 1) c = Comparator.comparingInt(g -> -g.sold);
        else if (orderType == 2) c = Comparator.comparingDouble(g -> g.price);
        else if (orderType == 3) c = Comparator.comparingDouble(g -> -avg(g.grades));
        else c = Comparator.comparingInt(g -> g.pub);
        l.sort(c.thenComparingInt(g -> -g.id));
        return l;
    }

    private List<Shop> shopsIn(int agent, Predicate<Shop> f, int orderType) {
        List<Shop> l = new ArrayList<>();
        for (Shop s : shops.values()) if (s.agent == agent && f.test(s)) l.add(s);
        Comparator<Shop> c;
        if (orderType == 1) c = Comparator.comparingInt(s -> -sales(s));
        else if (orderType == 2) c = Comparator.comparingInt(s -> s.per);
        else if (orderType == 3) c = Comparator.comparingDouble(s -> -avg(grades(s)));
        else c = Comparator.comparingInt(s -> s.pub);
        l.sort(c.thenComparingInt(s -> -s.id));
        return l;
    }

    private List<Goods> goodsOf(Shop s) {
        List<Goods> l = new ArrayList<>();
        for (Goods g : goods.values()) if (g.shop == s.id) l.add(g);
        return l;
    }

    private int sales(Shop s) {
        int n = 0;
        for (Goods g : goodsOf(s)) n += g.sold;
        return n;
    }

    private int[] grades(Shop s) {
        int[] c = new int[5];
        for (Goods g : goodsOf(s)) for (int i = 0; i < 5; i++) c[i] += g.grades[i];
        return c;
    }

    private static double avg(int[] c) {
        int n = 0, sum = 0;
        for (int i = 0; i < 5; i++) { n += c[i]; sum += (i + 1) * c[i]; }
        return n == 0 ? 0 : Math.round(10.0 * sum / n) / 10.0;
    }

    private static String score(int[] c) { return avg(c) == 0 ? "0" : String.valueOf(avg(c)); }

    private static JSONObject gradeInfo(int[] c) throws Exception {
        int n = Arrays.stream(c).sum();
        JSONObject o = new JSONObject().put("avg_score", score(c)).put("counts", String.valueOf(n));
        for (int i = 0; i < 5; i++) o.put("score_" + (i + 1), String.valueOf(n == 0 ? 0 : Math.round(100.0 * c[i] / n)));
        return o;
    }

    private static String thumb(Goods g) { return FILES + "goods/goods_" + g.id + "_thumb.png"; }

    private static String thumb(Shop s) { return FILES + "shop/shop_" + s.id + "_thumb.png"; }

    private JSONObject goodsItem(Goods g) throws Exception {
        return new JSONObject().put("id", g.id).put("thumb", thumb(g)).put("name", g.j.getString("name"))
                .put("sub_name", g.j.getString("sub_name")).put("price", g.price).put("old_price", g.old)
                .put("deal_num", String.valueOf(g.sold)).put("buy_num", String.valueOf(g.sold))
                .put("is_order", g.order).put("is_group", 1).put("is_limit", g.limit)
                .put("past_day", daysLeft(g.end)).put("repertory", String.valueOf(g.stock)).put("score", score(g.grades));
    }

    /** One shop for the shop lists (shop_name/shop_sub_name) and the shop search (name/sub_name). */
    private JSONObject shopItem(Shop s) throws Exception {
        boolean order = false;
        for (Goods g : goodsOf(s)) order |= g.order == 1;
        return new JSONObject().put("id", s.id).put("thumb", thumb(s)).put("shop_name", s.j.getString("name"))
                .put("shop_sub_name", s.j.getString("sub_name")).put("name", s.j.getString("name"))
                .put("sub_name", s.j.getString("sub_name")).put("addr_key", s.j.getString("addr_key"))
                .put("cate_name", catName.get(s.cat)).put("per_price", s.per)
                .put("is_group", goodsOf(s).isEmpty() ? 0 : 1).put("is_order", order ? 1 : 0).put("grade", score(grades(s)));
    }

    /** The goods' packages (seed "pkgs": [name, number, price]); by default the goods itself. */
    private static JSONArray packages(Goods g) throws Exception {
        JSONArray pk = new JSONArray(), pkgs = g.j.optJSONArray("pkgs");
        if (pkgs == null) return pk.put(new JSONObject().put("name", g.j.getString("name")).put("num", "1").put("price", g.old));
        for (int i = 0; i < pkgs.length(); i++) {
            JSONArray x = pkgs.getJSONArray(i);
            pk.put(new JSONObject().put("name", x.getString(0)).put("num", String.valueOf(x.getInt(1)))
                    .put("price", x.getDouble(2)));
        }
        return pk;
    }

    /** Groups (pid, name, thumb), with counts and children (c_list, led by the whole group) if asked. */
    private JSONArray categories(int agent, boolean ofShops, boolean children) throws Exception {
        JSONArray out = new JSONArray(), cats = seed.getJSONArray("categories");
        for (int i = 0; i < cats.length(); i++) {
            JSONObject g = cats.getJSONObject(i);
            int pid = g.getInt("pid");
            JSONObject o = new JSONObject().put("pid", pid).put("name", g.getString("name"))
                    .put("thumb", FILES + "category/cat_" + pid + ".png");
            if (children) {
                JSONArray c = new JSONArray(), src = g.getJSONArray("c");
                o.put("count", count(agent, ofShops, pid));
                c.put(new JSONObject().put("id", pid).put("name", "全部").put("count", count(agent, ofShops, pid)));
                for (int k = 0; k < src.length(); k++) {
                    int id = src.getJSONArray(k).getInt(0);
                    c.put(new JSONObject().put("id", id).put("name", src.getJSONArray(k).getString(1))
                            .put("count", count(agent, ofShops, id)));
                }
                o.put("c_list", c);
            }
            out.put(o);
        }
        return out;
    }

    private int count(int agent, boolean ofShops, int cid) {
        return ofShops ? shopsIn(agent, s -> inCat(s.cat, 0, cid), 0).size()
                : goodsIn(agent, g -> inCat(g.cat, 0, cid), 0).size();
    }

    private String apkUrl() throws Exception {
        return FILES + "apk/" + seed.getJSONObject("version").getString("apk") + "-" + version + ".apk";
    }

    /** The plain web pages (help, goods share page, download page) under s=/Api/Web/... */
    private synchronized String web(String route) throws Exception {
        String[] part = route.split("/");
        String title, text;
        Goods g = part.length == 4 && part[1].equals("goods") && part[3].matches("\\d{1,9}")
                ? goods.get(Integer.parseInt(part[3])) : null;
        if (g != null) {
            title = g.j.getString("name");
            text = g.j.getString("sub_name") + " ￥" + money(g.price);
        } else if (part.length == 2 && part[1].equals("download")) {
            title = "聚劲团";
            text = "<a href=\"" + apkUrl() + "\">下载聚劲团 " + version + "</a>";
        } else if (part.length == 2 && seed.getJSONObject("pages").has(part[1])) {
            title = "聚劲团";
            text = seed.getJSONObject("pages").getString(part[1]);
        } else {
            return null;
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                + title + "</h3><p>" + text + "</p></body></html>";
    }

    private byte[] apk(String name) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(b)) {
            z.putNextEntry(new ZipEntry("stub-update.txt"));
            z.write(("stand-in update package " + name + "\n").getBytes(StandardCharsets.UTF_8));
            z.closeEntry();
        }
        return b.toByteArray();
    }

    /** A plain 96x96 PNG in a colour taken from the file name. */
    static byte[] png(String name) throws IOException {
        int size = 96, h = name.hashCode() * 0x9E3779B1;
        byte r = (byte) (96 + (h & 0x7f)), g = (byte) (96 + ((h >> 8) & 0x7f)), b = (byte) (96 + ((h >> 16) & 0x7f));
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < size; y++) {
            raw.write(0);
            for (int x = 0; x < size; x++) { raw.write(r); raw.write(g); raw.write(b); }
        }
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        try (DeflaterOutputStream d = new DeflaterOutputStream(idat)) { raw.writeTo(d); }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream hd = new DataOutputStream(ihdr);
        hd.writeInt(size); hd.writeInt(size); hd.write(new byte[] {8, 2, 0, 0, 0});
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "IDAT", idat.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt(data.length); d.write(t); d.write(data); d.writeInt((int) crc.getValue());
    }

    static String md5(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
                b.append(String.format("%02x", x));
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
