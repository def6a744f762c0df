/*
 * Shows the contents of one box from a BinningItem passed in through the intent, grouped first by
 * category and then by goods name, with one row per SKU. onCreate reads the item and the box
 * index, attaches PackageInfoAdapter and calls setIndex, which hands that box's detail list to the
 * adapter. The adapter works out the category order in setDetail and rebuilds each row's nested
 * views in getView. The header's right text saves the rendered list as an image.
 */
package com.calnotro.facai.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calnotro.facai.R;
import com.calnotro.facai.bean.BinningItem;
import com.calnotro.facai.bean.BoxGood;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.common.ImageLoader;
import com.calnotro.facai.utils.MediaFileUtils;
import com.calnotro.facai.utils.ScreenUtils;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_binning_package)
public class BinningPackageActivity extends BaseActivity {

    @ViewInject(R.id.lv_packageinfo)
    private ListView lv_packageinfo;

    @ViewInject(R.id.tv_packno)
    private TextView tv_packno;

    @ViewInject(R.id.tv_binningid)
    private TextView tv_binningid;

    /**
     * Copy of the item sent by toThis; it holds every box, and index selects one of them.
     */
    private BinningItem datas;

    private int index;

    private PackageInfoAdapter adapter;

    /**
     * The item is put in the intent as an extra and read back in onCreate with
     * getSerializableExtra.
     */
    public static void toThis(Context ctx, BinningItem datas, int index){
        Intent intent = new Intent(ctx, BinningPackageActivity.class );
        intent.putExtra("datas", datas);
        intent.putExtra("index", index);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHeadTitle("装箱清单");
        setRightText("保存图片");

        datas = (BinningItem) getIntent().getSerializableExtra("datas");
        index = getIntent().getIntExtra("index", 0);

        adapter = new PackageInfoAdapter(ctx);
        lv_packageinfo.setAdapter(adapter);
        setIndex(index);
    }

    public void setIndex(int index_){
        // A missing item or an out-of-range index leaves every view unchanged; with three boxes,
        // the valid indexes are 0 to 2.
        if(datas == null || index_ < 0 || index_ >= datas.items.size()){
            return;
        }

        index = index_;
        tv_binningid.setText("发货单号:"+datas.invoiceId);
        tv_packno.setText(datas.items.get(index).boxId);
        adapter.setDetail(datas.items.get(index).detail);
    }

    @Override
    public void onRightClick(View v) {
        // Draws the list at screen width and at its measured height into a bitmap, then hands it
        // to saveBitmapWithPermission together with the message to show.
        Bitmap bitmap = ScreenUtils.getViewBitmap(lv_packageinfo,ScreenUtils.getScreenWidth(),lv_packageinfo.getMeasuredHeight());
        MediaFileUtils.saveBitmapWithPermission(ctx, bitmap, "已保存到相册");
    }

    /**
     * Rows are categories, not goods: category holds the distinct cateName values in first-seen
     * order, and each row filters detail again for its own goods.
     */
    private static class PackageInfoAdapter extends BaseAdapter{
        private Context ctx;

        private ArrayList<BoxGood> detail;

        private ArrayList<String> category;

        public PackageInfoAdapter(Context ctx) {
            this.ctx = ctx;
        }

        @Override
        public int getCount() {
            // There are zero rows until setDetail has run.
            return category == null?0:category.size();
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
            String name = category.get(position);
            // A new row is inflated on every call and convertView is not reused, so the nested
            // good and SKU containers start empty each time.
            View view = View.inflate(ctx, R.layout.item_binning_pack_category, null);
            TextView tv_category = view.findViewById(R.id.tv_category);
            tv_category.setText(name);

            LinearLayout layout_good = view.findViewById(R.id.layout_good);

            ArrayList<BoxGood> categorygoods = new ArrayList<>();
            for (BoxGood good:detail) {
                if(name.equals(good.cateName)){
                    categorygoods.add(good);
                }
            }

            // Distinct goods names in this category, in first-seen order. For detail [A/shirt/S,
            // A/shirt/M, B/cap], the rows are A and B; row A holds one shirt view with two SKU
            // rows.
            ArrayList<String> goodname = new ArrayList<>();
            for (BoxGood good:categorygoods) {
                if(!goodname.contains(good.goodsName)){
                    goodname.add(good.goodsName);
                }
            }

            // Each good is followed by a divider. Each category name was taken from a good in
            // detail, so at least one good and one divider are added here.
            for (String names:goodname) {
                layout_good.addView(getGoodView(names, categorygoods));
                layout_good.addView(getDiv(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.dp2px(0.5f)));
            }

            // drop the divider after the last good
            layout_good.removeViewAt(layout_good.getChildCount()-1);

            return view;
        }

        /**
         * sortgoods holds at least the good this name was taken from, so its first entry supplies
         * the name and the photo.
         */
        private View getGoodView(String goodname,ArrayList<BoxGood> categorygoods){
            ArrayList<BoxGood> sortgoods = new ArrayList<>();
            for (BoxGood good:categorygoods) {
                if(goodname.equals(good.goodsName)){
                    sortgoods.add(good);
                }
            }

            View view = View.inflate(ctx, R.layout.item_binning_pack_good, null);

            TextView tv_goodname = view.findViewById(R.id.tv_goodname);
            tv_goodname.setText(sortgoods.get(0).goodsName);

            ImageView iv_goodphoto = view.findViewById(R.id.iv_goodphoto);
            ImageLoader.loadImageWithDefaults(ctx, iv_goodphoto, sortgoods.get(0).ImgUrl);

            LinearLayout layout_sku = view.findViewById(R.id.layout_sku);
            for (BoxGood good:sortgoods) {
                layout_sku.addView(getSkuView(good));
            }
            return view;
        }

        private View getSkuView(BoxGood good){

            View view = View.inflate(ctx, R.layout.item_binning_pack_sku, null);

            TextView tv_sku = view.findViewById(R.id.tv_box_sku);
            tv_sku.setText(good.sku);

            TextView tv_size = view.findViewById(R.id.tv_box_size);
            tv_size.setText(good.size);

            TextView qty = view.findViewById(R.id.tv_box_qty);
            qty.setText(String.valueOf(good.quantity));

            return view;
        }

        /**
         * Grey divider view; the caller gives it a height of 0.5 dp.
         */
        private View getDiv(){
            View view = new View(ctx);
            view.setBackgroundColor(Color.parseColor("#e5e5e5"));
            return view;
        }

        /**
         * Keeps the list, rebuilds category from it and redraws; the list must not be null, since
         * it is iterated here.
         */
        public void setDetail(ArrayList<BoxGood> detail) {
            this.detail = detail;

            ArrayList<String> category = new ArrayList<>();
            for (BoxGood good:detail) {
                if(!category.contains(good.cateName)){
                    category.add(good.cateName);
                }
            }

            this.category = category;

            notifyDataSetChanged();
        }
    }
}
