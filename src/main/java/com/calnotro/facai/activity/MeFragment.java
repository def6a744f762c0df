/*
 * Builds the "me" tab. It fills the header from the logged-in user cached in App, and routes each
 * menu row through an xUtils @Event handler. It also fires several independent HTTP requests whose
 * callbacks update views as the responses return. onViewCreated sets the version and protocol
 * links, calls initView for the user-derived views, then calls loadData for the sign-in state and
 * order badge counts. It separately fetches the unread-message count and the growth info kept in
 * growthData. initView and loadData run again when a UserChangedEvent arrives or when fresh() has
 * reloaded the user from the server.
 */
package com.calnotro.facai.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.SpanUtils;
import com.google.gson.reflect.TypeToken;
import com.calnotro.facai.App;
import com.calnotro.facai.R;
import com.calnotro.facai.bean.BailingResp;
import com.calnotro.facai.bean.DataResp;
import com.calnotro.facai.bean.MsgCountResp;
import com.calnotro.facai.bean.OrderListResp;
import com.calnotro.facai.bean.SignInfo;
import com.calnotro.facai.bean.UserModel;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.common.BaseFragment;
import com.calnotro.facai.common.ImageLoader;
import com.calnotro.facai.http.BailingParams;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.GetOrderListParams;
import com.calnotro.facai.http.GetSignInfoParams;
import com.calnotro.facai.http.GrowthParams;
import com.calnotro.facai.http.LoginStatusParams;
import com.calnotro.facai.http.MsgCountParams;
import com.calnotro.facai.utils.JsonUtils;
import com.calnotro.facai.utils.ScreenUtils;
import com.calnotro.facai.utils.CallUtils;
import com.calnotro.facai.utils.FormatUtils;
import com.calnotro.facai.utils.ToastUtils;
import com.calnotro.facai.widget.CustomDialog;
import com.squareup.otto.Subscribe;

import config.ApiConfig;
import config.ApkInstallUtils;
import event.UserChangedEvent;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 我的界面
 *
 */
@ContentView(R.layout.fragment_me)
public class MeFragment extends BaseFragment {

    /**
     * Shown instead of ll_tosign once the sign-info response reports the user has signed; loadData
     * hides one and shows the other.
     */
    @ViewInject(R.id.ll_hasSigned)
    private LinearLayout ll_hasSigned;

    @ViewInject(R.id.rl_me_head)
    private RelativeLayout rl_me_head;

    @ViewInject(R.id.tv_kefu)
    private TextView tv_kefu;

    @ViewInject(R.id.tv_sms_kefu)
    private TextView tv_sms_kefu;

    @ViewInject(R.id.tv_name)
    private TextView tv_name;
    @ViewInject(R.id.iv_touxiang)
    private ImageView iv_touxiang;


    @ViewInject(R.id.tv_viplevel)
    private TextView tv_viplevel;


    /**
     * Receives the consecutive-day text built in loadData from the response's SingDays.
     */
    @ViewInject(R.id.mTvHasSignedNumber)
    private TextView mTvHasSignedNumber;


    @ViewInject(R.id.ll_tosign)
    private LinearLayout ll_tosign;

    @ViewInject(R.id.iv_tosign)
    private ImageView iv_tosign;


    @ViewInject(R.id.tv_tosign)
    private TextView tv_tosign;


    @ViewInject(R.id.ll_togrowth)
    private LinearLayout ll_togrowth;

    @ViewInject(R.id.ll_svip)
    private LinearLayout ll_svip;


    @ViewInject(R.id.iv_icon_svip)
    private ImageView iv_icon_svip;

    @ViewInject(R.id.tv_svip_time)
    private TextView tv_svip_time;


    @ViewInject(R.id.tv_paynum)
    private TextView tv_paynum;

    @ViewInject(R.id.tv_unpaynum)
    private TextView tv_unpaynum;


    /**
     * Unread dot; visible only when the message-count request returns error 0 and a count above
     * zero, hidden on any other parsed response.
     */
    @ViewInject(R.id.view_msgtip)
    private View view_msgtip;


    @ViewInject(R.id.tv_version)
    private TextView tv_version;

