/*
 * Shows the 开店成功 screen. Its one button starts FdbAddGoodActivity and finishes this activity, so
 * going back from adding goods skips this screen.
 */
package com.calnotro.facai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.calnotro.facai.R;
import com.calnotro.facai.common.BaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

/**
 * Shown once a new store is saved: on to adding goods.
 */
@ContentView(R.layout.activity_fdb_open)
public class FdbOpenActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeadTitle("开店成功");
    }

    @Event(R.id.bt_add_good)
    private void toAddGood(View v) {
        startActivity(new Intent(ctx, FdbAddGoodActivity.class));
        finish();
    }
}
