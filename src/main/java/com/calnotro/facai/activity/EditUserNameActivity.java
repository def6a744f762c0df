/*
 * Edits the user name on a separate screen. onCreate prefills the field from the name extra.
 * complete sends the text back to EditUserInfoActivity through its toThis, which carries it in a
 * name extra read by onNewIntent.
 */
package com.calnotro.facai.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.calnotro.facai.R;
import com.calnotro.facai.common.BaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_edit_username)
public class EditUserNameActivity extends BaseActivity {
    @ViewInject(R.id.et_name)
    private EditText et_name;

    @Event(R.id.tv_complete)
    private void complete(View v) {
        // The text is passed untrimmed; EditUserInfoActivity.commit trims it before comparing and
        // saving.
        String name = et_name.getText().toString();
        EditUserInfoActivity.toThis(ctx, name);
    }

    public static void toThis(Context ctx, String s_name) {
        Intent intent = new Intent(ctx, EditUserNameActivity.class);
        intent.putExtra("name", s_name);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeadTitle("资料修改");
        String userName = getIntent().getStringExtra("name");
        if (!TextUtils.isEmpty(userName))
            et_name.setText(userName);
    }
}
