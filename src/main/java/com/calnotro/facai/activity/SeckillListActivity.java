/*
 * Pages flash-sale goods into one shared list. Pull-to-refresh resets page to 1 and replaces the
 * list; load-more raises page and appends. Both go through loadData. Its callback steps page back
 * when a load-more fails, and it tells the pull layout through hasMore whether more pages remain.
 * The adapter and the click listener read the same goods list, and prices are shown or hidden by
 * App.canSeePrice.
 */
package com.calnotro.facai.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.calnotro.facai.App;
import com.calnotro.facai.R;
import com.calnotro.facai.bean.DataResp;
import com.calnotro.facai.bean.GoodItem;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.common.ImageLoader;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.SeckillListParams;
import com.calnotro.facai.utils.JsonUtils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 限时秒杀: flash-sale goods, paged from 1; a row opens SeckillDetailActivity.
 */
@ContentView(R.layout.activity_seckill_list)
public class SeckillListActivity extends BaseActivity {
    @ViewInject(R.id.ptr_seckill)
    private PtrClassicFrameLayout ptr_seckill;
    @ViewInject(R.id.lv_seckill)
    private ListView lv_seckill;

    /**
     * The last requested page. loadMore raises it before the request, so onFinished has to undo
     * that when the request fails.
     */
    private int page = 1;
    /**
     * Shared by the adapter and the click listener, so a row position is an index into this list.
     */
    private final ArrayList<GoodItem> goods = new ArrayList<>();
    private SeckillAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeadTitle("限时秒杀");
        ptr_seckill.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Reset before loadData because SeckillListParams reads page when the request is
                // built.
                page = 1;
                loadData(true);
            }
        });
        ptr_seckill.setLoadMoreEnable(true);
        ptr_seckill.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                // Example: after page 2 this asks for page 3; if that fails, onFinished sets page
                // back to 2, so the next pull asks for 3 again.
                page++;
                loadData(false);
            }
        });
        adapter = new SeckillAdapter();
        lv_seckill.setAdapter(adapter);
        lv_seckill.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GoodItem item = goods.get(position);
                // Status 0 ended, 2 sold out: those rows stay here, as in MyCollectionActivity.
                if (item.secKillStatus != 0 && item.secKillStatus != 2) {
                    SeckillDetailActivity.toThis(ctx, item.secKillSysNo);
                }
            }
        });
        // Only the first load shows the wait dialog. Refresh and load-more rely on the pull
        // layout's own indicators, and onFinished calls hideWait after every load.
        showWait();
        loadData(true);
    }

    private void loadData(final boolean needClear) {
        x.http().get(new SeckillListParams(page), new EmptyCallback(true) {
            // Each loadData call creates a new callback, so this flag belongs to one request. It
            // turns true only on a correct answer.
            private boolean loaded;

            @Override
            public void onSuccess(String result) {
                DataResp<ArrayList<GoodItem>> resp = JsonUtils.fromJson(result, new TypeToken<DataResp<ArrayList<GoodItem>>>() {
                }.getType());
                if (resp.isCorrect()) {
                    loaded = true;
                    // The list is cleared only after a correct answer, so a failed refresh keeps
                    // the old rows on screen.
                    if (needClear) goods.clear();
                    // An empty page ends paging.
                    if (resp.data == null || resp.data.size() == 0) setHasMore(false);
                    else goods.addAll(resp.data);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFinished() {
                // A failed load-more steps the page back, so the next one asks for it again.
                if (!loaded && !needClear && page > 1) page--;
                hideWait();
                ptr_seckill.refreshComplete();
                // Passes hasMore(), which an empty correct page turned false above, so the layout
                // stops offering load-more.
                ptr_seckill.loadMoreComplete(hasMore());
            }
        });
    }

    /**
     * Reads goods directly; getItemId is just the position.
     */
    class SeckillAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return goods.size();
        }

        @Override
        public Object getItem(int position) {
            return goods.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Views are recycled. The image, name, price and state are rewritten on every call so
            // nothing from a previous row stays.
            if (convertView == null) convertView = View.inflate(ctx, R.layout.activity_seckill_list_item, null);
            GoodItem item = goods.get(position);
            ImageLoader.loadImageWithDefaults(ctx, (ImageView) convertView.findViewById(R.id.iv_good), item.ImgUrl);
            ((TextView) convertView.findViewById(R.id.tv_name)).setText(item.Name);
            // Prices only for audited users, as on the home seckill block.
            ((TextView) convertView.findViewById(R.id.tv_price)).setText(App.canSeePrice() ? "¥" + item.getSecKillPrice() : App.getPriceHiddenText());
            ((TextView) convertView.findViewById(R.id.tv_state)).setText(item.secKillStatus == 0 ? "已结束" : item.secKillStatus == 2 ? "已售罄" : "马上抢");
            return convertView;
        }
    }
}
