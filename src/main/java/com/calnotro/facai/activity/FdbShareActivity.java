/*
 * Shows a product's images for promotion and saves the chosen ones to the gallery as composed
 * posters. onCreate fetches share data for the goodId passed through toThis and keeps the QR code,
 * store and good. It then fills a grid of up to nine photos (ImgAdapter) and a horizontal strip of
 * marks (MarkAdapter). Tapping a mark calls setMark, which makes every grid cell redraw with that
 * mark over its photo. Once storage permission is granted, the share button sends each checked,
 * visible cell's loaded photo and mark bitmaps through addMarking and saves each result as a JPEG.
 */
package com.calnotro.facai.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ImageUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.reflect.TypeToken;
import com.calnotro.facai.R;
import com.calnotro.facai.bean.DataResp;
import com.calnotro.facai.bean.FdbGoodShareResp;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.common.ImageLoader;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.FdbGoodShareParams;
import com.calnotro.facai.http.FdbShareLogParams;
import com.calnotro.facai.utils.JsonUtils;
import com.calnotro.facai.utils.MediaFileUtils;
import com.calnotro.facai.utils.ScreenUtils;
import com.calnotro.facai.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_fdbshare)
public class FdbShareActivity extends BaseActivity {
    /**
     * Side length in pixels of the QR square in addMarking. Half of it (67) is also the height of
     * the strip added right under the photo, so the QR straddles the photo's bottom edge.
     */
    public static final int QRCODE_WIDTH = 134;
    /**
     * Width in pixels of every composed poster; each source photo is scaled to this width, keeping
     * its aspect ratio.
     */
    public static final int IMG_WIDTH = 640;
    private int goodId;
    private String qrcode;
    private FdbGoodShareResp.FdbStore store;
    private FdbGoodShareResp.FdbGood good;
    @ViewInject(R.id.gv_img)
    private GridView gv_img;
    @ViewInject(R.id.rv_marks)
    private RecyclerView rv_marks;
    private ImgAdapter adapter;

