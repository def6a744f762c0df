package com.calnotro.facai.db;

import com.calnotro.facai.bean.CartItem;
import com.calnotro.facai.bean.DetailGoodResp;
import com.calnotro.facai.bean.SeckillDetailResp;

import java.util.ArrayList;
import java.util.List;

/**
 * 埋点
 */
public class BiClient {
    /**
     * TYPE_ADD_* values go in skuAdd's addType and TYPE_SALE_* values go in saleType. Both sets
     * use the numbers 1 to 3, so only the argument position tells them apart.
     */
    private static final String DEVICESTART_KEY = "bi_deviceStart";
    private static final String CONFIG_KEY = "bi_config";
    /**
     * 添加详情
     */
    public static final int TYPE_ADD_DETAIL = 1;
    /**
     * 添加购物车
     */
    public static final int TYPE_ADD_SHOPCAR = 2;
    /**
     * 再次购买
     */
    public static final int TYPE_ADD_REBUY = 3;

    /**
     * 普通下单
     */
    public static final int TYPE_SALE_NORMAL = 1;
    /**
     * 秒杀下单
     */
    public static final int TYPE_SALE_SECKILL = 2;
    /**
     * 组装包下单
     */
    public static final int TYPE_SALE_PACK = 3;
    /**
     * 阶梯下单
     */
    public static final int TYPE_SALE_STEP = 4;

    public static void deviceEnd() {
    }

    /**
     * 启动时候调用
     */
    public static void deviceStart() {
    }

    /**
     * 看详情的时候调用
     *
     * @param saleType   1普通 2秒杀 3组装包 4阶梯价的 销售方式
     */
    public static void skuView(int saleType, long goods_id, long store_id, DetailGoodResp detailInfo) {

    }

    /**
     * 看秒杀详情的时候调用
     *
     * @param saleType          1普通 2秒杀 3组装包 4阶梯价的 销售方式
     */
    public static void skuView(int saleType, long goods_id, long store_id, SeckillDetailResp seckillDetailResp) {

    }

    /**
     * 加车
     */
    public static void skuAdd(int saleType, int addType, int goods_id, String store_id, String parent_id, double price, int selectCount) {

    }

    /**
     * 获取上次开始配置信息
     */
    public static void getLastConfig() {
    }

    /**
     * As written this always returns null, so a caller must check the result before reading its
     * fields.
     */
    public static BiDeviceStartResp getDeviceStart() {
        return null;
    }

    /**
     * This also always returns null, so callers need the same check.
     */
    public static BiConfigData getConfig() {
        return null;
    }

    public static void skuBuy(String orderNo, ArrayList<CartItem> cartItems) {

    }

    public static void upLoad() {
    }

    public static void upLoad(List<BiRecordTable> list){

    }
}
