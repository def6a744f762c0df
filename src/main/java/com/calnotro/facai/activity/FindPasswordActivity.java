/*
 * Resets the password for the phone number saved under "username". The user first asks for an SMS
 * code, and a successful reply starts a resend countdown on timerHandler; the user then submits
 * the code with a new password. onReceiveMsg can fill the code field from an incoming SMS. On a
 * correct reply the new password replaces the stored one and the screen closes, and both requests
 * hide the wait dialog in onFinished whatever the outcome.
 */
package com.calnotro.facai.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.calnotro.facai.R;
import com.calnotro.facai.bean.CommonResp;
import com.calnotro.facai.bean.DataResp;
import com.calnotro.facai.bean.SendCodeRespData;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.ModifyPasswordParams;
import com.calnotro.facai.http.SendCodeParams;
import com.calnotro.facai.utils.FormatUtils;
import com.calnotro.facai.utils.JsonUtils;
import com.calnotro.facai.utils.PhoneUtils;
import com.calnotro.facai.utils.SharedPrefs;
import com.calnotro.facai.utils.ToastUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_find_password)
public class FindPasswordActivity extends AbsReceiveSMSActivity {

	@ViewInject(R.id.bt_getmsg)
	private Button bt_getmsg;
	@ViewInject(R.id.et_code)
	private EditText et_code;
	@ViewInject(R.id.et_pwd)
	private EditText et_pwd;
	@ViewInject(R.id.tv_phone)
	private TextView tv_phone;

	/**
	 * Phone number loaded in onCreate; both requests use it, and nothing on this screen edits it.
	 */
	private String mobile;

	@Event(value = R.id.bt_getmsg)
	private void sendCode(View v) {
		if (!checkNet()) {
			return;
		}
		// The number comes from preferences, so an empty or malformed saved value stops here
		// before any request is sent.
		if (!PhoneUtils.isMobile(mobile)) {
			ToastUtils.showToast("请输入正确的手机号");
			return;
		}
		showWait();
		SendCodeParams params = new SendCodeParams(mobile, 3);
		x.http().get(params, new EmptyCallback(true) {

			@Override
			public void onSuccess(String t) {
				DataResp<SendCodeRespData> json = JsonUtils.fromJson(t,
						new TypeToken<DataResp<SendCodeRespData>>() {
						}.getType());
				// Only a correct reply starts the countdown. The server's retransmissionTime
				// becomes the start value that the handler's first branch matches.
				if (json.isCorrect()) {
					getSMSTime = json.data.retransmissionTime;
					timerHandler.sendEmptyMessage(getSMSTime);
				}
			}

			@Override
			public void onFinished() {
				hideWait();
			}
		});
	}

	@Event(value = R.id.bt_commit)
	private void commit(View v) {
		final String code = et_code.getText().toString().trim();
		final String password = et_pwd.getText().toString().trim();
		// Both fields are trimmed first, then codes under 4 characters or passwords under 6 are
		// rejected before any network call.
		if (code.length() < 4) {
			ToastUtils.showToast("请输入验证码");
			return;
		}
		if (password.length() < 6) {
			ToastUtils.showToast("密码不能少于6位");
			return;
		}
		showWait();
		ModifyPasswordParams params=new ModifyPasswordParams(mobile, password, code);
		x.http().get(params, new EmptyCallback(true) {

			@Override
			public void onSuccess(String t) {
				CommonResp json=JsonUtils.fromJson(t, CommonResp.class);
				if(json.isCorrect()){
					ToastUtils.showToast("密码修改成功");
					// Keeps the saved password in step with the one just set on the server.
					SharedPrefs.putValue("password", password);
					finish();
				}
			}

			@Override
			public void onFinished() {
				hideWait();
			}

		});

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHeadTitle("密码修改");
		setFoot(4);
		mobile = (String) SharedPrefs.getValue("username", "");
		tv_phone.setText(mobile);
	}

	@Override
	protected void onDestroy() {
		// Drops pending countdown messages so the handler no longer posts to the button once the
		// activity is gone.
		timerHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Default start value; each successful send-code reply overwrites it.
	 */
	private int getSMSTime = 100;
	// Counts the resend button down once a second, message.what being the seconds left
	final Handler timerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// With a start of 60, the first message disables the button and shows 60. Messages 59
			// down to 1 then arrive a second apart and change only the text, and 0 re-enables the
			// button with the retry label. Negative values match no branch and are ignored.
			if (msg.what == getSMSTime) {
				bt_getmsg.setEnabled(false);
				bt_getmsg.setText(getSMSTime + "秒后重发");
				sendEmptyMessageDelayed(msg.what - 1, 1000);
			} else if (msg.what > 0) {
				bt_getmsg.setText(msg.what + "秒后重发");
				sendEmptyMessageDelayed(msg.what - 1, 1000);
			} else if (msg.what == 0) {
				bt_getmsg.setEnabled(true);
				bt_getmsg.setText("重新获取");
			}
		}
	};

	@Override
	public void onReceiveMsg(String msg) {
		// The field is set only when a code was found, so an unrelated SMS leaves the user's input
		// alone.
		String code = FormatUtils.extractYearCode(msg);
		if (!TextUtils.isEmpty(code)) {
			et_code.setText(code);
		}
	}
}
