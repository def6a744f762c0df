/*
 * Records shopping analytics events (product views, cart adds, order items) as JSON rows in the
 * local bi.db database and uploads them in batches to the BI server. deviceStart posts a session
 * request and caches the reply in SharedPrefs. The no-argument upLoad posts only while that cached
 * session exists and no other upload is in flight. Each record method saves its row and then calls
 * upLoad, so rows saved with no session or during an upload wait in bi.db for a later call. Rows
 * are deleted only after the server returns a correct response.
 */
package com.calnotro.facai.db;

import com.calnotro.facai.bean.CartItem;
import com.calnotro.facai.bean.DetailGoodResp;
import com.calnotro.facai.bean.SeckillDetailResp;

import com.calnotro.facai.App;
import com.calnotro.facai.bean.DataResp;
import com.calnotro.facai.http.BIConfigParams;
import com.calnotro.facai.http.BIDviceStartParams;
import com.calnotro.facai.http.BIStatParams;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.utils.JsonUtils;
import com.calnotro.facai.utils.SharedPrefs;
import com.google.gson.reflect.TypeToken;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

import java.util.ArrayList;
import java.util.List;

/**
 * 埋点
 */
public class BiClient {
    /**
     * SharedPrefs key for the JSON of the last device-start reply; upLoad needs it to be present,
     * and deviceEnd removes it.
     */
    private static final String DEVICESTART_KEY = "bi_deviceStart";
    /**
     * SharedPrefs key for the config JSON; getLastConfig writes it and getConfig reads it back.
     */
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

    /**
     * Every save, findAll and deleteById in this class goes through this config, so all queued
     * events share the single bi.db file.
     */
    private static final DbManager.DaoConfig DB = new DbManager.DaoConfig().setDbName("bi.db");

    /**
     * The session is read synchronously while upLoad builds the request, so removing the key right
     * after does not affect this last batch; later uploads wait until deviceStart caches a new
     * session.
     */
    public static void deviceEnd() {
        upLoad();
        SharedPrefs.removeValue(DEVICESTART_KEY);
    }

    /**
     * 启动时候调用
     */
    public static void deviceStart() {
        // The request body reads App.getUserInfo().SysNo when it is built, so with no user the
        // call returns before building it.
        if (App.getUserInfo() == null) return;
        x.http().post(new BIDviceStartParams(), new EmptyCallback() {
            @Override
            public void onSuccess(String result) {
                // The TypeToken keeps the generic DataResp<BiDeviceStartResp> type for parsing.
                DataResp<BiDeviceStartResp> resp = JsonUtils.fromJson(result, new TypeToken<DataResp<BiDeviceStartResp>>() {
                }.getType());
                // Only a correct reply with data replaces the cached session, and the upload that
                // follows flushes rows queued while no session existed.
                if (resp.isCorrect() && resp.data != null) {
                    SharedPrefs.putValue(DEVICESTART_KEY, JsonUtils.toJson(resp.data));
                    upLoad();
                }
            }
        });
    }

