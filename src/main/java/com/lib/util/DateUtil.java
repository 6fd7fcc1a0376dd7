/*
 * Static helpers turn millisecond times and second counts into display strings, many in Chinese,
 * parse fixed date patterns back into milliseconds, and compare times. Each call builds its own
 * SimpleDateFormat in the default time zone, so no formatter is shared between calls. Some "now"
 * helpers read System.currentTimeMillis, while formatRelativeDay, isOverFifteenMinutes and
 * isFuture read a clock from Logger. Most parsers swallow errors and return 0, "" or false.
 */
package com.lib.util;

import android.app.AlarmManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import com.lib.service.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * 时间工具类
 */
public class DateUtil {
	
	public final static int FORMAT_FULL = 1;
	public final static int FORMAT_SHORT = 2;
	private static long MILLIS_PER_MINUTE = DateUtils.MINUTE_IN_MILLIS;
    private static long MILLIS_PER_HOUR = MILLIS_PER_MINUTE * 60;
    private static long MILLIS_PER_DAY = MILLIS_PER_HOUR * 24;
	
	// 	FORMAT_FULL , 格式为：01:05:30,00:01:00
	//  FORMAT_SHORT , 格式为：05:30,01:00
	public static String formatClock(int time, int second){
		// Negative input is clamped to 0. Hours are not wrapped at 24, so 3930 s gives "01:05:30"
		// and 90000 s gives "25:00:00". Only FORMAT_SHORT with zero hours drops the hour field, so
		// 330 s gives "05:30".
		if (second<0) second=0;
		int sec = second%60;
		int min = (second/60)%60;
		int hour = second / 3600;
		String clock = null;
		if (hour==0 && FORMAT_SHORT==time)
			clock = String.format("%02d:%02d", min, sec);
		else
			clock = String.format("%02d:%02d:%02d",
									hour, min, sec);
		return clock;
	}

	public static String formatChineseDuration(int second) {
		// Under one minute the raw seconds are returned, and negative values pass through
		// unchanged.
		if (second < 60) {
			return second + "秒";
		}
		int sec = second % 60;
		int min = (second / 60) % 60;
		int hour = second / 3600;
		String clock = null;
		// When there are hours, seconds always appear, so 3660 s gives "1小时1分0秒". Zero minutes
		// drops the minute part, so 3605 s gives "1小时5秒".
		if (hour > 0) {
			if (min > 0) {
				clock = String
						.format("%d小时%d分%d秒",
								hour, min, sec);
			} else {
				clock = String
						.format("%d小时%d秒",
								hour, sec);
			}
		} else {
			// Below an hour, 120 s gives "2分钟" and 125 s gives "2分5秒".
			if (sec == 0) {
				clock = min + "分钟";
			} else {
				clock = String.format(
						"%d分%d秒", min, sec);
			}
		}
		return clock;
	}

	public static String formatChineseHourMinute(long second) {
		SimpleDateFormat fmt = new SimpleDateFormat("HH点mm分");
		// The argument is used as milliseconds since the epoch.
		Date date = new Date(second);

		return fmt.format(date);
	}

	public static String getCurrentTimeString() {
		Calendar currTime = Calendar.getInstance();
		currTime.setTimeInMillis(System.currentTimeMillis());
		SimpleDateFormat fmt = new SimpleDateFormat("HH:mm:ss");

		return fmt.format(currTime.getTime());
	}

	public static String getDateTimeNow() {
		return DateFormat.format("yyyy-MM-dd kk:mm:ss", System.currentTimeMillis()).toString();
	}

	public static String getCompactDateTime() {
		return DateFormat.format("yyyyMMddkkmmss", System.currentTimeMillis()).toString();
	}

	public static String getDateToday() {
		return DateFormat.format("yyyy-MM-dd", System.currentTimeMillis()).toString();
	}

	public static String formatNow(String format) {
		return DateFormat.format(format, System.currentTimeMillis()).toString();
	}

	public static Date toDate(long currentTimeMillis) {
		return new Date(currentTimeMillis);
	}

	private static Map<Integer, String> WEEKDAY_NAMES = null;

	public static String getWeekdayName(int diff) {
		Calendar calendar = getCalendar(System.currentTimeMillis());
		// diff shifts today by whole days, so 0 is today and -1 is yesterday.
		calendar.add(Calendar.DAY_OF_YEAR, diff);

		// The map is built on the first call and then reused. It is keyed by Calendar's day
		// constants, which are what DAY_OF_WEEK returns.
		if (WEEKDAY_NAMES == null) {
			WEEKDAY_NAMES = new HashMap<>();
			WEEKDAY_NAMES.put(Calendar.MONDAY, "周一");
			WEEKDAY_NAMES.put(Calendar.TUESDAY, "周二");
			WEEKDAY_NAMES.put(Calendar.WEDNESDAY, "周三");
			WEEKDAY_NAMES.put(Calendar.THURSDAY, "周四");
			WEEKDAY_NAMES.put(Calendar.FRIDAY, "周五");
			WEEKDAY_NAMES.put(Calendar.SATURDAY, "周六");
			WEEKDAY_NAMES.put(Calendar.SUNDAY, "周日");
		}

		int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
		return WEEKDAY_NAMES.get(dayOfWeek);
	}

