/*
 * Final screen of the application flow: it sets the title, marks all four step indicators as done,
 * and its button calls MainActivity.toThis(ctx, 2).
 */
package com.calnotro.facai.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.calnotro.facai.R;
import com.calnotro.facai.common.BaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_p2p_apply8)
public class P2PApply8Activity extends BaseActivity {

    @Event(R.id.tv_goshop)
    private void goshop(View v) {
        MainActivity.toThis(ctx, 2);
    }

    @ViewInject(R.id.cb_step1)
    private CheckBox cb_step1;
    @ViewInject(R.id.cb_step2)
    private CheckBox cb_step2;
    @ViewInject(R.id.cb_step3)
    private CheckBox cb_step3;
    @ViewInject(R.id.cb_step4)
    private CheckBox cb_step4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHeadTitle("申请完成");

        // Unlike the earlier screens, this one also has a fourth step indicator, and all four are
        // checked.
        cb_step1.setChecked(true);
        cb_step2.setChecked(true);
        cb_step3.setChecked(true);
        cb_step4.setChecked(true);
    }
}
