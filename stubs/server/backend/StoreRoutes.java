// Stand-in backend routes (part of StubServer): the micro-store on the store host (facai.fdb.host points
// here) and its two calls on the API host. State: db.shops, one a user {Uid, shopid, open_status,
// status, the shop's fields}; db.shop_goods, one record a SKU in a store {Uid, gid, goods_id, sku_id,
// price, status 6001 on sale / 6002 off / 6003 stopped, sync, sale, view}; db.share_logs; for the store's own
// pages, its orders db.shop_orders {Uid, order_no, buyer, amount} and bargain goods db.shop_bargains {Uid, goods_id, price}.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import static backend.StubServer.err;
import static backend.StubServer.flat;
import static backend.StubServer.ok;

final class StoreRoutes {
    private static final int PAGE = 10;
    private static final String[] FIELDS = {"share_pic", "customer_name", "customer_addr", "customer_tel", "freight",
            "order_freight", "order_pay", "order_charge", "shopbanner", "share_title", "share_content"};

    static void register(StubServer s) {
        // A user without a shop gets open_status 0; a shop is open (status 1) once reviewed.
        s.on("newapi/shop/info", r -> {
            if (Routes.user(s, r) == null) return err(1403, "请重新登录");
            JsonObject shop = s.find("shops", "Uid", r.uid()), conf = s.db.getAsJsonObject("shop_conf");
            JsonObject d = shop == null ? Routes.obj("open_status", new JsonPrimitive(0)) : shop.deepCopy();
            d.addProperty("goods_count", mine(s, r.uid()).size());
            for (String k : new String[]{"openfdb_img", "url", "indexicon"}) d.add(k, conf.get(k));
            JsonObject o = Routes.obj("data", d);
            if (shop != null) {
                String home = "http://" + r.host + "/shop/" + shop.get("shopid").getAsInt();
                JsonObject share = Routes.obj("url", new JsonPrimitive(home));
                share.add("title", shop.get("share_title"));
                share.add("describe", shop.get("share_content"));
                share.add("pic", shop.get("share_pic"));
                share.addProperty("userName", "");
                o.add("sharedata", share);
                JsonObject config = Routes.obj("shopurl", new JsonPrimitive(home));
                for (String k : new String[]{"order", "startbargain", "bargainurl"}) config.addProperty(k, home + "/" + k);
                config.addProperty("qrcode", qr(s));
                o.add("shopconfig", config);
            }
            return flat(o);
        });
        // Opens the shop (then under review) or saves its fields.
        s.on("newapi/shop/save", r -> {
            if (Routes.user(s, r) == null) return err(1403, "请重新登录");
            if (r.s("customer_name").trim().isEmpty()) return err(100, "请输入店铺名称");
            JsonObject shop = s.find("shops", "Uid", r.uid());
            if (shop == null) {
                shop = Routes.obj("Uid", new JsonPrimitive(r.uid()));
                shop.addProperty("shopid", s.nextId("shop_seq"));
                shop.addProperty("open_status", 1);
                shop.addProperty("status", 0);
                shop.addProperty("passwd", String.format("%06d", shop.get("shopid").getAsInt() * 7919 % 1000000));
                s.list("shops").add(shop);
                pages(s, shop);
            }
            for (String k : FIELDS) if (r.p.containsKey(k)) shop.addProperty(k, r.s(k));
            return err(0, "");
        });
        for (JsonElement e : s.list("shops")) pages(s, e.getAsJsonObject());
        s.on("newapi/goods/cate", r -> {
            JsonArray data = new JsonArray();
            for (JsonObject top : Routes.children(s, 0)) {
                JsonObject o = cate(top);
                JsonArray subs = new JsonArray();
                for (JsonObject c : Routes.children(s, top.get("SysNo").getAsInt())) subs.add(cate(c));
                o.add("cate", subs);
                o.add("recommend_list", subs);
                data.add(o);
            }
            return ok(data);
        });
        // Catalogue goods of the chosen categories that the store does not hold yet.
        s.on("newapi/goods/list", r -> {
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject g : Routes.goods(s))
                if (in(s, g, r.s("cate")) && !held(s, r.uid(), g.get("SysNo").getAsInt())) found.add(g);
            JsonArray items = new JsonArray();
            for (JsonObject g : page(found, r.i("page"))) {
                JsonObject i = Routes.obj("SysNo", g.get("SysNo"));
                for (String k : new String[]{"Name", "ImgUrl"}) i.add(k, g.get(k));
                i.addProperty("Price", Routes.min(g, "Price"));
                JsonArray skus = new JsonArray();
                int stock = 0;
                for (JsonElement e : g.getAsJsonArray("skus")) {
                    JsonObject k = e.getAsJsonObject(), o = Routes.obj("sku_id", k.get("SkuId"));
                    o.add("size", k.get("SizeName"));
                    o.add("sale_price", k.get("Price"));
                    skus.add(o);
                    stock += k.get("Stock").getAsInt();
                }
                i.addProperty("Inventory", stock);
                i.add("sku", skus);
                items.add(i);
            }
            JsonObject d = Routes.obj("Item", items);
            d.addProperty("TotalPage", pages(found.size()));
            return ok(d);
        });
        // Puts a good's SKUs in the store at the given prices, on sale; stock 1 keeps their stock in sync.
        s.on("newapi/goods/save", r -> save(s, r.uid(), r.i("goods_id"), r.i("stock") == 1, r.json("price").getAsJsonObject()));
        // The store's categories: each top category holding store goods, with its sub-categories that do.
        s.on("newapi/goods/salecate", r -> {
            JsonArray data = new JsonArray();
            for (JsonObject top : Routes.children(s, 0)) {
                JsonArray subs = new JsonArray();
                for (JsonObject c : Routes.children(s, top.get("SysNo").getAsInt()))
                    if (mine(s, r.uid()).stream().anyMatch(l -> Routes.under(s, good(s, l).get("CategoryId").getAsInt(), c.get("SysNo").getAsInt()))) {
                        JsonObject o = cate(c);
                        o.add("cate_item", new JsonArray());
                        subs.add(o);
                    }
                if (subs.size() == 0) continue;
                JsonObject o = cate(top);
                o.add("cate_item", subs);
                data.add(o);
            }
            return ok(data);
        });
        // The store's SKUs by category and status, a good's SKUs together, ten goods a page.
        s.on("newapi/goods/salelist", r -> {
            List<JsonObject> goods = new ArrayList<>();
            for (JsonObject g : Routes.goods(s)) if (in(s, g, r.s("cate"))) goods.add(g);
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject g : goods)
                if (mine(s, r.uid()).stream().anyMatch(l -> l.get("goods_id").equals(g.get("SysNo")) && (r.i("status") == 0 || l.get("status").getAsInt() == r.i("status"))))
                    found.add(g);
            JsonArray items = new JsonArray();
            for (JsonObject g : page(found, r.i("page")))
                for (JsonObject l : mine(s, r.uid())) {
                    if (!l.get("goods_id").equals(g.get("SysNo")) || r.i("status") != 0 && l.get("status").getAsInt() != r.i("status")) continue;
                    JsonObject k = Routes.sku(s, l.get("sku_id").getAsString()), o = l.deepCopy();
                    o.add("goods_name", g.get("Name"));
                    o.add("goods_pic", g.get("ImgUrl"));
                    o.add("size", k.get("SizeName"));
                    o.add("former_price", k.get("Price"));
                    o.add("stock", k.get("Stock"));
                    items.add(o);
                }
            JsonObject d = Routes.obj("Item", items);
            d.addProperty("TotalPage", pages(found.size()));
            return ok(d);
        });
        // New prices (price), on or off shelf (isunder 1 on, 0 off), stop selling (status 1), sync stock (stock 1).
        s.on("newapi/goods/editsave", r -> {
            List<JsonObject> lines = new ArrayList<>();
            for (JsonElement id : r.json("gid").getAsJsonArray()) {
                JsonObject l = s.find("shop_goods", "gid", id.getAsInt());
                if (l == null || l.get("Uid").getAsInt() != r.uid()) return err(100, "商品不存在");
                lines.add(l);
            }
            if (r.p.containsKey("price"))
                for (Map.Entry<String, JsonElement> e : r.json("price").getAsJsonObject().entrySet())
                    if (e.getValue().getAsDouble() < 0.01) return err(100, "请设置价格");
            for (JsonObject l : lines) {
                if (r.p.containsKey("price")) {
                    l.addProperty("price", r.json("price").getAsJsonObject().get(l.get("gid").getAsString()).getAsDouble());
                    l.addProperty("sync", r.i("stock") == 1);
                } else if (r.p.containsKey("isunder")) {
                    l.addProperty("status", r.i("isunder") == 1 ? 6001 : 6002);
                } else if (r.i("status") == 1) {
                    l.addProperty("status", 6003);
                } else if (r.i("stock") == 1) {
                    l.addProperty("sync", true);
                }
            }
            return ok("");
        });
        // Every catalogue SKU into the store at its price times multiple, on sale.
        s.on("api/customer/addallgoodssave", r -> {
            if (s.find("shops", "Uid", r.i("cid")) == null) return err(100, "请先开通店铺");
            if (r.d("multiple") <= 0) return err(100, "请填写自定义倍数");
            for (JsonObject g : Routes.goods(s)) {
                JsonObject prices = new JsonObject();
                for (JsonElement e : g.getAsJsonArray("skus"))
                    prices.addProperty(e.getAsJsonObject().get("SkuId").getAsString(), Math.round(e.getAsJsonObject().get("Price").getAsDouble() * r.d("multiple") * 100) / 100.0);
                save(s, r.i("cid"), g.get("SysNo").getAsInt(), true, prices);
            }
            return err(0, "");
        });
        s.on("api/customer/delallgoodssave", r -> {
            for (java.util.Iterator<JsonElement> i = s.list("shop_goods").iterator(); i.hasNext(); )
                if (i.next().getAsJsonObject().get("Uid").getAsInt() == r.i("cid")) i.remove();
            return err(0, "");
        });
        // The share link of a store good.
        s.on("newapi/goods/share", r -> {
            JsonObject shop = s.find("shops", "Uid", r.uid()), g = s.find("goods", "SysNo", r.i("goods_id"));
            if (shop == null || g == null) return err(100, "商品不存在");
            JsonObject d = Routes.obj("url", new JsonPrimitive("http://" + r.host + "/shop/" + shop.get("shopid").getAsInt() + "/goods/" + r.i("goods_id")));
            d.add("title", g.get("Name"));
            d.add("describe", shop.get("customer_name"));
            d.add("pic", g.get("ImgUrl"));
            d.addProperty("isshare", true);
            return ok(d);
        });
        // A store good's poster: its pictures, the store's name, its lowest store price, the marks, a QR.
        s.on("newapi/goods/share_poster", r -> {
            JsonObject shop = s.find("shops", "Uid", r.uid()), g = s.find("goods", "SysNo", r.i("goods_id"));
            if (shop == null || g == null) return err(100, "商品不存在");
            double price = Double.MAX_VALUE;
            for (JsonObject l : mine(s, r.uid())) if (l.get("goods_id").equals(g.get("SysNo"))) price = Math.min(price, l.get("price").getAsDouble());
            JsonObject goods = Routes.obj("goods_name", g.get("Name"));
            goods.addProperty("price", price == Double.MAX_VALUE ? Routes.min(g, "Price") : price);
            JsonObject d = Routes.obj("goods", goods);
            d.add("merchant", Routes.obj("title", shop.get("customer_name")));
            JsonArray imgs = new JsonArray();
            imgs.add(g.get("ImgUrl"));
            d.add("imgsrc", imgs);
            d.add("icon", s.db.getAsJsonObject("shop_conf").get("marks"));
            d.addProperty("qrCode", qr(s));
            return ok(d);
        });
        s.on("newapi/goods/share_log", r -> {
            JsonObject l = Routes.obj("Uid", new JsonPrimitive(r.uid()));
            l.addProperty("goods_id", r.i("goods_id"));
            l.addProperty("is_image", r.i("is_image"));
            s.list("share_logs").add(l);
            return ok("");
        });
    }

    /**
     * The store's own pages (shopconfig's shopurl, order, startbargain, bargainurl): plain pages of its stored
     * state, served for each seeded shop from the start and for a new one once it opens.
     */
    private static void pages(StubServer s, JsonObject shop) {
        String home = "shop/" + shop.get("shopid").getAsInt();
        int uid = shop.get("Uid").getAsInt();
        s.on(home, r -> {
            List<String> rows = new ArrayList<>();
            for (JsonObject l : mine(s, uid))
                if (l.get("status").getAsInt() == 6001) rows.add(good(s, l).get("Name").getAsString() + " "
                        + Routes.sku(s, l.get("sku_id").getAsString()).get("SizeName").getAsString() + String.format(" ¥%.2f", l.get("price").getAsDouble()));
            return page(shop, "", rows);
        });
        s.on(home + "/order", r -> {
            List<String> rows = new ArrayList<>();
            for (JsonObject o : Routes.mine(s, "shop_orders", uid))
                rows.add(o.get("order_no").getAsString() + " " + o.get("buyer").getAsString() + String.format(" ¥%.2f", o.get("amount").getAsDouble()));
            return page(shop, "订单", rows);
        });
        for (String k : new String[]{"startbargain", "bargainurl"}) s.on(home + "/" + k, r -> {
            List<String> rows = new ArrayList<>();
            for (JsonObject b : Routes.mine(s, "shop_bargains", uid))
                rows.add(s.find("goods", "SysNo", b.get("goods_id").getAsInt()).get("Name").getAsString() + String.format(" ¥%.2f", b.get("price").getAsDouble()));
            return page(shop, k.equals("startbargain") ? "发起砍价" : "砍价商品", rows);
        });
    }

    private static String page(JsonObject shop, String title, List<String> rows) {
        String name = shop.get("customer_name").getAsString();
        StringBuilder b = new StringBuilder("<html><head><title>" + name + title + "</title></head><body><h3>" + name + "</h3>");
        for (String row : rows) b.append("<p>").append(row).append("</p>");
        return b.append(rows.isEmpty() ? "<p>暂无</p>" : "").append("</body></html>").toString();
    }

    /** Puts a good's SKUs in the store at the given prices, on sale; sync keeps their stock in step. */
    private static JsonObject save(StubServer s, int uid, int goodsId, boolean sync, JsonObject prices) {
        if (s.find("shops", "Uid", uid) == null) return err(100, "请先开通店铺");
        for (Map.Entry<String, JsonElement> e : prices.entrySet())
            if (Routes.sku(s, e.getKey()) == null || e.getValue().getAsDouble() < 0.01) return err(100, "请设置价格");
        for (Map.Entry<String, JsonElement> e : prices.entrySet()) {
            JsonObject line = null;
            for (JsonObject l : mine(s, uid)) if (l.get("sku_id").getAsString().equals(e.getKey())) line = l;
            if (line == null) {
                line = Routes.obj("Uid", new JsonPrimitive(uid));
                line.addProperty("gid", s.nextId("shop_goods_seq"));
                line.addProperty("goods_id", goodsId);
                line.addProperty("sku_id", e.getKey());
                line.addProperty("sale", 0);
                line.addProperty("view", 0);
                s.list("shop_goods").add(line);
            }
            line.addProperty("price", e.getValue().getAsDouble());
            line.addProperty("status", 6001);
            line.addProperty("sync", sync);
        }
        return ok("");
    }

    private static List<JsonObject> mine(StubServer s, int uid) {
        return Routes.mine(s, "shop_goods", uid);
    }

    /** true when the user's store holds the good (the good detail's hasShop). */
    static boolean held(StubServer s, int uid, int goodsId) {
        return mine(s, uid).stream().anyMatch(l -> l.get("goods_id").getAsInt() == goodsId);
    }

    private static JsonObject good(StubServer s, JsonObject line) {
        return s.find("goods", "SysNo", line.get("goods_id").getAsInt());
    }

    /** true when cates ("3,7", or "" for all) holds the good's category or one above it. */
    private static boolean in(StubServer s, JsonObject g, String cates) {
        if (cates.isEmpty()) return true;
        for (String c : cates.split(","))
            if (!c.isEmpty() && Routes.under(s, g.get("CategoryId").getAsInt(), Integer.parseInt(c))) return true;
        return false;
    }

    private static JsonObject cate(JsonObject c) {
        JsonObject o = Routes.obj("cate_id", c.get("SysNo"));
        o.add("cate_name", c.get("Name"));
        o.add("img", c.get("ImagUrl"));
        return o;
    }

    private static List<JsonObject> page(List<JsonObject> all, int page) {
        int from = (Math.max(1, page) - 1) * PAGE;
        return all.subList(Math.min(from, all.size()), Math.min(all.size(), from + PAGE));
    }

    private static int pages(int n) {
        return (n + PAGE - 1) / PAGE;
    }

    /** The store's QR code: an image served by the stand-in, Base64. */
    private static String qr(StubServer s) {
        return Base64.getEncoder().encodeToString(s.files.get("icon.png"));
    }
}
