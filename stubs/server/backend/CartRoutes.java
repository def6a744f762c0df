// Stand-in backend routes (part of StubServer): the purchase cart. State: db.carts, one record a line
// {Uid, SysId, SkuId, SpuId, Qty, PackageId, B2fNo}; the listing prices each line from the catalogue
// (plain lines with the SKU's price tiers as its detail gives them, packages from db.packages, pre-sale
// lines from db.b2f, the pre-sales of the goods area); db.cart_rules holds the order rules.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static backend.StubServer.err;
import static backend.StubServer.flat;

final class CartRoutes {
    static void register(StubServer s) {
        // Adds the lines; a line for a SKU already in the cart (same package and pre-sale) grows instead.
        s.on("api/cart/add_cart", r -> {
            if (Routes.user(s, r) == null) return err(1403, "请重新登录");
            for (JsonElement e : r.json("carts").getAsJsonArray()) {
                JsonObject a = e.getAsJsonObject();
                if (Routes.sku(s, a.get("SkuId").getAsString()) == null) return err(100, "商品不存在");
                JsonObject line = null;
                for (JsonObject c : lines(s, r.uid()))
                    if (c.get("SkuId").equals(a.get("SkuId")) && c.get("PackageId").equals(a.get("PackageId")) && c.get("B2fNo").equals(a.get("B2fNo")))
                        line = c;
                if (line == null) {
                    line = a.deepCopy();
                    line.addProperty("Uid", r.uid());
                    line.addProperty("SysId", s.nextId("cart_seq"));
                    line.addProperty("Qty", 0);
                    s.list("carts").add(line);
                }
                line.addProperty("Qty", line.get("Qty").getAsInt() + a.get("Qty").getAsInt());
            }
            return err(0, "");
        });
        s.on("api/cart/cart_list", r -> {
            if (Routes.user(s, r) == null) return err(1403, "请重新登录");
            JsonArray datas = new JsonArray();
            for (JsonObject c : lines(s, r.uid())) datas.add(cartItem(s, c));
            JsonObject o = Routes.obj("Datas", datas);
            o.add("stepCoupons", s.list("step_coupons"));
            // Coupons of the centre still to claim: running, not all given out, none of them unused in the user's hands.
            boolean claimable = false;
            for (JsonElement e : s.list("coupons")) {
                JsonObject t = e.getAsJsonObject();
                boolean held = false;
                for (JsonElement u : s.list("user_coupons"))
                    held |= u.getAsJsonObject().get("Uid").getAsInt() == r.uid() && u.getAsJsonObject().get("CouponId").equals(t.get("SysNo")) && CouponRoutes.state(u.getAsJsonObject()) == 0;
                claimable |= !held && t.get("SurplusNb").getAsInt() > 0 && !java.time.LocalDate.parse(t.get("EndDate").getAsString()).isBefore(java.time.LocalDate.now());
            }
            o.addProperty("hasCoupons", claimable);
            s.db.getAsJsonObject("cart_rules").entrySet().forEach(e -> o.add(e.getKey(), e.getValue()));
            return flat(o);
        });
        // A line's quantity (SysId), or a package's sets (PackageId: each of its lines = per-set quantity x sets).
        s.on("api/cart/modify_cart", r -> {
            if (Routes.user(s, r) == null) return err(1403, "请重新登录");
            int qty = r.i("Qty");
            if (qty < 1) return err(100, "数量不能小于1");
            boolean found = false;
            for (JsonObject c : lines(s, r.uid())) {
                if (r.i("PackageId") > 0 ? c.get("PackageId").getAsInt() == r.i("PackageId") : c.get("SysId").getAsInt() == r.i("SysId")) {
                    JsonObject i = cartItem(s, c);
                    int q = r.i("PackageId") > 0 ? i.get("PackageSkuQuantity").getAsInt() * qty : qty;
                    if (q > i.get("Stock").getAsInt()) return err(100, "库存不足");
                    c.addProperty("Qty", q);
                    found = true;
                }
            }
            return found ? err(0, "") : err(100, "商品已不在采购车中");
        });
        s.on("api/cart/delete_cart", r -> {
            if (Routes.user(s, r) == null) return err(1403, "请重新登录");
            JsonArray ids = r.json("CartIds").getAsJsonArray();
            for (JsonObject c : lines(s, r.uid())) if (ids.contains(c.get("SysId"))) s.list("carts").remove(c);
            return err(0, "");
        });
        // ApiConfig.ApiUrls.getNoOrderUrl(): the users who may not order (a raw GET, no Uid).
        s.on("api/cart/no_order", r -> Routes.obj("number", s.list("no_order")));
    }

    static Iterable<JsonObject> lines(StubServer s, int uid) {
        return Routes.mine(s, "carts", uid);
    }

    /** A cart line as CartItem: the good's name, picture, unit and status, the SKU's size, price, stock and status. */
    static JsonObject cartItem(StubServer s, JsonObject c) {
        JsonObject k = Routes.sku(s, c.get("SkuId").getAsString());
        JsonObject g = s.find("goods", "SysNo", c.get("SpuId").getAsString());
        JsonObject i = c.deepCopy();
        for (String f : new String[]{"SizeName", "Stock", "Price", "LsPrice", "buy_min", "BeiShu", "SkuStatus"}) i.add(f, k.get(f));
        for (String f : new String[]{"Name", "ImgUrl", "UnitName", "Status"}) i.add(f, g.get(f));
        i.add("CateId", g.get("CategoryId"));
        i.addProperty("Type", c.get("PackageId").getAsInt() > 0 ? 3 : c.get("B2fNo").getAsInt() > 0 ? 5 : 1);
        i.add("PriceStep", i.get("Type").getAsInt() == 1 ? GoodsRoutes.detailSku(s, g, k).get("PriceStep") : new JsonArray());
        if (k.get("BeiShu").getAsInt() > 1) i.addProperty("BeiShuInfo", "须按" + k.get("BeiShu").getAsInt() + "的倍数购买");
        JsonObject p = s.find("packages", "package_id", c.get("PackageId").getAsInt());
        if (p != null) {
            double sum = 0;
            for (JsonElement l : p.getAsJsonArray("lines")) {
                JsonArray a = l.getAsJsonArray();
                double price = Routes.sku(s, a.get(0).getAsString()).get("Price").getAsDouble();
                sum += price * a.get(1).getAsInt();
                if (a.get(0).equals(c.get("SkuId"))) i.addProperty("PackageSkuQuantity", a.get(1).getAsInt());
            }
            i.add("PackageName", p.get("package_name"));
            i.addProperty("PackagePrice", sum - p.get("discount").getAsDouble());
            i.add("PackageDiscount", p.get("discount"));
            i.addProperty("PackageStatus", p.has("status") ? p.get("status").getAsInt() : 1);
            i.addProperty("PackageQuantity", c.get("Qty").getAsInt() / i.get("PackageSkuQuantity").getAsInt());
            i.add("PackageSkuOriginalPrice", k.get("Price"));
            // The package's discount is taken off its first line's price, so its lines add up to the package price.
            JsonArray first = p.getAsJsonArray("lines").get(0).getAsJsonArray();
            if (first.get(0).equals(c.get("SkuId")))
                i.addProperty("Price", k.get("Price").getAsDouble() - p.get("discount").getAsDouble() / first.get(1).getAsInt());
        }
        JsonObject b = s.find("b2f", "B2fNo", c.get("B2fNo").getAsInt());
        if (b != null) for (String f : new String[]{"Price", "DepositAmount"}) i.add(f, b.get(f));
        return i;
    }
}
