/*
 * Bottom dialog that sets retail prices on the SKUs of one shop good, posts them, and then
 * announces the addition on the app event bus. setData supplies the good before binding. bindView
 * builds SetPriceAdapter over good.sku, lets four radio buttons pick a multiplier or custom entry,
 * and shows a sync checkbox whose state goes into the request. Adapter rows and addGoods both
 * write storePrice into the same Sku objects that WeiShopAddGoodParams sends. The host must be a
 * BaseActivity for the wait indicator.
 */
package com.calnotro.facai.widget;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.calnotro.facai.App;
import com.calnotro.facai.R;
import com.calnotro.facai.bean.DataResp;
import com.calnotro.facai.bean.WeiShopGoodItem;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.WeiShopAddGoodParams;
import com.calnotro.facai.utils.JsonUtils;
import com.calnotro.facai.utils.SimpleTextWatcher;
import com.calnotro.facai.utils.ToastUtils;

import event.GoodAddedEvent;

import java.util.ArrayList;

import org.xutils.x;

/**
 * 加入店铺底部弹窗
 */
public class SetWeiShopPriceDialog extends BaseBottomDialog {
    private ListView lv_setprice;
    private Context ctx;
    private SetPriceAdapter adapter;
    /**
     * The good whose sku list is priced and posted. Its SysNo identifies it in the event sent
     * after success.
     */
    private WeiShopGoodItem good;
    /**
     * Made visible by this dialog. Its checked state becomes the first argument of the add
     * request.
     */
    private CheckBox cb_sync;

