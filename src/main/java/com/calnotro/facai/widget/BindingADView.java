/*
 * A dialog built in code with a prompt and two buttons: one dismisses and calls
 * WeiXinUtil.wxLogin, the other only dismisses. Every dismissal, whichever way it happens, sets
 * App.hideBindingAd in onDismiss.
 */
package com.calnotro.facai.widget;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.calnotro.facai.App;
import com.calnotro.facai.wxapi.WeiXinUtil;

/**
 * Invitation to link the account with WeChat, shown at start while it is not linked. Once closed
 * either way it stays away until the app restarts.
 */
public class BindingADView extends DialogFragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built in code, so there is no layout resource to inflate.
        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        // 20 dp in pixels: at density 3 that is 60 px of padding on each side.
        int padding = (int) (20 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        TextView text = new TextView(requireContext());
        text.setText("关联微信，可使用微信一键登录");
        layout.addView(text);
        Button bind = new Button(requireContext());
        bind.setText("立即关联");
        bind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss first; that runs onDismiss, so the flag is set before the WeChat call.
                dismiss();
                // Hands over to WeiXinUtil.wxLogin with wx_relate; what follows happens outside
                // this dialog.
                WeiXinUtil.wxLogin("wx_relate");
            }
        });
        layout.addView(bind);
        Button close = new Button(requireContext());
        close.setText("以后再说");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only closes the dialog; onDismiss still sets the flag.
                dismiss();
            }
        });
        layout.addView(close);
        return layout;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // onDismiss also runs after a back-key or outside-touch cancel, so the flag is set on
        // every close path.
        App.hideBindingAd = true;
    }
}