    /**
     * Stores the row as JSON next to its type tag so upLoad(list) can parse it back into the right
     * table class; if the save fails, the error is printed and the event is not queued.
     */
    private static void record(int type, Object row) {
        BiRecordTable record = new BiRecordTable();
        record.type = type;
        record.content = JsonUtils.toJson(row);
        try {
            x.getDb(DB).save(record);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Start and end times are stored exactly as the caller passes them.
     */
    private static BiSkuViewTable view(int saleType, int goodsId, long start, long end) {
        BiSkuViewTable view = new BiSkuViewTable();
        view.sale_type = saleType;
        view.goods_id = goodsId;
        view.start_time = start;
        view.end_time = end;
        return view;
    }

    /**
     * 看详情的时候调用
     *
     * @param saleType   1普通 2秒杀 3组装包 4阶梯价的 销售方式
     */
    public static void skuView(int saleType, long startTime, long endTime, DetailGoodResp detailInfo) {
        // startTime and endTime are the view's start and end, in seconds.
        record(BiRecordTable.TYPE_VIEW, view(saleType, detailInfo.SpuId, startTime, endTime));
        // If an upload is in flight or no session is cached, upLoad returns without posting and
        // this row stays queued for a later call.
        upLoad();
    }

    /**
     * 看秒杀详情的时候调用
     *
     * @param saleType          1普通 2秒杀 3组装包 4阶梯价的 销售方式
     */
    public static void skuView(int saleType, long startTime, long endTime, SeckillDetailResp seckillDetailResp) {
        // Same flow as the other overload, with the goods id taken from getSpuId().
        record(BiRecordTable.TYPE_VIEW, view(saleType, seckillDetailResp.getSpuId(), startTime, endTime));
        upLoad();
    }

    /**
     * 加车
     */
    public static void skuAdd(int saleType, int addType, int goods_id, String sku, String size, double price, int selectCount) {
        // Unlike views, the add time is taken here, in whole seconds: 12345 ms becomes 12.
        BiSkuAddTable add = new BiSkuAddTable();
        add.sale_type = saleType;
        add.add_type = addType;
        add.goods_id = goods_id;
        add.sku = sku;
        add.size = size;
        add.price = price;
        add.qt = selectCount;
        add.time = System.currentTimeMillis() / 1000;
        record(BiRecordTable.TYPE_ADD, add);
        upLoad();
    }

    /**
     * 获取上次开始配置信息
     */
    public static void getLastConfig() {
        // BIConfigBody reads App.getUserInfo().SysNo when it is built, so the call needs a
        // logged-in user.
        if (App.getUserInfo() == null) return;
        x.http().post(new BIConfigParams(), new EmptyCallback() {
            @Override
            public void onSuccess(String result) {
                DataResp<BiConfigData> resp = JsonUtils.fromJson(result, new TypeToken<DataResp<BiConfigData>>() {
                }.getType());
                if (resp.isCorrect() && resp.data != null) {
                    // A reply that is not correct, or has no data, leaves the previously cached
                    // config in place.
                    SharedPrefs.putValue(CONFIG_KEY, JsonUtils.toJson(resp.data));
                }
            }
        });
    }

    /**
     * The session of the last deviceStart, or null before one has answered; a caller must check the
     * result before reading its fields.
     */
    public static BiDeviceStartResp getDeviceStart() {
        return JsonUtils.fromJson((String) SharedPrefs.getValue(DEVICESTART_KEY, ""), BiDeviceStartResp.class);
    }

    /**
     * The config of the last getLastConfig, or null before one has answered; callers need the same check.
     */
    public static BiConfigData getConfig() {
        return JsonUtils.fromJson((String) SharedPrefs.getValue(CONFIG_KEY, ""), BiConfigData.class);
    }

    /**
     * Each cart item becomes its own buy record: toBiLog() is serialized and parsed back as
     * BiSkuBuyTable, so fields carry over by JSON name. One upload attempt follows the whole loop,
     * and an empty list still triggers it for older rows.
     */
    public static void skuBuy(String orderNo, ArrayList<CartItem> cartItems) {
        for (CartItem item : cartItems) {
            BiSkuBuyTable buy = JsonUtils.fromJson(JsonUtils.toJson(item.toBiLog()), BiSkuBuyTable.class);
            buy.order_no = orderNo;
            buy.time = System.currentTimeMillis() / 1000;
            record(BiRecordTable.TYPE_BUY, buy);
        }
        upLoad();
    }

    /**
     * Static flag shared by all callers; set just before a post and cleared in that post's
     * onFinished.
     */
    private static boolean uploading;

    /** Sends the queued records once a device session is known; one upload at a time. */
    public static void upLoad() {
        try {
            // Every queued row of every type is read, so a single request carries the whole
            // backlog.
            List<BiRecordTable> list = x.getDb(DB).findAll(BiRecordTable.class);
            if (!uploading && list != null && !list.isEmpty() && getDeviceStart() != null) upLoad(list);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /** Sends these records in one BIStatParams; they leave the queue when the BI host took them. */
    public static void upLoad(List<BiRecordTable> list){
        // Rows are split by type tag; a row whose tag matches none of the three is sent in no list
        // but is still in list and so is deleted on success.
        ArrayList<BiSkuViewTable> views = new ArrayList<>();
        ArrayList<BiSkuAddTable> adds = new ArrayList<>();
        ArrayList<BiSkuBuyTable> buys = new ArrayList<>();
        for (BiRecordTable record : list) {
            if (record.type == BiRecordTable.TYPE_VIEW) views.add(JsonUtils.fromJson(record.content, BiSkuViewTable.class));
            if (record.type == BiRecordTable.TYPE_ADD) adds.add(JsonUtils.fromJson(record.content, BiSkuAddTable.class));
            if (record.type == BiRecordTable.TYPE_BUY) buys.add(JsonUtils.fromJson(record.content, BiSkuBuyTable.class));
        }
        // Set before the post so that any upLoad() call made while this request runs skips
        // posting.
        uploading = true;
        x.http().post(new BIStatParams(new BIStatParams.BiStatData(views, adds, buys)), new EmptyCallback() {
            @Override
            public void onFinished() {
                // onFinished follows both success and error, so the flag clears either way; after
                // an error the rows remain in bi.db for the next attempt.
                uploading = false;
            }

            @Override
            public void onSuccess(String result) {
                // A response that is not correct leaves every sent row queued.
                if (!JsonUtils.fromJson(result, DataResp.class).isCorrect()) return;
                try {
                    // Only the rows that were sent are deleted by id; rows saved while the request
                    // was running are not in list and stay queued.
                    for (BiRecordTable record : list) x.getDb(DB).deleteById(BiRecordTable.class, record.id);
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
