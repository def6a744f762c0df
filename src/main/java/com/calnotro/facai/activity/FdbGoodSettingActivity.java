/*
 * Opens the product settings screen. toThis passes the goodid string as an extra, and onCreate
 * sets the header and adds FdbGoodSettingFragment for that id into fl_main.
 */
package com.calnotro.facai.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.calnotro.facai.R;
import com.calnotro.facai.common.BaseActivity;

import org.xutils.view.annotation.ContentView;

/**
 * 商品设置
 */
@ContentView(R.layout.activity_fdbgoodsetting)
public class FdbGoodSettingActivity extends BaseActivity {

    /**
     * 商品设置
     *
     * @param ctx   哪个activity打开
     * @param goodid 商品id
     */
    public static void toThis(Context ctx, String goodid) {
        Intent intent = new Intent(ctx, FdbGoodSettingActivity.class);
        intent.putExtra("goodid", goodid);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeadTitle("商品列表");

        String goodid = getIntent().getStringExtra("goodid");
        // The fragment is added only on first creation, because after recreation the fragment
        // manager restores the earlier one and adding again would stack a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fl_main, FdbGoodSettingFragment.newInstance(goodid)).commit();
        }

    }
}
