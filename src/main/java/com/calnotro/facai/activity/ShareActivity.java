/*
 * Hosts a web page in a WebFragment, with back, close, refresh and share buttons. The two toThis
 * helpers put the page URL and an optional share payload into intent extras. onCreate reads those
 * extras, hides the share button when the extra "canShare" is false, and places the fragment into
 * fl_web. The toolbar handlers act on that fragment.
 */
package com.calnotro.facai.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calnotro.facai.R;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.widget.ShareView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_share)
public class ShareActivity extends BaseActivity {

    private ShareView share;
    @ViewInject(R.id.toShare) private TextView toShare;
    private WebFragment web;

    /**
     * loadUrl is the page displayed. url, title, des and pic are the share content, and they are
     * null when the one-argument toThis was used.
     */
    public String loadUrl, url, title, des, pic;

    @Event(R.id.toBack)
    private void toBack(View view) {
        // Back first steps through the page history and closes the screen only when there is
        // nothing left to go back to.
        if (web != null && web.canGoBack()) web.goBack();
        else finish();
    }

    @Event(R.id.toClose)
    private void toClose(View view) {
        finish();
    }

    @Event(R.id.toRefresh)
    private void toRefresh(View view) {
        if (web != null) web.reload();
    }

    @Event(R.id.toShare)
    private void toShare(View view) {
        // ShareView is built once, using the share fields as they are on the first tap. Later taps
        // reuse it.
        if (share == null) {
            share = new ShareView(ctx);
            share.setData(url, title, des, pic);
        }
        share.show();
    }

    public static void toThis(Context context, String loadUrl) {
        Intent intent = new Intent(context, ShareActivity.class);
        intent.putExtra("loadUrl", loadUrl);
        intent.putExtra("canShare", false);
        context.startActivity(intent);
    }

    public static void toThis(Context context, String loadUrl, String url, String title, String des, String pic) {
        Intent intent = new Intent(context, ShareActivity.class);
        intent.putExtra("loadUrl", loadUrl);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("des", des);
        intent.putExtra("pic", pic);
        intent.putExtra("canShare", true);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeadTitle("纺店宝");
        loadUrl = getIntent().getStringExtra("loadUrl");
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        des = getIntent().getStringExtra("des");
        pic = getIntent().getStringExtra("pic");
        // The default is true, so an intent built without the "canShare" extra keeps the share
        // button visible.
        if (!getIntent().getBooleanExtra("canShare", true)) {
            toShare.setVisibility(View.GONE);
        }

        web = WebFragment.newInstance(loadUrl, true);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_web, web)
                .commit();
    }

}
