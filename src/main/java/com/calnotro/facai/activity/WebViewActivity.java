/*
 * Shows one web page in WebFragment under the common header. toThis passes the title and address
 * as intent extras. onCreate sets the header and adds or reuses the fragment. Back presses walk
 * the page history before the activity closes.
 */
package com.calnotro.facai.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.calnotro.facai.R;
import com.calnotro.facai.common.BaseActivity;

import org.xutils.view.annotation.ContentView;

/**
 * A web page under the common header; an empty title is replaced by the page's own.
 */
@ContentView(R.layout.activity_webview)
public class WebViewActivity extends BaseActivity {
    private WebFragment web;

    public static void toThis(Context ctx, String title, String url) {
        Intent intent = new Intent(ctx, WebViewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("title");
        // An empty title leaves the header for the fragment to fill from the page.
        setHeadTitle(title);
        // After recreation the fragment manager has already restored the fragment in fl_web, so it
        // is reused rather than adding a second one on top.
        if (savedInstanceState != null) {
            web = (WebFragment) getSupportFragmentManager().findFragmentById(R.id.fl_web);
        }
        if (web == null) {
            // The title flag is true exactly when the caller passed no title.
            web = WebFragment.newInstance(getIntent().getStringExtra("url"), TextUtils.isEmpty(title));
            getSupportFragmentManager().beginTransaction().add(R.id.fl_web, web).commit();
        }
    }

    @Override
    public void onBackClick(View v) {
        // The header's back button follows the same path as the system back key.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Back steps through the page history before closing.
        if (web.canGoBack()) web.goBack();
        else super.onBackPressed();
    }
}
