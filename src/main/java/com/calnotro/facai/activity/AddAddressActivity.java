/*
 * Creates a new delivery address or edits an existing one, depending on whether toThis passed an
 * AddressItem in the intent. initView fills the form from that item, and the region picker writes
 * the region ids and names into pcdCode and pcdDescription. On confirm the form is copied into a
 * fresh AddressItem and sent with a GET request, and the screen closes only when the response
 * reports success.
 */
package com.calnotro.facai.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.calnotro.facai.R;
import com.calnotro.facai.bean.AddressItem;
import com.calnotro.facai.bean.CommonResp;
import com.calnotro.facai.bean.PcdItem;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.http.AddAddressParams;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.utils.CallUtils;
import com.calnotro.facai.utils.JsonUtils;
import com.calnotro.facai.utils.KeyboardUtils;
import com.calnotro.facai.utils.SpanUtils2;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import citypicker.CityPickerDialog;

@ContentView(R.layout.activity_add_address)
public class AddAddressActivity extends BaseActivity {

    @ViewInject(R.id.name)
    private EditText name;
    @ViewInject(R.id.phone)
    private EditText phone;
    @ViewInject(R.id.add)
    private TextView add;
    @ViewInject(R.id.adddetail)
    private EditText adddetail;
    @ViewInject(R.id.confirm)
    private Button confirm;
    @ViewInject(R.id.switch_default)
    private CheckBox switch_default;
    @ViewInject(R.id.tv_shenhe)
    private TextView tv_shenhe;

    /**
     * Dash-joined region ids and names, for example "a-b-c". They stay null for a new address
     * until a region is picked.
     */
    private String pcdCode;
    private String pcdDescription;

    public static void toThis(Context ctx, AddressItem item) {
        Intent intent = new Intent(ctx, AddAddressActivity.class);
        intent.putExtra("address", item);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        SpannableStringBuilder sb = new SpannableStringBuilder(tv_shenhe.getText());
        // Colors the last 11 characters of the layout text. This assumes the text is at least that
        // long.
        SpanUtils2.setForegroundColor(sb, Color.parseColor("#28a2d1"), sb.length() - 11, sb.length());
        tv_shenhe.setText(sb);
        AddressItem item = (AddressItem) this.getIntent().getSerializableExtra("address");
        // With no item the screen is in create mode: the contact hint is hidden and the default
        // switch starts checked.
        if (item == null) {
            setHeadTitle("新建收货地址");
            tv_shenhe.setVisibility(View.GONE);

            switch_default.setChecked(true);
        } else {
            setHeadTitle("修改收货地址");
            name.setText(item.ReceiverName);
            phone.setText(item.ReceiverMobile);
            pcdCode = item.PCDCode;
            pcdDescription = item.PCDDescription;
            add.setText(pcdDescription);
            adddetail.setText(item.Address);
            switch_default.setChecked(item.IsDefault);
        }
    }

    @Event(R.id.add)
    private void setAdd(View view) {
        KeyboardUtils.hideKeyboard(phone, ctx);
        CityPickerDialog cpd = new CityPickerDialog(ctx);
        cpd.show();
        cpd.setOnCityItemClickListener(new CityPickerDialog.OnCitySelectedListener() {
            @Override
            public void onSelected(PcdItem... items) {
                // Expects exactly three levels from the picker; each field joins them in order
                // with "-".
                pcdCode = items[0].id + "-" + items[1].id + "-" + items[2].id;
                pcdDescription = items[0].name + "-" + items[1].name + "-" + items[2].name;
                add.setText(pcdDescription);
            }
        });
    }

    @Event(R.id.tv_shenhe)
    private void shenhe(View v) {
        CallUtils.call(ctx, "13800000000");
    }

    @Event(R.id.confirm)
    private void add(View view) {
        final AddressItem item = new AddressItem();

        item.ReceiverName = name.getText().toString().trim();
        item.ReceiverMobile = phone.getText().toString().trim();
        item.Address = adddetail.getText().toString().trim();
        item.IsDefault = switch_default.isChecked();
        // Carrying over the old SysNo is the only thing that separates an edit from a new address
        // in the request.
        AddressItem old = (AddressItem) getIntent().getSerializableExtra("address");
        if (old != null) item.SysNo = old.SysNo;
        item.setPCDCode(pcdCode);
        item.setPCDDescription(pcdDescription);
        // The request is skipped when hasEmpty reports a missing field; no message is shown here.
        if (item.hasEmpty()) return;
        showWait();
        AddAddressParams params = new AddAddressParams(item);
        x.http().get(params,
                new EmptyCallback() {
                    @Override
                    public void onFinished() {
                        hideWait();
                    }

                    @Override
                    public void onSuccess(String result) {
                        CommonResp addAddressResp = JsonUtils.fromJson(
                                result, CommonResp.class);
                        if (addAddressResp.isCorrect()) {
                            finish();
                        }
                    }
                });
    }

}
