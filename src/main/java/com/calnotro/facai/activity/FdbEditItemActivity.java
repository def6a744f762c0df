/*
 * Builds a one-field editor screen for shop settings, chosen by the integer "req" extra. onCreate
 * uses that code to set the title, hint, input type and which views show, then prefills the
 * optional "content" extra. The right-hand button reads the entered text and checks that it is not
 * empty. It then returns the text to the caller as the "result" extra with RESULT_OK. Code 2003
 * also requires a region from the city picker, and code 2006 reads the multi-line share field
 * instead of the single-line one.
 */
package com.calnotro.facai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import citypicker.CityPickerDialog;

import com.calnotro.facai.R;
import com.calnotro.facai.bean.PcdItem;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.utils.ToastUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_fdbedititem)
public class FdbEditItemActivity extends BaseActivity {

    @ViewInject(R.id.et_edit)
    private EditText et_edit;
    @ViewInject(R.id.et_editshare)
    private EditText et_editshare;
    @ViewInject(R.id.div_top)
    private View div_top;
    @ViewInject(R.id.div)
    private View div;
    @ViewInject(R.id.ll_address)
    private LinearLayout ll_address;
    @ViewInject(R.id.tv_shopaddress)
    private TextView tv_shopaddress;

    private int req;

    @Event(R.id.ll_address)
    private void address(View v) {
        CityPickerDialog cityPickerDialog = new CityPickerDialog(ctx);
        cityPickerDialog.setOnCityItemClickListener(new CityPickerDialog.OnCitySelectedListener() {
            @Override
            public void onSelected(PcdItem... pcdItems) {
                String shopaddress = pcdItems[0].name + "-" + pcdItems[1].name + "-" + pcdItems[2].name;
                tv_shopaddress.setText(shopaddress);
            }
        });
        cityPickerDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRightText("保存");
        // Falls back to 0 when the extra is missing. No case matches 0, so the screen keeps the
        // default layout and onRightClick skips the per-code empty check.
        req = getIntent().getIntExtra("req", 0);
        String content = getIntent().getStringExtra("content");
        switch (req) {
            case 2001:
                setHeadTitle("店铺名称");
                et_edit.setHint("(限定20字以内)");
                break;
            case 2002:
                setHeadTitle("联系电话");
                et_edit.setHint("请输入店铺联系电话");
                et_edit.setInputType(InputType.TYPE_CLASS_PHONE);
                break;
            case 2003:
                setHeadTitle("店铺地址");
                et_edit.setHint("请输入店铺地址");
                // Only code 2003 shows the region row; the others leave it as the layout sets it.
                div.setVisibility(View.VISIBLE);
                ll_address.setVisibility(View.VISIBLE);
                break;
            case 2004:
                setHeadTitle("每单运费");
                et_edit.setHint("请输入每单运费");
                et_edit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                break;
            case 2005:
                setHeadTitle("分享标题");
                et_edit.setText("发现一家好店推荐给你：床上用品专卖");
                break;
            case 2006:
                setHeadTitle("分享内容");
                // Code 2006 swaps the single-line field for the share field, so the text for this
                // code lives in et_editshare throughout.
                et_edit.setVisibility(View.GONE);
                div_top.setVisibility(View.GONE);
                et_editshare.setVisibility(View.VISIBLE);
                et_editshare.setText("自家小店，想找最新优质床上用品？来这里提供优质家纺家居用品。");
                et_editshare.setSelection(et_editshare.length());
                break;
            case 2014:
                setHeadTitle("低于此金额收取运费");
                et_edit.setHint("请输入包邮金额");
                et_edit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                break;

        }
        // Runs after the switch, so non-empty content replaces the default text that codes 2005
        // and 2006 put in.
        if (!TextUtils.isEmpty(content)) {
            if (req != 2006) {
                et_edit.setText(content);
            } else {
                et_editshare.setText(content);
            }
        }
        // Moves the cursor to the end of any text set above.
        et_edit.setSelection(et_edit.length());
    }

    @Override
    public void onRightClick(View v) {
        String result = et_edit.getText().toString().trim();
        Intent intent = new Intent();
        // Code 2003 checks the picked region before the street text. The two are joined with no
        // separator, so "A-B-C" and "Road 1" return "A-B-CRoad 1".
        if (req == 2003) {
            String shopaddress = tv_shopaddress.getText().toString().trim();
            if (TextUtils.isEmpty(shopaddress)) {
                ToastUtils.showToast("请选择地址");
                return;
            }
            intent.putExtra("result", shopaddress + result);
        } else if (req == 2006) {
            // Code 2006 replaces result with the share field's text. The empty check comes after
            // putExtra, but its return stops the intent from being delivered.
            result = et_editshare.getText().toString().trim();
            intent.putExtra("result", result);
            if (TextUtils.isEmpty(result)) {
                ToastUtils.showToast("请输入分享内容");
                return;
            }
        } else {
            intent.putExtra("result", result);
        }
        // This second pass rejects empty text for each listed code. For 2003 it tests only the
        // typed street text, because result was not reassigned above.
        switch (req) {
            case 2001:
                if (TextUtils.isEmpty(result)) {
                    ToastUtils.showToast("请输入店铺名称");
                    return;
                }
                break;
            case 2002:
                if (TextUtils.isEmpty(result)) {
                    ToastUtils.showToast("请输入店铺联系电话");
                    return;
                }
                break;
            case 2003:
                if (TextUtils.isEmpty(result)) {
                    ToastUtils.showToast("请输入店铺地址");
                    return;
                }

                break;
            case 2004:
                if (TextUtils.isEmpty(result)) {
                    ToastUtils.showToast("请输入每单运费");
                    return;
                }
                break;
            case 2005:
                if (TextUtils.isEmpty(result)) {
                    ToastUtils.showToast("请输入分享标题");
                    return;
                }
                break;
            case 2014:
                if (TextUtils.isEmpty(result)) {
                    ToastUtils.showToast("请输入包邮金额");
                    return;
                }
                break;
        }
        // Reached only when every check passed; each failing branch returns and leaves the screen
        // open.
        setResult(RESULT_OK, intent);
        finish();
    }
}
