/*
 * Builder collects a title, a message and button texts with their listeners. create() then
 * inflates the shared dialog layout, fills it and wires the buttons into a new TipsDialog each
 * time it is called. A button whose text was never set is hidden, and the divider shows only when
 * both are set. Button taps only call the given listener with the dialog and its which value;
 * nothing in this class dismisses the dialog on a tap.
 */
package com.calnotro.facai.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.calnotro.facai.R;

/**
 * Prompt with a title, a message that may hold spans (links are clickable) and up to two buttons,
 * on the same layout as CustomDialog.
 */
public class TipsDialog extends Dialog {

    public TipsDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context context;
        private CharSequence title;
        private CharSequence message;
        private String positiveButtonText;
        private String negativeButtonText;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        public TipsDialog create() {
            TipsDialog dialog = new TipsDialog(context, R.style.CustomDialogTheme);
            View layout = LayoutInflater.from(context).inflate(R.layout.dialog_custom, null);
            TextView titleText = (TextView) layout.findViewById(R.id.title);
            titleText.setText(title);
            // A null or empty title hides the title view.
            titleText.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
            TextView messageText = (TextView) layout.findViewById(R.id.tv_dialog_message);
            messageText.setText(message);
            // Needed for clickable spans in the message to respond to taps.
            messageText.setMovementMethod(LinkMovementMethod.getInstance());
            setButton(dialog, layout.findViewById(R.id.btn_dialog_positive), positiveButtonText, positiveButtonClickListener, DialogInterface.BUTTON_POSITIVE);
            setButton(dialog, layout.findViewById(R.id.btn_dialog_negative), negativeButtonText, negativeButtonClickListener, DialogInterface.BUTTON_NEGATIVE);
            // The divider sits between two buttons only.
            if (positiveButtonText == null || negativeButtonText == null) {
                layout.findViewById(R.id.view_dialog_btn_divider).setVisibility(View.GONE);
            }
            dialog.setContentView(layout);
            // An outside touch doesn't cancel the dialog; the default cancelable setting still
            // lets the back key close it.
            dialog.setCanceledOnTouchOutside(false);
            return dialog;
        }

        /**
         * Only a null text hides the button; an empty string still shows an empty button. The view
         * must be a TextView, as the cast below requires.
         */
        private void setButton(final TipsDialog dialog, View button, String text, final DialogInterface.OnClickListener listener, final int which) {
            if (text == null) {
                button.setVisibility(View.GONE);
                return;
            }
            ((TextView) button).setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a listener the tap does nothing and the dialog stays open.
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    }
                }
            });
        }
    }
}
