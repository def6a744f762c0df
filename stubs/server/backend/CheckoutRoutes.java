// Stand-in backend routes (part of StubServer): checkout and payment. Delivery options come from
// db.track_types / express_companies / freight_companies (fee = first + per x pieces); an order is
// built from the user's chosen cart lines (db.orders, in the orders area's shape), priced from them,
// and those lines leave the cart; used coupons (db.user_coupons) turn UseStatus 1, points leave the
// user. The wallet way moves the user's "balance" and appends to db.wallet_log; the LKL trades
// (db.lkl_trades) stay unpaid unless test code marks one paid.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import static backend.StubServer.err;
import static backend.StubServer.flat;
import static backend.StubServer.ok;

final class CheckoutRoutes {
    static void register(StubServer s) {
        s.on("api/order/get_tracking_list", r -> {
            if (Routes.user(s, r) == null) return err(1403, "请重新登录");
            JsonObject a = address(s, r.uid(), r.i("id_customer_addr"));
            if (a == null || a.get("Auditor").getAsInt() != 1) return err(100, "收货地址不可用");
            int pieces = pieces(chosen(s, r, "CarSkus", "SkuId"));
            JsonObject o = Routes.obj("datas", tracks(s, "track_types", pieces));
            o.add("ExressCompanyList", tracks(s, "express_companies", pieces));
            o.add("LogisticsCompanyList", tracks(s, "freight_companies", pieces));
            String last = "";
            for (JsonElement e : s.list("orders"))
                if (e.getAsJsonObject().get("Uid").getAsInt() == r.uid() && e.getAsJsonObject().has("TrackingCompany"))
                    last = e.getAsJsonObject().get("TrackingCompany").getAsString();
            o.addProperty("LastTrackingCompany", last);
            return flat(o);
        });
        s.on("api/order/get_promotion_info", r -> {
            JsonObject u = Routes.user(s, r);
            if (u == null) return err(1403, "请重新登录");
            List<JsonObject> lines = chosen(s, r, "CartIds", "SysId");
            if (lines.isEmpty()) return err(100, "请选择商品");
            JsonObject d = new JsonObject();
            d.addProperty("DepositAmount", deposit(lines));
            d.addProperty("ConsumableAmount", packFee(s, lines));
            d.addProperty("LogisticPrice", freight(s, r.s("TrackingCode"), pieces(lines)));
            d.add("CouponData", Routes.obj("items", CouponRoutes.usable(s, r.uid(), lines)));
            d.add("PointNum", u.get("points"));
            d.add("ConTips", s.db.getAsJsonObject("cart_rules").get("ConTips"));
            return ok(d);
        });
        // The order from the chosen cart lines: goods at the lines' prices (packages' already less their
        // discount), less coupons and points, plus freight and packing; the lines leave the cart, the stock falls.
        s.on("api/order/order_bill", r -> {
            JsonObject u = Routes.user(s, r);
            if (u == null) return err(1403, "请重新登录");
            if (s.list("no_order").contains(u.get("SysNo"))) return err(100, "当前用户为观光用户不能下单");
            List<JsonObject> lines = chosen(s, r, "CartIds", "SysId");
            if (lines.isEmpty() || lines.size() != r.json("CartIds").getAsJsonArray().size()) return err(100, "采购车已变更，请重新提交");
            JsonObject a = address(s, r.uid(), r.i("ReceiverId"));
            if (a == null || a.get("Auditor").getAsInt() != 1) return err(100, "请选择收货地址");
            for (JsonObject l : lines)
                if (l.get("Qty").getAsInt() > l.get("Stock").getAsInt()) return err(100, l.get("Name").getAsString() + "缺货");
            double goods = goods(lines), pack = 0;
            for (int p : packages(lines)) {
                for (JsonObject l : lines) if (l.get("PackageId").getAsInt() == p) {
                    if (l.get("PackageStatus").getAsInt() != 1) return err(100, l.get("PackageName").getAsString() + "下架，请删除该套装");
                    pack += l.get("PackageDiscount").getAsDouble() * l.get("PackageQuantity").getAsInt();
                    break;
                }
            }
            JsonArray usable = CouponRoutes.usable(s, r.uid(), lines), used = new JsonArray();
            double coupon = 0;
            for (JsonElement code : r.json("CouponCode").getAsJsonArray()) {
                JsonObject c = null;
                for (JsonElement e : usable) if (e.getAsJsonObject().get("CouponCode").getAsString().equals(code.getAsString())) c = e.getAsJsonObject();
                if (c == null) return err(100, "纺券不可用");
                coupon += c.get("Price").getAsDouble();
                used.add(s.find("user_coupons", "CouponCode", code.getAsString()));
            }
            int points = r.i("Point");
            if (points < 0 || points > u.get("points").getAsInt()) return err(100, "可用纺币数量不足");
            coupon = Math.min(goods, coupon);
            double freight = freight(s, r.s("TrackingCode"), pieces(lines)), fee = packFee(s, lines), pts = Math.min(goods - coupon, points / 100.0);

            for (JsonElement c : used) c.getAsJsonObject().addProperty("UseStatus", 1);
            u.addProperty("points", u.get("points").getAsInt() - points);
            // The order in the orders area's shape: its amount = lines + Freight + HAmount - CouponProAmount - IntegralProAmount.
            JsonObject o = new JsonObject();
            String no = String.valueOf(s.nextId("order_seq"));
            o.addProperty("OrderNo", no);
            o.add("Uid", u.get("SysNo"));
            o.addProperty("OrderStatus", 1);
            o.addProperty("PayStatus", 0);
            o.addProperty("OrderType", lines.get(0).get("Type").getAsInt() == 5 ? 5 : 1);
            o.addProperty("CreateTime", System.currentTimeMillis() / 1000);
            o.addProperty("PaidAmount", 0);
            o.addProperty("Freight", freight);
            o.addProperty("HAmount", fee);
            o.addProperty("CouponProAmount", coupon);
            o.addProperty("IntegralProAmount", pts);
            o.addProperty("PayAmount", round(goods - coupon - pts + freight + fee));
            o.addProperty("PackageProAmount", pack);
            o.add("CouponCodes", r.json("CouponCode"));
            o.addProperty("Point", points);
            o.addProperty("BuyerMessage", r.s("BuyerMessage"));
            o.addProperty("DeliveryTime", r.s("DeliveryTime"));
            o.addProperty("TrackingCode", r.s("TrackingCode"));
            o.addProperty("TrackingPayWay", r.i("TrackingPayWay"));
            JsonObject t = track(s, r.s("TrackingCode"));
            if (t != null) o.add("TrackingCompany", t.get("company"));
            o.add("ReceiverName", a.get("ReceiverName"));
            o.add("ReceiverMobile", a.get("ReceiverMobile"));
            o.add("PCD", a.get("PCDDescription"));
            o.add("Address", a.get("Address"));
            o.addProperty("LoanStatus", false);
            s.db.getAsJsonObject("pay_settings").entrySet().forEach(e -> o.add(e.getKey(), e.getValue()));
            JsonArray skus = new JsonArray();
            for (JsonObject l : lines) {
                skus.add(orderSku(l));
                JsonObject k = Routes.sku(s, l.get("SkuId").getAsString());
                k.addProperty("Stock", k.get("Stock").getAsInt() - l.get("Qty").getAsInt());
                s.list("carts").remove(s.find("carts", "SysId", l.get("SysId").getAsInt()));
            }
            o.add("Sku", skus);
            s.list("orders").add(o);
            return flat(Routes.obj("order_no", new JsonPrimitive(no)));
        });
        s.on("api/order/wallet_pay", r -> {
            JsonObject u = Routes.user(s, r);
            if (u == null) return err(1403, "请重新登录");
            JsonObject o = order(s, r.uid(), r.s("OrderId"));
            if (o == null) return err(100, "订单不存在");
            if (o.get("OrderStatus").getAsInt() != 1) return err(100, "订单已付款或已作废");
            double due = OrderRoutes.payAmount(s, o);
            if (u.get("balance").getAsDouble() < due) return err(100, "钱包余额不足");
            walletOut(s, u, due, "订单支付：" + o.get("OrderNo").getAsString());
            paid(s, o, due);
            return err(0, "");
        });
        // A QR trade for the order's price (less the wallet share when useWallat is 1); it stays unpaid.
        s.on("api/order/lkl_preorder", r -> {
            if (Routes.user(s, r) == null) return err(1403, "请重新登录");
            JsonObject o = order(s, r.uid(), r.s("orderId"));
            if (o == null) return err(100, "订单不存在");
            JsonObject t = new JsonObject();
            t.addProperty("out_trade_no", "LKL" + s.nextId("lkl_seq"));
            t.add("Uid", o.get("Uid"));
            t.add("OrderNo", o.get("OrderNo"));
            t.addProperty("amount", r.d("orderAmount"));
            t.addProperty("useWallet", r.i("useWallat"));
            t.addProperty("trade_state", "NOTPAY");
            t.addProperty("account_type", "ALIPAY");
            s.list("lkl_trades").add(t);
            JsonObject d = Routes.obj("out_trade_no", t.get("out_trade_no"));
            d.add("acc_resp_fields", Routes.obj("code", new JsonPrimitive("https://qr.example/" + t.get("out_trade_no").getAsString())));
            return ok(d);
        });
        // The trade's state; a trade test code marked SUCCESS pays its order (and the wallet share) once.
        s.on("api/order/lkl_query", r -> {
            JsonObject t = s.find("lkl_trades", "out_trade_no", r.s("outTradeNo"));
            if (t == null) return err(100, "交易不存在");
            JsonObject o = order(s, t.get("Uid").getAsInt(), t.get("OrderNo").getAsString());
            if ("SUCCESS".equals(t.get("trade_state").getAsString()) && o.get("OrderStatus").getAsInt() == 1) {
                JsonObject u = s.find("users", "SysNo", t.get("Uid").getAsInt());
                double due = OrderRoutes.payAmount(s, o), share = t.get("useWallet").getAsInt() == 1 ? round(due - t.get("amount").getAsDouble()) : 0;
                if (share > 0) walletOut(s, u, share, "订单支付：" + o.get("OrderNo").getAsString());
                paid(s, o, share + t.get("amount").getAsDouble());
            }
            JsonObject d = Routes.obj("trade_state", t.get("trade_state"));
            d.add("account_type", t.get("account_type"));
            d.add("out_trade_no", t.get("out_trade_no"));
            return ok(d);
        });
    }

