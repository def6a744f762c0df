/*
 * Confirmation after a return step. The boolean extra set by toThis picks both the title and the
 * message. The button leads back to the return list.
 */
package com.calnotro.facai.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calnotro.facai.R;
import com.calnotro.facai.common.BaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Shown after a return was submitted (false) or its shipping details were sent (true).
 */
@ContentView(R.layout.activity_return_complete)
public class ReturnCompleteActivity extends BaseActivity {
    @ViewInject(R.id.tv_complete)
    private TextView tv_complete;

    public static void toThis(Context ctx, boolean logisticsSent) {
        Intent intent = new Intent(ctx, ReturnCompleteActivity.class);
        intent.putExtra("logisticsSent", logisticsSent);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra reads as false, so the page then shows the submitted-return texts.
        boolean logisticsSent = getIntent().getBooleanExtra("logisticsSent", false);
        setHeadTitle(logisticsSent ? "物流已提交" : "退货已提交");
        tv_complete.setText(logisticsSent ? "物流信息已提交，仓库收货后为您退款" : "退货申请已提交，请等待审核");
    }

    @Event(R.id.bt_return_list)
    private void toReturnList(View v) {
        // Back to the return list already on the stack, which then loads anew.
        startActivity(new Intent(ctx, ReturnListActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        // finish drops this screen. CLEAR_TOP also closes anything stacked above the existing
        // ReturnListActivity.
        finish();
    }
}
