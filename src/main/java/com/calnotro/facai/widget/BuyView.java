/*
 * Shows a full-screen bottom popup that lists a good's SKUs and posts the chosen quantities to the
 * shopping cart. The constructor builds the popup and picks one of two adapters. setGood fills in
 * the header and stores the good id, and show and hide toggle the popup. The add-to-cart button
 * runs addGoods, which reads every SKU with a positive qty from the adapter. It sends them in one
 * request, and on success it refreshes the cart count, closes the popup and logs each SKU with the
 * stored good id. Call setGood before a purchase, or goodId is logged as 0.
 */
package com.calnotro.facai.widget;

import com.calnotro.facai.R;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calnotro.facai.App;
import com.calnotro.facai.adapter.SkuBuyAdapter;
import com.calnotro.facai.adapter.SkuBuyAdapter2;
import com.calnotro.facai.bean.CommonResp;
import com.calnotro.facai.bean.DetailSku;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.common.ImageLoader;
import com.calnotro.facai.db.BiClient;
import com.calnotro.facai.db.SkuView;
import com.calnotro.facai.http.AddShopCarParams;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.utils.JsonUtils;
import com.calnotro.facai.utils.ScreenUtils;
import com.calnotro.facai.utils.ToastUtils;

import java.util.ArrayList;

import org.xutils.x;

public class BuyView implements View.OnClickListener {

    private PopupWindow popwindow;
    private View popview;
    /**
     * Holds the SKU list whose qty values the rows edit; addGoods reads the same list back through
     * getData and getBiLog.
     */
    private BaseBuyAdapter adapter;
    private Context ctx;
    /**
     * Set only by setGood; used only in the success logging.
     */
    private int goodId;

    public BuyView(Context ctx, String unit, ArrayList<DetailSku> list, boolean isSkuBuy) {
        this.ctx = ctx;
        popview = View.inflate(ctx, R.layout.popup_buy, null);
        popwindow = new PopupWindow(popview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // A background drawable is set so that outside touches and the back key can dismiss the
        // popup; colour 0 keeps it transparent.
        popwindow.setBackgroundDrawable(new ColorDrawable(0));
        popwindow.setAnimationStyle(R.style.PopupBottomAnim);
        popwindow.setTouchable(true);
        popwindow.setOutsideTouchable(true);
        popwindow.setFocusable(true);
        popview.findViewById(R.id.view_close).setOnClickListener(this);
        popview.findViewById(R.id.btn_buy_addcart).setOnClickListener(this);
        ListView lv = (ListView) popview.findViewById(R.id.lv_buy_sku);
        // isSkuBuy picks the row layout; both adapters share the BaseBuyAdapter data methods that
        // addGoods relies on.
        if (isSkuBuy) {
            adapter = new SkuBuyAdapter(ctx, list, unit);
        } else {
            adapter = new SkuBuyAdapter2(ctx, list, unit);
        }
        lv.setAdapter(adapter);
        // With three or more rows the list height is capped at half the screen width, e.g. 540 px
        // on a 1080 px wide screen; one or two rows keep the layout's own height.
        if (list != null && list.size() > 2) {
            lv.getLayoutParams().height = ScreenUtils.getScreenWidth() / 2;
        }
    }

    /**
     * Shows a toast and sends no request when every qty is 0 or the list is null.
     */
    private void addGoods() {
        ArrayList<AddShopCarParams.AddShopCar> data = adapter.getData();
        if (data.size() == 0) {
            ToastUtils.showToast("请选择商品");
            return;
        }
        ((BaseActivity) ctx).showWait();
        AddShopCarParams params = new AddShopCarParams(data);
        x.http().post(params, new EmptyCallback(true) {
            @Override
            public void onFinished() {
                ((BaseActivity) ctx).hideWait();
            }

            @Override
            public void onSuccess(String json) {
                CommonResp resp = JsonUtils.fromJson(json, CommonResp.class);
                // Only a response that isCorrect accepts adds, closes the popup and logs.
                if (resp.isCorrect()) {
                    ToastUtils.showToast("加入成功");
                    App.refreshCartNum();
                    hide();
                    // Quantities are read again after hide, since dismissing the popup leaves the
                    // adapter's data as it was.
                    for (SkuView skuView : adapter.getBiLog()){
                        BiClient.skuAdd(BiClient.TYPE_SALE_NORMAL, BiClient.TYPE_ADD_DETAIL, goodId, skuView.id, skuView.size, skuView.price, skuView.gid);
                    }
                }
            }
        });
    }

    public void hide() {
        if (popwindow.isShowing()) {
            popwindow.dismiss();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.view_close:
                hide();
                break;
            case R.id.btn_buy_addcart:
                addGoods();
                break;
        }
    }

    public void setGood(int gid, String name, String imgpath) {

        ImageView img = (ImageView) popview.findViewById(R.id.iv_buy_good);
        ImageLoader.loadRoundedImage(ctx, img, imgpath, 0, 0, ScreenUtils.dp2px(3.0F));

        TextView desc = (TextView) popview.findViewById(R.id.tv_buy_name);
        desc.setText(name);
        goodId=gid;
    }

    public void show() {
        if (!popwindow.isShowing()) {
            popwindow.showAtLocation(popview, Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Base adapter over the DetailSku list; the two subclasses supply the rows and write each
     * row's qty into the shared DetailSku objects.
     */
    public static class BaseBuyAdapter extends BaseAdapter {

        protected ArrayList<DetailSku> datas;
        protected Context context;
        protected String unit;

        public BaseBuyAdapter(Context context, ArrayList<DetailSku> list, String unit) {
            this.context = context;
            this.datas = list;
            this.unit = unit;
        }

        @Override
        public int getCount() {
            return datas == null ? 0 : datas.size();
        }

        /**
         * Keeps only SKUs with qty > 0; quantities [0, 2, 1] give two cart entries. A null list
         * gives an empty list, never null.
         */
        public ArrayList<AddShopCarParams.AddShopCar> getData() {
            ArrayList<AddShopCarParams.AddShopCar> buyData = new ArrayList<>();
            if (datas != null) {
                for (DetailSku sku : datas) {
                    int qty = sku.qty;
                    if (qty > 0) {
                        buyData.add(new AddShopCarParams.AddShopCar(sku.SpuId, sku.SkuId, qty));
                    }
                }
            }
            return buyData;
        }

        /**
         * Uses the same qty > 0 filter as getData, so the analytics entries match what was sent to
         * the cart.
         */
        public ArrayList<SkuView> getBiLog(){
            ArrayList<SkuView> buyData = new ArrayList<>();
            if (datas != null) {
                for (DetailSku sku : datas) {
                    if (sku.qty > 0) {
                        buyData.add(new SkuView(sku.SkuId, sku.SizeName, sku.getPrice(), sku.qty));
                    }
                }
            }
            return buyData;
        }

        @Override
        public Object getItem(int i) {
            return datas.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Uses the position as the id, since rows have no stable key.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            return null;
        }

    }
}
