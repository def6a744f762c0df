/*
 * Hosts the app's main screen, a five-button bottom bar that switches between tab fragments, with
 * the cart button opening ShopCarActivity instead of a tab. Each tab fragment is created on its
 * first selection, added once to R.id.content and kept in frags; later selections refresh it, and
 * showFragment hides every tab before showing the chosen one and adjusting the status-bar spacer
 * and header. onCreate installs the tab listener before handleIntent picks the start tab from the
 * "index" extra. It then requests the popup ads, whose completion triggers the audit and
 * WeChat-binding prompts. onStart reloads the login state, which shows or hides the login bar.
 */
package com.calnotro.facai.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.blankj.utilcode.util.SpanUtils;
import com.blankj.utilcode.util.SPStaticUtils;
import com.blankj.utilcode.util.ColorUtils;
import com.google.gson.reflect.TypeToken;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.calnotro.facai.App;
import com.calnotro.facai.R;
import com.calnotro.facai.bean.DataResp;
import com.calnotro.facai.bean.HomeAdResp;
import com.calnotro.facai.bean.UserModel;
import com.calnotro.facai.common.BaseFragment;
import com.calnotro.facai.common.ExitActivity;
import com.calnotro.facai.http.ActivityTipParams;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.HomeAdParams;
import com.calnotro.facai.http.LoginStatusParams;
import com.calnotro.facai.utils.CallUtils;
import com.calnotro.facai.utils.JsonUtils;
import com.calnotro.facai.utils.SharedPrefs;
import com.calnotro.facai.utils.SpanUtils2;
import com.calnotro.facai.utils.StatusBarUtils;
import com.calnotro.facai.widget.BindingADView;
import com.calnotro.facai.widget.CustomDialog;
import com.calnotro.facai.widget.HomeAdView;
import com.squareup.otto.Subscribe;

import config.AppHelper;
import config.ApiConfig;
import event.CartRefreshEvent2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * xUtils inflates this layout and fills the ViewInject fields below, and the Event methods are
 * bound to the clicks of their view ids.
 */
@ContentView(R.layout.activity_main)
public class MainActivity extends ExitActivity {

    /**
     * Preferences key holding a JSON array of the sysNO values from the last popup-ad response,
     * used to skip non-repeating ads already shown.
     */
    public static final String HOME_AD_KEY = "HOME_AD";//缓存键

    @ViewInject(R.id.rg)
    private RadioGroup radioGroup;

    @ViewInject(R.id.rb_home)
    private RadioButton rb_home;

    @ViewInject(R.id.rb_cheap)
    private RadioButton rb_cheap;

    @ViewInject(R.id.rb_find)
    private RadioButton rb_find;

    @ViewInject(R.id.rb_cart)
    private RadioButton rb_cart;

    @ViewInject(R.id.rb_me)
    private RadioButton rb_me;

    @ViewInject(R.id.ll_tologin)
    private View ll_tologin;//登录按钮

    @ViewInject(R.id.tv_cartnum)
    private TextView tv_cartnum;

    @ViewInject(R.id.statusBar)
    private View statusBar;

    @ViewInject(R.id.main_head)
    private View head;


    private FragmentManager fragmentManager;
    /**
     * Slots match the showFragment indexes: 0 home, 1 find, 2 cheap, 4 me; slot 3 is never filled
     * because the cart opens an activity.
     */
    private BaseFragment[] frags = new BaseFragment[5];
    /**
     * Created by showDialog; hideDialog reads it, so it must have run first.
     */
    private PopupWindow popwindow;

    /**
     * 跳转到fragment
     * @param index
     */
    public void toFragment(int index) {
        // Indexes follow button order, not frags slots: index 1 checks rb_cheap (slot 2) and index
        // 2 checks rb_find (slot 1); index 3 opens the cart activity through the listener.
        RadioButton[] rbs = {rb_home, rb_cheap, rb_find, rb_cart, rb_me};
        // Out-of-range indexes leave the current selection unchanged.
        if (index >= 0 && index < 5) {
            // Checking the button only takes effect through the listener set in initView, which
            // creates and shows the tab.
            rbs[index].setChecked(true);
        }
    }


    public static void toThis(Context context, int index) {
        Intent intent;
        // The cart has no tab, so index 3 starts ShopCarActivity directly rather than routing
        // through MainActivity.
        if (index == 3) {
            intent = new Intent(context, ShopCarActivity.class);
        } else {
            intent = new Intent(context, MainActivity.class);
            intent.putExtra("index", index);
        }
        context.startActivity(intent);
    }


