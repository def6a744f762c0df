/*
 * Collects a complaint or suggestion with a contact phone number and up to eight photos, then
 * submits it with a GET request. Photos come from the album or the camera through the inherited
 * capture flow. takeSuccess compresses each result, passes it to MediaFileUtils.uploadToQiniu and
 * appends its path and name to two parallel lists, which the grid adapter draws. The header links
 * dial or text numbers taken from App.getUserInfo(). toThis passes the screen title in an extra
 * that onCreate reads.
 */
package com.calnotro.facai.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnotro.facai.App;
import com.calnotro.facai.R;
import com.calnotro.facai.bean.CommonResp;
import com.calnotro.facai.common.ImageLoader;
import com.calnotro.facai.http.ComplainParams;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.utils.CallUtils;
import com.calnotro.facai.utils.ImageCompressUtils;
import com.calnotro.facai.utils.JsonUtils;
import com.calnotro.facai.utils.MediaFileUtils;
import com.calnotro.facai.utils.PhoneUtils;
import com.calnotro.facai.utils.ScreenUtils;
import com.calnotro.facai.utils.SharedPrefs;
import com.calnotro.facai.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_complain)
public class ComplainActivity extends AbsTakePhotoActivity {
    /**
     * Choices for the addImage dialog. Index 0 opens the album picker and index 1 the camera, so
     * this order must match that click handler.
     */
    public static final String[] PHOTO = {"手机相册", "照相机"};
    @ViewInject(R.id.gv_pic)
    private GridView gv_pic;
    @ViewInject(R.id.et_suggest)
    private EditText et_suggest;
    @ViewInject(R.id.et_contactway)
    private EditText et_contactway;
    @ViewInject(R.id.ll_sendsms)
    private LinearLayout ll_sendsms;
    @ViewInject(R.id.tv_presale)
    private TextView tv_presale;
    @ViewInject(R.id.tv_tel)
    private TextView tv_tel;
    private AddPicAdapter adapter;
    /**
     * Kept in step with pics_name: one index in both lists refers to the same photo, and every add
     * or remove changes both lists.
     */
    private ArrayList<String> pics_path;
    private ArrayList<String> pics_name;
    /**
     * The last compressed capture, set by takeSuccess and read by upload.
     */
    private File file;

    /**
     * Opens an SMS to the customer-manager number and does nothing while App.getUserInfo() is
     * null.
     */
    @Event(R.id.ll_sendsms)
    private void callsms(View v) {
        if (App.getUserInfo() != null) {
            CallUtils.sendSms(ctx, App.getUserInfo().CusMgPhoneNo);
        }
    }

    /**
     * Like callsms, this reads App.getUserInfo() only when it is non-null.
     */
    @Event(R.id.ll_sms_aftersale)
    private void smsaftersale(View v) {
        if (App.getUserInfo() != null) {
            CallUtils.call(ctx, App.getUserInfo().AfterSale);
        }
    }

    @Event(R.id.tv_presale)
    private void callCusMan(View v) {
        // onCreate shows this number only when both numbers are non-empty, but the call uses it
        // either way.
        if (App.getUserInfo() != null) {
            CallUtils.call(ctx, App.getUserInfo().CusMgPhoneNo);
        }
    }

    @Event(R.id.tv_tel)
    private void callaftersale(View v) {
        if (App.getUserInfo() != null) {
            CallUtils.call(ctx, App.getUserInfo().AfterSale);
        }
    }

