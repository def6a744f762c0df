/*
 * Shows the user's collected goods in a pull-to-refresh grid, loads them from the server a page at
 * a time, and lets the user delete an entry or open its detail page. The refresh, load-more and
 * delete paths share the page counter, the goods list and the total. Refresh resets page to 1 and
 * replaces the list. Load-more raises page first and rolls it back if the request fails. A
 * confirmed delete removes one item locally after the server accepts it. The inner adapter draws
 * rows through a cached view holder and sends taps back to the activity's delete and open methods.
 */
package com.calnotro.facai.activity;

import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.loadmore.GridViewWithHeaderAndFooter;
import com.calnotro.facai.R;
import com.calnotro.facai.bean.CommonResp;
import com.calnotro.facai.bean.GoodItem;
import com.calnotro.facai.bean.MyCollectionResp;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.common.ImageLoader;
import com.calnotro.facai.http.CollectListParams;
import com.calnotro.facai.http.CollectParams;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.utils.JsonUtils;
import com.calnotro.facai.utils.ScreenUtils;
import com.calnotro.facai.utils.SpanUtils2;
import com.calnotro.facai.widget.CustomDialog;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;

/**
 * 我的收藏
 */
@ContentView(R.layout.activity_mycollection)
public class MyCollectionActivity extends BaseActivity {

    @ViewInject(R.id.ptr_collect)
    private PtrClassicFrameLayout ptr_collect;
    @ViewInject(R.id.gv_collect)
    private GridViewWithHeaderAndFooter gv_collect;//商品列表
    @ViewInject(R.id.tv_collectnum)
    private TextView tv_collectnum;//收藏商品个数
    @ViewInject(R.id.ll_nocollect)
    private LinearLayout ll_nocollect;//无收藏

    /**
     * page is the 1-based page to fetch; callers change it before calling loadData, so loadData
     * always reads the target page.
     */
    private int page = 1;
    private int size = 10;
    /**
     * Server-reported count of collected goods, shown by freshTotal; it is set from each
     * successful page and lowered by one per delete, so it can differ from goods.size() while
     * pages are still unloaded.
     */
    private int total = 0;
    private ArrayList<GoodItem> goods;
    private CollectAdapter adapter;

    //刷新总数
    private void freshTotal() {
        tv_collectnum.setText("共收藏" + total + "件商品");
    }

