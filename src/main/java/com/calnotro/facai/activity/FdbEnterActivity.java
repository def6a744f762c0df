/*
 * Serves as the shop entry screen. It fetches shop info over HTTP GET on create and again on each
 * restart, so changes made on screens it opened show up on return. The response picks one of
 * several states. An unopened shop shows a free-open button that leads to FdbEditActivity. An
 * approved shop (status 1) hides the entry panel and shows the home scroll view with a grid of
 * feature icons. Any other status shows a pending message: with goods, a red tappable contact
 * number; without goods, a button to add goods. initHomeView wires each grid position to a
 * feature, using URLs and share data from the same response.
 */
package com.calnotro.facai.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calnotro.facai.App;
import com.calnotro.facai.R;
import com.calnotro.facai.bean.WeiShopInfoResp;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.common.ImageLoader;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.WeishopInfoParams;
import com.calnotro.facai.utils.CallUtils;
import com.calnotro.facai.utils.JsonUtils;
import com.calnotro.facai.utils.ScreenUtils;
import com.calnotro.facai.utils.SpanUtils2;
import com.calnotro.facai.wxapi.WeiXinUtil;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_fdbenter)
public class FdbEnterActivity extends BaseActivity {

    @ViewInject(R.id.gv_fdbhome)
    private GridView gv_fdbhome;
    @ViewInject(R.id.iv_fdbad)
    private ImageView iv_fdbad;
    @ViewInject(R.id.iv_head)
    private ImageView iv_head;
    @ViewInject(R.id.tv_code)
    private TextView tv_code;
    @ViewInject(R.id.tv_enter)
    private TextView tv_enter;
    @ViewInject(R.id.tv_status)
    private TextView tv_status;
    @ViewInject(R.id.tv_store)
    private TextView tv_store;
    @ViewInject(R.id.ll_fdbenter)
    private LinearLayout ll_fdbenter;
    @ViewInject(R.id.sv_fdbhome)
    private ScrollView sv_fdbhome;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeadTitle("纺店宝");
        // Only onCreate resets which panel is visible; onRestart reloads the data without
        // resetting the panels.
        ll_fdbenter.setVisibility(View.VISIBLE);
        sv_fdbhome.setVisibility(View.GONE);

