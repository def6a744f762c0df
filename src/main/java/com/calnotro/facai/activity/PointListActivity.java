/*
 * Shows the user's point history as a paged list with three tabs selected by ALL, IN and OUT, each
 * backed by its own item list and page counter. The radio buttons call changePointState, which
 * points the single PointAdapter at the chosen list and loads its first page if that list is still
 * untouched. loadData requests the current page for the current tab and appends the result to the
 * list that was on screen when the request started. Scrolling near the end calls loadMore, which
 * bumps that tab's page and loads again. The adapter shows one blank row for an empty list once no
 * request for it is running.
 */
package com.calnotro.facai.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calnotro.facai.R;
import com.calnotro.facai.bean.DataResp;
import com.calnotro.facai.bean.PointItem;
import com.calnotro.facai.bean.QueryPointData;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.GetPointParams;
import com.calnotro.facai.utils.FormatUtils;
import com.calnotro.facai.utils.JsonUtils;
import com.calnotro.facai.widget.CustomDialog;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_pointlist)
public class PointListActivity extends BaseActivity {
    /**
     * Tab codes; the same value is sent as the third GetPointParams argument and also selects the
     * local list and page counter.
     */
    public static final int ALL = 0;
    public static final int IN = 1;
    public static final int OUT = 2;

    @ViewInject(R.id.rb_all)
    private RadioButton rb_all;
    @ViewInject(R.id.rb_in)
    private RadioButton rb_in;
    @ViewInject(R.id.rb_out)
    private RadioButton rb_out;
    @ViewInject(R.id.lv_point)
    private ListView lv_point;

    /**
     * Which tab is shown; changed only through changePointState.
     */
    private int pointState = ALL;

    /**
     * Per-tab number of the last page requested, starting at 1; loadMore increments it before a
     * request and a failed request decrements it again.
     */
    private int allPage = 1;
    private int inPage = 1;
    private int outPage = 1;
    /**
     * Starts false, so scrolling cannot page until a first page arrives non-empty or a tab change
     * sets it to true; an empty page sets it back to false.
     */
    private boolean hasMoreData;
    /**
     * Page size sent with every request.
     */
    private final int size = 10;
    private PointAdapter adapter;

    /**
     * One list per tab; each keeps its loaded items across tab switches, and a response always
     * appends to the list it was requested for.
     */
    private ArrayList<PointItem> allList = new ArrayList<>();
    private ArrayList<PointItem> inList = new ArrayList<>();
    private ArrayList<PointItem> outList = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeadTitle("我的纺币");
        setRightImage(R.drawable.point_home);

        // The adapter starts on allList to match the initial ALL state.
        adapter = new PointAdapter(ctx);
        adapter.setData(allList);
        lv_point.setAdapter(adapter);

