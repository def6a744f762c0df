/*
 * Edits the logged-in user's name, gender, birthday and avatar, and saves them when the user
 * leaves. onCreate copies the values from App.getUserInfo() into fields and views, and the dialogs
 * then change those views and fields. A new name comes back from EditUserNameActivity through
 * onNewIntent. Both the back key and the header back button call commit. commit sends a request
 * only if something differs from the stored user info, and on success writes the new values back
 * and posts UserChangedEvent.
 */
package com.calnotro.facai.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnotro.facai.App;
import com.calnotro.facai.R;
import com.calnotro.facai.bean.CommonResp;
import com.calnotro.facai.common.ImageLoader;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.ModifyUserInfoParams;
import com.calnotro.facai.utils.JsonUtils;
import com.calnotro.facai.utils.MediaFileUtils;
import com.calnotro.facai.utils.ToastUtils;

import event.UserChangedEvent;

import java.io.File;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_edit_userinfo)
public class EditUserInfoActivity extends AbsTakePhotoActivity {
    /**
     * Index order maps to Gender codes: index 0 is 1 and index 1 is 2.
     */
    public static final String[] SEX = {"男", "女"};
    public static final String[] PHOTO = {"手机相册", "照相机"};
    @ViewInject(R.id.et_settingd_name)
    private TextView et_settingd_name;
    @ViewInject(R.id.btn_settingd_sex)
    private TextView btn_settingd_sex;
    @ViewInject(R.id.btn_settingd_bir)
    private TextView btn_settingd_bir;
    @ViewInject(R.id.iv_touxiang)
    private ImageView iv_touxiang;
    /**
     * Gender code, 1 or 2, taken from the user info and changed by setSex.
     */
    private int Gender;
    private String BirthDay;
    private String UserName;
    /**
     * Avatar file name sent to the server. upload replaces it with the new file's name.
     */
    private String HeadPicture;

    @Event(R.id.et_settingd_name)
    private void setName(View v) {
        EditUserNameActivity.toThis(ctx, et_settingd_name.getText().toString());
    }

    @Event(R.id.ll_settingd_head)
    private void setHead(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请选择");
        builder.setItems(PHOTO, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    selectImage();
                } else if (1 == which) {
                    selectCam();
                }
            }
        });
        builder.show();

    }

    @Event(R.id.btn_settingd_sex)
    private void setSex(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setTitle("请选择性别");
        // Preselects index 1 only for Gender 2. Any other code, including 0, preselects index 0.
        builder.setSingleChoiceItems(SEX, Gender == 2 ? 1 : 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                btn_settingd_sex.setText(SEX[which]);
                Gender = which + 1;
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("取消", null);
        builder.create().show();
    }

    @Override
    public void onBackClick(View view) {
        commit();
    }

    @Event(R.id.btn_settingd_bir)
    private void setBirthday(View v) {
        // The picker always opens at the fixed year, month index and day passed below, not at the
        // current birthday.
        DatePickerDialog dp = new DatePickerDialog(ctx, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // DatePicker months start at 0, hence the increment. Values are not zero-padded,
                // so the 5th day of month index 2 becomes year-3-5.
                btn_settingd_bir.setText(year + "-" + (++month) + "-" + dayOfMonth);
            }
        }, 2000, 0, 1);
        dp.show();
    }

    /**
     * Reads App.getUserInfo() without a null check, so it needs a logged-in user. The name is
     * trimmed before it is compared and sent.
     */
    private void commit() {
        final String name = et_settingd_name.getText().toString().trim();
        final String birthDay = btn_settingd_bir.getText().toString();
        // If nothing changed, the screen closes without a request. TextUtils.equals handles the
        // avatar because either side may be null.
        if (name.equals(App.getUserInfo().UserName) && App.getUserInfo().Gender == Gender && birthDay.equals(App.getUserInfo().BirthDay) && TextUtils.equals(HeadPicture, App.getUserInfo().HeadPicture)) {
            finish();
            return;
        }
        showWait();
        ModifyUserInfoParams params = new ModifyUserInfoParams(name, Gender, birthDay, HeadPicture);
        x.http().get(params, new EmptyCallback(true) {
            @Override
            public void onSuccess(String json) {
                CommonResp resp = JsonUtils.fromJson(json, CommonResp.class);
                if (resp.isCorrect()) {
                    ToastUtils.showToast("保存成功");
                    // Updating the shared user info means a later commit compares against the
                    // saved values. The event is posted to App.eventBus subscribers.
                    App.getUserInfo().UserName = name;
                    App.getUserInfo().Gender = Gender;
                    App.getUserInfo().BirthDay = birthDay;
                    App.getUserInfo().HeadPicture = HeadPicture;
                    App.eventBus.post(new UserChangedEvent());
                }
            }

            @Override
            public void onFinished() {
                // Closes the screen after success or failure, so it also closes when the save
                // fails.
                hideWait();
                finish();
            }
        });
    }

    public static void toThis(Context ctx, String s_name) {
        Intent intent = new Intent(ctx, EditUserInfoActivity.class);
        intent.putExtra("name", s_name);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeadTitle("资料修改");
        setFoot(4);
        // Copies the stored values. Gender 1 shows the first label, and any other value shows the
        // second.
        HeadPicture = App.getUserInfo().HeadPicture;
        UserName = App.getUserInfo().UserName;
        Gender = App.getUserInfo().Gender;
        BirthDay = App.getUserInfo().BirthDay;
        if (!TextUtils.isEmpty(HeadPicture))
            ImageLoader.loadCircleImage(ctx, iv_touxiang, "http://images.example/" + HeadPicture, R.drawable.logo, R.drawable.logo);
        if (!TextUtils.isEmpty(UserName))
            et_settingd_name.setText(UserName);
        btn_settingd_sex.setText(Gender == 1 ? "男" : "女");
        if (!TextUtils.isEmpty(BirthDay))
            btn_settingd_bir.setText(BirthDay);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here, so commit decides when the screen finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            commit();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String s_name = intent.getStringExtra("name");
        if (!TextUtils.isEmpty(s_name))
            et_settingd_name.setText(s_name);
    }

    /**
     * Shows the local file at once and sets HeadPicture to its name. This happens even when
     * checkNet returns false, in which case the file is not uploaded but commit still sends the
     * name.
     */
    public void upload(File file) {
        ImageLoader.loadCircleImage(ctx, iv_touxiang, file);
        HeadPicture = file.getName();
        if (checkNet()) {
            MediaFileUtils.uploadToQiniu(file);
        }
    }

    @Override
    public CropOptions getCrop() {
        return null;
    }

    /**
     * Uses the raw output file without compression.
     */
    @Override
    public void takeSuccess() {
        upload(getOutFile());
    }
}
