/*
 * Runs the return-management screen. A bottom radio group switches between three pages: orders
 * that can be returned, return progress and a to-do list. Inside the progress page, a second radio
 * group picks the return status. Each page is a fragment created the first time its tab is chosen,
 * stored in the frags array and then only hidden or shown, so all pages share R.id.container and
 * the fm manager set up in initView. loadData and loadReturnCar chain two requests to fill the
 * tv_num badge, onRestart refreshes the badge and the status pages, and the right header button
 * fetches the return shipping address and shows it in a popup.
 */
package com.calnotro.facai.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.reflect.TypeToken;
import com.calnotro.facai.R;
import com.calnotro.facai.bean.DataResp;
import com.calnotro.facai.bean.ReturnEditItem;
import com.calnotro.facai.bean.ReturnListResp;
import com.calnotro.facai.bean.ReturnResp;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.common.BaseFragment;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.ReturnCarParams;
import com.calnotro.facai.http.ReturnListParams;
import com.calnotro.facai.utils.JsonUtils;
import com.calnotro.facai.utils.SharedPrefs;

import java.util.ArrayList;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 退货退款管理
 */
@ContentView(value = R.layout.activity_return_list)
public class ReturnListActivity extends BaseActivity {

    @ViewInject(value = R.id.rb_orderlist)
    private RadioButton rb_orderlist;
    @ViewInject(R.id.rb_applying)
    private RadioButton rb_applying;
    @ViewInject(R.id.rb_audit)
    private RadioButton rb_audit;
    @ViewInject(R.id.rb_complete)
    private RadioButton rb_complete;
    @ViewInject(R.id.rb_cancel)
    private RadioButton rb_cancel;
    @ViewInject(R.id.rg_return_state)
    private RadioGroup rg_return_state;
    @ViewInject(value = R.id.rg_returnbuttom)
    private RadioGroup rg_returnbuttom;
    @ViewInject(value = R.id.tv_num)
    private TextView tv_num;

    //引导页
    @ViewInject(R.id.iv_guide)
    private ImageView iv_guide;
    /**
     * Step counter for the first-run guide overlay; it starts at 1 so the first tap in showGuide
     * moves to the second image.
     */
    int guide = 1;


    /**
     * Fragment slots by page: 0 is the returnable-order list, 1 to 4 are the status tabs (pending
     * review, audited, completed, canceled) and 5 is the to-do list of agreed returns; a null slot
     * means that page has not been created yet.
     */
    private BaseFragment frags[] = new BaseFragment[6];
    private FragmentManager fm;


