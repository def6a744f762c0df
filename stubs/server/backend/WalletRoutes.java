// Stand-in backend routes (part of StubServer): wallet, cash-out and complaints. State: the user's
// "balance"; db.wallets {Uid, lockInAmount, non_present_amount, unpaidAmount}; db.wallet_log
// (WalletLogItem + Uid, appended in time order); db.accounts (AccountItem + Uid); db.cashes
// {id, Uid, account_id, amount, fee, balance, time}; db.recharges; db.suggests (SuggestionItem + Uid);
// db.cash_rate {poundage, min_balance}; db.wallet_sources (the ledger's sourceMap).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static backend.StubServer.err;
import static backend.StubServer.flat;
import static backend.StubServer.ok;

final class WalletRoutes {
    static void register(StubServer s) {
        s.on("api/wallet/info", r -> {
            JsonObject u = Routes.user(s, r);
            if (u == null) return err(1403, "请重新登录");
            JsonObject w = wallet(s, r.uid()).deepCopy();
            w.remove("Uid");
            w.add("walletBalance", u.get("balance"));
            w.addProperty("availableBalance", u.get("balance").getAsDouble() - w.get("lockInAmount").getAsDouble());
            return ok(w);
        });
        // state 1 all, 2 money in, 3 money out; source -1 all, else a key of the sourceMap, which picks its
        // entries whatever the state (the app then moves the tab to the source's side); newest first.
        s.on("api/wallet/log_list", r -> {
            if (Routes.user(s, r) == null) return err(1403, "请重新登录");
            String source = null;
            for (JsonElement e : s.list("wallet_sources"))
                if (e.getAsJsonObject().get("key").getAsInt() == r.i("source")) source = e.getAsJsonObject().get("value").getAsString();
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject l : Routes.mine(s, "wallet_log", r.uid())) {
                int t = l.get("active_type").getAsInt();
                if (r.i("source") != -1 ? !l.get("source").getAsString().equals(source) : r.i("state") == 2 && t == 0 || r.i("state") == 3 && t != 0)
                    continue;
                found.add(l);
            }
            Collections.reverse(found);
            JsonObject o = Routes.obj("sourceMap", s.list("wallet_sources"));
            o.add("items", page(found, r.i("page"), r.i("size")));
            return o;
        });
        // type 1: a withdrawal (cashes id); 0: a ledger entry.
        s.on("api/wallet/log_detail", r -> {
            if (Routes.user(s, r) == null) return err(1403, "请重新登录");
            JsonObject c = s.find(r.i("type") == 1 ? "cashes" : "wallet_log", "id", r.i("id"));
            if (c == null || c.get("Uid").getAsInt() != r.uid()) return err(100, "记录不存在");
            if (r.i("type") == 0) return ok(c);
            JsonObject a = s.find("accounts", "account_id", c.get("account_id").getAsInt());
            JsonObject d = Routes.obj("id", c.get("id"));
            d.addProperty("active_type", 0);
            d.addProperty("source", "提现到" + a.get("account").getAsString());
            d.add("amount", c.get("amount"));
            d.add("balance", c.get("balance"));
            d.add("createTime", c.get("time"));
            return ok(d);
        });
        s.on("api/wallet/cash_rate", r -> flat(s.db.getAsJsonObject("cash_rate")));
        s.on("api/wallet/account_list", r -> {
            if (Routes.user(s, r) == null) return err(1403, "请重新登录");
            return ok(Routes.mine(s, "accounts", r.uid()));
        });
        s.on("api/wallet/account_add", r -> {
            if (Routes.user(s, r) == null) return err(1403, "请重新登录");
            if (r.i("type") != 1 && r.i("type") != 2) return err(100, "账户类型不正确");
            if (r.s("account").trim().isEmpty() || r.s("account_name").trim().isEmpty()) return err(100, "请填写账号和真实姓名");
            JsonObject a = Routes.obj("account_id", new JsonPrimitive(s.nextId("wallet_seq")));
            a.addProperty("Uid", r.uid());
            a.addProperty("type", r.i("type"));
            a.addProperty("account", r.s("account").trim());
            a.addProperty("account_name", r.s("account_name").trim());
            s.list("accounts").add(a);
            return err(0, "");
        });
        // The fee (amount * poundage from min_balance up) is paid on top; both leave the balance.
        s.on("api/wallet/cash", r -> {
            JsonObject u = Routes.user(s, r);
            if (u == null) return err(1403, "请重新登录");
            JsonObject a = s.find("accounts", "account_id", r.i("account_id"));
            if (a == null || a.get("Uid").getAsInt() != r.uid()) return err(100, "请选择提现账户");
            double amount = cents(r.d("amount")), rate = s.db.getAsJsonObject("cash_rate").get("poundage").getAsDouble();
            if (amount < 0.01) return err(100, "提现金额不正确");
            double fee = amount >= s.db.getAsJsonObject("cash_rate").get("min_balance").getAsInt() ? cents(amount * rate) : 0;
            JsonObject w = wallet(s, r.uid());
            double balance = u.get("balance").getAsDouble();
            if (amount + fee > balance - w.get("lockInAmount").getAsDouble() - w.get("non_present_amount").getAsDouble() + 1e-9)
                return err(100, "输入金额超出可提现金额");
            balance = cents(balance - amount - fee);
            u.addProperty("balance", balance);
            JsonObject c = Routes.obj("id", new JsonPrimitive(s.nextId("wallet_seq")));
            c.addProperty("Uid", r.uid());
            c.add("account_id", a.get("account_id"));
            c.addProperty("amount", amount);
            c.addProperty("fee", fee);
            c.addProperty("balance", balance);
            c.addProperty("time", now());
            s.list("cashes").add(c);
            log(s, r.uid(), 0, "提现", amount + fee, balance);
            return err(0, "");
        });
        // Withdrawals, newest first, 10 a page, grouped by month.
        s.on("api/wallet/cash_log", r -> {
            if (Routes.user(s, r) == null) return err(1403, "请重新登录");
            List<JsonObject> cashes = Routes.mine(s, "cashes", r.uid());
            Collections.reverse(cashes);
            JsonArray months = new JsonArray();
            JsonObject month = null;
            for (JsonElement e : page(cashes, r.i("page"), 10)) {
                JsonObject c = e.getAsJsonObject();
                String m = c.get("time").getAsString().substring(0, 4) + "年" + c.get("time").getAsString().substring(5, 7) + "月";
                if (month == null || !month.get("month").getAsString().equals(m)) {
                    month = Routes.obj("month", new JsonPrimitive(m));
                    month.add("items", new JsonArray());
                    months.add(month);
                }
                JsonObject i = Routes.obj("id", c.get("id"));
                i.add("time", c.get("time"));
                i.add("money", c.get("amount"));
                month.getAsJsonArray("items").add(i);
            }
            return ok(months);
        });
        // A recharge waits for its payment; the wallet is credited only when it is paid.
        s.on("api/wallet/recharge", r -> {
            if (Routes.user(s, r) == null) return err(1403, "请重新登录");
            if (r.d("amount") < 0.005) return err(100, "金额不正确");
            JsonObject o = Routes.obj("out_trade_no", new JsonPrimitive("W" + s.nextId("wallet_seq")));
            o.addProperty("Uid", r.uid());
            o.addProperty("amount", cents(r.d("amount")));
            o.addProperty("pay_type", r.i("pay_type"));
            o.addProperty("paid", false);
            s.list("recharges").add(o);
            JsonObject d = Routes.obj("out_trade_no", o.get("out_trade_no"));
            d.addProperty("lkl_alipay", 0);
            d.addProperty("lkl_wechat", 0);
            return ok(d);
        });
        // also served by CheckoutRoutes: the client-side pay settings (dummies; payments stay unpaid).
        s.on("api/order/pay_config", r -> {
            JsonObject d = new JsonObject();
            String host = "http://" + r.host + "/";
            for (String k : new String[]{"wxpay_api_key", "wxpay_mch_id", "wxpay_app_id", "alipay_partner", "alipay_seller", "alipay_rsa_private"})
                d.addProperty(k, "stand-in");
            d.addProperty("wxpay_order_notify_url", host + "api/pay/wx_notify");
            d.addProperty("wxpay_wallet_notify_url", host + "api/pay/wx_notify");
            d.addProperty("alipay_order_notify_url", host + "api/pay/ali_notify");
            d.addProperty("alipay_wallet_notify_url", host + "api/pay/ali_notify");
            return ok(d);
        });
        s.on("api/customer/suggest", r -> {
            if (Routes.user(s, r) == null) return err(1403, "请重新登录");
            if (r.s("Content").trim().isEmpty()) return err(100, "建议内容不能为空");
            if (!r.s("Mobile").matches("1\\d{10}")) return err(100, "请输入正确的手机号");
            JsonArray imgs = new JsonArray();
            for (JsonElement e : r.json("Imgs").getAsJsonArray()) {
                if (!s.files.containsKey(e.getAsString())) return err(100, "图片未上传");
                imgs.add("http://images.example/" + e.getAsString());
            }
            JsonObject o = Routes.obj("id", new JsonPrimitive(s.nextId("wallet_seq")));
            o.addProperty("Uid", r.uid());
            o.addProperty("SuggestTime", now());
            o.addProperty("Content", r.s("Content"));
            o.addProperty("Mobile", r.s("Mobile"));
            o.addProperty("HandlePerson", "");
            o.add("Imgs", imgs);
            o.addProperty("Status", 0);
            s.list("suggests").add(o);
            return err(0, "");
        });
        s.on("api/customer/suggest_list", r -> {
            if (Routes.user(s, r) == null) return err(1403, "请重新登录");
            List<JsonObject> found = Routes.mine(s, "suggests", r.uid());
            Collections.reverse(found);
            JsonObject d = Routes.obj("items", page(found, r.i("page"), r.i("size")));
            d.addProperty("totalitems", found.size());
            return ok(d);
        });
    }

    /** Appends a ledger entry (also how other areas record a wallet payment). */
    static void log(StubServer s, int uid, int activeType, String source, double amount, double balance) {
        JsonObject l = Routes.obj("id", new JsonPrimitive(s.nextId("wallet_seq")));
        l.addProperty("Uid", uid);
        l.addProperty("active_type", activeType);
        l.addProperty("source", source);
        l.addProperty("amount", cents(amount));
        l.addProperty("balance", balance);
        l.addProperty("createTime", now());
        s.list("wallet_log").add(l);
    }

    private static JsonObject wallet(StubServer s, int uid) {
        JsonObject w = s.find("wallets", "Uid", uid);
        if (w == null) {
            w = Routes.obj("Uid", new JsonPrimitive(uid));
            for (String k : new String[]{"lockInAmount", "non_present_amount", "unpaidAmount"}) w.addProperty(k, 0.0);
            s.list("wallets").add(w);
        }
        return w;
    }

    private static JsonArray page(List<JsonObject> all, int page, int size) {
        JsonArray a = new JsonArray();
        for (int i = (Math.max(1, page) - 1) * size; i < Math.min(all.size(), Math.max(1, page) * size); i++) a.add(all.get(i));
        return a;
    }

    private static double cents(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
    }
}