    @ViewInject(R.id.tv_protocol)
    private TextView tv_protocol;
    /**
     * Set asynchronously by the growth request in onViewCreated and null until that response
     * arrives, a state goVipLevel treats the same as a closed feature.
     */
    private GrowthResp growthData;

    @Event({R.id.iv_touxiang})
    private void toEditUserInfo(View view) {
        if (!App.checkLogin(ctx)) return;
        startActivity(new Intent(ctx, EditUserInfoActivity.class));
    }

    /**
     * Same destination as tapping the avatar, reached from the user-info row, and also gated on
     * login.
     */
    @Event({R.id.ll_me_userinfo})
    private void showJies(View view) {
        if (!App.checkLogin(ctx)) return;
        startActivity(new Intent(ctx, EditUserInfoActivity.class));
    }

    @Event({R.id.ll_me_manage})
    private void toManage(View view) {
        if (!App.checkLogin(ctx)) return;
        if (!App.checkAuth(ctx)) return;
        ctx.startActivity(new Intent(ctx, FdbEnterActivity.class));
    }

    /**
     * Tapping the sign-in row reruns loadData with userClick true, so GetSignInfoParams is built
     * with true and a successful signed response also shows a centered streak toast.
     */
    @Event({R.id.ll_tosign})
    private void toSign(View view) {
        loadData(true);
    }

    @Event({R.id.ll_togrowth})
    private void vipLevelClick(View view) {
        goVipLevel();
    }

    @Event({R.id.ll_svip})
    private void svipLevelClick(View view) {
        goVipLevel();
    }


    @Event({R.id.rl_message})
    private void toMessage(View view) {
        toMsg();
    }

    @Event({R.id.ll_me_message})
    private void showMessage(View view) {
        toMsg();
    }

    /**
     * Shared by the message icon and the message row; opens the message page in a WebView only for
     * a logged-in user.
     */
    private void toMsg() {
        if (!App.checkLogin(ctx)) return;
        WebViewActivity.toThis(ctx, "消息中心", ApiConfig.AgreementUrls.getMessageUrl());
    }

    /**
     * Each order row passes its own index, 0 to 4, to OrderListActivity, which picks the list to
     * open from it.
     */
    @Event({R.id.ll_me_order0})
    private void showOrder(View view) {
        OrderListActivity.toThis(ctx, 0);
    }

    @Event({R.id.ll_me_order1})
    private void showOrder1(View view) {
        OrderListActivity.toThis(ctx, 1);
    }

    @Event({R.id.ll_me_order2})
    private void showOrder2(View view) {
        OrderListActivity.toThis(ctx, 2);
    }

    @Event({R.id.ll_me_order3})
    private void showOrder3(View view) {
        OrderListActivity.toThis(ctx, 3);
    }

    @Event({R.id.ll_me_order4})
    private void showOrder4(View view) {
        OrderListActivity.toThis(ctx, 4);
    }


    @Event({R.id.ll_me_complain})
    private void showKef3(View view) {
        if (!App.checkLogin(ctx)) return;

        ComplainActivity.toThis(ctx, "在线投诉");
    }


    @Event({R.id.ll_me_fav})
    private void showfav(View view) {
        if (!App.checkLogin(ctx)) return;
        if (!App.checkAuth(ctx)) return;
        startActivity(new Intent(ctx, MyCollectionActivity.class));
    }

    private void showMyshared(View view) {
        if (!App.checkLogin(ctx)) return;
        if (!App.checkAuth(ctx)) return;
        bailingClick(ctx);
    }

    /**
     * Static so callers can reuse it with any Context, but ctx must be a BaseActivity because it
     * is cast for showWait and hideWait, and the cast throws otherwise.
     */
    public static void bailingClick(Context ctx) {
        if (!App.checkLogin(ctx)) return;
        if (!App.checkAuth(ctx)) return;
        ((BaseActivity) ctx).showWait();
        x.http().get(new BailingParams(), new EmptyCallback() {
            // Hides the wait indicator whether the request succeeded or failed.
            @Override
            public void onFinished() {
                ((BaseActivity) ctx).hideWait();
            }

            @Override
            public void onSuccess(String s) {
                BailingResp resp = JsonUtils.fromJson(s, BailingResp.class);
                // A correct response with the product closed shows the contact dialog, and a
                // correct response with it open enters P2PEnterActivity. An incorrect response
                // does nothing beyond hiding the wait indicator.
                if (resp.isCorrect() && !resp.isP2pOpen()) {
                    p2pOpenDialog(ctx);
                } else if (resp.isCorrect()) {
                    P2PEnterActivity.toThis(ctx);
                }
            }
        });
    }


