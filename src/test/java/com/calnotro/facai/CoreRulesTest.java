/*
 * Unit checks, run under Robolectric, for the rules the app's screens lean on. Each test sets
 * plain bean fields or App's static user directly and asserts on what the code returns. The login
 * and audit tests share that static user, so each one sets it with App.setUser before asserting
 * and does not depend on test order. The user helper fixes the manager name and phone that the
 * unaudited toast must quote. The step, packSku and saleSku helpers fill only the fields that the
 * SKU, package and store-status rules read.
 */
package com.calnotro.facai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;

import com.calnotro.facai.activity.LoginActivity;
import com.calnotro.facai.bean.DataResp;
import com.calnotro.facai.bean.DetailSku;
import com.calnotro.facai.bean.PackageItem;
import com.calnotro.facai.bean.PackageSku;
import com.calnotro.facai.bean.PriceStepItem;
import com.calnotro.facai.bean.SeckillStateModel;
import com.calnotro.facai.bean.UserModel;
import com.calnotro.facai.bean.WeiShopSaleGoodListRespData.WeiShopSaleGood;
import com.calnotro.facai.bean.WeiShopSaleGoodListRespData.WeiShopSaleSku;
import com.calnotro.facai.http.CommonParamsBuilder;
import com.calnotro.facai.utils.DigestUtils;
import com.calnotro.facai.utils.JsonUtils;
import com.calnotro.facai.utils.PhoneUtils;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.xutils.common.util.KeyValue;

import java.util.ArrayList;
import java.util.Arrays;

