/*
 * Generic response wrapper whose statusCode decides whether data can be read.
 */
package com.calnotro.facai.bean;

import com.calnotro.facai.utils.ToastUtils;

public class FdbResp<M> {
    public M data;
    public String message;
    public int statusCode;

    public boolean isCorrect() {
        // Status 200 passes, 300 shows message, and any other code fails silently.
        switch (statusCode) {
            case 200:
                return true;
            case 300:
                ToastUtils.showToast(message);
                return false;
            default:
                return false;
        }
    }
}
