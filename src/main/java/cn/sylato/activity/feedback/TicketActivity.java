/*
 * Lets the user file a support ticket for one device: pick an issue type, pick an LED state or
 * record a short video, add details, and pass it all to FeedbackActivity. On creation it reads the
 * device id and an optional group id from the intent, then asks the server for contact details and
 * for the issue and LED lists. When the lists arrive the issue popup opens, and choosing an issue
 * opens the LED dialog if no LED state has been picked yet. Submitting needs an IM group id, taken
 * from the intent or fetched from the server first. The return_main_on_back intent flag makes back
 * navigation go to the main screen, and the flag is passed on to the next screen.
 */
package cn.sylato.activity.feedback;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.sylato.UBell.R;
import cn.sylato.adapter.TickerProblemMenuAdapter;
import cn.sylato.base.BaseSingleActivity;
import cn.sylato.bean.json.SupportInfo;
import cn.sylato.bean.result.ResultBase;
import cn.sylato.bean.result.ResultImUserInfos;
import cn.sylato.bean.result.ResultTypeAndDevLightState;
import cn.sylato.util.IntentUtils;
import cn.sylato.util.QRcodeUtil;
import cn.sylato.util.StringUtils;
import cn.sylato.widget.LedStatusAdapter;

import com.cysatec.widget.DialogUtil;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.bumptech.glide.Glide;
import com.cunoraz.gifview.library.GifView;
import com.google.gson.Gson;
import com.http.GsonHttpResponseHandler;
import com.http.NewApiHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Handles its own clicks through onClick; the static helpers at the end let the anonymous
 * callbacks reach its private members.
 */
public class TicketActivity extends BaseSingleActivity implements View.OnClickListener {

    private EditText input_details;
    private TextView titleEt;
    private TextView problemTitle;
    private TextView ledStatusTitle;
    private Button submitBtn;
    private TextView uidEt;
    private ImageView statusImg;
    private GifView statusGifImg;
    private ImageView ledStatusImg;
    private ImageView image_video;
    private TextView ledStatusTv;
    /**
     * Index into mData's LED states and into ledStatus; -1 means no LED state has been picked yet.
     */
    private int ledStatusPos = -1;
    /**
     * Indexed by the position chosen in the LED picker, so there are 12 entries for positions 0
     * through 11; positions 0, 3 and 11 are shown as static images and the rest as gifs.
     */
    int[] ledStatus = {R.drawable.led_status_1_pic, R.drawable.led_status_2_gif, R.drawable.led_status_3_gif,
            R.drawable.led_status_4_pic, R.drawable.led_status_5_gif, R.drawable.led_status_6_gif,
            R.drawable.led_status_7_gif, R.drawable.led_status_8_gif, R.drawable.led_status_9_gif,
            R.drawable.led_status_10_gif,R.drawable.led_status_12_gif,R.drawable.led_status_13_pic};
    private static final String TAG = "TicketActivity";
    private String deviceId;
    private String groupid;
    /**
     * Cached CAMERA permission state, refreshed in each onResume and set by the permission
     * callbacks in goToShoot.
     */
    boolean hasShoot = false;
    /**
     * Cached storage permission state; counted as granted without asking from Android 10 (in
     * onResume) and from Android 13 (in goToShoot).
     */
    boolean hasStorage = false;
    /**
     * Defaults to 0, so the first issue type is highlighted the first time the popup opens.
     */
    private int mIssueTypesPosition;
    /**
     * Issue types and LED states from the server; null until getIssueLightState succeeds, and
     * several click paths check it to decide whether to fetch again.
     */
    private ResultTypeAndDevLightState mData;
    /**
     * Built on the first call to showLedStatusBottomDialog and shown again on later calls.
     */
    private Dialog bottomLedStatusDialog;
    /**
     * Set once any LED state is picked, so choosing an issue type no longer reopens the LED
     * dialog.
     */
    private boolean hasLightState;
    private static final int REQUEST_VIDEO_CAPTURE = 1;
    /**
     * Filesystem path of the recorded video, or null; cleared on every LED pick so an earlier
     * recording is not sent with a new state.
     */
    private String videoPath = null;
    /**
     * Output Uri handed to the camera app; kept in the saved-instance bundle so it survives the
     * activity being recreated while the camera is in front.
     */
    Uri videoUri;

    /**
     * Toolbar back follows the same return-to-main rule as the system back key.
     */
    @Override
    public void back(View view) {
        finishOrReturnMain();
    }

