/*
 * Lets the user put one item from an order into the return cart. The user picks a quantity from 1
 * up to the returnable count, a reason, a text description and up to five photos, then the code
 * posts an AddReturnParams request. toThis packs the order id, item, day thresholds and prompt
 * lines into the intent, and onCreate reads them back into params, which every handler then
 * changes in place. Photos arrive through the inherited takeSuccess callback and are kept in two
 * parallel lists that the grid adapter reads. On commit, the number of days since delivery decides
 * between submitting at once, showing a blocking notice, or asking for confirmation first.
 */
package com.calnotro.facai.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calnotro.facai.R;
import com.calnotro.facai.bean.CommonResp;
import com.calnotro.facai.bean.OrderSkuItem;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.common.ImageLoader;
import com.calnotro.facai.http.AddReturnParams;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.utils.FormatUtils;
import com.calnotro.facai.utils.ImageCompressUtils;
import com.calnotro.facai.utils.JsonUtils;
import com.calnotro.facai.utils.MediaFileUtils;
import com.calnotro.facai.utils.ScreenUtils;
import com.calnotro.facai.utils.SpanUtils2;
import com.calnotro.facai.utils.ToastUtils;
import com.calnotro.facai.widget.CenterImageSpan;
import com.calnotro.facai.widget.TipsDialog;

import java.io.File;
import java.util.ArrayList;

import config.ApiConfig;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_add2return)
public class Add2ReturnActivity extends AbsTakePhotoActivity {
    private String order;
    private OrderSkuItem item;
    @ViewInject(R.id.iv_good)
    private ImageView iv_good;
    @ViewInject(R.id.tv_goodname)
    private TextView tv_goodname;
    @ViewInject(R.id.tv_size)
    private TextView tv_size;
    @ViewInject(R.id.tv_num)
    private TextView tv_num;
    @ViewInject(R.id.tv_sunhao)
    private TextView tv_sunhao;
    @ViewInject(R.id.tv_price)
    private TextView tv_price;
    @ViewInject(R.id.tv_discount)
    private TextView tv_discount;
    @ViewInject(R.id.bt_return_cut)
    private Button bt_return_cut;
    @ViewInject(R.id.tv_return_num)
    private TextView tv_return_num;
    @ViewInject(R.id.bt_return_add)
    private Button bt_return_add;
    @ViewInject(R.id.iv_discount)
    private ImageView iv_discount;
    @ViewInject(R.id.tv_return_max)
    private TextView tv_return_max;
    @ViewInject(R.id.reason)
    private TextView reason;
    /**
     * Labels for the reason dialog, loaded in onCreate; label index i is stored in
     * params.returnReason as i + 1.
     */
    private String[] reason_array;
    @ViewInject(R.id.et_return_reason)
    private EditText et_return_reason;
    @ViewInject(R.id.gv_returnpics)
    private GridView gv_returnpics;
    @ViewInject(R.id.tv_addpic)
    private TextView tv_addpic;
    /**
     * Day thresholds since delivery. Up to the start value the request is sent directly, past the
     * end value it is refused, and in between the prompt is shown. When the extras are absent they
     * default to 15 and 120.
     */
    private int returnPromptStrat, returnPromptEnd;
    private ArrayList<String> returnPrompt;

    private AddPicAdapter adapter;
    /**
     * Parallel lists: imgpath holds local file paths for the grid thumbnails and imgs holds the
     * matching remote URLs sent on commit. The same index always refers to the same photo, so adds
     * and removals must touch both lists together.
     */
    private ArrayList<String> imgpath, imgs;
    private AddReturnParams params;

    public static void toThis(Context ctx, String order, OrderSkuItem item, int returnPromptStrat, int returnPromptEnd, ArrayList<String> returnPrompt) {
        Intent intent = new Intent(ctx, Add2ReturnActivity.class);
        intent.putExtra("order", order);
        intent.putExtra("item", item);
        intent.putExtra("returnPromptStrat", returnPromptStrat);
        intent.putExtra("returnPromptEnd", returnPromptEnd);
        intent.putExtra("returnPrompt", returnPrompt);
        ctx.startActivity(intent);
    }

