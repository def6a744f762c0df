// Stand-in backend routes (part of StubServer): addresses, coupons, points and VIP level.
// State: db.addresses (AddressItem + Uid; a new or changed address waits for audit, Auditor 0, until
// the back office, here a test, sets Auditor 1); db.coupons (templates: the centre's fields, the rules
// coupon_type/range/is_repeat/if_number/if_amount/ada/tda, SurplusNb left, EndDate) and db.user_coupons
// (claimed: the template's fields, Uid, own SysNo and CouponCode, CouponId, UseStatus 0 unused/1 used/2 expired).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static backend.StubServer.err;
import static backend.StubServer.ok;

final class CouponRoutes {
    static void register(StubServer s) {
        addresses(s);
        coupons(s);
        points(s);
    }

    // ---- addresses ----

    private static void addresses(StubServer s) {
        s.on("api/customer/address_list", r -> {
            if (Routes.user(s, r) == null) return err(1403, "请重新登录");
            return ok(Routes.mine(s, "addresses", r.uid()));
        });
        // SysNo 0 adds an address, another SysNo of the user's changes it; either way it waits for audit.
        s.on("api/customer/address_save", r -> {
            if (Routes.user(s, r) == null) return err(1403, "请重新登录");
            String[] ids = r.s("PCDCode").split("-"), names = r.s("PCDDescription").split("-");
            if (r.s("ReceiverName").isEmpty() || r.s("ReceiverMobile").isEmpty() || ids.length != 3 || names.length != 3 || r.s("Address").isEmpty())
                return err(100, "请填写完整的收货地址");
            JsonObject a = r.i("SysNo") == 0 ? null : own(s, "addresses", r.uid(), r.i("SysNo"));
            if (r.i("SysNo") != 0 && a == null) return err(100, "地址不存在");
            if (a == null) {
                a = new JsonObject();
                a.addProperty("Uid", r.uid());
                a.addProperty("SysNo", s.nextId("address_seq"));
                s.list("addresses").add(a);
            }
            for (String k : new String[]{"ReceiverName", "ReceiverMobile", "PCDCode", "PCDDescription", "Address"}) a.addProperty(k, r.s(k));
            String[] idKeys = {"ProvinceId", "CityId", "DistrictId"}, nameKeys = {"Province", "City", "District"};
            for (int i = 0; i < 3; i++) {
                a.addProperty(idKeys[i], ids[i]);
                a.addProperty(nameKeys[i], names[i]);
            }
            a.addProperty("Auditor", 0);
            a.addProperty("IsDefault", false);
            if (r.i("IsDefault") == 1) makeDefault(s, r.uid(), a);
            return err(0, "");
        });
        // is_delete 1 deletes the address, 0 makes it the default (only an approved one can be).
        s.on("api/customer/address_delete", r -> {
            if (Routes.user(s, r) == null) return err(1403, "请重新登录");
            JsonObject a = own(s, "addresses", r.uid(), r.i("id"));
            if (a == null) return err(100, "地址不存在");
            if (r.i("is_delete") == 1) {
                s.list("addresses").remove(a);
            } else {
                if (a.get("Auditor").getAsInt() != 1) return err(100, "地址未审核，不能设为默认");
                makeDefault(s, r.uid(), a);
            }
            return err(0, "");
        });
    }

    private static void makeDefault(StubServer s, int uid, JsonObject a) {
        for (JsonObject o : Routes.mine(s, "addresses", uid)) o.addProperty("IsDefault", o == a);
    }

    // ---- coupons ----