    /** The user's cart lines (as CartItem) whose field (SkuId or SysId) is in the JSON list parameter. */
    private static List<JsonObject> chosen(StubServer s, StubServer.Req r, String param, String field) {
        JsonArray ids = r.json(param).getAsJsonArray();
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : CartRoutes.lines(s, r.uid())) {
            for (JsonElement id : ids)
                if (id.getAsString().equals(c.get(field).getAsString())) {
                    out.add(CartRoutes.cartItem(s, c));
                    break;
                }
        }
        return out;
    }

    private static JsonObject address(StubServer s, int uid, int id) {
        JsonObject a = s.find("addresses", "SysNo", id);
        return a != null && a.get("Uid").getAsInt() == uid ? a : null;
    }

    private static JsonObject order(StubServer s, int uid, String id) {
        JsonObject o = s.find("orders", "OrderNo", id);
        return o != null && o.get("Uid").getAsInt() == uid ? o : null;
    }

    private static int pieces(List<JsonObject> lines) {
        int n = 0;
        for (JsonObject l : lines) n += l.get("Qty").getAsInt();
        return n;
    }

    /** Goods at the lines' prices. */
    private static double goods(List<JsonObject> lines) {
        double sum = 0;
        for (JsonObject l : lines) sum += price(l) * l.get("Qty").getAsInt();
        return round(sum);
    }

    /** A line's unit price: its step price by quantity (as CartItem.getPrice). */
    private static double price(JsonObject l) {
        double price = l.get("Price").getAsDouble();
        JsonArray steps = l.getAsJsonArray("PriceStep");
        if (steps.size() > 1)
            for (JsonElement st : steps)
                if (l.get("Qty").getAsInt() >= st.getAsJsonObject().get("quantity").getAsInt()) price = st.getAsJsonObject().get("amount").getAsDouble();
        return price;
    }

    private static double deposit(List<JsonObject> lines) {
        double sum = 0;
        for (JsonObject l : lines) if (l.has("DepositAmount")) sum += l.get("DepositAmount").getAsDouble() * l.get("Qty").getAsInt();
        return sum;
    }

    private static List<Integer> packages(List<JsonObject> lines) {
        List<Integer> ids = new ArrayList<>();
        for (JsonObject l : lines) if (l.get("PackageId").getAsInt() > 0 && !ids.contains(l.get("PackageId").getAsInt())) ids.add(l.get("PackageId").getAsInt());
        return ids;
    }

    /** The packing fee of an order short of the cart rules' minimum pieces or money. */
    private static double packFee(StubServer s, List<JsonObject> lines) {
        JsonObject c = s.db.getAsJsonObject("cart_rules");
        boolean small = pieces(lines) < c.get("FreeConQty").getAsInt() || goods(lines) < c.get("FreeConMoney").getAsDouble();
        return small ? c.get("PackFee").getAsDouble() : 0;
    }

    private static JsonObject track(StubServer s, String code) {
        for (String list : new String[]{"track_types", "express_companies", "freight_companies"}) {
            JsonObject t = s.find(list, "code", code);
            if (t != null) return t;
        }
        return null;
    }

    private static double freight(StubServer s, String code, int pieces) {
        JsonObject t = track(s, code);
        return t == null ? 0 : round(t.get("first").getAsDouble() + t.get("per").getAsDouble() * pieces);
    }

    /** The delivery options as TrackItem, each with its estimated fee for these pieces. */
    private static JsonArray tracks(StubServer s, String list, int pieces) {
        JsonArray a = new JsonArray();
        for (JsonElement e : s.list(list)) {
            JsonObject t = e.getAsJsonObject().deepCopy();
            t.addProperty("exp_fee", freight(s, t.get("code").getAsString(), pieces));
            a.add(t);
        }
        return a;
    }

    /** A line as the orders area keeps it (OrderSkuItem's ids, its unit price; name, picture and size come from the catalogue). */
    private static JsonObject orderSku(JsonObject l) {
        JsonObject k = new JsonObject();
        for (String f : new String[]{"SpuId", "Qty", "Type"}) k.add(f, l.get(f));
        k.addProperty("Price", price(l));
        k.add("SkuSysno", l.get("SkuId"));
        if (l.get("PackageId").getAsInt() > 0) k.add("PackageId", l.get("PackageId"));
        if (l.get("B2fNo").getAsInt() > 0) k.add("B2fNo", l.get("B2fNo"));
        return k;
    }

    private static void walletOut(StubServer s, JsonObject u, double amount, String source) {
        u.addProperty("balance", round(u.get("balance").getAsDouble() - amount));
        JsonObject log = Routes.obj("Uid", u.get("SysNo"));
        log.addProperty("id", s.nextId("wallet_log_seq"));
        log.addProperty("active_type", 0);
        log.addProperty("amount", amount);
        log.add("balance", u.get("balance"));
        log.addProperty("createTime", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        log.addProperty("source", source);
        s.list("wallet_log").add(log);
    }

    /** Pays the order: paid in full it is paid (PayStatus 3) and waits for shipping (OrderStatus 2). */
    private static void paid(StubServer s, JsonObject o, double amount) {
        o.addProperty("PaidAmount", round(o.get("PaidAmount").getAsDouble() + amount));
        if (o.get("PaidAmount").getAsDouble() >= OrderRoutes.amount(s, o) - 0.005) {
            o.addProperty("PayStatus", 3);
            o.addProperty("OrderStatus", 2);
        }
    }

    private static double round(double d) {
        return Math.round(d * 100) / 100.0;
    }
}
