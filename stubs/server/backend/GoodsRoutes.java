// Stand-in backend routes (part of StubServer): good detail, buying, favourites, packages, flash sale, pre-sale.
// State: the catalogue (db.goods with their skus), db.packages, db.seckills, db.b2f (pre-sales, times in seconds
// from the server's start), user field "collect" (favourite goods ids), db.replenish (restock requests),
// db.download_count; promotions in db.promotions; price tiers of a SKU in db.price_steps, a good's further pictures in db.gallery, videos in db.videos.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import static backend.StubServer.err;
import static backend.StubServer.flat;
import static backend.StubServer.ok;

final class GoodsRoutes {
    static void register(StubServer s) {
        s.on("api/goods/goods_detail", r -> {
            JsonObject g = s.find("goods", "SysNo", r.i("SysNo"));
            if (g == null) return err(100, "商品已下架");
            JsonObject d = new JsonObject(), u = Routes.user(s, r);
            for (String k : new String[]{"Name", "UnitName", "CategoryName", "CategoryId", "SaleNum", "ShowSaleNum", "down_level"}) d.add(k, g.get(k));
            d.add("SpuId", g.get("SysNo"));
            d.addProperty("IsCollection", collected(u, g.get("SysNo").getAsInt()) ? 1 : 0);
            d.addProperty("Price", Routes.min(g, "Price"));
            d.addProperty("MaxPrice", -Routes.min(neg(g), "Price"));
            d.addProperty("min_ls_price", Routes.min(g, "LsPrice"));
            d.addProperty("max_ls_price", -Routes.min(neg(g), "LsPrice"));
            JsonArray imgs = array(g.get("ImgUrl"));
            if (s.db.has("gallery") && s.db.getAsJsonObject("gallery").has(g.get("SysNo").getAsString()))
                imgs.addAll(s.db.getAsJsonObject("gallery").getAsJsonArray(g.get("SysNo").getAsString()));
            d.add("ImgUrl", imgs);
            d.addProperty("ImageDetails", "<p>" + g.get("Name").getAsString() + "</p><img src=\"" + g.get("ImgUrl").getAsString() + "\">");
            d.addProperty("video", video(s, g));
            d.add("SkuList", skus(s, g));
            d.add("PropertieList", props(g));
            // A running promotion: its price with a countdown to its end, which the seed counts from the server's start.
            JsonObject hd = s.find("promotions", "goods", g.get("SysNo").getAsInt());
            if (hd != null && hd.get("left").getAsLong() > elapsed(s)) {
                d.addProperty("is_hd", 1);
                d.add("hd_price_name", hd.get("name"));
                d.add("min_hd_price", hd.get("price"));
                d.add("max_hd_price", hd.get("price"));
                d.addProperty("old_price_name", "原价");
                d.add("min_old_price", d.get("Price"));
                d.add("max_old_price", d.get("MaxPrice"));
                d.addProperty("count_down", hd.get("left").getAsLong() - elapsed(s));
                d.addProperty("count_down_name", "距结束");
                for (JsonElement k : d.getAsJsonArray("SkuList")) k.getAsJsonObject().addProperty("IsHd", 1);
            }
            d.addProperty("hasShop", u != null && StoreRoutes.held(s, r.uid(), g.get("SysNo").getAsInt()) ? 1 : 0);
            return flat(d);
        });
        // Packages holding the good (key = its id), all of them (key ""), or one (package_id).
        s.on("api/goods/package_list", r -> {
            JsonArray datas = new JsonArray();
            for (JsonElement e : s.list("packages")) {
                JsonObject p = e.getAsJsonObject();
                if (r.p.containsKey("package_id") ? p.get("package_id").getAsInt() == r.i("package_id")
                        : r.s("key").isEmpty() || goodsOf(p).contains(new JsonPrimitive(r.s("key")))) datas.add(packageItem(s, p));
            }
            return flat(Routes.obj("datas", page(datas, r.i("page"), r.i("size"))));
        });
        // The goods that share a package with this good, each with its SKUs.
        s.on("api/goods/recommend_package", r -> {
            JsonArray items = new JsonArray(), ids = new JsonArray();
            String me = r.s("goods_id");
            for (JsonElement e : s.list("packages")) {
                JsonArray gs = goodsOf(e.getAsJsonObject());
                if (gs.contains(new JsonPrimitive(me))) for (JsonElement id : gs) if (!id.getAsString().equals(me) && !ids.contains(id)) ids.add(id);
            }
            JsonObject u = Routes.user(s, r);
            for (JsonElement id : ids) {
                JsonObject g = s.find("goods", "SysNo", id.getAsString()), i = new JsonObject();
                i.add("goods_id", g.get("SysNo"));
                i.add("goods_name", g.get("Name"));
                i.add("img", g.get("ImgUrl"));
                i.addProperty("price", Routes.min(g, "Price"));
                i.add("sku", skus(s, g));
                i.addProperty("IsCollection", collected(u, g.get("SysNo").getAsInt()) ? 1 : 0);
                items.add(i);
            }
            return flat(Routes.obj("Items", items));
        });
        s.on("api/goods/marquee", r -> flat(Routes.obj("data", s.list("marquee"))));
        s.on("api/goods/download_count", r -> {
            s.db.addProperty("download_count", s.db.has("download_count") ? s.db.get("download_count").getAsInt() + 1 : 1);
            return err(0, "");
        });
        s.on("api/goods/replenish", r -> {
            if (Routes.user(s, r) == null) return err(1403, "请重新登录");
            for (JsonElement e : r.json("items").getAsJsonArray()) {
                JsonObject i = e.getAsJsonObject();
                if (Routes.sku(s, i.get("SkuId").getAsString()) == null) return err(100, "商品不存在");
                if (i.get("Qty").getAsInt() <= 0) return err(100, "补货数量不正确");
            }
            for (JsonElement e : r.json("items").getAsJsonArray()) {
                JsonObject i = e.getAsJsonObject().deepCopy();
                i.addProperty("Uid", r.uid());
                s.list("replenish").add(i);
            }
            return err(0, "");
        });

        // ---- favourites ----
        s.on("api/customer/collect", r -> {
            JsonObject u = Routes.user(s, r);
            if (u == null) return err(1403, "请重新登录");
            JsonPrimitive id = new JsonPrimitive(r.i("goods_id"));
            if (s.find("goods", "SysNo", id) == null) return err(100, "商品不存在");
            if (!u.has("collect")) u.add("collect", new JsonArray());
            JsonArray c = u.getAsJsonArray("collect");
            if (r.i("is_collect") == 1) c.remove(id);
            else if (!c.contains(id)) c.add(id);
            return err(0, "");
        });
        s.on("api/customer/collect_list", r -> {
            JsonObject u = Routes.user(s, r);
            if (u == null) return err(1403, "请重新登录");
            JsonArray all = new JsonArray();
            for (JsonElement id : u.has("collect") ? u.getAsJsonArray("collect") : new JsonArray()) {
                JsonObject g = s.find("goods", "SysNo", id.getAsInt());
                JsonObject i = Routes.goodItem(g, u), k = s.find("seckills", "goods", id.getAsInt());
                i.add("IsOnSale", g.get("IsOnSale"));
                if (k != null) {
                    i.addProperty("isSeckill", true);
                    i.add("secKillSysNo", k.get("secKillSysNo"));
                    i.addProperty("secKillStatus", seckillState(s, k));
                    i.addProperty("secKillPrice", k.get("SecKillPrice").getAsString());
                }
                all.add(i);
            }
            JsonObject o = Routes.obj("items", page(all, r.i("page"), r.i("size")));
            o.addProperty("totalitems", all.size());
            return flat(o);
        });

        // ---- flash sale ----
        s.on("api/seckill/list", r -> {
            JsonArray items = new JsonArray();
            for (JsonElement e : s.list("seckills")) {
                JsonObject k = e.getAsJsonObject(), g = s.find("goods", "SysNo", k.get("goods").getAsInt());
                JsonObject i = Routes.goodItem(g, Routes.user(s, r));
                i.addProperty("isSeckill", true);
                i.add("secKillSysNo", k.get("secKillSysNo"));
                i.addProperty("secKillStatus", seckillState(s, k));
                i.addProperty("secKillPrice", k.get("SecKillPrice").getAsString());
                items.add(i);
            }
            return ok(page(items, r.i("page"), 10));
        });
        s.on("api/seckill/detail", r -> {
            JsonObject k = s.find("seckills", "secKillSysNo", r.i("SysNo"));
            if (k == null) return err(100, "秒杀不存在");
            JsonObject g = s.find("goods", "SysNo", k.get("goods").getAsInt()), d = new JsonObject();
            for (String f : new String[]{"Name", "CategoryName", "SaleNum", "down_level"}) d.add(f, g.get(f));
            d.add("SpuId", g.get("SysNo"));
            d.add("ImgUrl", array(g.get("ImgUrl")));
            d.addProperty("video", video(s, g));
            d.addProperty("ImageDetails", "<p>" + g.get("Name").getAsString() + "</p>");
            d.add("PropertieList", props(g));
            d.addProperty("IsFac", collected(Routes.user(s, r), g.get("SysNo").getAsInt()) ? 1 : 0);
            d.add("SecPrice", k.get("SecKillPrice"));
            JsonObject sku = Routes.sku(s, k.get("SkuId").getAsString());
            d.add("Price", sku.get("Price"));
            JsonObject ds = detailSku(s, g, sku), state = new JsonObject();
            int st = seckillState(s, k);
            ds.add("Stock", k.get("stock"));
            ds.add("ResidualNum", k.get("stock"));
            ds.add("Price", k.get("SecKillPrice"));
            state.addProperty("State", st);
            state.addProperty("StateMsg", new String[]{"已结束", "距结束", "已售罄", "距开始"}[st]);
            state.addProperty("Date", st == 1 ? left(s, k) : st == 3 ? left(s, k) - k.get("length").getAsLong() : 0);
            ds.add("SeckillState", state);
            d.add("SkuList", array(ds));
            return flat(d);
        });

        // ---- pre-sale ----
        s.on("api/b2f/goods_list", r -> {
            JsonArray items = new JsonArray();
            for (JsonElement e : s.list("b2f")) items.add(b2fItem(s, e.getAsJsonObject()));
            JsonObject o = Routes.obj("Items", page(items, r.i("page"), 10));
            o.addProperty("TotalNum", items.size());
            return flat(o);
        });
        s.on("api/b2f/goods_detail", r -> {
            JsonObject b = s.find("b2f", "B2fNo", r.i("B2fNo"));
            if (b == null) return err(100, "该预售已下架");
            b.addProperty("ViewNum", b.get("ViewNum").getAsInt() + 1);
            JsonObject g = s.find("goods", "SysNo", b.get("goods").getAsInt()), i = b2fItem(s, b);
            i.add("ImgUrl", array(g.get("ImgUrl")));
            i.add("UnitName", g.get("UnitName"));
            i.addProperty("ImageDetail", "<p>" + g.get("Name").getAsString() + "</p>");
            i.addProperty("IsCollection", collected(Routes.user(s, r), g.get("SysNo").getAsInt()) ? 1 : 0);
            i.add("GatherStatus", b.get("GatherStatus"));
            JsonArray skus = new JsonArray();
            for (JsonElement e : g.getAsJsonArray("skus")) {
                JsonObject k = e.getAsJsonObject(), o = new JsonObject();
                o.add("SysNo", b.get("B2fNo"));
                o.addProperty("GoodsId", g.get("SysNo").getAsString());
                for (String f : new String[]{"SkuId", "SizeName", "Stock", "LsPrice"}) o.add(f, k.get(f));
                for (String f : new String[]{"Price", "DepositAmount", "MinOrderQty"}) o.add(f, b.get(f));
                skus.add(o);
            }
            JsonObject o = Routes.obj("Item", i);
            o.add("SkuList", skus);
            o.add("PropertieList", props(g));
            return flat(o);
        });
    }