    private static void coupons(StubServer s) {
        for (JsonElement e : s.list("coupons")) defaults(e.getAsJsonObject());
        // Seeded claims name their template; they take its fields.
        for (JsonElement e : s.list("user_coupons"))
            s.find("coupons", "SysNo", e.getAsJsonObject().get("CouponId").getAsInt()).entrySet().forEach(f -> {
                if (!e.getAsJsonObject().has(f.getKey())) e.getAsJsonObject().add(f.getKey(), f.getValue().deepCopy());
            });
        // Templates not yet ended, each with the user's claim state.
        s.on("api/coupon/coupon_center", r -> {
            if (Routes.user(s, r) == null) return err(1403, "请重新登录");
            JsonArray all = new JsonArray(), items = new JsonArray();
            for (JsonElement e : s.list("coupons")) if (!ended(e.getAsJsonObject())) all.add(centreItem(s, e.getAsJsonObject(), r.uid()));
            int size = Math.max(1, r.i("size")), from = (Math.max(1, r.i("page")) - 1) * size;
            for (int i = from; i < Math.min(all.size(), from + size); i++) items.add(all.get(i));
            JsonObject d = Routes.obj("items", items);
            d.addProperty("totalitems", all.size());
            return ok(d);
        });
        s.on("api/coupon/receive", r -> {
            if (Routes.user(s, r) == null) return err(1403, "请重新登录");
            JsonObject c = s.find("coupons", "SysNo", r.i("coupon_id"));
            if (c == null || ended(c)) return err(100, "纺券不存在或已结束");
            if (held(s, c, r.uid()) > 0) return err(100, "您已领取过该纺券");
            if (c.get("SurplusNb").getAsInt() <= 0) return err(100, "纺券已领完，下次再来");
            claim(s, c, r.uid());
            return err(0, "");
        });
        s.on("api/coupon/receive_all", r -> {
            if (Routes.user(s, r) == null) return err(1403, "请重新登录");
            int n = 0;
            for (JsonElement e : s.list("coupons")) {
                JsonObject c = e.getAsJsonObject();
                if (!ended(c) && held(s, c, r.uid()) == 0 && c.get("SurplusNb").getAsInt() > 0) {
                    claim(s, c, r.uid());
                    n++;
                }
            }
            return n == 0 ? err(100, "暂无可领取的纺券") : err(0, "");
        });
        // The user's coupons of one state, one row a template with the number held.
        s.on("api/coupon/my_coupon", r -> {
            if (Routes.user(s, r) == null) return err(1403, "请重新登录");
            JsonArray all = new JsonArray(), items = new JsonArray();
            JsonObject dics = new JsonObject();
            for (int state = 0; state < 3; state++) {
                int count = 0;
                for (JsonObject u : Routes.mine(s, "user_coupons", r.uid())) {
                    if (state(u) != state) continue;
                    count++;
                    if (state != r.i("state")) continue;
                    JsonObject row = null;
                    for (JsonElement e : all) if (e.getAsJsonObject().get("SysNo").equals(u.get("CouponId"))) row = e.getAsJsonObject();
                    if (row == null) {
                        row = centreItem(s, s.find("coupons", "SysNo", u.get("CouponId").getAsInt()), r.uid());
                        row.addProperty("HaveCount", 0);
                        all.add(row);
                    }
                    row.addProperty("HaveCount", row.get("HaveCount").getAsInt() + 1);
                }
                dics.addProperty(String.valueOf(state), count);
            }
            int size = Math.max(1, r.i("size")), from = (Math.max(1, r.i("page")) - 1) * size;
            for (int i = from; i < Math.min(all.size(), from + size); i++) items.add(all.get(i));
            JsonObject o = Routes.obj("items", items);
            o.add("Dics", dics);
            return StubServer.flat(o);
        });
        s.on("api/coupon/coupon_detail", r -> {
            JsonObject c = s.find("coupons", "SysNo", r.i("id"));
            if (c == null) return err(100, "纺券不存在");
            JsonObject d = new JsonObject();
            for (String k : new String[]{"coupon_type", "is_repeat", "if_number", "if_amount", "ada", "tda"}) d.add(k, c.get(k));
            return ok(d);
        });
    }

    /**
     * The user's unused coupons that apply to these cart lines ({SkuId, SpuId, Qty}), as TicketUseItem:
     * the lines the coupon covers (all, its goods, or goods of its categories, coupon goods only) must
     * reach its amount and piece count; it takes off tda, or ada a covered piece.
     */
    static JsonArray usable(StubServer s, int uid, List<JsonObject> lines) {
        JsonArray out = new JsonArray();
        for (JsonObject c : Routes.mine(s, "user_coupons", uid)) {
            if (state(c) != 0) continue;
            double amount = 0;
            int pieces = 0;
            for (JsonObject l : lines) {
                JsonObject g = s.find("goods", "SysNo", l.get("SpuId").getAsString());
                if (!covers(s, c, g)) continue;
                pieces += l.get("Qty").getAsInt();
                amount += l.get("Qty").getAsInt() * Routes.sku(s, l.get("SkuId").getAsString()).get("Price").getAsDouble();
            }
            if (pieces == 0 || pieces < c.get("if_number").getAsInt() || amount < c.get("if_amount").getAsDouble()) continue;
            double off = c.get("ada").getAsDouble() >= 0.01 ? c.get("ada").getAsDouble() * pieces : c.get("tda").getAsDouble();
            JsonObject i = Routes.obj("CouponCode", c.get("CouponCode"));
            i.addProperty("Price", BigDecimal.valueOf(off).stripTrailingZeros().toPlainString());
            i.add("CouponInfo", c.get("CouponInfo"));
            out.add(i);
        }
        return out;
    }

    private static boolean covers(StubServer s, JsonObject c, JsonObject g) {
        if (g == null || g.get("IsCoupon").getAsInt() != 1) return false;
        int type = c.get("coupon_type").getAsInt();
        if (type == 1) return c.getAsJsonArray("range").contains(g.get("SysNo"));
        if (type != 5) return true;
        for (JsonObject k = s.find("categories", "SysNo", g.get("CategoryId").getAsInt()); k != null; k = s.find("categories", "SysNo", k.get("pid").getAsInt()))
            if (c.getAsJsonArray("range").contains(k.get("SysNo"))) return true;
        return false;
    }

