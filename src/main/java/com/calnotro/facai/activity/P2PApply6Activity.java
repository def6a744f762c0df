/*
 * Collects two emergency contacts (name, mobile and relationship), validates them, posts them, and
 * opens the next step when the response is correct. The applicant's own number arrives as the
 * "phone" extra set by toThis and is read in onCreate. commit uses it to reject any contact number
 * that repeats it or repeats the other contact's number. The relationship dialogs store the picked
 * index in relative1/relative2, and commit reads those indexes.
 */
package com.calnotro.facai.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.calnotro.facai.R;
import com.calnotro.facai.bean.CommonResp;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.P2PContactsParams;
import com.calnotro.facai.utils.JsonUtils;
import com.calnotro.facai.utils.PhoneUtils;
import com.calnotro.facai.utils.ToastUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 紧急联系人
 */
@ContentView(R.layout.activity_p2p_apply6)
public class P2PApply6Activity extends BaseActivity {

    @ViewInject(R.id.cb_step1)
    private CheckBox cb_step1;
    @ViewInject(R.id.cb_step2)
    private CheckBox cb_step2;
    @ViewInject(R.id.cb_step3)
    private CheckBox cb_step3;

    @ViewInject(R.id.et_name1)
    private EditText et_name1;
    @ViewInject(R.id.tv_relative1)
    private TextView tv_relative1;
    @ViewInject(R.id.et_phone1)
    private EditText et_phone1;

    @ViewInject(R.id.et_name2)
    private EditText et_name2;
    @ViewInject(R.id.tv_relative2)
    private TextView tv_relative2;
    @ViewInject(R.id.et_phone2)
    private EditText et_phone2;

    /**
     * The applicant's own mobile, read in onCreate. If the activity is started without the extra
     * it is null, and phone1.equals(phone) is then just false.
     */
    private String phone;

    /**
     * RELATIVE1 has five family relations for contact 1, and RELATIVE2 adds four more for contact
     * 2. The index, not the text, goes into P2PContactsParams, so reordering either array changes
     * the value sent.
     */
    public static final String[] RELATIVE1 = new String[]{"亲属", "父母", "配偶", "兄弟姐妹", "子女"};
    public static final String[] RELATIVE2 = new String[]{"亲属", "父母", "配偶", "兄弟姐妹", "子女", "朋友", "同事", "同学", "旁系亲属"};

    /**
     * -1 means nothing is chosen yet, and commit will not submit until both are 0 or more. The
     * value is also passed as the dialog's checked item, so -1 opens it with nothing preselected.
     */
    private int relative1 = -1;
    private int relative2 = -1;

    @Event(R.id.tv_commit)
    private void commit(View v) {

        String name1 = et_name1.getText().toString();
        String name2 = et_name2.getText().toString();
        String phone1 = et_phone1.getText().toString();
        String phone2 = et_phone2.getText().toString();

        // Checks run in this order and stop at the first failure, so only one toast shows: contact
        // 1 name, mobile and relation, then the same for contact 2.
        if (TextUtils.isEmpty(name1)) {
            ToastUtils.showToast("请填写紧急联系人1姓名");
            return;
        }
        if (!PhoneUtils.isMobile(phone1)) {
            ToastUtils.showToast("请填写紧急联系人1手机");
            return;
        }
        if (relative1 == -1) {
            ToastUtils.showToast("请选择紧急联系人1亲属关系");
            return;
        }

        if (TextUtils.isEmpty(name2)) {
            ToastUtils.showToast("请填写紧急联系人2姓名");
            return;
        }
        if (!PhoneUtils.isMobile(phone2)) {
            ToastUtils.showToast("请填写紧急联系人2手机");
            return;
        }
        if (relative2 == -1) {
            ToastUtils.showToast("请选择紧急联系人2亲属关系");
            return;
        }

        // Runs only after both numbers pass the format check. For example, phone1 = phone2 =
        // "13800000000" is rejected, and so is either number equal to the applicant's own.
        if (phone1.equals(phone) || phone2.equals(phone) || phone1.equals(phone2)) {
            ToastUtils.showToast("紧急联系人手机不能重复");
            return;
        }

        P2PContactsParams params = new P2PContactsParams(name1, phone1, relative1, name2, phone2, relative2);

        // The wait indicator is hidden in onFinished once the request ends.
        showWait();
        x.http().post(params, new EmptyCallback(true) {
            @Override
            public void onSuccess(String s) {
                CommonResp resp = JsonUtils.fromJson(s, CommonResp.class);
                // Only a correct response moves on to P2PApply7Activity; otherwise this screen
                // stays open and this code shows no message.
                if (resp.isCorrect()) {
                    startActivity(new Intent(ctx, P2PApply7Activity.class));
                }
            }

            @Override
            public void onFinished() {
                hideWait();
            }
        });
    }

    @Event(R.id.tv_relative1)
    private void setRelativ1(View v) {
        new AlertDialog.Builder(ctx)
                .setTitle("亲属关系")
                .setSingleChoiceItems(RELATIVE1, relative1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which indexes RELATIVE1; tapping "配偶" stores 2 and shows that text. Each
                        // tap closes the dialog at once.
                        relative1 = which;
                        tv_relative1.setText(RELATIVE1[relative1]);
                        dialog.dismiss();
                    }
                }).show();
    }

    @Event(R.id.tv_relative2)
    private void setRelativ2(View v) {
        new AlertDialog.Builder(ctx)
                .setTitle("亲属关系")
                .setSingleChoiceItems(RELATIVE2, relative2, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        relative2 = which;
                        tv_relative2.setText(RELATIVE2[relative2]);
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Launch helper that puts the applicant's phone in the extra that onCreate reads for the
     * duplicate check.
     */
    public static void toThis(Context ctx, String phone) {
        Intent intent = new Intent(ctx, P2PApply6Activity.class);
        intent.putExtra("phone", phone);
        ctx.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        phone = getIntent().getStringExtra("phone");

        setHeadTitle("基本信息");

        // All three step indicators are shown as done for this screen.
        cb_step1.setChecked(true);
        cb_step2.setChecked(true);
        cb_step3.setChecked(true);
    }
}
