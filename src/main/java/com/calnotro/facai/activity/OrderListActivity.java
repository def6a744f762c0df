/*
 * Hosts the order list behind five status tabs in a RadioGroup. Each tab is backed by an
 * OrderListFragment that is created the first time it is chosen and afterwards hidden or shown
 * inside fl_order. onCreate builds the tabs, removes fragments the system restored, picks the
 * starting tab from the "index" extra and calls loadReturnCar. loadReturnCar shows the floating
 * return button only when the server reports return records, and lets the button be dragged within
 * a vertical band. toThis checks login and authorization before starting the screen.
 */
package com.calnotro.facai.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.reflect.TypeToken;
import com.calnotro.facai.App;
import com.calnotro.facai.R;
import com.calnotro.facai.bean.DataResp;
import com.calnotro.facai.bean.ReturnEditItem;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.ReturnCarParams;
import com.calnotro.facai.utils.JsonUtils;
import com.calnotro.facai.utils.ScreenUtils;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 我的订单
 */
@ContentView(R.layout.activity_order_list)
public class OrderListActivity extends BaseActivity {
	@ViewInject(R.id.rg_order_state)
	private RadioGroup rg_order_state;
	@ViewInject(R.id.iv_toreturnedit)
	private ImageView iv_toreturnedit;
	private FragmentManager fm;
	/**
	 * Indexed in the same order as rbs, from 0 to 4. A slot stays null until its tab is first
	 * chosen.
	 */
	private Fragment[] frags = new Fragment[5];
	private RadioButton[] rbs;
	
