/*
 * Shows an agreement page loaded from a URL in a WebFragment, with a checkbox that enables the
 * agree button. Pressing the button posts AgreeParams and then opens P2PApply1Activity. toThis
 * passes the title and URL as extras, which onCreate reads.
 */
package com.calnotro.facai.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

import com.calnotro.facai.R;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.http.AgreeParams;
import com.calnotro.facai.http.EmptyCallback;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_agree)
public class AgreeActivity extends BaseActivity{
	@ViewInject(R.id.cb_agree)
	private CheckBox cb_agree;
	@ViewInject(R.id.bt_agree)
	private Button bt_agree;
	private WebFragment web;
	
	@Event(R.id.bt_agree)
	private void toAgree(View view){
		AgreeParams params = new AgreeParams(ctx);
		showWait();
		// onFinished hides the wait indicator and then opens the next screen, whatever the request
		// result.
		x.http().post(params, new EmptyCallback(false){
			@Override
			public void onFinished() {
				hideWait();
				startActivity(new Intent(ctx, P2PApply1Activity.class));
			}
		});
	}
	
	/**
	 * The extra keys here must match the ones onCreate reads.
	 */
	public static void toThis(Context ctx, String title, String url){
		Intent intent = new Intent(ctx, AgreeActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("url", url);
		ctx.startActivity(intent);
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String title = getIntent().getStringExtra("title");
		String url = getIntent().getStringExtra("url");
		web = WebFragment.newInstance(url);
		setHeadTitle(title);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.fl_agree, web).commit();
		// The button starts in the checkbox's current state, and from then on the listener keeps
		// them in step.
		bt_agree.setEnabled(cb_agree.isChecked());
		cb_agree.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				bt_agree.setEnabled(isChecked);
			}
		});
	}

}
