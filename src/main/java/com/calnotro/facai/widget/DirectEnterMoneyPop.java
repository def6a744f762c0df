/*
 * A BasePopupWindow that reuses dialog_change_num as a number field with cancel and confirm
 * buttons. The constructor wires the buttons and showPopupWindow focuses the field. Both buttons
 * dismiss before calling the btnListener, and confirm with an empty field does nothing and leaves
 * the popup open.
 */
package com.calnotro.facai.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.EditText;

import com.calnotro.facai.R;

import razerdp.basepopup.BasePopupWindow;

/**
 * Number entry under the tapped view: a field with cancel and confirm; confirm hands over the
 * digits typed (nothing happens while the field is empty).
 */
public class DirectEnterMoneyPop extends BasePopupWindow {

    /**
     * The number field from the reused layout.
     */
    private EditText enterText;
    /**
     * Optional; with none set the buttons still close the popup.
     */
    private btnListener listener;

    public interface btnListener {
        void cancelBtnOnClick();

        void confirmBtnOnClick(String enterString);
    }

    public DirectEnterMoneyPop(Context context) {
        // Full width, as high as the content.
        super(context, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Asks for the keyboard to be shown while the popup window has focus.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        // Same number entry as ChangeNumDialog, so its layout is reused.
        getPopupWindowView().setBackgroundColor(Color.WHITE);
        // These lookups need the view from onCreatePopupView to exist by the time the super
        // constructor returns.
        enterText = (EditText) findViewById(R.id.et_changenum);
        // Digits only, without decimal or sign flags, so only whole numbers can be typed.
        enterText.setInputType(InputType.TYPE_CLASS_NUMBER);
        findViewById(R.id.btn_dialog_negative).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes before the callback, as confirm does.
                dismiss();
                if (listener != null) {
                    listener.cancelBtnOnClick();
                }
            }
        });
        findViewById(R.id.btn_dialog_positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Surrounding spaces are trimmed; a field holding only spaces counts as empty.
                String text = enterText.getText().toString().trim();
                if (TextUtils.isEmpty(text)) {
                    return;
                }
                // Typing 200 hands over the string "200".
                dismiss();
                if (listener != null) {
                    listener.confirmBtnOnClick(text);
                }
            }
        });
    }

    public void setBtnListener(btnListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreatePopupView() {
        // The layout of ChangeNumDialog, holding the field and both buttons looked up above.
        return createPopupById(R.layout.dialog_change_num);
    }

    @Override
    public View initAnimaView() {
        // The show animation applies to the whole popup view.
        return getPopupWindowView();
    }

    @Override
    protected Animation initShowAnimation() {
        // Fades in.
        return getDefaultAlphaAnimation();
    }

    @Override
    public View getClickToDismissView() {
        // Null registers no view whose click dismisses the popup, so the cancel and confirm
        // buttons are the close paths set up here.
        return null;
    }

    @Override
    public void showPopupWindow(View anchorView) {
        super.showPopupWindow(anchorView);
        // Focus after showing, so typing goes to the field and the always-visible soft input mode
        // opens the keyboard for it.
        enterText.requestFocus();
    }
}
