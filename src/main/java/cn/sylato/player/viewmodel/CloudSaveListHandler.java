/*
 * One handler is built per query and holds that query's time range, its uid list and a list to
 * fill. onResponse reads and closes the body, checks the HTTP status and the server code, and
 * drops the reply when the view model has moved on to another range or uid list. Otherwise it
 * numbers each file per uid in the view model's shared device group map, copies the files into
 * cloudFileList, sorts and reindexes them, sets both counts, hides the loading view and posts
 * message 1.
 */
package cn.sylato.player.viewmodel;

import android.os.Message;
import android.text.TextUtils;

import com.blankj.utilcode.util.LogUtils;
import com.cysatec.Device;
import com.cysatec.manager.DeviceManagerment;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sylato.serverapi.type.UbiaApiType_CloudListV2Item;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import cn.sylato.bean.FileInfo;
import cn.sylato.bean.json.CloudSaveListJsonBeanV2Result;
import cn.sylato.bean.result.ResultBase;
import cn.sylato.oss.OssService;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Takes the reply of one cloud video list query (getCloudSaveListV2) of the list view model: each
 * recording becomes a FileInfo (its video and picture in the cloud bucket, its time and device),
 * numbered per device, and the sorted list replaces the screen's; then message 1 (list loaded)
 * goes to the screen. A failed query sends message 4 (loading failed); a cancelled one nothing.
 */
public class CloudSaveListHandler implements Callback {
    private final LiveCloudListViewModel viewModel;
    private final Class<CloudSaveListJsonBeanV2Result> resultClass;
    /**
     * Compared by reference with the view model's uids, so only the very same list object counts
     * as the same query.
     */
    private final List<String> uids;
    private final int startTime;
    private final int endTime;
    /**
     * New files are appended to whatever this list already holds, and the whole list then replaces
     * cloudFileList.
     */
    private final ArrayList<FileInfo> list;

    public CloudSaveListHandler(LiveCloudListViewModel viewModel, Class<CloudSaveListJsonBeanV2Result> resultClass,
                                List<String> uids, int startTime, int endTime, ArrayList<FileInfo> list) {
        this.viewModel = viewModel;
        this.resultClass = resultClass;
        this.uids = uids;
        this.startTime = startTime;
        this.endTime = endTime;
        this.list = list;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        if (call.isCanceled()) {
            return;
        }
        LogUtils.dTag(LiveCloudListViewModel.getTag(viewModel), "getCloudSaveListV2 onFailure " + e.getMessage());
        send(4);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        String body;
        // try-with-resources closes the body even if reading throws; a missing body becomes "",
        // which Gson turns into null, so it ends as a failure.
        try (ResponseBody b = response.body()) {
            body = b == null ? "" : b.string();
        }
        // The body is read first so that it is closed even for a call cancelled in the meantime.
        if (call.isCanceled()) {
            return;
        }
        ResultBase<CloudSaveListJsonBeanV2Result> result = null;
        try {
            // getParameterized builds ResultBase of resultClass at run time, so Gson fills data
            // with that class instead of a generic map.
            result = new Gson().fromJson(body, TypeToken.getParameterized(ResultBase.class, resultClass).getType());
        } catch (RuntimeException e) {
            // Malformed JSON throws a RuntimeException; result stays null and the check below
            // treats the reply as failed.
            LogUtils.eTag(LiveCloudListViewModel.getTag(viewModel), "getCloudSaveListV2 bad reply " + e.getMessage());
        }
        // An HTTP error, an unreadable reply or a nonzero code sends message 4 and leaves the
        // shown list as it was.
        if (!response.isSuccessful() || result == null || result.getCode() != 0) {
            send(4);
            return;
        }
        // A query for another day or other devices has replaced this one: its reply is dropped.
        if (viewModel.startTime != startTime || viewModel.endTime != endTime || viewModel.uids != uids) {
            return;
        }
        // Cleared on each reply, then each file takes the next number for its uid: items of uids
        // A, B, A get 0, 0 and 1.
        Map<String, Integer> group = LiveCloudListViewModel.getDeviceGroup(viewModel);
        group.clear();
        CloudSaveListJsonBeanV2Result data = result.getData();
        if (data != null && data.list != null) {
            for (UbiaApiType_CloudListV2Item item : data.list) {
                FileInfo file = toFileInfo(item);
                // Items without a picture or an end time are skipped and use up no number.
                if (file == null) {
                    continue;
                }
                Integer position = group.get(file.getUid());
                position = position == null ? 0 : position + 1;
                group.put(file.getUid(), position);
                file.setPositionInMyDevice(position);
                list.add(file);
            }
        }
        // A reply without data counts as the whole list.
        viewModel.is_all = data == null || data.is_all;
        viewModel.cloudFileList.clear();
        viewModel.cloudFileList.addAll(list);
        LiveCloudListViewModel.sortCloudFileList(viewModel);
        // Indexes are given after sorting, so each file's index is its place in the shown order, 0
        // to size - 1.
        for (int i = 0; i < viewModel.cloudFileList.size(); i++) {
            viewModel.cloudFileList.get(i).setIndex(i);
        }
        viewModel.allCount = viewModel.cloudFileList.size();
        viewModel.listCount = viewModel.cloudFileList.size();
        viewModel.checkExistSystemDCIM(viewModel.cloudFileList);
        viewModel.loadingVisibility.set(android.view.View.GONE);
        send(1);
    }