    @Override
    public CropOptions getCrop() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setHeadTitle("加入退货车");
        reason_array = ctx.getResources().getStringArray(R.array.reason_array);
        order = getIntent().getStringExtra("order");
        returnPromptStrat = getIntent().getIntExtra("returnPromptStrat", 15);
        returnPromptEnd = getIntent().getIntExtra("returnPromptEnd", 120);
        returnPrompt = getIntent().getStringArrayListExtra("returnPrompt");
        item = (OrderSkuItem) getIntent().getSerializableExtra("item");
        // params is built from the item and then filled in by every later handler; commit() posts
        // this same object.
        params = new AddReturnParams(item);
        params.idOrder = order;
        ImageLoader.loadRoundedImage(ctx, iv_good, item.ImgUrl, R.drawable.img_rounded_loading, R.drawable.img_rounded_error, DensityUtil.dip2px(1.0F));
        tv_goodname.setText(item.Name);
        tv_size.setText("尺寸：" + item.SizeName);
        tv_num.setText("数量：" + item.Qty);
        tv_sunhao.setText(item.consumables + "元/件");

        // The count starts at 1 when anything is returnable and at 0 otherwise. With 0, both
        // buttons below end up disabled.
        params.returnAmount = item.ReQty >= 1 ? 1 : 0;
        tv_return_num.setText(String.valueOf(params.returnAmount));
        bt_return_cut.setEnabled(params.returnAmount > 1);
        bt_return_add.setEnabled(params.returnAmount < item.ReQty);
        // Minus is only enabled while the count is above 1, so the count never drops below 1.
        // Example with ReQty 3: it starts at 1 with minus disabled; two taps on plus reach 3,
        // which disables plus.
        bt_return_cut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                params.returnAmount--;
                tv_return_num.setText(String.valueOf(params.returnAmount));
                bt_return_cut.setEnabled(params.returnAmount > 1);
                bt_return_add.setEnabled(params.returnAmount < item.ReQty);
            }
        });
        bt_return_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                params.returnAmount++;
                tv_return_num.setText(String.valueOf(params.returnAmount));
                bt_return_cut.setEnabled(params.returnAmount > 1);
                bt_return_add.setEnabled(params.returnAmount < item.ReQty);
            }
        });
        // The 0.005 threshold treats any apportioned discount under half a cent as none, and in
        // that case the discount text and icon are hidden.
        if (item.pro_apportion_amount > 0.005) {
            SpannableStringBuilder builder = new SpannableStringBuilder(FormatUtils.formatYuan(item.Price));
            tv_price.setText(SpanUtils2.setAbsoluteSize(builder, 13, 1, builder.length() - 2));
            tv_discount.setText("已减订单优惠：" + FormatUtils.formatYuan(item.ApportionProAmount) + "/件");
        } else {
            SpannableStringBuilder builder = new SpannableStringBuilder(FormatUtils.formatYuan(item.Price));
            tv_price.setText(SpanUtils2.setAbsoluteSize(builder, 13, 1, builder.length() - 2));
            tv_discount.setVisibility(View.GONE);
            iv_discount.setVisibility(View.GONE);
        }
        tv_return_max.setText("可退货" + item.ReQty + "件");
        adapter = new AddPicAdapter();
        // Both lists must exist before the adapter draws, because getView reads imgpath.size().
        imgpath = new ArrayList<>();
        imgs = new ArrayList<>();
        gv_returnpics.setAdapter(adapter);
    }

    @Event(R.id.bt_add2return_cancel)
    private void cancel(View view) {
        finish();
    }

    @Event(R.id.reason)
    private void setReason(View v) {

        AlertDialog dialog = new AlertDialog.Builder(ctx).setTitle("请选择退货原因")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                })
                .setSingleChoiceItems(reason_array, params.returnReason - 1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        reason.setText(reason_array[which]);
                        Add2ReturnActivity.this.params.returnReason = which + 1;
                    }
                }).create();
        dialog.show();
    }

    @Event(R.id.bt_return_commit)
    private void commit(View v) {
        // The remarks are stored with their whitespace removed, so text made only of spaces counts
        // as empty in the check below.
        params.remarks = FormatUtils.removeWhitespace(et_return_reason.getText().toString());
        // Checks run in order: reason, then description, then at least one photo. Only the first
        // failure is shown.
        if (params.returnReason < 1) {
            ToastUtils.showToast("请选择退货原因");
        } else if (TextUtils.isEmpty(params.remarks)) {
            ToastUtils.showToast("请填写退货描述");
        } else {
            if (imgs == null || imgs.size() == 0) {
                ToastUtils.showToast("请上传问题描述图片");
            } else {
                // Joins the URLs with commas and drops the trailing comma; for example, ["a","b"]
                // gives "a,b," and then "a,b". The list was just checked to be non-empty, so
                // deleteCharAt always has a character to remove.
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < imgs.size(); i++) {
                    sb.append(imgs.get(i));
                    sb.append(",");
                }
                sb.deleteCharAt(sb.length() - 1);
                params.pic = sb.toString();
                TipsDialog.Builder eb = new TipsDialog.Builder(ctx);
                eb.setTitle("温馨提示")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                // 距发货日的天数
                int date = (int) (System.currentTimeMillis() / 1000 - item.delivery_time) / 3600 / 24;
                // Whole days since delivery_time, which is in seconds. For example, with the
                // defaults, 10 days submits directly, 20 days shows the prompt, and 130 days shows
                // the refusal.
                if (date <= returnPromptStrat) {
                    commit();
                } else {
                    // Past the end threshold the dialog only explains the refusal with a policy
                    // link; its OK button never submits.
                    if (date > returnPromptEnd) {
                        SpannableStringBuilder messageStr = new SpannableStringBuilder(String.format("当前订单距发货日已超过%d天，无法进行退货。", returnPromptEnd));
                        messageStr.append(getClickString("《退换货政策》", false));
                        eb.setMessage(messageStr)
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).create().show();
                    } else {
                        SpannableStringBuilder messageStr = new SpannableStringBuilder();
                        // Without prompt lines the middle case submits directly. With them, the
                        // request goes out only when the user taps OK.
                        if (returnPrompt != null && returnPrompt.size() > 0) {
                            messageStr.append(returnPrompt.get(0) + "\n");
                            if (returnPrompt.size() > 1) {
                                messageStr.append(getClickString(returnPrompt.get(1), true));
                            }
                            if (returnPrompt.size() > 2) {
                                messageStr.append("\n" + returnPrompt.get(2));
                            }
                            eb.setMessage(messageStr)
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            commit();
                                        }
                                    }).create().show();
                        } else {
                            commit();
                        }
                    }
                }
            }
        }
    }
    /**
     * Shows the wait indicator and posts params. The indicator is hidden in onFinished whatever
     * the outcome, and the success dialog appears only when the parsed response reports isCorrect.
     */
    private void commit() {
        ((BaseActivity) ctx).showWait();

        x.http().post(params,
                new EmptyCallback(true) {
                    @Override
                    public void onFinished() {
                        ((BaseActivity) ctx).hideWait();
                    }

                    @Override
                    public void onSuccess(String result) {
                        CommonResp cr = JsonUtils.fromJson(result, CommonResp.class);
                        if (cr.isCorrect()) {
                            commitSuccess();
                        }
                    }
                });
    }

    /**
     * Builds the success dialog. Both buttons close this screen; the positive one also opens
     * ReturnEditActivity.
     */
    private void commitSuccess() {
        TipsDialog.Builder builder = new TipsDialog.Builder(ctx);
        SpannableStringBuilder messagestr = new SpannableStringBuilder("yes 成功加入退货车");

        Drawable drawable = ContextCompat.getDrawable(ctx, R.drawable.icon_m_gj);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        ImageSpan span = new CenterImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
        // Characters 0 to 3 ("yes") are drawn as the icon, and from index 4 (after the space) to
        // the end the text is colored green.
        messagestr.setSpan(span, 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpanUtils2.setForegroundColor(messagestr, Color.parseColor("#6ab804"), 4, messagestr.length());

        builder.setTitle(messagestr)
                .setMessage(item.Name + "已成功加入退货车，请去退货车中确认提交");
        builder.setNegativeButton("继续退货", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        }).setPositiveButton("查看退货车", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
                startActivity(new Intent(ctx, ReturnEditActivity.class));
            }
        }).create().show();
    }

    /**
     * Each branch starts the inherited picker or camera flow. The resulting file comes back
     * through takeSuccess.
     */
    private void addImage() {

        new AlertDialog.Builder(this).setTitle("请选择")
                .setItems(PHOTO, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            selectImage();
                        } else if (1 == which) {
                            selectCam();
                        }
                    }
                }).show();
    }

    /**
     * Order matters: index 0 opens the gallery and index 1 the camera, matching the checks in
     * addImage.
     */
    public final static String[] PHOTO = new String[]{"手机相册", "照相机"};

    private File file;

    @Override
    public void takeSuccess() {
        // The picked or captured file is compressed and stored in the field, then upload reads it
        // from there.
        file = ImageCompressUtils.compress(getOutFile());
        upload();
    }

    private void upload() {
        // Nothing happens when checkNet fails. When the file is missing a toast is shown and
        // neither list changes.
        if (checkNet()) {
            if (file.exists() && file.isFile()) {
                MediaFileUtils.uploadToQiniu(file);
                imgpath.add(file.getAbsolutePath());
                // The remote URL is built from the local file name, so it is recorded right after
                // the upload call starts, without waiting for any result.
                imgs.add("http://images.example/" + file.getName());
                adapter.notifyDataSetChanged();
                // A count above 1 means at least one photo exists, so the hint text is hidden;
                // with no photos only the add tile remains and the hint shows.
                if (adapter.getCount() > 1) {
                    tv_addpic.setVisibility(View.GONE);
                } else {
                    tv_addpic.setVisibility(View.VISIBLE);
                }
            } else {
                ToastUtils.showToast("图片不存在，请重试");
            }
        }
    }

    /**
     * The grid shows one tile per photo plus a trailing add tile, capped at five tiles. For
     * example, 0 photos give 1 tile, 3 give 4, and 5 give 5 with no add tile, which stops further
     * adds.
     */
    class AddPicAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            if (imgpath == null) {
                return 1;
            } else if (imgpath.size() >= 5) {
                return 5;
            } else {
                return imgpath.size() + 1;
            }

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
            View v;
            // Positions below the photo count show a thumbnail with a delete button; the position
            // just past them is the add tile.
            if (pos < imgpath.size()) {
                v = LayoutInflater.from(ctx).inflate(R.layout.item_add_pic, null, false);
                ImageView iv = (ImageView) v.findViewById(R.id.iv_returnitem);
                ImageView iv_de = (ImageView) v.findViewById(R.id.iv_de);
                ImageLoader.loadFileImage(ctx, iv, new File(imgpath.get(pos)));
                iv_de.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes the same index from both lists to keep them aligned. pos is
                        // captured when the tile is drawn, and the redraw after
                        // notifyDataSetChanged gives each tile its new position.
                        imgs.remove(pos);
                        imgpath.remove(pos);
                        notifyDataSetChanged();
                        if (getCount() > 1) {
                            tv_addpic.setVisibility(View.GONE);
                        } else {
                            tv_addpic.setVisibility(View.VISIBLE);
                        }
                    }
                });
            } else {
                v = LayoutInflater.from(ctx).inflate(R.layout.item_add_pic_2, null, false);
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addImage();
                    }
                });
            }
            // Five square tiles fit across the screen width minus 40dp. For example, with a width
            // of 1080px and 40dp equal to 120px, each tile is 192px.
            int width = (ScreenUtils.getScreenWidth() - ScreenUtils.dp2px(40.0F)) / 5;
            v.setLayoutParams(new AbsListView.LayoutParams(width, width));
            return v;
        }
    }

    /**
     * Wraps the whole text in one clickable span that opens the return policy page. hasColor
     * chooses between link color and the normal text color; the text is never underlined.
     */
    public CharSequence getClickString(String text, final boolean hasColor) {
        SpannableString ss = new SpannableString(text);
        ss.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                if (hasColor) {
                    ds.setColor(ds.linkColor);
                }
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                ReturnAgreeActivity.toThis(ctx, "退货条款", ApiConfig.AgreementUrls.getReturnAgreementUrl(), false);
            }
        }, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }
}
