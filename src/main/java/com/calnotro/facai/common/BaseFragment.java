/*
 * Base class for fragments that pairs xUtils view injection and App.eventBus registration with the
 * view lifecycle, registering in onViewCreated and unregistering in onDestroyView. The loading
 * dialog is borrowed from the host, so the host activity must be a BaseActivity.
 */
package com.calnotro.facai.common;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.calnotro.facai.App;

import org.xutils.x;

public abstract class BaseFragment extends Fragment {
    public BaseFragment() {}

    protected Context ctx;

    /**
     * Records whether the default onCreateView already inflated and injected the view, so
     * onViewCreated does not inject twice.
     */
    private boolean injected = false;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Kept for showWait/hideWait, which cast it to BaseActivity. They only work while attached
        // to such an activity.
        this.ctx = context;
    }

    /**
     * 每个fragment刷新内容的方法
     */
    public void fresh(){
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 提示loading框
     */
    protected void showWait() {
        ((BaseActivity)this.ctx).showWait();
    }

    /**
     * 隐藏loading框
     */
    protected void hideWait() {
        ((BaseActivity)this.ctx).hideWait();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        injected = true;
        // xUtils inflates the layout bound to this class and injects its fields in one step.
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!injected) {
            // Reached only when a subclass overrides onCreateView without calling super; the view
            // it returned is injected here instead.
            x.view().inject(this, this.getView());
        }
        // 注册到事件总线
        App.eventBus.register(this);
    }

    @Override
    public void onDestroyView() {
        // Unregistering with the view keeps the register in onViewCreated balanced when the same
        // fragment gets a new view later.
        App.eventBus.unregister(this);
        super.onDestroyView();
    }
}
