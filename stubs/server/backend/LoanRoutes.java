// Stand-in backend routes (part of StubServer): the loan module (纺贷宝) and the partner sites it opens.
// State: db.p2p_channels (a user's state on each lending channel, ximu / dianrong: status 0..6, credit
// line, application step), db.p2p_apps (a user's XiMu application as its steps fill it), db.p2p_loans
// (the loans: principal, rate, state), db.sms_codes (codes sent, as AccountRoutes keeps them). Balances are reckoned from the loans.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

import static backend.StubServer.err;
import static backend.StubServer.flat;
import static backend.StubServer.ok;

final class LoanRoutes {
    /** Loans still owed: they hold part of the credit line. */
    private static final List<String> OWED = List.of("WAIT_LOAN_CONFIRM", "WAIT_COLLECTION_CONFIRM", "ALREADY_LOAN",
            "ALREADY_OVERDUE", "WAIT_REPAYMENT", "WAIT_CUST_CONT_SIGN", "CUST_SIGN");
    private static final String MOBILE = "^1[3-9]\\d{9}$";

    static void register(StubServer s) {
        status(s);
        apply(s);
        loans(s);
        pages(s);
    }

    // ---- channel state, ads, bank ----

    private static void status(StubServer s) {
        s.on("api/p2p/channel_status", r -> {
            if (Routes.user(s, r) == null) return err(1403, "请重新登录");
            JsonArray out = new JsonArray();
            for (JsonObject c : channels(s, r.uid())) out.add(statusItem(s, r, c));
            return ok(out);
        });
        s.on("api/p2p/ad", r -> s.db.get("p2p_ads"));
        s.on("api/p2p/repay_bank", r -> {
            if (Routes.user(s, r) == null) return err(1403, "请重新登录");
            JsonObject b = s.db.getAsJsonObject("p2p_bank"), d = new JsonObject(), x = new JsonObject();
            for (String k : new String[]{"open_bank_name", "bank_account_name", "bank_card_id"}) x.add(k, b.get(k));
            d.add("ximu", x);
            d.add("dianrong", Routes.obj("tips", b.get("tips")));
            return ok(d);
        });
    }

