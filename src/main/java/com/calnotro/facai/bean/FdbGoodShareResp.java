package com.calnotro.facai.bean;

import com.calnotro.facai.utils.FormatUtils;

import java.util.ArrayList;

public class FdbGoodShareResp {
    public String qrCode;
    public FdbStore merchant;
    public FdbGood goods;
    public ArrayList<String> imgsrc;
    public ArrayList<FdbMark> icon;

    public static class FdbGood {
        public String goods_name;
        public double price;

        /**
         * Text under the poster's QR code: the name, then the price on a second line.
         */
        public String getInfo() {
            return goods_name + "\n¥" + FormatUtils.formatDecimal(price);
        }
    }

    public static class FdbMark {
        public String path, title;
    }

    public static class FdbStore {
        public String title;
    }
}
