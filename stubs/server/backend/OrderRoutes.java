// Stand-in backend routes (part of StubServer): orders and returns. State: db.orders (a record holds
// the OrderItem fields, Uid, receiver, its lines "Sku" {SpuId, SkuSysno, Qty, Price, Type, PackageId,
// B2fNo, ApportionProAmount}, sub-orders name their parent in ParentNo), db.returns {Uid, rid, status,
// rejected, item[{OrderNo, SkuSysno, returnAmount, returnReason, remarks, imgs}], logistics},
// db.return_cart (the same item shape plus Uid and id). Names, pictures, sizes and stock come from
// the catalogue; amounts are priced from the lines.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static backend.StubServer.err;
import static backend.StubServer.flat;
import static backend.StubServer.ok;

final class OrderRoutes {
    private static final long DAY = 86400;

    static void register(StubServer s) {
        s.on("api/order/order_detail", r -> {
            JsonObject o = order(s, r, r.s("OrderId"));
            return o == null ? err(100, "订单不存在") : flat(detail(s, o));
        });
        // Only an order not yet paid can be cancelled; it is then closed in every listing.
        s.on("api/order/cancel_order", r -> {
            JsonObject o = order(s, r, r.s("OrderId"));
            if (o == null) return err(100, "订单不存在");
            if (status(s, o) != 1 || num(o, "PaidAmount") > 0.005) return err(100, "订单已付款或已作废，不能取消");
            for (JsonObject k : family(s, o)) k.addProperty("OrderStatus", 4);
            return err(0, "");
        });
        s.on("api/order/order_track", r -> {
            JsonObject o = order(s, r, r.s("OrderId"));
            if (o == null) return err(100, "订单不存在");
            return ok(Routes.obj("Items", o.has("Track") && status(s, o) == 3 ? o.get("Track") : new JsonArray()));
        });
        // The boxes list SKUs of the order's lines; each good's name, category and size come from the catalogue.
        s.on("api/order/binning_list", r -> {
            JsonObject o = order(s, r, r.s("OrderId"));
            if (o == null) return err(100, "订单不存在");
            JsonArray out = new JsonArray();
            if (o.has("Binning") && status(s, o) == 3) for (JsonElement e : o.getAsJsonArray("Binning")) {
                JsonObject inv = Routes.obj("invoiceId", e.getAsJsonObject().get("invoiceId")), boxes = new JsonObject();
                JsonArray items = new JsonArray();
                for (JsonElement b : e.getAsJsonObject().getAsJsonArray("boxes")) {
                    JsonArray detail = new JsonArray();
                    int total = 0;
                    for (JsonElement l : b.getAsJsonObject().getAsJsonArray("lines")) {
                        String sku = l.getAsJsonArray().get(0).getAsString();
                        JsonObject g = good(s, sku), d = new JsonObject();
                        d.add("cateName", g.get("CategoryName"));
                        d.add("goodsName", g.get("Name"));
                        d.add("ImgUrl", g.get("ImgUrl"));
                        d.addProperty("sku", sku);
                        d.add("size", Routes.sku(s, sku).get("SizeName"));
                        d.add("quantity", l.getAsJsonArray().get(1));
                        total += l.getAsJsonArray().get(1).getAsInt();
                        detail.add(d);
                    }
                    JsonObject box = Routes.obj("boxId", b.getAsJsonObject().get("boxId"));
                    box.addProperty("totalCount", total);
                    box.add("detail", detail);
                    items.add(box);
                }
                inv.add("items", items);
                out.add(inv);
            }
            return ok(out);
        });

        // ---- returns ----
        s.on("api/returngoods/return_car", r -> {
            if (Routes.user(s, r) == null) return err(1403, "请重新登录");
            JsonArray out = new JsonArray();
            for (JsonObject c : Routes.mine(s, "return_cart", r.uid())) out.add(editItem(s, c, c));
            return ok(out);
        });
        s.on("api/returngoods/add_return_car", r -> {
            JsonObject o = order(s, r, r.s("idOrder"));
            if (o == null) return err(100, "订单不存在");
            JsonObject line = line(o, r.s("SkuSysno"));
            if (status(s, o) != 3 || line == null || line.get("Type").getAsInt() == 3) return err(100, "该商品不能退货");
            if (r.i("returnReason") < 1 || r.s("remarks").isEmpty() || r.s("pic").isEmpty()) return err(100, "请填写退货原因、描述和图片");
            JsonObject c = null;
            for (JsonObject k : Routes.mine(s, "return_cart", r.uid()))
                if (k.get("OrderNo").equals(o.get("OrderNo")) && k.get("SkuSysno").getAsString().equals(r.s("SkuSysno"))) c = k;
            int left = reQty(s, o, line, c);
            if (r.i("returnAmount") < 1 || r.i("returnAmount") > left) return err(100, "可退数量为" + left + "件");
            if (c == null) {
                c = new JsonObject();
                c.addProperty("Uid", r.uid());
                c.addProperty("id", s.nextId("return_cart_seq") + 13700);
                c.add("OrderNo", o.get("OrderNo"));
                c.addProperty("SkuSysno", r.s("SkuSysno"));
                s.list("return_cart").add(c);
            }
            c.addProperty("returnAmount", r.i("returnAmount"));
            c.addProperty("returnReason", r.i("returnReason"));
            c.addProperty("remarks", r.s("remarks"));
            JsonArray imgs = new JsonArray();
            for (String p : r.s("pic").split(",")) imgs.add(p);
            c.add("imgs", imgs);
            return err(0, "");
        });
        s.on("api/returngoods/delete_return_car", r -> {
            JsonObject c = s.find("return_cart", "id", r.i("id"));
            if (c == null || c.get("Uid").getAsInt() != r.uid()) return err(100, "退货商品不存在");
            s.list("return_cart").remove(c);
            return err(0, "");
        });
        // rid "" makes a new return of the cart's lines and empties the cart; a rejected return is resubmitted.
        s.on("api/returngoods/submit", r -> {
            if (Routes.user(s, r) == null) return err(1403, "请重新登录");
            JsonObject ret = r.s("rid").isEmpty() ? null : mineFind(s, "returns", "rid", r.s("rid"), r.uid());
            if (!r.s("rid").isEmpty() && (ret == null || ret.get("status").getAsInt() != 13)) return err(100, "退货单不可修改");
            List<JsonObject> from = ret == null ? Routes.mine(s, "return_cart", r.uid()) : new ArrayList<>();
            if (ret != null) ret.getAsJsonArray("item").forEach(e -> from.add(e.getAsJsonObject()));
            JsonArray items = new JsonArray();
            for (JsonElement e : r.json("items").getAsJsonArray()) {
                JsonObject in = e.getAsJsonObject(), src = null;
                for (int i = 0; i < from.size(); i++) if (ret == null ? from.get(i).get("id").equals(in.get("id")) : in.get("id").getAsInt() == i) src = from.get(i);
                if (src == null) return err(100, "退货商品不存在");
                JsonObject o = s.find("orders", "OrderNo", src.get("OrderNo").getAsString());
                int left = reQty(s, o, line(o, src.get("SkuSysno").getAsString()), src) + (ret == null ? 0 : src.get("returnAmount").getAsInt());
                if (in.get("returnAmount").getAsInt() < 1 || in.get("returnAmount").getAsInt() > left || !in.has("imgs") || in.getAsJsonArray("imgs").size() == 0)
                    return err(100, "退货数量或图片有误");
                JsonObject it = new JsonObject();
                it.add("OrderNo", src.get("OrderNo"));
                it.add("SkuSysno", src.get("SkuSysno"));
                for (String f : new String[]{"returnAmount", "returnReason", "remarks", "imgs"}) it.add(f, in.has(f) ? in.get(f) : src.get(f));
                items.add(it);
            }
            if (items.size() == 0) return err(100, "无退货商品");
            if (ret == null) {
                ret = new JsonObject();
                ret.addProperty("Uid", r.uid());
                ret.addProperty("rid", String.valueOf(s.nextId("return_seq") + 13600));
                ret.addProperty("CreateTime", System.currentTimeMillis() / 1000);
                ret.add("rejected", new JsonArray());
                s.list("returns").add(ret);
                for (JsonObject c : Routes.mine(s, "return_cart", r.uid())) s.list("return_cart").remove(c);
            }
            ret.add("item", items);
            ret.addProperty("status", 14);
            return err(0, "");
        });
        // 14 (申请中) also lists returns a manager agreed (2) or that were rejected (13); 1 (已审核) lists 0 and 1.
        s.on("api/returngoods/return_list", r -> {
            if (Routes.user(s, r) == null) return err(1403, "请重新登录");
            int type = r.i("type");
            JsonArray out = new JsonArray();
            for (JsonObject ret : Routes.mine(s, "returns", r.uid())) {
                int st = ret.get("status").getAsInt();
                if (st == type || type == 14 && (st == 2 || st == 13) || type == 1 && st == 0) {
                    JsonObject i = Routes.obj("rid", ret.get("rid"));
                    i.addProperty("createTime", date(created(s, ret), "yyyy-MM-dd"));
                    i.addProperty("totalAmount", total(s, ret));
                    i.addProperty("myStatus", st);
                    out.add(i);
                }
            }
            return flat(Routes.obj("item", out));
        });
        s.on("api/returngoods/return_detail", r -> {
            JsonObject ret = mineFind(s, "returns", "rid", r.s("rid"), r.uid());
            if (ret == null) return err(100, "退货单不存在");
            JsonObject d = Routes.obj("rid", ret.get("rid"));
            d.add("status", ret.get("status"));
            d.add("rejected", ret.get("rejected"));
            for (String f : new String[]{"express", "expressOddNumber", "freight", "logistics_pic"}) if (ret.has(f)) d.add(f, ret.get(f));
            d.add("company", s.list("return_companies"));
            JsonArray items = new JsonArray();
            JsonArray its = ret.getAsJsonArray("item");
            for (int i = 0; i < its.size(); i++) {
                JsonObject it = editItem(s, its.get(i).getAsJsonObject(), its.get(i).getAsJsonObject());
                it.addProperty("id", i);
                items.add(it);
            }
            d.add("item", items);
            return flat(d);
        });
        // The logistics of an agreed return; the return then waits for the warehouse (status 1).
        s.on("api/returngoods/submit_logistics", r -> {
            JsonObject ret = mineFind(s, "returns", "rid", r.s("rid"), r.uid());
            if (ret == null || ret.get("status").getAsInt() != 12) return err(100, "退货单当前不能录入物流");
            if (r.s("express").isEmpty() || r.s("expressOddNumber").isEmpty() || r.d("freight") <= 0.01) return err(100, "请填写完整物流信息");
            ret.addProperty("express", r.s("express"));
            ret.addProperty("expressOddNumber", r.s("expressOddNumber"));
            ret.addProperty("freight", r.d("freight"));
            JsonArray pics = new JsonArray();
            for (String p : r.s("logistics_pic").split(",")) if (!p.isEmpty()) pics.add(p);
            ret.add("logistics_pic", pics);
            ret.addProperty("status", 1);
            return err(0, "");
        });
        s.on("api/returngoods/cancel", r -> {
            JsonObject ret = mineFind(s, "returns", "rid", r.s("rid"), r.uid());
            if (ret == null) return err(100, "退货单不存在");
            int st = ret.get("status").getAsInt();
            if (st != 2 && st != 12 && st != 13 && st != 14) return err(100, "退货单当前不能取消");
            ret.addProperty("status", 11);
            return err(0, "");
        });
        s.on("api/return/return_address", r -> Routes.obj("showdata", s.db.get("return_address")));
        s.on("h5/return_terms.html", r -> "<html><body><h3>退换货政策</h3><p>发货后" + s.db.getAsJsonObject("return_rules").get("returnPromptEnd")
                + "天内可申请退货，商品需保持完好。</p></body></html>");
    }

