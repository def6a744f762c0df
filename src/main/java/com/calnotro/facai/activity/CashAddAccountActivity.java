/*
 * Collects a payout account (type, account number and real name) and saves it after an SMS code
 * check. The save button requires both text fields to be non-empty, then opens a code dialog. A
 * correct code posts the account, and a correct response closes the screen. Codes found in
 * incoming SMS are filled into the open dialog.
 */
package com.calnotro.facai.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calnotro.facai.App;
import com.calnotro.facai.R;
import com.calnotro.facai.bean.CommonResp;
import com.calnotro.facai.http.CashAddAccountParams;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.utils.FormatUtils;
import com.calnotro.facai.utils.JsonUtils;
import com.calnotro.facai.utils.ToastUtils;
import com.calnotro.facai.widget.InsertCodeView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_cash_addaccount)
public class CashAddAccountActivity extends AbsReceiveSMSActivity {
	@ViewInject(R.id.tv_way)
	private TextView tv_way;

	@ViewInject(R.id.et_account)
	private EditText et_account;

	@ViewInject(R.id.et_name)
	private EditText et_name;

	/**
	 * The index in this array is the account type; save sends way == 0, so index 0 maps to true
	 * and any other index to false.
	 */
	public static final String[] PAYWAYS = new String[] { "支付宝", "微信" };
	private int way = 0;

	@Event(R.id.tv_way)
	private void setWay(View view) {
		// The choice takes effect as soon as an item is tapped; the confirm button only closes the
		// dialog.
		new AlertDialog.Builder(ctx)
				.setTitle("选择账户类型")
				.setSingleChoiceItems(PAYWAYS, way,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								way = which;
								tv_way.setText(PAYWAYS[way]);
							}
						}).setPositiveButton("确定", null).create().show();
	}

	@Event(R.id.bt_save)
	private void saveWithSms(View view) {
		// Read once at tap time; the dialog's callback saves these captured values, not later
		// edits to the fields.
		final String account = et_account.getText().toString();
		final String name = et_name.getText().toString();
		if (TextUtils.isEmpty(account)) {
			ToastUtils.showToast("请输入账号");
			return;
		}
		if (TextUtils.isEmpty(name)) {
			ToastUtils.showToast("请输入真实姓名");
			return;
		}
		insertView = new InsertCodeView(ctx, App.getPhone(),12);
		insertView.setInsertListener(new InsertCodeView.InsertCodeListener() {
			@Override
			public void codeIsRight(String value) {
				save(account, name);
			}
		});
		insertView.show();
	}

	private void save(String account, String name) {
		CashAddAccountParams params = new CashAddAccountParams(way == 0,
				account, name);
		showWait();

		// The wait indicator shown above is hidden in onFinished on success or failure; an error
		// response keeps the screen open.
		x.http().post(params, new EmptyCallback(true) {

			@Override
			public void onFinished() {
				hideWait();
			}

			@Override
			public void onSuccess(String result) {
				CommonResp resp = JsonUtils.fromJson(result, CommonResp.class);
				if (resp.isCorrect()) {
					ToastUtils.showToast("保存成功");
					finish();
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHeadTitle("添加账户");
		setRightText("全部", R.drawable.sel_mingxi1);
		// Shows the default type, index 0, before the user picks one.
		tv_way.setText(PAYWAYS[way]);
	}

	@Override
	public void onRightClick(View v) {
		finish();
	}

	private InsertCodeView insertView;

	@Override
	public void onReceiveMsg(String msg) {
		// Messages without a code give an empty result; a code that arrives before the first
		// dialog exists is dropped.
		msg = FormatUtils.extractYearCode(msg);// 正则匹配
		if (!TextUtils.isEmpty(msg)) {
			if (insertView != null) {
				insertView.autoComplete(msg);
			}
		}
	}
}
