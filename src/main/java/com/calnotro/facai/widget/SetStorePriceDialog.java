/*
 * Bottom dialog that sets a shop selling price for each SKU of a good, posts them to add the good
 * to the user's store, and can share afterwards. The caller passes the SKU list and share flag
 * through setData before the view is bound. bindView then builds SetPriceAdapter over that same
 * list, and four radio buttons switch the adapter between a fixed multiplier and hand-typed
 * prices. Adapter rows and addGoods both write storePrice into the shared DetailSku objects, which
 * WeiShopAddGoodParams carries in the request. The host must be a BaseActivity, because the wait
 * indicator is shown through it.
 */
package com.calnotro.facai.widget;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.calnotro.facai.R;
import com.calnotro.facai.activity.GoodDetailActivity;
import com.calnotro.facai.bean.DataResp;
import com.calnotro.facai.bean.DetailSku;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.WeiShopAddGoodParams;
import com.calnotro.facai.utils.JsonUtils;
import com.calnotro.facai.utils.SimpleTextWatcher;
import com.calnotro.facai.utils.ToastUtils;

import java.util.ArrayList;

import org.xutils.x;

/**
 * 分享/加入店铺底部弹窗
 */
public class SetStorePriceDialog extends BaseBottomDialog {
    private ListView lv_setprice;
    /**
     * Host activity captured in onAttach. It is cast to BaseActivity for the wait indicator and
     * checked for GoodDetailActivity after a successful post.
     */
    private Context ctx;
    private SetPriceAdapter adapter;
    //是否需要分享(需要为true，不需要为false)
    private boolean needShare;
    /**
     * The same list object the adapter edits. It is set through setData and sent whole in the
     * request.
     */
    private ArrayList<DetailSku> skus;

