/*
 * Shows a full-screen bottom popup for a package of SKUs sold together, with one quantity picked
 * by plus and minus buttons or a number dialog and bounded by the package stock. Adding posts one
 * cart entry per SKU in the package, all with that quantity and the package id, and on success
 * records each SKU through BiClient. The quantity lives in this object's qty field, starting at
 * zero, so it survives hiding and showing the popup. ctx must be a BaseActivity, since the add
 * step casts it to show and hide a wait indicator.
 */
package com.calnotro.facai.widget;

import com.calnotro.facai.R;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calnotro.facai.bean.CommonResp;
import com.calnotro.facai.bean.PackageItem;
import com.calnotro.facai.bean.PackageSku;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.common.ImageLoader;
import com.calnotro.facai.db.BiClient;
import com.calnotro.facai.db.SkuView;
import com.calnotro.facai.http.AddShopCarParams;
import com.calnotro.facai.http.AddShopCarParams.AddShopCar;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.utils.FormatUtils;
import com.calnotro.facai.utils.JsonUtils;
import com.calnotro.facai.utils.ToastUtils;
import com.calnotro.facai.widget.ChangeNumDialog.ChangeNumListener;

import java.util.ArrayList;

import org.xutils.x;

public class BuyPackageView implements OnClickListener{
	private Context ctx;
	private PopupWindow popwindow;
	private View popview;
	private int qty;
	private PackageItem item;
	public BuyPackageView(final Context ctx,PackageItem item){
		this.ctx=ctx;
		this.item=item;
		popview=View.inflate(ctx, R.layout.popup_buy_package, null);
		popwindow=new PopupWindow(popview,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		popwindow.setBackgroundDrawable(new ColorDrawable(0));
		popwindow.setAnimationStyle(R.style.PopupBottomAnim);
		popwindow.setTouchable(true);
		popwindow.setOutsideTouchable(true);
		popwindow.setFocusable(true);
		
		popview.findViewById(R.id.view_pack_close).setOnClickListener(this);
		popview.findViewById(R.id.view_close).setOnClickListener(this);
		popview.findViewById(R.id.btn_buy_addcart).setOnClickListener(this);
		
		ImageView img=(ImageView)popview.findViewById(R.id.iv_buy_good);
		// The header image is taken from the first SKU in the package.
		ImageLoader.loadImageWithDefaults(ctx, img, item.sku_list.get(0).img);
		TextView tv_name=(TextView)popview.findViewById(R.id.tv_buy_name);
		tv_name.setText(item.package_name);
		TextView tv_price=(TextView)popview.findViewById(R.id.tv_item_price);
		tv_price.setText("¥"+FormatUtils.formatDecimal(item.package_price));
		TextView tv_stock=(TextView)popview.findViewById(R.id.tv_buy_stock);
		tv_stock.setText("库存："+item.getStock());
		
		final Button btn_reduce=(Button)popview.findViewById(R.id.btn_num_reduce);
		final Button btn_add=(Button)popview.findViewById(R.id.btn_num_add);
		final TextView tv_num=(TextView)popview.findViewById(R.id.tv_buy_num);
		// qty is still zero here, so add starts enabled only when stock is positive, and reduce
		// starts disabled.
		btn_add.setEnabled(qty<item.getStock());
		btn_reduce.setEnabled(qty>0);
		tv_num.setText(qty+"");
		tv_num.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(item.getStock()>0){
					// The dialog is bounded from zero up to the package stock.
					new ChangeNumDialog(ctx,0, item.getStock(), new ChangeNumListener(){
						@Override
						public void onNumInsert(int num) {
							tv_num.setText(String.valueOf(num));
							qty=num;
							btn_add.setEnabled(qty<item.getStock());
							btn_reduce.setEnabled(qty>0);
						}
					}).show();
				}
			}
		});
		
		btn_add.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stepping past stock only shows a toast and keeps the quantity; e.g. at qty 3
				// with stock 3 the count stays 3.
				int qty1=qty+1;
				if(qty1>item.getStock()){
					ToastUtils.showToast("对不起库存不足");
					return;
				}
				tv_num.setText(String.valueOf(qty1));
				qty=qty1;
				btn_add.setEnabled(qty<item.getStock());
				btn_reduce.setEnabled(qty>0);
			}
		});
		
		btn_reduce.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clamped at zero, so repeated taps cannot go negative.
				int qty1=qty-1;
				if(qty1<0)
					qty1=0;
				tv_num.setText(String.valueOf(qty1));
				qty=qty1;
				btn_add.setEnabled(qty<item.getStock());
				btn_reduce.setEnabled(qty>0);
			}
		});
	}
	
	private void addPackage(){
		// A zero quantity only shows a toast; nothing is sent.
		if(qty==0){
			ToastUtils.showToast("请选择购买数量");
			return;
		}
		final ArrayList<SkuView> bidata=new ArrayList<>();
		ArrayList<AddShopCar> shopCars=new ArrayList<>();
		// Each SKU gets the full package quantity; e.g. a three-SKU package bought twice sends
		// three entries of qty 2.
		for(PackageSku sku:item.sku_list){
			shopCars.add(new AddShopCar(item.package_id, sku.goods_id, sku.sku_id, qty));
			bidata.add(new SkuView(sku.sku_id, sku.size,sku.p_price,qty));
		}
		final AddShopCarParams params = new AddShopCarParams(shopCars);
		((BaseActivity)ctx).showWait();
		x.http().post(params, new EmptyCallback(true){
			@Override
			public void onSuccess(String result) {
				CommonResp resp=JsonUtils.fromJson(result, CommonResp.class);
				if(resp.isCorrect()){
					ToastUtils.showToast("加入购物车成功");
					hide();
					for(SkuView sv:bidata){
						// The first six characters of each SKU id are parsed as an integer and
						// passed as the goods-id argument.
						int gid=Integer.parseInt(sv.id.substring(0, 6));
						BiClient.skuAdd(BiClient.TYPE_SALE_PACK, BiClient.TYPE_ADD_DETAIL, gid, sv.id, sv.size, sv.price, sv.gid);
					}
				}
			}

			// Hides the wait indicator whether the request succeeded or not.
			@Override
			public void onFinished() {
				((BaseActivity)ctx).hideWait();
			}
		});
	}
	
	public void hide(){
		if(popwindow.isShowing())
			popwindow.dismiss();
	}

	@Override
	public void onClick(View v) {
		// Both close views only hide the popup; the add button runs addPackage.
		switch(v.getId()){
		
		case R.id.view_pack_close:
			hide();
			break;
		case R.id.view_close:
			hide();
			break;
		case R.id.btn_buy_addcart:
			addPackage();
			break;
		}
	}

	public void show() {
		if(!popwindow.isShowing())
			popwindow.showAtLocation(popview, Gravity.BOTTOM, 0, 0);
	}
}
