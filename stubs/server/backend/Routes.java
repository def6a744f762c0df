// Stand-in backend routes (part of StubServer): account, start and home, catalogue, and the Me tab's
// calls on opening. Each later area adds its routes in a class of its own, registered here.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static backend.StubServer.err;
import static backend.StubServer.flat;
import static backend.StubServer.ok;

final class Routes {
    /** Upper bounds of the price bands 1..6 (1~50 ... 500+). */
    private static final double[] BANDS = {0, 50, 100, 200, 300, 500, Double.MAX_VALUE};

    static void register(StubServer s) {
        s.db.addProperty("started", System.currentTimeMillis());
        account(s);
        home(s);
        catalogue(s);
        me(s);
        CartRoutes.register(s);
        AccountRoutes.register(s);
        HomeRoutes.register(s);
        CatalogueRoutes.register(s);
        GoodsRoutes.register(s);
        CheckoutRoutes.register(s);
        OrderRoutes.register(s);
        CouponRoutes.register(s);
        WalletRoutes.register(s);
        StoreRoutes.register(s);
        LoanRoutes.register(s);
        BiRoutes.register(s);
    }

    // ---- account ----

    private static void account(StubServer s) {
        s.on("api/customer/login", r -> {
            JsonObject u = s.find("users", "mobile", r.s("mobile"));
            if (u == null) return err(100, "该手机号未注册");
            if (!u.get("password").getAsString().equals(r.s("password")))
                return err(100, "密码错误，如需帮助请联系客户经理" + u.get("CusMgPhoneNo").getAsString());
            return ok(userModel(u));
        });
        s.on("api/customer/login_status", r -> {
            JsonObject u = user(s, r);
            return u == null ? err(1403, "请重新登录") : ok(userModel(u));
        });
        // Users are known by Uid alone: there is no session to end.
        s.on("api/customer/logout", r -> err(0, ""));
        s.on("api/customer/delete_account", r -> {
            JsonObject u = user(s, r);
            if (u == null) return err(1403, "请重新登录");
            s.list("users").remove(u);
            return err(0, "");
        });
    }

    static JsonObject user(StubServer s, StubServer.Req r) {
        return s.find("users", "SysNo", r.uid());
    }

    /** The user record as UserModel: without its password. */
    static JsonObject userModel(JsonObject u) {
        JsonObject m = u.deepCopy();
        m.remove("password");
        return m;
    }

    // ---- start and home ----

    private static void home(StubServer s) {
        s.on("api/index/activity_tip", r -> flat(s.db.getAsJsonObject("activity_tip")));
        s.on("api/index/home_ad", r -> flat(obj("items", s.list("home_ads"))));
        s.on("api/index/home", r -> s.db.get("home"));
        s.on("api/index/home_goods", r -> {
            JsonObject o = new JsonObject();
            s.db.getAsJsonObject("home_goods").entrySet().forEach(e -> {
                JsonArray items = new JsonArray();
                for (JsonElement id : e.getValue().getAsJsonObject().getAsJsonArray("goods"))
                    items.add(homeGoodsItem(s.find("goods", "SysNo", id.getAsInt())));
                JsonObject row = obj("items", items);
                row.add("title", e.getValue().getAsJsonObject().get("title"));
                o.add(e.getKey(), row);
            });
            return o;
        });
        s.on("api/index/package", r -> {
            JsonArray packs = new JsonArray();
            for (JsonElement e : s.list("packages")) {
                JsonObject p = e.getAsJsonObject(), h = new JsonObject();
                double sum = 0;
                for (JsonElement l : p.getAsJsonArray("lines"))
                    sum += sku(s, l.getAsJsonArray().get(0).getAsString()).get("Price").getAsDouble() * l.getAsJsonArray().get(1).getAsInt();
                h.add("package_id", p.get("package_id"));
                h.add("package_name", p.get("package_name"));
                h.add("img", p.get("img"));
                h.addProperty("package_price", sum - p.get("discount").getAsDouble());
                h.add("package_discount_amount", p.get("discount"));
                packs.add(h);
            }
            return ok(packs);
        });
        // The running sales; their time left counts down from the server's start.
        s.on("api/index/seckill", r -> {
            long elapsed = (System.currentTimeMillis() - s.db.get("started").getAsLong()) / 1000, left = Long.MAX_VALUE;
            JsonArray items = new JsonArray();
            for (JsonElement e : s.list("seckills")) {
                JsonObject k = e.getAsJsonObject();
                long l = k.get("left").getAsLong() - elapsed;
                if (k.get("State").getAsInt() != 1 || l <= 0) continue;
                JsonObject i = obj("ImgUrl", s.find("goods", "SysNo", k.get("goods").getAsInt()).get("ImgUrl"));
                i.add("SecKillPrice", k.get("SecKillPrice"));
                items.add(i);
                left = Math.min(left, l);
            }
            JsonObject d = obj("items", items);
            d.addProperty("second_kill_time_left", items.size() == 0 ? 0 : left);
            d.addProperty("second_kill_type", 1);
            d.add("index_second_kill_word", s.db.get("seckill_word"));
            return ok(d);
        });
        s.on("api/customer/msg_count", r -> {
            s.db.addProperty("msg_uid", r.uid()); // whose message page the app opens next (HomeRoutes)
            int n = 0;
            for (JsonElement e : s.list("messages"))
                if (e.getAsJsonObject().get("Uid").getAsInt() == r.uid() && e.getAsJsonObject().get("read").getAsInt() == 0) n++;
            return flat(obj("count", new JsonPrimitive(n)));
        });
        // ApiConfig.ApiUrls.getBaseUrl(): the app config; its url is the share page.
        s.on("api/app/config", r -> obj("url", new JsonPrimitive("http://" + r.host + "/h5/share.html")));
    }

