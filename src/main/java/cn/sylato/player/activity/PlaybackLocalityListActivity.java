/*
 * Lists the media files saved in a fixed folder under DCIM, grouped by date with the newest first.
 * On creation it checks the storage permission. When the permission is held, is granted, or is
 * never requested (Android above Q), it runs LoadDataTask on the thread pool. That task scans the
 * folder in the background, builds one LocalFileGroup per date and hands the list to the
 * GroupAdapter; its main-thread step then refreshes the list and shows an empty-state view if
 * nothing was found. An optional device_uid extra limits the scan to file names that contain it.
 */
package cn.sylato.player.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.sylato.base.BaseSingleActivity;
import cn.sylato.player.R;
import cn.sylato.player.adapter.GroupAdapter;
import cn.sylato.player.bean.LocalFileGroup;
import cn.sylato.player.bean.LocalFileSingle;
import cn.sylato.player.util.PlayerUtils;
import cn.sylato.util.IntentUtils;
import cn.sylato.util.PermissionUtil;
import cn.sylato.util.StringUtils;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.cysatec.widget.DialogUtil;
import com.blankj.utilcode.util.LogUtils;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Registered with ARouter under this path, so other modules can open the screen by route instead
 * of by class.
 */
@Route(path = "/player/playback/activity/local")
public class PlaybackLocalityListActivity extends BaseSingleActivity {
    /**
     * The identity hash in the tag lets log lines from separate instances be told apart.
     */
    private final String TAG = this.getClass().getSimpleName() + "@" + Integer.toHexString(this.hashCode());
    private TextView tv_title;
    private RecyclerView rv;
    private GroupAdapter adapter;
    /**
     * Rebuilt from scratch on each successful scan and then passed to the adapter.
     */
    private List<LocalFileGroup> fileInfoList = new ArrayList<>();
    /**
     * Replaced with a fresh LinkedHashMap on every scan of mounted storage; each key is a date
     * string parsed from a file name, and each value holds that date's files.
     */
    private Map<String, List<LocalFileSingle>> map = new HashMap<>();
    private LoadDataTask task = null;
    /**
     * Null or empty means every file in the folder is listed; otherwise only names containing this
     * value are kept.
     */
    private String uid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.player_activity_playback_locality);

        uid = getIntent().getStringExtra("device_uid");

        tv_title = findViewById(R.id.title);
        tv_title.setText(R.string.player_album);

        rv = findViewById(R.id.rv);
        adapter = new GroupAdapter();
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setAdapter(adapter);

        // If the permission is missing, requestPermissionWriteStorage decides what happens; above
        // Q it starts the scan without asking.
        if (PermissionUtil.hasSystemPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            startTask();
        } else {
            requestPermissionWriteStorage();
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        // Only a denial of the first permission is handled here; a grant or an empty result goes
        // to the superclass.
        if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            // The dialog appears only on Q and below, and only when the first permission is
            // write-storage; other denials are ignored.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q && permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Cancel closes the screen; confirm closes it and opens the app's permission page
                // through IntentUtils.
                DialogUtil.getInstance().showCommTipDialog(PlaybackLocalityListActivity.this, null,
                        getString(R.string.comm_permission_tip_write), getString(R.string.comm_cancel),
                        getString(R.string.comm_notify_tip_yes), v -> finish(), v -> {
                            finish();
                            IntentUtils intentUtils = new IntentUtils(PlaybackLocalityListActivity.this);
                            intentUtils.jumpPermissionPage();
                        });
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * 申请存储写入权限
     */
    @SuppressLint("CheckResult")
    public void requestPermissionWriteStorage() {
        RxPermissions rxPermissions = new RxPermissions(this);
        // Above Q the write permission is not requested at all, so the scan starts straight away.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            startTask();
        } else {
            // The request emits true only when granted; on refusal nothing is started here.
            rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(aBoolean -> {
                if (aBoolean) {
                    startTask();
                }
            });
        }
    }


    /**
     * Runs the folder scan off the main thread, then updates the list on the main thread.
     */
    public class LoadDataTask extends AsyncTask<Void, Void, Void> {
        @Override
        public void onPreExecute() {

        }

        @Override
        public Void doInBackground(Void... params) {
            // Fills the adapter's items through getAPPImages; there is no return value to pass on.
            loadLocalFiles(PlaybackLocalityListActivity.this);
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            // Runs on the main thread and tells the adapter about items that were set during the
            // background step.
            getAdapter(PlaybackLocalityListActivity.this).notifyDataSetChanged();
            if (getAdapter(PlaybackLocalityListActivity.this).getItems() == null
                    || getAdapter(PlaybackLocalityListActivity.this).getItems().size() == 0) {
                // Shown when the adapter ended with no items, for example when the folder is
                // absent.
                findViewById(R.id.fl_no_video_big).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Static accessor that lets the inner task reach the adapter of a given activity.
     */
    public static GroupAdapter getAdapter(PlaybackLocalityListActivity activity) {
        return activity.adapter;
    }

    /**
     * 加载本地的视频录像
     */
    public static void loadLocalFiles(PlaybackLocalityListActivity activity) {
        activity.getAPPImages();
    }


    /**
     * 扫描本地相册目录中的文件，此方法运行在子线程中，最终生成LocalFileGroup的列表
     */
    private void getAPPImages() {
        // 判断外部存储是否已挂载
        String storageState = Environment.getExternalStorageState();
        // If storage is not mounted, nothing is rebuilt and the adapter keeps whatever items it
        // had.
        if (storageState.equals(Environment.MEDIA_MOUNTED)) {
            map = new LinkedHashMap<>();
            String root = Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
                    + Environment.DIRECTORY_DCIM + "/" + "XegaPro";
            File file = new File(root);
            // A missing folder returns before setItems, so the adapter keeps its previous items.
            if (!file.exists()) {
                return;
            }
            File[] files = file.listFiles();
            if (files != null) {
                for (File singleFile : files) {
                    String fileName = singleFile.getName();
                    // Skips directories, plus names carrying the _rear, _track2, _track3 or
                    // trashed markers.
                    if (singleFile.isDirectory() || fileName.contains("_rear") || fileName.contains("_track2")
                            || fileName.contains("_track3") || fileName.contains("trashed")) {
                        continue;
                    }
                    // When a uid was passed in, any name that lacks it is skipped.
                    if (!TextUtils.isEmpty(uid)) {
                        if (!fileName.contains(uid)) {
                            continue;
                        }
                    }
                    if (!singleFile.exists()) {
                        LogUtils.eTag(TAG, "文件不存在");
                        continue;
                    }
                    // Returns null when the file's last-modified time is 0; such files are
                    // dropped.
                    LocalFileSingle fileSingle = createLocalFileSingle(singleFile);
                    if (fileSingle == null) {
                        continue;
                    }
                    String dateStr = fileSingle.getDate();
                    String desc = fileSingle.getTimeDesc();
                    String type = fileSingle.getLocalSingleFileType();
                    // Files whose name yields no date, no time description or no type are left out
                    // of every group.
                    if (StringUtils.isEmpty(dateStr) || StringUtils.isEmpty(desc) || StringUtils.isEmpty(type)) {
                        continue;
                    }
                    // The first file seen for a date creates that date's group; later files are
                    // appended to it.
                    if (map.get(dateStr) == null) {
                        LogUtils.dTag(TAG, "新增分组 dateStr=" + dateStr + "  " + fileSingle.toString());
                        List<LocalFileSingle> infoList = new ArrayList<>();
                        infoList.add(fileSingle);
                        map.put(dateStr, infoList);
                    } else {
                        map.get(dateStr).add(fileSingle);
                    }
                }
            }

            // 组内按时间倒序排序
            for (List<LocalFileSingle> list : map.values()) {
                // Sorts each group in descending order, comparing the time-origin values as
                // strings, so the order follows their lexical comparison.
                Collections.sort(list, (o1, o2) -> (o2.getTimeOriginForSort().compareTo(o1.getTimeOriginForSort())));
            }

            List<String> keys = new ArrayList<>(map.keySet());
            // Keys are put in descending string order, so for zero-padded, year-first dates the
            // latest day comes first.
            keys.sort(Collections.reverseOrder());
            // 将排序后的元素从原始的 map 中取出并放入新的 LinkedHashMap()

            Map<String, List<LocalFileSingle>> sortedMap = new LinkedHashMap<>();
            for (String key : keys) {
                sortedMap.put(key, map.get(key));
            }
            // Produces one group per date, in the sorted key order, with each group holding its
            // date's list.
            fileInfoList = new ArrayList<>();
            for (Map.Entry<String, List<LocalFileSingle>> entry : sortedMap.entrySet()) {
                LocalFileGroup groupInfo = new LocalFileGroup();
                groupInfo.setGroupName(entry.getKey());
                groupInfo.setSingleList(entry.getValue());
                fileInfoList.add(groupInfo);
            }
            // Called on the background thread; the adapter is only notified later in
            // onPostExecute.
            getAdapter(PlaybackLocalityListActivity.this).setItems(fileInfoList);

        }
    }

    /**
     * Looks for the first run of eight digits, an underscore and six digits. The date "12345678"
     * becomes "1234-5678" after the first insert and "1234-56-78" after the second. The time
     * "123456" loses its last two digits to become "1234", then becomes "12:34". A label is
     * appended based on the VIDEORECORD or SHOTSCREEN marker, with the downloaded-video label as
     * the default. Returns null when there is no match.
     */
    private String[] getFileDataAndDesc(String path) {
        Pattern pattern = Pattern.compile("(\\d{8})_(\\d{6})");
        Matcher matcher = pattern.matcher(path);
        // 查找匹配项
        if (matcher.find()) {
            String datePart = matcher.group(1);
            String timePart = matcher.group(2);
            LogUtils.dTag(TAG, "Extracted date from path: " + datePart);
            LogUtils.dTag(TAG, "Extracted time from path: " + timePart);
            StringBuilder builderDate = new StringBuilder(datePart);
            builderDate.insert(4, "-");
            builderDate.insert(7, "-");

            StringBuilder builderTime = new StringBuilder(timePart);
            builderTime.delete(4, 6);
            builderTime.insert(2, ":");
            if (path.contains("VIDEORECORD")) {
                builderTime.append(" ");
                builderTime.append(getString(R.string.player_recorded));
            } else if (path.contains("SHOTSCREEN")) {
                builderTime.append(" ");
                builderTime.append(getString(R.string.player_screenshots));
            } else {
                builderTime.append(" ");
                builderTime.append(getString(R.string.comm_downloaded_video));
            }
            return new String[]{builderDate.toString(), builderTime.toString()};
        } else {
            return null;
        }
    }

    /**
     * Uses the thread-pool executor so the scan does not wait behind other AsyncTasks on the
     * default serial executor.
     */
    private void startTask() {
        task = new LoadDataTask();
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Returns null for a null file or a last-modified time of 0, which java.io.File reports when
     * the file is missing or an I/O error occurs.
     */
    private LocalFileSingle createLocalFileSingle(File file) {
        if (file == null) {
            return null;
        }

        if (file.lastModified() == 0) {
            LogUtils.dTag(TAG, "无法获取最后修改时间  可能是异常情况，如权限不足、文件系统不支持等");
            return null;
        }
        // Every field except the path comes from parsing the file name with PlayerUtils.
        String name = file.getName();
        String dateStr = PlayerUtils.getDateFromFileName(name);
        String desc = PlayerUtils.getTimeFromFileName(name);
        String timeD = PlayerUtils.getDescFromFileName(name);
        String timeOrigin = PlayerUtils.getTimeOriginFromFileName(name);
        String type = PlayerUtils.getLocalSingleFileType(name);
        // The time description stored on the item is the parsed time and the parsed description
        // joined by a single space.
        return new LocalFileSingle(file.getPath(), name, dateStr, desc + " " + timeD, type, timeOrigin);
    }
}
