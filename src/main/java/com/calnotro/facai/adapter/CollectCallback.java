/*
 * Handles the reply to a collect request started by CollectClickListener, using the adapter, item
 * and holder that listener holds. The wait indicator is hidden when the request finishes. On a
 * correct response the item's collect flag is flipped and its row is redrawn.
 */
package com.calnotro.facai.adapter;

import com.calnotro.facai.bean.CommonResp;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.utils.JsonUtils;
import com.calnotro.facai.utils.ToastUtils;

class CollectCallback extends EmptyCallback {
    final CollectClickListener clickListener;

    CollectCallback(CollectClickListener clickListener, boolean toastErr) {
        super(toastErr);
        this.clickListener = clickListener;
    }

    @Override
    public void onFinished() {
        ((BaseActivity) clickListener.adapter.context).hideWait();
    }

    @Override
    public void onSuccess(String result) {
        CommonResp resp = JsonUtils.fromJson(result, CommonResp.class);
        if (resp.isCorrect()) {
            // The message is chosen from the flag before it is flipped on the next line, so an
            // item that was collected reports a removal.
            ToastUtils.showToast(clickListener.item.isCollect() ? "取消收藏成功" : "添加收藏成功");
            clickListener.item.setCollect(!clickListener.item.isCollect());
            // The holder's current layout position is read now, when the reply arrives, rather
            // than when the click happened.
            clickListener.adapter.notifyItemChanged(clickListener.holder.getLayoutPosition());
        }
    }
}
