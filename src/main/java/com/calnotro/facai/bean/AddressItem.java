/*
 * Holds one delivery address and checks it before use. The two setters split a dash-joined
 * province, city and district string into the separate ID and name fields, which hasEmpty later
 * checks. Identity for equals is SysNo alone.
 */
package com.calnotro.facai.bean;

import android.text.TextUtils;

import com.calnotro.facai.utils.PhoneUtils;
import com.calnotro.facai.utils.ToastUtils;

import java.io.Serializable;

public class AddressItem implements Serializable {
    private static final long serialVersionUID = -3285934247469522704L;
    public String Address;
    public int Auditor;
    public String City;
    public String CityId;
    public String District;
    public String DistrictId;
    public boolean IsDefault;
    public String PCDCode;
    public String PCDDescription;
    public String Province;
    public String ProvinceId;
    public String ReceiverMobile;
    public String ReceiverName;
    public int SysNo;

    public boolean enable() {
        return Auditor == 1;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null)
            return false;
        // Two addresses are equal when their SysNo values match; any non-null argument is cast to
        // AddressItem.
        return SysNo == ((AddressItem) o).SysNo;
    }

    /**
     * Checks run in order and stop at the first failure, which shows one toast and returns true;
     * false means every check passed.
     */
    public boolean hasEmpty() {
        if (TextUtils.isEmpty(ReceiverName)) {
            ToastUtils.showToast("请填写收货人");
            return true;
        }
        // A number passes if it matches either the mobile or the landline format.
        if (!PhoneUtils.isMobile(ReceiverMobile) && !PhoneUtils.isTelephone(ReceiverMobile)) {
            ToastUtils.showToast("请填写正确的手机号");
            return true;
        }
        if (TextUtils.isEmpty(DistrictId) || TextUtils.isEmpty(District)) {
            ToastUtils.showToast("请选择地区");
            return true;
        }
        if (TextUtils.isEmpty(Address)) {
            ToastUtils.showToast("请填写地址");
            return true;
        }
        return false;
    }

    public void setPCDCode(String s) {
        PCDCode = s;
        if (!TextUtils.isEmpty(s)) {
            // For example "11-1101-110101" gives ProvinceId "11", CityId "1101" and DistrictId
            // "110101"; any other part count leaves the three IDs unchanged while PCDCode is still
            // stored.
            String arr[] = s.split("-");
            if (arr.length == 3) {
                ProvinceId = arr[0];
                CityId = arr[1];
                DistrictId = arr[2];
            }
        }
    }

    public void setPCDDescription(String s) {
        PCDDescription = s;
        if (!TextUtils.isEmpty(s)) {
            String arr[] = s.split("-");
            if (arr.length == 3) {
                Province = arr[0];
                City = arr[1];
                District = arr[2];
            }
        }
    }

    @Override
    public String toString() {
        // Names are joined with no separator, and a null part prints as "null".
        return Province + City + District;
    }
}