    /**
     * The Message carries only what (1 loaded, 4 failed) and reaches the screen through the view
     * model's event.
     */
    private void send(int what) {
        Message msg = new Message();
        msg.what = what;
        viewModel.uc.setAliHandlerEvent.postValue(msg);
    }

    /** One recording: its picture path "…/jpg/NAME.jpg" has its video at "…/video/NAME.mp4". */
    private FileInfo toFileInfo(UbiaApiType_CloudListV2Item item) {
        if (TextUtils.isEmpty(item.img) || item.et_utc == null) {
            return null;
        }
        // Items without a uid are taken as belonging to the view model's own device.
        String uid = TextUtils.isEmpty(item.uid) ? viewModel.mDevUID : item.uid;
        // A path a/jpg/x.jpg gives a/video/x.mp4; String.replace changes every occurrence in the
        // path.
        String videoPath = item.img.replace("/jpg", "/video").replace(".jpg", ".mp4");
        // Everything after the last slash; with no slash lastIndexOf gives -1 and the whole path
        // is used.
        String fileName = videoPath.substring(videoPath.lastIndexOf('/') + 1);
        FileInfo file = new FileInfo();
        file.setUid(uid);
        file.setEtUtc(item.et_utc.intValue());
        file.setTimestamp(item.et_utc);
        // et_utc is in seconds; multiplying by 1000L gives milliseconds in long arithmetic.
        file.setRecordTime(new Date(item.et_utc * 1000L));
        file.setFileCloudPath(videoPath);
        file.setFileCloudHdImageUrl(item.hd_img_url);
        file.setCloud_image_url(item.img_url);
        file.setFileName(fileName);
        file.setDisplayName(fileName);
        file.setItemId(item.itemid);
        file.setBucket(item.bucket);
        file.setEnd_point(item.end_point);
        // Defaults when the server leaves a field out: status and cp 0, cloud 1.
        file.setStatus(item.status == null ? 0 : item.status);
        file.setCp(item.cp == null ? 0 : item.cp);
        file.setCloud(item.cloud == null ? 1 : item.cloud);
        file.setIsCloudAvailable(true);
        // The length in seconds is the fourth '_' field of the name ("uid_date_time_15_x.mp4").
        String[] parts = fileName.split("_");
        // At least five parts are needed; when the fourth is not a number its text is still stored
        // as the duration, but the time length is left unchanged.
        if (parts.length > 4) {
            file.setDuration(parts[3]);
            try {
                file.setFileTimeLength(Integer.parseInt(parts[3]));
            } catch (NumberFormatException ignored) {
            }
        }
        // Name and time difference are filled in only for devices known on the phone.
        Device device = DeviceManagerment.getDevice(uid);
        if (device != null && device.deviceInfo != null) {
            file.setDeviceName(device.deviceInfo.nickName);
            file.setTimeDiff(device.deviceInfo.timeDiff);
        }
        // Each file gets its own OssService for its end point, bucket and cp, which reports to the
        // view model's aliHandler.
        OssService oss = viewModel.getHelper().initOSS(item.end_point, item.bucket, file.getCp());
        oss.setHandler(viewModel.aliHandler);
        file.setOss(oss);
        return file;
    }
}
