/*
 * Hosts the four-tab loan area. A RadioGroup picks the tab, and its listener creates each fragment
 * on first use, then hides and shows the cached ones in frags, whose slots line up with rbs. Tab
 * changes from code go through toFragment, which only checks a radio button and leaves the
 * fragment work to the listener. The state field gates the third and fourth tabs. The static
 * toThis(Context) chooses the start tab from a status request before launching.
 */
package com.calnotro.facai.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.reflect.TypeToken;
import com.calnotro.facai.R;
import com.calnotro.facai.bean.DataResp;
import com.calnotro.facai.bean.DianRongStatusItem;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.common.BaseFragment;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.P2PDianRongStatusParams;
import com.calnotro.facai.utils.JsonUtils;
import com.calnotro.facai.utils.ToastUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 纺贷宝主界面
 */
@ContentView(R.layout.activity_p2p_enter)
public class P2PEnterActivity extends BaseActivity {
    @ViewInject(R.id.rg_p2pbuttom)
    private RadioGroup rg_p2pbuttom;
    @ViewInject(R.id.rb_p2p_tab1)
    private RadioButton rb_p2p_tab1;
    @ViewInject(R.id.rb_p2p_tab2)
    private RadioButton rb_p2p_tab2;
    @ViewInject(R.id.rb_p2p_tab3)
    private RadioButton rb_p2p_tab3;
    @ViewInject(R.id.rb_p2p_tab4)
    private RadioButton rb_p2p_tab4;

    /**
     * Radio buttons in tab order, so rbs[i] selects frags[i]. The array is built in onCreate, so
     * toFragment and setState need onCreate to have run.
     */
    private RadioButton[] rbs;
    private FragmentManager fm;

    /**
     * Each fragment is created on its first visit and then kept, so switching back shows the same
     * instance with its state.
     */
    private BaseFragment[] frags = new BaseFragment[4];

    public static void toThis(Context ctx, int index) {
        Intent intent = new Intent(ctx, P2PEnterActivity.class);
        intent.putExtra("index", index);
        ctx.startActivity(intent);
    }

    public static final String ALL = "all";//全部
    public static final String NONE = "none";//什么都没有
    public static final String XIMU = "ximu";
    public static final String DIANRONG = "dianrong";

    @Retention(RetentionPolicy.SOURCE)
    public @interface P2PState {
    }

    /**
     * Starts as ALL, so the tab gating only applies once a caller sets NONE.
     */
    private String state = ALL;
    @P2PState

    public String getState() {
        return state;
    }

    /**
     * Setting ALL also jumps to the product list tab at index 3.
     */
    public void setState(@P2PState String state) {
        this.state = state;
        if (ALL.equals(state)) toFragment(3);//全部开通纺贷宝页面跳转到产品列表
    }

    /**
     * ctx must be a BaseActivity because of the casts. onFinished runs after success or failure,
     * so the screen always opens. It opens on tab 3 only when both flags became true, and on tab 0
     * otherwise, including when the request failed.
     */
    public static void toThis(final Context ctx) {
        ((BaseActivity) ctx).showWait();
        x.http().get(new P2PDianRongStatusParams(), new EmptyCallback(false) {
            boolean ximu = false;
            boolean dianrong = false;
            @Override
            public void onFinished() {
                ((BaseActivity) ctx).hideWait();
                if (ximu && dianrong) toThis(ctx, 3);
                else toThis(ctx, 0);
            }
            @Override
            public void onSuccess(String s) {
                DataResp<ArrayList<DianRongStatusItem>> dataResp =
                        JsonUtils.fromJson(s, new TypeToken<DataResp<ArrayList<DianRongStatusItem>>>() {
                        }.getType());
                if (dataResp.error == 0 && dataResp.data != null && dataResp.data.size() > 0) {
                    // Each item sets one flag from isOpen: XiMu items set ximu and every other
                    // item sets dianrong, so with several non-XiMu items the last one decides.
                    for (DianRongStatusItem item : dataResp.data) {
                        if (item.isXiMu()) ximu = item.isOpen();
                        else dianrong = item.isOpen();
                    }
                }
            }
        });
    }