    //刷新购物车数量
    @Subscribe
    public void freshCartNum(CartRefreshEvent2 event) {
        // Called by the Otto bus for each posted CartRefreshEvent2, and from onCreate with null;
        // the event itself is never read.
        App.showCartNum(tv_cartnum);
    }

    private void initView() {
        StatusBarUtils.setTransparent(this);
        // Sizes the spacer view to the real status-bar height so content in the tabs that show it
        // starts below the transparent bar.
        statusBar.getLayoutParams().height = StatusBarUtils.getStatusBarHeight(ctx);

        fragmentManager = getSupportFragmentManager();
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Each tab case creates its fragment once, adds it in its own committed
                // transaction, or refreshes it if it already exists, then shows it.
                switch (i) {
                    case R.id.rb_home://首页
                        if (frags[0] == null) {
                            frags[0] = new HomeFragment();
                            fragmentManager.beginTransaction().add(R.id.content, frags[0]).commit();
                        } else {
                            frags[0].fresh();
                        }
                        showFragment(0);
                        break;
                    case R.id.rb_find://找货
                        if (frags[1] == null) {
                            frags[1] = new FindGoodFragment();
                            fragmentManager.beginTransaction().add(R.id.content, frags[1]).commit();
                        } else {
                            frags[1].fresh();
                        }
                        showFragment(1);
                        break;
                    case R.id.rb_cheap:
                        if (frags[2] == null) {
                            frags[2] =  GoodListFragment.newActivityInstance(4);
                            fragmentManager.beginTransaction().add(R.id.content, frags[2]).commit();
                        } else {
                            frags[2].fresh();
                        }
                        showFragment(2);
                        break;
                    case R.id.rb_cart://购物车
                        // Clearing the check fires this listener again with -1, which matches no
                        // case, so the previous tab stays visible; it also lets a later tap on the
                        // cart fire a change again.
                        radioGroup.clearCheck();
                        startActivity(new Intent(ctx, ShopCarActivity.class));
                        break;
                    case R.id.rb_me://我的
                        if (frags[4] == null) {
                            frags[4] = new MeFragment();
                            fragmentManager.beginTransaction().add(R.id.content, frags[4]).commit();
                        } else {
                            frags[4].fresh();
                        }
                        showFragment(4);
                        break;
                }
            }
        });
    }

    //隐藏所有fragment
    public void hideFragment() {
        // Hiding is committed in its own transaction before showFragment commits the show.
        FragmentTransaction ft = fragmentManager.beginTransaction();

        for (BaseFragment f : frags) {
            if (f != null) {
                ft.hide(f);
            }
        }
        ft.commit();
    }

    //获取登录状态
    public void freshUser() {
        x.http().get(new LoginStatusParams(), new EmptyCallback(true) {
            @Override
            public void onSuccess(String s) {
                // A response with error other than 0 leaves the stored user and the login bar as
                // they were.
                DataResp<UserModel> resp = JsonUtils.fromJson(s, new TypeToken<DataResp<UserModel>>() {

                }.getType());
                if (resp.error == 0) {
                    App.setUser(resp.data);
                    // The login bar is shown only while App reports no logged-in user.
                    ll_tologin.setVisibility(App.isLogin() ? View.GONE : View.VISIBLE);
                }
            }
        });
    }

    public void showFragment(int index) {
        // Hiding all first keeps exactly one tab visible, since every created fragment stays
        // attached to R.id.content.
        hideFragment();

        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.show(frags[index]);
        ft.commit();

        // The status-bar spacer shows for indexes 1 to 3 and is hidden for home and me, which sit
        // under the transparent status bar.
        if (index > 0 && index < 4) {
            statusBar.setVisibility(View.VISIBLE);
        } else {
            statusBar.setVisibility(View.GONE);
        }

        switch (index) {
            // Home and me use no shared header; find and cheap get the header with their own
            // titles.
            case 0:
            case 4:
                head.setVisibility(View.GONE);
                break;
            case 1:
                setHeadTitle("找货");
                head.setVisibility(View.VISIBLE);
                break;
            case 2:
                setHeadTitle("每周上新");
                head.setVisibility(View.VISIBLE);
                break;
            case 3:
                break;
            default:
        }
    }

    @Event(R.id.btn_main_tologin)
    private void toLogin(View v) {
        App.toLogin(ctx);
    }

    @Event(R.id.ll_main_menu3)
    private void toMenu3(View v) {
        rb_find.setChecked(true);
    }

    @Override
    public void onBackClick(View v) {
        // The back action from the base class returns to the home tab instead of leaving.
        rb_home.setChecked(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRightImage(R.mipmap.ic_search3);
        // Must precede handleIntent: toFragment only checks a button, and without the listener
        // installed no fragment would be created.
        initView();
        handleIntent(getIntent());
        // Shows the cart count at once, without waiting for a bus event.
        freshCartNum(null);

        AppHelper.attach(this);

        initAD();

        App.onMainCreate();

        //获取活动提醒内条
        loadActivityTip();

        App.init(this);
    }

    //获取活动提醒
    public void loadActivityTip() {
        x.http().get(new ActivityTipParams(), new EmptyCallback() {
            @Override
            public void onSuccess(String s) {
                // The raw response is cached under "activity_tip" for other screens; nothing here
                // parses it.
                SharedPrefs.putValue("activity_tip", s);
            }
        });
    }

    private void initAD() {
        //请求广告
        x.http().get(new HomeAdParams(), new EmptyCallback() {
            @Override
            public void onSuccess(String s) {
                HomeAdResp homeAdResp = JsonUtils.fromJson(s, HomeAdResp.class);
                if (homeAdResp.isCorrect()) {
                    if (homeAdResp.items != null && homeAdResp.items.size() > 0) {//有广告数据

                        // Holds the ids seen in the previous response; empty means no ad has been
                        // recorded yet, so nothing is filtered.
                        String homeAdStr = SPStaticUtils.getString(HOME_AD_KEY);
                        ArrayList<Integer> readList = null;
                        ArrayList<Integer> saveList = new ArrayList<>();

                        if (!TextUtils.isEmpty(homeAdStr)) {
                            readList = JsonUtils.fromJson(homeAdStr, new TypeToken<ArrayList<Integer>>(){}.getType());
                        }

                        // The iterator is used so ads can be removed from the list while looping.
                        for (Iterator<HomeAdResp.HomeAdItem> it = homeAdResp.items.iterator(); it.hasNext();) {
                            HomeAdResp.HomeAdItem homeAdItem = it.next();
                            // Every id from this response is saved, even filtered ones, so the
                            // stored list is replaced rather than grown. For example, with stored
                            // [1,2] and items 2 (isRepeat 0) and 3, item 2 is dropped, 3 is shown
                            // and [2,3] is stored.
                            saveList.add(homeAdItem.sysNO);

                            //轮询 如果不允许重复显示，却已经显示过的，过滤
                            if (homeAdItem.isRepeat == 0 && readList != null && readList.contains(homeAdItem.sysNO)) {
                                it.remove();
                            }
                        }
                        SPStaticUtils.put(HOME_AD_KEY, JsonUtils.toJson(saveList));

                        // Filtering can empty the list, in which case no dialog is shown.
                        if (homeAdResp.items.size() > 0) {
                            HomeAdView homeAdView = new HomeAdView();
                            homeAdView.setData(homeAdResp.items);
                            homeAdView.show(getSupportFragmentManager(), "HomeAdView");
                        }

                    }
                }
            }

            @Override
            public void onFinished() {
                // These prompts are chained to the end of the ad request so they come after the ad
                // popup is queued rather than competing with it at start-up.
                showAuditDialog();
                showBindingAD();
            }
        });
    }

    /**
     * 处理跳转
     * @param intent
     */
    private void handleIntent(Intent intent) {
        // Without an "index" extra the home tab (0) is selected.
        int index = intent.getIntExtra("index", 0);
        toFragment(index);

        handleURL2Open();
    }

    /**
     * 处理url2open
     */
    private void handleURL2Open() {
        // A pending link saved in preferences is opened once and always removed, so it is not
        // reopened on the next intent.
        String url2open = (String) SharedPrefs.getValue("url2open", "");
        if (!TextUtils.isEmpty(url2open)) {
            WebFragment.parseURL(ctx, url2open);
        }
        SharedPrefs.removeValue("url2open");
    }


    @Override
    public void onRightClick(View v) {
        SearchActivity.toThis(ctx, 1);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Lets toThis re-select a tab on an existing MainActivity instead of only on creation.
        handleIntent(intent);
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so the login bar updates after returning from login.
        freshUser();
        App.onMainStart();
    }


    public void showDialog() {

        View view = View.inflate(ctx, R.layout.dialog_vip, null);
        // A full-screen popup with a transparent background, outside touches and focus enabled, so
        // a tap outside the content or the back key can close it.
        popwindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popwindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popwindow.setAnimationStyle(R.style.popwindow_anim2);
        popwindow.setTouchable(true);
        popwindow.setOutsideTouchable(true);
        popwindow.setFocusable(true);

        view.findViewById(R.id.btn_tkg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WebViewActivity.toThis(ctx, "开通说明", ApiConfig.AgreementUrls.vipIntroUrl());
            }
        });
        view.findViewById(R.id.btn_y).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup is closed before the agreement screen opens.
                hideDialog();
                AgreeActivity.toThis(ctx, "服务协议", ApiConfig.AgreementUrls.getServiceAgreementUrl());
            }
        });
        view.findViewById(R.id.btn_q).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideDialog();
            }
        });
        popwindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    public void hideDialog() {
        if (popwindow.isShowing()) {
            popwindow.dismiss();
        }
    }

    public void showAuditDialog() {

        // Shown only for a logged-in user whose account is not yet audited.
        if (App.isLogin() && !App.getUserInfo().IsAudit) {
            CustomDialog.Builder builder = new CustomDialog.Builder(ctx);
            // The positive button, blue and labelled as cancel, only closes the dialog; the red
            // negative button places the call.
            builder.setTitle("温馨提示").setPositive(0xff307dcc, 0).setNegative(0xfff54748,0).setPositiveButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });

            String phone = App.getUserInfo().CusMgPhoneNo;

            String msg = "该账户未审核，快速审核请联系" + App.getUserInfo().CusMgName +  phone;
            SpannableStringBuilder msgBuilder = new SpannableStringBuilder(msg);
            // Colors the phone number found by indexOf in the message, which sits after the
            // manager's name.
            SpanUtils2.setForegroundColor(msgBuilder, 0xff307dcc, msg.indexOf(phone), msg.indexOf(phone) + phone.length());

            builder .setMessage(msgBuilder).setNegativeButton("马上联系", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Dials the manager number read above.
                            CallUtils.call(ctx, phone);
                        }
                    });

            builder.create().show();
        }
    }


    /**
     * 未绑定微信时显示绑定广告
     */
    public void showBindingAD() {
        // Shown only to logged-in users without WeChat binding, unless App has set hideBindingAd.
        if (App.isLogin() && !App.getUserInfo().isBindingWx && !App.hideBindingAd) {
            new BindingADView().show(getSupportFragmentManager(), "BindingADView");
        }
    }

    /**
     * 用户和隐私协议弹窗，已同意时直接初始化
     */
    private void showPermissionDialog() {
        // Agreement already stored: initialization runs directly and no dialog is shown.
        if ((Boolean) SharedPrefs.getValue("protocol_agree", Boolean.FALSE)) {
            App.init(this);
            App.onPermissionResult();
            return;
        }
        CustomDialog.Builder builder = new CustomDialog.Builder(ctx);
        SpanUtils spanUtils = new SpanUtils()
                .append("尊敬的用户，为了向您提供更好的服务，启动时需要获取以下权限，建议您允许授权。")
                .append("\n1、存储权限：用于记录错误日志、保存商品图片到相册；")
                .append("\n2、设备信息权限：用于读取设备硬件信息，增强用户登录的安全性；")
                .append("\n我们非常重视您的个人信息和隐私保护。请仔细阅读")
                .append("《示例商城用户和隐私协议》")
                .setClickSpan(ColorUtils.getColor(R.color.c_privacy_link), false, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        WebViewActivity.toThis(ctx, "示例商城用户和隐私协议", ApiConfig.AgreementUrls.getPrivacyPolicyUrl());
                    }
                })
                .append("。如您同意以上协议内容，请点击“同意并继续”，开始使用我们的产品和服务。");
        builder.setTitle("用户和隐私协议").setMessage(spanUtils.create(), 3)
                .setNegativeButton("暂不使用", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        // Declining the agreement exits the app.
                        exitApp();
                    }
                })
                .setPositiveButton("同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The agreement flag is saved before asking permissions, so the dialog is
                        // not shown again whatever the user grants.
                        SharedPrefs.putValue("protocol_agree", Boolean.TRUE);
                        dialogInterface.dismiss();
                        checkPermission();
                    }
                }).create().show();
    }

    private void checkPermission() {
        // Requests storage and phone-state permissions unless both are already granted.
        if (!XXPermissions.isGranted(this, Permission.WRITE_EXTERNAL_STORAGE, Permission.READ_PHONE_STATE)) {

            XXPermissions.with(this)
                    .permission(Permission.WRITE_EXTERNAL_STORAGE)
                    .permission(Permission.READ_PHONE_STATE)
                    .request(new OnPermissionCallback() {

                        @Override
                        public void onGranted(List<String> permissions, boolean all) {
                            // Runs App.init on any grant, including a partial one where all is
                            // false.
                            App.init(MainActivity.this);
                            App.onPermissionResult();
                        }

                        @Override
                        public void onDenied(List<String> permissions, boolean never) {
                            // A denial reports the result without App.init here.
                            App.onPermissionResult();
                        }
                    });
        } else {
            // Both permissions already granted, so only the result is reported.
            App.onPermissionResult();
        }
    }
}