    static List<JsonObject> channels(StubServer s, int uid) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : s.list("p2p_channels"))
            if (e.getAsJsonObject().get("Uid").getAsInt() == uid) l.add(e.getAsJsonObject());
        return l;
    }

    static JsonObject channel(StubServer s, int uid, String name) {
        for (JsonObject c : channels(s, uid)) if (c.get("channel").getAsString().equals(name)) return c;
        return null;
    }

    private static JsonObject product(StubServer s, String channel) {
        return s.db.getAsJsonObject("p2p_products").getAsJsonObject(channel);
    }

    /** One channel as DianRongStatusItem: its product, state texts and the balances of its loans. */
    private static JsonObject statusItem(StubServer s, StubServer.Req r, JsonObject c) {
        String ch = c.get("channel").getAsString();
        JsonObject p = product(s, ch), o = new JsonObject();
        int status = c.get("status").getAsInt();
        JsonArray texts = s.db.getAsJsonObject("p2p_status_texts").getAsJsonArray(String.valueOf(status));
        o.addProperty("channel", ch);
        o.add("code_name", p.get("code_name"));
        o.addProperty("inte", String.format("%.2f%%/天", p.get("rate").getAsDouble() * 100 / 360));
        o.add("limit", p.get("limit"));
        o.add("tips", p.get("tips"));
        o.addProperty("status", status);
        o.add("status_text", texts.get(0));
        o.add("status_tips", texts.get(1));
        double total = c.get("total_bal").getAsDouble(), spending = spending(s, r.uid(), ch);
        o.addProperty("total_bal", total);
        o.addProperty("spending_bal", spending);
        o.addProperty("available_bal", total - spending);
        o.addProperty("apply_url", "http://" + r.host + "/partner/" + ch + "/apply?uid=" + r.uid());
        o.add("step", c.get("step"));
        return o;
    }

    private static double spending(StubServer s, int uid, String channel) {
        double sum = 0;
        for (JsonObject l : loans(s, uid))
            if ((channel == null || l.get("channel").getAsString().equals(channel)) && OWED.contains(l.get("loan_status").getAsString()))
                sum += l.get("apply_bal").getAsDouble();
        return sum;
    }

    // ---- the XiMu application, step by step ----

    private static void apply(StubServer s) {
        s.on("api/p2p/agreementSign", r -> {
            if (Routes.user(s, r) == null) return err(1403, "请重新登录");
            JsonObject device = new JsonObject();
            for (String k : new String[]{"udid", "device_type", "device_model", "device_os_version", "app_version"}) device.addProperty(k, r.s(k));
            if (r.i("load_no") == 0) {
                app(s, r.uid()).add("agreement", device);
                return err(0, "");
            }
            // The agreement of a loan contract: the contract stands signed.
            JsonObject l = loan(s, r.uid(), r.i("load_no"));
            if (l == null) return err(100, "借款不存在");
            l.add("agreement", device);
            if (l.get("loan_status").getAsString().matches("WAIT_CUST_CONT_SIGN|CUST_SIGN_FAIL")) l.addProperty("loan_status", "CUST_SIGN");
            return err(0, "");
        });
        // The application's phone is the one the code goes to.
        s.on("api/p2p/send_code", r -> {
            JsonObject o = sendCode(s, r.s("mobile"), 5);
            if (o.get("error").getAsInt() == 0 && Routes.user(s, r) != null) app(s, r.uid()).addProperty("phone", r.s("mobile"));
            return o;
        });
        s.on("api/p2p/upload_idcard", r -> {
            if (Routes.user(s, r) == null) return err(1403, "请重新登录");
            if (r.s("name").isEmpty() || !r.s("id_no").matches("\\d{15}|\\d{17}[\\dXx]")) return err(100, "身份证信息不正确");
            if (!r.files.containsKey("front_img") || !r.files.containsKey("back_img")) return err(100, "请上传身份证照片");
            JsonObject a = app(s, r.uid());
            a.addProperty("name", r.s("name"));
            a.addProperty("id_no", r.s("id_no"));
            a.addProperty("front_img", keep(s, r, "front_img"));
            a.addProperty("back_img", keep(s, r, "back_img"));
            return err(0, "");
        });
        s.on("api/p2p/upload_hand_img", r -> {
            if (Routes.user(s, r) == null) return err(1403, "请重新登录");
            if (!r.files.containsKey("file")) return err(100, "请上传手持身份证照片");
            app(s, r.uid()).addProperty("hand_img", keep(s, r, "file"));
            resubmitted(s, r.uid(), 3);
            return err(0, "");
        });
        s.on("api/p2p/upload_couple", r -> {
            if (Routes.user(s, r) == null) return err(1403, "请重新登录");
            if (!r.files.containsKey("file")) return err(100, "请上传您配偶身份证正面照片");
            app(s, r.uid()).addProperty("couple_img", keep(s, r, "file"));
            return err(0, "");
        });
        // The region tree; the app caches it while its version is newer than the one it holds.
        s.on("api/p2p/address", r -> {
            JsonObject o = ok(s.list("p2p_regions"));
            o.add("version", s.db.get("p2p_region_version"));
            return o;
        });
        s.on("api/p2p/basic_info", r -> {
            if (Routes.user(s, r) == null) return err(1403, "请重新登录");
            if (region(s, r.s("reside_province"), r.s("reside_city"), r.s("reside_area")) == null) return err(100, "请选择地区");
            if (r.s("busn_name").isEmpty() || r.s("reside_addr").isEmpty() || r.s("bank_card_id").isEmpty()) return err(100, "资料不完整");
            if (!r.s("bank_phone_no").matches(MOBILE)) return err(100, "请填写银行预留手机号");
            JsonObject b = new JsonObject();
            for (String k : new String[]{"cust_tel", "busn_name", "reside_province", "reside_city", "reside_area", "reside_addr", "bank_card_id", "bank_phone_no"})
                b.addProperty(k, r.s(k));
            for (String k : new String[]{"marry_state", "children_number", "resident_type", "open_bank_name"}) b.addProperty(k, r.i(k));
            app(s, r.uid()).add("basic", b);
            return err(0, "");
        });
        s.on("api/p2p/contacts", r -> {
            if (Routes.user(s, r) == null) return err(1403, "请重新登录");
            if (!r.s("phone1").matches(MOBILE) || !r.s("phone2").matches(MOBILE)) return err(100, "请填写紧急联系人手机");
            if (r.s("phone1").equals(r.s("phone2"))) return err(100, "紧急联系人手机不能重复");
            JsonObject c = new JsonObject();
            for (String k : new String[]{"name1", "phone1", "relation1", "name2", "phone2", "relation2"}) c.addProperty(k, r.s(k));
            app(s, r.uid()).add("contacts", c);
            return err(0, "");
        });
        s.on("api/p2p/esign_reg", r -> {
            if (Routes.user(s, r) == null) return err(1403, "请重新登录");
            app(s, r.uid()).addProperty("esign", true);
            return err(0, "");
        });
        // The last step: with every earlier step on file the application goes to review (status 5).
        s.on("api/p2p/extra_info", r -> {
            if (Routes.user(s, r) == null) return err(1403, "请重新登录");
            JsonObject a = app(s, r.uid()), c = channel(s, r.uid(), "ximu");
            if (c == null) return err(100, "该产品暂未对你开放");
            for (String k : new String[]{"phone", "id_no", "hand_img", "basic", "contacts"})
                if (!a.has(k)) return err(100, "请先完成前面的申请步骤");
            JsonObject x = new JsonObject();
            x.addProperty("has_car", r.i("has_car"));
            x.addProperty("car_no", r.s("car_no"));
            x.addProperty("licence", r.i("licence"));
            x.addProperty("company_code", r.s("company_code"));
            if (r.files.containsKey("file")) x.addProperty("licence_img", keep(s, r, "file"));
            a.add("extra", x);
            c.addProperty("status", 5);
            c.getAsJsonObject("step").addProperty("marry_state", List.of(1, 4).contains(a.getAsJsonObject("basic").get("marry_state").getAsInt()));
            return err(0, "");
        });
        s.on("api/p2p/modify_info", r -> {
            if (Routes.user(s, r) == null) return err(1403, "请重新登录");
            if (r.files.isEmpty()) return err(100, "请上传照片");
            JsonObject a = app(s, r.uid());
            if (r.files.containsKey("spouse_img")) a.addProperty("couple_img", keep(s, r, "spouse_img"));
            if (r.files.containsKey("licence_img")) a.getAsJsonObject("extra").addProperty("licence_img", keep(s, r, "licence_img"));
            resubmitted(s, r.uid(), 4);
            return err(0, "");
        });
    }

    /** A code sent to the application's phone (AccountRoutes.issueCode). */
    private static JsonObject sendCode(StubServer s, String mobile, int type) {
        if (!mobile.matches(MOBILE)) return err(100, "手机号不正确");
        return AccountRoutes.issueCode(s, mobile, type);
    }

    static JsonObject app(StubServer s, int uid) {
        JsonObject a = s.find("p2p_apps", "Uid", uid);
        if (a == null) {
            a = Routes.obj("Uid", new JsonPrimitive(uid));
            s.list("p2p_apps").add(a);
        }
        return a;
    }

    /** A channel asked to supplement step `step` (3 hand-held photo, 4 photos) goes back to review. */
    private static void resubmitted(StubServer s, int uid, int step) {
        JsonObject c = channel(s, uid, "ximu");
        if (c != null && c.get("status").getAsInt() == 2 && c.getAsJsonObject("step").get("status").getAsInt() == step) {
            c.addProperty("status", 5);
            c.getAsJsonObject("step").addProperty("status", 0);
        }
    }

    private static String keep(StubServer s, StubServer.Req r, String part) {
        String name = "p2p_" + r.uid() + "_" + part + "_" + s.nextId("p2p_file_seq") + ".jpg";
        s.files.put(name, r.files.get(part));
        return name;
    }

    private static JsonObject region(StubServer s, String... codes) {
        JsonArray level = s.list("p2p_regions");
        JsonObject found = null;
        for (String code : codes) {
            found = null;
            for (JsonElement e : level == null ? new JsonArray() : level)
                if (e.getAsJsonObject().get("code").getAsString().equals(code)) found = e.getAsJsonObject();
            if (found == null) return null;
            level = found.getAsJsonArray("children");
        }
        return found;
    }

    // ---- loans ----

    private static void loans(StubServer s) {
        // type 1 DianRong, 2 XiMu, none all; pages of 10; the balances of the channels listed.
        s.on("api/p2p/loan_list", r -> {
            if (Routes.user(s, r) == null) return err(1403, "请重新登录");
            String ch = r.i("type") == 1 ? "dianrong" : r.i("type") == 2 ? "ximu" : null;
            JsonArray found = new JsonArray(), list = new JsonArray();
            for (JsonObject l : loans(s, r.uid())) if (ch == null || l.get("channel").getAsString().equals(ch)) found.add(item(r, l));
            int from = (Math.max(1, r.i("page")) - 1) * 10;
            for (int i = from; i < Math.min(found.size(), from + 10); i++) list.add(found.get(i));
            double total = 0;
            for (JsonObject c : channels(s, r.uid()))
                if (c.get("status").getAsInt() == 6 && (ch == null || c.get("channel").getAsString().equals(ch))) total += c.get("total_bal").getAsDouble();
            JsonObject bal = new JsonObject();
            bal.addProperty("total_bal", total);
            bal.addProperty("spending_bal", spending(s, r.uid(), ch));
            bal.addProperty("available_bal", total - spending(s, r.uid(), ch));
            JsonObject d = Routes.obj("list", list);
            d.add("bal_stat", bal);
            return ok(d);
        });
        s.on("api/p2p/loan_detail", r -> {
            JsonObject l = loan(s, r.uid(), r.i("load_no"));
            if (l == null) return err(100, "借款不存在");
            JsonObject d = new JsonObject();
            d.add("load_company", product(s, l.get("channel").getAsString()).get("company"));
            d.add("load_date", l.get("action_date"));
            d.add("repay_date", l.get("end_date"));
            d.addProperty("act_date", l.has("act_date") ? l.get("act_date").getAsString() : "");
            boolean paid = "ALREADY_PAYMENT".equals(l.get("loan_status").getAsString());
            d.addProperty("s_capi", money(l.get("apply_bal").getAsDouble()));
            d.addProperty("r_capi", money(paid ? l.get("apply_bal").getAsDouble() : 0));
            d.addProperty("s_fine", money(interest(l)));
            d.addProperty("r_fine", money(paid ? l.get("paid").getAsDouble() - l.get("apply_bal").getAsDouble() : 0));
            d.addProperty("sa_fine", money(0));
            d.addProperty("ra_fine", money(0));
            d.add("status", l.get("loan_status"));
            return ok(d);
        });
        // Paying off a XiMu loan today: principal plus the interest of the days it ran (at least one).
        s.on("api/p2p/prepayment_info", r -> {
            JsonObject l = ximuLoan(s, r);
            if (l == null) return err(100, "借款不存在");
            if (!l.get("loan_status").getAsString().matches("WAIT_REPAYMENT|ALREADY_LOAN")) return err(100, "该借款不可提前还款");
            return ok(Routes.obj("s_total", new JsonPrimitive(money(payoff(l)))));
        });
        s.on("api/p2p/prepayment_apply", r -> {
            JsonObject l = ximuLoan(s, r);
            if (l == null) return err(100, "借款不存在");
            if (!l.get("loan_status").getAsString().matches("WAIT_REPAYMENT|ALREADY_LOAN")) return err(100, "该借款不可提前还款");
            if (r.d("amount") + 0.005 < payoff(l)) return err(100, "还款金额不足，请刷新后重试");
            l.addProperty("loan_status", "ALREADY_PAYMENT");
            l.addProperty("act_date", LocalDate.now().toString());
            l.addProperty("paid", payoff(l));
            return err(0, "");
        });
        // The preview of the contract of a loan for this order.
        s.on("api/p2p/view_contract", r -> {
            JsonObject o = loanOrder(s, r);
            if (o.has("error")) return o;
            JsonObject c = Routes.obj("cont_url", new JsonPrimitive("http://" + r.host + "/partner/contract?order_id=" + r.s("order_id") + "&preview=1"));
            return flat(c);
        });
        // A loan paying the order (less the wallet share): XiMu's contract is ready at once, DianRong's
        // after the lender's review (check_contract).
        s.on("api/p2p/apply_loan", r -> {
            JsonObject o = loanOrder(s, r);
            if (o.has("error")) return o;
            String ch = r.i("is_ximu") == 1 ? "ximu" : "dianrong";
            double amount = o.get("amount").getAsDouble();
            JsonObject p = product(s, ch), order = s.find("orders", "OrderNo", r.s("order_id"));
            if (!p.has("min") ? false : amount < p.get("min").getAsDouble()) return err(100, "最低借款金额不得低于" + p.get("min").getAsInt() + "元");
            int no = s.nextId("p2p_loan_seq");
            JsonObject l = Routes.obj("Uid", new JsonPrimitive(r.uid()));
            l.addProperty("load_no", no);
            l.addProperty("channel", ch);
            l.addProperty("out_list_code", (ch.equals("ximu") ? "XM" : "DR") + no);
            l.addProperty("xm_list_code", ch.equals("ximu") ? "XMC" + no : "");
            l.addProperty("apply_bal", amount);
            l.add("rate", p.get("rate"));
            l.addProperty("days", r.i("days") > 0 ? r.i("days") : 30);
            l.addProperty("action_date", "");
            l.addProperty("end_date", "");
            l.addProperty("loan_status", "WAIT_CUST_CONT_SIGN");
            l.addProperty("order_id", r.s("order_id"));
            l.addProperty("use_wallet", r.i("use_wallet"));
            l.addProperty("reviewed", ch.equals("ximu"));
            s.list("p2p_loans").add(l);
            order.addProperty("LoanStatus", true);
            JsonObject c = Routes.obj("load_no", new JsonPrimitive(no));
            c.addProperty("cont_url", contract(r, l));
            return flat(c);
        });
        s.on("api/p2p/check_contract", r -> {
            JsonObject l = loan(s, r.uid(), r.i("load_no"));
            if (l == null) return err(100, "借款不存在");
            return flat(Routes.obj("cont_url", new JsonPrimitive(contract(r, l))));
        });
    }

    /** The terms of paying an order by loan (BailingParams with an order): each open channel's rate. */
    static JsonObject payTerms(StubServer s, StubServer.Req r) {
        JsonObject o = s.find("orders", "OrderNo", r.s("order_id"));
        if (o == null || o.get("Uid").getAsInt() != r.uid()) return err(100, "订单不存在");
        if (o.has("LoanStatus") && o.get("LoanStatus").getAsBoolean()) return err(100, "贷款申请中，请耐心等待");
        JsonObject t = Routes.obj("p2p_status", new JsonPrimitive(1)), x = channel(s, r.uid(), "ximu"), d = channel(s, r.uid(), "dianrong");
        boolean xOpen = x != null && x.get("status").getAsInt() == 6, dOpen = d != null && d.get("status").getAsInt() == 6;
        if (!xOpen && !dOpen) return err(100, "未开通纺贷宝");
        if (r.d("amount") > (xOpen ? available(s, x) : 0) && r.d("amount") > (dOpen ? available(s, d) : 0)) return err(100, "纺贷宝额度不足");
        t.addProperty("rate", xOpen ? product(s, "ximu").get("rate").getAsDouble() : 0);
        t.addProperty("dianrongRate", dOpen ? product(s, "dianrong").get("rate").getAsDouble() : 0);
        t.add("dianrongMin", product(s, "dianrong").get("min"));
        t.add("dianrongDays", product(s, "dianrong").get("days"));
        return flat(t);
    }

    private static double available(StubServer s, JsonObject c) {
        return c.get("total_bal").getAsDouble() - spending(s, c.get("Uid").getAsInt(), c.get("channel").getAsString());
    }

    /** The credit the payment screen reads in an order's detail (OrderRoutes.detail) as bl_status. */
    static JsonObject blStatus(StubServer s, int uid) {
        JsonObject bl = new JsonObject();
        double total = 0, av = 0;
        for (JsonObject c : channels(s, uid))
            if (c.get("status").getAsInt() == 6) {
                total += c.get("total_bal").getAsDouble();
                av = Math.max(av, available(s, c));
            }
        bl.addProperty("amount", total);
        bl.addProperty("avAmount", av);
        bl.addProperty("minAmount", 100);
        return bl;
    }

    static List<JsonObject> loans(StubServer s, int uid) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : s.list("p2p_loans"))
            if (e.getAsJsonObject().get("Uid").getAsInt() == uid) l.add(e.getAsJsonObject());
        return l;
    }

    static JsonObject loan(StubServer s, int uid, int no) {
        for (JsonObject l : loans(s, uid)) if (l.get("load_no").getAsInt() == no) return l;
        return null;
    }

    private static JsonObject ximuLoan(StubServer s, StubServer.Req r) {
        for (JsonObject l : loans(s, r.uid())) if (l.get("xm_list_code").getAsString().equals(r.s("id"))) return l;
        return null;
    }

    /** The contract page of a loan awaiting signature once its review is done; "" before. */
    private static String contract(StubServer.Req r, JsonObject l) {
        boolean ready = l.has("reviewed") && l.get("reviewed").getAsBoolean()
                && l.get("loan_status").getAsString().matches("WAIT_CUST_CONT_SIGN|CUST_SIGN_FAIL");
        return ready ? "http://" + r.host + "/partner/contract?load_no=" + l.get("load_no").getAsInt() : "";
    }

    /** The user's order to pay by loan, with "amount" = what the loan must cover; or an error reply. */
    private static JsonObject loanOrder(StubServer s, StubServer.Req r) {
        if (Routes.user(s, r) == null) return err(1403, "请重新登录");
        JsonObject o = s.find("orders", "OrderNo", r.s("order_id"));
        if (o == null || o.get("Uid").getAsInt() != r.uid()) return err(100, "订单不存在");
        if (o.get("OrderStatus").getAsInt() != 1) return err(100, "订单已付款或已作废");
        if (o.has("LoanStatus") && o.get("LoanStatus").getAsBoolean()) return err(100, "贷款申请中，请耐心等待");
        String ch = r.i("is_ximu") == 1 ? "ximu" : "dianrong";
        JsonObject c = channel(s, r.uid(), ch);
        if (c == null || c.get("status").getAsInt() != 6) return err(100, "未开通纺贷宝");
        double amount = OrderRoutes.payAmount(s, o);
        if (r.i("use_wallet") == 1) amount -= Routes.user(s, r).get("balance").getAsDouble();
        if (amount > c.get("total_bal").getAsDouble() - spending(s, r.uid(), ch)) return err(100, "纺贷宝额度不足");
        return Routes.obj("amount", new JsonPrimitive(Math.round(amount * 100) / 100.0));
    }

    /** A loan as P2PItem: its interest over the term and its term in words. */
    private static JsonObject item(StubServer.Req r, JsonObject l) {
        JsonObject i = new JsonObject();
        for (String k : new String[]{"load_no", "channel", "out_list_code", "xm_list_code", "apply_bal", "action_date", "end_date", "loan_status"}) i.add(k, l.get(k));
        i.addProperty("inte", Math.round(interest(l) * 100) / 100.0);
        i.addProperty("loan_period", "ximu".equals(l.get("channel").getAsString()) ? l.get("days").getAsInt() + "天" : "1个月");
        i.addProperty("url", contract(r, l));
        return i;
    }

    private static double interest(JsonObject l) {
        return l.get("apply_bal").getAsDouble() * l.get("rate").getAsDouble() * l.get("days").getAsInt() / 360;
    }

    private static double payoff(JsonObject l) {
        long days = l.get("action_date").getAsString().isEmpty() ? 1
                : Math.max(1, ChronoUnit.DAYS.between(LocalDate.parse(l.get("action_date").getAsString()), LocalDate.now()));
        days = Math.min(days, l.get("days").getAsInt());
        double p = l.get("apply_bal").getAsDouble();
        return Math.round((p + p * l.get("rate").getAsDouble() * days / 360) * 100) / 100.0;
    }

    private static String money(double d) {
        return String.format("%.2f", d);
    }

    // ---- the web pages the module opens (the site's own and the lenders') ----

    private static void pages(StubServer s) {
        String[][] own = {{"p2p_service", "纺贷宝服务协议"}, {"p2p_introduce", "纺贷宝平台介绍"}, {"p2p_auth", "信用咨询与管理服务条款"},
                {"esign_register", "e签宝注册协议"}, {"esign_privacy", "e签宝隐私声明"}};
        for (String[] p : own) s.on("h5/" + p[0] + ".html", r -> page(p[1], p[1], null, null));
        // The lender's application form: sending it puts the channel under review.
        for (String ch : new String[]{"ximu", "dianrong"}) {
            String name = product(s, ch).get("code_name").getAsString();
            s.on("partner/" + ch + "/apply", r -> page(name + "申请", name + "开通申请", "apply/send?uid=" + r.s("uid"), "提交申请"));
            s.on("partner/" + ch + "/apply/send", r -> {
                JsonObject c = channel(s, r.i("uid"), ch);
                if (c != null && c.get("status").getAsInt() == 1) c.addProperty("status", 5);
                return page(name + "申请", "申请已提交，请等待审核", null, null);
            });
        }
        // The contract (or its preview): signing it on the lender's page signs the loan.
        s.on("partner/contract", r -> r.p.containsKey("load_no")
                ? page("借款合同", "借款合同 第" + r.s("load_no") + "号", "contract/sign?load_no=" + r.s("load_no"), "确认签署")
                : page("借款合同", "借款合同预览，订单 " + r.s("order_id"), null, null));
        s.on("partner/contract/sign", r -> {
            for (JsonElement e : s.list("p2p_loans")) {
                JsonObject l = e.getAsJsonObject();
                if (l.get("load_no").getAsInt() == r.i("load_no") && !contract(r, l).isEmpty()) l.addProperty("loan_status", "CUST_SIGN");
            }
            return page("借款合同", "合同已签署", null, null);
        });
    }

    private static String page(String title, String body, String link, String linkText) {
        return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><p>" + body + "</p>"
                + (link == null ? "" : "<p><a href=\"" + link + "\">" + linkText + "</a></p>") + "</body></html>";
    }
}
