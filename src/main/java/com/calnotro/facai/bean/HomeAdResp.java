/*
 * Home ads response. Each entry carries its image, link target and option type.
 */
package com.calnotro.facai.bean;

import java.util.ArrayList;

public class HomeAdResp extends CommonResp {
    public ArrayList<HomeAdItem> items;

    public static class HomeAdItem {
        public String content, id, imgUrl, url;
        /**
         * Besides the note, isRepeat is kept as a plain int.
         */
        public int isRepeat, optType;// isRepeat 0只显示一次
        public int sysNO;
    }
}
