/*
 * A Dialog subclass whose Builder collects a title, a message or custom view, and up to two
 * buttons with optional colours and backgrounds. create inflates one shared layout and fills it
 * from those fields. Any part left unset is hidden: no title hides the title view. A null button
 * text hides that button and the divider between the buttons. Builder setters return the builder
 * so calls can be chained, and each create call builds a fresh CustomDialog in the custom theme
 * from the current field values.
 */
package com.calnotro.facai.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnotro.facai.R;

public class CustomDialog extends Dialog {
    /**
     * ARGB colour constants, in the form setPositive and setNegative take as their color argument.
     */
    public static final int RED = 0xfff54748;
    public static final int BLUE = 0xff307dcc;

    public CustomDialog(Context context) {
        super(context);
    }

    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context context;
        private String title;
        private CharSequence message;
        /**
         * Defaults to centred text; only the two-argument setMessage changes it.
         */
        private int messageGravity = Gravity.CENTER;
        private String positiveButtonText;
        private String negativeButtonText;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;
        /**
         * A drawable resource id for the bottom button bar; it is applied only when greater than
         * 0.
         */
        private int buttomBackground;
        /**
         * Colour and background fields use 0 to mean "keep the layout default", so a fully
         * transparent colour cannot be set through them.
         */
        private int positiveButtonColor;
        private int positiveButtonBackground;
        private int negativeButtonColor;
        private int negativeButtonBackground;
        private View contentView;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setMessage(CharSequence message, int messageGravity) {
            this.message = message;
            this.messageGravity = messageGravity;
            return this;
        }

        public Builder setContentView(View contentView) {
            this.contentView = contentView;
            return this;
        }

        /**
         * Set the Dialog message from resource
         */
        public Builder setMessage(int message) {
            // The resource text is cast to String, so the string resource must be plain text
            // without styling.
            this.message = (String) context.getText(message);
            return this;
        }

        /**
         * Set the Dialog title from resource
         */
        public Builder setTitle(int title) {
            this.title = (String) context.getText(title);
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Takes a drawable resource id for the bottom bar behind the buttons.
         */
        public Builder setButtom(int background) {
            buttomBackground = background;
            return this;
        }

        /**
         * Set the positive button resource and it's listener
         */
        public Builder setPositiveButton(int positiveButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.positiveButtonText = (String) context
                    .getText(positiveButtonText);
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        /**
         * Set the negative button resource and it's listener
         */
        public Builder setNegativeButton(int negativeButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.negativeButtonText = (String) context
                    .getText(negativeButtonText);
            this.negativeButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * Builds the dialog from the fields as they are now; later Builder changes do not affect a
         * dialog already created.
         */
        public CustomDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final CustomDialog dialog = new CustomDialog(context, R.style.CustomDialogTheme);
            View layout = inflater.inflate(R.layout.dialog_custom, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // set the dialog title
            if (TextUtils.isEmpty(title)) {
                layout.findViewById(R.id.title).setVisibility(View.GONE);
            } else {
                ((TextView) layout.findViewById(R.id.title)).setText(title);
            }
            // Zero or a negative id leaves the layout's bar background.
            if (buttomBackground > 0) {
                layout.findViewById(R.id.ll_dialog_bottom).setBackgroundResource(buttomBackground);
            }
            // set the confirm button
            Button positiveButton = ((Button) layout
                    .findViewById(R.id.btn_dialog_positive));
            // The button is shown when text is given, even an empty string; only null hides it.
            if (positiveButtonText != null) {
                positiveButton.setText(positiveButtonText);
                if (positiveButtonBackground != 0) {
                    positiveButton.setBackgroundResource(positiveButtonBackground);
                }
                if (positiveButtonColor != 0) {
                    positiveButton.setTextColor(positiveButtonColor);
                }
                // The listener is called with the dialog and BUTTON_POSITIVE, and nothing
                // dismisses the dialog for it, so the listener must call dismiss itself. With no
                // listener, clicks do nothing.
                if (positiveButtonClickListener != null) {
                    positiveButton
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                                }
                            });
                }
            } else {
                // if no confirm button just set the visibility to GONE
                positiveButton.setVisibility(View.GONE);
                // The divider sits between the two buttons, so it is hidden whenever either one is
                // missing.
                layout.findViewById(R.id.view_dialog_btn_divider).setVisibility(View.GONE);
            }
            // set the cancel button
            Button negativeButton = ((Button) layout
                    .findViewById(R.id.btn_dialog_negative));
            if (negativeButtonText != null) {
                negativeButton.setText(negativeButtonText);
                if (negativeButtonBackground != 0) {
                    negativeButton.setBackgroundResource(negativeButtonBackground);
                }
                if (negativeButtonColor != 0) {
                    negativeButton.setTextColor(negativeButtonColor);
                }
                // As with the positive button, dismissal is left to the caller's listener.
                if (negativeButtonClickListener != null) {
                    negativeButton
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                                }
                            });
                }
            } else {
                // if no cancel button just set the visibility to GONE
                negativeButton.setVisibility(View.GONE);
                layout.findViewById(R.id.view_dialog_btn_divider).setVisibility(View.GONE);
            }
            // A message takes priority, and contentView is used only when no message is set. If
            // both are set, the custom view is ignored.
            if (message != null) {
                // set the content message
                TextView messageText = (TextView) layout
                        .findViewById(R.id.tv_dialog_message);
                messageText.setGravity(messageGravity);
                messageText.setText(message);
                // LinkMovementMethod lets link spans in a CharSequence message respond to taps.
                messageText.setMovementMethod(LinkMovementMethod.getInstance());
            } else if (contentView != null) {
                // if no message set
                // add the contentView to the dialog body
                ((LinearLayout) layout.findViewById(R.id.ll_dialog_content))
                        .removeAllViews();
                ((LinearLayout) layout.findViewById(R.id.ll_dialog_content)).addView(
                        contentView, new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT));
            }
            dialog.setContentView(layout);
            // Outside taps do not close the dialog; the back key can still cancel it, as Dialog is
            // cancelable by default.
            dialog.setCanceledOnTouchOutside(false);
            return dialog;
        }

        /**
         * color is an ARGB value such as RED, and background is a drawable resource id; 0 for
         * either leaves that attribute alone.
         */
        public Builder setPositive(int color, int background) {
            positiveButtonColor = color;
            positiveButtonBackground = background;
            return this;
        }

        public Builder setNegative(int color, int background) {
            negativeButtonColor = color;
            negativeButtonBackground = background;
            return this;
        }
    }
}
