/*
 * Default CommonCallback<String>. Its success, cancel and finish handlers do nothing, so a
 * subclass overrides only what it needs. When built with toastErr set to true, onError shows a
 * Chinese toast chosen by the exception type. A hasMore flag, true from both constructors, can be
 * read and set by callers.
 */
package com.calnotro.facai.http;

import android.widget.Toast;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.x;

public class EmptyCallback<T> implements Callback.CommonCallback<String> {

    /**
     * toastErr is false unless the boolean constructor sets it, so the no-argument callback shows
     * no error toast.
     */
    private boolean hasMore,toastErr=false;

    public EmptyCallback() {
        this.hasMore = true;
    }

    public EmptyCallback(boolean toastErr){
        this.toastErr=toastErr;
        this.hasMore = true;
    }

    @Override
    public void onSuccess(String s) {
    }

    @Override
    public void onError(Throwable throwable, boolean b) {
        if(toastErr){
            if (throwable instanceof UnknownHostException) {
                Toast.makeText(x.app(), "未知主机，请检查网络连接", Toast.LENGTH_SHORT).show();
            } else if (throwable instanceof SocketTimeoutException) {
                Toast.makeText(x.app(), "连接超时，请检查网络连接", Toast.LENGTH_SHORT).show();
            } else if (throwable instanceof HttpException) {
                // The toast includes the HTTP status code from the exception, for example 500.
                int code = ((HttpException) throwable).getCode();
                Toast.makeText(x.app(), "请求错误，代号" + code + "，请稍候再试", Toast.LENGTH_SHORT).show();
            } else if (throwable instanceof SocketException) {
                Toast.makeText(x.app(), "连接错误，请重启网络开关后重试", Toast.LENGTH_SHORT).show();
            } else {
                // Fallback text is the simple class name immediately followed by the message: an
                // IOException with message "closed" shows "IOExceptionclosed", and a null message
                // shows as "null".
                Toast.makeText(x.app(), throwable.getClass().getSimpleName() + throwable.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onCancelled(Callback.CancelledException e) {

    }

    @Override
    public void onFinished() {

    }

    public boolean hasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasNext) {
        hasMore = hasNext;
    }
}