    /**
     * Builds a poster 640 px wide: the scaled photo, the mark in its top-left corner, a white band
     * below, a centred QR code across the seam and wrapped info text. Example: a 1000x1500 source
     * gives h0 = 960, h1 = 1027 and h2 = 1157, so the QR rect is (253, 893, 387, 1027) and the
     * text starts at (14, 1039).
     */
    public static Bitmap addMarking(Bitmap srcBitmap, Bitmap markBitmap, String title, String info, String qrcode) {
        int h0 = srcBitmap.getHeight() * IMG_WIDTH / srcBitmap.getWidth();
        int h1 = h0 + 67;
        int h2 = h1 + 130;
        Bitmap bitmap = Bitmap.createBitmap(IMG_WIDTH, h2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setDither(true);
        paint.setFilterBitmap(true);
        Rect rect = new Rect(0, 0, IMG_WIDTH, h0);
        canvas.drawBitmap(Bitmap.createScaledBitmap(srcBitmap, IMG_WIDTH, h0, true), rect, rect, paint);


        //---合入水印图片
        if (markBitmap != null) {
            // The mark is drawn at its own pixel size from the top-left corner and is not scaled
            // to the 640-wide photo.
            Rect mark = new Rect(0, 0, markBitmap.getWidth(), markBitmap.getHeight());
            canvas.drawBitmap(markBitmap, mark, mark, paint);
        }

        //---重绘背景
        Paint p = new Paint();
        p.setColor(Color.WHITE);
        // The band from h0 down is filled white before the QR is drawn, so the QR's lower half is
        // not painted over.
        canvas.drawRect(0, h0, IMG_WIDTH, h2, p);
        //---合入二维码
        Rect qr = new Rect((IMG_WIDTH-QRCODE_WIDTH)/2, h0-QRCODE_WIDTH/2, (IMG_WIDTH+QRCODE_WIDTH)/2, h1);
        // qrcode holds Base64-encoded image bytes. If they do not decode to a bitmap, the QR is
        // left out and the rest of the poster is still produced.
        Bitmap qrImg = ImageUtils.bytes2Bitmap(Base64.decode(qrcode, Base64.DEFAULT));
        if (qrImg!=null) {
            canvas.drawBitmap(qrImg, new Rect(0, 0, qrImg.getWidth(), qrImg.getHeight()), qr, paint);
        }
        //合入文字
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        textPaint.setColor(Color.parseColor("#333333"));
        textPaint.setTextSize(20);
        // Text wraps at 612 px (640 minus a 14 px margin on each side), is centred, and gets no
        // extra line spacing.
        StaticLayout staticLayout = new StaticLayout(info, textPaint, IMG_WIDTH-28,
                Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, true);
        // Moves the origin so the layout draws 12 px below the QR's bottom edge and 14 px in from
        // the left.
        canvas.translate(14, h1+12);
        staticLayout.draw(canvas);

        canvas.save();
        canvas.restore();
        return bitmap;
    }

    /**
     * 执行保存
     * @param checkeds 选中列表
     */
    private void doSaveImg(ArrayList<Integer> checkeds) {
        // Each checked index is mapped to a visible child of the grid; cells that are off screen
        // or whose photo is not loaded yet are skipped. Inside a cell, child 0 holds
        // the photo and child 1 the mark.
        File[] files = new File[checkeds.size()];
        for (int i=0; i<checkeds.size(); i++) {
            // getChildAt counts only the cells on screen, so the adapter index is shifted by the
            // first visible position. For example, checked index 5 with first visible position 3
            // reads child 2.
            RelativeLayout layout = (RelativeLayout)gv_img.getChildAt(checkeds.get(i) - gv_img.getFirstVisiblePosition());
            if (layout == null) {
                continue;
            }
            Drawable srcDraw = ((ImageView) layout.getChildAt(0)).getDrawable();
            if (srcDraw == null) {
                continue;
            }
            Bitmap src = ((BitmapDrawable)srcDraw).getBitmap();
            Drawable markDraw = ((ImageView)layout.getChildAt(1)).getDrawable();
            Bitmap markPic = markDraw==null ? null: ((BitmapDrawable)markDraw).getBitmap();
            // The poster is built from the bitmaps already shown in the cell, so what is saved
            // matches the current mark selection.
            Bitmap result = addMarking(src, markPic, store.title, good.getInfo(), qrcode);
            // A slot in files stays null when its cell was skipped.
            files[i] = MediaFileUtils.saveBitmapAsJpeg(ctx, result);
        }
        // The toast is shown even if every checked cell was skipped.
        ToastUtils.showToast("已保存到相册");
        // Reports the share to the server with goodId after the loop; the response is handled by
        // EmptyCallback.
        x.http().get(new FdbShareLogParams(true, goodId), new EmptyCallback());
    }

    @Event(R.id.bt_share)
    private void share(View view) {
        // adapter stays null until onCreate's request succeeds, so pressing share before then does
        // nothing.
        if (adapter == null) {
            return;
        }
        ArrayList<Integer> checkeds = adapter.getChecked();
        if (checkeds.size() == 0) {
            ToastUtils.showToast("未选择图片");
            return;
        }
        // Saving runs only from the permission-granted callback, which captures the checked list
        // taken at tap time.
        MediaFileUtils.checkStoragePermission(ctx, new MediaFileUtils.PermissionGrantedListener() {
            @Override
            public void hasPermission() {
                doSaveImg(checkeds);
            }
        });
    }

    /**
     * Starts the screen for one product; onCreate reads the same "goodId" extra back.
     */
    public static void toThis(Context ctx, int goodId) {
        Intent intent = new Intent(ctx, FdbShareActivity.class);
        intent.putExtra("goodId", goodId);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeadTitle("推广");
        // Falls back to 0 when the extra is missing.
        goodId = getIntent().getIntExtra("goodId", 0);
        showWait();
        x.http().get(new FdbGoodShareParams(goodId), new EmptyCallback() {
            @Override
            public void onFinished() {
                hideWait();
            }
            @Override
            public void onSuccess(String result) {
                DataResp<FdbGoodShareResp> resp = JsonUtils.fromJson(result, new TypeToken<DataResp<FdbGoodShareResp>>(){}.getType());
                if (resp.isCorrect()) {
                    qrcode = resp.data.qrCode;
                    store = resp.data.merchant;
                    good = resp.data.goods;
                    // Sets all fields before the adapters are created, because doSaveImg reads
                    // store, good and qrcode only after adapter exists.
                    adapter = new ImgAdapter(ctx, resp.data.imgsrc);
                    gv_img.setAdapter(adapter);
                    // The first image URL is the preview photo in every mark thumbnail.
                    MarkAdapter markAdapter = new MarkAdapter(ctx, resp.data.icon, resp.data.imgsrc.get(0));
                    rv_marks.setLayoutManager(new LinearLayoutManager(ctx, RecyclerView.HORIZONTAL, false));
                    rv_marks.setAdapter(markAdapter);
                }
            }
        });
    }

    /**
     * Called by MarkAdapter when a different mark is tapped; forwards the mark path to the grid.
     */
    public void setMark(String path) {
        adapter.setMark(path);
    }

    /**
     * Grid of up to nine photo cells. Each cell stacks the photo, the current mark and a check
     * icon, and each cell keeps its own checked flag.
     */
    private static class ImgAdapter extends BaseAdapter {
        private Context ctx;
        private List<String> imgUrls;
        private String markUrl;
        private boolean[] isCheck;

        public ImgAdapter(Context ctx, List<String> imgUrls) {
            this.ctx = ctx;
            this.imgUrls = imgUrls;
            // Lists longer than nine are cut to their first nine URLs, so indices used elsewhere
            // stay in the range 0 to 8.
            if (imgUrls!=null && imgUrls.size()>9) {
                this.imgUrls = imgUrls.subList(0, 9);
            }
            // Every image starts out checked.
            isCheck = new boolean[this.imgUrls.size()];
            for (int i=0; i<isCheck.length; i++) {
                isCheck[i] = true;
            }
        }

        /**
         * Returns checked positions in ascending order; doSaveImg maps these to grid children.
         */
        public ArrayList<Integer> getChecked() {
            ArrayList<Integer> items = new ArrayList<>();
            for (int i=0; i<isCheck.length; i++) {
                if (isCheck[i]) {
                    items.add(i);
                }
            }
            return items;
        }

        @Override
        public int getCount() {
            return imgUrls==null ? 0 : imgUrls.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new cell is inflated on every call. Each cell is a square one third of (screen
            // width minus 30 dp).
            View item = View.inflate(ctx, R.layout.item_gridview_shareimg,null);
            ImageView iv_img = item.findViewById(R.id.iv_img);
            ImageView iv_mark = item.findViewById(R.id.iv_mark);
            ImageView iv_img_check = item.findViewById(R.id.iv_img_check);
            int w = ScreenUtils.getScreenWidth() - ScreenUtils.dp2px(30);
            int wid = w / 3;
            item.setLayoutParams(new AbsListView.LayoutParams(wid, wid));
            // Both images load asynchronously, so a cell's ImageViews can still be empty when
            // share is pressed. doSaveImg skips cells with no photo and saves them without a mark
            // if the mark has not loaded.
            ImageLoader.loadBitmap(ctx, imgUrls.get(position), new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    iv_img.setImageBitmap(resource);
                }
            });
            // markUrl is null until setMark is first called.
            ImageLoader.loadBitmap(ctx, markUrl, new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    iv_mark.setImageBitmap(resource);
                }
            });
            iv_img_check.setImageResource(isCheck[position] ? R.drawable.yes : R.drawable.no);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips only this position's flag and icon; no other cell is redrawn.
                    isCheck[position] = !isCheck[position];
                    iv_img_check.setImageResource(isCheck[position] ? R.drawable.yes : R.drawable.no);
                }
            });
            return item;
        }

        /**
         * Stores the new mark URL and redraws all cells, so each visible photo reloads with that
         * mark.
         */
        public void setMark(String mark) {
            this.markUrl = mark;
            notifyDataSetChanged();
        }
    }

    /**
     * Horizontal list of mark choices, each shown over the same preview photo. A check icon marks
     * the selected row.
     */
    private static class MarkAdapter extends BaseQuickAdapter<FdbGoodShareResp.FdbMark,BaseViewHolder> {
        private Context ctx;
        public String img;
        /**
         * Adapter position of the selected row; 0 is the inserted "原图" entry.
         */
        private int checked = 0;
        public MarkAdapter(Context ctx, List<FdbGoodShareResp.FdbMark> marks, String img) {
            super(R.layout.item_recyclerview_marks, marks);
            this.ctx = ctx;
            this.img = img;
            FdbGoodShareResp.FdbMark mark = new FdbGoodShareResp.FdbMark();
            mark.title = "原图";
            mark.path = "";
            // Inserts a no-mark entry with an empty path at the front of the caller's list,
            // shifting every server mark down by one position.
            marks.add(0, mark);
        }

        @Override
        protected void convert(BaseViewHolder holder, final FdbGoodShareResp.FdbMark item) {
            holder.setText(R.id.tv_name, item.title);
            // Only the row whose position equals checked shows the check icon.
            holder.setVisible(R.id.iv_choose, holder.getAdapterPosition() == checked);
            ImageView iv_img = holder.getView(R.id.iv_good);
            ImageLoader.loadRoundedImage(ctx, iv_img, img, 0, 0,ScreenUtils.dp2px(2));
            ImageView iv_mark = holder.getView(R.id.iv_mark);
            ImageLoader.loadRoundedImage(ctx, iv_mark, item.path, 0, 0,ScreenUtils.dp2px(2));
            holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the row that is already selected is ignored, so the grid is not
                    // reloaded.
                    if (checked == holder.getAdapterPosition()) {
                        return;
                    }
                    // Only forwards the choice when the adapter's context is this activity.
                    if (ctx instanceof FdbShareActivity) {
                        ((FdbShareActivity) ctx).setMark(item.path);
                    }
                    checked = holder.getAdapterPosition();
                    notifyDataSetChanged();
                }
            });
        }
    }
}