    // ---- catalogue ----

    private static void catalogue(StubServer s) {
        s.on("api/goods/category", r -> flat(obj("items", tree(s, 0))));
        s.on("api/goods/hot_word", r -> flat(obj("items", s.list("hot_words"))));
        s.on("api/goods/recommend", r -> {
            List<JsonObject> goods = goods(s);
            goods.sort(Comparator.comparingInt(g -> -g.get("SaleNum").getAsInt()));
            JsonArray items = new JsonArray();
            JsonObject u = user(s, r);
            goods.stream().limit(6).forEach(g -> items.add(goodItem(g, u)));
            return flat(obj("Items", items));
        });
        s.on("api/goods/goods_list", r -> {
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject g : goods(s)) if (matches(s, g, r)) found.add(g);
            int priceSort = r.p.containsKey("PriceSort") ? r.i("PriceSort") : -1;
            int saleSort = r.p.containsKey("SaleSort") ? r.i("SaleSort") : -1;
            if (priceSort >= 0) found.sort(Comparator.comparingDouble(g -> (priceSort == 0 ? 1 : -1) * min(g, "Price")));
            else if (saleSort >= 0) found.sort(Comparator.comparingInt(g -> (saleSort == 0 ? 1 : -1) * g.get("SaleNum").getAsInt()));
            int size = r.p.containsKey("Size") ? r.i("Size") : 20, from = (Math.max(1, r.i("Page")) - 1) * size;
            JsonArray items = new JsonArray(), img = new JsonArray(), sonCate = new JsonArray();
            JsonObject u = user(s, r);
            for (int i = from; i < Math.min(found.size(), from + size); i++) items.add(goodItem(found.get(i), u));
            found.forEach(g -> img.add(g.get("ImgUrl")));
            JsonObject c = r.p.containsKey("CategoryId") ? s.find("categories", "SysNo", r.i("CategoryId")) : null;
            if (c != null) {
                // The category's own branch: itself (or its parent for a leaf) first, then its children.
                JsonObject base = children(s, c.get("SysNo").getAsInt()).isEmpty() ? s.find("categories", "SysNo", c.get("pid").getAsInt()) : c;
                if (base == null) base = c;
                sonCate.add(cate(base));
                children(s, base.get("SysNo").getAsInt()).forEach(k -> sonCate.add(cate(k)));
            }
            JsonObject o = s.db.getAsJsonObject("goods_list_img").deepCopy();
            o.addProperty("totalnum", found.size());
            o.add("items", items);
            o.add("img", img);
            o.add("sonCate", sonCate);
            return flat(o);
        });
    }

    /** The filter of whichever GetGoodListParams constructor sent the request. */
    private static boolean matches(StubServer s, JsonObject g, StubServer.Req r) {
        int id = g.get("SysNo").getAsInt(), cat = g.get("CategoryId").getAsInt();
        String kw = r.s("KeyWord");
        if (kw.startsWith("[")) return JsonParser.parseString(kw).getAsJsonArray().contains(new JsonPrimitive(id)); // image search
        if (!kw.isEmpty()) return g.get("Name").getAsString().contains(kw) || g.get("CategoryName").getAsString().contains(kw);
        if (r.p.containsKey("ActivityType")) return g.get("ActivityType").getAsString().equals(r.s("ActivityType"));
        if (r.p.containsKey("Style")) {
            int band = r.i("Price");
            double price = min(g, "Price");
            return (r.i("Style") == 0 || g.get("Style").getAsInt() == r.i("Style"))
                    && (band == 0 || price >= BANDS[band - 1] && price < BANDS[band]);
        }
        if (r.p.containsKey("CouponId")) {
            JsonObject c = s.find("coupons", "SysNo", r.i("CouponId"));
            if (c == null || g.get("IsCoupon").getAsInt() != 1) return false;
            int type = c.get("coupon_type").getAsInt();
            return type == 0 || type == 1 && c.getAsJsonArray("range").contains(new JsonPrimitive(id))
                    || type == 5 && c.getAsJsonArray("range").asList().stream().anyMatch(e -> under(s, cat, e.getAsInt()));
        }
        String styles = "," + r.s("StyleId") + ",";
        return (r.i("CategoryId") == 0 || under(s, cat, r.i("CategoryId")))
                && (styles.equals(",,") || styles.contains("," + g.get("Style").getAsInt() + ","));
    }

    /** true when category cat is ancestor or lies below it. */
    static boolean under(StubServer s, int cat, int ancestor) {
        for (JsonObject c = s.find("categories", "SysNo", cat); c != null; c = s.find("categories", "SysNo", c.get("pid").getAsInt()))
            if (c.get("SysNo").getAsInt() == ancestor) return true;
        return false;
    }

    static List<JsonObject> children(StubServer s, int pid) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : s.list("categories")) if (e.getAsJsonObject().get("pid").getAsInt() == pid) l.add(e.getAsJsonObject());
        return l;
    }

    /** Categories below pid, each with its "children" (CategoryItem.getChild()). */
    private static JsonArray tree(StubServer s, int pid) {
        JsonArray a = new JsonArray();
        for (JsonObject c : children(s, pid)) {
            JsonObject o = c.deepCopy();
            o.add("children", tree(s, c.get("SysNo").getAsInt()));
            a.add(o);
        }
        return a;
    }

    private static JsonObject cate(JsonObject c) {
        JsonObject o = obj("cate_id", c.get("SysNo"));
        o.add("cate_name", c.get("Name"));
        return o;
    }

    /** The records of a list that belong to the user. */
    static List<JsonObject> mine(StubServer s, String list, int uid) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : s.list(list))
            if (e.getAsJsonObject().get("Uid").getAsInt() == uid) out.add(e.getAsJsonObject());
        return out;
    }

    static List<JsonObject> goods(StubServer s) {
        List<JsonObject> l = new ArrayList<>();
        s.list("goods").forEach(e -> l.add(e.getAsJsonObject()));
        return l;
    }

    static JsonObject sku(StubServer s, String skuId) {
        for (JsonObject g : goods(s))
            for (JsonElement k : g.getAsJsonArray("skus"))
                if (k.getAsJsonObject().get("SkuId").getAsString().equals(skuId)) return k.getAsJsonObject();
        return null;
    }

    /** The lowest value of a price field over the good's SKUs. */
    static double min(JsonObject g, String field) {
        double m = Double.MAX_VALUE;
        for (JsonElement k : g.getAsJsonArray("skus")) m = Math.min(m, k.getAsJsonObject().get(field).getAsDouble());
        return m;
    }

    /** A catalogue good as GoodItem (also read as RecommendGood); IsCollection is the user's. */
    static JsonObject goodItem(JsonObject g, JsonObject user) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"SysNo", "Name", "ImgUrl", "CategoryName", "UnitName", "SaleNum", "ShowSaleNum", "ActivityType", "IsCoupon"}) o.add(k, g.get(k));
        o.addProperty("Price", min(g, "Price"));
        o.addProperty("LsPrice", min(g, "LsPrice"));
        int stock = 0;
        for (JsonElement k : g.getAsJsonArray("skus")) stock += k.getAsJsonObject().get("Stock").getAsInt();
        o.addProperty("Inventory", stock);
        o.addProperty("IsCollection", user != null && user.has("collect") && user.getAsJsonArray("collect").contains(g.get("SysNo")) ? 1 : 0);
        return o;
    }

    static JsonObject homeGoodsItem(JsonObject g) {
        JsonObject o = obj("GoodsId", g.get("SysNo"));
        for (String k : new String[]{"ImgUrl", "Name", "CategoryName", "CategoryId"}) o.add(k, g.get(k));
        o.addProperty("Price", min(g, "Price"));
        o.addProperty("LsPrice", min(g, "LsPrice"));
        return o;
    }

    // ---- the Me tab ----

    private static void me(StubServer s) {
        s.on("api/customer/sign_info", r -> {
            JsonObject u = user(s, r);
            if (u == null) return err(1403, "请重新登录");
            if (!u.has("signs")) u.add("signs", new JsonArray());
            JsonArray signs = u.getAsJsonArray("signs");
            LocalDate today = LocalDate.now();
            if (r.i("is_sign") == 1 && !signs.contains(new JsonPrimitive(today.toString()))) {
                signs.add(today.toString());
                int pts = s.db.get("sign_point").getAsInt();
                u.addProperty("points", u.get("points").getAsInt() + pts);
                JsonObject log = obj("Uid", u.get("SysNo"));
                log.addProperty("OpDateTime", String.valueOf(System.currentTimeMillis() / 1000));
                log.addProperty("ChangeType", 1);
                log.addProperty("ChangeValue", pts);
                log.addProperty("SourceType", 1);
                log.addProperty("SourceDetail", "签到");
                log.addProperty("Remark", "每日签到");
                s.list("point_log").add(log);
            }
            boolean signed = signs.contains(new JsonPrimitive(today.toString()));
            int days = 0, total = 0;
            for (LocalDate d = signed ? today : today.minusDays(1); signs.contains(new JsonPrimitive(d.toString())); d = d.minusDays(1)) days++;
            for (JsonElement e : s.list("point_log")) {
                JsonObject p = e.getAsJsonObject();
                if (p.get("Uid").equals(u.get("SysNo")) && p.get("SourceType").getAsInt() == 1) total += p.get("ChangeValue").getAsInt();
            }
            JsonObject d = obj("SignRule", s.db.get("sign_rule"));
            d.addProperty("IsSign", signed);
            d.addProperty("SingDays", days);
            d.addProperty("SignTotalPoint", total);
            d.add("Point", u.get("points"));
            return ok(d);
        });
        // The VIP level page is open to users who have a level.
        s.on("api/customer/growth", r -> {
            JsonObject o = obj("status", new JsonPrimitive(user(s, r) == null || user(s, r).get("UserLevel").getAsInt() == 0 ? 0 : 1));
            o.addProperty("url", "http://" + r.host + "/h5/growth.html");
            return o;
        });
        // Credit (loan) status; with an order, the loan terms for paying it (LoanRoutes).
        s.on("api/p2p/bailing", r -> {
            JsonObject u = user(s, r);
            if (u != null && r.p.containsKey("order_id")) return LoanRoutes.payTerms(s, r);
            return u == null ? err(1403, "请重新登录") : flat(obj("p2p_status", new JsonPrimitive(u.has("p2p_status") ? u.get("p2p_status").getAsInt() : 0)));
        });
        // The user's orders; type 0 all, 1..4 = OrderStatus; pages of 10.
        s.on("api/order/order_list", r -> {
            if (user(s, r) == null) return err(1403, "请重新登录");
            JsonArray found = new JsonArray(), items = new JsonArray();
            for (JsonElement e : s.list("orders")) {
                JsonObject o = e.getAsJsonObject();
                // Sub-orders are listed inside their parent.
                if (o.get("Uid").getAsInt() == r.uid() && !o.has("ParentNo") && (r.i("type") == 0 || o.get("OrderStatus").getAsInt() == r.i("type"))) found.add(o);
            }
            int from = (Math.max(1, r.i("page")) - 1) * 10;
            for (int i = from; i < Math.min(found.size(), from + 10); i++) items.add(OrderRoutes.orderItem(s, found.get(i).getAsJsonObject()));
            JsonObject o = obj("Items", items);
            o.addProperty("TotalCount", found.size());
            return flat(o);
        });
    }

    static JsonObject obj(String k, JsonElement v) {
        JsonObject o = new JsonObject();
        o.add(k, v);
        return o;
    }
}
