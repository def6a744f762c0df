/*
 * Home seckill block: a caption, the items, a countdown type and the seconds left.
 */
package com.calnotro.facai.bean;

import java.util.ArrayList;

public class HomeSeckill {
    public String index_second_kill_word;
    public ArrayList<HomeSeckillItem> items;
    public int second_kill_type;// 1距结束, 其它距开始
    public long second_kill_time_left;// 秒

    /**
     * One seckill item: its image and seckill price.
     */
    public static class HomeSeckillItem {
        public String ImgUrl;
        public double SecKillPrice;
    }
}
