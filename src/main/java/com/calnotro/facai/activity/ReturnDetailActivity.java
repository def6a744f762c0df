/*
 * Shows one return order whose id arrives as an intent extra: it fetches the order detail, then
 * fills in the status label, the step progress bar, the rejection history, the logistics section
 * and the returned items with their totals. When the order has no courier company or tracking
 * number yet, the user picks a company from the list the server sends, types the number and fee,
 * and attaches up to five photos through the photo flow of AbsTakePhotoActivity. Submitting posts
 * all of this, closes the screen and opens the completion screen. The right header icon fetches
 * the return address and shows it in a popup. The submit path depends on state that showData sets
 * up: rid, the chosen company index in carry, the parallel imgpath/imgs lists and the adapter.
 */
package com.calnotro.facai.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calnotro.facai.R;
import com.calnotro.facai.adapter.ImageStripAdapter;
import com.calnotro.facai.bean.CommonResp;
import com.calnotro.facai.bean.ReturnDetailResp;
import com.calnotro.facai.bean.ReturnEditItem;
import com.calnotro.facai.bean.ReturnResp;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.common.ImageLoader;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.ReturnAddCarryParams;
import com.calnotro.facai.http.ReturnCancelParams;
import com.calnotro.facai.http.ReturnDetailParams;
import com.calnotro.facai.utils.FormatUtils;
import com.calnotro.facai.utils.ImageCompressUtils;
import com.calnotro.facai.utils.JsonUtils;
import com.calnotro.facai.utils.MediaFileUtils;
import com.calnotro.facai.utils.ScreenUtils;
import com.calnotro.facai.utils.SpanUtils2;
import com.calnotro.facai.utils.ToastUtils;
import com.calnotro.facai.widget.CustomDialog;

import config.ApiConfig;

import java.io.File;
import java.util.ArrayList;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * @Desc 退货明细
 */
@ContentView(R.layout.activity_return_detail)
public class ReturnDetailActivity extends AbsTakePhotoActivity {
	@ViewInject(R.id.tv_return_no)
	private TextView tv_return_no;
	@ViewInject(R.id.tv_return_status)
	private TextView tv_return_status;
	@ViewInject(R.id.bt_return)
	private Button bt_return;
	@ViewInject(R.id.tv_expressCompany)
	private TextView tv_expressCompany;
	@ViewInject(R.id.et_carryno)
	private TextView et_carryno;
	@ViewInject(R.id.et_carryfee)
	private TextView et_carryfee;
	@ViewInject(R.id.ll_addcarry)
	private LinearLayout ll_addcarry;
	/**
	 * showDialog builds a new popup on each call, and hideDialog reads it, so hideDialog expects
	 * showDialog to have run first.
	 */
	private PopupWindow popwindow;
	@ViewInject(R.id.gv_returnpics)
	private GridView gv_returnpics;
	@ViewInject(R.id.iv_big)
	private ImageView iv_big;
	@ViewInject(R.id.iv_arrow)
	private ImageView iv_arrow;
	@ViewInject(R.id.ll_pics)
	private LinearLayout ll_pics;
	@ViewInject(R.id.ll_returnitems)
	private LinearLayout ll_returnitems;
	@ViewInject(R.id.tv_returnnum)
	private TextView tv_returnnum;
	@ViewInject(R.id.tv_returnmoney)
	private TextView tv_returnmoney;
	@ViewInject(R.id.ll_reject)
	private LinearLayout ll_reject;
	/**
	 * Return order id from the "rid" extra; it is sent with the detail, logistics and cancel
	 * requests.
	 */
	private String rid;
	/**
	 * Index of the chosen courier company in the single-choice dialog; -1 means no item starts
	 * checked.
	 */
	private int carry = -1;
	/**
	 * addImage relies on this order: index 0 opens the album through selectImage, index 1 opens
	 * the camera through selectCam.
	 */
	public final static String[] PHOTO = {"手机相册","照相机"};
	private final int CHOOSE_IMG = 1;
	private final int CAM_IMG = 2;
	/**
	 * Bound to each inflated returngood_item row with x.view().inject(holder, view), so these ids
	 * are looked up inside that row rather than in the activity layout.
	 */
	class ViewHolder {
		@ViewInject(R.id.gv_returnpics)//退货商品图片
		private GridView gv_returnpics;
		@ViewInject(R.id.iv_returngood)//退货商品图片
		private ImageView  iv_returngood;
		@ViewInject(R.id.tv_returnname)
		private TextView tv_returnname;
		@ViewInject(R.id.tv_return_num)
		private TextView tv_return_num;
		@ViewInject(R.id.tv_returnsize)
		private TextView tv_returnsize;
		@ViewInject(R.id.tv_returnprice)
		private TextView tv_returnprice;
		@ViewInject(R.id.tv_discount)
		private TextView tv_discount;
		@ViewInject(R.id.iv_discount)
		private ImageView iv_discount;
		@ViewInject(R.id.tv_return_reason)
		private TextView tv_return_reason;
		@ViewInject(R.id.tv_return_remark)
		private TextView tv_return_remark;

	}