	@Event(value = R.id.iv_toreturnedit)
	private void toReturnedit(View view) {
		Intent intent = new Intent(ctx, ReturnEditActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Must run first in onCreate, since fm and rbs are used right after it.
	 */
	private void initView() {
		rbs = new RadioButton[5];
		rbs[0] = (RadioButton)findViewById(R.id.rb_order_all);
		rbs[1] = (RadioButton)findViewById(R.id.rb_order_bookin);
		rbs[2] = (RadioButton)findViewById(R.id.rb_order_inuse);
		rbs[3] = (RadioButton)findViewById(R.id.rb_order_finished);
		rbs[4] = (RadioButton)findViewById(R.id.rb_order_cancel);
		
		setHeadTitle("我的订单");
		setFoot(-1);
		fm = getSupportFragmentManager();
		rg_order_state.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Every tab switch first hides all existing fragments, then either adds a new,
				// visible fragment or shows the cached one.
				hideFragment();
				switch (checkedId) {
					case R.id.rb_order_all:
						if (frags[0] == null) {
							frags[0] = OrderListFragment.newInstance(0);
							fm.beginTransaction().add(R.id.fl_order, frags[0]).commit();
						}else {
							showFragment(0);
						}
						break;
					case R.id.rb_order_bookin:
						if (frags[1] == null) {
							frags[1] = OrderListFragment.newInstance(1);
							fm.beginTransaction().add(R.id.fl_order, frags[1]).commit();
						}else {
							showFragment(1);
						}
						break;
					case R.id.rb_order_inuse:
						if (frags[2] == null) {
							frags[2] = OrderListFragment.newInstance(2);
							fm.beginTransaction().add(R.id.fl_order, frags[2]).commit();
						}else {
							showFragment(2);
						}
						break;
					case R.id.rb_order_finished:
						if (frags[3] == null) {
							frags[3] = OrderListFragment.newInstance(3);
							fm.beginTransaction().add(R.id.fl_order, frags[3]).commit();
						}else {
							showFragment(3);
						}
						break;
					case R.id.rb_order_cancel:
						if (frags[4] == null) {
							frags[4] = OrderListFragment.newInstance(4);
							fm.beginTransaction().add(R.id.fl_order, frags[4]).commit();
						}else {
							showFragment(4);
						}
						break;
				}
			}
		});
	}
	
	private void loadReturnCar() {
		ReturnCarParams params = new ReturnCarParams();
		x.http().get(params, new EmptyCallback(true) {
			@Override
			public void onSuccess(String result) {
				// The anonymous TypeToken keeps the full generic type so the JSON can be read into
				// a list of ReturnEditItem.
				DataResp<ArrayList<ReturnEditItem>> resp = JsonUtils.fromJson(result, new TypeToken<DataResp<ArrayList<ReturnEditItem>>>(){}.getType());
				if (resp.isCorrect()) {
					// The button is visible only for a non-empty list; if the response is not
					// correct, visibility stays as it was.
					iv_toreturnedit.setVisibility(resp.data!=null&&resp.data.size()>0?View.VISIBLE:View.GONE);
				}
			}
		});

		// 按钮只能在屏幕高度的 1/10 到 3/5 之间竖直拖动
		final int left = ScreenUtils.getScreenHeight()/10;
		// left and top are the upper and lower pixel limits of the drag band. With a 2000px screen
		// height they are 200 and 1200.
		final int top = ScreenUtils.getScreenHeight()*3/5;
		iv_toreturnedit.setOnTouchListener(new View.OnTouchListener() {
			// lastY holds the last position so each move applies only the new delta; sX and sY
			// hold the press point so total travel can be measured on release.
			int lastY,sX,sY;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int ea = event.getAction();
				switch (ea) {
					case MotionEvent.ACTION_DOWN:
						lastY = (int)event.getRawY();
						sX = (int)event.getRawX();
						sY = (int)event.getRawY();
						break;
					case MotionEvent.ACTION_UP:
						// 拖动过则拦截点击
						int eX = (int) event.getRawX();
						int eY = (int) event.getRawY();
						// Consuming ACTION_UP after more than 10px of travel on either axis stops
						// a drag from also firing the click that opens ReturnEditActivity.
						if (Math.abs(sX - eX) > 10 || Math.abs(sY - eY) > 10) {
							return true;
						}
						break;
					case MotionEvent.ACTION_MOVE:
						// Only the vertical delta is applied, and the left and right edges stay
						// put. With left 200 and a 100px button, a top of 150 is clamped to 200
						// with bottom 300; the bottom is clamped the same way against top.
						int dy = (int) event.getRawY() - lastY;
						int l = v.getLeft();
						int b = v.getBottom();
						int r = v.getRight();
						int t = v.getTop();
						b += dy;
						t += dy;
						if (t < left) {
							t = left;
							b = left + v.getHeight();
						}
						if (b > top) {
							b = top;
							t = b - v.getHeight();
						}
						v.layout(l, t, r, b);
						lastY = (int) event.getRawY();
						v.postInvalidate();
						break;
				}
				// Returning false lets the view's own touch handling go on, which is how a short
				// tap still reaches the click event.
				return false;
			}
		});
	}
	
	/**
	 * Does nothing when either check fails. index selects the starting tab.
	 */
	public static void toThis(Context ctx,int index) {
		if (!App.checkLogin(ctx)) {
			return ;
		}
		if (!App.checkAuth(ctx)) {
			return ;
		}
		Intent intent = new Intent(ctx,OrderListActivity.class);
		intent.putExtra("index", index);
		ctx.startActivity(intent);
	}
	
	/**
	 * All created fragments are hidden in a single transaction, and null slots are skipped.
	 */
	public void hideFragment() {
		FragmentTransaction ft = fm.beginTransaction();
		for (Fragment frag : frags) {
			if (frag != null) {
				ft.hide(frag);
			}
		}
		ft.commit();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		// After recreation frags is empty, so fragments restored into fl_order are removed so that
		// a tab adding a new fragment does not stack it on an old one.
		if (savedInstanceState != null) {
			FragmentTransaction ft = fm.beginTransaction();
			for (Fragment f : fm.getFragments()) {
				if (f.getId() == R.id.fl_order) {
					ft.remove(f);
				}
			}
			ft.commit();
		}
		int index = getIntent().getIntExtra("index", 0);
		// For index 0 a fragment is added directly here and stored in frags[0].
		if (index == 0) {
			// Filled before rbs[0] is checked, so if the listener fires it takes the show branch
			// instead of adding a second fragment.
			frags[0] = OrderListFragment.newInstance(0);
			fm.beginTransaction().add(R.id.fl_order, frags[0]).commit();
		}
		// An index outside 0 to 4 checks no tab.
		if (index >= 0 && index < rbs.length) {
			rbs[index].setChecked(true);
		}
		loadReturnCar();
	}
	
	/**
	 * frags[index] must already be non-null. All fragments are hidden before the chosen one is
	 * shown.
	 */
	public void showFragment(int index) {
		hideFragment();
		FragmentTransaction ft = fm.beginTransaction();
		ft.show(frags[index]);
		ft.commit();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Refreshes the return button's visibility, and sets its touch listener again, each time
		// the screen comes back from being stopped.
		loadReturnCar();
	}
}