/** The rules the jobs rest on: request signing, the login, audit and price gates, input checks, parsing, SKU rules, pinned ids. */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

    /**
     * Builds the one user the gate tests need. The audit flag is the only field that varies, and
     * CusMgName and CusMgPhoneNo are the values checkAuth's toast is compared against.
     */
    private static UserModel user(boolean audited) {
        UserModel u = new UserModel();
        u.SysNo = 7;
        u.IsAudit = audited;
        u.CusMgName = "王经理";
        u.CusMgPhoneNo = "13900000009";
        return u;
    }

    @Test
    public void signingSortsTheParametersByKeyAndAppendsTheKey() {
        // Keys b and a are passed out of order, so matching md5 of "a=x&b=2KEY" shows that sign
        // sorts by key, joins the pairs with &, and appends the key with no separator before
        // hashing.
        String token = CommonParamsBuilder.sign(Arrays.asList(new KeyValue("b", 2), new KeyValue("a", "x")), "KEY");
        assertEquals(DigestUtils.md5("a=x&b=2KEY"), token);
        // Pins md5 itself to the standard MD5 digest of "123", because the line above only
        // compares sign with md5 and would still pass if md5 were wrong.
        assertEquals("202cb962ac59075b964b07152d234b70", DigestUtils.md5("123"));
    }

    @Test
    public void loginGateOpensTheLoginScreenForGuestsOnly() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // With no user, checkLogin returns false and starts LoginActivity from the activity it was
        // given.
        App.setUser(null);
        assertFalse(App.checkLogin(a));
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // getNextStartedActivity removed the earlier intent, so null afterwards proves a logged-in
        // user starts no second login screen.
        App.setUser(user(true));
        assertTrue(App.checkLogin(a));
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void auditGateAndPricesWaitForTheAudit() {
        Context ctx = RuntimeEnvironment.getApplication();
        // Prices have two hidden states with different texts: one with no user and one with a user
        // whose IsAudit is false.
        App.setUser(null);
        assertFalse(App.canSeePrice());
        assertEquals("登录后可见", App.getPriceHiddenText());
        App.setUser(user(false));
        assertFalse(App.canSeePrice());
        assertEquals("审核通过后可见", App.getPriceHiddenText());
        // Besides returning false, checkAuth shows a toast built from the user's CusMgName
        // followed directly by CusMgPhoneNo.
        assertFalse(App.checkAuth(ctx));
        assertEquals("该账户未审核，快速审核请联系王经理13900000009", ShadowToast.getTextOfLatestToast());
        App.setUser(user(true));
        assertTrue(App.canSeePrice());
        assertTrue(App.checkAuth(ctx));
    }

    @Test
    public void phoneChecks() {
        // Eleven digits with a leading 1 pass. Ten digits, or a leading 2, fail.
        assertTrue(PhoneUtils.isMobile("13800000001"));
        assertFalse(PhoneUtils.isMobile("1380000000"));
        assertFalse(PhoneUtils.isMobile("23800000001"));
        // A landline with an area code and a hyphen passes, and letters fail.
        assertTrue(PhoneUtils.isTelephone("0571-88888888"));
        assertFalse(PhoneUtils.isTelephone("abc"));
    }

    @Test
    public void jsonUtilsReadsADataRespByItsTypeTokenAndGivesNullForBadText() {
        // error 0 is what isCorrect accepts, and the top-level version field lands on
        // DataResp.version apart from data.
        DataResp<UserModel> r = JsonUtils.fromJson("{\"error\":0,\"msg\":\"\",\"data\":{\"SysNo\":5,\"IsAudit\":true},\"version\":3}",
                new TypeToken<DataResp<UserModel>>() {}.getType());
        assertTrue(r.isCorrect());
        assertEquals(5, r.data.SysNo);
        assertEquals(3, r.version);
        // Text that is not JSON yields null instead of throwing.
        assertNull(JsonUtils.fromJson("<html>", new TypeToken<DataResp<UserModel>>() {}.getType()));
    }

    @Test
    public void skuAvailabilityAndPriceTiers() {
        // Without a SeckillState, the available amount is Stock alone, here 9.
        DetailSku sku = new DetailSku();
        sku.Stock = 9;
        sku.Price = 10;
        assertEquals(9, sku.getAvailable());
        // A SeckillState switches to the flash-sale limits. A nonzero SeckillLimitBuyCount of 2
        // wins over ResidualNum 5, and a limit of 0 falls back to ResidualNum.
        sku.SeckillState = new SeckillStateModel();
        sku.ResidualNum = 5;
        sku.SeckillLimitBuyCount = 2;
        assertEquals(2, sku.getAvailable());
        sku.SeckillLimitBuyCount = 0;
        assertEquals(5, sku.getAvailable());

        // The tiers start at 1, 10 and 50. qty 12 lies in the 10 tier and costs 8. qty 50 equals
        // the last threshold and costs 6, so a threshold counts as reached when qty equals it.
        sku.PriceStep = new ArrayList<>(Arrays.asList(step(1, 10), step(10, 8), step(50, 6)));
        sku.qty = 12;
        assertEquals(8, sku.getPrice(), 0.001);
        sku.qty = 50;
        assertEquals(6, sku.getPrice(), 0.001);
        // Clearing indices 1 and 2 leaves only the tier starting at 1, so qty 50 drops back to 10.
        sku.PriceStep.subList(1, 3).clear();
        assertEquals(10, sku.getPrice(), 0.001);
    }

    private static PriceStepItem step(int quantity, double amount) {
        PriceStepItem s = new PriceStepItem();
        s.quantity = quantity;
        s.amount = amount;
        return s;
    }

    @Test
    public void packageStockIsTheLeastWholeSetCount() {
        // An empty sku_list gives 0 sets.
        PackageItem p = new PackageItem();
        p.sku_list = new ArrayList<>();
        assertEquals(0, p.getStock());
        // Each SKU yields stock / package_number whole sets with integer division: 10/1 = 10 and
        // 7/2 = 3. The smallest, 3, is the package stock.
        p.sku_list.add(packSku(10, 1));
        p.sku_list.add(packSku(7, 2));
        assertEquals(3, p.getStock());
    }

    private static PackageSku packSku(int stock, int perSet) {
        PackageSku s = new PackageSku();
        s.stock = stock;
        s.package_number = perSet;
        return s;
    }

    @Test
    public void storeGoodStatusIsSharedOrPartlyOnSale() {
        // Two SKUs sharing status 6001 give the good that status. Adding a 6002 SKU makes the
        // statuses differ, which is reported as 6004. setStopSale then yields 6003.
        WeiShopSaleGood g = new WeiShopSaleGood();
        g.addSku(saleSku(6001));
        g.addSku(saleSku(6001));
        assertEquals(6001, g.getStatus());
        g.addSku(saleSku(6002));
        assertEquals(6004, g.getStatus());
        g.setStopSale();
        assertEquals(6003, g.getStatus());
    }

    private static WeiShopSaleSku saleSku(int status) {
        WeiShopSaleSku s = new WeiShopSaleSku();
        s.status = status;
        return s;
    }

    @Test
    public void numericIdsInTheCodeResolveToResourcesOfTheirType() {
        Context ctx = RuntimeEnvironment.getApplication();
        assertEquals("color", ctx.getResources().getResourceTypeName(2131099871));
        assertEquals("drawable", ctx.getResources().getResourceTypeName(2131231296));
        assertEquals("id", ctx.getResources().getResourceTypeName(2131296334));
        assertEquals("style", ctx.getResources().getResourceTypeName(2131755234));
        assertTrue(LayoutInflater.from(ctx).inflate(2131493139, null, false) != null);
        // getColor and getDrawable throw Resources.NotFoundException when the id cannot be loaded,
        // so these calls act as checks even though their results are dropped.
        ctx.getResources().getColor(2131099871, null);
        ctx.getDrawable(2131231296);
    }
}
