/*
 * Shows a bottom dialog where the user sets a retail price for each SKU of one good, either typed
 * by hand or as a multiple of each SKU's former_price. setData must run before bindView, because
 * bindView builds the adapter straight from good.skus, and onAttach supplies the activity used as
 * ctx. The radio buttons only change the adapter's rate. On confirm, addGoods asks the adapter for
 * each row's price text, writes it into storePrice and posts the good with the sync checkbox
 * state. On success it copies the same texts into sku.price and tells a host FdbManageGoodActivity
 * which good changed.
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
import com.calnotro.facai.R;
import com.calnotro.facai.activity.FdbManageGoodActivity;
import com.calnotro.facai.bean.DataResp;
import com.calnotro.facai.bean.WeiShopSaleGoodListRespData.WeiShopSaleGood;
import com.calnotro.facai.bean.WeiShopSaleGoodListRespData.WeiShopSaleSku;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.WeiShopModifyGoodParams;
import com.calnotro.facai.utils.JsonUtils;
import com.calnotro.facai.utils.SimpleTextWatcher;
import com.calnotro.facai.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.xutils.x;

public class ModifyWeiShopPriceDialog extends BaseBottomDialog {
    private Context ctx;
    private WeiShopSaleGood good;
    private ListView lv_setprice;
    private SetPriceAdapter adapter;
    /**
     * Its checked state is sent as the first argument of WeiShopModifyGoodParams when the prices
     * are posted.
     */
    private CheckBox cb_sync;

    @Override
    public int getLayoutRes() {
        return R.layout.dialog_modify_weishop_price;
    }

    @Override
    public void bindView(View v) {
        TextView tv_confirm = v.findViewById(R.id.tv_dialog_confirm);
        TextView title = v.findViewById(R.id.tv_dialog_title);
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //设为零售价
                addGoods();
            }
        });
        v.findViewById(R.id.view_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        cb_sync = v.findViewById(R.id.cb_sync);
        tv_confirm.setText("确定");
        title.setText("设置零售价");
        cb_sync.setVisibility(View.VISIBLE);
        lv_setprice = v.findViewById(R.id.lv_setprice);

        // The adapter holds the same list as good.skus, so the storePrice values it writes land in
        // the good object that is posted later.
        adapter = new SetPriceAdapter(ctx, good.skus);
        lv_setprice.setAdapter(adapter);

        RadioButton rb_custom = v.findViewById(R.id.rb_custom);
        // This is checked before any listener is attached, so no callback fires here; the adapter
        // already starts at rate 0, which is custom mode.
        rb_custom.setChecked(true);
        CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    switch (buttonView.getId()) {
                        case R.id.rb_custom:
                            // Rate 0 selects custom mode, because the adapter treats any rate of
                            // 0.1 or less as hand-typed prices.
                            adapter.setRate(0);
                            break;
                        case R.id.rb_onehalf:
                            // For example, a former_price of 20 shows a fixed, read-only price of
                            // 30.0 in that row.
                            adapter.setRate(1.5);
                            break;
                        case R.id.rb_two:
                            adapter.setRate(2);
                            break;
                        case R.id.rb_three:
                            adapter.setRate(3);
                            break;
                    }
                }
            }
        };
        ((RadioButton) v.findViewById(R.id.rb_onehalf)).setOnCheckedChangeListener(onCheckedChangeListener);
        ((RadioButton) v.findViewById(R.id.rb_two)).setOnCheckedChangeListener(onCheckedChangeListener);
        ((RadioButton) v.findViewById(R.id.rb_three)).setOnCheckedChangeListener(onCheckedChangeListener);
        ((RadioButton) v.findViewById(R.id.rb_custom)).setOnCheckedChangeListener(onCheckedChangeListener);
    }

    @Override
    public float getDimAmount() {
        return 0.4f;
    }

    public void hide() {
        dismiss();
    }

    public void setData(WeiShopSaleGood good) {
        this.good = good;
    }

    /**
     * Reads every row's price text into storePrice, then posts. It stops at the first row priced below
     * 0.01. Empty or unparseable text counts as 0. Rows before that one keep their new storePrice.
     */
    private void addGoods() {
        for (int i = 0; i < good.skus.size(); i++) {
            WeiShopSaleSku sku = good.skus.get(i);
            double price;
            try {
                price = Double.parseDouble(adapter.getPriceText(i));
            } catch (Exception e) {
                e.printStackTrace();
                price = 0;
            }
            // The row that fails the check below also keeps the value it was given before the
            // method returns.
            sku.storePrice = price;
            // Multiplier prices are read back as one-decimal text, so a former_price of 0.02 at
            // rate 1.5 reads as "0.0" and is rejected here.
            if (price < 0.01) {
                ToastUtils.showToast("请设置价格");
                return;
            }
        }

        ((BaseActivity) ctx).showWait();
        // The good is built into the request only after every storePrice has been filled by the
        // loop above.
        WeiShopModifyGoodParams modifyGoodParams = new WeiShopModifyGoodParams(cb_sync.isChecked(),good);
        x.http().post(modifyGoodParams, new EmptyCallback(true) {

            // This hides the wait indicator shown before the post.
            @Override
            public void onFinished() {
                ((BaseActivity) ctx).hideWait();
            }

            @Override
            public void onSuccess(String result) {

                DataResp<String> dataResp = JsonUtils.fromJson(result, new TypeToken<DataResp<String>>() {
                }.getType());

                // When the response is not correct, the dialog stays open and no local price is
                // changed.
                if (dataResp.isCorrect()) {
                    ToastUtils.showToast("修改成功");
                    hide();
                    // The saved price becomes the posted text, so custom mode shows these values
                    // the next time the dialog is built for this good.
                    for (int i = 0; i < good.skus.size(); i++) {
                        WeiShopSaleSku sku = good.skus.get(i);
                        double price;
                        try {
                            price = Double.parseDouble(adapter.getPriceText(i));
                        } catch (Exception e) {
                            e.printStackTrace();
                            price = 0;
                        }
                        sku.price = price;
                    }

                    // Other host activities get no change notice.
                    if (ctx instanceof FdbManageGoodActivity) {
                        ((FdbManageGoodActivity) ctx).notiGoodChange(good.goods_id);
                    }

                }
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // ctx is set here, and bindView and addGoods later rely on it both as the adapter context
        // and as a BaseActivity.
        ctx = activity;
    }

    /**
     * A fresh row is inflated for every position and convertView is ignored. Each row's content
     * comes from its sku, the current rate and any price typed for it in custom mode.
     */
    private static class SetPriceAdapter extends BaseAdapter {
        private Context ctx;
        private ArrayList<WeiShopSaleSku> skus;
        /**
         * Any value above 0.1 is a multiplier that locks the rows; 0 or below means the prices are
         * typed by hand.
         */
        private double rate;//0：自定义
        /**
         * Holds the text typed in custom mode, keyed by list position, and lives across getView
         * calls because the rows are rebuilt each time.
         */
        private HashMap<Integer, String> typedPrices = new HashMap<>();

        @Override
        public int getCount() {
            if (skus == null) return 0;
            return skus.size();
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
            WeiShopSaleSku sku = skus.get(position);
            View v = View.inflate(ctx, R.layout.item_modify_price_sku, null);
            TextView tv_size = v.findViewById(R.id.tv_size);
            TextView tv_bh_costprice = v.findViewById(R.id.tv_bh_costprice);
            EditText et_costprice = v.findViewById(R.id.et_costprice);

            tv_size.setText(sku.size);
            tv_bh_costprice.setText(String.format("%.1f元", sku.former_price));

            // For example, a former_price of 12.34 at rate 1.5 shows "18.5", while storePrice gets
            // the unrounded 18.51 until confirm overwrites it with the parsed text.
            if (rate > 0.1) {
                et_costprice.setText(String.format("%.1f", sku.former_price * rate));
                et_costprice.setEnabled(false);
                sku.storePrice = sku.former_price * rate;
            } else {
                // Custom mode shows the price typed for this row, else the last saved price, and
                // resets storePrice to the saved price, which drops any multiplier value.
                et_costprice.setText(getPriceText(position));
                et_costprice.setEnabled(true);
                sku.storePrice = sku.price;
                final int pos = position;
                // The watcher is attached only after setText, so the text shown at first is not
                // recorded as typed; only real edits reach typedPrices.
                et_costprice.addTextChangedListener(new SimpleTextWatcher() {
                    @Override
                    public void afterTextChanged(Editable s) {
                        typedPrices.put(pos, s.toString());
                    }
                });
            }
            return v;
        }

        /**
         * Returns the same text getView would show, computed from the data rather than from an
         * EditText, so confirm can read rows that are not on screen. For example, in custom mode
         * with nothing typed and a price of 25, it returns "25.0".
         */
        private String getPriceText(int position) {
            WeiShopSaleSku sku = skus.get(position);
            if (rate > 0.1) {
                return String.format("%.1f", sku.former_price * rate);
            }
            String text = typedPrices.get(position);
            return text != null ? text : String.format("%.1f", sku.price);
        }

        public SetPriceAdapter(Context ctx, ArrayList<WeiShopSaleSku> skus) {
            this.ctx = ctx;
            this.skus = skus;
            rate = 0;
        }

        public void setRate(double rate) {
            this.rate = rate;
            // Typed text is cleared on every mode change, so returning to custom mode shows the
            // saved prices again, and the notify call rebuilds every row.
            typedPrices.clear();
            notifyDataSetChanged();
        }
    }
}
