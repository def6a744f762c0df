/*
 * Bottom sheet that lists claimable tickets and lets the user claim one ticket or all of them.
 * setCtx must be given a BaseActivity before show, because every request casts ctx to open and
 * close the wait indicator. show starts loadData, which fetches the list, sizes the ListView and
 * builds a TicketAdapter that is handed this dialog. userGetTicket claims one item and redraws its
 * row, and the claim-all button calls get_onkey, which closes the sheet on success. hide refreshes
 * the app's cart count each time it closes the sheet.
 */
package com.calnotro.facai.widget;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.google.gson.reflect.TypeToken;
import com.calnotro.facai.App;
import com.calnotro.facai.R;
import com.calnotro.facai.adapter.TicketAdapter;
import com.calnotro.facai.bean.CommonResp;
import com.calnotro.facai.bean.DataResp;
import com.calnotro.facai.bean.TicketAllData;
import com.calnotro.facai.bean.TicketAllDataItem;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.GetTicketDataParams;
import com.calnotro.facai.http.GetTicketOneKeyParams;
import com.calnotro.facai.http.GetTicketParams;
import com.calnotro.facai.utils.JsonUtils;
import com.calnotro.facai.utils.ScreenUtils;
import com.calnotro.facai.utils.ToastUtils;

import java.util.List;

import org.xutils.x;

public class GetTicketDialog extends BaseBottomDialog {

    /**
     * Must be a BaseActivity, set through setCtx; the methods here read their context only from
     * this field.
     */
    private Context ctx;

    /**
     * Built only when the list loads with at least one ticket, and null until then.
     */
    private TicketAdapter adapter;
    /**
     * The same list object the adapter shows, so changing an item here changes its row once
     * notifyDataSetChanged runs.
     */
    private List<TicketAllDataItem> tickets;
    private ListView lv_ticket;

    private void get_onkey() {
        ((BaseActivity) ctx).showWait();
        x.http().get(new GetTicketOneKeyParams(), new EmptyCallback<String>() {
            @Override
            public void onSuccess(String json) {
                CommonResp resp = JsonUtils.fromJson(json, CommonResp.class);
                // On an incorrect response nothing is shown here and the sheet stays open.
                if (resp.isCorrect()) {
                    ToastUtils.showToast("领取完成");
                    // Uses hide rather than dismiss so the cart count is refreshed after the bulk
                    // claim.
                    hide();
                }
            }

            @Override
            public void onFinished() {
                ((BaseActivity) ctx).hideWait();
            }
        });
    }

    @Override
    public void bindView(View view) {
        TextView tv_all = view.findViewById(R.id.tv_all);
        tv_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                get_onkey();
            }
        });
        view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        lv_ticket = view.findViewById(R.id.lv_ticket);
    }

    @Override
    public float getDimAmount() {
        return 0.4f;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.dialog_ticket_list;
    }

    /**
     * Used by the close icon and by the bulk claim; App.refreshCartNum runs right after dismiss.
     */
    public void hide() {
        dismiss();
        App.refreshCartNum();
    }

    public void loadData() {
        ((BaseActivity) ctx).showWait();
        // Sends the fixed arguments 1 and 50, so only what the server returns for them gets
        // listed.
        GetTicketDataParams params = new GetTicketDataParams(1, 50);
        x.http().get(params, new EmptyCallback<String>(true) {
            @Override
            public void onSuccess(String json) {
                DataResp<TicketAllData> resp = JsonUtils.fromJson(json, new TypeToken<DataResp<TicketAllData>>() {
                }.getType());
                if (resp.isCorrect()) {
                    tickets = resp.data.items;
                    // With a null or empty list, the ListView keeps its layout height and gets no
                    // adapter.
                    if (tickets != null && tickets.size() > 0) {
                        // row height follows the 701:214 ticket image; list height is capped at 3/5 of the screen
                        int padding = ScreenUtils.dp2px(10);
                        // Worked example: a 1080px-wide screen where 10dp is 30px gives (1080 -
                        // 60) * 214 / 701 = 311 by integer division, plus 30, so each row is
                        // 341px.
                        int item_height = (ScreenUtils.getScreenWidth() - padding * 2) * 214 / 701 + padding;
                        // The last row has no gap under it, hence one padding less. With 3 tickets
                        // this gives 341 * 3 - 30 = 993px, under a 2340px screen's cap of 1404.
                        // With 5 tickets it gives 1675, so the 1404 cap applies and the list
                        // scrolls.
                        lv_ticket.getLayoutParams().height = Math.min(item_height * tickets.size() - padding, ScreenUtils.getScreenHeight() * 3 / 5);
                        adapter = new TicketAdapter(GetTicketDialog.this, tickets);
                        lv_ticket.setAdapter(adapter);
                    }
                }
            }

            @Override
            public void onFinished() {
                ((BaseActivity) ctx).hideWait();
            }
        });
    }

    public void setCtx(Context context) {
        ctx = context;
    }

    @Override
    public void show(@NonNull FragmentManager manager) {
        super.show(manager);
        // Each show fetches the list again from the server.
        loadData();
    }

    public void userGetTicket(final TicketAllDataItem item) {
        ((BaseActivity) ctx).showWait();
        // Claims by the item's SysNo, and uses POST where the list and bulk requests use GET.
        GetTicketParams params = new GetTicketParams(item.SysNo);
        x.http().post(params, new EmptyCallback<String>(true) {
            @Override
            public void onSuccess(String json) {
                CommonResp resp = JsonUtils.fromJson(json, CommonResp.class);
                if (resp.isCorrect()) {
                    // Marks the same object the adapter holds, so the redraw shows it as claimed
                    // without reloading the list.
                    item.IsPickUp = true;
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFinished() {
                ((BaseActivity) ctx).hideWait();
            }
        });
    }
}
