/*
 * Builds an editable return form for a list of goods, loaded either from a pending return list
 * when no return id is given or from an existing return's details when one is. loadData fills
 * datas and calls initView, which inflates one row per item. The row's count buttons, reason
 * picker, remarks field and photo grid all write straight into that ReturnEditItem, so commit can
 * post the whole list. Photo picking goes through AbsTakePhotoActivity. The chosen row position is
 * kept in index so that takeSuccess and upload can append the new image to that row and refresh
 * its adapter in adapters.
 */
package com.calnotro.facai.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnotro.facai.R;
import com.calnotro.facai.bean.CommonResp;
import com.calnotro.facai.bean.ReturnDetailResp;
import com.calnotro.facai.bean.ReturnEditItem;
import com.calnotro.facai.common.ImageLoader;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.ReturnCarParams;
import com.calnotro.facai.http.ReturnCommitParams;
import com.calnotro.facai.http.ReturnDetailParams;
import com.calnotro.facai.http.ReturnGoodDeleteParams;
import com.calnotro.facai.http.ReturnReapplyParams;
import com.calnotro.facai.utils.FormatUtils;
import com.calnotro.facai.utils.ImageCompressUtils;
import com.calnotro.facai.utils.JsonUtils;
import com.calnotro.facai.utils.MediaFileUtils;
import com.calnotro.facai.utils.ScreenUtils;
import com.calnotro.facai.utils.SimpleTextWatcher;
import com.calnotro.facai.utils.SpanUtils2;
import com.calnotro.facai.utils.ToastUtils;
import com.calnotro.facai.widget.CustomDialog;

import config.ApiConfig;

import java.io.File;
import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_returnedit)
public class ReturnEditActivity extends AbsTakePhotoActivity {
    @ViewInject(R.id.bt_commit)
    private Button bt_commit;
    @ViewInject(R.id.ll_returnitems)
    private LinearLayout ll_returnitems;
    @ViewInject(R.id.cb_toagree)
    private CheckBox cb_toagree;
    @ViewInject(R.id.ll_reject)
    private LinearLayout ll_reject;
    @ViewInject(R.id.tv_tips)
    private TextView tv_tips;
    @ViewInject(R.id.tv_returnnum)
    private TextView tv_returnnum;
    @ViewInject(R.id.tv_returnmoney)
    private TextView tv_returnmoney;
    @ViewInject(R.id.tv_rid)
    private TextView tv_rid;

