/*
 * Presents a full-screen dialog for adding one good's SKUs to the store. A two-option toggle sets
 * isInSale, and each SKU gets a row that takes a store price. setSkus must run before the view is
 * created, because initView builds the rows from the stored list. Confirm posts the toggle value
 * and the SKU list in one request, showing the host's wait indicator until onFinished. On a
 * correct reply it shows a toast, lets a GoodDetailActivity host refresh, and closes. The host
 * activity, captured in onAttach, must be a BaseActivity for the wait-indicator casts.
 */
package com.calnotro.facai.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.google.gson.reflect.TypeToken;
import com.calnotro.facai.R;
import com.calnotro.facai.activity.GoodDetailActivity;
import com.calnotro.facai.bean.DataResp;
import com.calnotro.facai.bean.DetailSku;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.WeiShopAddGoodParams;
import com.calnotro.facai.utils.SimpleTextWatcher;
import com.calnotro.facai.utils.JsonUtils;
import com.calnotro.facai.utils.FormatUtils;
import com.calnotro.facai.utils.ToastUtils;

import java.util.ArrayList;

import org.xutils.x;

/**
 * 加入微店
 */
public class Add2StoreView extends DialogFragment implements View.OnClickListener {

    /**
     * A null or empty list is ignored and any earlier list stays in place; otherwise the caller's
     * list object is kept, and its DetailSku prices are edited in place.
     */
    public void setSkus(ArrayList<DetailSku> skus) {
        if (skus != null && skus.size() > 0) {
            this.skus = skus;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.add2store, container);
        initView(root);
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return root;
    }

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        this.ctx = activity;
    }

    private void initView(View root) {
        root.findViewById(R.id.tv_fdb_cancel).setOnClickListener(this);
        root.findViewById(R.id.tv_fdb_confirm).setOnClickListener(this);
        root.findViewById(R.id.external_margin).setOnClickListener(this);
        final ImageView iv_insale = root.findViewById(R.id.insale);
        final ImageView iv_outsale = root.findViewById(R.id.outsale);
        // Both icons are derived from isInSale, so exactly one shows the checked image; isInSale
        // starts true, so ll_insale is checked first.
        iv_insale.setImageResource(isInSale ? R.drawable.checked_shop_orange : R.drawable.check_shop_gray);
        iv_outsale.setImageResource(isInSale ? R.drawable.check_shop_gray : R.drawable.checked_shop_orange);
        root.findViewById(R.id.ll_insale).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each option sets the flag and redraws both icons with the same ternaries used at
                // setup, keeping the pair in step.
                isInSale = true;
                iv_insale.setImageResource(isInSale ? R.drawable.checked_shop_orange : R.drawable.check_shop_gray);
                iv_outsale.setImageResource(isInSale ? R.drawable.check_shop_gray : R.drawable.checked_shop_orange);
            }
        });
        root.findViewById(R.id.ll_outsale).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choosing ll_outsale clears the flag, so a confirm after this posts false.
                isInSale = false;
                iv_insale.setImageResource(isInSale ? R.drawable.checked_shop_orange : R.drawable.check_shop_gray);
                iv_outsale.setImageResource(isInSale ? R.drawable.check_shop_gray : R.drawable.checked_shop_orange);
            }
        });

        // The container is looked up even when the list is empty, in which case no rows are added.
        LinearLayout llSales = root.findViewById(R.id.ll_weishop_sales);
        if (skus != null && skus.size() > 0) {
            for (final DetailSku sku : skus) {
                View item = View.inflate(ctx, R.layout.adapter_weishop_sku, null);
                TextView tvName = item.findViewById(R.id.tv_weishop_name);
                EditText etSalesPrice = item.findViewById(R.id.et_weishop_price);
                tvName.setText(sku.SizeName);
                // The shop price is only a hint; until the user types, storePrice keeps whatever
                // value the DetailSku already had.
                etSalesPrice.setHint(FormatUtils.formatDecimal(sku.shopPrice));
                etSalesPrice.addTextChangedListener(new SimpleTextWatcher() {
                    @Override
                    public void afterTextChanged(Editable s) {
                        // Each edit re-parses the whole field: "8" stores 8.0, while an empty
                        // field or text such as "abc" throws and stores 0.
                        double salesPrice;
                        try {
                            salesPrice = Double.parseDouble(s.toString());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            salesPrice = 0f;
                        }
                        sku.storePrice = salesPrice;
                    }
                });
                llSales.addView(item);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // A tap on the outer margin acts like cancel.
            case R.id.external_margin:
            case R.id.tv_fdb_cancel:
                hide();
                break;
            case R.id.tv_fdb_confirm:
                addGoods();
                break;
        }
    }

    private void addGoods() {
        ((BaseActivity) ctx).showWait();
        // Posts the current toggle and the SKUs together with any prices typed so far.
        WeiShopAddGoodParams params = new WeiShopAddGoodParams(isInSale, skus);
        x.http().post(params, new EmptyCallback(true) {
            @Override
            public void onSuccess(String response) {
                DataResp<String> resp = JsonUtils.fromJson(response, new TypeToken<DataResp<String>>() {
                }.getType());
                // On an incorrect reply the dialog stays open with the user's entries intact.
                if (resp.isCorrect()) {
                    ToastUtils.showToast("加入店铺成功");
                    // Lets a GoodDetailActivity host refresh through initFdb(true) before the
                    // dialog closes.
                    if (ctx instanceof GoodDetailActivity) {
                        ((GoodDetailActivity) ctx).initFdb(true);
                    }
                    hide();
                }
            }

            @Override
            public void onFinished() {
                ((BaseActivity) ctx).hideWait();
            }
        });
    }

    public void hide() {
        dismiss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removes the title bar; theme 0 keeps the default dialog theme.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    private Context ctx;
    private ArrayList<DetailSku> skus;
    /**
     * Defaults to true, so a fresh dialog opens with ll_insale checked.
     */
    private boolean isInSale = true;
}
