/*
 * Hides or shows the soft keyboard for a given view through InputMethodManager.
 */
package com.calnotro.facai.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {

    public static void hideKeyboard(View view, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the view's window token, so the view has to be attached to a window for the
        // keyboard to hide.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** Also works before the view's window is shown (ChangeNumDialog). */
    public static void showKeyboard(View view, Context context) {
        // Focus first, so the keyboard's input goes to this view.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput takes no window token, which is what lets this run before the window
        // exists.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }
}
