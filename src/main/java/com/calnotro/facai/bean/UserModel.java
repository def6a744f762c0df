/*
 * Logged-in user profile, including account-manager contact and nested store and bargain entries.
 */
package com.calnotro.facai.bean;

public class UserModel {
    public String CusMgName, CusMgPhoneNo;
    public String mobile, BirthDay, HeadPicture, CusMgPhoneSMS, CusMgPic, UserName;
    public int Gender, SysNo, UserLevel;
    public boolean IsAudit, IsDiscount, IsOrder;
    public Store fan;
    public String AfterSale;
    public Bargain kang;//砍价
    public String ShareCode;
    public boolean isBindingWx;
    public String svipTime;

    public boolean showWallet;//是否展示资金账户

    public String getKeFu() {
        StringBuilder builder = new StringBuilder();
        // A null name or phone becomes empty, and the two are joined with no separator, so name
        // "A" and phone "138" give "A138".
        builder.append(CusMgName == null ? "" : CusMgName);
        builder.append(CusMgPhoneNo == null ? "" : CusMgPhoneNo);
        return builder.toString();
    }

    /**
     * Holder with an int and a string, referenced by kang.
     */
    public static class Bargain {
        public int s;
        public String u;
    }

    /**
     * Holder with an int and a string, referenced by fan.
     */
    public static class Store {
        public int s;
        public String u;
    }
}
