/*
 * Backs a detail screen for an AI recognition result. The public fields must be filled before
 * onCreate, because initData reads them only then and copies them into observable fields for data
 * binding. getAIDetailDescription asks the server for an introduction to the current name.
 * putEventTag sends the user's corrected label and, on success, shows it, posts a sticky
 * list-refresh event and asks the view for a thank-you toast. Actions the view must perform
 * itself, such as opening or closing the input dialog, go out through the one-shot events in uc.
 */
package cn.sylato.player.viewmodel;

import android.annotation.SuppressLint;
import android.app.Application;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ObservableField;

import cn.sylato.bean.DeviceInfo;
import cn.sylato.mv.app.BaseAbViewModel;
import cn.sylato.mv.data.busevent.ConstantsEvent;
import cn.sylato.mvvm.binding.command.BindingAction;
import cn.sylato.mvvm.binding.command.BindingCommand;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.mvvm.bus.event.SingleLiveEvent;
import cn.sylato.player.R;
import cn.sylato.util.ResourceUtil;
import cn.sylato.util.StringUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cysatec.Device;
import com.blankj.utilcode.util.LogUtils;
import com.http.ServerApiClient;
import com.sylato.serverapi.type.BaseResponse;
import com.sylato.serverapi.type.UbiaApiType_CloudAIDetailItem;
import com.sylato.serverapi.type.UbiaApiType_CloudAIDetailReplyData;
import com.sylato.serverapi.type.UbiaApiType_CloudAIDetailRequest;
import com.sylato.serverapi.type.UbiaApiType_EventBirdTag;
import com.sylato.serverapi.type.UbiaApiType_PutCloudEventTagRequest;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class AiDetailViewModel extends BaseAbViewModel {
    /**
     * The hash suffix tells apart log lines from different instances.
     */
    private final String TAG = "AiDetailViewModel@" + Integer.toHexString(hashCode());
    public boolean isBird;
    public boolean isAnimal;
    public  String name;
    public  String wikiUrl;
    public String detailStr;
    public String perImg;
    public String imgUrl;
    public String uid;
    public String eventId;
    public String confidence;
    public String llm_summary;
    public Device device;

    public DeviceInfo deviceInfo;
    public AiDetailViewModel.UIChangeObservable uc = new UIChangeObservable();

    public ObservableField<String> birdName = new ObservableField<>("");
    public ObservableField<String> detail = new ObservableField<>("");
    public ObservableField<String> url = new ObservableField<>("");
    public ObservableField<String> familiarity = new ObservableField<>("");
    public ObservableField<Integer> detailVisibility = new ObservableField<>(View.VISIBLE);
    public ObservableField<Integer> descriptionVisibility = new ObservableField<>(View.VISIBLE);
    public ObservableField<Integer> nameVisibility = new ObservableField<>(View.VISIBLE);
    public ObservableField<Integer> familiarityVisibility = new ObservableField<>(View.VISIBLE);
    public ObservableField<Integer> inaccurateVisibility = new ObservableField<>(View.GONE);
    /**
     * Defaults to the bird text. initData replaces it for animals.
     */
    public ObservableField<String> bottomDescriptionText= new ObservableField<>(getString(R.string.ai_bird_description));

    public AiDetailViewModel(@NonNull Application application) {
        super(application);
    }

    @Override
    public void registerRxBus() {

    }

    public void initData() {
        // perImg wins whenever it is non-null, even if empty. imgUrl is used only when perImg is
        // null.
        if (perImg != null){
            url.set(perImg);
        }else {
            url.set(imgUrl);
        }

        // With an LLM summary, the name and similarity rows are hidden and the summary fills the
        // detail text. detailVisibility keeps its VISIBLE default.
        if (!StringUtils.isEmpty(llm_summary)){
            nameVisibility.set(View.GONE);
            familiarityVisibility.set(View.GONE);

            detail.set(llm_summary);
            // The wiki link row appears only when both name and wikiUrl are non-empty.
            descriptionVisibility.set((!StringUtils.isEmpty(name) && !StringUtils.isEmpty(wikiUrl))?View.VISIBLE:View.GONE);

        }else {
            // If neither flag is set, birdName stays "" and the default bird description remains.
            if (isBird){
                // A null name is formatted as the text "null" here, and also by the concatenation
                // in the animal branch.
                birdName.set(String.format(getString(R.string.ai_bird_name), name));
                bottomDescriptionText.set(getString(R.string.ai_bird_description));
            }else if (isAnimal){
                birdName.set(getString(R.string.comm_animal_name) + ":" +name);
                bottomDescriptionText.set(getString(R.string.comm_animal_des));
            }
            // Without a confidence value the similarity text stays empty. The value is shown as
            // given, followed by "%".
            if (confidence != null) {
                familiarity.set(getString(R.string.comm_similarity) + "(" + confidence + "%)");
            }
            inaccurateVisibility.set(View.GONE);
            descriptionVisibility.set((!StringUtils.isEmpty(name) && !StringUtils.isEmpty(wikiUrl))?View.VISIBLE:View.GONE);
            // Only a null detailStr hides the detail row. An empty string keeps it visible with no
            // text.
            if (detailStr == null){
                detailVisibility.set(View.GONE);
            }else {
                detail.set(detailStr);
            }

        }
    }

    /**
     * Returns "" for null and URL-decodes as UTF-8, so "+" becomes a space. If the charset is
     * rejected, the input is returned unchanged. A malformed % escape makes URLDecoder throw
     * IllegalArgumentException, which is not caught here.
     */
    public String decodeAiText(String text){
        try {
            if (text == null){
                return "";
            }
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return text;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        initData();
        LogUtils.dTag(TAG,"onCreate");
    }

    public BindingCommand downloadOnClickCommand = new BindingCommand(() -> {

    });
    public BindingCommand audioOnClickCommand = new BindingCommand(() -> {

    });

    /**
     * Opens the in-app web route with the wiki URL, titled with the recognised name.
     */
    public BindingCommand descriptionOnClickCommand = new BindingCommand(new BindingAction() {
        @Override
        public void call() {
            ARouter.getInstance().build("/web/main")
                    .withString("url", wikiUrl)
                    .withString("title", name)
                    .navigation();
        }
    });
    public BindingCommand inaccurateOnClickCommand = new BindingCommand(new BindingAction() {
        @Override
        public void call() {
            // Only asks the view to show the input dialog. Sending the tag happens in putEventTag.
            uc.showInputDialogEvent.call();

        }
    });
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void accept(Object o) {

    }

    @SuppressLint("CheckResult")
    public void getAIDetailDescription() {
        // category is set only for birds or animals. Otherwise the request keeps whatever default
        // the type has.
        UbiaApiType_CloudAIDetailRequest UbiaApiType_CloudAIDetailRequest = new UbiaApiType_CloudAIDetailRequest();
        if (isBird){
            UbiaApiType_CloudAIDetailRequest.category = "bird";
        }else if (isAnimal){
            UbiaApiType_CloudAIDetailRequest.category = "animal";
        }
        // The request carries a one-element list holding the current name.
        ArrayList<String> names = new ArrayList<>();
        names.add(name);
        UbiaApiType_CloudAIDetailRequest.names = names;
        LogUtils.dTag(TAG, "getAIDetailDescription() start  name=" + name + ",category=" + UbiaApiType_CloudAIDetailRequest.category);
        // The request runs on the IO scheduler and the result is handled on the main thread, where
        // the observable fields are updated.
        ServerApiClient.getApiService().callCloudAIDetail(UbiaApiType_CloudAIDetailRequest).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseResponse<UbiaApiType_CloudAIDetailReplyData.Data>>() {
                        @Override
                        public void accept(BaseResponse<UbiaApiType_CloudAIDetailReplyData.Data> resp) {
                            // The progress dialog is dismissed on every reply. A non-zero code or
                            // missing data changes nothing on screen.
                            dismissDialog();
                            if (resp != null && resp.getCode() == 0) {
                                UbiaApiType_CloudAIDetailReplyData.Data data = resp.getData();
                                if (data != null) {
                                    List<UbiaApiType_CloudAIDetailItem> items = data.items;
                                    if (items != null) {
                                        for (UbiaApiType_CloudAIDetailItem item : items){
                                            if (item != null){
                                                // The first item whose name equals the requested
                                                // name supplies the introduction. It also forces the
                                                // detail row visible, even if initData hid it.
                                                if (item.name.equals(name)){
                                                    detail.set(item.introduction);
                                                    detailVisibility.set(View.VISIBLE);
                                                    LogUtils.dTag(TAG, "getAIDetailDescription() response  name=" + name + ",detail="+item.introduction+",url="+item.wiki_url );
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

            , new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            dismissDialog();
                            // On failure the error is only logged and the detail text stays as it
                            // was.
                            LogUtils.eTag(TAG, "putEventTag throwable:" + throwable.getMessage() + "," + throwable.getCause());
                        }
                    });
    }

    @SuppressLint("CheckResult")
    public void putEventTag(String tag) {

        // Wraps the user's text as the single tag of the request.
        List<UbiaApiType_EventBirdTag> bird_tags = new ArrayList<>();
        UbiaApiType_EventBirdTag ubiaApiType_EventBirdTag = new UbiaApiType_EventBirdTag();
        ubiaApiType_EventBirdTag.content = tag;
        bird_tags.add(ubiaApiType_EventBirdTag);

        UbiaApiType_PutCloudEventTagRequest ubiaApiType_PutCloudEventTagRequest = new UbiaApiType_PutCloudEventTagRequest();
        ubiaApiType_PutCloudEventTagRequest.device_uid = uid;
        ubiaApiType_PutCloudEventTagRequest.event_id = eventId;
        ubiaApiType_PutCloudEventTagRequest.bird_tags = bird_tags;
        ubiaApiType_PutCloudEventTagRequest.category = "bird";
        ServerApiClient.getApiService().callPutCloudEventTag(ubiaApiType_PutCloudEventTagRequest).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseResponse<Object>>() {
                        @Override
                        public void accept(BaseResponse<Object> resp) {
                            dismissDialog();
                            if (resp != null) {
                                // Code 0 means success. The displayed name becomes the raw tag,
                                // without the formatted prefix from initData. The refresh event is
                                // posted sticky so that a subscriber registering later still
                                // receives it.
                                if (resp.getCode() == 0) {
                                    birdName.set(tag);
                                    RxBus.getDefault().postSticky(ConstantsEvent.LIVECLOUDLIST_REFRESH_EVENT_FCOUS);
                                    uc.showAnchorToastEvent.setValue(ResourceUtil.getStr(R.string.player_thanks_for_the_feedback));
                                } else {
                                    showToast(R.string.comm_fail);
                                }

                                // The dialog-close event fires for both success and failure codes,
                                // but not for a null reply.
                                uc.dismissDialogEvent.call();
                            }
                        }
                    }

            , new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            // On a network error the progress dialog is dismissed and the error is
                            // logged, but no close event is sent, so the input dialog stays open.
                            dismissDialog();
                            LogUtils.eTag(TAG, "putEventTag throwable:" + throwable.getMessage() + "," + throwable.getCause());
                        }
                    });
    }


    /**
     * Each SingleLiveEvent delivers its value once, so the dialog and toast are not replayed when
     * the view re-subscribes.
     */
    public class UIChangeObservable {
        public SingleLiveEvent<Void> showInputDialogEvent = new SingleLiveEvent<>();
        public SingleLiveEvent<Void> dismissDialogEvent = new SingleLiveEvent<>();
        public SingleLiveEvent<String> showAnchorToastEvent = new SingleLiveEvent<>();
    }
}
