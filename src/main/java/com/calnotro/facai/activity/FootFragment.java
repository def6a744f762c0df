/*
 * Bottom tab bar shared by several screens. The host passes the tab to highlight. Checking a tab
 * either reopens MainActivity at a tab index or, for the cart, opens the shopping cart screen. A
 * badge on the cart tab shows the cart count, refreshed on start, when the fragment is shown
 * again, and on each CartRefreshEvent2 delivered to freshCartNum.
 */
package com.calnotro.facai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.calnotro.facai.App;
import com.calnotro.facai.R;
import com.calnotro.facai.common.BaseFragment;
import com.squareup.otto.Subscribe;

import event.CartRefreshEvent2;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.ll_foot)
public class FootFragment extends BaseFragment {
	@ViewInject(R.id.radioGroup)
	private RadioGroup radioGroup;
	@ViewInject(R.id.rb_home)
	private RadioButton rb_home;
	@ViewInject(R.id.rb_find)
	private RadioButton rb_find;
	@ViewInject(R.id.rb_cheap)
	private RadioButton rb_cheap;
	@ViewInject(R.id.rb_cart)
	private RadioButton rb_cart;
	@ViewInject(R.id.rb_me)
	private RadioButton rb_me;
	@ViewInject(R.id.tv_cartnum)
	private TextView tv_cartnum;

	private RadioButton[] rbs;

	/**
	 * The position is kept in the arguments so it survives fragment recreation; it indexes the rbs
	 * array built in onViewCreated.
	 */
	public static FootFragment newInstance(int position) {
		FootFragment fragment = new FootFragment();
		Bundle extra = new Bundle();
		extra.putInt("index", position);
		fragment.setArguments(extra);
		return fragment;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// A missing argument yields -1, which menuCheck ignores.
		int index = getArguments().getInt("index", -1);
		// The array order fixes what each index means: 0 home, 1 find, 2 cheap, 3 cart, 4 me. The
		// MainActivity indices below differ for find (2) and cheap (1).
		rbs = new RadioButton[] { rb_home, rb_find, rb_cheap, rb_cart, rb_me };
		// The tab is checked before the listener is attached, so the initial highlight does not
		// start navigation.
		menuCheck(index);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_home:
					MainActivity.toThis(ctx, 0);
					break;
				case R.id.rb_find:
					MainActivity.toThis(ctx, 2);
					break;
				case R.id.rb_cheap:
					MainActivity.toThis(ctx, 1);
					break;
				case R.id.rb_cart:
					// Clears the check so the cart tab is not left selected; the resulting -1
					// callback matches no case.
					radioGroup.clearCheck();
					startActivity(new Intent(ctx, ShopCarActivity.class));
					break;
				case R.id.rb_me:
					MainActivity.toThis(ctx, 4);
					break;
				}
			}
		});
	}

	public void menuCheck(int index) {
		// A null array before onViewCreated, an out-of-range index or a null button is ignored.
		if (rbs != null && index >= 0 && index < rbs.length && rbs[index] != null) {
			rbs[index].setChecked(true);
		}
	}

	@Subscribe
	public void freshCartNum(CartRefreshEvent2 event) {
		App.showCartNum(tv_cartnum);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			App.showCartNum(tv_cartnum);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// The event argument is never read, so null is passed to reuse the refresh.
		freshCartNum(null);
	}
}
