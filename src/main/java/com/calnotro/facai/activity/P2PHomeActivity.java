/*
 * Loan management list screen. onCreate attaches a LoanListAdapter, loadData fetches the list and
 * hands it to the adapter, and once the request ends the two-page guide popups are shown on first
 * use.
 */
package com.calnotro.facai.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.gson.reflect.TypeToken;
import com.calnotro.facai.R;
import com.calnotro.facai.adapter.LoanListAdapter;
import com.calnotro.facai.bean.DataResp;
import com.calnotro.facai.bean.P2PData;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.P2PHomeParams;
import com.calnotro.facai.utils.JsonUtils;
import com.calnotro.facai.utils.PopupUtils;
import com.calnotro.facai.utils.SharedPrefs;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_p2p_home)
public class P2PHomeActivity extends BaseActivity {
    @ViewInject(R.id.lv_p2plist)
    private ListView lv_p2plist;
    private LoanListAdapter adapter;

    private void loadData() {
        P2PHomeParams params = new P2PHomeParams();
        showWait();
        // onFinished runs after success or failure, so the wait indicator is always hidden and the
        // guide check always happens, even when loading fails.
        x.http().get(params, new EmptyCallback(true) {
            @Override
            public void onSuccess(String response) {
                DataResp<P2PData> loan = JsonUtils.fromJson(response, new TypeToken<DataResp<P2PData>>() {
                }.getType());
                // Only a correct response reaches the adapter; otherwise the list keeps its
                // current contents.
                if (loan.isCorrect()) {
                    adapter.setP2pData(loan.data);
                }
            }

            @Override
            public void onFinished() {
                hideWait();
                showGuide();
            }
        });
    }

    /**
     * The p2p_guide flag lets this show only while the stored flag is unset. pop1 shows first, and
     * its close listener shows pop2, so the pages appear in order. The flag is saved right after
     * pop1 appears, so leaving before the second page still marks the guide as seen.
     */
    private void showGuide() {
        boolean showed = (boolean) SharedPrefs.getValue("p2p_guide", false);
        if (!showed) {
            View guide1 = View.inflate(ctx, R.layout.banner_p2p_home1, null);
            View guide2 = View.inflate(ctx, R.layout.banner_p2p_home2, null);
            final PopupWindow pop2 = PopupUtils.createPopup(ctx, guide2, null);
            PopupWindow pop1 = PopupUtils.createPopup(ctx, guide1, new PopupUtils.PopupCloseListener() {
                @Override
                public void onClose() {
                    pop2.showAtLocation(guide2, Gravity.BOTTOM, 0, 0);
                }
            });
            pop1.showAtLocation(guide1, Gravity.BOTTOM, 0, 0);
            SharedPrefs.putValue("p2p_guide", true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeadTitle("贷款管理");
        // The adapter is set before loadData, so the success callback always has one to fill.
        adapter = new LoanListAdapter(ctx);
        lv_p2plist.setAdapter(adapter);
        loadData();
    }
}
