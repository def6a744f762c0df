/*
 * Checks the shape of mobile and landline numbers and of 15- or 18-character ID card numbers with
 * utilcode RegexUtils patterns; each method returns whether text matches.
 */
package com.calnotro.facai.utils;

import com.blankj.utilcode.util.RegexUtils;

public class PhoneUtils {

    /** 11 digits starting with 1. */
    public static boolean isMobile(String text) {
        return RegexUtils.isMobileSimple(text);
    }

    /** Landline, e.g. 0571-88888888. */
    public static boolean isTelephone(String text) {
        return RegexUtils.isTel(text);
    }

    public static boolean isIdCard18(String text) {
        return RegexUtils.isIDCard18(text);
    }

    public static boolean isIdCard15(String text) {
        return RegexUtils.isIDCard15(text);
    }
}