        lv_point.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Fires when the last visible position is one before the adapter's count, e.g.
                // count 10, first visible 3 and 6 visible give 9; only equality counts, so a fling
                // that lands past that point does not page.
                if (firstVisibleItem + visibleItemCount == adapter.getCount() - 1) {
                    // The loading check stops a second request for the shown tab while one is
                    // still running.
                    if (hasMoreData && !adapter.loading) {
                        loadMore();
                    }
                }
            }
        });

        // Checking before the listeners are attached keeps this initial selection from calling
        // changePointState.
        rb_all.setChecked(pointState == ALL);
        rb_in.setChecked(pointState == IN);
        rb_out.setChecked(pointState == OUT);
        rb_all.setOnCheckedChangeListener(listener);
        rb_in.setOnCheckedChangeListener(listener);
        rb_out.setOnCheckedChangeListener(listener);

        // Loads page 1 of the ALL list; the other tabs load only when first selected.
        loadData();
    }

    CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Unchecking fires this callback too; only the newly checked button acts.
            if (isChecked) {
                int id = buttonView.getId();
                switch (id) {
                    case R.id.rb_all:
                        changePointState(ALL);
                        break;
                    case R.id.rb_in:
                        changePointState(IN);
                        break;
                    case R.id.rb_out:
                        changePointState(OUT);
                        break;
                }
            }
        }
    };

    private void changePointState(int newState) {
        // Returning early also absorbs the callback that the setChecked calls below fire for the
        // button that is already selected.
        if (newState == pointState) {
            return;
        }

        pointState = newState;
        // Clears a loading flag left by the previous tab, so the adapter reflects the new list
        // until loadData sets the flag again.
        adapter.setLoading(false);
        switch (pointState) {
            case IN:
                adapter.setData(inList);
                // Only an untouched tab (page 1, no items) fetches; a tab loaded before just shows
                // its kept items. ALL never fetches here because onCreate already loaded it.
                if (inPage == 1 && inList.size() == 0) {
                    loadData();
                }
                break;
            case OUT:
                adapter.setData(outList);
                if (outPage == 1 && outList.size() == 0) {
                    loadData();
                }
                break;
            case ALL:
                adapter.setData(allList);
                break;

        }

        // Keeps the buttons in step with the state when the change did not come from a button
        // click.
        rb_all.setChecked(pointState == ALL);
        rb_in.setChecked(pointState == IN);
        rb_out.setChecked(pointState == OUT);
        // Lets the new tab page on scroll even if another tab ran out of data.
        hasMoreData = true;
    }

    private int getPage(int pointState) {
        switch (pointState) {
            case ALL: return allPage;
            case IN: return inPage;
            case OUT: return outPage;
        }
        // Fallback for a state that matches no tab.
        return 1;
    }

    private void loadData() {
        GetPointParams params = new GetPointParams(getPage(pointState), size, pointState);
        // Captured so the response lands in the list that was requested, even if the user switches
        // tabs before it returns.
        final List<PointItem> target = adapter.getData();
        final int state = pointState;
        adapter.setLoading(true);
        x.http().get(params, new EmptyCallback(true) {
            // Set only on a correct response; onFinished uses it to detect a failed or rejected
            // load.
            private boolean loaded;

            @Override
            public void onSuccess(String s) {
                DataResp<QueryPointData> dataResp = JsonUtils.fromJson(s, new TypeToken<DataResp<QueryPointData>>(){}.getType());
                // A response that is not correct appends nothing, leaves hasMoreData as it was,
                // and lets onFinished roll the page back.
                if (dataResp.isCorrect()) {
                    loaded = true;
                    target.addAll(dataResp.data.PageData.items);
                    adapter.notifyDataSetChanged();
                    // hasMoreData belongs to the tab on screen, so a late response for another tab
                    // must not change it.
                    if (target == adapter.getData()) {
                        hasMoreData = dataResp.data.PageData.items.size() > 0;
                    }
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // A failed load-more gives its page back, so the next one asks for it again.
                if (!loaded && getPage(state) > 1) {
                    switch (state) {
                        case ALL: allPage--; break;
                        case IN: inPage--; break;
                        case OUT: outPage--; break;
                    }
                }
                // For the same reason, the loading flag is cleared only when this request's list
                // is still the one shown.
                if (target == adapter.getData()) {
                    adapter.setLoading(false);
                }
            }
        });
    }

    private void loadMore() {
        // Advances the counter that getPage reads for the current tab, e.g. inPage 2 becomes 3 and
        // loadData then asks for page 3.
        switch (pointState) {
            case ALL: allPage++; break;
            case IN: inPage++; break;
            case OUT: outPage++; break;
        }
        loadData();
    }

    @Override
    public void onRightClick(View v) {
        MainActivity.toThis(ctx, 0);
    }

    /**
     * Row views cached on an item row's tag so a recycled row skips the findViewById calls.
     */
    private static class ViewHolder {
        TextView tv_date;
        TextView tv_from;
        TextView tv_tag;
        TextView tv_num;
        ImageView iv_point;
    }

    /**
     * Displays whichever tab list setData gave it; the activity appends to that same list and then
     * calls notifyDataSetChanged.
     */
    private static class PointAdapter extends BaseAdapter {
        private List<PointItem> points;
        private Context ctx;
        // True while a page request for the list on screen runs, so an empty list shows the
        // empty-state row only once its request has been answered.
        private boolean loading;

        public PointAdapter(Context ctx) {
            this.ctx = ctx;
        }

        @Override
        public int getCount() {
            // An empty or null list gives 0 rows while loading and 1 row, the blank view,
            // afterwards; e.g. a tab just switched to with nothing loaded shows no rows until its
            // first response ends.
            return points == null || points.size() == 0 ? (loading ? 0 : 1) : points.size();
        }

        public List<PointItem> getData() {
            return points;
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
            // The blank row gets no tag, so the check below never reuses it as an item row.
            if (position == 0 && (points == null || points.size() == 0)) {
                View blank_view = LayoutInflater.from(ctx).inflate(R.layout.blank_point_list, null, false);
                // Its tv_home view closes the activity; ctx must be the hosting BaseActivity for
                // the cast to succeed.
                blank_view.findViewById(R.id.tv_home).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((BaseActivity)ctx).finish();
                    }
                });
                return blank_view;
            }
            ViewHolder holder;
            // Inflates a new row when there is nothing to recycle or the recycled view is the
            // untagged blank row.
            if (convertView == null || convertView.getTag() == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(ctx).inflate(R.layout.item_point, null, false);
                holder.iv_point = convertView.findViewById(R.id.iv_point);
                holder.tv_from = convertView.findViewById(R.id.tv_from);
                holder.tv_date = convertView.findViewById(R.id.tv_date);
                holder.tv_tag = convertView.findViewById(R.id.tv_tag);
                holder.tv_num = convertView.findViewById(R.id.tv_num);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final PointItem item = points.get(position);
            holder.tv_date.setText(FormatUtils.formatTimestamp(item.OpDateTime));
            holder.tv_from.setText(item.SourceDetail);
            // ChangeType 1 is shown as a gain with a plus sign in orange; any other value as a
            // minus in green.
            if (item.ChangeType == 1) {
                holder.tv_num.setText("+" + item.ChangeValue);
                holder.tv_num.setTextColor(ctx.getResources().getColor(R.color.orange));
            } else {
                holder.tv_num.setText("-" + item.ChangeValue);
                holder.tv_num.setTextColor(Color.parseColor("#03c603"));
            }
            // Values not listed here, such as 10, change neither the icon nor the tag.
            switch (item.SourceType) {
                case 0:
                    holder.iv_point.setImageResource(R.drawable.point_type_retrn_from_abort);
                    holder.tv_tag.setText("作废订单退回");
                    break;
                case 1:
                    holder.iv_point.setImageResource(R.drawable.point_type_signin);
                    holder.tv_tag.setText("签到");
                    break;
                case 2:
                    holder.iv_point.setImageResource(R.drawable.point_type_send_order);
                    holder.tv_tag.setText("订单送积分");
                    break;
                case 3:
                    holder.iv_point.setImageResource(R.drawable.point_type_cash_out);
                    holder.tv_tag.setText("订单积分抵现");
                    break;
                case 4:
                    holder.iv_point.setImageResource(R.drawable.point_type_manual_modify);
                    holder.tv_tag.setText("手动修改");
                    break;
                case 5:
                    holder.iv_point.setImageResource(R.drawable.point_type_reject_clear);
                    holder.tv_tag.setText("清零");
                    break;
                case 6:
                    holder.iv_point.setImageResource(R.drawable.point_type_fee_patch);
                    holder.tv_tag.setText("运费补贴");
                    break;
                case 7:
                    holder.iv_point.setImageResource(R.drawable.point_type_other_recharge);
                    holder.tv_tag.setText("其它充值");
                    break;
                case 8:
                    holder.iv_point.setImageResource(R.drawable.point_type_bind_other_recharge);
                    holder.tv_tag.setText("绑定其它帐户");
                    break;
                case 9:
                    holder.iv_point.setImageResource(R.drawable.point_type_reject_patch);
                    holder.tv_tag.setText("退货补贴");
                    break;
                case 11:
                    holder.iv_point.setImageResource(R.drawable.point_type_super_return);
                    holder.tv_tag.setText("超级会员返利");
                    break;
            }
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only SourceType 9 rows whose Remark contains a full-width colon open a
                    // dialog; clicks on other rows do nothing.
                    if (item.SourceType == 9 && !TextUtils.isEmpty(item.Remark) &&
                            item.Remark.contains("：")) {
                        CustomDialog.Builder builder = new CustomDialog.Builder(ctx);
                        // Splits Remark at the first full-width colon and the first comma after
                        // it, e.g. "X：A1,Y" gives order number "A1" and reason "Y"; without a
                        // comma the order number runs to the end and the reason is empty.
                        int colon = item.Remark.indexOf('：');
                        int comma = item.Remark.indexOf(',', colon + 1);
                        String orderSn = item.Remark.substring(colon + 1, comma < 0 ? item.Remark.length() : comma);
                        String reason = comma < 0 ? "" : item.Remark.substring(comma + 1);
                        String content = String.format("退货单号：%s\n补贴纺币：+%d\n补贴原因：%s",
                                orderSn, item.ChangeValue,reason);
                        builder.setMessage(content, Gravity.LEFT)
                                .setNegative(ContextCompat.getColor(ctx, R.color.blue), 0)
                                .setNegativeButton("知道了", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        builder.create().show();
                    }
                }
            });
            return convertView;
        }

        /**
         * Keeps the caller's list itself, not a copy, so later appends by loadData appear after a
         * notify.
         */
        public void setData(List<PointItem> data) {
            points = data;
            notifyDataSetChanged();
        }

        /**
         * Redraws on each call, since getCount depends on this flag.
         */
        public void setLoading(boolean loading) {
            this.loading = loading;
            notifyDataSetChanged();
        }
    }
}
