/*
 * Sends one cloud list query for the tracker, from time 0 to one second past now, keeps only the
 * items that carry a photo_position in the order the reply lists them, and publishes them as a
 * StateFlow with their count as LiveData. A failed, unreadable or empty-handed reply changes
 * nothing, so the earlier list and count stay. A tapped marker is stored as a two-element latitude
 * and longitude array.
 */
package cn.sylato.player.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.cysatec.Device;
import com.cysatec.manager.DeviceManagerment;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.http.NewApiHttpClient;
import com.sylato.serverapi.type.UbiaApiType_CloudListV2Item;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.sylato.bean.json.CloudSaveListJsonBeanV2Request;
import cn.sylato.bean.json.CloudSaveListJsonBeanV2Result;
import cn.sylato.bean.result.ResultBase;
import cn.sylato.mvvm.base.BaseViewModel;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlowKt;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The pet tracker's photo positions: its cloud pictures that carry where they were taken, and the
 * place the user picked on the map.
 */
public class PetPhotoPositionViewModel extends BaseViewModel {
    /** One picture with its place. */
    public static class PhotoResult {
        /**
         * The whole server item is kept; the place is read from its photo_position.
         */
        public final UbiaApiType_CloudListV2Item item;

        public PhotoResult(UbiaApiType_CloudListV2Item item) {
            this.item = item;
        }
    }

    /**
     * Set on each load call; null when the uid has no device on the phone.
     */
    public Device device;
    /**
     * Starts as an empty list, so collectors always get a list.
     */
    public final MutableStateFlow<List<PhotoResult>> photoListFlow = StateFlowKt.MutableStateFlow(Collections.emptyList());
    public final MutableLiveData<Integer> photoCount = new MutableLiveData<>();
    /** The picked place (map coordinates), null until a marker is tapped. */
    public final MutableLiveData<double[]> selectPosition = new MutableLiveData<>();

    public PetPhotoPositionViewModel(@NonNull Application application) {
        super(application);
    }

    /** Loads the pictures with a place of the tracker uid, newest first. */
    public void load(String uid) {
        device = DeviceManagerment.getDevice(uid);
        CloudSaveListJsonBeanV2Request request = new CloudSaveListJsonBeanV2Request();
        // The query covers this one device only.
        request.setDevice_uids(new ArrayList<>(Collections.singletonList(uid)));
        request.setBegin(0);
        // Seconds, cut to int, plus one: at 1,000,900 ms the end is 1001.
        request.setEnd((int) (System.currentTimeMillis() / 1000) + 1);
        request.setEvent_types(new ArrayList<>(Collections.singletonList("all")));
        NewApiHttpClient.getInstance().getCloudSaveListV2(request, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body;
                // try-with-resources closes the body; a missing body is read as "", which Gson
                // parses to null.
                try (ResponseBody b = response.body()) {
                    body = b == null ? "" : b.string();
                }
                ResultBase<CloudSaveListJsonBeanV2Result> result = null;
                try {
                    result = new Gson().fromJson(body, TypeToken.getParameterized(ResultBase.class, CloudSaveListJsonBeanV2Result.class).getType());
                } catch (RuntimeException ignored) {
                }
                // Any missing piece ends here and leaves the earlier list in place.
                if (result == null || result.getCode() != 0 || result.getData() == null || result.getData().list == null) {
                    return;
                }
                List<PhotoResult> photos = new ArrayList<>();
                for (UbiaApiType_CloudListV2Item item : result.getData().list) {
                    // Items without a photo_position are left out, so the count can be lower than
                    // the server's list.
                    if (item.photo_position != null) {
                        photos.add(new PhotoResult(item));
                    }
                }
                // MutableStateFlow.setValue may be called from any thread; the LiveData count is
                // posted, which also works off the main thread.
                photoListFlow.setValue(photos);
                photoCount.postValue(photos.size());
            }
        });
    }

    public void updateSelectPosition(double latitude, double longitude) {
        // LiveData.setValue must run on the main thread, so this is called from the UI, such as a
        // marker tap.
        selectPosition.setValue(new double[]{latitude, longitude});
    }
}