    static boolean collected(JsonObject u, int id) {
        return u != null && u.has("collect") && u.getAsJsonArray("collect").contains(new JsonPrimitive(id));
    }

    /** A catalogue SKU as DetailSku, with its price tiers when it has any. */
    static JsonObject detailSku(StubServer s, JsonObject g, JsonObject k) {
        JsonObject o = k.deepCopy();
        o.addProperty("SpuId", g.get("SysNo").getAsString());
        o.addProperty("BeiShuInfo", k.get("BeiShu").getAsInt() > 1 ? "需按" + k.get("BeiShu").getAsInt() + g.get("UnitName").getAsString() + "的倍数购买" : "");
        JsonArray steps = new JsonArray();
        if (s.db.has("price_steps") && s.db.getAsJsonObject("price_steps").has(k.get("SkuId").getAsString()))
            for (JsonElement t : s.db.getAsJsonObject("price_steps").getAsJsonArray(k.get("SkuId").getAsString())) {
                JsonObject p = new JsonObject();
                p.add("quantity", t.getAsJsonArray().get(0));
                p.add("amount", t.getAsJsonArray().get(1));
                steps.add(p);
            }
        o.add("PriceStep", steps);
        return o;
    }

    static JsonArray skus(StubServer s, JsonObject g) {
        JsonArray a = new JsonArray();
        for (JsonElement k : g.getAsJsonArray("skus")) a.add(detailSku(s, g, k.getAsJsonObject()));
        return a;
    }