        loadData();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        loadData();
    }

    private void loadData() {
        // Paired with hideWait in onFinished, which the xUtils callback runs after the request
        // ends.
        showWait();
        x.http().get(new WeishopInfoParams(), new EmptyCallback() {
            @Override
            public void onFinished() {
                hideWait();
            }

            @Override
            public void onSuccess(String result) {
                WeiShopInfoResp resp = JsonUtils.fromJson(result, WeiShopInfoResp.class);
                // If the response is not marked correct, nothing on the screen changes.
                if (resp.isCorrect()) {
                    ImageLoader.loadUrlImage(ctx, iv_fdbad, resp.data.openfdb_img);
                    iv_fdbad.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ShareActivity.toThis(ctx, resp.data.url);
                        }
                    });
                    // The open flag is checked first, so an unopened shop never reaches the status
                    // checks below.
                    if (resp.data.open_status == 0) {
                        //是否开通
                        tv_status.setText("");
                        tv_enter.setText("免费开通");
                        tv_enter.setVisibility(View.VISIBLE);
                        tv_enter.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                FdbEditActivity.toThis(ctx, true);
                            }
                        });
                    } else if (resp.data.status == 1) {
                        ll_fdbenter.setVisibility(View.GONE);
                        sv_fdbhome.setVisibility(View.VISIBLE);
                        initHomeView(resp);
                    } else {
                        if (resp.data.goods_count > 0) {
                            SpannableStringBuilder phone = new SpannableStringBuilder("店铺审核中，快速审核请拨打：" + App.getUserInfo().CusMgPhoneNo);
                            // The prefix string before the number is 14 characters long, so the
                            // range 14 to the end colors just the phone number red.
                            SpanUtils2.setForegroundColor(phone, getResources().getColor(R.color.red), 14, phone.length());
                            tv_status.setText(phone);
                            tv_status.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    CallUtils.call(ctx, App.getUserInfo().CusMgPhoneNo);
                                }
                            });
                            tv_enter.setVisibility(View.GONE);
                        } else {
                            tv_status.setText("店铺还没有添加商品");
                            tv_enter.setText("马上添加");
                            tv_enter.setVisibility(View.VISIBLE);
                            tv_enter.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startActivity(new Intent(ctx, FdbAddGoodActivity.class));
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    private void initHomeView(final WeiShopInfoResp resp) {
        tv_store.setText(resp.data.customer_name);
        ImageLoader.loadCircleImage(ctx, iv_head, resp.data.share_pic, R.drawable.tx, R.drawable.tx);
        // The label before the code is 6 characters long. The red range 6 to 12 covers exactly a
        // 6-character code, and from 12 on the text is 13 in size and gray. With code "123456",
        // only those six digits turn red.
        SpannableStringBuilder passwd = new SpannableStringBuilder("我的核销码：" + resp.data.passwd + "(用于核销到店提货的订单)");
        SpanUtils2.setForegroundColor(passwd, getResources().getColor(R.color.red2), 6, 12);
        SpanUtils2.setAbsoluteSize(passwd, 13, 12, passwd.length());
        SpanUtils2.setForegroundColor(passwd, getResources().getColor(R.color.gray2), 12, passwd.length());
        tv_code.setText(passwd);
        gv_fdbhome.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Grid positions follow the order of the icons in resp.data.indexicon, so the
                // server's list order decides what each tap opens. Positions above 7 do nothing.
                switch (position) {
                    case 0:
                        // When the share data has a userName, it shares through
                        // WeiXinUtil.wxMiniappShare; otherwise it opens ShareActivity with the
                        // shop URL and the same title, description and image.
                        if (!TextUtils.isEmpty(resp.sharedata.userName)) {
                            WeiShopInfoResp.WeiShopShare sharedata = resp.sharedata;
                            WeiXinUtil.wxMiniappShare(sharedata.url, sharedata.title, sharedata.describe, sharedata.pic,sharedata.userName,sharedata.path);
                        } else {
                            ShareActivity.toThis(ctx, resp.shopconfig.shopurl, resp.sharedata.url, resp.sharedata.title, resp.sharedata.describe, resp.sharedata.pic);
                        }
                        break;
                    case 1:
                        FdbEditActivity.toThis(ctx, false);
                        break;
                    case 2:
                        ShareActivity.toThis(ctx, resp.shopconfig.order);
                        break;
                    case 3:
                        startActivity(new Intent(ctx, FdbManageGoodActivity.class));
                        break;
                    case 4:
                        WalletLogListActivity.toThis(ctx, true);
                        break;
                    case 5:
                        startActivity(new Intent(ctx, FdbShopAdActivity.class));
                        break;
                    case 6:
                        ShareActivity.toThis(ctx, resp.shopconfig.startbargain);
                        break;
                    case 7:
                        ShareActivity.toThis(ctx, resp.shopconfig.bargainurl);
                        break;
                }
            }
        });
        // The adapter shows zero items when indexicon is null.
        gv_fdbhome.setAdapter(new FdbHomeAdapter(ctx, resp.data.indexicon));
    }

    private static class FdbHomeAdapter extends BaseAdapter {
        private Context ctx;
        private ArrayList<String> urls;

        public FdbHomeAdapter(Context ctx, ArrayList<String> urls) {
            this.ctx = ctx;
            this.urls = urls;
        }

        @Override
        public int getCount() {
            return urls == null ? 0 : urls.size();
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
            ImageView iv = new ImageView(ctx);
            // Leaves 132dp of horizontal space and splits the rest into two columns with a 230:176
            // shape. On a 1080px screen at density 3, 132dp is 396px, so itemw = (1080-396)/2 =
            // 342 and height = 342*176/230 = 261 after integer division.
            int itemw = (ScreenUtils.getScreenWidth() - ScreenUtils.dp2px(132)) / 2;
            iv.setLayoutParams(new GridView.LayoutParams(itemw, itemw * 176 / 230));
            ImageLoader.loadUrlImage(ctx, iv, urls.get(position));
            return iv;
        }
    }
}
