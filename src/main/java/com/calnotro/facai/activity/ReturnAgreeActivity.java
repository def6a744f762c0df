/*
 * Shows a web page in a WebFragment with a title and a bottom button, both set from the extras of
 * toThis. The button only finishes the screen, while the header back button and the back key first
 * step back through the page history and finish once none is left.
 */
package com.calnotro.facai.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.calnotro.facai.R;
import com.calnotro.facai.common.BaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_returnagree)
public class ReturnAgreeActivity extends BaseActivity {
    @ViewInject(R.id.bt_agree)
    private Button bt_agree;

    /**
     * True when no title was passed, telling the fragment to set the title itself.
     */
    private boolean needSetTitle;

    private WebFragment web;

    @Event(R.id.bt_agree)
    private void agree(View style) {
        finish();
    }

    public static void toThis(Context ctx, String type, String url, boolean needAgree) {
        Intent intent = new Intent(ctx, ReturnAgreeActivity.class);
        intent.putExtra("title", type);
        intent.putExtra("url", url);
        intent.putExtra("needAgree", needAgree);
        ctx.startActivity(intent);
    }

    /**
     * Steps back in the fragment's page history while there is any, otherwise closes the screen.
     */
    public void goBack() {
        if (web.canGoBack()) {
            web.goBack();
        } else {
            super.finish();
        }
    }

    @Override
    public void onBackClick(View v) {
        goBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("title");
        String url = getIntent().getStringExtra("url");
        boolean needAgree = getIntent().getBooleanExtra("needAgree", false);
        if (!TextUtils.isEmpty(title)) {
            super.setHeadTitle(title);
        } else {
            needSetTitle = true;
        }
        // needAgree only changes the button text; the button finishes either way.
        if (needAgree){
            bt_agree.setText("我已阅读，同意并继续");
        }else {
            bt_agree.setText("返回上一页");
        }

        web = WebFragment.newInstance(url, needSetTitle);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.web_content, web)
                .commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                goBack();
                return true;
            default:
                // Other keys are reported unhandled and are not passed on to the default handling.
                return false;
        }
    }
}