    /**
     * Checking rb_applying first creates slot 1 and sets index to 1. Checking rb_orderlist
     * afterwards hides that page and shows the order list, so the screen opens on the order list
     * with the pending-review page already built.
     */
    private void initView() {
        fm = getSupportFragmentManager();
        rg_return_state.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int state) {
                // Each status case records its slot in index, so returning to the progress tab
                // through rb_returnlist restores the last status chosen.
                switch (state) {
                    case R.id.rb_applying:
                        index = 1;
                        if (frags[1] == null) {
                            // The pending-review page is built with needLoadReturnCar set, so its
                            // list also gets the return-cart summary row.
                            frags[1] = ReturnListFragment.newInstance(ReturnListFragment.Unaudited, true);
                            fm.beginTransaction().add(R.id.container, frags[1]).commit();
                        } else {
                            showFragment(1);

                        }
                        break;
                    case R.id.rb_audit:
                        index = 2;
                        if (frags[2] == null) {
                            hideFragment();
                            frags[2] = ReturnListFragment.newInstance(ReturnListFragment.Audited2);
                            fm.beginTransaction().add(R.id.container, frags[2]).commit();

                        } else {
                            showFragment(2);
                        }
                        break;
                    case R.id.rb_complete:
                        index = 3;
                        if (frags[3] == null) {
                            hideFragment();
                            frags[3] = ReturnListFragment.newInstance(ReturnListFragment.Completed);
                            fm.beginTransaction().add(R.id.container, frags[3]).commit();
                        } else {
                            showFragment(3);
                        }
                        break;
                    case R.id.rb_cancel:
                        index = 4;
                        if (frags[4] == null) {
                            hideFragment();
                            frags[4] = ReturnListFragment.newInstance(ReturnListFragment.Canceled);
                            fm.beginTransaction().add(R.id.container, frags[4]).commit();
                        } else {
                            showFragment(4);
                        }
                        break;
                }

            }
        });
        rb_applying.setChecked(true);

        rg_returnbuttom.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int buttom) {
                switch (buttom) {
                    case R.id.rb_orderlist:
                        setHeadTitle("申请退货");
                        // The status radio group is shown only on the progress tab; the other two
                        // tabs hide it.
                        rg_return_state.setVisibility(View.GONE);
                        if (frags[0] == null) {
                            hideFragment();
                            frags[0] = CanReturnOrderListFragment.newInstance(CanReturnOrderListFragment.HasDelivery);
                            fm.beginTransaction().add(R.id.container, frags[0]).commit();

                        } else {
                            showFragment(0);

                        }
                        break;
                    case R.id.rb_returnlist:
                        setHeadTitle("退货进度");
                        rg_return_state.setVisibility(View.VISIBLE);
                        // index still holds the last status slot, set to 1 during initView at the
                        // latest, so this reshows whichever status list was active before leaving
                        // the progress tab.
                        if (frags[index] == null) {
                            frags[index] = ReturnListFragment.newInstance(ReturnListFragment.Unaudited);
                            fm.beginTransaction().add(R.id.container, frags[index]).commit();
                        } else {
                            showFragment(index);
                        }
                        break;
                    case R.id.rb_todolist:
                        setHeadTitle("待处理");
                        rg_return_state.setVisibility(View.GONE);
                        if (frags[5] == null) {
                            hideFragment();
                            // The to-do page lists agreed returns and also loads the cart row;
                            // when it already exists, it is shown and then reloaded through fresh,
                            // so its rows are current each time the tab is chosen.
                            frags[5] = ReturnListFragment.newInstance(ReturnListFragment.Agree,true);
                            fm.beginTransaction().add(R.id.container, frags[5]).commit();
                        } else {
                            showFragment(5);
                            ((ReturnListFragment)frags[5]).fresh();
                        }
                        break;
                }
            }
        });
        rb_orderlist.setChecked(true);
    }

    /**
     * Builds the badge from two chained requests: first the count of agreed returns, then
     * loadReturnCar adds the cart. The second request starts only after a correct first response,
     * so a failed first request leaves the badge unchanged.
     */
    private void loadData() {
        ReturnListParams params=new ReturnListParams(ReturnListFragment.Agree);
        x.http().get(params, new EmptyCallback() {
            @Override
            public void onSuccess(String result) {
                ReturnListResp resp= JsonUtils.fromJson(result,ReturnListResp.class);
                if(resp.isCorrect()){
                    // A missing item list counts as zero to-do returns.
                    loadReturnCar(resp.item==null?0:resp.item.size());
                }
            }
        });
    }
    private void loadReturnCar(int todoNum){
        ReturnCarParams params=new ReturnCarParams();
        x.http().get(params, new EmptyCallback(true) {
            @Override
            public void onSuccess(String result) {
                java.lang.reflect.Type type = new TypeToken<DataResp<ArrayList<ReturnEditItem>>>(){}.getType();
                DataResp<ArrayList<ReturnEditItem>> resp = JsonUtils.fromJson(result,type);
                if(resp.isCorrect()){
                    // The whole return cart counts as one entry however many items it holds; 3
                    // agreed returns plus a cart with 5 items gives a badge of 4, and 0 plus an
                    // empty cart hides the badge.
                    int carNum=resp.data!=null&&resp.data.size()>0?1:0;
                    int totalNum=carNum+todoNum;
                    if(totalNum>0){
                        tv_num.setText(""+totalNum);
                        tv_num.setVisibility(View.VISIBLE);
                    }else{
                        tv_num.setVisibility(View.GONE);
                    }

                }
            }
        });
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeadTitle("退货单管理");
        setRightImage(R.drawable.icon_address);
        // After recreation the fragment manager restores the old pages into the container, but
        // frags is a new empty array that does not reference them; removing them keeps them from
        // staying on screen under the pages that initView creates again.
        if (savedInstanceState != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            for (Fragment f : getSupportFragmentManager().getFragments()) {
                if (f.getId() == R.id.container) {
                    ft.remove(f);
                }
            }
            ft.commit();
        }
        // initView assigns fm and fills the first slots, so it must run before anything uses frags
        // or fm.
        initView();
        loadData();
        showGuide();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        loadData();
        // The loop starts at 1, so the returnable-order list in slot 0 is not reloaded when the
        // user comes back to this screen; the badge and the other pages are.
        for (int i = 1; i < frags.length; i++) {
            if (frags[i] != null) {
                frags[i].fresh();
            }
        }

    }

    /**
     * 判断是否显示引导页，只有第一次安装后显示
     */
    private void showGuide() {
        // The flag is written as soon as the overlay appears, not when the user finishes the
        // steps, so leaving the screen mid-guide still marks the guide as shown.
        boolean isShowed = (Boolean) SharedPrefs.getValue("return_guide", false);
        if (!isShowed) {
            iv_guide.setVisibility(View.VISIBLE);
            iv_guide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The first three taps raise guide to 2, 3 and 4 and show the second to fourth
                    // images; the fourth tap takes it to 5 and hides the overlay.
                    guide++;
                    if (guide > 4) {
                        iv_guide.setVisibility(View.GONE);
                    } else if (guide > 3) {
                        iv_guide.setImageResource(R.drawable.return_guide4);
                    } else if (guide > 2) {
                        iv_guide.setImageResource(R.drawable.return_guide3);
                    } else if (guide > 1) {
                        iv_guide.setImageResource(R.drawable.return_guide2);
                    }

                }
            });
            SharedPrefs.putValue("return_guide", true);
        }
    }

    /**
     * 点击发货地址
     */
    @Override
    public void onRightClick(View v) {
        // The wait indicator is closed in onFinished, which runs after both success and failure.
        showWait();
        x.http().get(new RequestParams(config.ApiConfig.ApiUrls.getReturnAddrUrl()), new EmptyCallback(true) {
            @Override
            public void onSuccess(String result) {
                ReturnResp resp = JsonUtils.fromJson(result, ReturnResp.class);
                // Nothing is shown when the response cannot be parsed.
                if (resp != null) {
                    showAddr(resp.showdata);
                }
            }

            @Override
            public void onFinished() {
                hideWait();
            }
        });
    }


    private void showAddr(final ReturnResp.ReturnData data) {
        View v = View.inflate(ctx, R.layout.popwindow_showaddr, null);
        // Full-screen popup over a half-transparent black background (alpha 0x7f); with outside
        // touch and focus enabled it closes on back or outside taps, and tapping ll_root dismisses
        // it too.
        final PopupWindow popwindow = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popwindow.setBackgroundDrawable(new ColorDrawable(Color.argb(0x7f, 0, 0, 0)));
        popwindow.setAnimationStyle(R.style.rightInAnim);
        popwindow.setTouchable(true);
        popwindow.setOutsideTouchable(true);
        popwindow.setFocusable(true);
        v.findViewById(R.id.ll_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popwindow.dismiss();
            }
        });
        TextView tv_addreturn = (TextView) v.findViewById(R.id.tv_addreturn);
        TextView tv_telnreturn = (TextView) v.findViewById(R.id.tv_telreturn);
        TextView tv_recreturn = (TextView) v.findViewById(R.id.tv_recreturn);
        tv_addreturn.setText(data.addr);
        tv_telnreturn.setText(data.tel);
        tv_recreturn.setText(data.receiver);
        popwindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
    }


    /**
     * Last chosen status slot, 1 to 4, matching the frags entries of the status pages.
     */
    private int index;//记录当前选中的退货状态页

    /**
     * 显示指定fragment，隐藏其他fragment
     *
     * @param index index为显示的Fragment的Index
     */

    public void showFragment(int index) {
        // Hiding is committed in its own transaction before the show transaction, so every page is
        // hidden first and only the requested slot ends up visible.
        hideFragment();
        FragmentTransaction ft = fm.beginTransaction();
        ft.show(frags[index]);
        ft.commit();
    }

    /**
     * 隐藏所有Fragment
     */
    public void hideFragment() {
        FragmentTransaction ft = fm.beginTransaction();
        // Null slots are skipped because pages exist only after their tab has been chosen once.
        for (BaseFragment fragment : frags) {
            if (fragment != null) {
                ft.hide(fragment);
            }
        }

        ft.commit();
    }


}