    /**
     * Reads the on-screen row of good.sku.get(i) for its price, or the SKU's kept price when the row
     * is off screen. The first price below 0.01 aborts with a toast; earlier SKUs keep the prices
     * already written.
     */
    private void addGoods() {
        //设置最终价格，检查价格
        for (int i = 0; i < good.sku.size(); i++) {
            WeiShopGoodItem.Sku sku = good.sku.get(i);
            // Maps list position to a child of the visible rows. A null result means the row is
            // not on screen.
            View row = lv_setprice.getChildAt(i - lv_setprice.getFirstVisiblePosition());
            double price;
            if (row == null) {
                // Off-screen rows use the rate's one-decimal product, or the last typed custom price.
                price = adapter.rate > 0.1 ? Math.round(sku.sale_price * adapter.rate * 10) / 10.0 : sku.storePrice;
            } else {
                EditText pet_price = row.findViewById(R.id.et_price);
                try {
                    // Visible rows are read as text, so the rounded value on screen is what gets
                    // sent.
                    price = Double.parseDouble(pet_price.getText().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    // An unparsable or empty field becomes 0.0 and fails the check below.
                    price = 0.0;
                }
            }
            // Saved even when it fails the check, so the rejected value stays on the Sku.
            sku.storePrice = price;
            if (price < 0.01) {
                ToastUtils.showToast("请设置价格");
                return;
            }
        }

        ((BaseActivity) ctx).showWait();
        // Sends the whole good with the prices just stored, plus the checkbox state.
        WeiShopAddGoodParams params = new WeiShopAddGoodParams(cb_sync.isChecked(),good);
        x.http().post(params, new EmptyCallback(true) {
            @Override
            public void onFinished() {
                ((BaseActivity) ctx).hideWait();
            }

            @Override
            public void onSuccess(String obj) {
                DataResp<String> resp = JsonUtils.fromJson(obj, new TypeToken<DataResp<String>>() {
                }.getType());
                // On a wrong response the dialog stays open, and onFinished still hides the wait
                // indicator.
                if (resp.isCorrect()) {
                    ToastUtils.showToast("加入店铺成功");
                    hide();
                    // Posted after hide(), so listeners learn of the added good by its SysNo.
                    App.eventBus.post(new GoodAddedEvent(good.SysNo));
                }
            }
        });
    }

    @Override
    public void bindView(View v) {
        TextView tv_set = v.findViewById(R.id.tv_set);
        TextView tv_info = v.findViewById(R.id.tv_info);
        tv_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addGoods();
            }
        });
        v.findViewById(R.id.ib_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        // Looked up here and read in addGoods, so addGoods relies on bindView having run.
        cb_sync=v.findViewById(R.id.cb_sync);

        tv_set.setText("确定");
        tv_info.setText("设置零售价");
        // Only this dialog makes the box visible. SetStorePriceDialog uses the same layout and
        // leaves the box as the layout sets it.
        cb_sync.setVisibility(View.VISIBLE);

        lv_setprice=v.findViewById(R.id.lv_setprice);
        // Reads good.sku, so setData must come first. A null sku list gives zero rows.
        adapter=new SetPriceAdapter(ctx, good.sku);
        lv_setprice.setAdapter(adapter);
        // Acts only for the newly checked button. 1.5, 2 and 3 are multipliers, and 0.0 selects
        // custom entry.
        CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    switch (buttonView.getId()) {
                        case R.id.rb_15:
                            adapter.setRate(1.5);
                            break;
                        case R.id.rb_2:
                            adapter.setRate(2);
                            break;
                        case R.id.rb_3:
                            adapter.setRate(3);
                            break;
                        case R.id.rb_custom:
                            adapter.setRate(0.0);
                            break;
                    }
                }
            }
        };
        ((RadioButton)v.findViewById(R.id.rb_15)).setOnCheckedChangeListener(listener);
        ((RadioButton)v.findViewById(R.id.rb_2)).setOnCheckedChangeListener(listener);
        ((RadioButton)v.findViewById(R.id.rb_3)).setOnCheckedChangeListener(listener);
        ((RadioButton)v.findViewById(R.id.rb_custom)).setOnCheckedChangeListener(listener);
    }

    @Override
    public float getDimAmount() {
        return 0.4f;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.dialog_share;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ctx = activity;
    }

    public void hide() {
        dismiss();
    }

    /**
     * Writes each row's computed storePrice back into the sku objects. Rows are inflated anew on
     * every call; a custom row shows the price kept in its sku again.
     */
    private static class SetPriceAdapter extends BaseAdapter {
        private Context ctx;
        private ArrayList<WeiShopGoodItem.Sku> skus;
        /**
         * Multiplier for every row. It is 1.5 until a radio changes it, and anything at or below
         * 0.1 means custom prices.
         */
        private double rate;

        public SetPriceAdapter(Context ctx, ArrayList<WeiShopGoodItem.Sku> skus) {
            this.ctx = ctx;
            this.skus = skus;
            this.rate=1.5;
        }

        @Override
        public int getCount() {
            return skus == null ? 0 : skus.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final WeiShopGoodItem.Sku sku = skus.get(position);
            // A new row is built each time and convertView is unused. Custom rows refill their
            // text from sku.storePrice.
            convertView = View.inflate(ctx, R.layout.store_item, null);
            TextView tv_info = convertView.findViewById(R.id.tv_size);
            TextView tv_price = convertView.findViewById(R.id.tv_200);
            EditText et_price = convertView.findViewById(R.id.et_price);
            tv_info.setText(sku.size);
            // Base sale price shown to one decimal with the currency unit.
            tv_price.setText(String.format("%.1f元", sku.sale_price));
            if (rate > 0.1) {
                //有倍率
                et_price.setText(String.format("%.1f",sku.sale_price * rate));
                et_price.setEnabled(false);
                // The unrounded product. addGoods overwrites it with the one-decimal value before
                // sending.
                sku.storePrice=sku.sale_price*rate;
            } else {
                //自定义
                // A redrawn row shows the price typed so far; setRate cleared it on entering custom mode.
                et_price.setText(sku.storePrice > 0 ? String.valueOf(sku.storePrice) : "");
                et_price.setEnabled(true);
                // Keeps sku.storePrice in step with typing, so a row scrolled off screen still has
                // its value. Unparsable text stores 0.0.
                et_price.addTextChangedListener(new SimpleTextWatcher() {
                    @Override
                    public void afterTextChanged(Editable s) {
                        try {
                            sku.storePrice = Double.parseDouble(s.toString());
                        } catch (Exception e) {
                            sku.storePrice = 0.0;
                        }
                    }
                });
            }
            return convertView;
        }

        public void setRate(double rate) {
            this.rate=rate;
            // Custom mode clears every SKU's price, off-screen rows too, until one is typed.
            if (rate <= 0.1) for (WeiShopGoodItem.Sku sku : skus) sku.storePrice = 0.0;
            // Rebuilds the visible rows. In multiplier mode this rewrites each shown Sku's
            // storePrice.
            notifyDataSetChanged();
        }
    }

    /**
     * Must precede binding, because bindView and addGoods read the good and its sku list.
     */
    public void setData(WeiShopGoodItem it) {
        good=it;
    }
}
