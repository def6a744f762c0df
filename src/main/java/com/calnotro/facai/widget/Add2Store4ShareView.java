/*
 * Presents a full-screen dialog where the user sets a store price for each SKU of one good, adds
 * the SKUs to the store, and then opens a share sheet for that good. setSkus must be called before
 * the view is created, because initView builds one price row for each SKU in that list. Confirm
 * runs two requests in a chain. The share request for goodId runs only after the add request gets
 * a correct reply, and its data fills an FdbShareView. Each request shows the host's wait
 * indicator and hides it in onFinished, so the host activity captured in onAttach must be a
 * BaseActivity.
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
import com.calnotro.facai.bean.FdbGoodShare;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.FdbStoreShareParams;
import com.calnotro.facai.http.WeiShopAddGoodParams;
import com.calnotro.facai.utils.SimpleTextWatcher;
import com.calnotro.facai.utils.JsonUtils;
import com.calnotro.facai.utils.FormatUtils;

import java.util.ArrayList;

import org.xutils.x;

/**
 * 加入微店
 */
public class Add2Store4ShareView extends DialogFragment implements View.OnClickListener {

    /**
     * Keeps the caller's list object itself, so prices typed into the rows are written into the
     * same DetailSku instances the caller holds.
     */
    public void setSkus(int idGood, ArrayList<DetailSku> skus) {
        this.goodId = idGood;
        this.skus = skus;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.add2store_4_share, container);
        initView(root);
        // A transparent background plus MATCH_PARENT on both axes makes the inflated layout,
        // including its external_margin area, fill the window.
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return root;
    }

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        // Stored for inflating the SKU rows and for the BaseActivity casts in the request
        // callbacks.
        this.ctx = activity;
    }

    private void initView(View root) {
        root.findViewById(R.id.tv_fdb_cancel).setOnClickListener(this);
        root.findViewById(R.id.tv_fdb_confirm).setOnClickListener(this);
        root.findViewById(R.id.external_margin).setOnClickListener(this);
        // With a null or empty list, no price rows are added.
        if (skus != null && skus.size() > 0) {
            LinearLayout llSales = root.findViewById(R.id.ll_weishop_sales);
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
                        // Each edit re-parses the whole field: "12.5" stores 12.5, while an empty
                        // field or non-numeric text throws and stores 0.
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
        // The first argument is fixed to true, in the slot where Add2StoreView passes the user's
        // isInSale choice.
        WeiShopAddGoodParams params = new WeiShopAddGoodParams(true, skus);
        x.http().post(params, new EmptyCallback(true) {
            @Override
            public void onSuccess(String response) {
                DataResp<String> resp = JsonUtils.fromJson(response, new TypeToken<DataResp<String>>() {
                }.getType());
                // Only a correct reply moves on to the share request; otherwise the dialog stays
                // open.
                if (resp.isCorrect()) {
                    toShare();
                }
            }

            @Override
            public void onFinished() {
                ((BaseActivity) ctx).hideWait();
            }
        });
    }

    private void toShare() {
        ((BaseActivity) ctx).showWait();
        FdbStoreShareParams params = new FdbStoreShareParams(goodId);
        x.http().post(params, new EmptyCallback(true) {
            @Override
            public void onSuccess(String response) {
                DataResp<FdbGoodShare> resp = JsonUtils.fromJson(response, new TypeToken<DataResp<FdbGoodShare>>() {
                }.getType());
                // Requires both a correct flag and non-null data, because the share view is filled
                // from resp.data fields.
                if (resp.isCorrect() && resp.data != null) {
                    // The dialog is dismissed before the share view opens, and a
                    // GoodDetailActivity host is told to refresh through initFdb(true).
                    hide();
                    if (ctx instanceof GoodDetailActivity) {
                        ((GoodDetailActivity) ctx).initFdb(true);
                    }
                    FdbShareView view = new FdbShareView();
                    view.setData(resp.data.url, resp.data.title, resp.data.describe, resp.data.pic);
                    // Shown with the host activity's support FragmentManager under the tag
                    // FdbShareView.
                    view.show(((BaseActivity) ctx).getSupportFragmentManager(), "FdbShareView");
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

    /**
     * Set only by setSkus and used for the share request.
     */
    private int goodId;
    private Context ctx;
    private ArrayList<DetailSku> skus;
}