    /**
     * Validates, then submits. Empty content, or a contact that fails PhoneUtils.isMobile, stops
     * with a toast and sends no request. ComplainParams gets the photo file names collected by
     * upload, not their paths.
     */
    @Event(R.id.btn_complain)
    private void toSuggest(View v) {
        String suggests = et_suggest.getText().toString();
        String way = et_contactway.getText().toString();
        if (TextUtils.isEmpty(suggests)) {
            ToastUtils.showToast("建议内容不能为空");
            return;
        }
        if (!PhoneUtils.isMobile(way)) {
            ToastUtils.showToast("请输入正确的手机号");
            return;
        }
        // The wait indicator is hidden in onFinished, which runs after both success and failure.
        showWait();
        final ComplainParams params = new ComplainParams(suggests, way, pics_name);
        x.http().get(params, new EmptyCallback(true) {
            @Override
            public void onSuccess(String json) {
                TestService.sendInfo(params, json);

                CommonResp resp = JsonUtils.fromJson(json, CommonResp.class);
                // Only a correct response resets the form. Otherwise the text and photos stay, so
                // the user can submit again.
                if (resp.isCorrect()) {
                    ToastUtils.showToast("提交成功");
                    et_suggest.setText("");
                    et_contactway.setText("");
                    pics_path.clear();
                    pics_name.clear();
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFinished() {
                hideWait();
            }
        });
    }

    @Event(R.id.tv_complain_history)
    private void toHistory(View view) {
        Intent intent = new Intent(ctx, ComplainHistoryActivity.class);
        startActivity(intent);
    }

    private void addImage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请选择");
        builder.setItems(PHOTO, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    doSelectImage();
                } else if (1 == which) {
                    selectCam();
                }
            }
        });
        builder.show();
    }

    /**
     * The title extra becomes the header text in onCreate.
     */
    public static void toThis(Context ctx, String title) {
        Intent intent = new Intent(ctx, ComplainActivity.class);
        intent.putExtra("title", title);
        ctx.startActivity(intent);
    }

    @Override
    public CropOptions getCrop() {
        return null;
    }

    /**
     * Runs after a photo is picked or taken. The compressed copy, not the raw output file, is
     * uploaded and shown.
     */
    @Override
    public void takeSuccess() {
        file = ImageCompressUtils.compress(getOutFile());
        upload();
    }

    /**
     * When checkNet returns false, nothing is added. A missing file gives a toast. The lists and
     * grid are updated right after the upload call, so the thumbnail appears at once.
     */
    private void upload() {
        if (checkNet()) {
            if (file.exists() && file.isFile()) {
                MediaFileUtils.uploadToQiniu(file);
                pics_path.add(file.getAbsolutePath());
                pics_name.add(file.getName());
                adapter.notifyDataSetChanged();
            } else {
                ToastUtils.showToast("图片不存在，请重试");
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeadTitle(getIntent().getStringExtra("title"));
        setFoot(-1);
        // Both labels are filled only when both numbers are non-empty. Otherwise they keep their
        // layout text.
        if (App.getUserInfo() != null) {
            if (!TextUtils.isEmpty(App.getUserInfo().CusMgPhoneNo) && !TextUtils.isEmpty(App.getUserInfo().AfterSale)) {
                tv_presale.setText(App.getUserInfo().CusMgPhoneNo);
                tv_tel.setText(App.getUserInfo().AfterSale);
            }

        }
        // The lists and adapter must exist before any capture callback or grid draw uses them.
        pics_path = new ArrayList<>();
        pics_name = new ArrayList<>();
        adapter = new AddPicAdapter();
        gv_pic.setAdapter(adapter);
        // Prefills the contact field with the stored username, which toSuggest must then accept as
        // a mobile number.
        et_contactway.setText((String) SharedPrefs.getValue("username", ""));
    }

    /**
     * Grid of photo thumbnails followed by one add tile.
     */
    class AddPicAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // One cell per photo plus the add tile, capped at eight cells. With 3 photos there are
            // 4 cells and the add tile is last. With 8 photos there are 8 cells and no add tile,
            // so a ninth photo cannot be added.
            return pics_path == null ? 1 : (pics_path.size() >= 8 ? 8 : pics_path.size() + 1);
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = null;
            // Positions below the photo count are thumbnails. The position just past them is the
            // add tile.
            if (position < pics_path.size()) {
                view = LayoutInflater.from(ctx).inflate(R.layout.item_complain_pic, null, false);
                ImageView imageView = view.findViewById(R.id.iv_item);
                ImageView img_del = view.findViewById(R.id.iv_delete);
                ImageLoader.loadFileImage(ctx, imageView, new File(pics_path.get(position)));
                img_del.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // position is the one bound when this view was built. notifyDataSetChanged
                        // rebuilds every cell, so the later cells get their shifted positions.
                        pics_path.remove(position);
                        pics_name.remove(position);
                        adapter.notifyDataSetChanged();
                    }
                });
            } else {
                view = LayoutInflater.from(ctx).inflate(R.layout.item_complain_addpic, null, false);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        addImage();
                    }
                });
            }
            // Square cells, each a quarter of the width left after 36dp. On a 1080px-wide screen
            // where 36dp is 108px, each cell is (1080 - 108) / 4 = 243px.
            int width = (ScreenUtils.getScreenWidth() - ScreenUtils.dp2px(36)) / 4;
            view.setLayoutParams(new AbsListView.LayoutParams(width, width));
            return view;
        }
    }
}
