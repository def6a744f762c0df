/*
 * On every resume, requests the wallet header and the current tab's latest entries and feeds both
 * into one WalletAdapter. changeState switches the tab and reloads only the entries. The two
 * requests run independently. The header reaches the adapter through setWallet and the rows
 * through setItems. The right header text opens the full log list.
 */
package com.calnotro.facai.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.calnotro.facai.R;
import com.calnotro.facai.adapter.WalletAdapter;
import com.calnotro.facai.bean.DataResp;
import com.calnotro.facai.bean.WalletLogListResp;
import com.calnotro.facai.bean.WalletResp;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.WalletLogListParams;
import com.calnotro.facai.http.WalletParams;
import com.calnotro.facai.utils.JsonUtils;
import com.google.gson.reflect.TypeToken;

import config.ApiConfig;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 我的钱包: the wallet header, the all/income/expenditure tabs and the latest entries of the chosen
 * tab; the full list is WalletLogListActivity.
 */
@ContentView(R.layout.activity_wallet)
public class WalletActivity extends BaseActivity {
    @ViewInject(R.id.lv_wallet)
    private ListView lv_wallet;
    private WalletAdapter adapter;
    /**
     * 1 all, 2 income, 3 expenditure, as WalletLogListActivity's ALL/IN/OUT.
     */
    private int state = WalletLogListActivity.ALL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeadTitle("我的钱包");
        setRightText("明细");
        // The adapter is built once; each load only replaces its data.
        adapter = new WalletAdapter(ctx, true);
        adapter.setState(state);
        lv_wallet.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every return, so a recharge or a withdrawal shows at once.
        loadWallet();
        // Only loadLogs shows the wait dialog; loadWallet updates the header quietly.
        loadLogs();
    }

    @Override
    public void onRightClick(View v) {
        WalletLogListActivity.toThis(ctx, false);
    }

    public void showHelp() {
        WebViewActivity.toThis(ctx, "钱包说明", ApiConfig.AgreementUrls.getWalletHelpUrl());
    }

    /**
     * Saving the tab in state makes the next onResume reload keep it. The adapter learns the tab
     * before the entries are fetched.
     */
    public void changeState(int state) {
        this.state = state;
        adapter.setState(state);
        loadLogs();
    }

    /**
     * A failed or incorrect answer leaves the header as it was.
     */
    private void loadWallet() {
        x.http().get(new WalletParams(), new EmptyCallback(true) {
            @Override
            public void onSuccess(String result) {
                DataResp<WalletResp> resp = JsonUtils.fromJson(result, new TypeToken<DataResp<WalletResp>>() {
                }.getType());
                if (resp.isCorrect()) adapter.setWallet(resp.data);
            }
        });
    }

    private void loadLogs() {
        showWait();
        x.http().get(new WalletLogListParams(state, -1, 1, 20), new EmptyCallback(true) {
            @Override
            public void onSuccess(String result) {
                // Unlike loadWallet there is no isCorrect check: the parsed items go straight to
                // the adapter.
                adapter.setItems(JsonUtils.fromJson(result, WalletLogListResp.class).items);
            }

            @Override
            public void onFinished() {
                // Kept in onFinished so the wait dialog closes after both success and failure.
                hideWait();
            }
        });
    }
}
