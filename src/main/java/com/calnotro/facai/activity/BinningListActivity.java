/*
 * Shows the packing list of one order. onCreate reads orderId from the launching intent and
 * requests the order's packages over HTTP. On a correct, non-empty response it hides the empty
 * view and fills the list with a BinningItemAdapter.
 */
package com.calnotro.facai.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.calnotro.facai.R;
import com.calnotro.facai.adapter.BinningItemAdapter;
import com.calnotro.facai.bean.BinningItem;
import com.calnotro.facai.bean.DataResp;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.http.BinningPackageParams;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.utils.JsonUtils;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_binning_list)
public class BinningListActivity extends BaseActivity {

    @ViewInject(R.id.lv_binning)
    private ListView lv_binning;

    @ViewInject(R.id.ll_none)
    private LinearLayout ll_none;

    /**
     * Starts this screen with the order id under the key "orderId", which onCreate reads back.
     */
    public static void toThis(Context ctx, String orderId){
        Intent intent = new Intent(ctx, BinningListActivity.class);
        intent.putExtra("orderId", orderId);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHeadTitle("装箱清单");
        String orderId = getIntent().getStringExtra("orderId");

        BinningPackageParams params = new BinningPackageParams(orderId);
        x.http().get(params, new EmptyCallback(true) {
            @Override
            public void onSuccess(String result) {
                // The TypeToken keeps the generic element type, so Gson builds a list of
                // BinningItem rather than a list of untyped maps.
                DataResp<ArrayList<BinningItem>> resp = JsonUtils.fromJson(result, new TypeToken<DataResp<ArrayList<BinningItem>>>(){}.getType());
                if(resp.isCorrect()){

                    // A null or empty list, or an incorrect response, sets no adapter and leaves
                    // ll_none as the layout gave it.
                    if(resp.data == null || resp.data.size()<=0){
                        return;
                    }
                    ll_none.setVisibility(View.GONE);
                    lv_binning.setAdapter(new BinningItemAdapter(ctx, resp.data));
                }
            }
        });
    }
}