    @Event({R.id.ll_me_address})
    private void toAddress(View view) {
        if (!App.checkLogin(ctx)) return;
        startActivity(new Intent(ctx, AddressManageActivity.class));

    }

    @Event({R.id.ll_me_goodgoods})
    private void go_woyouhaohuo(View view) {
        WebViewActivity.toThis(ctx, "我有好货", ApiConfig.AgreementUrls.getGoodGoodsUrl());
    }

    @Event({R.id.ll_me_setting})
    private void toSetting(View view) {
        if (!App.checkLogin(ctx)) return;
        startActivity(new Intent(ctx, SettingActivity.class));
    }

    @Event({R.id.ll_me_return})
    private void toReturn(View view) {
        if (!App.checkLogin(ctx)) return;
        if (!App.checkAuth(ctx)) return;
        startActivity(new Intent(ctx, ReturnListActivity.class));
    }

    @Event({R.id.ll_me_point})
    private void topoint(View view) {
        if (!App.checkLogin(ctx)) return;
        if (!App.checkAuth(ctx)) return;
        startActivity(new Intent(ctx, MyPointActivity.class));
    }

    @Event({R.id.ll_me_ticket})
    private void toticket(View view) {
        if (!App.checkLogin(ctx)) return;
        if (!App.checkAuth(ctx)) return;
        startActivity(new Intent(ctx, MyTicketActivity.class));
    }

    @Event({R.id.ll_me_wallet})
    private void toWallet(View view) {
        if (!App.checkLogin(ctx)) return;
        if (!App.checkAuth(ctx)) return;
        // showWallet comes from the cached user; when it is false and the host is not a
        // MainActivity, the tap has no visible effect.
        if (App.getUserInfo().showWallet) {
            startActivity(new Intent(ctx, WalletActivity.class));
        } else if (ctx instanceof MainActivity) {
            // 钱包未开放时提示审核
            ((MainActivity) ctx).showAuditDialog();
        }
    }

