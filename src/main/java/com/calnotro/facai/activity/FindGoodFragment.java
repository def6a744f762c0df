/*
 * Category browser: a left list of top-level categories and, on the right, either a sub-category
 * list or a fixed price or style panel. loadData fetches the categories, builds both adapters,
 * selects the category at the static index, then resets index to 0 and stores the load time. fresh
 * reloads when nothing is loaded yet or the last load is over a minute old; otherwise it only
 * reapplies index. The price and style entries each open GoodListActivity with a label and a code.
 */
package com.calnotro.facai.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calnotro.facai.R;
import com.calnotro.facai.adapter.CategoryAdapter;
import com.calnotro.facai.adapter.CategoryTabAdapter;
import com.calnotro.facai.bean.CategoryItem;
import com.calnotro.facai.bean.FindGoodResp;
import com.calnotro.facai.common.BaseFragment;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.FindGoodParams;
import com.calnotro.facai.utils.JsonUtils;
import com.calnotro.facai.utils.ScreenUtils;
import com.calnotro.facai.utils.SharedPrefs;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_findgood)
public class FindGoodFragment extends BaseFragment {
    private CategoryTabAdapter adapter;
    private CategoryAdapter adapter23;
    protected ArrayList<CategoryItem> datas;
    /**
     * Category to select on the next load or fresh. It is static so other code can set it before
     * this fragment shows, and it is reset to 0 after each use.
     */
    public static int index = 0;

    public static final String TAG = "FindGoodFragment";
    @ViewInject(R.id.ll_price)
    private LinearLayout ll_price;
    @ViewInject(R.id.ll_style)
    private LinearLayout ll_style;
    @ViewInject(R.id.lv_category1)
    private ListView lv_category1;
    @ViewInject(R.id.lv_category23)
    private ListView lv_category23;

    /**
     * Out-of-range positions are ignored, which also covers an index set beyond the loaded
     * category count.
     */
    private void categoryClick(int position) {
        if (position<0 || position>=adapter.getCount()) {
            return;
        }
        adapter.setSelectedIndex(position);
        String name = datas.get(position).Name;
        // Names containing "风格" or "价格" show the matching fixed panel instead of the sub-category
        // list. Any other name shows the list and hides both panels.
        lv_category23.setVisibility(name.contains("风格") || name.contains("价格") ? View.GONE : View.VISIBLE);
        ll_price.setVisibility(name.contains("价格") ? View.VISIBLE : View.GONE);
        ll_style.setVisibility(name.contains("风格") ? View.VISIBLE : View.GONE);
        if (adapter23!=null) {
            // Replaces the right-hand list with this category's children and scrolls it back to
            // the top.
            adapter23.setCategories(datas.get(position).getChild());
            lv_category23.setSelection(0);
        }
    }
    private void loadData() {
        showWait();
        FindGoodParams params = new FindGoodParams();
        x.http().get(params, new EmptyCallback(true) {
            @Override
            public void onFinished() {
                hideWait();
            }

            @Override
            public void onSuccess(String result) {
                TestService.sendInfo(params.toString(), result);
                FindGoodResp resp = JsonUtils.fromJson(result, FindGoodResp.class);
                if (resp.isCorrect()) {
                    datas = resp.items;
                    StringBuffer buffer = new StringBuffer();
                    for (CategoryItem item: datas) {
                        buffer.append(item.SysNo + ",");
                    }
                    adapter = new CategoryTabAdapter(ctx, resp.items);
                    lv_category1.setAdapter(adapter);
                    adapter23 = new CategoryAdapter(ctx);
                    lv_category23.setAdapter(adapter23);
                    // Applies the pending index now that adapter exists, then clears it so later
                    // loads start at the first category.
                    categoryClick(index);
                    index = 0;
                    // Stores the load time in milliseconds under TAG, which fresh compares
                    // against.
                    SharedPrefs.putValue(TAG, System.currentTimeMillis());
                }
            }
        });
    }

    @Override
    public void fresh() {
        // 距上次加载超过一分钟则重新加载
        long lastSec = (Long)SharedPrefs.getValue(TAG, 0L);
        // Example: a fresh call 30000 ms after the last load reuses the data and only reapplies
        // index, while one at 61000 ms fetches again.
        if (adapter == null || System.currentTimeMillis() - lastSec > 60000) {
            loadData();
        } else {
            categoryClick(index);
            index = 0;
        }
    }

    /**
     * Each price entry passes its label and a code from 1 to 6; the style entries below do the
     * same with toStyle.
     */
    @Event(R.id.tv_price1)
    private void toPrice1(View view) {
        GoodListActivity.toPrice(ctx, "1~50元", 1);
    }
    @Event(R.id.tv_price2)
    private void toPrice2(View view) {
        GoodListActivity.toPrice(ctx, "50~100元", 2);
    }
    @Event(R.id.tv_price3)
    private void toPrice3(View view) {
        GoodListActivity.toPrice(ctx, "100~200元", 3);
    }
    @Event(R.id.tv_price4)
    private void toPrice4(View view) {
        GoodListActivity.toPrice(ctx, "200~300元", 4);
    }
    @Event(R.id.tv_price5)
    private void toPrice5(View view) {
        GoodListActivity.toPrice(ctx, "300~500元", 5);
    }
    @Event(R.id.tv_price6)
    private void toPrice6(View view) {
        GoodListActivity.toPrice(ctx, "500元以上", 6);
    }

    @Event(R.id.tv_style1)
    private void toStyle1(View view) {
        GoodListActivity.toStyle(ctx, "奢华", 1);
    }
    @Event(R.id.tv_style2)
    private void toStyle2(View view) {
        GoodListActivity.toStyle(ctx, "花卉", 2);
    }
    @Event(R.id.tv_style3)
    private void toStyle3(View view) {
        GoodListActivity.toStyle(ctx, "条格", 3);
    }
    @Event(R.id.tv_style4)
    private void toStyle4(View view) {
        GoodListActivity.toStyle(ctx, "卡通", 4);
    }
    @Event(R.id.tv_style5)
    private void toStyle5(View view) {
        GoodListActivity.toStyle(ctx, "素色", 5);
    }
    @Event(R.id.tv_style6)
    private void toStyle6(View view) {
        GoodListActivity.toStyle(ctx, "喜庆", 6);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The panel heights are sized from three quarters of the screen width. At 1080 px wide
        // with 3 px per dp: 810 - 60 - 120 = 630, then 630 / 2 * 3 = 945, 945 * 73 / 231 = 298,
        // and 298 + 312 = 610 px.
        int w = ScreenUtils.getScreenWidth() * 3 / 4;
        int height = w - ScreenUtils.dp2px(20) - ScreenUtils.dp2px(40);
        height = (height / 2 * 3) * 73 / 231 + ScreenUtils.dp2px(104);
        ll_price.getLayoutParams().height = height;
        height = ScreenUtils.getScreenWidth() * 3 / 4;
        // Same example: (810 - 114) / 3 * 2 = 464, and 464 + 372 = 836 px for the style panel.
        height = (height-ScreenUtils.dp2px(38)) / 3 * 2 + ScreenUtils.dp2px(124);
        ll_style.getLayoutParams().height = height;

        // Tapping a left-side category runs the same selection logic used after loading.
        lv_category1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                categoryClick(position);
            }
        });
        loadData();
    }
}
