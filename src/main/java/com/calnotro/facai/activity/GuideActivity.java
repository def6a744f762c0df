package com.calnotro.facai.activity;

import com.calnotro.facai.R;
import com.calnotro.facai.common.BaseActivity;

import org.xutils.view.annotation.ContentView;

/**
 * 已过时
 */
@Deprecated
@ContentView(R.layout.activity_guide)
public class GuideActivity extends BaseActivity {
}
