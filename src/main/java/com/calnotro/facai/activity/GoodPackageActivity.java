/*
 * Shows the package list passed in as a serializable extra, with the first package opened and a
 * closing footer line under the list.
 */
package com.calnotro.facai.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.calnotro.facai.R;
import com.calnotro.facai.adapter.PackageListAdapter;
import com.calnotro.facai.bean.PackageItem;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.utils.ScreenUtils;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_good_package)
public class GoodPackageActivity extends BaseActivity {

	@ViewInject(R.id.lv_package)
	private ListView lv_package;
	private ArrayList<PackageItem> datas;

	public static void toThis(Context ctx, ArrayList<PackageItem> list) {
		Intent intent = new Intent(ctx, GoodPackageActivity.class);
		intent.putExtra("datas", list);
		ctx.startActivity(intent);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHeadTitle("优惠套装");
		setFoot(1);
		// The cast is unchecked; a missing extra yields null.
		datas = (ArrayList<PackageItem>) getIntent().getSerializableExtra("datas");
		if (datas != null && datas.size() > 0) {
			// The first package is marked open before the adapter is created. An empty or missing
			// list leaves the ListView without an adapter.
			datas.get(0).isOpen = true;
			lv_package.setAdapter(new PackageListAdapter(ctx, datas));
		}
		TextView footview=new TextView(ctx);
		footview.setText("老板，已经显示全部内容了");
		footview.setTextColor(getResources().getColor(R.color.gray_dark));
		footview.setGravity(Gravity.CENTER);
		// ListView children need AbsListView.LayoutParams; the height is 40 dp converted to
		// pixels.
		footview.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, ScreenUtils.dp2px(40.0F)));
		// The footer is added whether or not any packages were shown.
		lv_package.addFooterView(footview);
	}
}