    /**
     * Reads only App's cached user and level, with no network call, which is why freshUser and
     * fresh rerun it after the user has changed.
     */
    private void initView() {
        // Name and avatar are applied only for a logged-in user with a non-empty value; otherwise
        // whatever the views already show remains.
        if (App.isLogin() && !TextUtils.isEmpty(App.getUserInfo().UserName)) {
            tv_name.setText(App.getUserInfo().UserName);
        }
        if (App.isLogin() && !TextUtils.isEmpty(App.getUserInfo().HeadPicture)) {
            ImageLoader.loadCircleImage(ctx, iv_touxiang, "http://images.example/" + App.getUserInfo().HeadPicture, R.drawable.ic_avatar_default, R.drawable.ic_avatar_default);
        }
        if (App.getUserInfo()!= null) {

            tv_kefu.setText("我的专属客服：" + App.getUserInfo().getKeFu());
        }
        // The listeners read App.getUserInfo at tap time instead of capturing it, so they follow
        // later user changes, and a null user makes the tap do nothing.
        tv_kefu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (App.getUserInfo() == null) return;
                CallUtils.call(ctx, App.getUserInfo().CusMgPhoneNo);
            }
        });
        tv_sms_kefu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (App.getUserInfo() == null) return;
                CallUtils.sendSms(ctx, App.getUserInfo().CusMgPhoneSMS);
            }
        });
        tv_viplevel.setText("" + App.getUserLevel());
        // SVIP users get alternate backgrounds and icons, and the growth row is swapped for the
        // SVIP row. The expiry text is formatted from svipTime as seconds.
        if (App.isSvip()) {
            rl_me_head.setBackgroundResource(R.drawable.bg_me_head_svip);
            ll_tosign.setBackgroundResource(R.drawable.bg_me_tosign_svip);
            iv_tosign.setImageResource(R.drawable.ic_tosign_svip);
            ll_hasSigned.setBackgroundResource(R.drawable.bg_me_signed_svip);
            rl_me_head.setBackgroundResource(R.drawable.bg_me_head_svip);
            tv_tosign.setTextColor(Color.WHITE);
            ll_togrowth.setVisibility(View.GONE);
            ll_svip.setVisibility(View.VISIBLE);
            iv_icon_svip.setVisibility(View.VISIBLE);
            tv_svip_time.setVisibility(View.VISIBLE);

            tv_svip_time.setText("|  " + FormatUtils.formatDateFromSeconds(App.getUserInfo().svipTime) + "到期");

            // Leaves 230dp of the row for the items beside the name; on a 1080px-wide screen at
            // density 3 this caps the name at 1080 - 690 = 390px.
            tv_name.setMaxWidth(ScreenUtils.getScreenWidth() - ScreenUtils.dp2px(230.0F));

        }
        // Returning false leaves the long press unconsumed.
        tv_name.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tv_version.setText(ApkInstallUtils.getVersionName());
        // LinkMovementMethod is needed for the ClickableSpans built below to receive taps at all.
        tv_protocol.setMovementMethod(LinkMovementMethod.getInstance());
        // Builds three tappable segments separated by coloured bars, each opening its own page in
        // WebViewActivity with its own title.
        tv_protocol.setText(new SpanUtils()
                .append("用户协议")
                .setClickSpan(ColorUtils.getColor(R.color.app_main_color), true, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        WebViewActivity.toThis(ctx, "示例商城用户协议", ApiConfig.AgreementUrls.getUserAgreementUrl());
                    }
                })
                .append("  |  ").setForegroundColor(ColorUtils.getColor(R.color.app_main_color))
                .append("隐私政策").setClickSpan(ColorUtils.getColor(R.color.app_main_color), true, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        WebViewActivity.toThis(ctx, "隐私政策", ApiConfig.AgreementUrls.getPrivacyPolicyUrl());
                    }
                })
                .append("  |  ").setForegroundColor(ColorUtils.getColor(R.color.app_main_color))
                .append("苏ICP备2021027888号-3A").setClickSpan(ColorUtils.getColor(R.color.app_main_color), true, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        WebViewActivity.toThis(ctx, "备案查询", ApiConfig.AgreementUrls.getFilingUrl());
                    }
                })
                .create());
        initView();
        // false makes this a silent refresh: no login prompt for a logged-out user and no streak
        // toast.
        loadData(false);
        x.http().get(new MsgCountParams(), new EmptyCallback() {
            @Override
            public void onSuccess(String s) {
                MsgCountResp resp = JsonUtils.fromJson(s, MsgCountResp.class);
                if (resp.error == 0 && resp.count > 0) {
                    view_msgtip.setVisibility(View.VISIBLE);
                } else {
                    view_msgtip.setVisibility(View.GONE);
                }
            }
        });
        // The response is only stored here; it is read later, when the user taps one of the VIP
        // rows.
        x.http().get(new GrowthParams(), new EmptyCallback() {
            @Override
            public void onSuccess(String s) {
                growthData = JsonUtils.fromJson(s, GrowthResp.class);
            }
        });
    }

    /**
     * Both VIP rows land here. A page opens, with an empty title and growthData's url, only when
     * growthData has arrived with status 1; otherwise a toast says the feature is not open.
     */
    public void goVipLevel() {
        if (!App.checkLogin(ctx)) return;
        if (!App.checkAuth(ctx)) return;

        GrowthResp dto = growthData;
        if (dto != null && dto.status == 1) {
            WebViewActivity.toThis(ctx, "", dto.url);
        } else {
            ToastUtils.showToast("该功能暂未开通");
        }
    }

    private static class GrowthResp {
        public int status;
        public String url;
    }

    /**
     * With userClick true, a logged-out user goes through App.checkLogin, which may prompt; with
     * false the method just returns when not logged in. The three requests go out together, and
     * each callback updates only its own views.
     */
    private void loadData(boolean userClick) {
        if (userClick && !App.checkLogin(ctx)) return;
        if (!App.isLogin()) return;
        GetSignInfoParams params = new GetSignInfoParams(userClick);
        x.http().get(params, new EmptyCallback() {
            @Override
            public void onSuccess(String s) {
                TestService.sendInfo(params, s);

                DataResp<SignInfo> resp = JsonUtils.fromJson(s, new TypeToken<DataResp<SignInfo>>() {
                }.getType());
                // Views change only when the response is correct and IsSign is set, so an unsigned
                // or failed response leaves the current sign-in row unchanged.
                if (resp.isCorrect() && resp.data.IsSign) {
                    mTvHasSignedNumber.setText("已连续签到" + resp.data.SingDays + "天");
                    ll_tosign.setVisibility(View.GONE);
                    ll_hasSigned.setVisibility(View.VISIBLE);
                    if (userClick) {
                        Toast toast = Toast.makeText(ctx, "已连续签到" + resp.data.SingDays + "天", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                }
            }
        });
        GetOrderListParams params1 = new GetOrderListParams(1, 1); // 待付款
        x.http().get(params1, new EmptyCallback(true) {
            @Override
            public void onSuccess(String s) {
                OrderListResp resp = JsonUtils.fromJson(s, OrderListResp.class);
                if (resp.error == 0) {
                    tv_unpaynum.setText(resp.TotalCount + "");
                    // The badge is hidden at zero; for example, TotalCount 3 shows a visible "3",
                    // while 0 sets the text but hides it.
                    tv_unpaynum.setVisibility(resp.TotalCount > 0 ? View.VISIBLE : View.GONE);
                }
            }
        });

        GetOrderListParams params2 = new GetOrderListParams(2, 1); // 待发货
        x.http().get(params2, new EmptyCallback(true) {
            @Override
            public void onSuccess(String s) {
                OrderListResp resp = JsonUtils.fromJson(s, OrderListResp.class);
                if (resp.error == 0) {
                    tv_paynum.setText(resp.TotalCount + "");
                    // Same rule as the unpaid badge: the text is always set, but the view shows
                    // only for a positive TotalCount.
                    tv_paynum.setVisibility(resp.TotalCount > 0 ? View.VISIBLE : View.GONE);
                }
            }
        });
    }


    /**
     * Otto subscriber; rebuilds the header from the already updated cached user without fetching
     * it again.
     */
    @Subscribe
    public void freshUser(UserChangedEvent event) {
        initView();
        loadData(false);
    }
    /**
     * Unlike freshUser, first fetches the login status and stores the returned user with
     * App.setUser before redrawing, so initView reads the new data; a non-zero error leaves
     * everything unchanged.
     */
    @Override
    public void fresh() {
        x.http().get(new LoginStatusParams(),
                new EmptyCallback() {
                    @Override
                    public void onSuccess(String s) {
                        DataResp<UserModel> resp = JsonUtils.fromJson(s, new TypeToken<DataResp<UserModel>>() {
                        }.getType());
                        if (resp.error == 0) {
                            App.setUser(resp.data);

                            initView();
                            loadData(false);
                        }
                    }
                });
    }


    /**
     * Needs a non-null cached user with a non-null CusMgPhoneNo, since both the message text and
     * the span range read it.
     */
    public static void p2pOpenDialog(Context ctx) {

        SpannableString title = new SpannableString("      该产品暂未对你开放\n开通请联系：" + App.getUserInfo().CusMgPhoneNo);
        // The span covers only the trailing phone number: it starts at the message length minus
        // the number length. For an 11-digit number in a 30-character message, the span is [19,
        // 30).
        title.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                CallUtils.call(ctx, App.getUserInfo().CusMgPhoneNo);
            }

            // Overrides the default link look with a fixed colour and no underline.
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor("#007aff"));
                ds.setUnderlineText(false);
            }
        }, title.length() - App.getUserInfo().CusMgPhoneNo.length(), title.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // Single-button dialog whose button only dismisses it; the only other action is tapping
        // the number to call.
        new CustomDialog.Builder(ctx)
                .setMessage(title)
                .setPositive(Color.parseColor("#007aff"), 0)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create().show();
    }
}
