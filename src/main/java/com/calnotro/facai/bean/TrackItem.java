/*
 * Courier company entry for a letter-indexed list. first_letter drives grouping, while company is
 * both display text and search target. The is_valid and is_recommend codes stay private behind
 * boolean accessors.
 */
package com.calnotro.facai.bean;

import com.mcxtzhang.indexlib.IndexBar.bean.BaseIndexPinyinBean;

import java.io.Serializable;

public class TrackItem extends BaseIndexPinyinBean implements Serializable {
    private static final long serialVersionUID = -6994343177879640798L;
    public String company, code, last, first_letter;
    @Override
    public String toString() {
        // Trims the company name; company must not be null.
        return company.trim();
    }

    public int id;
    private int is_valid, is_recommend;
    public boolean isReceiverPay;
    public int type, mode;
    public double exp_fee;

    public boolean canCheck() {
        return is_valid == 1;
    }

    @Override
    public String getBaseIndexPinyin() {
        // first_letter is used as pinyin, index tag and suspension tag alike, so entries group by
        // that letter as received.
        return first_letter;
    }

    @Override
    public String getBaseIndexTag() {
        return first_letter;
    }
    @Override
    public boolean isNeedToPinyin() {
        // Returns false because the letter is already supplied and needs no conversion.
        return false;
    }
    @Override
    public boolean isShowSuspension() {
        return true;
    }
    @Override
    public String getSuspensionTag() {
        return first_letter;
    }

    @Override
    public String getTarget() {
        return company;
    }

    public boolean isRecommend() {
        // Recommended only when the code is exactly 1.
        return is_recommend == 1;
    }
}
