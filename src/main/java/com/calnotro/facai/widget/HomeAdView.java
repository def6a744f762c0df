/*
 * Full-screen, see-through dialog that shows home ads as cards in a RecyclerView. setData must
 * supply the list before the view is created, because initView reads its size. The adapter and the
 * swipe callback share that one list. With more than one ad the cards can be swiped, and the
 * dialog closes once the list is empty. Tapping a card runs the shared picture click handler and
 * then closes the dialog, and so does the close icon.
 */
package com.calnotro.facai.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnotro.facai.R;
import com.calnotro.facai.adapter.HomeAdapter;
import com.calnotro.facai.bean.HomeAdResp;
import com.calnotro.facai.common.ImageLoader;
import com.calnotro.facai.utils.ScreenUtils;
import com.calnotro.facai.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class HomeAdView extends DialogFragment implements View.OnClickListener {

    private Context ctx;
    /**
     * Held by reference and shared with the adapter, RenRenCallback and the caller, so a change
     * made through any of them is seen by all.
     */
    private ArrayList<HomeAdResp.HomeAdItem> items;

    private void initView(View view) {
        view.findViewById(R.id.iv_close).setOnClickListener(this);

        final RecyclerView mRecyclerView = view.findViewById(R.id.grid_view);
        RecyclerView.LayoutManager layoutManager = new OverLayCardLayoutManager();
        mRecyclerView.setLayoutManager(layoutManager);

        HomeAdAdapter ad = new HomeAdAdapter(R.layout.item_hot, items);
        mRecyclerView.setAdapter(ad);
        // A single ad gets no swipe handler, so it can only be closed with the close icon or by a
        // tap.
        if (items.size() > 1) {
            RenRenCallback renRenCallback = new RenRenCallback(mRecyclerView, ad, items) {
                @Override
                public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                    super.onSwiped(viewHolder, direction);
                    // Checked after the base swipe handling runs; if that left the shared list
                    // empty, no card remains and the dialog closes.
                    if (items.size() == 0) {
                        dismiss();
                    }
                }
            };
            new ItemTouchHelper(renRenCallback).attachToRecyclerView(mRecyclerView);
        }
    }

    @Override
    public void onAttach(@NonNull Activity context) {
        super.onAttach(context);
        ctx = context;
    }

    @Override
    public void onClick(View v) {
        // initView gives this listener only to iv_close, so the default toast is reached only if
        // another view is registered with it.
        switch (v.getId()) {

            case R.id.iv_close:
                dismiss();
                break;

            default:
                ToastUtils.showToast("该功能暂未开放");
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme argument 0 keeps the default theme and only removes the title bar.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_ad, container);
        initView(view);
        Window window = getDialog().getWindow();
        // A transparent, full-size window lets the cards and the close icon from the layout fill
        // the screen without a dialog frame.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return view;
    }

    public void setData(ArrayList<HomeAdResp.HomeAdItem> items) {
        // Keeps the caller's list itself rather than a copy, and must run before the dialog
        // creates its view.
        this.items = items;
    }

    /**
     * An inner, non-static class, so that binding can use the dialog's ctx and call its dismiss.
     */
    public class HomeAdAdapter extends BaseQuickAdapter<HomeAdResp.HomeAdItem, BaseViewHolder> {

        public HomeAdAdapter(int layoutResId, @Nullable List<HomeAdResp.HomeAdItem> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder baseViewHolder, final HomeAdResp.HomeAdItem item) {
            ImageView iv_pic = baseViewHolder.getView(R.id.iv_pic);
            iv_pic.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The image is drawn with corners rounded by 5dp converted to pixels.
            ImageLoader.loadRoundedImage(ctx, iv_pic, item.imgUrl, 0, 0, ScreenUtils.dp2px(5));
            iv_pic.setOnClickListener(new HomeAdapter.PicClickListener(ctx, item) {
                @Override
                public void onClick(View v) {
                    // The base handler deals with the tap for this item first, then the dialog
                    // closes, so a tap both runs the shared action and removes the popup.
                    super.onClick(v);
                    dismiss();
                }
            });
        }
    }
}
