// Stand-in backend routes (part of StubServer): account and profile. SMS codes: db.sms_codes, one record
// a code sent {mobile, type, code}; the reply carries only its salted hash (the app checks the typed code
// against it) and the code itself is what a phone would receive. A code is used up by the call it serves.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ThreadLocalRandom;

import static backend.StubServer.err;
import static backend.StubServer.ok;

final class AccountRoutes {
    static void register(StubServer s) {
        // type 1 register (a new phone), 2 forgotten and 3 changed password (a known phone), 4 wallet pay,
        // 5 loan, 12 cash-out account (the user's own phone).
        s.on("api/customer/send_code", r -> {
            String mobile = r.s("mobile");
            if (!mobile.matches("1\\d{10}")) return err(100, "手机号码不正确");
            boolean known = s.find("users", "mobile", mobile) != null;
            if (r.i("type") == 1 && known) return err(100, "该手机号已注册");
            if (r.i("type") != 1 && !known) return err(100, "该手机号未注册");
            return issueCode(s, mobile, r.i("type"));
        });
        // A new user from the code sent to the phone; not audited until the account manager does so.
        s.on("api/customer/register", r -> {
            if (s.find("users", "mobile", r.s("mobile")) != null) return err(100, "该手机号已注册");
            if (r.s("password").isEmpty()) return err(100, "请输入密码");
            if (!useCode(s, r.s("mobile"), r.s("code"), 1)) return err(100, "验证码不正确");
            JsonObject u = s.db.getAsJsonObject("new_user").deepCopy();
            int id = 0;
            for (JsonElement e : s.list("users")) id = Math.max(id, e.getAsJsonObject().get("SysNo").getAsInt());
            u.addProperty("SysNo", id + 1);
            u.addProperty("UserName", r.s("mobile"));
            for (String k : new String[]{"mobile", "password", "province", "city", "district", "invite_code"}) u.addProperty(k, r.s(k));
            // A sign-up from WeChat (its code) is linked to that WeChat account.
            u.addProperty("isBindingWx", !r.s("wxcode").isEmpty());
            s.list("users").add(u);
            return err(0, "");
        });
        s.on("api/customer/modify_password", r -> {
            JsonObject u = s.find("users", "mobile", r.s("mobile"));
            if (u == null) return err(100, "该手机号未注册");
            if (r.s("password").length() < 6) return err(100, "密码不能少于6位");
            if (!useCode(s, r.s("mobile"), r.s("code"), 2, 3)) return err(100, "验证码不正确");
            u.addProperty("password", r.s("password"));
            return err(0, "");
        });
        s.on("api/customer/modify_info", r -> {
            JsonObject u = Routes.user(s, r);
            if (u == null) return err(1403, "请重新登录");
            for (String k : new String[]{"UserName", "BirthDay", "HeadPicture"}) if (r.p.containsKey(k)) u.addProperty(k, r.s(k));
            if (r.p.containsKey("Gender")) u.addProperty("Gender", r.i("Gender"));
            return err(0, "");
        });
        // The upload store (QiNiuUpFileParams, by the proxy): the file is kept under its key and served back
        // by that name from the image hosts.
        s.on("", r -> {
            if (!r.files.containsKey("file") || r.s("key").isEmpty()) return err(400, "no file");
            s.files.put(r.s("key"), r.files.get("file"));
            JsonObject o = new JsonObject();
            o.addProperty("key", r.s("key"));
            o.addProperty("hash", md5(new String(r.files.get("file"), StandardCharsets.ISO_8859_1)));
            return o;
        });
        // The agreement and policy pages (ApiConfig.AgreementUrls) of the account screens.
        s.db.getAsJsonObject("pages").entrySet().forEach(e -> s.on("h5/" + e.getKey() + ".html", r -> e.getValue().getAsString()));
        // The update service (PgyerCheckUpdateParams, by the proxy): the newest build it holds.
        s.on("apiv1/update/check", r -> {
            JsonObject o = new JsonObject();
            o.addProperty("code", 0);
            o.add("data", s.db.get("app_version"));
            return o;
        });
    }

    /** Uses up the code last sent to mobile for one of the types; false when there is none such. */
    static boolean useCode(StubServer s, String mobile, String code, int... types) {
        for (int i = s.list("sms_codes").size() - 1; i >= 0; i--) {
            JsonObject c = s.list("sms_codes").get(i).getAsJsonObject();
            if (!c.get("mobile").getAsString().equals(mobile)) continue;
            for (int t : types)
                if (c.get("type").getAsInt() == t) {
                    if (!c.get("code").getAsString().equals(code)) return false;
                    s.list("sms_codes").remove(i);
                    return true;
                }
        }
        return false;
    }

    /** A code sent to the phone: kept in db.sms_codes (what the phone receives), its salted hash answered. */
    static JsonObject issueCode(StubServer s, String mobile, int type) {
        String code = String.valueOf(ThreadLocalRandom.current().nextInt(100000, 1000000));
        JsonObject c = new JsonObject();
        c.addProperty("mobile", mobile);
        c.addProperty("type", type);
        c.addProperty("code", code);
        s.list("sms_codes").add(c);
        JsonObject d = new JsonObject();
        d.addProperty("retransmissionTime", 60);
        d.addProperty("identifyingCode", md5("YOUR_SMS_SALT" + code + "YOUR_SMS_SALT"));
        return ok(d);
    }

    static String md5(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