    /** The user's order (a top-level order or a sub-order) by number. */
    static JsonObject order(StubServer s, StubServer.Req r, String no) {
        return mineFind(s, "orders", "OrderNo", no, r.uid());
    }

    static JsonObject mineFind(StubServer s, String list, String key, String val, int uid) {
        JsonObject o = s.find(list, key, val);
        return o != null && o.get("Uid").getAsInt() == uid ? o : null;
    }

    /** The order with its sub-orders. */
    static List<JsonObject> family(StubServer s, JsonObject o) {
        List<JsonObject> out = new ArrayList<>();
        out.add(o);
        for (JsonElement e : s.list("orders"))
            if (e.getAsJsonObject().has("ParentNo") && e.getAsJsonObject().get("ParentNo").equals(o.get("OrderNo"))) out.add(e.getAsJsonObject());
        return out;
    }

    /** The order's state; an open sub-order follows its parent once that was paid or closed. */
    static int status(StubServer s, JsonObject o) {
        int st = o.get("OrderStatus").getAsInt();
        JsonObject p = st == 1 && o.has("ParentNo") ? s.find("orders", "OrderNo", o.get("ParentNo").getAsString()) : null;
        return p != null ? p.get("OrderStatus").getAsInt() : st;
    }

    /** The lines of an order, those of its sub-orders included. */
    static List<JsonObject> lines(StubServer s, JsonObject o) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject k : family(s, o)) if (k.has("Sku")) for (JsonElement e : k.getAsJsonArray("Sku")) out.add(e.getAsJsonObject());
        return out;
    }

    static JsonObject line(JsonObject o, String sku) {
        if (o.has("Sku")) for (JsonElement e : o.getAsJsonArray("Sku"))
            if (e.getAsJsonObject().get("SkuSysno").getAsString().equals(sku)) return e.getAsJsonObject();
        return null;
    }

    static JsonObject good(StubServer s, String sku) {
        for (JsonObject g : Routes.goods(s))
            for (JsonElement k : g.getAsJsonArray("skus"))
                if (k.getAsJsonObject().get("SkuId").getAsString().equals(sku)) return g;
        return null;
    }

    static double num(JsonObject o, String f) {
        return o.has(f) ? o.get(f).getAsDouble() : 0;
    }

    /** The order's time (s): CreateTime in seconds or as "yyyy-MM-dd HH:mm:ss", else some days before the server's start. */
    static long created(StubServer s, JsonObject o) {
        if (o.has("CreateTime")) {
            try {
                return o.get("CreateTime").getAsLong();
            } catch (NumberFormatException e) {
                try {
                    return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(o.get("CreateTime").getAsString()).getTime() / 1000;
                } catch (java.text.ParseException x) {
                    return 0;
                }
            }
        }
        return s.db.get("started").getAsLong() / 1000 - (long) num(o, "CreatedDaysAgo") * DAY;
    }

    static String date(long sec, String fmt) {
        return new SimpleDateFormat(fmt).format(new Date(sec * 1000));
    }

    /** The order's amount: lines (their prices are net of the apportioned discount, added back here), freight and packing fee of the order and its sub-orders, less the discounts. */
    static double amount(StubServer s, JsonObject o) {
        if (lines(s, o).isEmpty()) return num(o, "PayAmount"); // an order kept with its amount only
        double sum = 0;
        for (JsonObject k : family(s, o)) sum += num(k, "Freight") + num(k, "HAmount") - num(k, "CouponProAmount") - num(k, "IntegralProAmount");
        for (JsonObject l : lines(s, o)) sum += (l.get("Price").getAsDouble() + num(l, "ApportionProAmount")) * l.get("Qty").getAsInt();
        return Math.round(sum * 100) / 100.0;
    }

    /** What was paid: all of a paid order, a part (deposit) of an open one. */
    static double paid(StubServer s, JsonObject o) {
        int st = status(s, o);
        return st == 2 || st == 3 ? amount(s, o) : num(o, "PaidAmount");
    }

    /** What the order shows to pay: what is still owed while it is open, else its amount. */
    static double payAmount(StubServer s, JsonObject o) {
        if (lines(s, o).isEmpty()) return num(o, "PayAmount");
        return status(s, o) == 1 ? amount(s, o) - paid(s, o) : amount(s, o);
    }

    /** A record as OrderItem (order_list), its sub-orders as SubOrderList. */
    static JsonObject orderItem(StubServer s, JsonObject o) {
        JsonObject i = new JsonObject();
        for (String f : new String[]{"OrderNo", "OrderType", "PayStatus", "IsPaidDepositAmount", "IsAblePayBalance", "IsNoyoke"}) if (o.has(f)) i.add(f, o.get(f));
        i.addProperty("OrderStatus", status(s, o));
        long t = created(s, o);
        i.addProperty("CreateTime", String.valueOf(t));
        i.addProperty("ExpireTime", date(t + DAY, "MM-dd HH:mm"));
        i.addProperty("PayAmount", payAmount(s, o));
        int qty = 0;
        JsonArray imgs = new JsonArray();
        for (JsonObject l : lines(s, o)) {
            qty += l.get("Qty").getAsInt();
            JsonPrimitive img = good(s, l.get("SkuSysno").getAsString()).get("ImgUrl").getAsJsonPrimitive();
            if (!imgs.contains(img)) imgs.add(img);
        }
        i.addProperty("Quantity", qty);
        i.add("Items", imgs);
        // An order kept in the list's own shape keeps its fields.
        for (String f : new String[]{"CreateTime", "ExpireTime", "Quantity", "Items"}) if (o.has(f) && lines(s, o).isEmpty()) i.add(f, o.get(f));
        JsonArray subs = new JsonArray();
        for (JsonObject k : family(s, o)) if (k != o) subs.add(orderItem(s, k));
        if (subs.size() > 0) i.add("SubOrderList", subs);
        return i;
    }

    /** A record as OrderDetailResp: receiver, lines with the catalogue's names and stock, amounts, pay and return state. */
    static JsonObject detail(StubServer s, JsonObject o) {
        JsonObject d = new JsonObject(), u = s.find("users", "SysNo", o.get("Uid").getAsInt());
        int st = status(s, o);
        d.addProperty("PaidAmount", paid(s, o));
        for (String f : new String[]{"ReceiverName", "ReceiverMobile", "PCD", "Address", "HAmount", "CouponProAmount", "IntegralProAmount", "LoanStatus",
                "lkl_alipay", "lkl_wechat", "wxmini_username", "wxmini_path"})
            if (o.has(f)) d.add(f, o.get(f));
        d.add("OrderId", o.get("OrderNo"));
        d.add("Type", o.get("OrderType"));
        d.addProperty("CreateTime", date(created(s, o), "yyyy-MM-dd HH:mm"));
        d.addProperty("ExpireTime", date(created(s, o) + DAY, "MM-dd HH:mm"));
        d.addProperty("PayStatus", st == 2 || st == 3 ? 3 : (int) num(o, "PayStatus"));
        d.addProperty("isPaidDepositAmount", (int) num(o, "IsPaidDepositAmount"));
        d.addProperty("isAblePayBalance", (int) num(o, "IsAblePayBalance"));
        d.addProperty("is_cancel", st == 4 ? 1 : 0);
        d.addProperty("isDone", st == 3 ? 1 : 0);
        d.addProperty("PayAmount", payAmount(s, o));
        d.addProperty("proAmount", num(o, "CouponProAmount") + num(o, "IntegralProAmount"));
        double freight = 0;
        for (JsonObject k : family(s, o)) freight += num(k, "Freight");
        d.addProperty("Freight", freight);
        d.addProperty("WalletBalance", u.has("balance") ? u.get("balance").getAsDouble() : 0);
        d.add("bl_status", LoanRoutes.blStatus(s, o.get("Uid").getAsInt()));
        JsonObject rules = s.db.getAsJsonObject("return_rules");
        rules.entrySet().forEach(e -> d.add(e.getKey(), e.getValue()));
        JsonArray skus = new JsonArray();
        for (JsonObject l : lines(s, o)) {
            String sku = l.get("SkuSysno").getAsString();
            JsonObject g = good(s, sku), k = Routes.sku(s, sku), i = l.deepCopy();
            i.add("Name", g.get("Name"));
            i.add("ImgUrl", g.get("ImgUrl"));
            i.add("SizeName", k.get("SizeName"));
            i.add("Stock", k.get("Stock"));
            i.add("LsPrice", k.get("LsPrice"));
            i.addProperty("pro_apportion_amount", num(l, "ApportionProAmount") * l.get("Qty").getAsInt());
            if (l.has("PackageId")) {
                JsonObject p = s.find("packages", "package_id", l.get("PackageId").getAsInt());
                double total = 0;
                for (JsonObject m : lines(s, o)) if (m.has("PackageId") && m.get("PackageId").equals(l.get("PackageId"))) total += m.get("Price").getAsDouble() * m.get("Qty").getAsInt();
                i.add("PackageName", p.get("package_name"));
                i.add("PackageTotalDiscount", p.get("discount"));
                i.addProperty("PackageTotalPrice", total - p.get("discount").getAsDouble());
            }
            int left = st == 3 && l.get("Type").getAsInt() != 3 ? reQty(s, o, l, null) : 0;
            i.addProperty("ReQty", left);
            i.addProperty("tuihuo", left > 0 ? 1 : 0);
            i.addProperty("tuihuoQuantity", returned(s, o, sku, 10));
            if (o.has("DeliveredDaysAgo")) i.addProperty("delivery_time", s.db.get("started").getAsLong() / 1000 - o.get("DeliveredDaysAgo").getAsLong() * DAY);
            skus.add(i);
        }
        d.add("Sku", skus);
        return d;
    }

    /** Pieces of the order's SKU in the user's returns of this status (0: all but cancelled ones). */
    static int returned(StubServer s, JsonObject o, String sku, int status) {
        int n = 0;
        for (JsonObject ret : Routes.mine(s, "returns", o.get("Uid").getAsInt())) {
            int st = ret.get("status").getAsInt();
            if (status == 0 ? st == 11 : st != status) continue;
            for (JsonElement e : ret.getAsJsonArray("item")) {
                JsonObject it = e.getAsJsonObject();
                if (it.get("OrderNo").equals(o.get("OrderNo")) && it.get("SkuSysno").getAsString().equals(sku)) n += it.get("returnAmount").getAsInt();
            }
        }
        return n;
    }

    /** What can still be returned of a line: its quantity less returns not cancelled and the return cart (but skip). */
    static int reQty(StubServer s, JsonObject o, JsonObject line, JsonObject skip) {
        String sku = line.get("SkuSysno").getAsString();
        int n = line.get("Qty").getAsInt() - returned(s, o, sku, 0);
        for (JsonObject c : Routes.mine(s, "return_cart", o.get("Uid").getAsInt()))
            if (c != skip && c.get("OrderNo").equals(o.get("OrderNo")) && c.get("SkuSysno").getAsString().equals(sku)) n -= c.get("returnAmount").getAsInt();
        return Math.max(0, n);
    }

    /** A cart line or return item as ReturnEditItem. */
    static JsonObject editItem(StubServer s, JsonObject it, JsonObject skip) {
        JsonObject o = s.find("orders", "OrderNo", it.get("OrderNo").getAsString()), l = line(o, it.get("SkuSysno").getAsString());
        JsonObject g = good(s, l.get("SkuSysno").getAsString()), i = new JsonObject();
        if (it.has("id")) i.add("id", it.get("id"));
        i.add("img", g.get("ImgUrl"));
        i.add("goodsName", g.get("Name"));
        i.add("size", Routes.sku(s, l.get("SkuSysno").getAsString()).get("SizeName"));
        // A return's own pieces count as returnable when it is edited again.
        i.addProperty("ReQty", reQty(s, o, l, skip) + (it.has("Uid") ? 0 : it.get("returnAmount").getAsInt()));
        i.addProperty("ApportionProAmount", num(l, "ApportionProAmount"));
        i.add("unitPrice", l.get("Price"));
        for (String f : new String[]{"returnAmount", "returnReason", "remarks", "imgs"}) i.add(f, it.get(f));
        return i;
    }

    static double total(StubServer s, JsonObject ret) {
        double t = 0;
        for (JsonElement e : ret.getAsJsonArray("item")) {
            JsonObject i = editItem(s, e.getAsJsonObject(), null);
            t += i.get("unitPrice").getAsDouble() * i.get("returnAmount").getAsInt();
        }
        return t;
    }
}