    /** Fills what a template leaves out: a plain full-reduction coupon without end, 100 to give. */
    private static void defaults(JsonObject c) {
        Object[][] d = {{"coupon_type", 0}, {"is_repeat", 0}, {"if_number", 0}, {"if_amount", 0}, {"ada", 0}, {"tda", c.get("Price").getAsDouble()},
                {"SurplusNb", 100}, {"EndDate", "2099-12-31"}, {"TimeFrame", "长期有效"}};
        for (Object[] kv : d) if (!c.has((String) kv[0])) c.add((String) kv[0], StubServer.GSON.toJsonTree(kv[1]));
        if (!c.has("RangeOfUse")) c.addProperty("RangeOfUse", RANGE[c.get("coupon_type").getAsInt() == 1 ? 1 : c.get("coupon_type").getAsInt() == 5 ? 2 : 0]);
        if (!c.has("CouponType")) c.add("CouponType", Routes.obj("Value", new JsonPrimitive("满减券")));
    }

    private static final String[] RANGE = {"全场商品", "部分限定商品", "部分分类商品"};

    private static boolean ended(JsonObject c) {
        return LocalDate.parse(c.get("EndDate").getAsString()).isBefore(LocalDate.now());
    }

    /** 0 unused, 1 used, 2 expired (marked so, or unused past its end). */
    static int state(JsonObject u) {
        int st = u.get("UseStatus").getAsInt();
        return st == 0 && ended(u) ? 2 : st;
    }

    /** How many unused coupons of the template the user holds. */
    private static int held(StubServer s, JsonObject c, int uid) {
        int n = 0;
        for (JsonObject u : Routes.mine(s, "user_coupons", uid)) if (u.get("CouponId").equals(c.get("SysNo")) && state(u) == 0) n++;
        return n;
    }

    private static JsonObject centreItem(StubServer s, JsonObject c, int uid) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"SysNo", "Price", "CouponInfo", "RangeOfUse", "TimeFrame", "CouponType", "SurplusNb"}) o.add(k, c.get(k));
        int held = held(s, c, uid);
        o.addProperty("IsPickUp", held > 0);
        o.addProperty("HaveCount", held);
        return o;
    }

    private static void claim(StubServer s, JsonObject c, int uid) {
        c.addProperty("SurplusNb", c.get("SurplusNb").getAsInt() - 1);
        JsonObject u = c.deepCopy();
        int id = s.nextId("user_coupon_seq");
        u.addProperty("Uid", uid);
        u.addProperty("SysNo", id);
        u.addProperty("CouponCode", String.valueOf(id));
        u.add("CouponId", c.get("SysNo"));
        u.addProperty("UseStatus", 0);
        s.list("user_coupons").add(u);
    }

    // ---- points (sign-in and the VIP page: Routes.me) ----

    private static void points(StubServer s) {
        // Seeded records say how many days ago they happened; a sign-in record is also a day in the
        // user's "signs", as sign_info keeps them.
        for (JsonElement e : s.list("point_log")) {
            JsonObject p = e.getAsJsonObject();
            if (!p.has("DaysAgo")) continue;
            LocalDate day = LocalDate.now().minusDays(p.remove("DaysAgo").getAsInt());
            p.addProperty("OpDateTime", String.valueOf(day.atTime(9, 0).atZone(ZoneId.systemDefault()).toEpochSecond()));
            JsonObject u = s.find("users", "SysNo", p.get("Uid").getAsInt());
            if (p.get("SourceType").getAsInt() == 1) {
                if (!u.has("signs")) u.add("signs", new JsonArray());
                u.getAsJsonArray("signs").add(day.toString());
            }
        }
        // The user's point records, newest first; type 0 all, 1 in, 2 out.
        s.on("api/customer/point_list", r -> {
            if (Routes.user(s, r) == null) return err(1403, "请重新登录");
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject p : Routes.mine(s, "point_log", r.uid()))
                if (r.i("type") == 0 || (p.get("ChangeType").getAsInt() == 1) == (r.i("type") == 1)) found.add(p);
            found.sort(Comparator.comparingLong(p -> -p.get("OpDateTime").getAsLong()));
            int size = Math.max(1, r.i("size")), from = (Math.max(1, r.i("page")) - 1) * size;
            JsonArray items = new JsonArray();
            for (int i = from; i < Math.min(found.size(), from + size); i++) items.add(found.get(i));
            return ok(Routes.obj("PageData", Routes.obj("items", items)));
        });
    }

    // ---- shared ----

    static JsonObject own(StubServer s, String list, int uid, int sysNo) {
        for (JsonObject o : Routes.mine(s, list, uid)) if (o.get("SysNo").getAsInt() == sysNo) return o;
        return null;
    }
}
