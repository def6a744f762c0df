/*
 * Shows the user's past complaints in a paged list with pull-to-refresh and load-more. Both
 * gestures and the first load go through loadData. It fetches one page of size items for the
 * current page number and either replaces the suggestions list or appends to it; the adapter reads
 * that list directly. The page counter is shared state: refresh resets it to 1, load-more raises
 * it before requesting, and a failed load-more moves it back.
 */
package com.calnotro.facai.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.google.gson.reflect.TypeToken;
import com.calnotro.facai.R;
import com.calnotro.facai.adapter.ImageUrlAdapter;
import com.calnotro.facai.bean.DataResp;
import com.calnotro.facai.bean.SuggestionData;
import com.calnotro.facai.bean.SuggestionItem;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.http.ComplainHistoryParams;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_complainhistory)
public class ComplainHistoryActivity extends BaseActivity {
    @ViewInject(R.id.ptr_complain)
    private PtrClassicFrameLayout ptr_complain;
    @ViewInject(R.id.lv_complain)
    private ListView lv_complain;
    @ViewInject(R.id.ll_empty_complain)
    private LinearLayout ll_empty_complain;

    private ComplainHistoryAdapter adapter;
    /**
     * Backing list for the adapter. It holds every page loaded since the last refresh, in the
     * order received.
     */
    private List<SuggestionItem> suggestions;
    /**
     * Page number of the most recent request, starting at 1.
     */
    private int page = 1;
    private final int size = 10;


    @Event(R.id.iv_complain_back)
    private void toback(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeadTitle("历史记录");
        setFoot(-1);
        suggestions = new ArrayList<>();
        // A refresh replaces the list, so it starts again from page 1 with clear set.
        ptr_complain.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                page = 1;
                loadData(true);
            }
        });
        ptr_complain.setLoadMoreEnable(true);
        // Load-more appends. The counter is raised first so that loadData requests the next page.
        ptr_complain.setOnLoadMoreListener(new com.chanven.lib.cptr.loadmore.OnLoadMoreListener() {
            @Override
            public void loadMore() {
                page++;
                loadData(false);
            }
        });
        adapter = new ComplainHistoryAdapter();
        lv_complain.setAdapter(adapter);
        // The first load appends into the empty list, so clear is not needed.
        loadData(false);
    }

    private void loadData(final boolean clear) {
        final ComplainHistoryParams params = new ComplainHistoryParams(page, size);
        // Records the page this request asked for, because page may change before the callback
        // runs.
        final int requested = page;
        // A one-element array lets the anonymous callback record success in a local that must be
        // final.
        final boolean[] loaded = {false};
        showWait();
        x.http().get(params, new EmptyCallback(true) {
            @Override
            public void onSuccess(String json) {
                TestService.sendInfo(params, json);

                DataResp<SuggestionData> list = JsonUtils.fromJson(json, new TypeToken<DataResp<SuggestionData>>() {
                }.getType());
                if (list.isCorrect()) {
                    loaded[0] = true;
                    // A refresh clears the list only after the new page has arrived, so a failed
                    // refresh keeps the old rows.
                    if (clear) suggestions.clear();
                    suggestions.addAll(list.data.items);
                    adapter.notifyDataSetChanged();
                    // More pages remain while fewer items are held than the server total. With 20
                    // held and totalitems 25, hasMore is true; at 25 it turns false.
                    setHasMore(suggestions.size() < list.data.totalitems);
                }
            }

            @Override
            public void onFinished() {
                // Runs after success or failure. It stops both indicators and shows the empty view
                // whenever no items are held. A failed load-more steps the page counter back.
                if (!loaded[0] && !clear && requested > 1 && page == requested) page--;
                hideWait();
                ptr_complain.refreshComplete();
                // Passes hasMore as last set by setHasMore, so after a failure it keeps the
                // earlier value.
                ptr_complain.loadMoreComplete(hasMore());
                ll_empty_complain.setVisibility(suggestions.size() > 0 ? View.GONE : View.VISIBLE);
            }
        });
    }

    /**
     * Views are recycled through ViewHolder, so each optional section is set to visible or gone
     * explicitly on every bind. Leaving out either branch would show stale data from another row.
     */
    class ComplainHistoryAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return suggestions.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(ctx, R.layout.item_historycomplain, null);
                holder = new ViewHolder();
                holder.gv_complainitem = convertView.findViewById(R.id.gv_complainitem);
                holder.tv_complain_time = convertView.findViewById(R.id.tv_complain_time);
                holder.tv_complain_state = convertView.findViewById(R.id.tv_complain_state);
                holder.tv_complain_content = convertView.findViewById(R.id.tv_complain_content);
                holder.tv_handle_name = convertView.findViewById(R.id.tv_handle_name);
                holder.ll_handler = convertView.findViewById(R.id.ll_handler);
                holder.ll_imgs = convertView.findViewById(R.id.ll_imgs);
                holder.div_handler = convertView.findViewById(R.id.div_handler);
                holder.div_imgs = convertView.findViewById(R.id.div_imgs);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final SuggestionItem item = suggestions.get(position);
            holder.tv_complain_time.setText(item.SuggestTime);
            holder.tv_complain_content.setText(item.Content);
            if (!TextUtils.isEmpty(item.HandlePerson)) {
                holder.tv_handle_name.setText(item.HandlePerson);
                holder.ll_handler.setVisibility(View.VISIBLE);
                holder.div_handler.setVisibility(View.VISIBLE);
            } else {
                holder.ll_handler.setVisibility(View.GONE);
                holder.div_handler.setVisibility(View.GONE);
            }
            // A null or empty image list hides the image row and its divider.
            if (item.Imgs == null || item.Imgs.size() <= 0) {
                holder.ll_imgs.setVisibility(View.GONE);
                holder.div_imgs.setVisibility(View.GONE);
            } else {
                // A new ImageUrlAdapter is made on each bind, so the inner grid shows this item's
                // images.
                ImageUrlAdapter adapter = new ImageUrlAdapter(ctx, item.Imgs);
                holder.gv_complainitem.setAdapter(adapter);
                holder.ll_imgs.setVisibility(View.VISIBLE);
                holder.div_imgs.setVisibility(View.VISIBLE);
            }
            switch (item.Status) {
                case 0:    //待处理
                    holder.tv_complain_state.setText("待处理");
                    holder.tv_complain_state.setTextColor(getResources().getColor(R.color.state_default));
                    break;
                case 1:    //处理中
                    holder.tv_complain_state.setText("处理中");
                    holder.tv_complain_state.setTextColor(Color.parseColor("#f2a809"));
                    break;
                case 10:    //已处理
                    holder.tv_complain_state.setText("已处理");
                    holder.tv_complain_state.setTextColor(Color.parseColor("#06bf04"));
                    break;
            }
            // Set again on every bind, so a recycled row opens the images of its current item. The
            // tapped index i is passed on as the starting page.
            holder.gv_complainitem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    PhotoPageActivity.toThis(ctx, item.Imgs, i);
                }
            });
            return convertView;
        }

        class ViewHolder {
            GridView gv_complainitem;
            TextView tv_complain_time;
            TextView tv_complain_state;//0 1 10 待处理 处理中 已处理
            TextView tv_complain_content;
            TextView tv_handle_name;
            LinearLayout ll_handler;
            LinearLayout ll_imgs;
            View div_handler;
            View div_imgs;
        }
    }
}
