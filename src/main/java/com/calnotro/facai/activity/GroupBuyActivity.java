/*
 * Collects a group-buy request (name, phone, region and needs) and posts it as a form. Name and
 * phone are prefilled from App, and the region comes from the city picker. The button handler
 * gathers the trimmed fields and, when the network is available, passes them to the private commit
 * overload, which validates and submits them.
 */
package com.calnotro.facai.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calnotro.facai.App;
import com.calnotro.facai.R;
import com.calnotro.facai.bean.PcdItem;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.utils.ToastUtils;

import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import citypicker.CityPickerDialog;
import config.ApiConfig;

@ContentView(R.layout.activity_group_buy)
public class GroupBuyActivity extends BaseActivity {

	@ViewInject(R.id.et_name)
	private EditText et_name;
	@ViewInject(R.id.et_phone)
	private EditText et_phone;
	@ViewInject(R.id.et_want)
	private EditText et_want;
	@ViewInject(R.id.tv_address)
	private TextView tv_address;

	private void initView() {
		setHeadTitle("我要团购");
		et_name.setText(App.getUserInfo().UserName);
		et_phone.setText(App.getPhone());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	@Event(value = R.id.bt_commit)
	private void commit(View v) {
		String name = et_name.getText().toString().trim();
		String phone = et_phone.getText().toString().trim();
		String want = et_want.getText().toString().trim();
		String address = tv_address.getText().toString().trim();

		if (checkNet()) {
			commit(name, phone, address, want);
		}
	}

	@Event(R.id.tv_address)
	private void setAdd(View v) {
		// The dialog is shown before the listener is set; a selection only updates the address
		// text.
		CityPickerDialog dialog = new CityPickerDialog(ctx);

		dialog.show();
		dialog.setOnCityItemClickListener(new CityPickerDialog.OnCitySelectedListener() {
			@Override
			public void onSelected(PcdItem... citySelected) {
				// Expects at least three selected items and joins their names with "-", for
				// example "A-B-C".
				String address = citySelected[0].name + "-" + citySelected[1].name + "-" + citySelected[2].name;
				tv_address.setText(address);
			}
		});
	}

	private void commit(String name, String phone, String address, String want) {
		// Checks run in field order and stop at the first failure with a toast.
		if (TextUtils.isEmpty(name)) {
			ToastUtils.showToast("请输入姓名");
			return;
		}
		// Requires exactly 11 digits starting with 1; String.matches must match the whole string,
		// so extra characters fail.
		if (!phone.matches("1[0-9]{10}")) {
			ToastUtils.showToast("请输入正确的手机号");
			return;
		}
		if (TextUtils.isEmpty(address)) {
			ToastUtils.showToast("请选择地区");
			return;
		}
		if (TextUtils.isEmpty(want)) {
			ToastUtils.showToast("请输入您的需求");
			return;
		}

		showWait();
		RequestParams params = new RequestParams(ApiConfig.ApiUrls.getGroupBuyUrl());
		params.addBodyParameter("full_name", name);
		params.addBodyParameter("tel", phone);
		params.addBodyParameter("add", address);
		params.addBodyParameter("msg", want);

		// The body parameters make this a form POST.
		x.http().post(params, new EmptyCallback(true) {

			@Override
			public void onSuccess(String t) {
				try {
					JSONObject json = new JSONObject(t);
					String title = json.getString("title");
					// Only the title "succeed" counts as success; any other title is shown to the
					// user as the message.
					if ("succeed".equals(title)) {
						ToastUtils.showToast("提交成功");
						finish();
					} else {
						ToastUtils.showToast(title);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFinished() {
				hideWait();
			}
		});
	}
}
