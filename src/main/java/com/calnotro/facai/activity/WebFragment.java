/*
 * Hosts a WebView in a fragment. newInstance packs the page address and a title flag into the
 * arguments, and onViewCreated reads them back, sets up the view and loads the page. canGoBack,
 * goBack and reload let the host activity drive the page history. parseURL turns a launch link
 * into a page address and opens it in WebViewActivity.
 */
package com.calnotro.facai.activity;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calnotro.facai.R;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.common.BaseFragment;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * Shows the page at the "url" argument; with needSetTitle the host's header takes the page title.
 */
@ContentView(R.layout.fragment_web)
public class WebFragment extends BaseFragment {
    @ViewInject(R.id.wv_web)
    private WebView wv_web;

    public static WebFragment newInstance(String url) {
        return newInstance(url, false);
    }

    public static WebFragment newInstance(String url, boolean needSetTitle) {
        WebFragment web = new WebFragment();
        web.setArguments(args(url, needSetTitle));
        return web;
    }

    /**
     * Keys "url" and "needSetTitle" must match the reads in onViewCreated.
     */
    static Bundle args(String url, boolean needSetTitle) {
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putBoolean("needSetTitle", needSetTitle);
        return args;
    }

    /**
     * A launch link: a web link opens as it is, a link of the app's own scheme opens the page in
     * its "url" parameter.
     */
    public static void parseURL(Context ctx, String url) {
        if (!url.startsWith("http")) url = Uri.parse(url).getQueryParameter("url");
        // An empty title makes WebViewActivity create the fragment with needSetTitle true, so the
        // header shows the page's own title.
        if (!TextUtils.isEmpty(url)) WebViewActivity.toThis(ctx, "", url);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Final so the anonymous client below can capture it. getBoolean gives false when the key
        // is absent.
        final boolean needSetTitle = getArguments().getBoolean("needSetTitle");
        wv_web.getSettings().setJavaScriptEnabled(true);
        wv_web.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps link taps inside this view instead of handing them to an
        // outside browser.
        wv_web.setWebViewClient(new WebViewClient());
        wv_web.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // The instanceof test also fails when getActivity() is null, so a title that
                // arrives after the fragment is detached is dropped.
                if (needSetTitle && getActivity() instanceof BaseActivity) {
                    ((BaseActivity) getActivity()).setHeadTitle(title);
                }
            }
        });
        // Loaded last, so both clients are in place before the first page callbacks fire.
        wv_web.loadUrl(getArguments().getString("url"));
    }

    public boolean canGoBack() {
        return wv_web.canGoBack();
    }

    public void goBack() {
        wv_web.goBack();
    }

    public void reload() {
        wv_web.reload();
    }
}