	/**
	 * 退货详情页
	 * @param ctx
	 * @param rid
	 */
	public static void toThis(Context ctx,String rid){
		// The id goes under the "rid" key, which onCreate reads back.
		Intent intent = new Intent(ctx,ReturnDetailActivity.class);
		intent.putExtra("rid",rid);
		ctx.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHeadTitle("退货单详情");
		setRightImage(R.mipmap.tradeintro);
		// The id is shown as the order number before the detail arrives; loadData then sends it to
		// the server.
		rid = getIntent().getStringExtra("rid");
		tv_return_no.setText(rid);
		loadData();
	}
	@Override
	public void onRightClick(View v) {
		showWait();
		// Fetches the return address, and a parsed response opens the address popup; onFinished
		// hides the wait indicator whether or not the request succeeded.
		x.http().get(new RequestParams(ApiConfig.ApiUrls.getReturnAddrUrl()), new EmptyCallback(true) {
			@Override
			public void onSuccess(String result) {
				ReturnResp returnResp = JsonUtils.fromJson(result, ReturnResp.class);
				if (returnResp != null) {
					showDialog(returnResp.showdata);
				}
			}

			@Override
			public void onFinished() {
				hideWait();
			}
		});

	}

	private void loadData(){
		ReturnDetailParams params = new ReturnDetailParams(rid);
		showWait();
		x.http().get(params, new EmptyCallback(true) {
			@Override
			public void onSuccess(String result) {
				ReturnDetailResp out = JsonUtils.fromJson(result, ReturnDetailResp.class);
				// If isCorrect fails, nothing is rendered and the page keeps its layout defaults;
				// the wait indicator is still hidden in onFinished.
				if (out.isCorrect()) {
					showData(out);
				}
			}
			@Override
			public void onFinished() {
				hideWait();
			}
		});
	}

	//高亮已到达的步骤
	public static void setStep(BaseActivity activity, int step) {
		// Static, so any activity whose layout has these fourteen ids (five icons, five labels,
		// four connector lines) can reuse it; each one is dereferenced whenever its threshold is
		// reached.
		ImageView iv_step1 = (ImageView) activity.findViewById(R.id.iv_step1);
		ImageView iv_step2 = (ImageView) activity.findViewById(R.id.iv_step2);
		ImageView iv_step3 = (ImageView) activity.findViewById(R.id.iv_step3);
		ImageView iv_step4 = (ImageView) activity.findViewById(R.id.iv_step4);
		ImageView iv_step5 = (ImageView) activity.findViewById(R.id.iv_step5);
		TextView tv_step1 = (TextView) activity.findViewById(R.id.tv_step1);
		TextView tv_step2 = (TextView) activity.findViewById(R.id.tv_step2);
		TextView tv_step3 = (TextView) activity.findViewById(R.id.tv_step3);
		TextView tv_step4 = (TextView) activity.findViewById(R.id.tv_step4);
		TextView tv_step5 = (TextView) activity.findViewById(R.id.tv_step5);
		View line1 = activity.findViewById(R.id.line1);
		View line2 = activity.findViewById(R.id.line2);
		View line3 = activity.findViewById(R.id.line3);
		View line4 = activity.findViewById(R.id.line4);
		int color = activity.getResources().getColor(R.color.chugui);
		if (step > 0) {
			iv_step1.setImageResource(R.drawable.ic_step_done);
			tv_step1.setTextColor(color);
		}
		if (step > 1) {
			iv_step2.setImageResource(R.drawable.ic_step_done);
			tv_step2.setTextColor(color);
			line1.setBackgroundColor(color);
		}
		if (step > 2) {
			iv_step3.setImageResource(R.drawable.ic_step_done);
			tv_step3.setTextColor(color);
			line2.setBackgroundColor(color);
		}
		if (step > 3) {
			iv_step4.setImageResource(R.drawable.ic_step_done);
			tv_step4.setTextColor(color);
			line3.setBackgroundColor(color);
		}
		if (step > 4) {
			iv_step5.setImageResource(R.drawable.ic_step_done);
			tv_step5.setTextColor(color);
			line4.setBackgroundColor(color);
		}
	}

