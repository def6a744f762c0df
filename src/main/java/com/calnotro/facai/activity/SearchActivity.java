/*
 * Runs a search screen where a keyword comes from typing, a tapped history or hot-word tag, or a
 * scanned QR code, and an image search takes a gallery or camera photo. Each path ends by
 * replacing the fragment in R.id.searchbody with a GoodListFragment for the query. Recent keywords
 * live in one LinkedList that the history tag adapter shares, so edits to it appear after
 * notifyDataChanged. The list is read from SharedPreferences as JSON when the screen is created
 * and written back on every pause. Hot words are fetched from the server once, when the screen is
 * created.
 */
package com.calnotro.facai.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.calnotro.facai.R;
import com.calnotro.facai.bean.DataResp;
import com.calnotro.facai.bean.HotWordResp;
import com.calnotro.facai.bean.SearchImageData;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.HotWordParams;
import com.calnotro.facai.http.SearchImageParams;
import com.calnotro.facai.utils.ImageCompressUtils;
import com.calnotro.facai.utils.JsonUtils;
import com.calnotro.facai.utils.KeyboardUtils;
import com.calnotro.facai.utils.PopupUtils;
import com.calnotro.facai.utils.ToastUtils;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import io.github.xudaojie.qrcodelib.CaptureActivity;

import java.io.File;
import java.util.LinkedList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.search_activity)
public class SearchActivity extends AbsTakePhotoActivity {

    private static final String SEARCH_HISTORY = "search_history";
    @ViewInject(R.id.search_hotword)
    private TagFlowLayout search_hotword;
    @ViewInject(R.id.tagLayout)
    private TagFlowLayout tagLayout;
    @ViewInject(R.id.ed_searchavalue)
    private EditText ed_searchavalue;
    @ViewInject(R.id.re_search)
    private RelativeLayout re_search;
    public static final int REQUEST_QR_CODE = 2023;
    /**
     * Backs the history adapter directly, newest keyword first. It must be set before any call to
     * searchWord, which edits it.
     */
    private LinkedList<String> words;
    private TagAdapter<String> adapter;
    private File file;

    @Override
    public CropOptions getCrop() {
        return null;
    }

    public void startCamera() {
        startActivityForResult(new Intent(this, CaptureActivity.class), REQUEST_QR_CODE);
    }