    /** The good's video (db.videos), or "". */
    static String video(StubServer s, JsonObject g) {
        return s.db.has("videos") && s.db.getAsJsonObject("videos").has(g.get("SysNo").getAsString())
                ? s.db.getAsJsonObject("videos").get(g.get("SysNo").getAsString()).getAsString() : "";
    }

    static JsonArray props(JsonObject g) {
        JsonArray a = new JsonArray();
        for (JsonElement p : g.getAsJsonArray("Props")) {
            JsonObject o = new JsonObject();
            o.add("Key", p.getAsJsonArray().get(0));
            o.add("Value", p.getAsJsonArray().get(1));
            a.add(o);
        }
        return a;
    }

    /** The good with its SKU prices negated (for the highest price through Routes.min). */
    static JsonObject neg(JsonObject g) {
        JsonObject n = g.deepCopy();
        for (JsonElement k : n.getAsJsonArray("skus"))
            for (String f : new String[]{"Price", "LsPrice"}) k.getAsJsonObject().addProperty(f, -k.getAsJsonObject().get(f).getAsDouble());
        return n;
    }

    static JsonArray array(JsonElement e) {
        JsonArray a = new JsonArray();
        a.add(e);
        return a;
    }

    /** Page n (from 1) of size items; size 0 = all. */
    static JsonArray page(JsonArray all, int n, int size) {
        if (size <= 0) return all;
        JsonArray a = new JsonArray();
        for (int i = (Math.max(1, n) - 1) * size; i < Math.min(all.size(), Math.max(1, n) * size); i++) a.add(all.get(i));
        return a;
    }

