/*
 * Date helpers for the baby pages: today's date as a yyyy-MM-dd string, and the span between two
 * such dates as age text in years and months, plus an item click callback interface.
 */
package com.app.ucenter.baby.util;

import android.text.TextUtils;
import android.view.View;

import com.lib.service.Logger;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class DateUtil {

    /**
     * 获取当前的日期
     */
    public static String getToday() {
        // Uses the device's default locale with the same year-month-day pattern that getAgeText
        // splits on "-".
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date date = new Date(System.currentTimeMillis());
        return sdf.format(date);
    }

    /**
     * 计算年龄
     */
    public static String getAgeText(String startDate, String endDate) {
        // Empty text is returned when either date is empty or has fewer than three "-" parts, and
        // a part that is not a number makes Integer.valueOf throw.
        String result = "";
        if (TextUtils.isEmpty(startDate) || TextUtils.isEmpty(endDate)) {
            return result;
        }

        String[] startArr = startDate.split("-");
        String[] endArr = endDate.split("-");

        if (startArr.length < 3 || endArr.length < 3) {
            return result;
        }
        // 结束日期减开始日期
        Calendar d1 = new GregorianCalendar(
                Integer.valueOf(startArr[0]), Integer.valueOf(startArr[1]) - 1,
                Integer.valueOf(startArr[2]));
        Calendar d2 = new GregorianCalendar(Integer.valueOf(endArr[0]),
                Integer.valueOf(endArr[1]) - 1, Integer.valueOf(endArr[2]));
        // 下面是关键代码
        int dayOfMonth = d2.get(Calendar.DAY_OF_MONTH)
                - d1.get(Calendar.DAY_OF_MONTH);
        int month = d2.get(Calendar.MONTH) - d1.get(Calendar.MONTH);
        int year = d2.get(Calendar.YEAR) - d1.get(Calendar.YEAR);
        // A negative day borrows a month of the length before the end month: 2020-01-15 to
        // 2020-03-10 gives day -5 and month 2, then month 1 and day -5+29 = 24.
        if (dayOfMonth < 0) {
            month -= 1;
            d2.add(Calendar.MONTH, -1);// 得出上一个月的
            dayOfMonth += d2.getActualMaximum(Calendar.DAY_OF_MONTH);
        }
        // A negative month borrows a year: 2019-11-01 to 2020-02-01 gives month 1-10 = -9, which
        // becomes 3 with year 0, so the text is "3个月".
        if (month < 0) {
            month = (month + 12) % 12;
            year--;
        }
        Logger.getInstance().log("BabyManagerModel-->", "年龄：" + year + "岁" + month + "月" + dayOfMonth + "天");
        StringBuffer buff = new StringBuffer();
        // Years appear only when positive while months always appear, even as 0, and days are only
        // logged.
        if (year > 0) {
            buff.append(year + "岁");
        }
        return buff.append(month + "个月").toString();
    }

    /**
     * 条目点击监听
     */
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

}
