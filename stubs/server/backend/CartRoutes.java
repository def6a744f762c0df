// Stand-in backend routes (part of StubServer): the purchase cart. State: db.carts, one record a line
// {Uid, SysId, SkuId, SpuId, Qty, PackageId, B2fNo}; the listing prices each line from the catalogue.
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
            o.add("stepCoupons", new JsonArray());
            return flat(o);
        });
    }

    static Iterable<JsonObject> lines(StubServer s, int uid) {
        java.util.List<JsonObject> out = new java.util.ArrayList<>();
        for (JsonElement e : s.list("carts"))
            if (e.getAsJsonObject().get("Uid").getAsInt() == uid) out.add(e.getAsJsonObject());
        return out;
    }

    /** A cart line as CartItem: the good's name, picture and unit, the SKU's size, price and stock. */
    static JsonObject cartItem(StubServer s, JsonObject c) {
        JsonObject k = Routes.sku(s, c.get("SkuId").getAsString());
        JsonObject g = s.find("goods", "SysNo", c.get("SpuId").getAsString());
        JsonObject i = c.deepCopy();
        for (String f : new String[]{"SizeName", "Stock", "Price", "LsPrice", "buy_min", "BeiShu"}) i.add(f, k.get(f));
        for (String f : new String[]{"Name", "ImgUrl", "UnitName"}) i.add(f, g.get(f));
        i.add("CateId", g.get("CategoryId"));
        i.addProperty("SkuStatus", 1);
        i.addProperty("Type", c.get("PackageId").getAsInt() > 0 ? 3 : c.get("B2fNo").getAsInt() > 0 ? 5 : 1);
        return i;
    }
}