    static JsonArray goodsOf(JsonObject p) {
        JsonArray a = new JsonArray();
        for (JsonElement l : p.getAsJsonArray("lines")) {
            JsonPrimitive id = new JsonPrimitive(l.getAsJsonArray().get(0).getAsString().substring(0, 6));
            if (!a.contains(id)) a.add(id);
        }
        return a;
    }

    /** A package as PackageItem: its price is the lines' sum less the discount, spread over the lines. */
    static JsonObject packageItem(StubServer s, JsonObject p) {
        double sum = 0;
        for (JsonElement l : p.getAsJsonArray("lines"))
            sum += Routes.sku(s, l.getAsJsonArray().get(0).getAsString()).get("Price").getAsDouble() * l.getAsJsonArray().get(1).getAsInt();
        double price = sum - p.get("discount").getAsDouble();
        JsonObject o = new JsonObject();
        o.add("package_id", p.get("package_id"));
        o.add("package_name", p.get("package_name"));
        o.addProperty("package_price", price);
        o.add("package_discount_amount", p.get("discount"));
        JsonArray list = new JsonArray();
        for (JsonElement l : p.getAsJsonArray("lines")) {
            String skuId = l.getAsJsonArray().get(0).getAsString();
            JsonObject k = Routes.sku(s, skuId), g = s.find("goods", "SysNo", skuId.substring(0, 6)), i = new JsonObject();
            i.addProperty("goods_id", g.get("SysNo").getAsString());
            i.add("goods_name", g.get("Name"));
            i.addProperty("sku_id", skuId);
            i.add("size", k.get("SizeName"));
            i.add("img", g.get("ImgUrl"));
            i.add("sale_price", k.get("Price"));
            i.addProperty("p_price", Math.round(k.get("Price").getAsDouble() * price / sum * 100) / 100.0);
            i.add("package_number", l.getAsJsonArray().get(1));
            i.add("stock", k.get("Stock"));
            list.add(i);
        }
        o.add("sku_list", list);
        return o;
    }

