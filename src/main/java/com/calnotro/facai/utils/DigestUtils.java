package com.calnotro.facai.utils;

import com.blankj.utilcode.util.EncryptUtils;

public class DigestUtils {

    /** Lower-case hex MD5 of the UTF-8 text. */
    public static String md5(String text) {
        return EncryptUtils.encryptMD5ToString(text).toLowerCase();
    }
}
