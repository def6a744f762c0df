/*
 * A dialog for typing a quantity, with the keyboard opened at once. Confirm accepts only values in
 * the inclusive range [min, max]. A valid value closes the dialog and is passed to the listener.
 * Out-of-range values show a toast and leave the dialog open.
 */
package com.calnotro.facai.widget;

import com.calnotro.facai.R;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.calnotro.facai.utils.KeyboardUtils;
import com.calnotro.facai.utils.ToastUtils;

public class ChangeNumDialog extends Dialog {
    public ChangeNumDialog(Context context, int min, int max, ChangeNumListener listener) {
        super(context, R.style.CustomDialogTheme);
        View view = View.inflate(context, R.layout.dialog_change_num, null);
        addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        EditText et_changenum = (EditText) view.findViewById(R.id.et_changenum);
        KeyboardUtils.showKeyboard(et_changenum, context);
        view.findViewById(R.id.btn_dialog_negative).setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                KeyboardUtils.hideKeyboard(et_changenum, context);
                dismiss();
            }
        });
        view.findViewById(R.id.btn_dialog_positive).setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                int i;
                try {
                    // Empty or non-numeric text parses to 0, so with min = 1 it fails the min
                    // check.
                    i = Integer.parseInt(et_changenum.getText().toString());
                } catch (Exception e) {
                    i = 0;
                }
                // For min = 1 and max = 5, input 7 fails the stock check, while 3 closes the
                // dialog and calls onNumInsert(3).
                if (i < min) {
                    ToastUtils.showToast("亲!数量不能小于" + min + "哦!");
                } else if (i > max) {
                    ToastUtils.showToast("亲!库存不足了!");
                } else {
                    KeyboardUtils.hideKeyboard(et_changenum, context);
                    // The dialog is dismissed before the listener runs, so the listener may open
                    // another dialog.
                    dismiss();
                    if (listener != null) {
                        listener.onNumInsert(i);
                    }
                }

            }
        });
    }

    public interface ChangeNumListener {
        void onNumInsert(int num);
    }
}