	/**
	 * Created only in showData's branch where logistics are missing; upload calls
	 * notifyDataSetChanged on it, so the photo flow depends on that branch having run.
	 */
	private AddPicAdapter adapter;
	private void showData(final ReturnDetailResp out) {
		// Maps each status code to its label, button, title and step: 10→5, 12→3, 13→1, 0/1→4,
		// 11→0, 2/14→2. Any other code leaves these views as they were.
		switch (out.status){
			case 10://已完成
				tv_return_status.setText("已完成");
				bt_return.setText("已完成");
				setHeadTitle("已完成");
				bt_return.setEnabled(false);
				setStep(this, 5);
				break;
			case 12://待物流
				tv_return_status.setText("待录物流");
				bt_return.setText("提交物流信息");
				setHeadTitle("待录物流");
				bt_return.setEnabled(true);
				// Only status 12 wires the button to addCarry; every other listed status disables
				// it or leaves it alone.
				bt_return.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						addCarry();
					}
				});
				setStep(this, 3);
				break;
			case 13://驳回
				tv_return_status.setText("驳回待提交");
				// A rejected order opens the edit screen for the same id, and this screen stays
				// underneath.
				ReturnEditActivity.toThis(ctx,out.rid);
				setHeadTitle("驳回待提交");
				setStep(this, 1);
				break;
			case 0:
			case 1://待收货
				tv_return_status.setText("待收货");
				bt_return.setText("待收货");
				setHeadTitle("待收货");
				bt_return.setEnabled(false);
				setStep(this, 4);
				break;
			case 11://取消
				tv_return_status.setText("已取消");
				bt_return.setText("已取消");
				setHeadTitle("已取消");
				bt_return.setEnabled(false);
				setStep(this, 0);
				break;
			case 2://待审核
			case 14://待审核

				tv_return_status.setText("待审核");
				bt_return.setText("待审核");
				bt_return.setEnabled(false);
				setHeadTitle("待审核");
				setStep(this, 2);
				break;
		}
		//驳回原因
		showReject(ctx,ll_reject, out.rejected);
		//退货物流信息
		if (TextUtils.isEmpty(out.express) || TextUtils.isEmpty(out.expressOddNumber)){
			adapter = new AddPicAdapter();
			// Both lists start empty each time this branch runs, so any earlier picks are dropped;
			// they must grow together because the adapter and addCarry index them in parallel.
			imgpath = new ArrayList<String>();
			imgs = new ArrayList<String>();
			gv_returnpics.setAdapter(adapter);
			if (out.company != null && out.company.size() > 0) {
				// Copied into an array because setSingleChoiceItems takes a String array.
				final String[] companys = new String[out.company.size()];
				for (int i = 0; i < out.company.size(); i++) {
					companys[i] = out.company.get(i);
				}
				tv_expressCompany.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						new AlertDialog.Builder(ctx).setTitle("请选择快递公司")
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).setSingleChoiceItems(companys, carry, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								carry = which;
								tv_expressCompany.setText(companys[which]);
							}
						}).create().show();
					}
				});
			}
		} else {//显示已提交信息
			// Logistics were already submitted, so the fields become read-only and show the stored
			// values instead.
			tv_expressCompany.setEnabled(false);
			iv_arrow.setVisibility(View.INVISIBLE);
			et_carryno.setEnabled(false);
			et_carryfee.setEnabled(false);
			tv_expressCompany.setText(out.express);
			et_carryno.setText(out.expressOddNumber);
			et_carryfee.setText(FormatUtils.formatDecimal(out.freight));
			// The picture strip appears only when at least one logistics picture exists; otherwise
			// the whole block is removed from layout.
			if (out.logistics_pic != null && out.logistics_pic .size()!=0) {
				ll_pics.setVisibility(View.VISIBLE);
				gv_returnpics.setAdapter(new ImageStripAdapter(ctx, out.logistics_pic));
			} else {
				ll_pics.setVisibility(View.GONE);
			}
		}
		//添加物流按钮是否显示
		if (out.status == 12 || out.status ==0 || out.status ==1 || out.status == 10) {
			// The logistics block shows for statuses 12, 0, 1 and 10, and is hidden for 13, 11, 2,
			// 14 and any other code.
			ll_addcarry.setVisibility(View.VISIBLE);
		} else {
			ll_addcarry.setVisibility(View.GONE);
		}
		//退货商品信息
		String[] reasons = getResources().getStringArray(R.array.return_reason);
		if (out.item != null && out.item.size() > 0) {
			double money = 0;
			int num = 0;
			for (int i = 0; i < out.item.size(); i++) {
				final ReturnEditItem item = out.item.get(i);
				// Totals are the sum of unitPrice × returnAmount and of amounts. For example, two
				// items at 49.5 plus one at 20 give money 119.0 and num 3.
				money += item.unitPrice * item.returnAmount;
				num += item.returnAmount;
				View view = View.inflate(ctx, R.layout.returngood_item, null);
				ViewHolder holder = new ViewHolder();
				x.view().inject(holder, view);
				ImageLoader.loadImageWithDefaults(ctx, holder.iv_returngood, item.img);
				holder.tv_returnname.setText(item.goodsName);
				holder.tv_return_num.setText("数量：" + item.returnAmount);
				holder.tv_returnsize.setText("尺寸：" + item.size);
				holder.tv_returnprice.setText(FormatUtils.formatYuan(item.unitPrice));
				// The badge shows only above 0.005, so a discount that would print as 0.00 stays
				// hidden.
				if (item.ApportionProAmount > 0.005) {
					holder.iv_discount.setVisibility(View.VISIBLE);
					holder.tv_discount.setVisibility(View.VISIBLE);
					holder.tv_discount.setText("已减订单优惠：" + FormatUtils.formatYuan(item.ApportionProAmount) + "/件");
				} else {
					holder.iv_discount.setVisibility(View.GONE);
					holder.tv_discount.setVisibility(View.GONE);
				}
				if (item.returnReason > 0) {
					holder.tv_return_reason.setText(reasons[item.returnReason - 1]);
				}
				holder.tv_return_remark.setText(item.remarks);
				holder.gv_returnpics.setAdapter(new ImageStripAdapter(ctx, item.imgs));
				// Tapping one of an item's pictures loads it into the full-screen iv_big over a
				// black background at alpha 0xbf; tapping iv_big hides it again.
				holder.gv_returnpics.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						ImageLoader.loadUrlImage(ctx, iv_big, item.imgs.get(position));
						iv_big.setBackgroundColor(Color.argb(0xbf, 0, 0, 0));
						iv_big.setVisibility(View.VISIBLE);
						iv_big.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								iv_big.setVisibility(View.GONE);
							}
						});
					}
				});
				ll_returnitems.addView(view);
			}
			tv_returnnum.setText(String.format("共%d件", num));
			// The text is the three-character label, then ¥, then the amount. The color range is
			// passed as index 3 to the end, and the size range as index 4 to two characters before
			// the end.
			SpannableStringBuilder builder = new SpannableStringBuilder("合计：\u00a5"+ FormatUtils.formatDecimal(money));
			SpanUtils2.setForegroundColor(builder, getResources().getColor(R.color.chugui),3,builder.length());
			SpanUtils2.setAbsoluteSize(builder, 15, 4, builder.length()-2);
			tv_returnmoney.setText(builder);
		}
	}
	private void showDialog(ReturnResp.ReturnData out) {
		View view = View.inflate(ctx, R.layout.layout_returnpop, null);
		// MATCH_PARENT for width and height, so the half-transparent background covers the
		// whole screen. A background drawable is set so outside touches can dismiss it.
		popwindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		popwindow.setBackgroundDrawable(new ColorDrawable(Color.argb(0x7f, 0, 0, 0)));
		popwindow.setAnimationStyle(R.style.PopupAnimationOfUp);
		popwindow.setTouchable(true);
		popwindow.setOutsideTouchable(true);
		// Making the popup focusable lets it take key input, so the back key dismisses it as well
		// as an outside touch.
		popwindow.setFocusable(true);
		view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideDialog();
			}
		});
		((TextView)view.findViewById(R.id.tv_address)).setText(out.addr);
		((TextView)view.findViewById(R.id.tv_phone)).setText(out.tel);
		((TextView)view.findViewById(R.id.tv_user)).setText(out.receiver);
		popwindow.showAtLocation(view, Gravity.BOTTOM,0,0);
	}
	private void hideDialog() {
		// This check stops a second dismiss when the close button is tapped after the popup has
		// already gone.
		if (popwindow.isShowing()) {
			popwindow.dismiss();
		}
	}

	/**
	 * Appends one row per rejection entry to content, in list order; rejected must not be null.
	 * Only the first row shows tv_top, and later rows use INVISIBLE so they keep the same spacing.
	 */
	public static void showReject(Context ctx,LinearLayout content, ArrayList<ReturnDetailResp.RejectInfo> rejected) {
		for (int i = 0; i < rejected.size(); i++) {
			View view = View.inflate(ctx,R.layout.returndetail_reject_item,null);
			ReturnDetailResp.RejectInfo out = rejected.get(i);
			view.findViewById(R.id.tv_top).setVisibility(i == 0 ? View.VISIBLE : View.INVISIBLE);
			((TextView)view.findViewById(R.id.tv_reason)).setText(out.msg);
			((TextView)view.findViewById(R.id.tv_time)).setText(out.create_time);
			content.addView(view);
		}
	}
	/**
	 * Checks the company, tracking number and fee in that order; the first one that fails shows a
	 * toast and stops before any request is sent.
	 */
	private void addCarry() {
		String expressCompany = tv_expressCompany.getText().toString();
		double carryfee = 0;
		try {
			// An empty or unparsable fee stays 0, and the fee check below rejects it.
			carryfee = Double.parseDouble(et_carryfee.getText().toString());
		} catch (Exception e) {
		}
		String carryno = et_carryno.getText().toString();
		if (TextUtils.isEmpty(expressCompany)) {
			ToastUtils.showToast("请填写快递公司");
			return;
		}
		if (TextUtils.isEmpty(carryno)) {
			ToastUtils.showToast("请填写快递单号");
			return;
		}

		// The fee must be above 0.01: 0.01 is rejected and 0.02 passes.
		if (carryfee <= 0.01) {
			ToastUtils.showToast("请输入运费");
			return;
		}
		// Joins the remote image names with commas and drops the trailing one: ["a","b"] becomes
		// "a,b", and no images gives "".
		StringBuilder  imgString = new StringBuilder();
		if (imgs != null && imgs.size() > 0) {
			for (int i=0; i<imgs.size(); i++) {
				imgString.append(imgs.get(i));
				imgString.append(",");
			}
			imgString.deleteCharAt(imgString.length() - 1);
		}
		ReturnAddCarryParams params = new ReturnAddCarryParams(rid, expressCompany, 0, carryfee, carryno, imgString.toString());
		showWait();
		x.http().post(params, new EmptyCallback(true) {
			@Override
			public void onSuccess(String result) {
				CommonResp out = JsonUtils.fromJson(result, CommonResp.class);
				if (out.isCorrect()) {
					// On success this screen closes before the completion screen opens, so back
					// navigation skips it; on failure the form stays as filled in.
					ReturnDetailActivity.this.finish();
					ReturnCompleteActivity.toThis(ctx,true);
				}
			}

			@Override
			public void onFinished() {
				hideWait();
			}
		});
	}
	/**
	 * Shows the picked photos followed by one add tile, up to five cells. The count is 1 when
	 * imgpath is null, size+1 below five, and 5 at five or more, which leaves no add tile. For
	 * example, two photos give positions 0–1 as photos and 2 as the add tile.
	 */
	class AddPicAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			if (imgpath == null) {
				return 1;
			}
			if (imgpath.size() >= 5) {
				return 5;
			}
			return imgpath.size()+1;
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
		public View getView(final int pos, View convertView, ViewGroup parent) {
			View v = null;
			if (pos < imgpath.size()) {
				v = LayoutInflater.from(ctx).inflate(R.layout.griditem_returngood, null, false);
				ImageView iv = (ImageView) v.findViewById(R.id.iv_return);
				ImageView ib_delete = (ImageView) v.findViewById(R.id.ib_delete);
				ImageLoader.loadFileImage(ctx, iv, new File(imgpath.get(pos)));
				ib_delete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Removes the same index from both lists so they stay aligned. pos was
						// captured when the cell was bound, so the notify call must rebind the
						// remaining cells to their shifted positions.
						imgs.remove(pos);
						imgpath.remove(pos);
						notifyDataSetChanged();
					}
				});
			} else {
				v = LayoutInflater.from(ctx).inflate(R.layout.griditem_returnadd, null, false);
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						addImage();
					}
				});
			}
			// Five square cells share the screen width less 40dp. For example, a 1080px screen at
			// density 3 gives (1080 − 120) / 5 = 192px.
			int width = (ScreenUtils.getScreenWidth() - ScreenUtils.dp2px(40f)) / 5;
			v.setLayoutParams(new AbsListView.LayoutParams(width, width));
			return v;
		}
	}
	private void addImage() {
		new AlertDialog.Builder(this)
				.setTitle("请选择")
				.setItems(PHOTO, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which matches the PHOTO order: 0 is the album, 1 is the camera.
						if(which==0){
							selectImage();
						}else if(1==which){
							selectCam();
						}
					}
				}).show();
	}

	//拍照图片
	private File file;
	private ArrayList<String> imgpath ;
	private ArrayList<String> imgs;
	@Override
	public CropOptions getCrop() {
		// Returns null, so this screen passes no crop options to the photo flow.
		return null;
	}

	@Override
	public void takeSuccess() {
		// Called after a photo is obtained: the output file is compressed first, and the
		// compressed file is the one uploaded and recorded.
		file = ImageCompressUtils.compress(getOutFile());
		upload();
	}
	private void upload() {
		if (checkNet()) {
			// With no network, or if compression produced no regular file, nothing is added to the
			// lists.
			if (file.exists() && file.isFile()) {
				// Hands the file to MediaFileUtils for upload, then records it right away without
				// waiting for the result.
				MediaFileUtils.uploadToQiniu(file);
				//记录上传图片
				imgpath.add(file.getAbsolutePath());
				// The remote name is built from the local file name, and both lists get one entry
				// each so their indices keep matching the adapter's cells.
				imgs.add("http://appimages.example/" + file.getName());
				adapter.notifyDataSetChanged();
			} else {
				ToastUtils.showToast("图片不存在，请重试");
			}
		}
	}
	/**
	 * Asks for confirmation before posting the cancel request; the negative button only closes the
	 * dialog.
	 */
	private void cancel(final String rid){
		CustomDialog.Builder builder = new CustomDialog.Builder(ctx);
		builder.setMessage("确认取消此退货单？")
				.setTitle("温馨提示")
				.setPositive(Color.BLACK,R.drawable.positive_btn_dialog_back)
				.setNegative(Color.WHITE,R.drawable.negative_btn_dialog_back)
				.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(android.content.DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(android.content.DialogInterface dialog,
								int which) {
				dialog.dismiss();
				showWait();
				ReturnCancelParams params = new ReturnCancelParams(rid);
				x.http().post(params, new EmptyCallback(true) {
					@Override
					public void onSuccess(String result) {
						CommonResp out = JsonUtils.fromJson(result, CommonResp.class);
						if (out.isCorrect()) {
							ToastUtils.showToast("取消成功");
							// Reloads the detail so showData renders the order again with its new
							// status.
							loadData();
						}
					}

					@Override
					public void onFinished() {
						hideWait();
					}
				});
			}
		})
				.create().show();

	}
}
