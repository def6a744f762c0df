/*
 * A guide pager of full-screen images with a dot indicator. The open button appears only on the
 * last page, and both it and the skip button go to MainActivity and close the guide.
 */
package com.calnotro.facai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.calnotro.facai.R;
import com.calnotro.facai.adapter.HomeAdapter;
import com.calnotro.facai.common.BaseActivity;
import com.rd.PageIndicatorView;

import java.util.ArrayList;

import com.rd.animation.type.AnimationType;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_guide2)
public class GuideNewActivity extends BaseActivity {

	@ViewInject(R.id.vp_guide)
	private ViewPager vp_guide;
	@ViewInject(R.id.vp_indicator)
	private PageIndicatorView vp_indicator;
	@ViewInject(R.id.tv_open)
	private TextView tv_open;
	@ViewInject(R.id.tv_jump)
	private TextView tv_jump;
	/**
	 * The page count and the last-page check both come from this array's length.
	 */
	private static final int[] IMGS=new int[]{R.drawable.guide2_1,R.drawable.guide2_2,R.drawable.guide2_3,R.drawable.guide2_4};
	
	@Event(R.id.tv_open)
	private void openClick(View view){
		toLogin();
	}
	
	@Event(R.id.tv_jump)
	private void jumpClick(View view){
		toLogin();
	}
	
	private void toLogin(){
		startActivity(new Intent(ctx, MainActivity.class));
		// Finishing removes the guide from the back stack, so pressing back in MainActivity does
		// not return here.
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ArrayList<View> views=new ArrayList<>();
		for(int i=0;i<IMGS.length;i++){
			// One ImageView per drawable, center-cropped to fill the page.
			ImageView imageView=new ImageView(ctx);
			imageView.setLayoutParams(new ViewPager.LayoutParams());
			imageView.setImageResource(IMGS[i]);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			views.add(imageView);
		}
		HomeAdapter.PicPagerAdapter adapter=new HomeAdapter.PicPagerAdapter(views);
		vp_guide.setAdapter(adapter);
		vp_indicator.setViewPager(vp_guide);
		vp_indicator.setUnselectedColor(ContextCompat.getColor(ctx, R.color.gray_middle));
		vp_indicator.setSelectedColor(ContextCompat.getColor(ctx, R.color.colorAccent));
		vp_indicator.setRadius(4);
		vp_indicator.setPadding(8);
		vp_indicator.setAnimationType(AnimationType.WORM);
		
		vp_guide.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// With four images, only position 3 shows the button. onPageSelected does not fire
				// for the starting page, so the button's first visibility comes from the layout.
				tv_open.setVisibility(position==IMGS.length-1?View.VISIBLE:View.GONE);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
	}
}
