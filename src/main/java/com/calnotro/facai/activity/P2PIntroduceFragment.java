package com.calnotro.facai.activity;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calnotro.facai.R;
import com.calnotro.facai.common.BaseFragment;

import config.ApiConfig;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

/**
 * P2P介绍页面
 */
@ContentView(R.layout.fragment_p2p_introduce)
public class P2PIntroduceFragment extends BaseFragment {

    @Event(value = R.id.tv_back_head)
    private void back(View view) {
        ((P2PEnterActivity) ctx).finish();
    }

    @Event(value = R.id.tv_right_head)
    private void right(View view) {
        MainActivity.toThis(ctx, 0);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Embeds the introduction web page in fl_p2pintr through the fragment manager returned by
        // getChildFragmentManager. A WebFragment is added only when the container holds none yet.
        if (getChildFragmentManager().findFragmentById(R.id.fl_p2pintr) == null) {
            getChildFragmentManager().beginTransaction().
                    add(R.id.fl_p2pintr, WebFragment.newInstance(ApiConfig.AgreementUrls.introduceUrl())).
                    commit();
        }
    }
}
