/*
 * Hosts a WebFragment that shows a contract page and carries loan, days, money, interest and order
 * values for the success screen. When the title extra is empty, the fragment is asked to set the
 * title itself. When isXiMu is true, finishing posts ContractCloseEvent on the app event bus and
 * opens PayP2PSuccessActivity with the stored values.
 */
package com.calnotro.facai.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.calnotro.facai.App;
import com.calnotro.facai.R;
import com.calnotro.facai.common.BaseActivity;

import event.ContractCloseEvent;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.activity_fragment_detail)
public class P2PContractActivity extends BaseActivity {

    private WebFragment web;
    /**
     * Set only when the title extra is empty; it is passed to WebFragment.newInstance.
     */
    private boolean needSetTitle = false;

    private int loan;
    private String days;
    private String money;
    private String inte;
    private String order;
    private boolean isXiMu;

    /**
     * Puts every argument into an extra; onCreate reads them back into the fields.
     */
    public static void toThis(Context ctx, int loan, String title, String url, String days, String money, String inte, String order, boolean isXiMu) {
        Intent intent = new Intent(ctx, P2PContractActivity.class);
        intent.putExtra("loan", loan);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.putExtra("days", days);
        intent.putExtra("money", money);
        intent.putExtra("inte", inte);
        intent.putExtra("order", order);
        intent.putExtra("isXiMu", isXiMu);
        ctx.startActivity(intent);
    }

    @Override
    public void finish() {
        super.finish();

        // isXiMu and the values passed on are read in onCreate, and isXiMu defaults to false.
        if (isXiMu) {
            App.eventBus.post(new ContractCloseEvent());
            PayP2PSuccessActivity.toThis(ctx, loan, days, money, inte, order);
        }
    }

    @Override
    public void onBackClick(View v) {
        super.onBackClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String title = getIntent().getStringExtra("title");
        String url = getIntent().getStringExtra("url");
        // loan defaults to 0 when the extra is absent.
        loan = getIntent().getIntExtra("loan", 0);
        days = getIntent().getStringExtra("days");
        money = getIntent().getStringExtra("money");
        inte = getIntent().getStringExtra("inte");
        order = getIntent().getStringExtra("order");
        isXiMu = getIntent().getBooleanExtra("isXiMu", false);

        if (!TextUtils.isEmpty(title))
            super.setHeadTitle(title);
        else
            needSetTitle = true;

        web = WebFragment.newInstance(url, needSetTitle);

        // Puts the web fragment into frag_container, replacing any fragment already there.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frag_container, web)
                .commit();
    }

    /**
     * Finishes the activity, then posts the close event and opens the success screen whatever
     * isXiMu holds.
     */
    public void signOver() {
        finish();
        App.eventBus.post(new ContractCloseEvent());
        PayP2PSuccessActivity.toThis(ctx, loan, days, money, inte, order);
    }
}
