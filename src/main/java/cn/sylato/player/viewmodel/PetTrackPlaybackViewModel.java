/*
 * Loads in two steps: the walk's detail through the RxJava server API, then the tracker's cloud
 * pictures between its start_at and end_at through the HTTP client. loaded becomes true after the
 * second step whatever its outcome, and false only when the first step fails or has no points.
 * trackPoints holds those pictures, not the walk's points. playTo filters the loaded points by
 * their t value and publishes the result to currentPlayingTrackFlow.
 */
package cn.sylato.player.viewmodel;

import android.annotation.SuppressLint;
import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.http.NewApiHttpClient;
import com.http.ServerApiClient;
import com.sylato.serverapi.type.UbiaApiType_CloudListV2ReplyData;
import com.sylato.serverapi.type.UbiaApiType_DeviceTrackPoint;
import com.sylato.serverapi.type.UbiaApiType_GetDeviceTrackDetailReplyData;
import com.sylato.serverapi.type.UbiaApiType_GetDeviceTrackDetailRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.sylato.bean.json.CloudSaveListJsonBeanV2Request;
import cn.sylato.bean.json.CloudSaveListJsonBeanV2Result;
import cn.sylato.bean.result.ResultBase;
import cn.sylato.mvvm.base.BaseViewModel;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlowKt;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * A pet's walk replayed on the map: the walk (its points) from the cloud, the pictures the
 * tracker took during it, and the part of the walk played so far.
 */
public class PetTrackPlaybackViewModel extends BaseViewModel {
    /**
     * Null until a detail with points arrives; playTo does nothing before then.
     */
    private UbiaApiType_GetDeviceTrackDetailReplyData.Data trackDetail;
    /**
     * The walk's pictures repackaged as a cloud list reply; it stays null when the picture query
     * fails, so readers must allow for null.
     */
    private UbiaApiType_CloudListV2ReplyData.Data trackPoints;
    /**
     * Starts empty; each playTo replaces it with a new list.
     */
    private final MutableStateFlow<List<UbiaApiType_DeviceTrackPoint>> currentPlayingTrackFlow =
            StateFlowKt.MutableStateFlow(Collections.emptyList());
    /** True once the walk is loaded, false when the cloud has none. */
    public final MutableLiveData<Boolean> loaded = new MutableLiveData<>();

    public PetTrackPlaybackViewModel(@NonNull Application application) {
        super(application);
    }

    public UbiaApiType_GetDeviceTrackDetailReplyData.Data getTrackDetail() {
        return trackDetail;
    }

    public UbiaApiType_CloudListV2ReplyData.Data getTrackPoints() {
        return trackPoints;
    }

    public MutableStateFlow<List<UbiaApiType_DeviceTrackPoint>> getCurrentPlayingTrackFlow() {
        return currentPlayingTrackFlow;
    }

    /** Loads the walk trackId of the tracker uid (its latest walk when trackId is empty). */
    @SuppressLint("CheckResult")
    public void load(String uid, String trackId) {
        UbiaApiType_GetDeviceTrackDetailRequest request = new UbiaApiType_GetDeviceTrackDetailRequest();
        request.uid = uid;
        request.track_id = trackId;
        // An empty or null trackId asks for the latest walk instead; TextUtils.isEmpty accepts
        // null.
        request.latest_track = TextUtils.isEmpty(trackId);
        // The request runs on the io scheduler and is answered on the main thread, which is why
        // loaded uses setValue here but postValue in the HTTP callbacks.
        ServerApiClient.getApiService().callGetDeviceTrackDetail(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // A missing points list counts as no walk, while an empty list still passes.
                    if (response == null || response.getCode() != 0 || response.getData() == null || response.getData().points == null) {
                        loaded.setValue(false);
                        return;
                    }
                    trackDetail = response.getData();
                    // Pictures are asked for only once the detail is stored, since their time
                    // range comes from it.
                    loadTrackPictures(uid);
                }, e -> loaded.setValue(false));
    }

    /** The tracker's cloud pictures taken between the walk's start and end. */
    private void loadTrackPictures(String uid) {
        CloudSaveListJsonBeanV2Request request = new CloudSaveListJsonBeanV2Request();
        request.setDevice_uids(new ArrayList<>(Collections.singletonList(uid)));
        // The walk's start and end are converted to int, and the end is moved one later: a walk
        // ending at 500 queries up to 501.
        request.setBegin(trackDetail.start_at.intValue());
        request.setEnd(trackDetail.end_at.intValue() + 1);
        request.setEvent_types(new ArrayList<>(Collections.singletonList("all")));
        NewApiHttpClient.getInstance().getCloudSaveListV2(request, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The walk itself is loaded, so a failed picture query still reports true;
                // trackPoints keeps any earlier value.
                loaded.postValue(true);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body;
                // try-with-resources closes the body; a missing body becomes "", which Gson parses
                // to null.
                try (ResponseBody b = response.body()) {
                    body = b == null ? "" : b.string();
                }
                ResultBase<CloudSaveListJsonBeanV2Result> result = null;
                try {
                    result = new Gson().fromJson(body, TypeToken.getParameterized(ResultBase.class, CloudSaveListJsonBeanV2Result.class).getType());
                } catch (RuntimeException ignored) {
                }
                if (result != null && result.getCode() == 0 && result.getData() != null && result.getData().list != null) {
                    // Only the item list is carried over into the reply type that getTrackPoints
                    // returns.
                    UbiaApiType_CloudListV2ReplyData.Data pictures = new UbiaApiType_CloudListV2ReplyData.Data();
                    pictures.items = result.getData().list;
                    trackPoints = pictures;
                }
                // Reached for every response, good or bad, so the screen always hears back.
                loaded.postValue(true);
            }
        });
    }

    /** Plays the walk up to seconds from its start: the points reached by then. */
    public void playTo(long seconds) {
        if (trackDetail == null) {
            return;
        }
        List<UbiaApiType_DeviceTrackPoint> played = new ArrayList<>();
        for (UbiaApiType_DeviceTrackPoint point : trackDetail.points) {
            // A point without t counts as 0: with points at 0, 10 and 20 and seconds 15, the first
            // two are played.
            if ((point.t == null ? 0 : point.t) <= seconds) {
                played.add(point);
            }
        }
        // StateFlow skips a value equal to its current one, so a call that plays the same points
        // as before emits nothing new.
        currentPlayingTrackFlow.setValue(played);
    }
}
