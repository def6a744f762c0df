/*
 * Hosts the repayment screen, placing P2PRepaymentFragment in fl_repayment and passing it the
 * isXiMu flag from the intent.
 */
package com.calnotro.facai.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.calnotro.facai.R;
import com.calnotro.facai.common.BaseActivity;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.activity_p2p_repayment)
public class P2PRepaymentActivity extends BaseActivity {

    private boolean isXiMu = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        isXiMu = getIntent().getBooleanExtra("isXiMu", false);
        // On recreation the fragment manager restores the existing fragment, so this check
        // prevents a second one from being added.
        if (getSupportFragmentManager().findFragmentById(R.id.fl_repayment) == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.fl_repayment, P2PRepaymentFragment.newInstance(isXiMu))
                    .commit();
        }
    }

    public static void toThis(Context context, boolean isXiMu) {
        Intent intent = new Intent(context, P2PRepaymentActivity.class);
        intent.putExtra("isXiMu", isXiMu);
        context.startActivity(intent);
    }

}
