/*
 * Final details step: it takes the P2PBasicInfo built earlier, adds the residence region, street
 * address and bank details, and posts it. A correct response opens P2PApply6Activity with the
 * customer's phone. On creation it also asks the server for the region list, sending the cached
 * version number. A newer list is saved to a cache file and its version is stored in preferences.
 * The region picker opens only when its data reports ready; otherwise a toast asks the user to
 * reopen the app.
 */
package com.calnotro.facai.activity;

import citypicker.CityPicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.calnotro.facai.R;
import com.calnotro.facai.bean.CommonResp;
import com.calnotro.facai.bean.DataResp;
import com.calnotro.facai.bean.P2PAddress;
import com.calnotro.facai.bean.P2PBasicInfo;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.P2PAddressParams;
import com.calnotro.facai.http.P2PBasicInfoParams;
import com.calnotro.facai.utils.CacheFileUtils;
import com.calnotro.facai.utils.JsonUtils;
import com.calnotro.facai.utils.PhoneUtils;
import com.calnotro.facai.utils.SharedPrefs;
import com.calnotro.facai.utils.ToastUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_p2papply5)
public class P2PApply5Activity extends BaseActivity {

    /**
     * Read from the "info" extra in onCreate. commit writes this step's fields into it before
     * posting.
     */
    private P2PBasicInfo info;

    /**
     * An index into BANK, or -1 until chosen. The index itself is stored in open_bank_name, so
     * BANK's order fixes what each value means.
     */
    private int bank = -1;

    public static final String[] BANK = new String[]{"浦发银行", "招商银行", "兴业银行", "光大银行", "广发银行", "建设银行", "中国民生银行", "广州银行股份有限公司", "平安银行", "中国工商银行", "中国农业银行", "中国银行", "交通银行", "中国邮政储蓄银行", "中信银行", "华夏银行", "江苏银行股份有限公司", "北京银行"};

    @ViewInject(R.id.cb_step1)
    private CheckBox cb_step1;

    @ViewInject(R.id.cb_step2)
    private CheckBox cb_step2;

    @ViewInject(R.id.cb_step3)
    private CheckBox cb_step3;

    @ViewInject(R.id.tv_address)
    private TextView tv_address;

    @ViewInject(R.id.et_address)
    private EditText et_address;

    @ViewInject(R.id.tv_bank)
    private TextView tv_bank;

    @ViewInject(R.id.et_bankid)
    private EditText et_bankid;

    @ViewInject(R.id.et_backphone)
    private EditText et_backphone;

    /**
     * These hold region codes from the picker, not the text shown in tv_address.
     */
    private String province;
    private String city;
    private String area;

    @Event(R.id.btn_commit)
    private void commit(View view) {
        // Only province and area are checked; city is set in the same picker callback as them.
        if (TextUtils.isEmpty(province) || TextUtils.isEmpty(area)) {
            ToastUtils.showToast("请选择地区");
            return;
        }

        if (TextUtils.isEmpty(et_address.getText().toString())) {
            ToastUtils.showToast("请填写地址");
            return;
        }

        if (TextUtils.isEmpty(et_bankid.getText().toString())) {
            ToastUtils.showToast("请填写银行卡号");
            return;
        }

        // The bank phone must pass PhoneUtils.isMobile, not merely be non-empty.
        if (!PhoneUtils.isMobile(et_backphone.getText().toString())) {
            ToastUtils.showToast("请填写银行预留手机号");
            return;
        }

        // The bank choice is checked last, so the text fields report their problems first.
        if (bank == -1) {
            ToastUtils.showToast("请填写银行开户行");
            return;
        }

        // Every check has passed, so all seven fields are filled together just before posting.
        info.reside_province = province;
        info.reside_city = city;
        info.reside_area = area;
        info.reside_addr = et_address.getText().toString();
        info.bank_card_id = et_bankid.getText().toString();
        info.bank_phone_no = et_backphone.getText().toString();
        info.open_bank_name = bank;

        P2PBasicInfoParams params = new P2PBasicInfoParams(info);
        showWait();
        x.http().post(params, new EmptyCallback(true) {
            @Override
            public void onFinished() {
                // Hides the wait dialog however the request ends.
                hideWait();
            }

            @Override
            public void onSuccess(String result) {
                CommonResp resp = JsonUtils.fromJson(result, CommonResp.class);
                if (resp.isCorrect()) {
                    // cust_tel was set from the phone in the previous step and is carried on to
                    // the next one.
                    P2PApply6Activity.toThis(ctx, info.cust_tel);
                }
            }
        });
    }

    private void loadData() {

        // The stored address version defaults to 0, so the first request sends 0 and any positive
        // server version gets cached.
        int ver = (Integer) SharedPrefs.getValue("address_ver", 0);
        P2PAddressParams params = new P2PAddressParams(ver);
        showWait();
        x.http().post(params, new EmptyCallback(true) {
            @Override
            public void onFinished() {
                hideWait();
            }

            @Override
            public void onSuccess(String result) {
                // The TypeToken keeps the generic DataResp<ArrayList<P2PAddress>> type so
                // JsonUtils can parse the nested list.
                Type type = new TypeToken<DataResp<ArrayList<P2PAddress>>>() {
                }.getType();
                DataResp resp = JsonUtils.fromJson(result, type);
                // cache the address list only when the server has a newer version
                if (resp.isCorrect() && resp.version > ver) {
                    // The whole raw response string is saved under "p2pcity.json", not only the
                    // parsed list.
                    CacheFileUtils.saveString(ctx, "p2pcity.json", result);
                    SharedPrefs.putValue("address_ver", resp.version);
                }
            }
        });
    }

    @Event(R.id.tv_address)
    private void setAddress(View view) {
        final CityPicker cityPicker = new CityPicker(ctx);
        cityPicker.setOnCityItemClickListener(new CityPicker.OnCityItemClickListener() {
            @Override
            public void onSelected(P2PAddress... citySelected) {
                // Selections with fewer than three levels are ignored and leave the earlier region
                // unchanged. The label joins the three items' string forms with dashes.
                if (citySelected.length >= 3) {
                    tv_address.setText(citySelected[0] + "-" + citySelected[1] + "-" + citySelected[2]);
                    province = citySelected[0].code;
                    city = citySelected[1].code;
                    area = citySelected[2].code;
                }
            }
        });
        // If the picker's data is not ready, a toast is shown instead of the picker.
        if (cityPicker.isDataReady()) {
            cityPicker.showPicker();
        } else {
            ToastUtils.showToast("省市区初始化错误，请重新打开APP");
        }
    }


    @Event(R.id.tv_bank)
    private void setBank(View view) {
        new AlertDialog.Builder(ctx).setTitle("银行卡开户行")
                .setSingleChoiceItems(BANK, bank, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        bank = which;
                        tv_bank.setText(BANK[bank]);
                        dialog.dismiss();
                    }
                }).show();
    }

    public static void toThis(Context ctx, P2PBasicInfo info) {
        Intent intent = new Intent(ctx, P2PApply5Activity.class);
        intent.putExtra("info", info);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        info = (P2PBasicInfo) getIntent().getSerializableExtra("info");
        setHeadTitle("基本信息");
        cb_step1.setChecked(true);
        cb_step2.setChecked(true);
        cb_step3.setChecked(true);
        // The address version check runs each time this screen is created, with the wait dialog
        // shown until it finishes.
        loadData();
    }
}
