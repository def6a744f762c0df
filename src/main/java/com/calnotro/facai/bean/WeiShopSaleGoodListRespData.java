package com.calnotro.facai.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;

public class WeiShopSaleGoodListRespData {
    public ArrayList<WeiShopSaleSku> Item;
    public int TotalPage;

    /**
     * A good built on the client from its SKUs (FdbManageGoodActivity.dataConvert).
     */
    public static class WeiShopSaleGood implements MultiItemEntity {
        public int goods_id;
        public String goods_name, goods_pic;
        public ArrayList<WeiShopSaleSku> skus = new ArrayList<>();
        public boolean checked, singleChoice;
        private int view;
        private boolean sync;

        public void addSku(WeiShopSaleSku sku) {
            skus.add(sku);
        }

        /**
         * 1 the row with its 操作 menu (single-item mode), 2 the checkbox row (multi-select).
         */
        @Override
        public int getItemType() {
            return singleChoice ? 1 : 2;
        }

        public int getSale() {
            int sale = 0;
            for (WeiShopSaleSku sku : skus) {
                sale += sku.sale;
            }
            return sale;
        }

        /**
         * The SKUs' status when they all agree; otherwise 6004 (partly on sale) when one is on
         * sale, else 6002 (off).
         */
        public int getStatus() {
            int status = skus.get(0).status;
            boolean onSale = false;
            for (WeiShopSaleSku sku : skus) {
                onSale |= sku.status == 6001;
                if (sku.status != status)
                    status = 0;
            }
            return status != 0 ? status : onSale ? 6004 : 6002;
        }

        public int getStock() {
            int stock = 0;
            for (WeiShopSaleSku sku : skus) {
                stock += sku.stock;
            }
            return stock;
        }

        public int getView() {
            return view;
        }

        public boolean isSync() {
            return sync;
        }

        /**
         * Every SKU goes on sale (6001) or off (6002).
         */
        public void setPutaway(boolean putaway) {
            for (WeiShopSaleSku sku : skus) {
                sku.status = putaway ? 6001 : 6002;
            }
        }

        /**
         * Every SKU is stopped (6003).
         */
        public void setStopSale() {
            for (WeiShopSaleSku sku : skus) {
                sku.status = 6003;
            }
        }

        public void setSync(boolean sync) {
            this.sync = sync;
        }
    }

    public static class WeiShopSaleSku {
        public int gid, goods_id;
        public String goods_name, goods_pic, size;
        public double former_price, price;
        public int status, stock, sale, view;// status 6001上架, 6002下架, 6003停售, 6004部分上架
        public boolean sync;
        public double storePrice;

        /**
         * A new good holding this SKU, with the good's id, name, picture, views and sync flag.
         */
        public WeiShopSaleGood convertGood() {
            WeiShopSaleGood good = new WeiShopSaleGood();
            good.goods_id = goods_id;
            good.goods_name = goods_name;
            good.goods_pic = goods_pic;
            good.view = view;
            good.sync = sync;
            good.addSku(this);
            return good;
        }
    }
}