    /**
     * When the launching intent set return_main_on_back, opens the main screen before finishing so
     * the user is not left on whatever screen lies underneath; otherwise it only finishes.
     */
    private void finishOrReturnMain() {
        if (shouldReturnMainOnBack()) {
            com.blankj.utilcode.util.LogUtils.iTag(TAG, "临时客服返回设备列表，deviceId=" + deviceId);
            gotoMain();
            finish();
        } else {
            finish();
        }
    }

    /**
     * Without the return-to-main flag, the default back behaviour runs.
     */
    @Override
    public void onBackPressed() {
        if (shouldReturnMainOnBack()) {
            finishOrReturnMain();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Turns the recorded video into a file path and shows a preview of it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == REQUEST_VIDEO_CAPTURE && resultCode == Activity.RESULT_OK) {
            // A camera app may return the Uri in the result intent or return nothing when
            // EXTRA_OUTPUT was given, so the Uri saved in goShootPicker is the fallback. This
            // local variable shadows the field.
            Uri videoUri = (intent == null || intent.getData() == null) ? null : intent.getData();

            if (videoUri == null) {
                videoUri = this.videoUri;
            }

            // MediaStore.Audio.Media.DATA is the shared "_data" column, so it also gives the file
            // path for a video row.
            String[] projection = {MediaStore.Audio.Media.DATA};
            Cursor cursor = videoUri == null ? null : getContentResolver().query(videoUri, projection, null, null, null);
            // With no Uri or no cursor, videoPath stays as it was (null after an LED pick) and no
            // preview is shown.
            if (cursor == null) {
                return;
            }
            cursor.moveToFirst();
            videoPath = cursor.getString(cursor.getColumnIndex(projection[0]));
            LogUtils.dTag(TAG,"photo_path= "+videoPath);
            cursor.close();

            // Glide loads a frame from the local video as the thumbnail, and only when
            // MediaFileUtil.isVideoType accepts the path.
            if (MediaFileUtil.isVideoType(videoPath)){
                Glide.with(this).load(videoPath).into(image_video);
            }
        }
    }