	public static Calendar getCalendar(long millis) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(millis);
		return calendar;
	}

	/**
	 * 格式化时间
	 * 
	 * @param millis 时间毫秒   例：new Date().getTime()
	 * @param formatStr "yyyy-MM-dd HH:mm" /"MM-dd HH:mm" / "yyyyMMdd"
	 */
	public static String formatDate(Long millis, String formatStr) {
		if (TextUtils.isEmpty(formatStr)) {
			return "";
		}
		SimpleDateFormat format = new SimpleDateFormat(formatStr);
		// millis is unboxed here, so a null Long throws NullPointerException.
		return format.format(new Date(millis));
	}

	public static long parseDateMillis(String text) {
		// Returns 0 when the text does not match "yyyy-MM-dd".
		long mills = 0;
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			Date date = format.parse(text);
			mills = date.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return mills;
	}

	public static long parseDateTimeMillis(String text) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");

		long mills = 0;
		try {
			Date date = format.parse(text);
			mills = date.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return mills;
	}

	/**
	 * Unlike parseDateTimeMillis, a mismatch here propagates as ParseException instead of
	 * returning 0.
	 */
	public static long parseDateTimeStrict(String value) throws ParseException {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");

		Date date = format.parse(value);
		return date.getTime();
	}

	public static String formatMonthDay(long millis) {
		SimpleDateFormat fmt = new SimpleDateFormat("MM月dd日");
		Date date = new Date(millis);

		return fmt.format(date);
	}

	public static String formatHourMinute(long millis) {
		SimpleDateFormat fmt = new SimpleDateFormat("HH:mm");
		Date date = new Date(millis);

		return fmt.format(date);
	}

	public static String formatIsoDate(long millis) {
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
		Date date = new Date(millis);

		return fmt.format(date);
	}

	public static String formatDateWithWeekday(long millis) {
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd E");

		Date date = new Date(millis);
		return fmt.format(date);
	}

	public static String formatShortDateTime(String value) {
		if (TextUtils.isEmpty(value)) {
			return "";
		}

		String text = "";

		try {
			SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// A "yyyy-MM-dd HH:mm:ss" text is re-rendered as "M月d日 HH:mm". Any parse error leaves
			// text as "".
			long millis = fmt.parse(value).getTime();

			fmt = new SimpleDateFormat("M月d日 HH:mm");
			text = fmt.format(new Date(millis));
		} catch (Exception ignored) {
		}
		return text;
	}

	public static boolean isOverFifteenMinutes(String value) {
		if (TextUtils.isEmpty(value)) {
			return false;
		}
		try {
			SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			long physicalLength = fmt.parse(value).getTime();
			long currentTime = Logger.getTimer().currentTimeMillis();
			long diff = physicalLength - currentTime;

			// Minutes are floored, so a time 15 min 59 s ahead gives 15 and returns false, while
			// 16 min ahead returns true. Times in the past always return false.
			if (diff > 0 && (diff / 1000 / 60) > 15) {
				return true;
			} else {
				return false;
			}
		} catch (Exception ignored) {
			return false;
		}
	}

	public static String formatWithPattern(long millis, String pattern) {
		if (TextUtils.isEmpty(pattern)) {
			pattern = "yyyy-MM-dd HH:mm:ss";
		}

		// An invalid pattern throws from this constructor, which is outside the try. Only
		// formatting errors give "".
		SimpleDateFormat fmt = new SimpleDateFormat(pattern);
		String text = "";

		try {
			text = fmt.format(new Date(millis));
		} catch (Exception ignore) {
		}
		return text;
	}

	public static long getServerDayStartMillis() {
		long currentMillis = Logger.getTimer().currentTimeMillis();
		// Floors the timer's time, shifted by the zone's raw offset, to a local day boundary.
		// Daylight saving is not applied. At +8h the result is 16:00 UTC, which is 00:00 local.
		long rawOffset = TimeZone.getDefault().getRawOffset();
		long startMillis = (currentMillis + rawOffset) / AlarmManager.INTERVAL_DAY * AlarmManager.INTERVAL_DAY;
		startMillis -= rawOffset;
		return startMillis;
	}

	public static String formatRelativeDay(long millis) {
		// The ranges are measured from the start of the Logger clock's local day: [0, 1 day) is
		// today, [1, 2 days) is tomorrow and [-1 day, 0) is yesterday. A time 3 hours after that
		// midnight gives "今天", and one 30 hours after gives "明天".
		long diff = millis - getServerDayStartMillis();

		String day;
		// 当天
		if (diff >= 0 && diff < AlarmManager.INTERVAL_DAY) {
			day = "今天";
		}
		// 明天
		else if (diff >= AlarmManager.INTERVAL_DAY && diff < AlarmManager.INTERVAL_DAY * 2) {
			day = "明天";
		}
		// 昨天
		else if (diff >= 0 - AlarmManager.INTERVAL_DAY && diff < 0) {
			day = "昨天";
		}
		// 其他日期
		else {
			SimpleDateFormat fmt = new SimpleDateFormat("MM月dd日");
			day = fmt.format(new Date(millis));
		}

		return day;
	}

	public static String getWeekdayChinese(long millis) {
		String[] dayOfWeeks = new String[] { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date(millis));

		// 当天周几索引
		int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
		// DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting one indexes the array starting at
		// "周日".
		return dayOfWeeks[dayOfWeek - 1 >= 0 ? dayOfWeek - 1 : 0];
	}

	public static long parseDateTimeParts(String date, String time) {
		long millis = 0;

		try {
			// The two parts are joined with one space and together must match "yyyy-MM-dd HH:mm".
			// On failure the error is logged with an empty tag and 0 is returned.
			String text = date + " " + time;
			Date now = new Date();

			SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			millis = fmt.parse(text).getTime();
		} catch (Exception ex) {
			Logger.getLogger().log("", "" + ex.toString());
		}

		return millis;
	}

	/**
	 * 获得“**天、**小时、**分”的时间格式，例如：20天前更新、 16小时前更新、  45分钟前更新；超过30天返回空串
	 *
	 * @param timeMillis 原始的毫秒数时间，例如基于System.currentTimeMillis()实现的
	 */
	public static String formatTimeAgo(long timeMillis){
		long time = System.currentTimeMillis() - timeMillis;
		// Zero or future times report "1分钟前更新".
		if(time<=  0){
			return "1分钟前更新";
		}

		String result = "";
		// Each unit is floored, so 30 s gives "0分钟前更新" and 90 min gives "1小时前更新". 31 or more whole
		// days returns "", so 30 days 23 h still shows "30天前更新".
		if(time < MILLIS_PER_HOUR){//一小时以内
			result =   Integer.toString((int)(time / MILLIS_PER_MINUTE)) + "分钟" ;
		}else if(time < MILLIS_PER_DAY){//一小时大于等于一小时，一天小于一天
			result =   Integer.toString((int)(time / MILLIS_PER_HOUR)) + "小时";
		}else{
			int days = (int) (time/ MILLIS_PER_DAY);
			if(days >= 31){
				return "";
			}
			result =   Integer.toString((int)(time / MILLIS_PER_DAY)) + "天";
		}
		return result + "前更新";
	}

	public static String formatTimeOnly(long millis) {
		SimpleDateFormat fmt = new SimpleDateFormat("HH:mm");
		return fmt.format(new Date(millis));
	}

	public static boolean isTimeBefore(String time, String time2) {
		boolean before = false;
		// Both values are parsed as "HH:mm" on the same base day, so only clock times are
		// compared. Equal times or a parse failure give false.
		try {
			//如果想比较日期则写成"yyyy-MM-dd"就可以了
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
			//将字符串形式的时间转化为Date类型的时间
			Date dateTime = sdf.parse(time);

			Date now = sdf.parse(time2);
			//将第一个时间和第二个时间比较
			if (dateTime.before(now)) {//如果第一个时间更早，则返回true
				before = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return before;
	}

	public static String format(long millis, String pattern) {
		return formatWithPattern(millis, pattern);
	}

	/** The clock time "HH:mm" of the millis. */
	public static String formatTime(long millis) {
		// A primitive long argument resolves to this overload and a boxed Long to the next one.
		// The same number therefore comes out as "HH:mm" or as time-ago text, depending on its
		// static type.
		return formatTimeOnly(millis);
	}

	/** How long ago an update at the boxed millis was, e.g. "5分钟前更新". */
	public static String formatTime(Long millis) {
		return formatTimeAgo(millis);
	}

	public static boolean isBefore(String time, String time2) {
		return isTimeBefore(time, time2);
	}

	public static boolean isEarlier(String time, String time2) {
		return isTimeBefore(time, time2);
	}

	/** Whether the "yyyy-MM-dd HH:mm" time is still ahead of the app clock. */
	public static boolean isFuture(String time) {
		// An unparseable text becomes 0 before the comparison.
		return parseDateTimeMillis(time) > Logger.getInstance().getCurrentTime();
	}
}
