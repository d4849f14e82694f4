/*
 * Holds the state of a map calibration screen: the selected device, mode flags, pet location
 * points, a radius that starts at 150, and LiveData that the screen can observe. Most fields are
 * public and are read and written from outside. Nothing in this class posts to the two LiveData
 * fields. getGoogleApiPio runs a nearby-places search on a new thread and only logs each result's
 * name and vicinity. onCreate records whether Google services are supported, initGetDeviceData
 * sets the three loading flags back to true, and onStop clears the handler's queue.
 */
package cn.sylato.device.map;

import android.app.Application;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import cn.sylato.mv.app.BaseAbViewModel;
import cn.sylato.mv.utils.UbiaAppUtils;

import com.cysatec.Device;
import com.blankj.utilcode.util.LogUtils;
import com.google.android.gms.maps.model.LatLng;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class CalibrationFragmentViewModel extends BaseAbViewModel {

    /**
     * The hex hash code tells apart the logs of separate instances.
     */
    private final String TAG = "CalibrationAmapVM+ @" + Integer.toHexString(this.hashCode());

    public Device currDevice;
    public String selectUidStr = "";
    public boolean isTrackerMode = false;
    public boolean isSavePowerMode = false;
    public boolean isLowPowerState = false;

    public boolean isSupportGoogle = false;


    public int alarmMode = 0;
    public int trackId = 0;
    public String petName = "";

    public MutableLiveData<LatLng> getGPSSuccessData = new MutableLiveData<>();
    public MutableLiveData<Boolean> getEleFanceInfoFromServerData = new MutableLiveData<>();
    public double mRadius = 150;

    /**
     * Each of the three points stays null until code outside this class sets it.
     */
    public LatLng currPetGpsLatLng = null;
    public LatLng serverLastPetGps = null;
    public LatLng editCenterPoint = null;

    public boolean isGetPetGpsFailed = false;

    public boolean isFirstGetGpsData = true;
    /**
     * initGetDeviceData sets these two flags and isFirstGetGpsData back to true before a new load.
     */
    public boolean isWaitForGetGps = true;
    public boolean isWaitForGetEleFance = true;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the view model.
     * Nothing is posted to it here, and onStop clears it anyway.
     */
    private Handler p4pHandler = new Handler();
    public CalibrationFragmentViewModel(@NonNull Application application) {
        super(application);
    }

    @Override
    public void registerRxBus() {
        LogUtils.dTag(TAG,"registerRxBus ");

    }



    @Override
    public void accept(Object o) {
        LogUtils.dTag(TAG,"accept ");

    }

    //google api获取 兴趣点
    public void getGoogleApiPio(double lat,double lng,double radius) {
        // A position of exactly 0,0 is treated as having no fix, and no request is made.
        if(lat==0&&lng==0){
            return;
        }
        // The cast truncates the radius, so 150.9 becomes 150 and 0.7 becomes 0. A value of 0 or
        // below is then replaced by 100.
        int radiusN = (int)radius;
            if(radiusN<=0){
                radiusN = 100;
            }
            LogUtils.dTag(TAG,"getGoogleApiPio lat="+lat+",lng="+lng+"，radius="+radiusN);
        String apiKey = "YOUR_GOOGLE_MAPS_API_KEY";
        // Latitude, longitude and radius go straight into the query string without encoding, since
        // they are numbers.
        String urlString = "https://maps.googleapis.com/maps/api/place/nearbysearch/json?location="+lat+","+lng+"&radius="+radiusN+"&key="+apiKey;
        // 在后台线程中执行网络请求
        new Thread(() -> {
            // Both handles start as null, so the finally block can tell which ones were opened
            // before a failure.
            HttpURLConnection conn = null;
            BufferedReader in = null;
            try {
                URL url = new URL(urlString);
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();
                // The lines are joined with no separator, which is enough for parsing JSON.
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();
                // 解析返回的 JSON 数据
                JSONObject jsonResponse = new JSONObject(response.toString());
                // getJSONArray throws if "results" is missing, for example on an error reply. The
                // catch below then logs the stack trace and nothing is reported to the view.
                JSONArray results = jsonResponse.getJSONArray("results"); // 逐个输出所有结果
                for (int i = 0; i < results.length(); i++) {
                    JSONObject result = results.getJSONObject(i);
                    String name = result.getString("name"); // 获取名称
                    String address = result.optString("vicinity"); // 获取地址，如果没有则为空字符串
                    LogUtils.dTag(TAG,"google api 搜索到 : "+name+ " - "+address);

                }
            } catch (Exception e) {
                // Network, HTTP and JSON failures all end here, so a failed search only leaves a
                // stack trace.
                e.printStackTrace();
            } finally {
                // Runs whether the request succeeded or failed, so the stream and the connection
                // are released on every path.
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ignored) {
                    }
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }).start();
    }

    public void initGetDeviceData() {
        isFirstGetGpsData = true;
        isWaitForGetGps = true;
        isWaitForGetEleFance = true;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        isSupportGoogle = UbiaAppUtils.isSupportGoogle(getApplication());
        LogUtils.dTag(TAG, "onCreate isSupportGoogle="+isSupportGoogle);
    }


    @Override
    public void onResume() {
        super.onResume();
        LogUtils.dTag(TAG, "onResume ");
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtils.dTag(TAG, "onPause ");
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtils.dTag(TAG, "onStop ");
        // A null token removes every pending callback and message, so none of them run after the
        // screen stops.
        p4pHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
