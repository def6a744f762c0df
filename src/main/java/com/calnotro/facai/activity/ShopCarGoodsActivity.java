/*
 * Read-only goods list for a set of cart items. toThis puts the list in as a Serializable extra
 * and onCreate casts it back. initView turns each CartItem into an OrderSkuItem and passes the
 * list to OrderDetailActivity.initGoodView, which renders into ll_goods. The toCart button opens
 * the cart screen.
 */
package com.calnotro.facai.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.calnotro.facai.R;
import com.calnotro.facai.bean.CartItem;
import com.calnotro.facai.bean.OrderSkuItem;
import com.calnotro.facai.common.BaseActivity;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_shopcargoods)
public class ShopCarGoodsActivity extends BaseActivity {

    @ViewInject(R.id.ll_goods) private LinearLayout ll_goods;

    private ArrayList<CartItem> goods;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeadTitle("商品清单");
        // The activity must be started with a "goods" extra, as toThis does. initView calls
        // goods.size() without checking for null.
        goods = (ArrayList<CartItem>) getIntent().getSerializableExtra("goods");
        initView();
    }

    private void initView() {
        ArrayList<OrderSkuItem> orderGoods = new ArrayList<>();
        // The conversion keeps the list's order, giving one OrderSkuItem per CartItem.
        for (int i = 0; i < goods.size(); i++) orderGoods.add(goods.get(i).toOrderSku());
        OrderDetailActivity.initGoodView(ctx, orderGoods, ll_goods, null, false);
    }

    public static void toThis(Context context, ArrayList<CartItem> goods) {
        Intent intent = new Intent(context, ShopCarGoodsActivity.class);
        intent.putExtra("goods", goods);
        context.startActivity(intent);
    }

    @Event(R.id.toCart)
    private void toCart(View view) {
        // Opens a new ShopCarActivity through a plain intent with no flags.
        startActivity(new Intent(ctx, ShopCarActivity.class));
    }

}