    /**
     * Routes three groups of views: submit, the issue-type field and its icon, and the LED status
     * area.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.submit_btn) {
            // Submit is ignored until an issue type has filled titleEt, and until an LED image or
            // gif is visible or a video path exists. Picking the video state hides both LED views,
            // so that case needs a finished recording.
            if (StringUtils.isEmpty(titleEt.getText().toString())){
                return;
            }
            if (statusGifImg.getVisibility() == View.GONE && ledStatusImg.getVisibility() == View.GONE && TextUtils.isEmpty(videoPath)){
                return;
            }
            // A group id from the intent or from an earlier fetch goes straight through; otherwise
            // getIMGroup fetches it and moves on to the feedback screen on success.
            if (!TextUtils.isEmpty(groupid)){
                goToFeedback();
            }else{
                getIMGroup();
            }
        } else if (id == R.id.image_title || id == R.id.edit_title) {
            // If the lists have not loaded yet, fetching them opens the issue popup on success.
            if (mData == null){
                getIssueLightState();
            }else{
                showDialog();
            }
        } else if (id == R.id.image_status || id == R.id.image_status_rl || id == R.id.tv_led_status) {
            // The fetch is asynchronous, so the LED dialog below opens at once with whatever mData
            // holds at that moment.
            if (mData == null){
                getIssueLightState();
            }
            showLedStatusBottomDialog();
        }
    }

    /**
     * initView must run before getSupportInfo, because it copies device_id from the intent into
     * deviceId, which the support request sends.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_new);
        if (savedInstanceState != null) {
            videoUri = savedInstanceState.getParcelable("video_uri");
        }
        initView();
        getSupportInfo();
        getIssueLightState();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("video_uri", videoUri);
    }

    /**
     * Re-reading the permissions here picks up changes made in system settings, for example after
     * the camera tip dialog sent the user to the permission page.
     */
    @Override
    public void onResume() {
        super.onResume();
        hasShoot = PermissionUtils.isGranted("CAMERA");
        // From Android 10 on, storage is treated as granted without a runtime check.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            hasStorage = true;
        }else {
            hasStorage = PermissionUtils.isGranted("STORAGE");
        }
    }

    /**
     * Looks up the after-sales IM group for the device. When the response carries group info it
     * stores the id and opens the feedback screen; otherwise only the wait dialog closes and the
     * user stays here.
     */
    private void getIMGroup(){
        Map<String,String> map = new LinkedHashMap<>();
        // The request key depends on whether QRcodeUtil.isSN treats deviceId as a serial number;
        // anything else is sent as a uid.
        if (QRcodeUtil.isSN(deviceId)){
            map.put("device_sn",deviceId);
        }else
            map.put("device_uid",deviceId);
        map.put("group_type","AfterSales");

        NewApiHttpClient.getInstance().getIMGroup(this, map, new GsonHttpResponseHandler<ResultImUserInfos>(ResultImUserInfos.class){
            @Override
            public void onFailure(String s, Throwable e) {
                dismissWaitDialog();
            }

            @Override
            public void onStart() {
                showWaitDialog();
                super.onStart();
            }

            @Override
            public void onSuccess(int i, ResultBase<ResultImUserInfos> baseResult) {
                if (baseResult.getData() != null && baseResult.getData().getUbia_group_info() != null){
                    setGroupid(TicketActivity.this,baseResult.getData().getUbia_group_info().getOpenim_group_id());
                    openFeedback(TicketActivity.this);
                }
                dismissWaitDialog();
            }
        });
    }

    /**
     * Fetches the issue types and LED states, with is_show_video_state asking for the video option
     * as well.
     */
    private void getIssueLightState(){

        Map<String,Boolean> map = new LinkedHashMap<>();
        map.put("is_show_video_state",true);
        NewApiHttpClient.getInstance().getIssueLightState(new GsonHttpResponseHandler<ResultTypeAndDevLightState>(ResultTypeAndDevLightState.class) {
            @Override
            public void onFailure(String s, Throwable e) {
                Log.i("lxw","onFailure "+e.toString());
                dismissWaitDialog();
            }

            @Override
            public void onStart() {
                super.onStart();
                showWaitDialog();
            }

            @Override
            public void onSuccess(int i, ResultBase<ResultTypeAndDevLightState> baseResult) {
                if (baseResult != null && baseResult.getData() != null){
                    // Stores the result, puts the local ledStatus drawable table on it next to the
                    // server lists, and opens the issue popup on every successful fetch.
                    setMData(TicketActivity.this, baseResult.getData());
                    mData.setLed_state(ledStatus);
                    showProblemDialog(TicketActivity.this);
                }
                dismissWaitDialog();
            }
        },map);
    }

    /**
     * Requests support contacts for this app name, a one-element uid list holding the device id,
     * and the system language, then fills the three contact views.
     */
    private void getSupportInfo() {
        SupportInfo photo_deviceId = new SupportInfo();
        photo_deviceId.setApp(getString(R.string.app_name));
        List<String> list = new ArrayList<>();
        list.add(deviceId);
        photo_deviceId.setUid(list);
        photo_deviceId.setLang(Locale.getDefault().getLanguage());

        TextView contact_tv_3 = findViewById(R.id.contact_tv_3);
        TextView contact_tv_1 = findViewById(R.id.contact_tv_1);
        TextView contact_tv_2 = findViewById(R.id.contact_tv_2);
        NewApiHttpClient.getInstance().getSupportInfoV2(this, photo_deviceId, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                com.blankj.utilcode.util.LogUtils.dTag("guo..", "getSupportInfoV2 response:" + response.toString());
                // Only response code 0 is parsed; any other code leaves the layout's own texts.
                if (response.optInt("code") == 0) {
                    try {
                        Gson gson = new Gson();
                        SupportInfo.Resp resp = gson.fromJson(response.toString(), SupportInfo.Resp.class);
                        List<SupportInfo.Resp.DataBean.DeviceProductsBean> list = resp.getData().getDevice_products();
                        SupportInfo.Resp.DataBean.DefaultSupportInfoBean default_support_info = resp.getData().getDefault_support_info();
                        String comment = default_support_info.getComment();
                        String email = default_support_info.getEmail();
                        String mobile = default_support_info.getMobile();
                        // When the device product list is non-empty, its first entry replaces all
                        // three defaults, even where that entry's fields are empty.
                        if (list.size() > 0) {
                            comment = list.get(0).getComment();
                            email = list.get(0).getEmail();
                            mobile = list.get(0).getMobile();
                        }
                        if (!StringUtils.isEmpty(email)) {
                            contact_tv_1.setText(email);
                        }
                        if (!StringUtils.isEmpty(comment)) {
                            contact_tv_3.setText(comment);
                        }
                        // A missing mobile number hides its view, while a missing email or comment
                        // keeps the layout's text.
                        if (!StringUtils.isEmpty(mobile)) {
                            contact_tv_2.setText(mobile);
                        } else {
                            contact_tv_2.setVisibility(View.GONE);
                        }

                    } catch (Exception e) {
                        // A missing data block or malformed JSON ends up here, and the contact
                        // views keep their layout texts.
                        e.printStackTrace();
                    }
                }
                super.onSuccess(statusCode, headers, response);
            }
        });
    }

    /**
     * Reads the device and group ids from the intent, binds the views and sends every clickable
     * view to onClick. Submit starts in a muted text colour; picking an LED state later switches
     * it to the active style.
     */
    private void initView() {
        groupid = getIntent().getStringExtra("group_id");
        deviceId = getIntent().getStringExtra("device_id");
        setTitle(getString(R.string.customer_server));
        titleEt = (TextView) findViewById(R.id.edit_title);
        submitBtn = (Button) findViewById(R.id.submit_btn);
        uidEt = (TextView) findViewById(R.id.edit_uid);
        statusImg = (ImageView) findViewById(R.id.image_status);
        statusGifImg = (GifView) findViewById(R.id.gif_led_status);
        ledStatusImg = (ImageView) findViewById(R.id.image_led_status);
        input_details = findViewById(R.id.input_details);
        image_video = findViewById(R.id.image_video);
        ledStatusTv = findViewById(R.id.tv_led_status);
        ledStatusTitle = findViewById(R.id.text_status);
        problemTitle = findViewById(R.id.text_title);
        submitBtn.setOnClickListener(this);
        statusImg.setOnClickListener(this);
        titleEt.setOnClickListener(this);
        findViewById(R.id.image_status_rl).setOnClickListener(this);
        findViewById(R.id.image_title).setOnClickListener(this);
        ledStatusTv.setOnClickListener(this);
        uidEt.setText(deviceId);
        submitBtn.setTextColor(getResources().getColor(R.color.comm_text_black_white_66,null));
    }

    /**
     * Starts system video capture into a new MediaStore entry; nothing happens if no app can
     * handle the intent.
     */
    private void goShootPicker() {
        Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        if (takeVideoIntent.resolveActivity(getPackageManager()) != null) {
            //Intent ：拍摄模式，MediaStore.EXTRA_VIDEO_QUALITY ， 0：低质量 1：高质量。
            takeVideoIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
            ContentValues contentValues = new ContentValues();
            // An empty ContentValues row in external video storage gives the camera app a Uri to
            // write into.
            videoUri = getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues);
            //EXTRA_OUTPUT ，保存路径，不设置则只保存到缩略图
            takeVideoIntent.putExtra(MediaStore.EXTRA_OUTPUT, videoUri);
            // The lines after this block always set a 6-second duration limit and a size limit of
            // 5 * 1024 * 1024 = 5,242,880 bytes, so from this block only the HUAWEI quality of 1
            // has any effect.
            String MANUFACTURER = Build.MANUFACTURER;
            if (MANUFACTURER.equals("Google")) {
                //EXTRA_DURATION_LIMIT，录制视频长度上限0为无限制
                takeVideoIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 6);
            } else if (MANUFACTURER.equals("HUAWEI")) {
                takeVideoIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
            } else {
                //EXTRA_SIZE_LIMIT ，录制视频大小上限0为无限制
                takeVideoIntent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 5 * 1024 * 1024);
            }
            takeVideoIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 6);
            takeVideoIntent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 5 * 1024 * 1024);
            // Extra keys that a camera app may read to pick the front camera (facing 1) and to
            // skip the review step.
            takeVideoIntent.putExtra("android.intent.extras.CAMERA_FACING", 1);
            takeVideoIntent.putExtra("android.intent.extra.quickCapture",true);

            startActivityForResult(takeVideoIntent, REQUEST_VIDEO_CAPTURE);
        }
    }

    /**
     * Builds the FeedbackActivity intent from the original extras plus the chosen ticket details,
     * then finishes so that back from feedback does not return here.
     */
    private void goToFeedback() {
        // kufu defaults to 2 when the launcher did not pass it; device_id is read from the intent
        // again, the same source deviceId came from.
        Integer repair = getIntent().getIntExtra("kufu", 2);
        String repairTitle = getIntent().getStringExtra("kufu_title");
        String repairDid = getIntent().getStringExtra("device_id");
        Intent intent = new Intent();
        intent.setClass(this, FeedbackActivity.class);
        intent.putExtra("kufu", repair);
        intent.putExtra("group_id",groupid);
        intent.putExtra("kufu_title",repairTitle);
        intent.putExtra("device_id",repairDid);
        // Passing the flag on keeps the return-to-main behaviour on the next screen.
        intent.putExtra("return_main_on_back", shouldReturnMainOnBack());

        // With both lists present, the chosen issue index and LED index pick the ids and texts.
        // This relies on ledStatusPos pointing at a picked state, which holds because submit needs
        // a visible LED view or a video, and both follow a pick.
        if (mData != null && mData.getDev_light_states() != null && mData.getIssue_types() != null){
            String id = mData.getIssue_types().get(mIssueTypesPosition).getType_id();//问题id
            String state_id = mData.getDev_light_states().get(ledStatusPos).getState_id();//led状态id
            String type_txt = mData.getIssue_types().get(mIssueTypesPosition).getText_content();//问题类型
            String state_txt = mData.getDev_light_states().get(ledStatusPos).getText_content();//led状态
            String issue_details = input_details.getText().toString();//问题详情
            intent.putExtra("issue_type",id);
            intent.putExtra("dev_light_state",state_id);
            intent.putExtra("issue_type_txt",type_txt);
            intent.putExtra("dev_light_state_txt",state_txt);
            intent.putExtra("issue_details",issue_details);
            intent.putExtra("issue_video",videoPath);
        }
        this.startActivity(intent);
        finish();
    }

    private boolean shouldReturnMainOnBack() {
        return getIntent().getBooleanExtra("return_main_on_back", false);
    }

    /**
     * Gets storage and camera permission before recording. If storage is missing, this call only
     * obtains it and returns, and recording starts on a later call. Once storage is held, camera
     * permission is requested if needed, and recording starts when it is granted.
     */
    private void goToShoot() {
        if (!hasStorage){
            // On Android 13 and later, storage is marked granted without asking.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
                hasStorage = true;
            }else {
                PermissionUtils.permission("android.permission.WRITE_EXTERNAL_STORAGE",
                        "android.permission.READ_EXTERNAL_STORAGE").callback(new PermissionUtils.SimpleCallback() {
                    @Override
                    public void onGranted() {
                        com.blankj.utilcode.util.LogUtils.eTag(TAG, "WRITE_EXTERNAL_STORAGE READ_EXTERNAL_STORAGE onGranted");
                        hasStorage = true;
                    }

                    @Override
                    public void onDenied() {
                        com.blankj.utilcode.util.LogUtils.eTag(TAG, "WRITE_EXTERNAL_STORAGE READ_EXTERNAL_STORAGE onDenied");
                        hasStorage = false;
                    }
                }).request();
            }
        }else {
            if (hasShoot) {
                goShootPicker();
            } else {
                PermissionUtils.permission("CAMERA").callback(new PermissionUtils.SimpleCallback() {

                    @Override
                    public void onGranted() {
                        com.blankj.utilcode.util.LogUtils.eTag(TAG, "CAMERA onGranted");
                        hasShoot = true;
                        startShootPicker(TicketActivity.this);
                    }

                    @Override
                    public void onDenied() {
                        com.blankj.utilcode.util.LogUtils.eTag(TAG, "CAMERA onDenied");
                        hasShoot = false;
                        // On denial a tip dialog offers a button that opens the app's permission
                        // settings; onResume then re-reads the flag when the user returns.
                        DialogUtil.getInstance().showCommTipDialog(TicketActivity.this, null,
                                TicketActivity.this.getString(R.string.comm_permission_tip_camera),
                                TicketActivity.this.getString(R.string.comm_cancel),
                                TicketActivity.this.getString(R.string.comm_notify_tip_yes), null, v -> new IntentUtils(TicketActivity.this).jumpPermissionPage());
                    }
                }).request();
            }
        }
    }

    /**
     * Shows the issue-type labels as a popup anchored to titleEt, with the current choice
     * highlighted.
     */
    private void showDialog() {
        if (mData == null){
            return;
        }
        String[] data = new String[mData.getIssue_types().size()];
        for (int i = 0; i < mData.getIssue_types().size(); i++) {
            data[i] = mData.getIssue_types().get(i).getText_content();
        }
        View menuView = LayoutInflater.from(this).inflate(R.layout.dialog_problem, null);
        menuView.setOutlineProvider(ViewOutlineProvider.BACKGROUND);
        menuView.setClipToOutline(true);
        // The last argument makes the popup focusable, so it takes key events and a touch outside
        // dismisses it.
        final PopupWindow popMenu = new PopupWindow(menuView, (int) getResources().getDimension(R.dimen.dp_514), (int) getResources().getDimension(R.dimen.dp_446), true);

        popMenu.setContentView(menuView);
        ListView listView = (ListView) menuView.findViewById(R.id.family_lv);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The chosen label goes into titleEt, which the submit check requires to be
                // non-empty.
                titleEt.setText(data[position]);
                mIssueTypesPosition = position;
                popMenu.dismiss();
                if (!hasLightState){ //尚未选择led状态时弹框选择
                    showLedStatusBottomDialog();
                }
            }
        });

        listView.setAdapter(new TickerProblemMenuAdapter(this, data, mIssueTypesPosition));

        int[] location = new int[2];
        titleEt.getLocationOnScreen(location);
        // Horizontal offset for the END-gravity drop-down. For example, a 1080-pixel screen,
        // titleEt at x 300, a 514-pixel popup and dp_80 at 80 pixels give 1080 - 300 - 514 - 80 =
        // 186.
        int off = ScreenUtils.getScreenWidth() - location[0] - popMenu.getWidth() - (int) getResources().getDimension(R.dimen.dp_80);

        popMenu.showAsDropDown(titleEt, off, 0, Gravity.END);
    }

    /**
     * Shows a full-screen dialog listing the LED states. Picking one updates the preview area and
     * enables submit; showing and then hiding the soft keyboard leaves it closed.
     */
    public void showLedStatusBottomDialog(){
        // 获取InputMethodManager核心对象
        InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // 强制InputMethodManager 显示键盘
        manager.showSoftInput(input_details, InputMethodManager.SHOW_FORCED);
        // 强制InputMethodManager 隐藏键盘
        manager.hideSoftInputFromWindow(input_details.getWindowToken(), 0);
        // led状态选择弹框
        View bottomSheetLayout =getLayoutInflater().inflate(R.layout.dialog_led_status,null);
        // The adapter receives the current ledStatusPos so that an earlier pick is highlighted.
        LedStatusAdapter adapter = new LedStatusAdapter(this, mData, ledStatusPos);
        ListView listView = bottomSheetLayout.findViewById(R.id.status_gv);
        TextView title = bottomSheetLayout.findViewById(R.id.title);
        title.setText(R.string.customer_light_status);
        bottomSheetLayout.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bottomLedStatusDialog != null){
                    bottomLedStatusDialog.dismiss();
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.select(position);
                ledStatusPos = position;
                hasLightState = true;
                // A new pick discards any earlier recording.
                videoPath = null;
                // A state whose id is the literal "上传视频" means record a video: capture starts
                // through the permission checks, and the LED preview views are hidden in favour of
                // the video preview.
                if (mData != null && mData.getDev_light_states().get(position).getState_id().equals("上传视频")){
                    openShoot(TicketActivity.this);
                    image_video.setVisibility(View.VISIBLE);
                    statusGifImg.setVisibility(View.GONE);
                    ledStatusImg.setVisibility(View.GONE);
                    ledStatusTv.setVisibility(View.GONE);

                }else {
                    image_video.setVisibility(View.GONE);
                    statusGifImg.setVisibility(View.VISIBLE);
                    // Positions 0, 3 and 11 map to the static images in ledStatus and go to the
                    // ImageView; the others are gifs.
                    if (ledStatusPos == 0 || ledStatusPos == 3 || ledStatusPos == 11){
                        statusGifImg.setVisibility(View.GONE);
                        ledStatusImg.setVisibility(View.VISIBLE);
                        ledStatusImg.setImageResource(ledStatus[ledStatusPos]);
                    }else {
                        statusGifImg.setVisibility(View.VISIBLE);
                        ledStatusImg.setVisibility(View.GONE);
                        statusGifImg.setGifResource(ledStatus[ledStatusPos]);
                    }
                    ledStatusTv.setVisibility(View.VISIBLE);
                    ledStatusTv.setText(mData.getDev_light_states().get(ledStatusPos).getText_content());
                    ledStatusTv.setTextColor(getResources().getColor(R.color.comm_text_gray_cc));
                }

                if (bottomLedStatusDialog != null && bottomLedStatusDialog.isShowing()){
                    bottomLedStatusDialog.dismiss();
                }
                // Submit is styled as active after any pick, including the video one, though the
                // submit check still waits for a recorded path in that case.
                submitBtn.setTextColor(getResources().getColor(R.color.theme_text_color,null));
                submitBtn.setBackgroundResource(R.drawable.comm_btn_blue);
                submitBtn.setClickable(true);
            }
        });
        listView.setAdapter(adapter);

        //首次创建Dialog
        if (bottomLedStatusDialog == null) {
            // Sized to the full display width and height and centred, so the list covers the
            // screen.
            bottomLedStatusDialog = new Dialog(this,R.style.Theme_Transparent);
            bottomLedStatusDialog.setContentView(bottomSheetLayout);
            bottomLedStatusDialog.setCanceledOnTouchOutside(false);//点击外部不消失
            //获取屏幕宽高
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int width = dm.widthPixels;
            int height = dm.heightPixels;
            //设置Dialog的样式
            Window dialogWindow = bottomLedStatusDialog.getWindow();
            WindowManager.LayoutParams wl = dialogWindow.getAttributes();
            wl.gravity = Gravity.CENTER;
            //设置Dialog的宽高
            wl.width = width;
            wl.height = height;
            //把属性设置给Window对象
            bottomLedStatusDialog.getWindow().setAttributes(wl);
        }
        bottomLedStatusDialog.show();
    }

    /**
     * Static wrappers like this one let the anonymous callbacks above call the activity's private
     * instance methods.
     */
    public static void openFeedback(TicketActivity ticketActivity) {
        ticketActivity.goToFeedback();
    }

    public static void openShoot(TicketActivity ticketActivity){
        ticketActivity.goToShoot();
    }

    public static void showProblemDialog(TicketActivity ticketActivity){
        ticketActivity.showDialog();
    }

    public static void setGroupid(TicketActivity ticketActivity, String groupid) {
        ticketActivity.groupid = groupid;
    }

    public static void startShootPicker(TicketActivity ticketActivity) {
        ticketActivity.goShootPicker();
    }

    /**
     * These static setters and getters read and write the activity's fields directly, without the
     * view updates that the click handlers make alongside the same fields.
     */
    public static void setMIssueTypesPosition(TicketActivity ticketActivity, int mIssueTypesPosition) {
        ticketActivity.mIssueTypesPosition = mIssueTypesPosition;
    }

    public static void setMData(TicketActivity ticketActivity, ResultTypeAndDevLightState mData) {
        ticketActivity.mData = mData;
    }

    public static void setLedStatusPos(TicketActivity ticketActivity, int ledStatusPos) {
        ticketActivity.ledStatusPos = ledStatusPos;
    }

    public static void setHasLightState(TicketActivity ticketActivity, boolean hasLightState) {
        ticketActivity.hasLightState = hasLightState;
    }

    public static void setVideoPath(TicketActivity ticketActivity, String videoPath) {
        ticketActivity.videoPath = videoPath;
    }

    public static TextView getTitleEt(TicketActivity ticketActivity) {
        return ticketActivity.titleEt;
    }

    public static Dialog getBottomLedStatusDialog(TicketActivity ticketActivity) {
        return ticketActivity.bottomLedStatusDialog;
    }

    public static ImageView getLedStatusImg(TicketActivity ticketActivity) {
        return ticketActivity.ledStatusImg;
    }

    public static ImageView getImageVideo(TicketActivity ticketActivity) {
        return ticketActivity.image_video;
    }

    public static int getLedStatusPos(TicketActivity ticketActivity) {
        return ticketActivity.ledStatusPos;
    }

    public static GifView getStatusGifImg(TicketActivity ticketActivity) {
        return ticketActivity.statusGifImg;
    }

    public static TextView getLedStatusTv(TicketActivity ticketActivity) {
        return ticketActivity.ledStatusTv;
    }

    public static boolean getHasLightState(TicketActivity ticketActivity) {
        return ticketActivity.hasLightState;
    }

    public static Button getSubmitBtn(TicketActivity ticketActivity) {
        return ticketActivity.submitBtn;
    }

    public static ResultTypeAndDevLightState getMData(TicketActivity ticketActivity) {
        return ticketActivity.mData;
    }
}
