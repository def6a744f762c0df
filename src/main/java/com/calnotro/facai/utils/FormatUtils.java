/*
 * Converts between date strings, epoch seconds and Date or Calendar values, formats numbers as
 * fixed two-decimal or two-digit text, and pulls digit codes or an 11-digit number starting with 1
 * out of free text. The three formatter fields are shared and reused by several methods, while the
 * other date methods build a fresh SimpleDateFormat on each call. Parse failures fall back instead
 * of throwing: parseDate returns the current time and formatTimestamp returns an empty string.
 */
package com.calnotro.facai.utils;

import android.text.TextUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FormatUtils {

    /**
     * Always prints two decimals and at least one integer digit: 3.456 gives "3.46" and 0.5 gives
     * "0.50".
     */
    public static final DecimalFormat decimalFormat = new DecimalFormat("######0.00");
    /**
     * Pads to at least two digits: 7 gives "07", while 123 stays "123".
     */
    public static final DecimalFormat twoDigitFormat = new DecimalFormat("00");
    public static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Removes only spaces, newlines and tabs; other whitespace such as carriage returns is kept.
     */
    public static String removeWhitespace(String s) {
        return s.replace(" ", "").replace("\n", "").replace("\t", "");
    }

    /**
     * Inherits parseDate's fallback, so an unparseable string yields a Calendar set to now.
     */
    public static Calendar parseCalendar(String timer) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(parseDate(timer));
        return cal;
    }

    /**
     * Expects "yyyy-MM-dd HH:mm:ss"; any exception is logged and the current time is returned, so
     * callers cannot tell a bad string from the present moment.
     */
    public static Date parseDate(String timer) {
        Date date;
        try {
            date = dateTimeFormat.parse(timer);
        } catch (Exception e) {
            e.printStackTrace();
            date = new Date();
        }
        return date;
    }

    public static String formatChineseDateTime(Date date) {
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy年MM月dd日HH时");
        return fmt.format(date);
    }

    public static String formatDateMinute(Date date) {
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return fmt.format(date);
    }
    /**
     * Takes epoch seconds and multiplies by 1000 for Date, so 1 becomes 1000 ms; the output has no
     * year.
     */
    public static String formatShortDateTime(long timer){
        Date date = new Date(timer * 1000);
        SimpleDateFormat fmt = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
        return fmt.format(date);
    }

    /**
     * Reads time as a decimal count of seconds; a non-numeric string is logged and gives "".
     */
    public static String formatTimestamp(String time) {
        try {
            return  formatShortDateTime(Long.parseLong(time));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    
    public static String formatTodayChinese(){
        Date date = new Date();
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy年MM月dd日");
        return fmt.format(date);
    }
    /**
     * Unlike formatTimestamp, a non-numeric string throws NumberFormatException here.
     */
    public static String formatDateFromSeconds(String second) {
        Long androidTime = Long.parseLong(second) * 1000;
        Date date = new Date(androidTime);
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
        return fmt.format(date);
    }

    public static String padTwoDigits(int i) {
        return twoDigitFormat.format(i);
    }

    /**
     * Adds one space on each side: 5 gives " 05 ".
     */
    public static String padWithSpaces(int i) {
        return " " + twoDigitFormat.format(i) + " ";
    }

    public static String formatDecimal(double cash) {
        return decimalFormat.format(cash);
    }

    /**
     * Prefixes a yuan sign to the two-decimal text: 12.5 gives "¥12.50".
     */
    public static String formatYuan(double cash) {
        return "¥" + decimalFormat.format(cash);
    }

    /**
     * Returns null for empty input or text without the fixed marker string; otherwise it returns
     * the first four consecutive digits, which may sit inside a longer number, so "...123456"
     * gives "1234".
     */
    public static String extractYearCode(String content) {
        String regex;
        String code = null;
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        if (content.contains("星河布艺")) {
            regex = "[0-9]{4}";
            Pattern p = Pattern.compile(regex);
            Matcher m = p.matcher(content);
            if (m.find()) {
                code = m.group();
            }
        }
        return code;
    }

    /**
     * Works like extractYearCode but needs six consecutive digits; a shorter digit run gives null.
     */
    public static String extractSixDigitCode(String content) {
        String regex;
        String code = null;
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        if (content.contains("星河布艺")) {
            regex = "[0-9]{6}";
            Pattern p = Pattern.compile(regex);
            Matcher m = p.matcher(content);
            if (m.find()) {
                code = m.group();
            }
        }
        return code;
    }


    /**
     * Needs no marker and checks no word boundaries, so the first 1 followed by ten digits is
     * taken even from a longer digit run.
     */
    public static String extractPhoneNumber(String content) {
        String regex;
        String phone = null;
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        regex = "1[0-9]{10}";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(content);
        if (m.find()) {
            phone = m.group();
        }
        return phone;
    }
}