    /**
     * 显示一个Fragment
     *
     * @param index 记录为几
     */
    public void showFragment(int index) {
        // Hiding every cached fragment first leaves only the requested one visible; the hide and
        // the show are committed as separate transactions.
        hideFragment();//显示一个页面时，先隐藏所有页面
        FragmentTransaction t = fm.beginTransaction();
        // frags[index] must already exist; the listener calls this only for slots it has already
        // filled.
        t.show(frags[index]);
        t.commit();
    }

    /**
     * 隐藏所有的Fragment
     */
    public void hideFragment() {
        FragmentTransaction t = fm.beginTransaction();
        for (BaseFragment i : frags) {
            if (i != null) t.hide(i);
        }
        t.commit();
    }

    public void toFragment(int index) {
        // Out-of-range indices are ignored. Checking a button fires the RadioGroup listener, which
        // builds or shows the fragment; checking the button that is already checked fires nothing.
        if (index >= 0 && index < rbs.length) {
            rbs[index].setChecked(true);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only the home and product list fragments are refreshed on return; null means that tab
        // was never opened.
        if (frags[0] != null) {
            frags[0].fresh();//纺贷宝首页
        }
        if (frags[3] != null) {
            frags[3].fresh();//产品列表
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rbs = new RadioButton[]{
                rb_p2p_tab1,
                rb_p2p_tab2,
                rb_p2p_tab3,
                rb_p2p_tab4
        };
        setHeadTitle("纺贷宝");
        setRightImage(R.drawable.icon_kefu);
        fm = getSupportFragmentManager();
        rg_p2pbuttom.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_p2p_tab1://首页
                        // First visit: hide the others, then add the new fragment into
                        // R.id.contain, where it is shown by default.
                        if (frags[0] == null) {
                            hideFragment();
                            frags[0] = new P2PHomeFragment();
                            fm.beginTransaction().add(R.id.contain, frags[0]).commit();//添加
                        } else {
                            showFragment(0);//显示
                        }
                        break;
                    case R.id.rb_p2p_tab2://平台介绍
                        if (frags[1] == null) {
                            hideFragment();
                            frags[1] = new P2PIntroduceFragment();
                            fm.beginTransaction().add(R.id.contain, frags[1]).commit();
                        } else {
                            showFragment(1);
                        }
                        break;
                    case R.id.rb_p2p_tab3://还款计划
                        // With state NONE the tab is refused: clearCheck leaves no tab checked, a
                        // toast is shown, and returning skips fragment creation.
                        if (NONE.equals(getState())) {
                            group.clearCheck();
                            ToastUtils.showToast("未开通纺贷宝");
                            return;
                        }
                        if (frags[2] == null) {
                            hideFragment();
                            frags[2] = new P2PRepaymentFragment();
                            fm.beginTransaction().add(R.id.contain, frags[2]).commit();
                        } else {
                            showFragment(2);
                        }
                        break;
                    case R.id.rb_p2p_tab4://产品列表
                        if (NONE.equals(getState())) {
                            group.clearCheck();
                            ToastUtils.showToast("未开通纺贷宝");
                            return;
                        }
                        if (frags[3] == null) {
                            hideFragment();
                            frags[3] = new P2PListFragment();
                            fm.beginTransaction().add(R.id.contain, frags[3]).commit();
                        } else {
                            showFragment(3);
                        }
                        break;
                }
            }
        });
        // Opens the tab named by the Intent's index extra, or tab 0 when the extra is absent.
        toFragment(getIntent().getIntExtra("index", 0));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // When a new Intent reaches this screen, it switches to that Intent's requested tab.
        toFragment(intent.getIntExtra("index", 0));
    }
}
