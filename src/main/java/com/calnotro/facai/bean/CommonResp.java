/*
 * Base for server responses that carry an error code and message. isCorrect turns the code into a
 * pass/fail result and gives user feedback.
 */
package com.calnotro.facai.bean;

import com.calnotro.facai.App;
import com.calnotro.facai.utils.ToastUtils;

public class CommonResp {
    public int error;
    public String msg;

    /**
     * @return true 数据正确，可解析data<br>
     * false 有异常
     */
    public boolean isCorrect() {
        // Code 0 passes. Code 100 shows the server message. Code 1403 shows a timeout toast before
        // calling App.reLogin. Code -1 shows a busy toast. Any other code fails silently.
        switch (error) {
            case 0:
                return true;
            case 100:
                ToastUtils.showToast(msg);
                return false;
            case 1403:
                ToastUtils.showToast("登录超时，需重新登录");
                App.reLogin();
                return false;
            case -1:
                ToastUtils.showToast("服务器忙，请稍候再试");
                return false;
            default:
                return false;
        }
    }
}
