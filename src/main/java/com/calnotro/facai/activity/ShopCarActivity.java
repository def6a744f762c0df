/*
 * Shopping-cart screen that hosts ShopCarFragment in fl_content. The header's right text "删除"
 * calls the fragment's cartDelete. The cart count is refreshed through App.refreshCartNum on a new
 * intent and on restart. showEmpty switches the right text off and on.
 */
package com.calnotro.facai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.calnotro.facai.App;
import com.calnotro.facai.R;
import com.calnotro.facai.common.BaseActivity;

import config.AppHelper;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.activity_shopcar)
public class ShopCarActivity extends BaseActivity {

    private ShopCarFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeadTitle("采购车");
        setRightText("删除");
        App.checkLogin(this);
        fragment = new ShopCarFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_content, fragment)
                .commit();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        App.refreshCartNum();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        App.refreshCartNum();
    }

    @Override
    public void onRightClick(View v) {
        // fragment is assigned in onCreate, so it is set before any header click can arrive.
        fragment.cartDelete();
    }

    /**
     * true clears the right text, which removes the delete action. false puts "删除" back.
     */
    public void showEmpty(boolean b) {
        if (b) {
            setRightText(null);
        } else {
            setRightText("删除");
        }
    }

}
