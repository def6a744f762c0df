// Stand-in backend routes (part of StubServer): home page and content: event pages with their coupon
// tiles, group-buy requests (db.group_buys), and the calls home tiles lead to that no other area served yet.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import static backend.StubServer.err;
import static backend.StubServer.flat;
import static backend.StubServer.ok;

final class HomeRoutes {
    static void register(StubServer s) {
        // An activity without a page of its own (no db.events record) has theme 0: its goods list.
        s.on("api/activity/info", r -> {
            JsonObject e = s.find("events", "id", r.s("id"));
            if (e == null) return flat(Routes.obj("items", Routes.obj("theme", new JsonPrimitive(0))));
            JsonObject items = e.deepCopy();
            for (JsonElement c : items.getAsJsonArray("bindingCoupon")) {
                JsonObject o = c.getAsJsonObject();
                o.addProperty("isReceived", claimed(s, r.uid(), o.get("couponId").getAsInt()) ? 1 : 0);
            }
            return flat(Routes.obj("items", items));
        });
        // also served by CouponRoutes: the user claims a coupon of the centre, once.
        s.on("api/coupon/receive", r -> {
            if (Routes.user(s, r) == null) return err(1403, "请重新登录");
            JsonObject c = s.find("coupons", "SysNo", r.i("coupon_id"));
            if (c == null) return err(100, "优惠券不存在");
            if (claimed(s, r.uid(), r.i("coupon_id"))) return err(100, "您已领取过该优惠券");
            JsonObject mine = c.deepCopy();
            mine.addProperty("CouponId", r.i("coupon_id"));
            mine.addProperty("Uid", r.uid());
            mine.addProperty("SysNo", s.nextId("user_coupon_seq"));
            mine.addProperty("UseStatus", 0);
            s.list("user_coupons").add(mine);
            return err(0, "");
        });
        // ApiConfig.ApiUrls.getGroupBuyUrl(): a group-buy request is recorded; the reply's title tells.
        s.on("api/groupbuy/apply", r -> {
            for (String k : new String[]{"full_name", "add", "msg"})
                if (r.s(k).trim().isEmpty()) return Routes.obj("title", new JsonPrimitive("请填写完整信息"));
            if (!r.s("tel").matches("1[0-9]{10}")) return Routes.obj("title", new JsonPrimitive("手机号有误"));
            JsonObject g = new JsonObject();
            for (String k : new String[]{"full_name", "tel", "add", "msg"}) g.addProperty(k, r.s(k));
            g.addProperty("SysNo", s.nextId("group_buy_seq"));
            s.list("group_buys").add(g);
            return Routes.obj("title", new JsonPrimitive("succeed"));
        });
        // also served by LoanRoutes: the user's credit status (5 = open).
        s.on("api/p2p/status", r -> {
            JsonObject u = Routes.user(s, r);
            if (u == null) return err(1403, "请重新登录");
            return ok(Routes.obj("status", new JsonPrimitive(u.has("p2p_status") ? u.get("p2p_status").getAsInt() : 0)));
        });
        // also served by GoodsRoutes: packages by id, or by key ("" all, else those holding that good),
        // each priced from its SKUs less its discount.
        s.on("api/goods/package_list", r -> {
            JsonArray datas = new JsonArray();
            for (JsonElement e : s.list("packages")) {
                JsonObject p = e.getAsJsonObject(), o = new JsonObject();
                JsonArray skus = new JsonArray();
                double sum = 0;
                boolean hasKey = false;
                for (JsonElement l : p.getAsJsonArray("lines")) {
                    String skuId = l.getAsJsonArray().get(0).getAsString();
                    JsonObject k = Routes.sku(s, skuId), g = s.find("goods", "SysNo", skuId.substring(0, 6)), line = new JsonObject();
                    line.addProperty("goods_id", g.get("SysNo").getAsString());
                    line.add("goods_name", g.get("Name"));
                    line.add("img", g.get("ImgUrl"));
                    line.addProperty("sku_id", skuId);
                    line.add("size", k.get("SizeName"));
                    line.add("p_price", k.get("Price"));
                    line.add("sale_price", k.get("Price"));
                    line.add("stock", k.get("Stock"));
                    line.add("package_number", l.getAsJsonArray().get(1));
                    skus.add(line);
                    sum += k.get("Price").getAsDouble() * l.getAsJsonArray().get(1).getAsInt();
                    hasKey |= g.get("SysNo").getAsString().equals(r.s("key"));
                }
                if (r.p.containsKey("package_id") ? p.get("package_id").getAsInt() != r.i("package_id") : !r.s("key").isEmpty() && !hasKey)
                    continue;
                for (String k : new String[]{"package_id", "package_name", "img"}) o.add(k, p.get(k));
                o.addProperty("package_price", sum - p.get("discount").getAsDouble());
                o.add("package_discount_amount", p.get("discount"));
                o.add("sku_list", skus);
                datas.add(o);
            }
            JsonArray page = new JsonArray();
            int size = Math.max(1, r.i("size")), from = (Math.max(1, r.i("page")) - 1) * size;
            for (int i = from; i < Math.min(datas.size(), from + size); i++) page.add(datas.get(i));
            return flat(Routes.obj("datas", page));
        });
    }

    static boolean claimed(StubServer s, int uid, int couponId) {
        for (JsonElement e : s.list("user_coupons")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("Uid").getAsInt() == uid && c.has("CouponId") && c.get("CouponId").getAsInt() == couponId) return true;
        }
        return false;
    }
}
