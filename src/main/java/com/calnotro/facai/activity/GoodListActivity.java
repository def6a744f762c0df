/*
 * Hosts a GoodListFragment for one kind of product listing, chosen by which intent extra the
 * static launchers set: category, activity, style, price or ticket. onCreate reads every extra
 * with 0 as the default. It builds the fragment for the first positive extra in the order
 * activity, style, price, ticket, and falls back to category. The title extra becomes the header,
 * and the right image opens search.
 */
package com.calnotro.facai.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.calnotro.facai.R;
import com.calnotro.facai.bean.CategoryItem;
import com.calnotro.facai.common.BaseActivity;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.activity_category_good)
public class GoodListActivity extends BaseActivity {
	public static void toGoodList(Context ctx, String title, String categoryId, ArrayList<CategoryItem> items) {
		// A non-numeric id throws NumberFormatException, which is printed and swallowed, so no
		// screen opens.
		try {
			int id = Integer.parseInt(categoryId);
			toGoodList(ctx, title, id, items);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Category is the fallback branch in onCreate, so it is used whenever no other extra is
	 * positive.
	 */
	public static void toGoodList(Context ctx, String title, int categoryId, final ArrayList<CategoryItem> items) {
		Intent intent = new Intent(ctx, GoodListActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("categoryId", categoryId);
		ctx.startActivity(intent);
	}

	public static void toActivity(Context ctx, String title, String activityId) {
		try {
			int id = Integer.parseInt(activityId);
			toActivity(ctx, title, id);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void toActivity(Context ctx, String title, int activityId) {
		Intent intent = new Intent(ctx, GoodListActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("activityId", activityId);
		ctx.startActivity(intent);
	}

	public static void toStyle(Context ctx, String title, int style) {
		Intent intent = new Intent(ctx, GoodListActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("style", style);
		ctx.startActivity(intent);
	}
	
	public static void toPrice(Context ctx, String title, int price) {
		Intent intent = new Intent(ctx, GoodListActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("price", price);
		ctx.startActivity(intent);
	}
	
	public static void toTicket(Context ctx, String title, int price) {
		Intent intent = new Intent(ctx, GoodListActivity.class);
		intent.putExtra("title", title);
		// The value is stored under the "ticket" key, which onCreate reads back as ticket.
		intent.putExtra("ticket", price);
		ctx.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setRightImage(R.drawable.nav_search);
		String title = getIntent().getStringExtra("title");
		int categoryId = getIntent().getIntExtra("categoryId", 0);
		int activityId = getIntent().getIntExtra("activityId", 0);
		int style = getIntent().getIntExtra("style", 0);
		int price = getIntent().getIntExtra("price", 0);
		int ticket = getIntent().getIntExtra("ticket", 0);

		setHeadTitle(title);

		GoodListFragment fragment = null;

		// For example, toPrice with 100 leaves activityId and style at 0, so the price branch
		// builds the fragment. A zero or negative value in any extra falls through to the next
		// check.
		if (activityId > 0) {
			fragment = GoodListFragment.newActivityInstance(activityId);
		} else if (style>0) {
			fragment = GoodListFragment.newStyleInstance(style);
		} else if (price>0) {
			fragment = GoodListFragment.newPriceInstance(price);
		} else if (ticket>0) {
			fragment = GoodListFragment.newTicketInstance(ticket);
		} else {
			fragment = GoodListFragment.newCategoryInstance(categoryId);
		}
		// On recreation the FragmentManager restores the earlier fragment, so adding again would
		// stack a second copy; the one just built is then left unused.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.framecontent, fragment).commit();
		}
		setFoot(1);
	}

	@Override
	public void onRightClick(View v) {
		SearchActivity.toThis(ctx, 1);
	}
}
