/*
 * Converts between epoch values in milliseconds (every `long` passed to `new Date`, whatever its
 * name says) and display or request strings, and parses date strings back to seconds. Some methods
 * format in the JVM default zone. Others add a device offset given in seconds and then format in
 * UTC, so the UTC fields show the device's wall clock. `getAppTimeDiff` supplies the app-side
 * offset that `formatDateInDeviceTimeZone` and `parseCalendarToTimestampSeconds` subtract or add.
 * Each call builds its own `SimpleDateFormat`, so no formatter is shared between threads.
 */
package cn.sylato.util;

import android.content.Context;
import android.provider.Settings;

import androidx.annotation.RequiresApi;

import cn.sylato.UBell.R;
import cn.sylato.UbiaApplication;

import com.blankj.utilcode.util.LogUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtil {
	//获取APP当前语言环境下得当前时分
	public static String formatToDeviceTimeZoneHHmm(Context context,long timeSecond) {
		String timeStyleHHmm = "";
		// `Date` takes milliseconds, so `timeSecond` must already be in ms, and the result uses
		// the default zone.
		Date getUTCDate = new Date(timeSecond);
		if(is24Hour(context)){
			timeStyleHHmm = "HH:mm";
		}else{
			timeStyleHHmm = "hh:mm";
		}
		SimpleDateFormat dateFormat2 = new SimpleDateFormat( timeStyleHHmm);
		return dateFormat2.format(getUTCDate);
	}
	
	//获取设备时区当前得时分
	public static String formatToDeviceTimeZoneHHmm(Context context,long timeSecond,int isDayLightSaving) {
		String timeStyleHHmm = "";
		Locale locale = new Locale("en");
		// The offset is in seconds; the `1000L` keeps the product in `long`. For example,
		// `timeSecond` 0 with an offset of 28800 formats as "08:00".
		long currentTimeSecond = timeSecond+isDayLightSaving*1000L;//设备最新校准时间
		Date getUTCDate = new Date(currentTimeSecond);
		if(is24Hour(context)){
			timeStyleHHmm = "HH:mm";
		}else{
			timeStyleHHmm = "hh:mm a";
		}
		SimpleDateFormat dateFormat2 = new SimpleDateFormat( timeStyleHHmm,locale);
		// Forcing UTC stops the default zone from adding its own offset on top of the one added
		// above.
		dateFormat2.setTimeZone(TimeZone.getTimeZone("UTC"));
		return dateFormat2.format(getUTCDate);
	}
	public static  String formatToDeviceTimeZoneHHmm(Context context,long timeSecond,int isDayLightSaving,int deviceModel) {
		// This overload uses the device's 12/24-hour code instead of the phone setting and never
		// shows seconds.
		return formatToDeviceTimeZoneTime(timeSecond,isDayLightSaving,deviceModel,false);
	}
	
	public static  String formatDateInDeviceTimeZone(long currentTimeSecond,int isDst) {
		long appTimeDiff = DateUtil.getAppTimeDiff()*1000L;
		long deviceTimeDiff = isDst*1000L;
		Locale locale = new Locale("en");
		// Outside daylight time the default-zone formatting adds back exactly `getAppTimeDiff`, so
		// only the device offset remains. For example, with an app at UTC+8 and `isDst` 3600, the
		// printed date is the UTC date one hour later.
		Date date = new Date(currentTimeSecond-appTimeDiff + deviceTimeDiff);
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd",locale);
		return dateFormat.format(date);
	}

	
	//将时间戳转换成http请求参数时间格式
	public static String formatHttpParamStyle(long timeSecond) {
		Date getUTCDate = new Date(timeSecond);
		// This formats in the default zone, with `T` as a literal separator, e.g.
		// "20240101T093000".
		SimpleDateFormat dateFormat2 = new SimpleDateFormat( "yyyyMMdd'T'HHmmss");
		return dateFormat2.format(getUTCDate);
	}
	
	//获取普通时间格式 (小时：分钟：秒)->00：00：00
	public static String formatNormalTimeStyle(long timeSecond) {
		Date getUTCDate = new Date(timeSecond);
		SimpleDateFormat dateFormat2 = new SimpleDateFormat( "HH:mm:ss");
		return dateFormat2.format(getUTCDate);
	}
	
	//把手机本地时间转换成云存储日期格式
	public static long formatToCloudSaveDateStyleMs(String timeSecond){
		Locale locale = new Locale("en");
		SimpleDateFormat ft = new SimpleDateFormat ("yyyy-MM-dd",locale);
		// `ms` stays 0 when parsing fails, so the method then returns 0. Parsing uses the default
		// zone, which gives local midnight.
		long ms = 0;
		try {
			Date date = ft.parse(timeSecond);
			ms = date.getTime();
		} catch (Exception e) {
			e.printStackTrace();
		}
		LogUtils.dTag("guo..", "formatToCloudSaveDateStyleMs:"+ms);
		return ms/1000;
	}

	//将时间戳转换成事件日期格式 yyyy-MM-dd
	public static String formatToEventDateStyle(long timeSecond) {
		Locale locale = new Locale("en");
		Date date = new Date(timeSecond);
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd",locale);
		return dateFormat.format(date);
	}

	//当前UTC时间加上时差（秒）后的事件日期格式 yyyy-MM-dd
	public static String formatToEventDateStyleForDiff(int timeDiff) {
		Locale locale = new Locale("en");
		Date date = new Date(UbiaUtil.getUtcTimeMs() + timeDiff*1000);
		LogUtils.dTag("DateUtil", "formatToEventDateStyle()  getUtcTimeMs()="+UbiaUtil.getUtcTimeMs());
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd",locale);
		return dateFormat.format(date);
	}

	//获取指定时区的当前日期 yyyy-MM-dd
	public static String formatToEventDateStyleGMT(String timeZoneId) {
		Locale locale = new Locale("en");
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd",locale);
		// `TimeZone.getTimeZone` falls back to GMT for an ID it does not recognise.
		dateFormat.setTimeZone(TimeZone.getTimeZone(timeZoneId));
		return dateFormat.format(new Date());
	}

	//将时间戳转换成事件文件名格式 yyyyMMdd_HHmmss
	public static String formatToEventFileName(long timeSecond) {
		Date date = new Date(timeSecond);
		// The value is taken as milliseconds and formatted in the default zone, e.g.
		// "20240101_093000".
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
		return dateFormat.format(date);
	}
		

	//获取设备时区当前得时分
	public static  String formatToDeviceTimeZoneTime(long timeSecond,int isDayLightSaving,int deviceModel,boolean hasSecond){
		Locale locale = new Locale("en");
		long currentTimeSecond = timeSecond+isDayLightSaving*1000L;//设备最新校准时间
		Date getUTCDate = new Date(currentTimeSecond);
		// The 12/24-hour choice comes from the device's model code, not from the phone's setting.
		if(isDevice24Hour(deviceModel)){
			String timeStyleHHmm = hasSecond?"HH:mm:ss":"HH:mm";
			SimpleDateFormat dateFormat2 = new SimpleDateFormat( timeStyleHHmm,locale);
			dateFormat2.setTimeZone(TimeZone.getTimeZone("UTC"));
			return dateFormat2.format(getUTCDate);
		}else{
			// The fields are read in UTC so that they match the offset-shifted instant built
			// above.
			Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"), locale);
			calendar.setTime(getUTCDate);
			int hour24 = calendar.get(Calendar.HOUR_OF_DAY);
			// Maps 13 to 1, 12 to 12 and 0 to 12, so midnight prints "12:05 AM".
			int hour = hour24 == 0?12:(hour24 -1)%12 + 1;
			int minute = calendar.get(Calendar.MINUTE);
			int second = calendar.get(Calendar.SECOND);
			// `AM_PM` is 0 for hours 0 to 11. The marker is always English, whatever the phone's
			// language.
			boolean isAM = calendar.get(Calendar.AM_PM) == 0;
			String timeStyle = isAM?"AM":"PM";
			// For example, 13:05:09 UTC with `hasSecond` false gives "01:05 PM".
			return hasSecond?String.format(locale, "%02d:%02d:%02d %s", hour,minute,second,timeStyle):String.format(locale, "%02d:%02d %s", hour,minute,timeStyle);
		}
	}
	
	
	/**
	 * 
	 * @param dm24 (一般情况下0：24小时制，1：12小时制，个别国内国外月光值2：24小时制，3：12小时制)
	 * @return
	 */
	public static boolean isDevice24Hour(int dm24){
		// Only 0 and 2 count as 24-hour; any other value, including negatives, gives 12-hour
		// output.
		if( dm24 == 0 ||dm24 == 2){
			return true;
		}else{
			return false;
		}
	}
	
		@RequiresApi
		public static String timestampToDateTimeNew(long timestamp){
			try {
				// The input is seconds, not milliseconds. A value outside the `Instant` range
				// throws, and the method then returns an empty string.
				Instant instant = Instant.ofEpochSecond(timestamp);
				LocalDateTime localDateTime = LocalDateTime.ofInstant(instant, ZoneId.of("UTC"));
				DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
				return localDateTime.format(formatter);
			}catch (Exception e){
				e.printStackTrace();
			}
			return "";
		}

	public  static String getAPM(Context context,long createTime) {
		String dateStampStr = "";
		if (context != null) {
			dateStampStr = context.getString(R.string.comm_am);
		}
		boolean is24HourFormat = true;
		// This reads the system setting directly rather than through `is24Hour`; a missing (null)
		// setting counts as 24-hour and gives "".
		String timeFormatSetting = Settings.System.getString(context.getContentResolver(), Settings.System.TIME_12_24);
		if (timeFormatSetting == null || timeFormatSetting.equals("24")) {
			is24HourFormat = true;
		} else {
			is24HourFormat = false;
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(createTime);
		// The hour is taken from the default zone, and the text comes from the app's localized
		// AM/PM resources.
		int amPm = calendar.get(Calendar.AM_PM);
		if (is24HourFormat){
			return "";
		}else{
			if (amPm == calendar.AM) {
				return dateStampStr;
			} else {
				if (context != null) {
					dateStampStr = context.getString(R.string.comm_pm);
				}
				return dateStampStr;
			}
		}
	}


	/**
	 *
	 * @param timeSecond
	 * (24小时制:yyyy-MM-dd HH:mm:ss)
	 * (12小时制:yyyy-MM-dd 中文AM/PM hh:mm:ss )
	 * @return
	 */
	public static  String formatToNormalStyle(long timeSecond) {
		Locale locale = new Locale("en");
		// In 12-hour mode the AM/PM text is quoted, so it is printed as literal text before the
		// hour rather than read as pattern letters.
		String normalStyle = is24Hour(UbiaApplication.context) ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd '"+ getAPM(UbiaApplication.context, timeSecond) +"' hh:mm:ss";
		Date getUTCDate = new Date(timeSecond);
		SimpleDateFormat dateFormat2 = new SimpleDateFormat(normalStyle, locale);
		return dateFormat2.format(getUTCDate);
	}
	
	// 把日期格式yyyy-mm-dd转换为 UTC时间戳，如果为空，为当前时间。
		public static long parseDateToUtcSeconds(String date) {
			try {
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd",Locale.ENGLISH);
		        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		        // The string is read as UTC midnight, so "1970-01-02" gives 86400. A null or
		        // malformed string returns the current time instead.
		        Date dateL = dateFormat.parse(date);
		        return dateL.getTime()/1000L;
			} catch (Exception e) {
				return System.currentTimeMillis()/1000;
			}
		}

       private static String unitFormat(long i) {
       	String retStr = null;
			// Only 0 to 9 get a leading zero: 5 gives "05", while 123 and -3 are returned
			// unchanged.
			if (i >= 0 && i < 10)

				retStr = "0" + i;

			else

				retStr = "" + i;

			return retStr;
		}
	
		//秒转成字符串时分格式 12:05，不足一小时返回 00:00
		public static String secondToTime(long time) {
			// Going by the arithmetic, `day` holds whole hours and `hour` holds the leftover
			// minutes. For example, 3725 seconds gives "01:02".
			long day = time/3600;
			long hour = time%3600/60;
			if (day > 0) {
				return unitFormat(day)+":"+unitFormat(hour);
			}
			return "00:00";
		}

	/**

	 *
			* @param time 毫秒
	 */
	public static int  getTodayStartTimeOfDeviceTimeZone(long time,int  DstTimeDiff){
		long DstTimeDiffMils = DstTimeDiff*1000L;
		//年、月、日、小时、分钟、秒、毫秒
		long deviceTimeMils = time + DstTimeDiffMils;
		// Example: `time` 90,000,000 ms with offset 3600. The shifted value is 93,600,000, and
		// removing its remainder of 7,200,000 gives 86,400,000. Subtracting the 3,600,000 offset
		// gives 82,800,000, so the method returns 82800, the UTC instant of device midnight.
		long todayStartTime = deviceTimeMils - deviceTimeMils%86400000L - DstTimeDiffMils;
		return (int) (todayStartTime/1000);
	}
	public static long getTodayStartTimeOfApp(){
		//年、月、日、小时、分钟、秒、毫秒
		Calendar  calendar = Calendar.getInstance();
		// This uses the default zone, so the result is local midnight expressed in epoch seconds.
		calendar.set(Calendar.HOUR_OF_DAY,0);
		calendar.set(Calendar.MINUTE,0);
		calendar.set(Calendar.SECOND,0);
		calendar.set(Calendar.MILLISECOND,0);
		return calendar.getTimeInMillis()/1000L;
	}

	//获取 APP当前时区 与 UTC 时间差 单位：秒
	public static int getAppTimeDiff(){
		TimeZone tz = TimeZone.getDefault(); // 默认时区
		// `getOffset` includes daylight saving at the current instant. For example, 7,200,000 ms
		// with `isDaylightTime()` true gives 3600.
		int offsetMillis = tz.getOffset(System.currentTimeMillis()); //毫秒
		int utcSecond = offsetMillis/(1000); //时间秒
		//夏令时 比冬令时 快1小时。 所以把时间换算成冬令时
		if(UbiaUtil.isDaylightTime()){
			utcSecond = utcSecond- 60*60;
		}
		return utcSecond ;//单位为秒
	}

	/**
	 * 判断用户手机是否24小时制
	 * @param context
	 * @return 始终为true（系统的12/24小时设置被读取但不生效）
	 */
	public static  boolean is24Hour(Context context) {
		// A null context is accepted and yields 24-hour without touching settings.
		if (context == null) return true;
		String hour = Settings.System.getString(context.getContentResolver(), Settings.System.TIME_12_24);
		return true;
	}
	/**
	 * 把时间字符串按模板解析，换算成设备时区的时间戳（秒）
	 *
	 * @param timeBuffer 时间字符串
	 * @return 可视的时间戳
	 */
	public static int parseCalendarToTimestampSeconds(String timeBuffer, String Template, int isDayLightSaving) {
		try {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(Template);
			long timeMil =  getAppTimeDiff()*1000L;
			// Parsing happens in the default zone. Adding `getAppTimeDiff` treats the fields as
			// UTC when no daylight shift applies, and subtracting the device offset gives the UTC
			// instant of that wall time on the device.
			long time = simpleDateFormat.parse(timeBuffer).getTime()+timeMil - isDayLightSaving * 1000L ;
			LogUtils.dTag("guo..", "formatToEventDateStyleMs:"+time/1000);
			return (int) (time/1000);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Any failure, including an invalid template or unparseable text, returns 0.
		return 0;
	}
	/**
	 * 时间转换为UTC 时间戳（毫秒）
	 * @return
	 */
	public static long parseToUTCTime(String dateTime) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'T'HHmmss");
		// The zone is fixed at +08:00 regardless of the phone, so "19700101T080000" gives 0.
		// Unparseable text also returns 0.
		sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		long time = 0;
		try {
			Date dt = sdf.parse(dateTime);
			time = dt.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return time;
	}
}
