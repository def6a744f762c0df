// Stand-in backend routes (part of StubServer): home page and content (the home page's own calls are in
// Routes.home()): event pages with their coupon tiles, the headlines' and the messages' pages, group-buy
// requests (db.group_buys), and the credit status the loan tiles ask for.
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
        // ApiConfig.AgreementUrls.getHelpUrl(), the headlines' page: the home page's headlines.
        s.on("h5/help.html", r -> {
            StringBuilder b = new StringBuilder("<html><head><title>小芳头条</title></head><body>");
            for (JsonElement e : s.db.getAsJsonObject("home").getAsJsonArray("toutiao"))
                b.append("<h3>").append(e.getAsJsonObject().get("post_title").getAsString()).append("</h3>");
            return b.append("</body></html>").toString();
        });
        // ApiConfig.AgreementUrls.getMessageUrl(), opened without a Uid from the screens that ask the message count:
        // the messages (db.messages) of the user whose count was asked last; shown, they are read.
        s.on("h5/message.html", r -> {
            StringBuilder b = new StringBuilder("<html><head><title>消息中心</title></head><body>");
            for (JsonObject m : Routes.mine(s, "messages", s.db.has("msg_uid") ? s.db.get("msg_uid").getAsInt() : 0)) {
                b.append("<h3>").append(m.get("title").getAsString()).append("</h3>");
                m.addProperty("read", 1);
            }
            return b.append("</body></html>").toString();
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
            // 5 once one of the user's lenders (LoanRoutes) is open.
            boolean open = LoanRoutes.channels(s, r.uid()).stream().anyMatch(c -> c.get("status").getAsInt() == 6);
            return ok(Routes.obj("status", new JsonPrimitive(open ? 5 : 0)));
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
