/*
 * Static helpers for an Android camera app: tap debouncing, background writes to external storage,
 * language and region checks, device Wi-Fi hotspot detection, password and email checks, window
 * brightness, package and process queries, time zone offsets and a network check. Most methods
 * stand alone. The shared state is lastClickTime, used by the click check, and apName, which
 * isAPMode stores and getAPModeVrexttype and the camera-count checks read, so isAPMode must run
 * before them. checkNet starts an HTTP country lookup whose CountryCallback, or the language
 * fallback, runs the native p4p_netcheck off the caller's thread and posts the int[11] result to
 * the given Handler.
 */
package cn.sylato.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.WindowManager;

import cn.sylato.UBell.R;
import cn.sylato.UbiaApplication;
import cn.sylato.bean.DeviceInfo;
import cn.sylato.mvvm.http.NetworkUtil;
import cn.sylato.push.PhoneCallActivity;

import com.cysatec.Device;
import com.cysatec.deviceHandle.DeviceUtil;
import com.blankj.utilcode.util.LogUtils;
import com.http.NewApiHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.sylato.p4p.UBICAPIs;

import org.apache.http.Header;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class UbiaUtil {
	
	private static final String TAG = "UbiaUtil";
	/**
	 * Public and mutable, so any class may set or clear it; nothing in this class reads it.
	 */
	public static PhoneCallActivity phoneMessageActivity = null;

	private static WifiAdmin wifiAdmin;
	/**
	 * Full SSID (quotes stripped) of the device hotspot found by the last isAPMode call, or null
	 * when the last call found none.
	 */
	public static  String apName;
	
	/**
	 * Window in milliseconds within which a second tap counts as a double click.
	 */
	private static final int SPACE_TIME = 300;
	private static long lastClickTime;

	/**
	 * Serializes the actual file writes done by the threads that writeFileToSDCard starts.
	 */
	private static final Object FILE_LOCK = new Object();
	
	/**
	 * 是否快速连续点击
	 * @description  
	 * @return
	 */
	public synchronized static boolean isDoubleClick() {
		// Example: taps at 1000 and 1200 ms give false, then true, and reset the stamp to 0. A tap
		// at 1300 then gives false again, because 1300 - 0 > 300, so a third quick tap is not
		// reported as a double click.
		long currentTime = SystemClock.elapsedRealtime();   
		if (currentTime - lastClickTime > SPACE_TIME) {
			lastClickTime = currentTime;
			return false;
		}   
		lastClickTime = 0;
		return true;
	}

	/**
	 * 初始化上次点击的时间
	 * @description  
	 */
	public static void initLastClickTime() {
		lastClickTime = 0L;
	}

	public static String decimalToArabic(String value) {
		return value;
	}

	public static synchronized void writeFileToSDCard(final byte[] bytes, final String fileSrc, final String fileName, final boolean isAppend, final boolean isWrap) {
		// The synchronized modifier only covers starting this thread; the write itself runs later
		// and is ordered by FILE_LOCK, so calls may complete in any order.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 判断sd卡是否存在
				boolean isSdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
				// When external storage is not mounted, or the folder can't be created, the method
				// writes nothing and reports no error.
				if (isSdCardExist) {
					String fileDirName;
					fileDirName = TextUtils.isEmpty(fileSrc) ? Environment.getExternalStorageDirectory() + File.separator
							: Environment.getExternalStorageDirectory() + File.separator + fileSrc + File.separator;
					File fileDir = new File(fileDirName);
					if (!fileDir.exists() && !fileDir.mkdirs()) {
						return;
					}
					File file;
					if (TextUtils.isEmpty(fileName)) {
						file = new File(fileDirName + "app_push_log.txt");
					} else {
						file = new File(fileDirName + fileName);
					}

					synchronized (FILE_LOCK) {
					FileOutputStream outputStream = null;
					RandomAccessFile outputRandom = null;
					try {
						// Append mode opens the file read-write and seeks to its current length,
						// adding an optional newline. Otherwise FileOutputStream truncates and
						// replaces the whole file.
						if (isAppend) {
							outputRandom = new RandomAccessFile(file, "rw");
							outputRandom.seek(file.length());
							outputRandom.write(bytes);
							if (isWrap) {
								outputRandom.write("\n".getBytes());
							}
						} else {
							outputStream = new FileOutputStream(file);
							outputStream.write(bytes);
							outputStream.flush();
						}
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						try {
							if (outputRandom != null) {
								outputRandom.close();
							}
							if (outputStream != null) {
								outputStream.close();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					}
				}
			}
		}).start();
	}

	public static long getUtcTimeMs(){
		Calendar cal=Calendar.getInstance();
	    int zoneOffset=cal.get(Calendar.ZONE_OFFSET);
	    int dstOffset=cal.get(Calendar.DST_OFFSET);
	    // Subtracts the zone and daylight offsets from the current epoch time, e.g. at UTC+8 with
	    // no daylight saving the result is now minus 28,800,000 ms.
	    cal.add(Calendar.MILLISECOND, -(zoneOffset+dstOffset));
	    return cal.getTimeInMillis();
			
	}

	/**
	 * 是否中文
	 * */
	public static boolean isCN(Context context){
		// Checks only the default locale's language code; the context argument is not used.
		if(Locale.getDefault().getLanguage().equals("zh")){
			return true;
		}
		return false;
	}

	//是否简体中文
	public static boolean isLanguageCns(){
		if(Locale.getDefault().getLanguage().equals("zh")){
			// Any "zh" locale whose tag contains tw, hk or hant counts as traditional; every other
			// Chinese tag, e.g. "zh-cn", counts as simplified.
			String lang = Locale.getDefault().toLanguageTag().toLowerCase();
			if(lang.contains("tw") || lang.contains("hk") || lang.contains("hant")){
				return false;
			}else{
				return true;
			}
		}
		return false;
	}

	public static boolean isOnActive(Activity activity) {
		ActivityManager am = (ActivityManager)activity.getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Looks only at the front task and compares its top activity's class name with the
		// caller's class.
		List<ActivityManager.RunningTaskInfo> task = am.getRunningTasks(1);
		if(!task.isEmpty()){
			ComponentName topActivity = task.get(0).topActivity;
			return topActivity.getClassName()
					.equals(activity.getClass().getName());
		}

		return false;
	}

	/**
	 * 当前连接的WiFi是否为设备AP热点（SSID以"应用名_"开头）
	 * @param context
	 * @return
	 */
	public static boolean isAPMode(Context context){
		String wifiSSID = new WifiAdmin(context).getSSID();
		// Android reports a known SSID in double quotes, so they are stripped first; e.g.
		// "\"App_3\"" becomes App_3.
		if(wifiSSID.startsWith("\"") && wifiSSID.length()>2)
			wifiSSID = wifiSSID.substring(1, wifiSSID.length()-1);
		
		LogUtils.dTag(TAG, wifiSSID);
		
		// The prefix is the app_name string resource plus an underscore. The match result is also
		// stored in apName for the camera-type checks.
		if(wifiSSID.startsWith(context.getString(R.string.app_name)+"_") ){
			apName=wifiSSID;
			return true;
		}
		else{
			apName=null;
			return false;
		}
	}

	/**
	 * Both checks read apName from the last isAPMode call; the context argument is not used.
	 */
	public static boolean isAPModeMultiCamera(Context context) {
		return isAPMode2Camera(context) || isAPMode3Camera(context);
	}

	public static boolean isAPMode3Camera(Context context) {
		return DeviceUtil.is3CameraSensor(getAPModeVrexttype());
	}

	public static boolean isAPMode2Camera(Context context) {
		return DeviceUtil.is2Camera(getAPModeVrexttype());
	}

	/**
	 * Returns 0 when apName is unset, has no underscore, ends with one, or has a non-numeric tail.
	 * Examples: "App_12" gives 12, "App_" gives 0, "App_x" logs and gives 0.
	 */
	public static int getAPModeVrexttype() {
		if (TextUtils.isEmpty(apName)) {
			return 0;
		}

		int vrextType = 0;

		// AP名称最后一个'_'之后的数字为设备扩展类型
		int underscoreIndex = apName.lastIndexOf('_');
		if(underscoreIndex < 0 || underscoreIndex == apName.length()-1){
			return vrextType;
		}

		if (underscoreIndex >= 0) {
			try {
				vrextType = Integer.parseInt(apName.substring(underscoreIndex+1));
			} catch (NumberFormatException e) {
				LogUtils.eTag(TAG, "getAPModeVrexttype() invalid apName="+apName);
			}
		}

		return vrextType;
	}
	
	public static  String lowCaseAccount(String str ){
		// Null or empty gives "". Otherwise the text is lowercased and every space is removed,
		// e.g. " Ab C " becomes "abc".
		if(str !=null && !str.equals("")){
		str=str.toLowerCase();
		str=str.trim();
		str=str.replace(" ", "");
		}else{
			return "";
		}
		return str; 
	}
	
	/**
	 * 验证密码
	 * @param passwordStr
	 * @return
	 */
	public static boolean validateLoginPassword(String passwordStr) {
		// Only the length is checked; a null argument throws.
		if(passwordStr.length()>=8){
			return true;
		}
		return false;
	}
	
	/**
	 * 验证密码
	 * @param passwordStr
	 * @return
	 */
	public static boolean[] validatePassword(String passwordStr) {
		// Slot meanings: 0 = has a digit, 1 = length within 8 to 64, 2 = has an uppercase letter,
		// 3 = has a lowercase letter.
		boolean[] rs = new boolean[]{false,true,false,false};
		if (passwordStr == null || passwordStr.length() < 8)
		{
			rs[1]=false;
		}
		if (passwordStr.length()>64)
		{
			rs[1]=false;
		}
		byte[] bs = passwordStr.getBytes();
		
		for(int i=0;i<passwordStr.length();i++){
			if(bs[i]>=(byte)'0' && bs[i]<=(byte)'9')
			{
				rs[0]=true;
				break;
			}
		}

		for(int i=0;i<passwordStr.length();i++){
			if(bs[i]>=(byte)'a' && bs[i]<=(byte)'z')
			{
				rs[3]=true;
				break;
			}
		}
		for(int i=0;i<passwordStr.length();i++){
			if(bs[i]>=(byte)'A' && bs[i]<=(byte)'Z')
			{
				rs[2]=true;
				break;
			}
		}
		for(int i=0;i<passwordStr.length();i++){
			if(bs[i]==(byte)' ')
			{
				break;
			}
		}

		// Slots 0, 2 and 3 are set true regardless of the scans above, so only slot 1 can come
		// back false, and only while BUILD_CHECK_PWD is on.
		rs[0] = true;
		rs[2] = true;
		rs[3] = true;

		if (!UbiaApplication.BUILD_CHECK_PWD) {
			rs[0] = true;
			rs[1] = true;
			rs[2] = true;
			rs[3] = true;
		}

		return rs;
	}
	
	/**
	 * 验证Email
	 * @param email
	 * @return true为正确字符串
	 */
	public static  boolean  validateEmail(String email){
		// Requires exactly one '@' that is neither first nor last: "a@b" passes, while "a@@b"
		// (count 2) and "@b" fail.
		if(email !=null &&email.contains("@")&&!email.startsWith("@")&&!email.endsWith("@")&&getKeyTime(email,"@")==1){
			return true;
		}
		return false;
	}
	
	/**
	 *查找某个字符串在母字符串中出现几次
	 * @param a 母字符串
	 * @param b	寻找的字符串
	 * @return
	 */
	public static int getKeyTime(String a,String b){
		int count = 0;
	    int index = 0;
	    // Counts non-overlapping matches, because the search resumes after each match, e.g. "aaa"
	    // with "aa" gives 1.
	    while((index = a.indexOf(b, index))!=-1){
	          index = index + b.length();
	          count++;
	    }
	     return count;
	}


	/**
	 * 是否韩国版本
	 * @param countryCode
	 * @return
	 */
	public static boolean isKorea(String countryCode) {
		return "71".equals(countryCode);
	}

	public static boolean isUbiaCard(Device device) {
		DeviceInfo deviceInfo = device.deviceInfo;
		// Counts as the app's own card when ourSim is 1, or when the card in use is an eSIM that
		// is also flagged is_ubia_esim.
		return deviceInfo.ourSim == 1 || (deviceInfo.using_card_is_esim && deviceInfo.is_ubia_esim);
	}
	
	public static void setPageBrightness(Activity activity, float factor) {
		if (null != activity && !activity.isFinishing()) {
			// Clamps to 0..1, e.g. 1.5 becomes 1, before overriding the brightness of this window
			// only.
			float value = Math.max(0.0f, Math.min(1f, factor));
			WindowManager.LayoutParams lp = activity.getWindow()
					.getAttributes();
			lp.screenBrightness = value;
			activity.getWindow().setAttributes(lp);
		}
	}

	/**
	 * 一次性设置初始屏幕亮度
	 * value 0.01~0.8
	 * @param activity
	 * @param value
	 */
	public static void setOneTimeInitialBrightness(Activity activity, float value) {
		if (activity == null) {
			return;
		}
		if (activity.isFinishing()) {
			return;
		}
		if(activity.isDestroyed()){
			return;
		}
		try {
			WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
			// Clamped to 0.01..0.8, so a request of 1.0 gives 0.8 and 0 gives 0.01.
			lp.screenBrightness = Math.max(0.01f , Math.min(0.8f, value));
			activity.getWindow().setAttributes(lp);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 恢复为系统设置的亮度
	 * @param activity
	 */
	public static void setBackSystemBrightness(Activity activity) {
		if (activity == null) {
			return;
		}
		if (activity.isFinishing()) {
			return;
		}
		if(activity.isDestroyed()){
			return;
		} 
		try {
			WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
			// A negative screenBrightness removes the window override, so the system brightness
			// setting applies again.
			lp.screenBrightness = -1.0F;
			activity.getWindow().setAttributes(lp);

		}catch (Exception e){
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 设为最大的亮度
	 * @param activity
	 */
	public static void setMaxScreenBrightness(Activity activity) {
		// Unlike the methods above, this performs no null or finishing check on the activity.
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.screenBrightness = 1f;
		activity.getWindow().setAttributes(lp);
	}


	public static float getScreenBrightness(Activity activity) {
		ContentResolver localContentResolver = activity.getContentResolver();
		int defVal = 0;
		try {
			// The system value ranges 0..255, e.g. 128 gives about 0.502. When the setting is
			// missing, 0 is returned.
			defVal = Settings.System.getInt(localContentResolver, "screen_brightness");
			LogUtils.dTag("getScreenBrightness", defVal + "");
		} catch (Settings.SettingNotFoundException localSettingNotFoundException) {
		}
		return (defVal / 255f);
	}

	public static String getLocalVersionName(Context context) {
		String localVersion = "";
		try {
			PackageInfo packageInfo = context.getApplicationContext()
					.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			localVersion = packageInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return localVersion;
	}

	public static int getLocalVersionCode(Context context) {
		int versionCode = 0;
		try {
			PackageInfo packageInfo = context.getApplicationContext()
					.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			versionCode = packageInfo.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	public static String getApplicationPlaceholders(Context context, String key) {
		String value = "";
		try {
			ApplicationInfo applicationInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if (applicationInfo == null) {
				return "";
			}
			Bundle metaData = applicationInfo.metaData;
			if (metaData == null) {
				return "";
			}
			// Reads a manifest meta-data entry; the result is "" when the app has no meta-data,
			// and Bundle gives null when the key is absent.
			value = metaData.getString(key);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return value;
	}


	public static String getAppName(int pID,Context context) {
		//ActivityManager是一个用来管理运行的服务（task、service等）的类
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		PackageManager pm = context.getPackageManager();
		//getRunningAppProcesses()方法用来得到运行服务列表
		List l = am.getRunningAppProcesses();
		Iterator i = l.iterator();
		// Returns the process name for the given pid, or null when no running process has that
		// pid.
		while (i.hasNext()) {
			//RunningAppProcessInfo类为描述运行服务信息的类
			ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) (i.next());
			try {
				if (info.pid == pID) {
					return info.processName;
				}
			} catch (Exception e) {
			}
		}
		return null;
	}

	
	public static String getLanguage() {
		String countryString = "zh-Hans";
		String lang = Locale.getDefault().toLanguageTag().toLowerCase();
		// Chinese locales map to "zh-Hant" or "zh-Hans". Any other locale returns its whole
		// lowercased tag, e.g. "en-us".
		if(Locale.getDefault().getLanguage().equals("zh")){
			if(lang.contains("tw") || lang.contains("hk") || lang.contains("hant")){
				countryString = "zh-Hant";
			}else{
				countryString = "zh-Hans";
			}

		}else{
			countryString = lang;
		}
		return countryString;
	}

	public static boolean shouldInitPush(Context context) {
		ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
		String mainProcessName = context.getPackageName();
		int myPid = Process.myPid();

		// True only when this process is the one whose name equals the package name, so secondary
		// processes of the app return false.
		for (ActivityManager.RunningAppProcessInfo info : runningAppProcesses) {
			if (info.pid == myPid && mainProcessName.equals(info.processName)) {
				return true;
			}
		}

		return false;
	}

	public static String getCurrentTimeZone() {
		TimeZone tz = TimeZone.getDefault();
		return tz.getDisplayName(false, TimeZone.SHORT);
	}

	public static boolean isDaylightTime(){
		TimeZone tz = TimeZone.getDefault();
		return tz.inDaylightTime(new Date());
	}

	public static int getTimeZoneDiffHor(){

		long currentTime = System.currentTimeMillis();
		TimeZone tz = TimeZone.getDefault();
		int timeZoneOffset = tz.getOffset(currentTime);
		int diffHours = 0;
		// The offset includes daylight saving, so an hour is taken back off while it is in effect.
		// Example: 7,200,000 ms in summer gives 2, minus 1, which is 1.
		diffHours = (timeZoneOffset / (60 * 60 * 1000));

		if(isDaylightTime()){
			diffHours -= 1;
		}

		return diffHours;
	}


	public static int getTimeZoneDiffSec(){

		long currentTime = System.currentTimeMillis();
		TimeZone tz = TimeZone.getDefault();
		int timeZoneOffset = tz.getOffset(currentTime);
		int diffHours = 0;
		// The same as getTimeZoneDiffHor but in seconds. Example: 7,200 in summer minus 3,600
		// gives 3,600.
		diffHours = (timeZoneOffset / (1000));

		if(isDaylightTime()){
			diffHours -= 60*60;
		}

		return diffHours;
	}


	/**
	 * check network
	 */
	public static void checkNet(final Context context, final int langCode, final int answerType, final Handler hander) {
		// The result comes back later as a Message whose obj is the int[11] filled by the native
		// check. The checkNet langCode becomes the second native argument and answerType the
		// third.
		new NewApiHttpClient().getCountry(context, new CountryCallback(context, langCode, answerType, hander));
	}

	// 按系统语言选择默认国家码进行网络检测
	private static void getDefaultCountry(int checktype, int protocol, Handler hander) {
		if (UbiaUtil.isLanguageCns()) {
			// Country index 45 is used for simplified Chinese and 226 for every other language.
			sendCheckNetResult(45, checktype, protocol, hander);
		} else {
			sendCheckNetResult(226, checktype, protocol, hander);
		}
	}


	private static void onFailedDefaultCheck(final int checktype, final int protocol, final Handler recvhander) {
		new Thread(new Runnable() {
			public void run() {
				// Without a working connection the native check is skipped and all 11 result slots
				// are sent as -1.
				if (NetworkUtil.isNetworkConnectOk()) {
					getDefaultCountry(checktype, protocol, recvhander);
				} else {
					int[] checkResult = new int[11];
					Arrays.fill(checkResult, -1);
					Message msg = new Message();
					msg.obj = checkResult;
					recvhander.sendMessage(msg);
				}
			}
		}).start();

	}


	private static void sendCheckNetResult(int langCode, int answerType, int protocol, Handler hander) {
		int[] checkResult = new int[11];
		// The native call fills the 11-slot array before the Message (what 0) is posted to the
		// Handler.
		UBICAPIs.p4p_netcheck(langCode, answerType, protocol, checkResult);
		Message msg = new Message();
		msg.obj = checkResult;
		hander.sendMessage(msg);
	}

	public static boolean isChinaMainland(Context context) {
		boolean isChinaMainland = false;
		try {
			if (context != null) {
				SharedPreferences sp = context.getSharedPreferences("profile", Activity.MODE_PRIVATE);
				if (sp != null) {
					String countryCodeNum =  sp.getString("COUNTRYCODE", null);
					// Compares the stored hex-text country code; "2D" read as base 16 is 45, the
					// same index getDefaultCountry uses for simplified Chinese.
					if ("2D".equals(countryCodeNum)) {
						isChinaMainland = true;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isChinaMainland;
	}

	public static String getSystemRegionCode() {
		String locale = Locale.getDefault().getCountry().toUpperCase();
		try {
			// The split only changes a value that contains "-"; a plain country code such as "US"
			// is returned as is.
			if (locale.split("-").length > 1) {
				locale = locale.split("-")[1].toUpperCase();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return locale;
	}

	/**
	 * 国家码获取Region code
	 * @return
	 */
	public static String getRegionCode() {
		String currentRegion = null;
		String countryNumber = new ActivityHelper(UbiaApplication.context).getConfig("COUNTRYCODE");
		if (!StringUtils.isEmpty(countryNumber)) {
			// The stored country code is parsed as hexadecimal, e.g. "2D" becomes 45. Text that
			// isn't hexadecimal makes parseInt throw out of this method, and an empty setting
			// returns "US".
			currentRegion = StringUtils.getCurrentLocaltionISOCountryCodeString(Integer.parseInt(countryNumber, 16));
		} else {
			currentRegion = "US";
		}
		return currentRegion;
	}

	/**
	 * Reply of the country lookup that checkNet starts: the phone's country ("country_code",
	 * ISO alpha-2, in "data") picks the country index of the native network check. A failed or
	 * unknown answer falls back to the check by system language.
	 */
	static class CountryCallback extends JsonHttpResponseHandler {
		private final int langCode;
		private final int answerType;
		private final Handler hander;

		CountryCallback(Context context, int langCode, int answerType, Handler hander) {
			this.langCode = langCode;
			this.answerType = answerType;
			this.hander = hander;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			JSONObject data = response == null ? null : response.optJSONObject("data");
			String country = data == null ? "" : data.optString("country_code");
			final int index = StringUtils.getCurrentLocaltionISOCountryCodeNumber(country);
			LogUtils.dTag("UbiaUtil", "checkNet country=" + country + ", index=" + index);
			// A negative index means the country code was empty or unknown, so the language-based
			// fallback runs instead.
			if (index < 0) {
				onFailedDefaultCheck(langCode, answerType, hander);
				return;
			}
			// The native check runs on a new thread, not on the thread that delivers this
			// callback.
			new Thread(() -> sendCheckNetResult(index, langCode, answerType, hander)).start();
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
			// Both failure variants fall back the same way, whatever the status code or body.
			onFailedDefaultCheck(langCode, answerType, hander);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			onFailedDefaultCheck(langCode, answerType, hander);
		}
	}

}
