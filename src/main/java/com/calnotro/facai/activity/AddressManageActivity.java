/*
 * Shows the user's delivery addresses from the server in a list and lets them add, edit, delete or
 * make an approved address the default. loadData fills the shared datas list that AddressAdapter
 * reads, and every row's click handlers route back into deleteAddress, which sends one request for
 * either action. onCreate must attach the adapter before the first load, because the load callback
 * refreshes it. onRestart reloads, so changes made in AddAddressActivity appear on return.
 */
package com.calnotro.facai.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.calnotro.facai.R;
import com.calnotro.facai.bean.AddressItem;
import com.calnotro.facai.bean.CommonResp;
import com.calnotro.facai.bean.DataResp;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.http.DeleteAddressParams;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.GetAddressParams;
import com.calnotro.facai.utils.JsonUtils;
import com.calnotro.facai.utils.ToastUtils;
import com.calnotro.facai.widget.CustomDialog;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_address)
public class AddressManageActivity extends BaseActivity {
	@ViewInject(R.id.ll_address_none)
	private LinearLayout ll_address_none;
	@ViewInject(R.id.lv_address)
	private ListView lv_address;
	/**
	 * Backs the adapter and is replaced as a whole by loadData; it is null until the first
	 * successful load, which getCount treats as zero rows.
	 */
	private ArrayList<AddressItem> datas;
	private AddressAdapter adapter;
	
	/**
	 * Replaces datas with the parsed server list and refreshes the rows; a response that is not
	 * correct, or has null data, leaves the current list shown.
	 */
	private void loadData(){
		GetAddressParams params = new GetAddressParams();
		x.http().get(params, new EmptyCallback(true){
			@Override
			public void onSuccess(String result) {
				// The anonymous TypeToken subclass keeps the full generic type, so Gson builds
				// AddressItem elements inside the list.
				DataResp<ArrayList<AddressItem>> resp = JsonUtils.fromJson(result,
						new TypeToken<DataResp<ArrayList<AddressItem>>>(){}.getType());
				if(resp.isCorrect() && resp.data != null){
					datas = resp.data;
					adapter.notifyDataSetChanged();
				}
			}
		});
	}
	
	@Event(R.id.tv_re)
	private void toAddaddress(View view){
		startActivity(new Intent(ctx, AddAddressActivity.class));
	}
	
	/**
	 * Reads the outer datas field directly, so reassigning datas and calling notifyDataSetChanged
	 * is enough to change what is listed.
	 */
	class AddressAdapter extends BaseAdapter{
		class ViewHolder {
		TextView name, phone, address, tv_default, tv_delete, tv_edit;
		ImageView iv_addcheck;
		LinearLayout ll_add;
		}
		@Override
		public int getCount() {
			return datas == null ? 0 : datas.size();
		}
		@Override
		public Object getItem(int position) {
			return null;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Child views are looked up once per inflated row and kept in the tag, so recycled
			// rows skip findViewById.
			if (convertView == null) {
			convertView = LayoutInflater.from(ctx).inflate(	R.layout.item_address,
					null, false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.phone = (TextView) convertView
			.findViewById(R.id.tv_phone_number);
			holder.address = (TextView) convertView.findViewById(R.id.tv_address);
			holder.tv_default = (TextView) convertView
			.findViewById(R.id.tv_delete11);
			holder.tv_delete = (TextView) convertView
					.findViewById(R.id.tv_delete1);
			holder.tv_edit = (TextView) convertView
					.findViewById(R.id.tv_edit);
			holder.iv_addcheck = (ImageView) convertView
					.findViewById(R.id.iv_addcheck);
			holder.ll_add = (LinearLayout) convertView.findViewById(R.id.ll_add);
			convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Every view state below is set on each call, since a recycled row still carries the
			// previous item's backgrounds and visibility.
			final AddressItem item = datas.get(position);
			holder.tv_default.setBackgroundResource(item.IsDefault ? R.drawable.shape_psw_bt : R.drawable.shape_getpsw_bt);
			// An approved item hides the edit button and is highlighted only if it is the default;
			// an unapproved item shows the edit button, a pending label and a gray background.
			if(item.enable()){
				holder.tv_edit.setVisibility(View.GONE);
				holder.tv_default.setText(item.IsDefault ? "默认" : "可用");
				holder.tv_default.setVisibility(View.VISIBLE);
				holder.ll_add.setBackgroundResource(item.IsDefault ? R.drawable.shape_edgecolor_address : R.drawable.shap_bg_wk);
			}else{
				holder.tv_edit.setVisibility(View.VISIBLE);
				holder.tv_default.setText("未审核");
				holder.tv_default.setVisibility(View.VISIBLE);
				holder.ll_add.setBackgroundResource(R.drawable.shap_bg_wk_gray);
			}
			holder.iv_addcheck.setVisibility(View.INVISIBLE);

			holder.name.setText(item.ReceiverName);
			holder.phone.setText(item.ReceiverMobile);
			// Region description and street address are joined with no separator.
			holder.address.setText(item.PCDDescription + item.Address);
			// Tapping an approved address makes it the default one
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (item.enable())
						deleteAddress(item.SysNo, false);
				}
			});
			holder.tv_edit.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					AddAddressActivity.toThis(ctx, item);
				}
			});
			holder.tv_delete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Deletion only happens through the positive button of this dialog; cancelling
					// just dismisses it.
					new CustomDialog.Builder(ctx)
							.setTitle("确认删除收货地址？")
							.setMessage("删除后不可恢复，请谨慎操作")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									deleteAddress(item.SysNo, true);
								}
							})
							.setNegativeButton("取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							})
							.setPositive(Color.BLACK, R.color.sel_register_bt_text)
							.setNegative(Color.WHITE, R.color.sel_delete_white_bt_text)
							.create()
							.show();
				}
			});
			return convertView;
		}
	}
	
	/**
	 * With isDelete true the address is removed; with false it is set as the default. The wait
	 * indicator shown here is hidden in onFinished.
	 */
	public void deleteAddress(final int addressId, final boolean isDelete){
		final DeleteAddressParams params = new DeleteAddressParams(addressId, isDelete);
		showWait();
		x.http().get(params, new EmptyCallback(true){
			@Override
			public void onFinished() {
				hideWait();
			}
			@Override
			public void onSuccess(String result) {
				TestService.sendInfo(params, result);
				CommonResp resp = JsonUtils.fromJson(result,CommonResp.class);
				if(resp.isCorrect()){
					ToastUtils.showToast((isDelete ? "删除" : "设置为默认") + "成功");
					// After a delete the list is fetched again; after setting a default the flags
					// are updated locally, e.g. items with SysNo 3 and 7 and addressId 7 end with
					// 3 false and 7 true, leaving one default without another request.
					if(isDelete) loadData();
					else{
						for(AddressItem add : datas)
							add.IsDefault = addressId == add.SysNo;
						adapter.notifyDataSetChanged();
					}
				}
			}
		});
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHeadTitle("地址管理");
		setRightText("+新增");
		setFoot(4);
		// The adapter must exist before loadData, whose callback calls notifyDataSetChanged on it.
		adapter = new AddressAdapter();
		lv_address.setAdapter(adapter);
		// The empty layout is shown whenever getCount is zero, including before the first load
		// finishes.
		lv_address.setEmptyView(ll_address_none);
		loadData();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		loadData();
	}

	@Override
	public void onRightClick(View v) {
		// Opens the same add screen as the tv_re button.
		startActivity(new Intent(ctx, AddAddressActivity.class));
	}
	
}
