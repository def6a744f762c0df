/*
 * Static helpers for styling views and text and for building a full-screen popup, plus a touch
 * listener class that drags a view vertically. createPopup builds the window and the caller shows
 * it; the close listener runs from the window's dismiss callback. Sizes come from ScreenUtils, and
 * the screen height is read once when a GuideTouchListener is created.
 */
package com.calnotro.facai.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.AbsoluteSizeSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;

import androidx.core.view.ViewCompat;

public class PopupUtils {

    /**
     * Runs after the popup from createPopup has been dismissed.
     */
    public interface PopupCloseListener {
        void onClose();
    }

    /** Recolours a view's (rounded) background, keeping its shape. */
    public static void setBackgroundTint(View view, int color) {
        // The tint colours the view's existing background drawable, which is why a rounded shape
        // stays.
        ViewCompat.setBackgroundTintList(view, ColorStateList.valueOf(color));
    }

    public static void setPasswordVisible(EditText editText, boolean visible) {
        editText.setTransformationMethod(visible ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
        // Swapping the transformation method moves the cursor to the start; this puts it back
        // after the last character so typing continues at the end.
        editText.setSelection(editText.length());
    }

    /**
     * A full-screen guide window over a dimmed background; a tap closes it, then listener.onClose().
     * The caller shows it.
     */
    public static PopupWindow createPopup(Context context, View content, PopupCloseListener listener) {
        // Focusable (last argument true), so the popup takes touches and the back key while shown.
        final PopupWindow popup = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        // Translucent black behind the content gives the dimmed look over the whole screen.
        popup.setBackgroundDrawable(new ColorDrawable(0x99000000));
        // Any tap on the content closes the popup; the listener below then runs from onDismiss, so
        // it also fires when the back key closes it.
        content.setOnClickListener(v -> popup.dismiss());
        if (listener != null) {
            popup.setOnDismissListener(listener::onClose);
        }
        return popup;
    }

    /** Drop-down under the anchor. */
    public static void showPopup(PopupWindow popup, View anchor, int xoff, int yoff) {
        popup.showAsDropDown(anchor, xoff, yoff);
    }

    /** The last n characters of text in size sizeSp. */
    public static CharSequence sizeSpan(String text, int sizeSp, int n) {
        SpannableString span = new SpannableString(text);
        // For "12.50" with n = 2 the span covers indexes 3 to 5, the "50"; Math.max(0, ...) makes
        // an n longer than the text style the whole text. The second AbsoluteSizeSpan argument
        // true makes the size density-scaled.
        span.setSpan(new AbsoluteSizeSpan(sizeSp, true), Math.max(0, text.length() - n), text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    /** Rounded status-button background in one colour. */
    public static Drawable colorBackground(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        // 4 dp corners, converted to pixels through ScreenUtils.
        drawable.setCornerRadius(ScreenUtils.dp2px(4));
        return drawable;
    }

    /**
     * Lets a button be dragged vertically between 1/10 and 3/5 of the screen height; a drag of more
     * than 10 px swallows the click.
     */
    public static class GuideTouchListener implements View.OnTouchListener {
        /**
         * Bounds for the view's top and bottom, read once at construction: a 2000-px-high screen
         * gives min 200 and max 1200.
         */
        private final int min = ScreenUtils.getScreenHeight() / 10, max = ScreenUtils.getScreenHeight() * 3 / 5;
        private int lastY, downX, downY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Raw screen coordinates, because the view moves under the finger and
                    // view-relative coordinates would shift with it.
                    lastY = downY = (int) event.getRawY();
                    downX = (int) event.getRawX();
                    break;
                case MotionEvent.ACTION_UP:
                    // True consumes the release, so the click does not fire: a 15-px drag returns
                    // true, a 5-px jitter returns false and the tap still clicks.
                    return Math.abs(downX - event.getRawX()) > 10 || Math.abs(downY - event.getRawY()) > 10;
                case MotionEvent.ACTION_MOVE:
                    // Top is held at min or lower on screen; bottom is then capped at max and the
                    // top recomputed from it to keep the height. With min 200, max 1200, height
                    // 100 and a wanted top of 1150, b = 1200 and t = 1100.
                    int t = Math.max(min, v.getTop() + (int) event.getRawY() - lastY);
                    int b = Math.min(max, t + v.getHeight());
                    t = b - v.getHeight();
                    v.layout(v.getLeft(), t, v.getRight(), b);
                    // Each move applies only the change since the previous event.
                    lastY = (int) event.getRawY();
                    break;
            }
            // False for press and move, so the view still handles them and can still produce a
            // click.
            return false;
        }
    }
}
