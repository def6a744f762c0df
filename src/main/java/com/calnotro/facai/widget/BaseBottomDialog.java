/*
 * A DialogFragment base that inflates the subclass's layout, passes its root to bindView, and in
 * onStart pins the window to the bottom at full width with the subclass's dim amount. Subclasses
 * supply only getLayoutRes and bindView, and may override getDimAmount.
 */
package com.calnotro.facai.widget;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * Sheet along the bottom of the screen, full width, with the subclass's layout and dim level.
 */
public abstract class BaseBottomDialog extends DialogFragment {

    /**
     * Layout inflated in onCreateView.
     */
    public abstract int getLayoutRes();

    /**
     * Receives the inflated root before it is returned, to find and wire the child views.
     */
    public abstract void bindView(View v);

    /**
     * Dim of the screen behind the sheet, from 0 to 1; override to change it.
     */
    public float getDimAmount() {
        return 0.2f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No title area; theme 0 keeps the default dialog theme.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached here, because the dialog fragment adds the view itself.
        View v = inflater.inflate(getLayoutRes(), container, false);
        bindView(v);
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Window attributes are set in onStart, when the dialog and its window exist.
        Window window = getDialog().getWindow();
        // Replaces the theme's framed background with a transparent one, so only the layout's own
        // background shows.
        window.setBackgroundDrawable(new ColorDrawable(0));
        WindowManager.LayoutParams params = window.getAttributes();
        params.dimAmount = getDimAmount();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
    }

    public void show(FragmentManager manager) {
        // The subclass's simple name serves as the fragment tag.
        show(manager, getClass().getSimpleName());
    }
}