    /**
     * needClear is true only for pull-to-refresh, where the new page replaces the list instead of
     * being appended. Whatever the outcome, the callback ends the refresh or load-more animation
     * and shows the empty view when the list is empty.
     */
    private void loadData(final boolean needClear) {
        showWait();
        CollectListParams params = new CollectListParams(page, size);
        x.http().get(params, new EmptyCallback(true) {
            // Set only when the response parses as correct, so onFinished can tell a failed or
            // rejected load from a good one.
            private boolean loaded;

            @Override
            public void onFinished() {
                hideWait();
                // Load-more raises page before calling here, so a failed append must undo it. If
                // page 2 becomes 3 and the request fails, page goes back to 2 and the next
                // load-more asks for 3 again. needClear excludes refresh, and the page > 1 guard
                // keeps the first load at 1.
                if (!loaded && !needClear && page > 1) page--;
                ptr_collect.refreshComplete();
                // hasMore() returns the flag that onSuccess sets through setHasMore, so load-more
                // turns off once every item is listed; after a failure the earlier flag is kept.
                ptr_collect.loadMoreComplete(hasMore());
                ll_nocollect.setVisibility((goods.size() > 0) ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onSuccess(String s) {
                MyCollectionResp resp = JsonUtils.fromJson(s, MyCollectionResp.class);
                if (resp.isCorrect()) {
                    loaded = true;
                    total = resp.totalitems;
                    freshTotal();
                    if (needClear) goods.clear();
                    goods.addAll(resp.items);
                    adapter.notifyDataSetChanged();
                    // Example: with totalitems 25 and size 10, after pages 1 and 2 the list holds
                    // 20, which is under 25, so more remain; after page 3 it holds 25 and
                    // load-more stops.
                    setHasMore(goods.size() < resp.totalitems);
                }
            }
        });
    }

    //去发现一下
    @Event(R.id.btn_toFindGood)
    private void toFindGood(View v) {
        MainActivity.toThis(ctx, 1);
    }

    //删除某商品
    private void removeGood(final GoodItem item) {
        // Asks for confirmation first; only the positive button goes on to the server call, and
        // cancel just closes the dialog.
        CustomDialog.Builder builder = new CustomDialog.Builder(ctx);
        builder.setMessage("您确定要删除此商品吗？");
        builder.setTitle("删除提示");
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int which) {
                di.dismiss();
                removeGoodRedict(item);
            }
        });
        builder.create().show();
    }

    /**
     * Deletes on the server first and only then removes the item from goods and lowers total, so a
     * failed request leaves the list and count unchanged. goods.remove needs the same GoodItem
     * instance the adapter bound to the row.
     */
    private void removeGoodRedict(final GoodItem item) {
        showWait();
        CollectParams params = new CollectParams(item.SysNo, true);
        x.http().get(params, new EmptyCallback(true) {
            @Override
            public void onFinished() {
                hideWait();
            }

            @Override
            public void onSuccess(String s) {
                CommonResp resp = JsonUtils.fromJson(s, CommonResp.class);
                if (resp.isCorrect()) {
                    goods.remove(item);
                    adapter.notifyDataSetChanged();
                    total--;
                    freshTotal();
                }
            }
        });
    }

    /**
     * Opening is skipped for a taken-down item, and for a seckill item whose secKillStatus is 0 or
     * 2, the same two states that getView marks with a label. Other seckill items open by
     * secKillSysNo, ordinary ones by SysNo.
     */
    private void toBuy(GoodItem item) {
        if (item.isTakeDown()) return;
        if (item.isSeckill) {
            if (item.secKillStatus == 0 || item.secKillStatus == 2) {
                //已结束或已售罄
            } else {
                SeckillDetailActivity.toThis(ctx, item.secKillSysNo);
            }
        } else {
            GoodDetailActivity.toGoodDetail(ctx, item.SysNo);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeadTitle("我的收藏");
        setRightText("找货", R.mipmap.ic_xiephone);
        setFoot(4);

        ptr_collect.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Refresh restarts at page 1 and asks loadData to replace the list.
                page = 1;
                loadData(true);
            }
        });
        ptr_collect.setLoadMoreEnable(true);
        ptr_collect.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                // page is advanced before the request; loadData's onFinished steps it back if the
                // request fails.
                page++;
                loadData(false);
            }
        });

        // goods and adapter are created before the first load, because its callbacks write into
        // both.
        goods = new ArrayList<>();
        adapter = new CollectAdapter();
        gv_collect.setAdapter(adapter);
        // First load at page 1; needClear is false, but the list is empty, so appending gives the
        // same result as replacing.
        loadData(false);
    }

    //找货
    @Override
    public void onRightClick(View v) {
        MainActivity.toThis(ctx, 2);
    }

    /**
     * Adapter over goods; getCount guards a null list, and every getView call binds its row fresh
     * from goods.
     */
    class CollectAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return goods == null ? 0 : goods.size();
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
            ViewItembean viewBean;
            // A recycled row is reused only if it carries a holder tag; otherwise a new row is
            // inflated and its views are looked up once.
            if (convertView != null && convertView.getTag() != null) {
                viewBean = (ViewItembean) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(ctx).inflate(R.layout.listitem_mycollection, parent, false);
                viewBean = new ViewItembean();
                viewBean.tv_goodname = (TextView) convertView.findViewById(R.id.tv_goodname);
                viewBean.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
                viewBean.tv_oldprice = (TextView) convertView.findViewById(R.id.tv_oldprice);
                viewBean.iv_delete = (ImageView) convertView.findViewById(R.id.iv_delete);
                viewBean.iv_good = (ImageView) convertView.findViewById(R.id.iv_good);
                viewBean.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
                viewBean.rl_img = (RelativeLayout) convertView.findViewById(R.id.rl_img);

                //删除线
                viewBean.tv_oldprice.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);

                //图片高度为（屏宽-3个间距）的3/8
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        (ScreenUtils.getScreenWidth() - 3 * ScreenUtils.dp2px(7)) * 3 / 8);
                // Example: on a 1080 px screen where dp2px(7) returns 21, the height is (1080 -
                // 63) * 3 / 8 = 381 px after integer division.
                viewBean.rl_img.setLayoutParams(params);
                convertView.setTag(viewBean);
            }
            final GoodItem item = goods.get(position);
            viewBean.tv_goodname.setText(item.Name);
            ImageLoader.loadImageWithAltDefaults(ctx, viewBean.iv_good, item.ImgUrl);
            ImageLoader.loadCornerImage(ctx, viewBean.iv_good, item.ImgUrl, R.mipmap.xian1, R.mipmap.color_cornerradius_2, ScreenUtils.dp2px(3));

            //秒杀商品已结束或售罄
            if (item.isSeckill) {
                // For seckill items the label shows only for status 0 or 2, with text set per
                // status. Every branch below sets visibility, so a recycled row never keeps a
                // stale label.
                viewBean.tv_state.setVisibility((item.secKillStatus == 0 || item.secKillStatus == 2) ? View.VISIBLE : View.GONE);
                if (item.secKillStatus == 0) {
                    viewBean.tv_state.setText("已结束");
                } else if (item.secKillStatus == 2) {
                    viewBean.tv_state.setText("已售罄");
                }
            } else {
                //已下架，无货
                if (item.isTakeDown()) {
                    viewBean.tv_state.setVisibility(View.VISIBLE);
                    viewBean.tv_state.setText("已下架");
                } else if (item.Inventory == 0) {
                    viewBean.tv_state.setVisibility(View.VISIBLE);
                    viewBean.tv_state.setText("无货");
                } else {
                    viewBean.tv_state.setVisibility(View.GONE);
                }
            }
            //秒杀商品显示秒杀价，原价划线显示
            String price = "¥" + (item.isSeckill ? item.getSecKillPrice() : item.Price);
            // The span is given size 12 over index 0 to 1, which covers only the leading ¥ sign.
            viewBean.tv_price.setText(SpanUtils2.setAbsoluteSize(new SpannableStringBuilder(price), 12, 0, 1));
            // Non-seckill rows get an empty string, so a recycled seckill row does not keep its
            // struck-through old price.
            viewBean.tv_oldprice.setText(item.isSeckill ? "¥" + item.Price : "");

            // Listeners are set again on every bind, so a recycled row acts on the item it now
            // shows and not on the one it first held.
            viewBean.iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeGood(item);
                }
            });
            viewBean.iv_good.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toBuy(item);
                }
            });
            return convertView;
        }

        /**
         * Holder stored in the row's tag, so the views are looked up once per inflated row.
         */
        class ViewItembean {
            public TextView tv_goodname;
            public TextView tv_price;
            public TextView tv_oldprice;
            public ImageView iv_delete;
            public ImageView iv_addtocar;
            public ImageView iv_good;
            public TextView tv_state;
            public RelativeLayout rl_img;
        }
    }
}
