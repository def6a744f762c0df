/*
 * Shows a full-window popup for requesting a return of one order line: the user steps a quantity,
 * picks a reason from a resource array, types a description and submits. The constructor wires
 * every control to one shared AddReturnParams object. The stepper, the reason dialog and the
 * submit handler all read and write that object, so the user's latest choices are what gets
 * posted. Submitting checks the reason and then the description. It then posts the params through
 * xUtils with a wait indicator. On a correct response it closes the popup and, when the host is an
 * OrderDetailActivity, reloads its return list. Callers construct the view and then call show().
 */
package com.calnotro.facai.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calnotro.facai.R;
import com.calnotro.facai.activity.OrderDetailActivity;
import com.calnotro.facai.bean.CommonResp;
import com.calnotro.facai.bean.OrderSkuItem;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.http.AddReturnParams;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.utils.FormatUtils;
import com.calnotro.facai.utils.JsonUtils;
import com.calnotro.facai.utils.ToastUtils;

import org.xutils.x;

public class Add2ReturnView {

    /**
     * ctx must be a BaseActivity, because submit casts it to show and hide the wait indicator;
     * item.Qty is the upper bound of the quantity stepper.
     */
    public Add2ReturnView(Context ctx, String idOrder, OrderSkuItem item) {
        params = new AddReturnParams(item);
        params.idOrder = idOrder;

        reason_array = ctx.getResources().getStringArray(R.array.a08return_reason);
        popview = View.inflate(ctx, R.layout.add_to_return_car, null);
        // MATCH_PARENT for both width and height, so the popup spans the whole window.
        popwindow = new PopupWindow(popview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popwindow.setBackgroundDrawable(new ColorDrawable(0));
        popwindow.setAnimationStyle(R.style.add_to_cart);
        popwindow.setTouchable(true);
        popwindow.setOutsideTouchable(true);
        // Focusable lets the description EditText inside the popup take keyboard input.
        popwindow.setFocusable(true);

        TextView tv_return_info = (TextView) popview.findViewById(R.id.tv_return_info);
        tv_return_info.setText("您最多可提交数量为" + item.Qty + "个");
        final TextView tv_return_num = (TextView) popview.findViewById(R.id.tv_return_num);
        final Button bt_return_cut = (Button) popview.findViewById(R.id.bt_return_cut);
        final Button bt_return_add = (Button) popview.findViewById(R.id.bt_return_add);
        // Starts at 1 when anything can be returned, else 0; e.g. Qty 3 gives 1 with minus
        // disabled and plus enabled, while Qty 0 gives 0 with both buttons disabled.
        params.returnAmount = item.Qty >= 1 ? 1 : 0;
        tv_return_num.setText(String.valueOf(params.returnAmount));
        bt_return_cut.setEnabled(params.returnAmount > 1);
        bt_return_add.setEnabled(params.returnAmount < item.Qty);
        bt_return_cut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pre-decrement writes the new amount into params before it is displayed; the
                // enable checks keep the value within 1..Qty, e.g. at 2 of 3 a tap shows 1 and
                // disables minus.
                tv_return_num.setText(String.valueOf(--params.returnAmount));
                bt_return_cut.setEnabled(params.returnAmount > 1);
                bt_return_add.setEnabled(params.returnAmount < item.Qty);
            }
        });
        bt_return_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the minus handler: at 2 of 3 a tap shows 3 and disables plus, so the
                // amount cannot exceed item.Qty.
                tv_return_num.setText(String.valueOf(++params.returnAmount));
                bt_return_cut.setEnabled(params.returnAmount > 1);
                bt_return_add.setEnabled(params.returnAmount < item.Qty);
            }
        });

        final TextView reson = (TextView) popview.findViewById(R.id.tv_return_reason);
        reson.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog index is zero-based while returnReason is one-based, hence the -1
                // when preselecting and the +1 when storing; a returnReason of 0 becomes index -1,
                // which checks no item.
                new AlertDialog.Builder(ctx).setTitle("请选择退货原因").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The positive button only closes the dialog, because each tap on an item
                        // already saves the choice.
                        dialog.dismiss();
                    }
                }).setSingleChoiceItems(reason_array, (params.returnReason - 1), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        reson.setText(reason_array[which]);
                        // Stored one-based, so choosing the first entry gives 1; any value below 1
                        // is rejected at submit.
                        params.returnReason = which + 1;
                    }
                }).create().show();
            }
        });

        popview.findViewById(R.id.bt_return_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });

        final EditText et_return_reason = (EditText) popview.findViewById(R.id.et_return_reason);
        popview.findViewById(R.id.bt_return_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cleaned text is stored in params before validation, so it is exactly what
                // gets posted.
                params.remarks = FormatUtils.removeWhitespace(et_return_reason.getText().toString());
                // The reason is checked before the description, so each tap shows at most one
                // toast.
                if (params.returnReason < 1) {
                    ToastUtils.showToast("请选择退货原因");
                } else if (TextUtils.isEmpty(params.remarks)) {
                    ToastUtils.showToast("请填写退货描述");
                } else {
                    ((BaseActivity) ctx).showWait();
                    // The wait indicator shown just before this call is hidden in onFinished,
                    // which xUtils runs after both success and failure.
                    x.http().post(params, new EmptyCallback(true) {
                        @Override
                        public void onSuccess(String response) {
                            CommonResp resp = JsonUtils.fromJson(response, CommonResp.class);
                            // On an incorrect response the popup stays open with the user's
                            // entries intact.
                            if (resp.isCorrect()) {
                                hide();
                                if (ctx instanceof OrderDetailActivity) {
                                    ((OrderDetailActivity) ctx).loadReturnCar();
                                }
                            }
                        }

                        @Override
                        public void onFinished() {
                            ((BaseActivity) ctx).hideWait();
                        }
                    });
                }
            }
        });
    }

    /**
     * Guarded by isShowing, so a repeated call does not show the popup a second time.
     */
    public void show() {
        if (!popwindow.isShowing()) {
            popwindow.showAtLocation(popview, 80, 0, 0);
        }
    }

    /**
     * Does nothing when the popup is already closed; used by cancel and by a successful submit.
     */
    public void hide() {
        if (popwindow.isShowing()) {
            popwindow.dismiss();
        }
    }

    /**
     * The single request object, built in the constructor and changed by every handler until
     * submit.
     */
    private AddReturnParams params;
    private PopupWindow popwindow;
    private View popview;

    public String[] reason_array;
}