    /**
     * Reads the on-screen row of skus.get(i) for its price, or the SKU's kept price when the row is
     * off screen. Stops at the first price below 0.01 without posting; earlier SKUs keep the prices just
     * written.
     */
    private void addGoods() {
        //设置最终价格，检查价格
        for (int i = 0; i < skus.size(); i++) {
            DetailSku sku = skus.get(i);
            // Subtracting the first visible position turns list index i into a child index.
            // getChildAt returns null for any index outside the visible rows, and a null row
            // selects the fallback below.
            View row = lv_setprice.getChildAt(i - lv_setprice.getFirstVisiblePosition());
            double price;
            if (row == null) {
                // Off-screen rows use the rate's one-decimal product, or the last typed custom price.
                price = adapter.rate > 0.1 ? Math.round(sku.Price * adapter.rate * 10) / 10.0 : sku.storePrice;
            } else {
                EditText et_price = row.findViewById(R.id.et_price);
                try {
                    // Visible rows are read from the field, so a multiplied price is the
                    // one-decimal text shown. For example, Price 12.34 at rate 2 displays and
                    // sends 24.7 rather than 24.68.
                    price = Double.parseDouble(et_price.getText().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    // Empty or non-numeric text becomes 0.0, which the check below turns into the
                    // toast.
                    price = 0.0;
                }
            }
            // Written before the check, so a SKU that fails still keeps its rejected price.
            sku.storePrice = price;
            if (price < 0.01) {
                ToastUtils.showToast("请设置价格");
                return;
            }
        }

        ((BaseActivity) ctx).showWait();
        // The request carries the whole list, including the storePrice values just set.
        WeiShopAddGoodParams params = new WeiShopAddGoodParams(true, skus);
        // The wait indicator shown just before this call is hidden again in onFinished.
        x.http().post(params, new EmptyCallback(true) {
            @Override
            public void onFinished() {
                ((BaseActivity) ctx).hideWait();
            }

            @Override
            public void onSuccess(String obj) {
                DataResp<String> resp = JsonUtils.fromJson(obj, new TypeToken<DataResp<String>>() {
                }.getType());
                // On a response that is not correct, nothing else happens here, so the dialog
                // stays open for another try.
                if (resp.isCorrect()) {
                    ToastUtils.showToast("加入店铺成功");
                    // Only a GoodDetailActivity host gets its data reloaded and the dialog closed.
                    // Under any other host the dialog stays open after the toast.
                    if(ctx instanceof GoodDetailActivity){
                        GoodDetailActivity gda = (GoodDetailActivity) ctx;
                        gda.initFdb(true);
                        hide();
                        // Sharing starts only after the dialog has been asked to close and the
                        // detail page reloaded.
                        if(needShare){
                            ((GoodDetailActivity) ctx).toShare();
                        }
                    }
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
        // With needShare true the layout's own labels stay; otherwise the button and title are
        // retitled for a plain add.
        if (!needShare) {
            tv_set.setText("确认");
            tv_info.setText("加入商品到我的店铺");
        }

        lv_setprice=v.findViewById(R.id.lv_setprice);
        // Built here, so setData must have run first. A null list gives the adapter zero rows.
        adapter=new SetPriceAdapter(ctx, skus);
        lv_setprice.setAdapter(adapter);
        // One listener serves all four radios, and only the newly checked button acts, so the
        // unchecking of the old one is ignored. 0.0 marks custom mode, because the adapter treats
        // any rate at or below 0.1 as no multiplier.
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
        // Kept as the Context for inflating rows and for the activity casts in addGoods.
        ctx = activity;
    }

    public void hide() {
        dismiss();
    }

    /**
     * Each row writes its computed storePrice back into the shared DetailSku objects. A new row is
     * inflated on every call; a custom row shows the price kept in its DetailSku again.
     */
    private static class SetPriceAdapter extends BaseAdapter {
        private Context ctx;
        private ArrayList<DetailSku> skus;
        /**
         * Price multiplier. It starts at 1.5, so rows show 1.5 times the price before any radio
         * fires. Any value at or below 0.1 means custom entry.
         */
        private double rate;

        public SetPriceAdapter(Context ctx, ArrayList<DetailSku> skus) {
            this.ctx = ctx;
            this.skus = skus;
            this.rate=1.5;
        }

        @Override
        public int getCount() {
            // A null list yields an empty list view instead of an exception.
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
            final DetailSku sku = skus.get(position);
            // convertView is ignored, so no row view is reused. Each redraw builds fresh rows with
            // fresh EditTexts.
            convertView = View.inflate(ctx, R.layout.store_item, null);
            TextView tv_info = convertView.findViewById(R.id.tv_size);
            TextView tv_price = convertView.findViewById(R.id.tv_200);
            EditText et_price = convertView.findViewById(R.id.et_price);
            tv_info.setText(sku.SizeName);
            // Base price shown to one decimal, followed by the currency unit.
            tv_price.setText(String.format("%.1f元", sku.Price));
            if (rate > 0.1) {
                //有倍率
                et_price.setText(String.format("%.1f",sku.Price * rate));
                et_price.setEnabled(false);
                // Stored unrounded, e.g. 12.34 * 2 = 24.68, while the field shows 24.7. addGoods
                // later replaces it with the one-decimal figure.
                sku.storePrice=sku.Price*rate;
            } else {
                //自定义
                // A redrawn row shows the price typed so far; setRate cleared it on entering custom mode.
                et_price.setText(sku.storePrice > 0 ? String.valueOf(sku.storePrice) : "");
                et_price.setEnabled(true);
                // Each edit stores the parsed value. Text that does not parse, including an empty
                // field, stores 0.0.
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
            if (rate <= 0.1) for (DetailSku sku : skus) sku.storePrice = 0.0;
            // Redraws every row, recomputing each SKU's storePrice at a rate.
            notifyDataSetChanged();
        }
    }

    /**
     * Must be called before the dialog's view is bound, because bindView builds the adapter from
     * these fields.
     */
    public void setData(ArrayList<DetailSku> skus, boolean needShare) {
        this.skus=skus;
        this.needShare=needShare;
    }
}
