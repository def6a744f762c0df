/*
 * Lists goods page by page from FdbGoodListParams in a ListView with pull-to-refresh and
 * load-more. The page field is shared by both gestures: refresh resets it to 1 and clears the list
 * on success, while load-more increments it before the request and reverts it if nothing loaded.
 * Each row shows an image, name and price, and its button opens FdbGoodSettingActivity with that
 * goods_id. onViewCreated wires the views and then loads the first page.
 */
package com.calnotro.facai.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.google.gson.reflect.TypeToken;
import com.calnotro.facai.R;
import com.calnotro.facai.bean.FdbGoodItem;
import com.calnotro.facai.bean.FdbResp;
import com.calnotro.facai.common.BaseFragment;
import com.calnotro.facai.common.ImageLoader;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.FdbGoodListParams;
import com.calnotro.facai.utils.FormatUtils;
import com.calnotro.facai.utils.JsonUtils;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;

@ContentView(R.layout.fragment_fdb_good_list)
public class FDBGoodListFragment extends BaseFragment {
    @ViewInject(R.id.ptr_fdbgoodlist)
    private PtrClassicFrameLayout ptr_fdbgoodlist;
    @ViewInject(R.id.lv_fdbgoodlist)
    private ListView lv_fdbgoodlist;
    /**
     * Read directly by FdbGoodAdapter, which has no list of its own.
     */
    private ArrayList<FdbGoodItem> datas;
    private FdbGoodAdapter adapter;
    private int page = 1;

    private void initView() {
        //下拉刷新
        ptr_fdbgoodlist.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                page = 1;
                loadData(true);
            }
        });
        //上拉加载更多
        ptr_fdbgoodlist.setLoadMoreEnable(true);
        ptr_fdbgoodlist.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                page++;
                loadData(false);
            }
        });

        datas = new ArrayList<>();
        adapter = new FdbGoodAdapter();
        lv_fdbgoodlist.setAdapter(adapter);
    }


    private void loadData(final boolean needClear) {
        FdbGoodListParams params = new FdbGoodListParams(page);
        showWait();
        x.http().get(params, new EmptyCallback(true) {
            // Set only on a correct response, then read in onFinished.
            private boolean loaded;

            @Override
            public void onSuccess(String result) {
                // The TypeToken keeps the nested generic type so the element type survives
                // parsing; a plain class would lose ArrayList<FdbGoodItem>.
                TypeToken<FdbResp<ArrayList<FdbGoodItem>>> token = new TypeToken<FdbResp<ArrayList<FdbGoodItem>>>() {
                };
                FdbResp<ArrayList<FdbGoodItem>> resp = JsonUtils.fromJson(result, token.getType());
                if (resp.isCorrect()) {
                    loaded = true;
                    if (needClear) datas.clear();
                    // The end of data is detected only by an empty or missing page, so the last
                    // full page still allows one more request.
                    if (resp.data != null && resp.data.size() > 0) {
                        datas.addAll(resp.data);
                    } else {
                        setHasMore(false);
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFinished() {
                // A failed load-more steps the page back; refreshes and the first load pass
                // needClear true, so page stays at 1 for them.
                if (!needClear && !loaded) page--;
                hideWait();
                ptr_fdbgoodlist.refreshComplete();
                ptr_fdbgoodlist.loadMoreComplete(hasMore());
            }
        });
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        loadData(true);
    }

    class FdbGoodAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return datas == null ? 0 : datas.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        //砍价商品列表
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;

            // Rows are recycled: a new row gets its holder fields injected once and stored as the
            // tag, and a reused row takes the holder back from that tag.
            if (view == null) {
                holder = new ViewHolder();
                view = View.inflate(ctx, R.layout.item_fdb_goods, null);
                x.view().inject(holder, view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            final FdbGoodItem item = datas.get(i);
            ImageLoader.loadImageWithAltDefaults(ctx, holder.iv_good, item.goods_pic);
            holder.tv_good.setText(item.goods_name);
            // The price is formatted by FormatUtils and prefixed with the yuan sign.
            holder.tv_price.setText("¥" + FormatUtils.formatDecimal(item.price));
            // The listener is replaced on every bind so a recycled row opens its current item.
            holder.tv_tobargain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FdbGoodSettingActivity.toThis(ctx, item.goods_id);
                }
            });
            return view;
        }
    }


    /**
     * Fields are filled by x.view().inject in getView.
     */
    class ViewHolder {
        @ViewInject(R.id.iv_good)
        private ImageView iv_good;
        @ViewInject(R.id.tv_good)
        private TextView tv_good;
        @ViewInject(R.id.tv_price)
        private TextView tv_price;
        @ViewInject(R.id.tv_tobargain)
        private TextView tv_tobargain;

    }

}
