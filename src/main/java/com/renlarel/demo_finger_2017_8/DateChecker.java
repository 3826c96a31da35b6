/*
 * Builds a timestamp for the current local time and compares a given timestamp against it, both in
 * the yyyy-MM-dd HH:mm pattern. isExpired parses its argument and the output of formatNow with the
 * same pattern, so the comparison works at minute resolution.
 */
package com.renlarel.demo_finger_2017_8;

import android.text.format.Time;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateChecker {

    private SimpleDateFormat dateFormat = null;

    /**
     * 得到当前时间字符串 格式（yyyy-MM-dd HH:mm）
     */
    public String formatNow() {
        String nowMonth = null;
        String nowDay = null;
        Time t = new Time();
        t.setToNow();
        // Time.month is zero-based, hence the +1; March is stored as 2 and becomes "03".
        nowMonth = padTwoDigits(t.month + 1);
        nowDay = padTwoDigits(t.monthDay);
        String currentDate = padTwoDigits(t.year) + "-" + nowMonth + "-" + nowDay + " "
                + padTwoDigits(t.hour) + ":" + padTwoDigits(t.minute);
        return currentDate;
    }

    /**
     * Adds one leading zero only below 10, so 7 becomes "07" while 31 and 2017 pass through
     * unchanged.
     */
    public String padTwoDigits(int n) {
        String str;
        if (n < 10)
            str = "0" + n;
        else
            str = n + "";
        return str;
    }

    /**
     * 当前时间不晚于给定时间（格式 yyyy-MM-dd HH:mm）时返回 true，解析失败时返回 false
     */
    public boolean isExpired(String effectiveDate) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date expiredDate = null;
        try {
            expiredDate = format.parse(effectiveDate);
            // Going through formatNow drops seconds, so the current time is compared at whole
            // minutes.
            Date now = format.parse(this.formatNow());
            // The difference is now minus the given time in milliseconds; given 12:30 and now
            // 12:29, delta is -60000, so the method returns true.
            long delta = now.getTime() - expiredDate.getTime();
            if (delta <= 0) {
                return true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Reached when delta is positive or when either parse throws.
        return false;
    }
}
