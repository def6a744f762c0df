/*
 * Hosts two fragments in fl_fdb, switched by two radio buttons: the goods list and a WebFragment.
 * Each fragment is added on its first selection and afterwards only hidden or shown, so its state
 * is kept. Choosing the second tab reloads the web page every time. Back steps through web history
 * while that page is visible and can go back.
 */
package com.calnotro.facai.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import androidx.fragment.app.FragmentManager;

import com.calnotro.facai.R;
import com.calnotro.facai.common.BaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/*
砍价
 */
@ContentView(R.layout.activity_fdb)
public class FdbActivity extends BaseActivity {
    @ViewInject(R.id.rb_good)
    private RadioButton rb_good;
    @ViewInject(R.id.rb_join)
    private RadioButton rb_join;
    private FDBGoodListFragment good;//商品列表
    private WebFragment join;//我参与的
    /**
     * Used by both radio listeners to add, hide and show the fragments.
     */
    private FragmentManager fm;

    private void initView() {
        rb_good.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    // The add is committed in its own transaction before the hide/show
                    // transaction.
                    if (!good.isAdded()) {
                        fm.beginTransaction().add(R.id.fl_fdb, good).commit();
                    }
                    fm.beginTransaction().hide(join).show(good).commit();
                    setHeadTitle("商品列表");
                }
            }
        });
        rb_join.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    if (!join.isAdded()) {
                        fm.beginTransaction().add(R.id.fl_fdb, join).commit();
                    }
                    fm.beginTransaction().hide(good).show(join).commit();
                    setHeadTitle("参与的活动");
                    // Reloaded on every selection, not only the first.
                    join.reload();
                }
            }
        });

        // Triggers the goods listener, which adds the list fragment; that fragment loads its first
        // page in onViewCreated.
        rb_good.setChecked(true);
    }

    @Override
    public void onBackClick(View v) {
        // Back moves through web history only while the web tab is showing; otherwise it closes as
        // usual.
        if (join.isVisible()) {
            if (join.canGoBack()) {
                join.goBack();
            } else {
                super.onBackClick(v);
            }
        } else {
            super.onBackClick(v);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // fm, good and join must exist before initView, because setChecked fires the listener that
        // uses them.
        fm = getSupportFragmentManager();
        setHeadTitle("商品列表");
        good = new FDBGoodListFragment();
        join = new WebFragment();
        initView();
    }

}