    /**
     * Only a successful QR scan is handled. The decoded text under the "result" extra replaces the
     * box content and starts a normal keyword search, so it also enters the history.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_QR_CODE:
                    if (data != null) {
                        final String result = data.getStringExtra("result");
                        ed_searchavalue.setText(result);
                        searchWord();
                    }
                    break;
                default:
                    break;
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // History must load first. The editor action set up in initView and the tag clicks all
        // call searchWord, which needs words and adapter to exist.
        initHistoryWord();

        initView();
        initHotWord();

    }

    /**
     * Asynchronous GET. The hot-word tags stay empty until a response arrives whose isCorrect() is
     * true. Otherwise nothing is shown.
     */
    private void initHotWord() {
        HotWordParams params = new HotWordParams();
        x.http().get(params, new EmptyCallback() {
            @Override
            public void onSuccess(String result) {
                final HotWordResp resp = JsonUtils.fromJson(result, HotWordResp.class);
                if (resp.isCorrect()) {
                    search_hotword.setAdapter(new TagAdapter<String>(resp.items) {

                        @Override
                        public View getView(FlowLayout parent, int position, String s) {
                            View view = getLayoutInflater().inflate(R.layout.search_history_item, null);
                            TextView tv = (TextView) view.findViewById(R.id.tv_search);
                            tv.setText(s);
                            return view;
                        }
                    });

                    search_hotword.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
                        @Override
                        public boolean onTagClick(View view, int position, FlowLayout parent) {
                            // Reads from resp.items, the same list given to the adapter, so a tag
                            // position maps to the word it shows.
                            ed_searchavalue.setText(resp.items.get(position));
                            searchWord();
                            return false;
                        }
                    });
                }

            }
        });
    }

    @Event(R.id.back)
    private void goBack(View v) {
        finish();
    }

    private void initView() {

        // The caller's "foot" extra is passed on, and -1 is used when it is absent.
        setFoot(getIntent().getIntExtra("foot", -1));

        PopupUtils.setBackgroundTint(re_search, Color.parseColor("#eeeeee"));
        ed_searchavalue.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchWord();
                }
                // Returning false lets the default editor action handling continue after the
                // search.
                return false;
            }

        });
    }

    @Event(R.id.tv_clear)
    private void clear(View v) {
        words.clear();
        adapter.notifyDataChanged();
    }

    private void initHistoryWord() {
        words = getHistory();
        // The adapter wraps the words list itself rather than a copy, which is why searchWord and
        // clear only need notifyDataChanged afterwards.
        adapter = new TagAdapter<String>(words) {

            @Override
            public View getView(final FlowLayout parent, final int position, final String s) {
                final View view = getLayoutInflater().inflate(R.layout.search_history_item, null);
                final TextView tv = (TextView) view.findViewById(R.id.tv_search);
                tv.setText(s);
                return view;
            }
        };
        tagLayout.setAdapter(adapter);
        tagLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(final View view, final int position, final FlowLayout parent) {
                ed_searchavalue.setText(words.get(position));
                searchWord();
                return false;
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        KeyboardUtils.hideKeyboard(ed_searchavalue, ctx);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The keyboard opens each time the screen becomes visible, and onStop hides it again.
        KeyboardUtils.showKeyboard(ed_searchavalue, ctx);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saving on every pause keeps the history even if the process is later killed without
        // reaching onDestroy.
        saveHistory(words);
    }

    private void saveHistory(final LinkedList<String> words) {
        com.blankj.utilcode.util.SPStaticUtils.put("search_history", JsonUtils.toJson(words));
    }

    /**
     * A missing or empty stored value becomes "[]", so a first run gets an empty list.
     */
    private LinkedList<String> getHistory() {
        final String json = com.blankj.utilcode.util.SPStaticUtils.getString("search_history");
        return JsonUtils.fromJson(TextUtils.isEmpty(json) ? "[]" : json, new TypeToken<LinkedList<String>>() {
        }.getType());
    }

    @Event(R.id.iv_scan)
    private void scan(View v) {
        startCamera();
    }

    @Event(R.id.btn_searchbear)
    private void search(View v) {
        searchWord();
    }

    /**
     * An empty box stops here with a toast. No history entry is added and the results are not
     * replaced.
     */
    private void searchWord() {
        String key = ed_searchavalue.getText().toString();

        if (TextUtils.isEmpty(key)) {
            ToastUtils.showToast("请输入关键字！");
            return;
        }

        // move the keyword to the front and keep at most 10 entries
        words.remove(key);
        words.add(0, key);
        if (words.size() > 10) {
            words.removeLast();
        }
        adapter.notifyDataChanged();

        // Each search replaces the previous results fragment rather than stacking on the back
        // stack.
        final GoodListFragment fragment = GoodListFragment.newInstance(key);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.searchbody, fragment)
                .commit();
    }

    /**
     * Launches this screen. foot is passed through to setFoot in initView.
     */
    public static void toThis(final Context context, int foot) {
        final Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra("foot", foot);
        context.startActivity(intent);
    }

    /**
     * Called after a photo is obtained. The compressed copy is kept in file for reqPhotoApi to
     * upload.
     */
    @Override
    public void takeSuccess() {
        file = ImageCompressUtils.compress(getOutFile());
        reqPhotoApi();

    }

    private void reqPhotoApi() {
        // If compression produced no file, or it does not exist, no request is sent.
        if (file != null && file.exists()) {
            SearchImageParams params = new SearchImageParams(file);
            x.http().post(params, new EmptyCallback() {
                @Override
                public void onSuccess(String result) {
                    final DataResp<SearchImageData> resp = JsonUtils.fromJson(result, new TypeToken<DataResp<SearchImageData>>() {
                    }.getType());
                    SearchImageData data = resp.data;
                    // A null data or a zero num leaves the current results unchanged. Matches only
                    // replace the list when num is positive.
                    if (data != null && data.num > 0) {
                        searchPhoto(data.goods_id);
                    }
                }
            });
        }
    }

    private void searchPhoto(String id) {
        // the goods ids matched by the image search are passed wrapped in brackets
        final GoodListFragment fragment = GoodListFragment.newInstance("[" + id + "]");
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.searchbody, fragment)
                .commit();
    }

    /**
     * Item order matters. photo() maps index 0 to selectImage and index 1 to selectCam.
     */
    public static final String[] PHOTO = new String[]{"手机相册", "照相机"};

    @Event(R.id.iv_camera)
    private void photo(View v) {
        // The keyboard is hidden first so it does not cover the chooser dialog.
        KeyboardUtils.hideKeyboard(ed_searchavalue, ctx);
        new AlertDialog.Builder(this).setTitle("请选择").setItems(PHOTO, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0)
                    selectImage();
                else if (1 == which) {
                    selectCam();
                }
            }
        }).show();
    }
}
