// Stand-in backend routes (part of StubServer): addresses, coupons, points and VIP level.
// State: db.addresses (AddressItem + Uid; a new or changed address waits for audit, Auditor 0, until
// the back office, here a test, sets Auditor 1).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static backend.StubServer.err;
import static backend.StubServer.ok;

final class CouponRoutes {
    static void register(StubServer s) {
        addresses(s);
    }

    // ---- addresses ----

    private static void addresses(StubServer s) {
        s.on("api/customer/address_list", r -> {
            if (Routes.user(s, r) == null) return err(1403, "请重新登录");
            return ok(mine(s, "addresses", r.uid()));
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
        for (JsonObject o : mine(s, "addresses", uid)) o.addProperty("IsDefault", o == a);
    }

    // ---- shared ----

    /** The records of a list that belong to the user. */
    static List<JsonObject> mine(StubServer s, String list, int uid) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : s.list(list))
            if (e.getAsJsonObject().get("Uid").getAsInt() == uid) out.add(e.getAsJsonObject());
        return out;
    }

    static JsonObject own(StubServer s, String list, int uid, int sysNo) {
        for (JsonObject o : mine(s, list, uid)) if (o.get("SysNo").getAsInt() == sysNo) return o;
        return null;
    }
}