    static long elapsed(StubServer s) {
        return (System.currentTimeMillis() - s.db.get("started").getAsLong()) / 1000;
    }

    /** Seconds until the sale ends (as the home block counts them). */
    static long left(StubServer s, JsonObject k) {
        return k.get("left").getAsLong() - elapsed(s);
    }

    /** 0 ended, 1 running, 2 sold out, 3 not started (a sale of "length" seconds before its end). */
    static int seckillState(StubServer s, JsonObject k) {
        long l = left(s, k);
        if (l <= 0 || k.get("State").getAsInt() == 0) return 0;
        if (k.get("stock").getAsInt() <= 0 || k.get("State").getAsInt() == 2) return 2;
        return k.has("length") && l > k.get("length").getAsLong() ? 3 : 1;
    }

    /**
     * A pre-sale as B2FGoodItem. Its gathered quantity is the seed's plus what users put in their carts;
     * status 0 before its start, 1 running, after the end 2 gathered in full or 3 not, unless the record holds
     * its own (4: for stores only, its GatherStatus saying so).
     */
    static JsonObject b2fItem(StubServer s, JsonObject b) {
        JsonObject g = s.find("goods", "SysNo", b.get("goods").getAsInt()), o = new JsonObject();
        long now = System.currentTimeMillis() / 1000, start = s.db.get("started").getAsLong() / 1000;
        int qty = b.get("gathered").getAsInt();
        for (JsonElement e : s.list("carts"))
            if (e.getAsJsonObject().get("B2fNo").getAsInt() == b.get("B2fNo").getAsInt()) qty += e.getAsJsonObject().get("Qty").getAsInt();
        for (String f : new String[]{"B2fNo", "Price", "SalePrice", "DepositAmount", "ViewNum"}) o.add(f, b.get(f));
        for (String f : new String[]{"Name", "ImgUrl"}) o.add(f, g.get(f));
        o.addProperty("LsPrice", Routes.min(g, "LsPrice"));
        o.addProperty("StartTime", start + b.get("start").getAsLong());
        o.addProperty("EndTime", start + b.get("end").getAsLong());
        o.addProperty("GatheredQty", qty);
        o.addProperty("Percent", qty * 100.0 / b.get("target").getAsInt());
        o.addProperty("GatherStatusCode", b.has("GatherStatusCode") ? b.get("GatherStatusCode").getAsInt()
                : now < o.get("StartTime").getAsLong() ? 0 : now < o.get("EndTime").getAsLong() ? 1 : qty >= b.get("target").getAsInt() ? 2 : 3);
        return o;
    }
}