    /**
     * Dialog choices for adding a photo; position 0 opens the gallery and position 1 opens the
     * camera, matching the checks in addImage.
     */
    public static final String[] PHOTO = {"手机相册", "照相机"};
    private final int CHOOSE_IMG = 1;
    private final int CAM_IMG = 2;
    /**
     * One entry per displayed row; a row's position here is also its position in adapters and the
     * value stored in index.
     */
    public ArrayList<ReturnEditItem> datas;
    public ArrayList<AddPicAdapter> adapters;
    /**
     * Null or empty puts the screen in new-return mode, where items come from ReturnCarParams;
     * otherwise the existing return is loaded and edited.
     */
    public String rid;
    /**
     * Row whose photo grid started the current pick; upload reads it once the photo arrives.
     */
    private int index;
    private File file;
    public String[] reason_array;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeadTitle("待提交退货单");
        rid = getIntent().getStringExtra("rid");
        if(!TextUtils.isEmpty(rid))
            tv_rid.setText(rid);
        // A ReturnEditItem.returnReason is 1-based into this array, and 0 means no reason chosen
        // yet.
        reason_array =getResources().getStringArray(R.array.return_reason);
        ReturnDetailActivity.setStep(this, 1);
        loadData();
    }

    /**
     * Rebuilds every row from scratch, replacing adapters, so it runs again after each reload,
     * such as after a delete.
     */
    private void initView() {
        adapters = new ArrayList<>();
        ll_returnitems.removeAllViews();
        for(int i = 0;i<datas.size();i++){
            LinearLayout view = (LinearLayout) View.inflate(ctx, R.layout.item_returnaddgood, null);
            ViewHolder holder = new ViewHolder();
            x.view().inject(holder,view);

            final ReturnEditItem item = datas.get(i);
            // imgs holds the image URLs that are submitted, and imgpath holds what the grid shows.
            // Both start with the same contents so that a delete at one position removes the
            // matching entry from each list.
            if(item.imgs!=null){
                item.imgpath = new ArrayList<>();
                item.imgpath.addAll(item.imgs);
            }else{
                item.imgs = new ArrayList<>();
                item.imgpath = new ArrayList<>();
            }

            final AddPicAdapter adapter = new AddPicAdapter(i, item);
            ImageLoader.loadUrlImage(ctx, holder.iv_returngood, item.img);
            holder.tv_returnname.setText(item.goodsName);
            holder.tv_returnsize.setText("尺寸:"+item.size);
            holder.tv_return_max.setText("可退货"+item.ReQty+"件");
            // The 0.005 threshold treats a discount that would format to zero as absent. Both
            // branches show unitPrice; only the discount label's visibility changes.
            if(item.ApportionProAmount>0.005){
                holder.tv_returnprice.setText(FormatUtils.formatYuan(item.unitPrice));
                holder.iv_discount.setVisibility(View.VISIBLE);
                holder.tv_discount.setVisibility(View.VISIBLE);
                holder.tv_discount.setText("已减订单优惠"+FormatUtils.formatYuan(item.ApportionProAmount)+"/件");
            }else{
                holder.tv_returnprice.setText(FormatUtils.formatYuan(item.unitPrice));
                holder.iv_discount.setVisibility(View.GONE);
                holder.tv_discount.setVisibility(View.GONE);
            }
            holder.et_return_reason.setText(item.remarks);
            holder.et_return_reason.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    item.remarks = s.toString();
                }
            });

            final Button add = holder.bt_return_add;
            final Button cut = holder.bt_return_cut;
            final TextView tv_num = holder.tv_return_num;

            // The enable checks keep returnAmount between 1 and ReQty once it starts in that
            // range. With ReQty 3 and an amount of 1, cut starts disabled; two taps on add reach 3
            // and disable add.
            add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    item.returnAmount++;
                    tv_num.setText(item.returnAmount+"");
                    add.setEnabled(item.returnAmount<item.ReQty);
                    cut.setEnabled(item.returnAmount>1);
                    freshAllMoney();
                }
            });
            cut.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    item.returnAmount--;
                    tv_num.setText(item.returnAmount+"");
                    add.setEnabled(item.returnAmount<item.ReQty);
                    cut.setEnabled(item.returnAmount>1);
                    freshAllMoney();
                }
            });

            tv_num.setText(item.returnAmount+"");
            add.setEnabled(item.returnAmount<item.ReQty);
            cut.setEnabled(item.returnAmount>1);

            final TextView reson = holder.sp_return_reason;
            // Passing returnReason-1 as the checked item means a reason of 0 gives -1, so no
            // choice is preselected. Picking entry which stores which+1, keeping the 1-based
            // convention.
            reson.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog alertDialog = new AlertDialog.Builder(ctx).setTitle("请选择退货原因")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).setSingleChoiceItems(reason_array, item.returnReason-1, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    reson.setText(reason_array[which]);
                                    item.returnReason = which+1;
                                }
                            }).create();
                    alertDialog.show();
                }
            });

            // Only a stored reason of 1 or more sets the label; with 0 the layout's own text
            // stays.
            if(item.returnReason>0)
                reson.setText(reason_array[item.returnReason-1]);

            holder.gv_returnpics.setAdapter(adapter);
            adapters.add(adapter);
            holder.tv_return_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteGood(item.id);
                }
            });
            // Drops the last child view from the final row only, so the last row differs from the
            // others.
            if(i == datas.size()-1){
                view.removeViewAt(view.getChildCount()-1);
            }
            ll_returnitems.addView(view);
        }
    }

    /**
     * Photo grid for one row. It shows the row's pictures followed by an add tile until five
     * pictures exist. postion is the row's position in datas, passed on to addImage.
     */
    class AddPicAdapter extends BaseAdapter {
        int postion;
        ReturnEditItem returnItem;

        public AddPicAdapter(int postion, ReturnEditItem returnItem) {
            this.postion = postion;
            this.returnItem = returnItem;
        }

        @Override
        public int getCount() {
            if (returnItem.imgpath == null) {
                return 1;
            }
            return returnItem.imgpath.size() >= 5 ? 5 : returnItem.imgpath.size() + 1;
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
            View view;
            if (pos < returnItem.imgpath.size()) {
                view = LayoutInflater.from(ctx).inflate(R.layout.item_pic, null, false);
                ImageView view_pic = (ImageView) view.findViewById(R.id.iv_pic);
                ImageView view_del = (ImageView) view.findViewById(R.id.iv_del);
                String string = returnItem.imgpath.get(pos);
                // Entries starting with http are remote images from the loaded data; any other
                // entry is a local file path added by upload.
                if (string.startsWith("http")) {
                    ImageLoader.loadUrlImage(ctx, view_pic, string);
                } else {
                    ImageLoader.loadFileImage(ctx, view_pic, new File(string));
                }
                view_del.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The same index is removed from both lists, which relies on imgs and
                        // imgpath staying parallel. notifyDataSetChanged then recounts, which can
                        // bring the add tile back.
                        returnItem.imgs.remove(pos);
                        returnItem.imgpath.remove(pos);
                        notifyDataSetChanged();
                    }
                });
            } else {
                view = LayoutInflater.from(ctx).inflate(R.layout.item_addpic, null, false);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addImage(postion);
                    }
                });
            }
            // Five equal square cells across the screen minus 40dp. For example, a 1080px screen
            // at density 3 gives (1080 - 120) / 5 = 192px per side.
            int width = (ScreenUtils.getScreenWidth() - ScreenUtils.dp2px(40.0F)) / 5;
            AbsListView.LayoutParams param = new AbsListView.LayoutParams(width, width);
            view.setLayoutParams(param);
            return view;
        }
    }

    class ViewHolder {
        @ViewInject(R.id.iv_returngood)
        private ImageView iv_returngood;
        @ViewInject(R.id.tv_returnname)
        private TextView tv_returnname;
        @ViewInject(R.id.tv_returnsize)
        private TextView tv_returnsize;
        @ViewInject(R.id.tv_return_max)
        private TextView tv_return_max;
        @ViewInject(R.id.tv_returnprice)
        private TextView tv_returnprice;
        @ViewInject(R.id.sp_return_reason)
        private TextView sp_return_reason;
        @ViewInject(R.id.bt_return_add)
        private Button bt_return_add;
        @ViewInject(R.id.tv_return_num)
        private TextView tv_return_num;
        @ViewInject(R.id.bt_return_cut)
        private Button bt_return_cut;
        @ViewInject(R.id.et_return_reason)
        private EditText et_return_reason;
        @ViewInject(R.id.gv_returnpics)
        private GridView gv_returnpics;
        @ViewInject(R.id.tv_return_delete)
        private TextView tv_return_delete;
        @ViewInject(R.id.iv_discount)
        private ImageView iv_discount;
        @ViewInject(R.id.tv_discount)
        private TextView tv_discount;
    }

    /**
     * Both branches rebuild the form the same way, by setting datas, refreshing the totals, then
     * calling initView. They differ only in the request and the response field: data for a new
     * return, item plus rejection info for an existing one.
     */
    private void loadData() {
        if(TextUtils.isEmpty(rid)){
            ReturnCarParams params = new ReturnCarParams();
            showWait();
            x.http().get(params, new EmptyCallback(true) {
                @Override
                public void onFinished() {
                    hideWait();
                }

                @Override
                public void onSuccess(String result) {
                    ReturnCarResp resp = JsonUtils.fromJson(result, ReturnCarResp.class);
                    if(resp.isCorrect()){
                        datas = resp.data;
                        freshAllMoney();
                        initView();
                    }
                }
            });
        }else{
            ReturnDetailParams params = new ReturnDetailParams(rid);
            showWait();
            x.http().get(params, new EmptyCallback(true) {
                @Override
                public void onSuccess(String result) {
                    ReturnDetailResp resp = JsonUtils.fromJson(result, ReturnDetailResp.class);
                    if (resp.isCorrect()){
                        datas = resp.item;
                        // Fills ll_reject from the rejection info in the existing return's
                        // details.
                        ReturnDetailActivity.showReject(ctx,ll_reject,resp.rejected);
                        freshAllMoney();
                        initView();
                    }
                }

                @Override
                public void onFinished() {
                    hideWait();
                }
            });
        }
    }

    /**
     * Asks for confirmation first. The delete request goes out only from the positive button. On
     * success the whole list is reloaded, which rebuilds all rows and adapters.
     */
    private void deleteGood(final int id) {
        CustomDialog.Builder builder = new CustomDialog.Builder(ctx);
        builder.setMessage("您确定要删除此商品吗？");
        builder.setTitle("删除提示");
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ReturnGoodDeleteParams params = new ReturnGoodDeleteParams(id);
                showWait();
                x.http().get(params, new EmptyCallback(true) {
                    @Override
                    public void onFinished() {
                        hideWait();
                    }

                    @Override
                    public void onSuccess(String result) {
                        CommonResp resp = JsonUtils.fromJson(result, CommonResp.class);
                        if (resp.isCorrect()){
                            ToastUtils.showToast("删除成功");
                            loadData();
                        }
                    }
                });

            }
        });
        builder.create().show();
    }

    /**
     * Totals returnAmount times unitPrice across all rows. A null or empty datas gives 0 items and
     * 0 money. For example, 2 items at 39.9 plus 1 at 10 gives 3 items and 89.8.
     */
    private double freshAllMoney() {
        double allMoney =0;
        int allCount = 0;
        if(datas!=null &&datas.size()>0){
            for(ReturnEditItem returnItem : datas){
                allMoney += returnItem.returnAmount*returnItem.unitPrice;
                allCount += returnItem.returnAmount;
            }
        }
        tv_returnnum.setText(String.format("共%d件",allCount));
        SpannableStringBuilder builder = new SpannableStringBuilder("合计：¥"+ FormatUtils.formatDecimal(allMoney));
        // Index 3 is the currency sign in the four-character label prefix, so the colour covers
        // the sign and the amount. The size span starts at the amount and leaves its last two
        // characters at normal size.
        SpanUtils2.setForegroundColor(builder,getResources().getColor(R.color.orange_tip),3,builder.length());
        SpanUtils2.setAbsoluteSize(builder,15,4,builder.length()-2);
        tv_returnmoney.setText(builder);
        return allMoney;
    }

    @Event(value = R.id.tv_return_agree)
    private void toAgree(View view){
        cb_toagree.setChecked(true);
        ReturnAgreeActivity.toThis(ctx, "退货条款",ApiConfig.AgreementUrls.getReturnAgreementUrl(),true);
    }

    @Event(value = R.id.bt_commit)
    private void commit(View view){
        if(datas == null || datas.size()==0){
            ToastUtils.showToast("无退货商品");
            return;
        }
        for(ReturnEditItem item : datas){
            if(item.imgs==null||item.imgs.size()==0){
                ToastUtils.showToast("请给"+ item.goodsName +"至少上传1张图片");
                return;
            }
        }
        if(!cb_toagree.isChecked()){
            ToastUtils.showToast("请阅读并同意退货条款");
            return;
        }
        ReturnCommitParams params = new ReturnCommitParams(datas,rid);
        showWait();
        x.http().post(params, new EmptyCallback(true) {
            @Override
            public void onSuccess(String result) {
                CommonResp resp = JsonUtils.fromJson(result, CommonResp.class);
                if (resp.isCorrect()){
                    commitOver();
                }
            }

            @Override
            public void onFinished() {
                hideWait();
            }
        });
    }

    /**
     * Closes this form and opens the completion screen; both commit and reapply end here on
     * success.
     */
    private void commitOver() {
        finish();
        ReturnCompleteActivity.toThis(ctx,false);
    }

    /**
     * Records the requested row in index whichever source is picked, so the later photo result is
     * appended to that row.
     */
    private void addImage(int position) {
        new AlertDialog.Builder(this)
                .setTitle("请选择")
                .setItems(PHOTO, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int witch) {
                        if (witch == 0) {
                            selectImage();
                            index = position;
                        } else if (1 == witch) {
                            selectCam();
                            index = position;
                        }
                    }
                }).show();
    }


    /**
     * A null or empty rid opens the screen in new-return mode.
     */
    public static void toThis(Context context,String rid){
        Intent intent = new Intent(context,ReturnEditActivity.class);
        intent.putExtra("rid",rid);
        context.startActivity(intent);
    }

    @Override
    public void takeSuccess() {
        file = ImageCompressUtils.compress(getOutFile());
        upload();
    }

    @Override
    public CropOptions getCrop() {
        return null;
    }

    private void upload() {
        // Requires a network check and an existing regular file. The local path goes into imgpath
        // for display, and a remote URL built from the file name goes into imgs for submission.
        // Only the requesting row's adapter is refreshed.
        if (checkNet()) {
            if (file.exists() && file.isFile()) {
                MediaFileUtils.uploadToQiniu(file);
                datas.get(index).imgpath.add(file.getAbsolutePath());
                datas.get(index).imgs.add("http://appimages.example/" +file.getName());
                adapters.get(index).notifyDataSetChanged();
            } else {
                ToastUtils.showToast("图片不存在，请重试");
            }
        }
    }

    /**
     * Response for new-return mode; its data field replaces datas.
     */
    private static class ReturnCarResp extends CommonResp{
        public ArrayList<ReturnEditItem> data;
    }

    /**
     * Posts a reapply request for the given return id and, if the response is correct, finishes
     * the same way as a successful commit.
     */
    private void reapply(String rid) {
        showWait();
        ReturnReapplyParams params = new ReturnReapplyParams(rid);
        x.http().post(params, new EmptyCallback(true) {
            @Override
            public void onFinished() {
                hideWait();
            }

            @Override
            public void onSuccess(String result) {
                CommonResp resp = JsonUtils.fromJson(result, CommonResp.class);
                if (resp.isCorrect()){
                    commitOver();
                }
            }
        });
    }
}
