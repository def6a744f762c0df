/*
 * Lets the user choose how many 纺币 to spend, in whole units of 100 points, each worth one yuan
 * off, and reports the choice through App.eventBus. The caller passes the point balance and the
 * price as extras, and the balance is capped at the price in points. The entry field starts at the
 * maximum, and a TextWatcher clamps every edit and mirrors it into the two labels. Pressing ok
 * posts a PointUseEvent with the number of units and closes the screen.
 */
package com.calnotro.facai.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calnotro.facai.App;
import com.calnotro.facai.R;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.utils.ToastUtils;

import event.PointUseEvent;

import org.xutils.view.annotation.ContentView;

/**
 * 使用纺币
 */
@ContentView(R.layout.activity_usepoint)
public class UsePointActivity extends BaseActivity {
    /**
     * point is the capped balance in points; num_touse is the chosen count of 100-point units,
     * which is the value posted on ok.
     */
    private int point;
    private int num_touse = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        init();
    }

    private void init() {
        setHeadTitle("使用纺币");
        point = getIntent().getIntExtra("PointNum", 0);//积分数
        // The cast applies to the double before the multiplication, so a price of 12.5 becomes 12
        // and then 1200 points. A missing extra gives 0, which then caps the balance at 0.
        int price = (int) getIntent().getDoubleExtra("price", 0) * 100;// 每元100积分
        // Example: a balance of 1500 with a price of 1200 leaves point = 1200, while a balance of
        // 800 at that price stays 800.
        if (price < point) point = price;

        TextView tv_topoint = (TextView) findViewById(R.id.tv_topoint);
        final TextView tv_cheng = (TextView) findViewById(R.id.tv_cheng);
        final TextView tv_jian = (TextView) findViewById(R.id.tv_jian);
        final EditText et_num = (EditText) findViewById(R.id.et_num);
        // Usable points are rounded down to a multiple of 100: a balance of 1250 shows 1250 and
        // 1200.
        tv_topoint.setText("当前纺币:" + point + ",当前可用纺币:" + (point / 100 * 100));
        et_num.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A blank field means zero units and is not rewritten, so the user can clear it
                // and type again.
                if (TextUtils.isEmpty(s.toString().trim())) {
                    num_touse = 0;
                    tv_cheng.setText("X100=" + num_touse * 100);
                    tv_jian.setText("-¥" + num_touse);
                    return;
                }
                try {
                    num_touse = Integer.parseInt(s.toString().trim());
                    // Above the limit the text is reset to point / 100. That setText calls this
                    // watcher again with the maximum, which passes the check, so the recursion
                    // stops after one round. With point 1250, the limit is 12 units.
                    if (num_touse > point / 100) {
                        et_num.setText("" + point / 100);
                        et_num.setSelection(et_num.length());
                        num_touse = point / 100;
                        ToastUtils.showToast("可用纺币数量不足");
                    }
                    tv_cheng.setText("X100=" + num_touse * 100);
                    tv_jian.setText("优惠¥" + num_touse);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Text that does not parse as an int, such as a number too large for int,
                    // falls back to the maximum the same way.
                    num_touse = point / 100;
                    et_num.setText("" + point / 100);
                    et_num.setSelection(et_num.length());
                }
            }
        });
        // Setting the text after the watcher is attached runs it once, so both labels start filled
        // in for the maximum.
        et_num.setText("" + point / 100);
        et_num.setSelection(et_num.length());

        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // num_touse holds the last value the watcher accepted, which subscribers receive
                // as a count of 100-point units.
                App.eventBus.post(new PointUseEvent(num_touse));
                finish();
            }
        });
    }

    @Override
    public void onBackClick(View v) {
        finish();
    }
}
