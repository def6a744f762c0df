/*
 * Shows the user's tickets in three tabs, each backed by a MyTicketFragment in one shared
 * container. Checking a radio button creates that tab's fragment on first use and passes it to
 * changeFragment. changeFragment adds or shows it and hides the fragment named by
 * selectFragmentId. selectFragmentId is updated only after the swap, so during the swap it still
 * names the fragment to hide.
 */
package com.calnotro.facai.activity;

import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;

import com.calnotro.facai.R;
import com.calnotro.facai.bean.TicketNum;
import com.calnotro.facai.common.BaseActivity;
import com.squareup.otto.Subscribe;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 我的纺券
 */
@ContentView(R.layout.activity_myticket)
public class MyTicketActivity extends BaseActivity {

    @ViewInject(R.id.rb_unused)
    private RadioButton rb_unused;//未使用
    @ViewInject(R.id.rb_timeout)
    private RadioButton rb_timeout;//已过期
    @ViewInject(R.id.rb_used)
    private RadioButton rb_used;//已使用

    private Fragment fg_unused;//未使用
    private Fragment fg_timeout;//已过期
    private Fragment fg_used;//已使用
    /**
     * 0 matches no resource id, so getFragmentById returns null until the first tab is chosen, and
     * nothing is hidden on that first swap.
     */
    private int selectFragmentId = 0;//当前显示的fragmentid

    CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                switch (buttonView.getId()) {
                    case R.id.rb_unused://未使用
                        // Fragments are created on first selection and kept, so switching back
                        // reuses the same instance.
                        if (fg_unused == null) fg_unused = MyTicketFragment.newInstance(MyTicketFragment.UNUSED);
                        changeFragment(fg_unused);
                        break;
                    case R.id.rb_used://已使用
                        if (fg_used == null) fg_used = MyTicketFragment.newInstance(MyTicketFragment.USED);
                        changeFragment(fg_used);
                        break;
                    case R.id.rb_timeout://已过期
                        if (fg_timeout == null) fg_timeout = MyTicketFragment.newInstance(MyTicketFragment.TIMEOUT);
                        changeFragment(fg_timeout);
                        break;
                }
                selectFragmentId = buttonView.getId();
            }
        }
    };


    /**
     * A fragment that is already added is only shown, and any other is added to the container. In
     * both cases the previous fragment is hidden when there is one, so the earlier tab keeps its
     * state instead of being replaced.
     */
    private void changeFragment(Fragment f) {
        if (f.isAdded()) {
            if (getFragmentById() == null) {
                getSupportFragmentManager().beginTransaction()
                        .show(f)
                        .commit();
            } else {
                getSupportFragmentManager().beginTransaction()
                        .show(f)
                        .hide(getFragmentById())
                        .commit();
            }
        } else {
            if (getFragmentById() == null) {
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.fragment_container, f)
                        .commit();
            } else {
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.fragment_container, f)
                        .hide(getFragmentById())
                        .commit();
            }
        }

    }

    /**
     * Maps the recorded radio button id back to its fragment field; an unknown id, including the
     * starting 0, gives null.
     */
    private Fragment getFragmentById() {
        switch (selectFragmentId) {
            case R.id.rb_unused:
                return fg_unused;
            case R.id.rb_used:
                return fg_used;
            case R.id.rb_timeout:
                return fg_timeout;
        }
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeadTitle("纺券");
        setFoot(4);

        // After recreation the fragment fields start null, so fragments the manager restored into
        // the container are removed. Otherwise newly created ones would be added over the stale
        // copies.
        if (savedInstanceState != null) {
            for (Fragment f : getSupportFragmentManager().getFragments()) {
                if (f.getId() == R.id.fragment_container) {
                    getSupportFragmentManager().beginTransaction().remove(f).commit();
                }
            }
        }

        rb_unused.setOnCheckedChangeListener(listener);
        rb_timeout.setOnCheckedChangeListener(listener);
        rb_used.setOnCheckedChangeListener(listener);
        // Checking the first tab after the listeners are set runs the listener, which creates and
        // adds the unused fragment.
        rb_unused.setChecked(true);
    }

    //纺券数量事件，暂不处理
    @Subscribe
    public void setTicketNum(TicketNum ticketNum) {
    }
}
