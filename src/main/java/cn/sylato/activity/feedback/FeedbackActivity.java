/*
 * Runs a customer-service chat screen on the OpenIM SDK. onCreate copies Intent extras into
 * fields, wires the input bar and a reverse-laid-out RecyclerView, then initData either loads
 * history at once (type 1) or first fetches group info. History pages, live messages from
 * MyOnAdvanceMsgListener and local sends all feed the one list owned by messageAdapter, where
 * index 0 is the newest item and a loading placeholder can sit at the tail. Rating events in
 * custom messages are kept in aiRateMessages and folded by rebuildAiRateStates into
 * aiRateStateMap, which attachAiRateStates copies onto each message's ext. Media files go through
 * an RxJava chain that requests upload slots, PUTs the bytes and caches bitmaps before the message
 * is sent.
 */
package cn.sylato.activity.feedback;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.sylato.UBell.R;
import cn.sylato.base.BaseSingleActivity;
import cn.sylato.bean.result.ResultBase;
import cn.sylato.bean.result.ResultCustomize;
import cn.sylato.bean.result.ResultGuestImFile;
import cn.sylato.bean.result.ResultGuestImFileUrl;
import cn.sylato.bean.result.ResultImGroupsItem;
import cn.sylato.bean.result.ResultImGuestInfos;
import cn.sylato.mv.data.busevent.ConstantsEvent;
import cn.sylato.mv.permission.PermissionConstant;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.mvvm.utils.SPUtils;
import cn.sylato.util.IntentUtils;
import cn.sylato.util.ScreenUtil;
import cn.sylato.widget.RatingStarView;

import com.cysatec.widget.DialogUtil;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.ArrayUtils;
import com.blankj.utilcode.util.CacheDoubleUtils;
import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ImageUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.http.GsonHttpResponseHandler;
import com.http.NewApiHttpClient;
import com.http.ServerApiClient;
import com.sylato.serverapi.type.UbiaApiType_AddCustomerServiceFeedbackRequest;
import com.sylato.serverapi.type.UbiaApiType_RateCustomerServiceResponseRequest;
import com.yanzhenjie.recyclerview.widget.DefaultItemDecoration;

import io.openim.android.sdk.OpenIMClient;
import io.openim.android.sdk.enums.ViewType;
import io.openim.android.sdk.listener.OnAdvanceMsgListener;
import io.openim.android.sdk.listener.OnBase;
import io.openim.android.sdk.listener.OnConnListener;
import io.openim.android.sdk.listener.OnMsgSendCallback;
import io.openim.android.sdk.models.AdvancedMessage;
import io.openim.android.sdk.models.C2CReadReceiptInfo;
import io.openim.android.sdk.models.ConversationInfo;
import io.openim.android.sdk.models.GroupMessageReceipt;
import io.openim.android.sdk.models.KeyValue;
import io.openim.android.sdk.models.Message;
import io.openim.android.sdk.models.OfflinePushInfo;
import io.openim.android.sdk.models.PictureInfo;
import io.openim.android.sdk.models.RevokedInfo;
import io.openim.android.sdk.models.TextElem;
import io.openim.android.sdk.models.VideoElem;
import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FeedbackActivity extends BaseSingleActivity  {
    private static final String TAG = "Feedback IMGroup";
    /**
     * Group whose conversation is shown. It starts empty, is replaced in initParameter by the
     * group_id extra, and is sent with every session, send, rating and log request.
     */
    String groupid = "";
    private String issue_type;
    private String light_state;
    /**
     * Filled from the first group-info item in initGroupsInfo; updateLog reports it as uid and
     * finishOrReturnMain writes it to the log.
     */
    private String DeviceId;
    private String issue_type_txt;
    private String light_state_txt;
    private String emailPhone;
    private String orderId;
    /**
     * From the ispush extra. When true, onCreate registers the message and connection listeners at
     * once; otherwise getHistoryMessageList registers them after the first non-empty history page,
     * and also sends any prefilled ticket, contact or order message at that point.
     */
    private boolean isPushFrom;
    /**
     * From the is_invitation extra; when true, onCreate hides the service-review container, so the
     * rating dialog button cannot be reached.
     */
    private boolean isInvitation;

    private InputExpandFragment inputExpandFragment;
    private FrameLayout fragmentContainer;
    /**
     * From the kufu extra, defaulting to 2. Value 1 takes the guest path: history loads without a
     * group-info call, an empty first page is retried, and sessions use GuestSession. Values 1 and
     * 4 show the tourist title.
     */
    private int type;
    private String issue_details;//反馈问题详细描述
    private String videoPath;
    private TextView btChat;
    private EditText editText;
    private RecyclerView recyclerView;
    private MessageAdapter messageAdapter;
    private ImageView chatMore;
    /**
     * Null until getOneConversation resolves it from groupid. getHistoryMessageList looks it up
     * first when it is null, and it is passed to the mark-as-read and delete calls.
     */
    String conversationID;
    private TextView primaryTitle;
    private TextView secondaryTitle;
    private ImageView back;
    /**
     * Replaced on every sendMessage call, so it refers to the most recent send only; each callback
     * keeps its own message in its msg field.
     */
    public MyOnMsgSendCallback myOnMsgSendCallback;
    public MyOnAdvanceMsgListener myOnAdvanceMsgListener;
    /**
     * Paging anchor passed to getAdvancedHistoryMessageList. It is set to the first element of
     * each non-empty page as returned, before that page is reversed, and stays null until the
     * first such page arrives.
     */
    private Message startMsg;
    private Message forwardMsg;
    /**
     * Sentinel row with content type 201. It is appended at the list tail when a full page arrives
     * and taken out again by removeLoading, which finds it with indexOf.
     */
    private Message loading;
    private TextView serviceReviewBtn;
    private FrameLayout serviceReviewContainer;
    private TextView tvVcsTips;
    /**
     * Page size for history requests. A page of at least this many messages is read as a sign that
     * more may exist, so the loading sentinel is put back at the tail.
     */
    private int count = 40;

    public MyOnConnListener myOnConnListener;

    // 群组状态：created、service_in_progress、closed
    private String groupsState = null;
    /**
     * Rating state per rated message, keyed by that message's client ID. rebuildAiRateStates
     * replaces the whole content in one step, and submitAiRate swaps single entries for optimistic
     * updates and rollbacks.
     */
    private final Map<String, AiRateState> aiRateStateMap = new LinkedHashMap<>();
    /**
     * Rating-event messages kept out of the adapter list so they are not drawn as chat rows. They
     * are still checked for duplicates and read again on every rebuild of the rating states.
     */
    private final List<Message> aiRateMessages = new ArrayList<>();

    /**
     * Holds the subscription of the latest checkMessageFile call only; every call overwrites it,
     * and onDestroy disposes whatever is held last.
     */
    Disposable checkMessageDisposable;
    /**
     * Main-thread handler used for the one-second retry on an empty guest history; onDestroy
     * clears its pending callbacks so no retry runs after the screen is gone.
     */
    private Handler  mHandler = new Handler();

    /**
     * Parsed form of one rating custom message. parseRateEvent fills it from the content map keys
     * for_message_id, type, reason_id, reason_text, like_reasons and dislike_reasons, and takes
     * sendTime from the carrying message.
     */
    public static class RateEvent {
        public String eventType;
        public String forMessageId;
        public String feedbackType;
        public String reasonId;
        public String reasonText;
        public List likeReasons = new ArrayList();
        public List dislikeReasons = new ArrayList();
        public long sendTime;
    }

    /**
     * Builds the whole screen in one pass. Extras are read before any view setup because the
     * visibility of the review bar and the title both depend on isInvitation and type; listeners
     * are registered before initData starts the first load.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_feedback);
        super.onCreate(savedInstanceState);
        LogUtils.iTag(TAG, "onCreate activity_feedback start");
        initParameter();
        String kufu_title = getIntent().getStringExtra("kufu_title");
        String device_id = getIntent().getStringExtra("device_id");
        btChat = findViewById(R.id.chatSend);
        editText = findViewById(R.id.chatInput);
        recyclerView = findViewById(R.id.recyclerView);
        chatMore = findViewById(R.id.chatMore);
        serviceReviewBtn = findViewById(R.id.service_review_btn);
        primaryTitle = findViewById(R.id.primary_title);
        secondaryTitle = findViewById(R.id.secondary_title);
        back = findViewById(R.id.back);
        fragmentContainer = findViewById(R.id.fragment_container);
        fragmentContainer.setVisibility(View.GONE);
        serviceReviewContainer = findViewById(R.id.service_review_container);
        if (isInvitation) {
            serviceReviewContainer.setVisibility(View.GONE);
        } else {
            serviceReviewContainer.setVisibility(View.VISIBLE);
        }
        tvVcsTips = findViewById(R.id.tv_vcs_tips);
        tvVcsTips.setText(String.format(getString(R.string.comm_chat_secure_tip), AppUtils.getAppName()));

        // Type 1 or 4 always shows the tourist title and ignores kufu_title; any other type shows
        // kufu_title, or the default customer-service string when that extra is missing or empty.
        if (type == 1 || type == 4) {
            primaryTitle.setText(R.string.comm_tourist);
        } else {
            if (TextUtils.isEmpty(kufu_title)) {
                primaryTitle.setText(R.string.customer_server);
            } else {
                primaryTitle.setText(kufu_title);
            }
        }
        // The subtitle keeps its layout visibility unless a device_id extra is present, in which
        // case it shows that ID.
        if (!TextUtils.isEmpty(device_id)) {
            secondaryTitle.setVisibility(View.VISIBLE);
            secondaryTitle.setText(device_id);
        }


        // With reverse layout and stack-from-end, adapter position 0 is drawn at the bottom. The
        // newest message therefore lives at index 0, and inserting at 0 and then calling
        // scrollToPosition(0) keeps the latest message in view.
        LinearLayoutManager layoutManager = new LinearLayoutMg(this);
        layoutManager.setStackFromEnd(true);
        layoutManager.setReverseLayout(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DefaultItemDecoration(getResources().getColor(android.R.color.transparent), 1, (int) ScreenUtil.dp2px(getApplicationContext(), 16)));
        // 添加循环列表
        messageAdapter = new MessageAdapter(this);
        messageAdapter.bindRecyclerView(recyclerView);
        recyclerView.setAdapter(messageAdapter);


        // A touch on the list clears input focus, closes the expand panel and hides the keyboard.
        // Returning false leaves the event unconsumed, so scrolling and taps on rows still work.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                clearFocus();
                setExpandHide();
                hideKeyboard(getApplicationContext(), v);
                return false;
            }
        });

        // Only the content type is set; the sentinel is compared by indexOf later, so this same
        // instance must be the one put into and taken out of the list.
        loading = new Message();
        loading.setContentType(201);


        // Builds a text message from the input and hands it to sendMessage, which puts it at the
        // top of the list before the SDK call when its content type is 101. Clearing the field
        // afterwards fires the watcher and disables the button again.
        btChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 创建消息
                Message msg = OpenIMClient.getInstance().messageManager.createTextMessage(getEditText(FeedbackActivity.this).getText().toString());
                sendMessage(msg);
                getEditText(FeedbackActivity.this).setText("");
            }
        });

        // Gaining focus on the input closes the expand panel so the keyboard and panel do not show
        // at the same time.
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    setExpandHide();
                }
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The button is enabled only when the text has something other than whitespace, so
                // "   " leaves it disabled and blank messages cannot be sent.
                if (StringUtils.isTrimEmpty(getEditText(FeedbackActivity.this).getText().toString()) || getEditText(FeedbackActivity.this).getText().length() <= 0) {
                    getBtChat(FeedbackActivity.this).setEnabled(false);
                } else {
                    getBtChat(FeedbackActivity.this).setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The view tag is the open flag for the expand panel. With no tag, a tap sets it, hides
        // the keyboard and shows InputExpandFragment; with a tag, a tap hides the panel and clears
        // the tag.
        chatMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != v.getTag()) {
                    clearFocus();
                    setExpandHide();
                    hideKeyboard(getApplicationContext(), v);
                    v.setTag(null);

                } else {
                    v.setTag(true);
                    clearFocus();
                    hideKeyboard(getApplicationContext(), v);
                    getFragmentContainer(FeedbackActivity.this).setVisibility(View.VISIBLE);
                    showFragment(FeedbackActivity.this, getInputExpandFragment(FeedbackActivity.this));
                }
            }
        });
        // The rating dialog is built fresh on each tap, so no choice from an earlier dialog
        // carries over.
        serviceReviewBtn.setOnClickListener(v -> showServiceRateDialog());
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishOrReturnMain();
            }
        });
        // Drops these extras after initParameter has copied them into fields; later reads of this
        // Intent no longer see the ticket text, contact or order ID.
        getIntent().removeExtra("issue_type_txt");
        getIntent().removeExtra("send_email_phone");
        getIntent().removeExtra("order_id");
        // In the reversed layout the last adapter position is the oldest row, shown at the top.
        // When that row is fully visible, the next history page is requested from startMsg.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {


            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                LinearLayoutManager linearLayoutManager = (LinearLayoutMg) recyclerView.getLayoutManager();
                linearLayoutManager.findFirstCompletelyVisibleItemPosition();
                int lastItem = linearLayoutManager.findLastCompletelyVisibleItemPosition();
                // The compare is against the full list size, so when the loading sentinel is
                // present it is the row that must come fully into view.
                if (lastItem == getMessageAdapter(FeedbackActivity.this).getMessages().size() - 1) {
                    loadHistoryMessages(FeedbackActivity.this);
                }
            }
        });

        // When the soft keyboard opens (height above zero), the list jumps to position 0 so the
        // newest message stays above the keyboard.
        KeyboardUtils.registerSoftInputChangedListener(this, new KeyboardUtils.OnSoftInputChangedListener() {
            @Override
            public void onSoftInputChanged(int height) {
                if (height > 0) {
                    getRecyclerView(FeedbackActivity.this).scrollToPosition(0);
                }
            }
        });
        // The fragment instance must exist before the user can open the panel, and initData starts
        // the first load; listeners are added here only for push launches.
        initFragment();
        initData();
        if (isPushFrom) {
            initMsgListener();
        }

    }




    /**
     * Layout manager that catches IndexOutOfBoundsException during child layout and only prints
     * it, so a mismatch between the list and what the layout last saw skips that pass instead of
     * ending the app.
     */
    public static class LinearLayoutMg extends LinearLayoutManager {
        public LinearLayoutMg(Context context) {
            super(context);
        }
        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Hides the soft keyboard through the window token of the given view; nothing happens when the
     * input method service is not available.
     */
    public static void hideKeyboard(Context context, View v) {
        InputMethodManager im = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != im) {
            im.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * Receives live messages for this screen. It is registered through IMEvent in initMsgListener
     * and removed again in onDestroy.
     */
    public class MyOnAdvanceMsgListener implements OnAdvanceMsgListener {
        @Override
        public void onRecvNewMessage(Message msg) {
            // Drops a message whose client ID is already in the list or among the stored rating
            // events, so a message delivered twice is shown once.
            if (messageAdapter != null && isDuplicate(FeedbackActivity.this, msg)) {
                LogUtils.iTag(TAG, "vcs duplicate message getClientMsgID = " + msg.getClientMsgID() + " groupid = " + groupid);
                return;
            }
            MessageAdapter adapter = messageAdapter;
            if (adapter != null) {
                for (Message message : adapter.getMessages()) {
                    if (msg.getClientMsgID().equals(message.getClientMsgID())) {
                        LogUtils.iTag(TAG, "vcs 过滤重复消息 getClientMsgID = " + message.getClientMsgID() + " groupid = " + groupid);
                        return;
                    }
                }
            }
            //撤回的消息
            if (msg.getContentType() == 110) {
                // A ClaimCoupon payload lists client IDs in revoke_msg_client_ids. Every listed
                // row is removed through the iterator, which avoids a
                // ConcurrentModificationException, and the list refreshes only when at least one
                // row went away. Parse errors are printed and the message is processed further.
                String data = msg.getCustomElem().getData();
                if (!TextUtils.isEmpty(data)) {
                    try {
                        Gson gson = new Gson();
                        ResultCustomize.Type typeObj = gson.fromJson(data, ResultCustomize.Type.class);
                        if (typeObj != null && "ClaimCoupon".equals(typeObj.getType())) {
                            LinkedTreeMap contentMap = (LinkedTreeMap) typeObj.getContent();
                            Object revokeIds = contentMap.get("revoke_msg_client_ids");
                            if (revokeIds instanceof List) {
                                List<String> ids = (List<String>) revokeIds;
                                boolean removed = false;
                                Iterator<Message> iterator = getMessageAdapter(FeedbackActivity.this).getMessages().iterator();
                                while (iterator.hasNext()) {
                                    Message item = iterator.next();
                                    if (item != null && ids.contains(item.getClientMsgID())) {
                                        iterator.remove();
                                        removed = true;
                                    }
                                }
                                if (removed) {
                                    getMessageAdapter(FeedbackActivity.this).notifyDataSetChanged();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // 设置为已读
            MessageAsRead();
            // Only messages for this group with a content type below 1200, other than 111 and 118,
            // reach the list; any other message has only marked the conversation as read.
            if (groupid.equals(msg.getGroupID()) && msg.getContentType() < 1200
                && msg.getContentType() != 111
                && msg.getContentType() != 118
            ) {
                try {
                    // Starts the background fetch of avatar and media bitmaps for this message; it
                    // runs before the message is inserted, and its final full refresh updates the
                    // row once it exists.
                    checkMessageFile(ArrayUtils.asArrayList(msg));
                    // For content type 110 the text content is read as a ResultCustomize whose
                    // data string holds a type object; a ClearAllMessages type deletes the
                    // conversation and all its messages keyed by the sender ID. Any error here is
                    // only logged.
                    if (msg.getContentType() == 110) {

                        Gson gson = new Gson();
                        String data = msg.getTextElem().getContent();
                        ResultCustomize customize = gson.fromJson(data, ResultCustomize.class);
                        if (!TextUtils.isEmpty(customize.getData())) {
                            ResultCustomize.Type type = gson.fromJson(customize.getData(), ResultCustomize.Type.class);
                            if ("ClearAllMessages".equals(type.getType())) {
                                OpenIMClient.getInstance().conversationManager.deleteConversationAndDeleteAllMsg(null, msg.getSendID());
                            }
                        }
                    }

                } catch (Exception e) {
                    LogUtils.iTag(TAG, e.toString());

                }
                // A rating event is stored aside rather than shown. The states are rebuilt so the
                // rated row picks up the change, and the method returns without scrolling.
                if (isAiRateMsg(FeedbackActivity.this, msg)) {
                    addAiRate(FeedbackActivity.this, msg);
                    rebuildRateStates(FeedbackActivity.this);
                    IMUtil.calChatTimeInterval(messageAdapter.getMessages());
                    messageAdapter.notifyDataSetChanged();
                    return;
                } else {
                    // Any other message goes to index 0 unless a row with the same client ID
                    // exists. The rating states are rebuilt after the insert so a PendingRate
                    // received earlier can attach to this new row.
                    boolean exist = false;
                    for (Message message : messageAdapter.getMessages()) {
                        if (message.getClientMsgID().equals(msg.getClientMsgID())) {
                            exist = true;
                            break;
                        }
                    }
                    if (!exist) {
                        messageAdapter.getMessages().add(0, msg);
                        rebuildRateStates(FeedbackActivity.this);
                    } else {
                        return;
                    }
                }
                // Time intervals between rows are worked out again over the whole list before the
                // refresh, since the new top row changes its neighbour's spacing.
                IMUtil.calChatTimeInterval(messageAdapter.getMessages());
                messageAdapter.notifyDataSetChanged();
                getRecyclerView(FeedbackActivity.this).scrollToPosition(0);
            }
        }

        @Override
        public void onRecvC2CReadReceipt(List<C2CReadReceiptInfo> list) {

        }

        @Override
        public void onRecvGroupMessageReadReceipt(GroupMessageReceipt info) {

        }

        @Override
        public void onRecvMessageRevokedV2(RevokedInfo info) {

        }


        @Override
        public void onRecvOfflineNewMessage(List<Message> list) {

        }

        @Override
        public void onMsgDeleted(Message message) {

        }

        @Override
        public void onRecvMessageExtensionsChanged(String msgID, List<KeyValue> reactionExtensionList) {

        }

        @Override
        public void onRecvMessageExtensionsDeleted(String msgID, List<String> reactionExtensionKeyList) {

        }

        @Override
        public void onRecvMessageExtensionsAdded(String msgID, List<KeyValue> reactionExtensionList) {

        }
    }

    /**
     * Connection listener registered together with the message listener; only a successful connect
     * does anything.
     */
    public class MyOnConnListener implements OnConnListener {
        @Override
        public void onConnectFailed(int code, String error) {

        }

        @Override
        public void onConnectSuccess() {
            // Reloads from scratch only when the list is still empty, so a reconnect after history
            // is already on screen neither reloads nor repeats it.
            MessageAdapter adapter = getMessageAdapter(FeedbackActivity.this);
            if (adapter != null && adapter.getMessages() != null
                    && getMessageAdapter(FeedbackActivity.this).getMessages().size() <= 0) {
                initializeData(FeedbackActivity.this);
            }
        }

        @Override
        public void onConnecting() {

        }

        @Override
        public void onKickedOffline() {

        }

        @Override
        public void onUserTokenExpired() {

        }
    }

    /**
     * A message that is null or has no client ID is never treated as a duplicate. Otherwise the ID
     * is looked for in the adapter list and then in aiRateMessages.
     */
    private boolean isDuplicateMessage(Message message) {
        if (message == null || TextUtils.isEmpty(message.getClientMsgID())) {
            return false;
        }
        MessageAdapter adapter = messageAdapter;
        if (adapter != null) {
            for (Message item : adapter.getMessages()) {
                if (message.getClientMsgID().equals(item.getClientMsgID())) {
                    return true;
                }
            }
        }
        for (Message item : aiRateMessages) {
            if (message.getClientMsgID().equals(item.getClientMsgID())) {
                return true;
            }
        }
        return false;
    }

    /**
     * A message counts as a rating event only when parseRateEvent can read a PendingRate, RateType
     * or RateReason payload from it.
     */
    private boolean isAiRateMessage(Message msg) {
        return parseRateEvent(msg) != null;
    }

    /**
     * Keeps one stored entry per client ID: a second copy replaces the first in place, and
     * messages without an ID are not stored.
     */
    private void addAiRateMessage(Message msg) {
        if (msg == null || TextUtils.isEmpty(msg.getClientMsgID())) {
            return;
        }
        for (int i = 0; i < aiRateMessages.size(); i++) {
            Message item = aiRateMessages.get(i);
            if (msg.getClientMsgID().equals(item.getClientMsgID())) {
                aiRateMessages.set(i, msg);
                return;
            }
        }
        aiRateMessages.add(msg);
    }

    /**
     * Rebuilds every rating state from scratch in three passes over the stored events followed by
     * the list. PendingRate creates a state and its reason lists; the newest RateType per target
     * sets the type; RateReason events then apply. Example: PendingRate for M1 with dislike reason
     * r1, RateType dislike at t=100 leaves M1 unlocked; RateReason dislike r1 at t=120 sets the
     * reason and locks it, and one at t=90 is skipped as older.
     */
    private void rebuildAiRateStates() {
        Map<String, AiRateState> nextStates = new LinkedHashMap<>();
        Map<String, RateEvent> lastRateTypeEvents = new LinkedHashMap<>();
        List<RateEvent> reasonEvents = new ArrayList<>();

        List<Message> allMessages = new ArrayList<>();
        allMessages.addAll(aiRateMessages);
        allMessages.addAll(messageAdapter.getMessages());
        // Stored rating events come first and list messages after them, so for equal send times a
        // later item in this order wins.
        for (Message message : allMessages) {
            RateEvent event = parseRateEvent(message);
            if (event == null || TextUtils.isEmpty(event.forMessageId)) {
                continue;
            }
            if ("PendingRate".equals(event.eventType)) {
                AiRateState state = nextStates.get(event.forMessageId);
                if (state == null) {
                    state = new AiRateState();
                    state.forMessageId = event.forMessageId;
                    nextStates.put(event.forMessageId, state);
                }
                state.likeReasons = event.likeReasons;
                state.dislikeReasons = event.dislikeReasons;
            } else if ("RateType".equals(event.eventType)) {
                RateEvent last = lastRateTypeEvents.get(event.forMessageId);
                // The >= keeps the later of two RateType events with the same send time, following
                // the iteration order above.
                if (last == null || event.sendTime >= last.sendTime) {
                    lastRateTypeEvents.put(event.forMessageId, event);
                }
            } else if ("RateReason".equals(event.eventType)) {
                reasonEvents.add(event);
            }
        }

        // The type pass creates a state even without a PendingRate, so a rating can show before
        // its reason lists have arrived; in that case the lists stay as AiRateState sets them.
        for (String messageId : lastRateTypeEvents.keySet()) {
            AiRateState state = nextStates.get(messageId);
            if (state == null) {
                state = new AiRateState();
                state.forMessageId = messageId;
                nextStates.put(messageId, state);
            }
            RateEvent event = lastRateTypeEvents.get(messageId);
            state.feedbackType = event.feedbackType;
            state.feedbackTypeTime = event.sendTime;
            state.locked = shouldLockAiRateType(state, state.feedbackType);
        }

        // Reason events run after all types are settled, so a reason is checked against the final
        // type and not against whichever type came first.
        for (RateEvent event : reasonEvents) {
            AiRateState state = nextStates.get(event.forMessageId);
            if (TextUtils.isEmpty(event.feedbackType)) {
                continue;
            }
            if (state == null) {
                state = new AiRateState();
                state.forMessageId = event.forMessageId;
                nextStates.put(event.forMessageId, state);
            }
            // When no RateType exists, the reason's own type and time are taken as the state's
            // type.
            if (TextUtils.isEmpty(state.feedbackType)) {
                state.feedbackType = event.feedbackType;
                state.feedbackTypeTime = event.sendTime;
            }
            // A reason for the other type is ignored, for example a like reason after the type
            // became dislike.
            if (!state.feedbackType.equals(event.feedbackType)) {
                continue;
            }
            // A reason sent before the current type choice belongs to an older choice and is
            // skipped; a zero time on either side turns this check off.
            if (state.feedbackTypeTime > 0 && event.sendTime > 0 && event.sendTime < state.feedbackTypeTime) {
                continue;
            }
            if (event.sendTime >= state.reasonTime) {
                state.reasonId = event.reasonId;
                // The reason text comes from the state's own reason list when the ID is found
                // there, and falls back to the text carried in the event.
                AiRateState.Reason reason = state.findReason(event.reasonId);
                state.reasonText = reason == null ? event.reasonText : reason.reasonText;
                state.reasonTime = event.sendTime;
                state.locked = true;
            }
        }

        // The map is cleared and filled only after the new states are complete, so it never holds
        // a half-built mix of old and new entries.
        aiRateStateMap.clear();
        aiRateStateMap.putAll(nextStates);
        attachAiRateStates();
    }

    /**
     * Copies each row's state onto its MsgExpand ext, creating one when absent. Only content types
     * 101 and 110 can carry a state; every other row has its state set to null, which clears
     * anything left from earlier.
     */
    private void attachAiRateStates() {
        if (messageAdapter == null || messageAdapter.getMessages() == null) {
            return;
        }
        for (Message message : messageAdapter.getMessages()) {
            MsgExpand msgExpand = (MsgExpand) message.getExt();
            if (msgExpand == null) {
                msgExpand = new MsgExpand();
            }
            if (message.getContentType() == 101 || message.getContentType() == 110) {
                msgExpand.aiRateState = aiRateStateMap.get(message.getClientMsgID());
            } else {
                msgExpand.aiRateState = null;
            }
            message.setExt(msgExpand);
        }
    }

    /**
     * Returns null for anything that is not content type 110 or has no readable rating payload.
     * The data comes from the custom element, or else from the text content read as a
     * ResultCustomize wrapper. Any exception is logged and also yields null.
     */
    private RateEvent parseRateEvent(Message msg) {
        if (msg == null || msg.getContentType() != 110) {
            return null;
        }
        try {
            String data = null;
            if (msg.getCustomElem() != null) {
                data = msg.getCustomElem().getData();
            }
            if (TextUtils.isEmpty(data) && msg.getTextElem() != null) {
                ResultCustomize customize = new Gson().fromJson(msg.getTextElem().getContent(), ResultCustomize.class);
                data = customize == null ? null : customize.getData();
            }
            if (TextUtils.isEmpty(data)) {
                return null;
            }
            Gson gson = new Gson();
            ResultCustomize.Type type = parseRateCustomType(gson, data);
            if (type == null || type.getContent() == null) {
                return null;
            }
            String eventType = type.getType();
            if (!"PendingRate".equals(eventType)
                && !"RateType".equals(eventType)
                && !"RateReason".equals(eventType)) {
                return null;
            }
            // Fields missing from the content map stay null, and missing reason lists become empty
            // lists.
            LinkedTreeMap map = parseRateContent(gson, type.getContent());
            if (map == null) {
                return null;
            }
            RateEvent event = new RateEvent();
            event.eventType = eventType;
            event.sendTime = msg.getSendTime();
            event.forMessageId = getMapString(map, "for_message_id");
            event.feedbackType = getMapString(map, "type");
            event.reasonId = getMapString(map, "reason_id");
            event.reasonText = getMapString(map, "reason_text");
            event.likeReasons = parseReasons(map.get("like_reasons"));
            event.dislikeReasons = parseReasons(map.get("dislike_reasons"));
            return event;
        } catch (Exception e) {
            LogUtils.iTag(TAG, "parseRateEvent " + e.toString());
            return null;
        }
    }

    /**
     * Accepts either a payload that is itself a rating type object or a wrapper whose data string
     * holds one; the direct form is tried first, and anything else gives null.
     */
    private ResultCustomize.Type parseRateCustomType(Gson gson, String data) {
        ResultCustomize.Type type = gson.fromJson(data, ResultCustomize.Type.class);
        if (isAiRateType(type)) {
            return type;
        }
        ResultCustomize customize = gson.fromJson(data, ResultCustomize.class);
        if (customize != null && !TextUtils.isEmpty(customize.getData())) {
            type = gson.fromJson(customize.getData(), ResultCustomize.Type.class);
            if (isAiRateType(type)) {
                return type;
            }
        }
        return null;
    }

    /**
     * Gson turns untyped JSON objects into LinkedTreeMap, so an object arrives ready to use; a
     * content given as a JSON string is parsed once more. Other shapes give null.
     */
    private LinkedTreeMap parseRateContent(Gson gson, Object content) {
        if (content instanceof LinkedTreeMap) {
            return (LinkedTreeMap) content;
        }
        if (content instanceof String && !TextUtils.isEmpty((String) content)) {
            return gson.fromJson((String) content, LinkedTreeMap.class);
        }
        return null;
    }

    private boolean isAiRateType(ResultCustomize.Type type) {
        if (type == null) {
            return false;
        }
        String eventType = type.getType();
        return "PendingRate".equals(eventType)
            || "RateType".equals(eventType)
            || "RateReason".equals(eventType);
    }

    /**
     * Always returns a list, never null. A non-list value gives an empty list, and entries that
     * are not objects or lack either reason_id or reason_text are dropped.
     */
    private List<AiRateState.Reason> parseReasons(Object value) {
        List<AiRateState.Reason> reasons = new ArrayList<>();
        if (!(value instanceof List)) {
            return reasons;
        }
        for (Object item : (List) value) {
            if (!(item instanceof LinkedTreeMap)) {
                continue;
            }
            LinkedTreeMap map = (LinkedTreeMap) item;
            String reasonId = getMapString(map, "reason_id");
            String reasonText = getMapString(map, "reason_text");
            if (!TextUtils.isEmpty(reasonId) && !TextUtils.isEmpty(reasonText)) {
                reasons.add(new AiRateState.Reason(reasonId, reasonText));
            }
        }
        return reasons;
    }

    /**
     * Returns the value's toString. Gson reads untyped numbers as Double, so a numeric 5 comes
     * back as "5.0".
     */
    private String getMapString(LinkedTreeMap map, String key) {
        if (map == null || map.get(key) == null) {
            return null;
        }
        return map.get(key).toString();
    }

    /**
     * A type is locked unless it is dislike and the state offers dislike reasons. Example: like is
     * always locked, dislike with no reasons is locked, and dislike with two reasons stays open
     * for a reason choice.
     */
    private boolean shouldLockAiRateType(AiRateState state, String feedbackType) {
        return !"dislike".equals(feedbackType) || getAiRateReasons(state, feedbackType).isEmpty();
    }

    /**
     * Finds the sentinel by indexOf and removes it with a matching notifyItemRemoved; when it is
     * not in the list nothing changes.
     */
    private void removeLoading(List<Message> list) {
        int index = list.indexOf(loading);
        if (index > -1) {
            list.remove(index);
            messageAdapter.notifyItemRemoved(index);
        }
    }

    /**
     * Builds the bottom rating dialog. Submit works only after the resolved choice and both star
     * ratings are set; the comment is optional and capped at 1000 characters. The selected flag on
     * the submit button marks a request in flight.
     */
    private void showServiceRateDialog() {
        clearFocus();
        setExpandHide();
        hideKeyboard(getApplicationContext(), recyclerView);

        Dialog dialog = new Dialog(this, R.style.Theme_Transparent);
        View dialogView = getLayoutInflater().inflate(R.layout.layout_msg_rate_bottom, null);
        dialog.setContentView(dialogView);
        dialog.setCanceledOnTouchOutside(true);

        ImageView likeView = dialogView.findViewById(R.id.iv_service_like);
        ImageView dislikeView = dialogView.findViewById(R.id.iv_service_dislike);
        RatingStarView satisfactionStars = dialogView.findViewById(R.id.rating_stars_satisfaction);
        RatingStarView attitudeStars = dialogView.findViewById(R.id.rating_stars_attitude);
        EditText commentsEdit = dialogView.findViewById(R.id.et_service_comments);
        TextView submitBtn = dialogView.findViewById(R.id.btn_service_submit);
        TextView resolvedQuestionTitle = dialogView.findViewById(R.id.tv_service_resolved_question);
        TextView satisfactionTitle = dialogView.findViewById(R.id.tv_service_satisfaction);
        TextView attitudeTitle = dialogView.findViewById(R.id.tv_service_attitude);
        resolvedQuestionTitle.setText(redStarText(getString(R.string.customer_service_issue_resolved_question)));
        satisfactionTitle.setText(redStarText(getString(R.string.customer_service_satisfaction_title)));
        attitudeTitle.setText(redStarText(getString(R.string.customer_service_attitude)));

        // One-element arrays are mutable holders the lambdas below can write to, since captured
        // locals must be effectively final. A null resolved value means neither choice has been
        // tapped yet.
        final Boolean[] resolved = {null};
        final int[] serviceRating = {0};
        final int[] attitudeRating = {0};

        // One listener serves both icons: resolved is true only when the like icon was tapped, and
        // the icons switch to show which one is chosen.
        View.OnClickListener likeDislikeClickListener = v -> {
            resolved[0] = v == likeView;
            likeView.setImageResource(resolved[0] ? R.drawable.rate_like_selected : R.drawable.rate_like);
            dislikeView.setImageResource(resolved[0] ? R.drawable.rate_dislike : R.drawable.rate_dislike_selected);
            updateServiceRateSubmitState(submitBtn, resolved[0], serviceRating[0], attitudeRating[0]);
        };
        likeView.setOnClickListener(likeDislikeClickListener);
        dislikeView.setOnClickListener(likeDislikeClickListener);

        satisfactionStars.setRating(0);
        satisfactionStars.setHalfStarEnabled(false);
        satisfactionStars.setOnRatingChangeListener(rating -> {
            // Half stars are turned off, so the rating is whole and rounding only guards against
            // float drift; 0 means no stars and keeps submit disabled.
            serviceRating[0] = Math.round(rating);
            updateServiceRateSubmitState(submitBtn, resolved[0], serviceRating[0], attitudeRating[0]);
        });

        attitudeStars.setRating(0);
        attitudeStars.setHalfStarEnabled(false);
        attitudeStars.setOnRatingChangeListener(rating -> {
            attitudeRating[0] = Math.round(rating);
            updateServiceRateSubmitState(submitBtn, resolved[0], serviceRating[0], attitudeRating[0]);
        });

        commentsEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text beyond 1000 characters is cut off after every change, so a paste of 1200
                // characters keeps the first 1000.
                if (s != null && s.length() > 1000) {
                    s.delete(1000, s.length());
                }
            }
        });

        submitBtn.setOnClickListener(v -> {
            // Ignores taps while any required value is missing or a request is still in flight.
            if (resolved[0] == null || serviceRating[0] <= 0 || submitBtn.isSelected() || attitudeRating[0] <= 0) {
                return;
            }
            // Marks the request as in flight and disables the button before the call so a double
            // tap cannot send twice.
            submitBtn.setSelected(true);
            submitBtn.setEnabled(false);
            UbiaApiType_AddCustomerServiceFeedbackRequest request = new UbiaApiType_AddCustomerServiceFeedbackRequest();
            request.group_id = groupid;
            request.is_resolved = resolved[0];
            request.rating = serviceRating[0];
            request.service_attitude_rating = attitudeRating[0];
            request.reply_content = commentsEdit.getText() == null ? "" : commentsEdit.getText().toString();
            ServerApiClient.getApiService().callAddCustomerServiceFeedback(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // On code 0 the button is reset and a success message shown; the dialog closes
                    // after any response, and a non-zero code closes it without a message.
                    if (response.getCode() == 0) {
                        submitBtn.setSelected(false);
                        updateServiceRateSubmitState(submitBtn, resolved[0], serviceRating[0], attitudeRating[0]);
                        getHelper().showMessage(getString(R.string.customer_service_submit_success_tip), 2);
                    }
                    dialog.dismiss();
                }, e -> {
                    submitBtn.setSelected(false);
                    updateServiceRateSubmitState(submitBtn, resolved[0], serviceRating[0], attitudeRating[0]);
                });
        });
        updateServiceRateSubmitState(submitBtn, resolved[0], serviceRating[0], attitudeRating[0]);

        dialog.show();
        // Full-width, bottom-anchored window with a transparent background; pan mode moves the
        // window so the comment field stays visible above the keyboard.
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);
        }
    }

    /**
     * Prefixes the text with an asterisk and colours only that first character red; "Rating"
     * becomes "*Rating" with just the star in red.
     */
    private SpannableString redStarText(String text) {
        SpannableString spannableString = new SpannableString("*" + text);
        spannableString.setSpan(new ForegroundColorSpan(Color.RED), 0, 1, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Enables submit and uses the bright text colour only when resolved has been chosen and both
     * ratings are above zero.
     */
    private void updateServiceRateSubmitState(TextView submitBtn, Boolean resolved, int serviceRating, int attitudeRating) {
        boolean enable = resolved != null && serviceRating > 0 && attitudeRating > 0;
        if (enable) {
            submitBtn.setTextColor(getColor(R.color.white));
        } else {
            submitBtn.setTextColor(getColor(R.color.white_or_white_4d));
        }
        submitBtn.setEnabled(enable);
    }

    /**
     * Receives the result of shouldShowRequestPermissionRationale for the camera. When false, a
     * dialog offers the app permission page; when true, only a short denied message is shown.
     */
    private void tipsPermissionDenieCamera(boolean neverAsk) {
        if (!neverAsk)
            DialogUtil.getInstance()
                    .showCommTipDialog(this, null, getString(R.string.comm_permission_tip_camera)
                            , getString(R.string.comm_cancel), getString(R.string.comm_notify_tip_yes), null, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    new IntentUtils(FeedbackActivity.this).jumpPermissionPage();
                                }
                            });
        else {
            getHelper().showMessage(getString(R.string.comm_permission_denied));
        }
    }

    /**
     * Reports a send failure with the group, the uid field and the URL-encoded error text under
     * the event name im_sendmsg_fail. If encoding throws, the report goes out without err_desc.
     */
    private void updateLog(String ex) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("uid", DeviceId);
        hashMap.put("im_grp_id", groupid);
        try {
            hashMap.put("err_desc", URLEncoder.encode(ex, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            LogUtils.eTag(TAG, e.getMessage());
        }
        hashMap.put("_e", "im_sendmsg_fail");
        NewApiHttpClient.getInstance().updateLog(hashMap);
    }

    /**
     * Opens a guest session for the group. On success the state becomes service_in_progress and
     * history is loaded again; a failure is only logged.
     */
    private void GuestSession() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("country_code", getHelper().getConfig("COUNTRYCODE"));
        params.put("group_id", groupid);
        params.put("im_instance", Constant.imInstance);
        params.put("mobile_model", DeviceUtils.getModel());
        NewApiHttpClient.getInstance().getIMGuestSession(this, params, new GsonHttpResponseHandler() {
            @Override
            public void onSuccess(int i, ResultBase resultBase) {
                Log.d("guo..", "GuestSession response:"+resultBase);
                setGroupsState(FeedbackActivity.this, "service_in_progress");
                loadHistoryMessages(FeedbackActivity.this);
            }

            @Override
            public void onFailure(String e, Throwable throwable) {
                Log.d("guo..", "getIMGuestSession onFailure:"+throwable.toString());
            }
        });

    }

    /**
     * Opens a signed-in session with issue type and light state. On success the state becomes
     * service_in_progress, a sticky FEEDBACK_CHANGE_STATE_EVENT with the group ID goes on RxBus,
     * and history is loaded again.
     */
    private void GetIMSession() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("group_id", groupid);
        params.put("country_code", getHelper().getConfig("COUNTRYCODE"));
        params.put("mobile_model", DeviceUtils.getModel());
        params.put("issue_type", issue_type);
        params.put("dev_light_state", light_state);
        NewApiHttpClient.getInstance().getIMSession(this, params, new GsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(String e, Throwable throwable) {
                LogUtils.eTag(TAG, "onFailure " + throwable.getMessage());
            }

            @Override
            public void onSuccess(int i, ResultBase resultBase) {
                setGroupsState(FeedbackActivity.this, "service_in_progress");
                IMEventBus eventBus = new IMEventBus();
                eventBus.setEvent(ConstantsEvent.FEEDBACK_CHANGE_STATE_EVENT);
                Map map = new HashMap<>();
                map.put("groupid", groupid);
                eventBus.setData(map);
                RxBus.getDefault().postSticky(eventBus);
                loadHistoryMessages(FeedbackActivity.this);
            }
        });
    }

    /**
     * Sends a local image or video. A placeholder row is added on the main thread, then a new
     * thread builds metadata, requests upload slots, PUTs the files and fetches their URLs, and
     * the main thread sends the final message. Files that are neither image nor video emit
     * nothing, and a missing file returns at once.
     */
    public void updateFile(String filePath) {
        if (!FileUtils.isFileExists(filePath)) {
            return;
        }

        final File source = new File(filePath);
        // Runs on the main thread: builds a placeholder message and queues it into the list
        // through addMessage, then emits the same object so later steps fill it in place.
        Observable.create((ObservableOnSubscribe<Message>) emitter -> {
                Log.e(TAG, "subscribe " + Thread.currentThread().getName());
                Message message = null;
                if (MediaFileUtil.isImageType(source.getPath())) {
                    PictureInfo pictureInfo = new PictureInfo();
                    pictureInfo.setUrl(filePath);
                    message = OpenIMClient.getInstance().messageManager.createImageMessageByURL(source.getPath(), pictureInfo, pictureInfo, pictureInfo);
                } else if (MediaFileUtil.isVideoType(source.getPath())) {
                    MediaFileUtil.getDuration(filePath);
                    MediaFileUtil.getFileType(filePath);
                    message = OpenIMClient.getInstance().messageManager.createVideoMessageByURL(new VideoElem());
                }
                addMessage(message);
                if (null != message) {
                    emitter.onNext((message));
                }
            emitter.onComplete();
        }).subscribeOn(AndroidSchedulers.mainThread()).observeOn(Schedulers.newThread()).doOnNext(new Consumer<Message>() {
            @Override
            public void accept(Message message) throws Exception {
                try {
                    Log.e(TAG, "accept " + Thread.currentThread().getName());
                    String mimeType = MediaFileUtil.getFileType(source.getPath()).mimeType;
                    if (MediaFileUtil.isImageType(source.getPath())) {
                        PictureInfo pictureInfo = new PictureInfo();
                        pictureInfo.setSize(source.length());
                        // ImageUtils.getSize returns width then height, so index 0 goes to width
                        // and index 1 to height.
                        int[] size = ImageUtils.getSize(source);
                        pictureInfo.setType(mimeType);
                        pictureInfo.setWidth(size[0]);
                        pictureInfo.setHeight(size[1]);
                        Message message1 = OpenIMClient.getInstance().messageManager.createImageMessageByURL(source.getPath(), pictureInfo, pictureInfo, pictureInfo);
                        message1.getPictureElem().setSourcePath(source.getPath());
                        message.setPictureElem(message1.getPictureElem());
                    } else if (MediaFileUtil.isVideoType(source.getPath())) {
                        // 取视频帧
                        Bitmap frame = Glide.with(FeedbackActivity.this).asBitmap().load(source).submit().get();
                        // 保存第一帧到Constant.PICTURE_DIR
                        String sourceFirstFrame = MediaFileUtil.saveBitmap(frame, Constant.PICTURE_DIR);
                        File firstFrameFile = new File(sourceFirstFrame);
                        long d = MediaFileUtil.getDuration(source.getPath());
                        VideoElem videoElem = new VideoElem();
                        // The duration is read in milliseconds and stored in whole seconds: 15300
                        // becomes 15. A zero or negative value leaves the duration unset.
                        if (d > 0) {
                            videoElem.setDuration(d / 1000);
                        }
                        videoElem.setVideoPath(source.getPath());
                        videoElem.setVideoType(mimeType);
                        videoElem.setVideoSize(source.length());
                        int[] size = ImageUtils.getSize(firstFrameFile);
                        videoElem.setSnapshotHeight(size[1]);
                        videoElem.setSnapshotWidth(size[0]);
                        videoElem.setSnapshotSize(firstFrameFile.length());
                        videoElem.setSnapshotPath(sourceFirstFrame);
                        Log.e(TAG, "firstFame " + sourceFirstFrame);
                        message.setVideoElem(videoElem);
                    }
                    Log.e(TAG, "doOnNext " + Thread.currentThread().getName());
                } catch (Exception e) {
                    Log.e(TAG, "create file Error" + e.getMessage());
                    // Each step marks the placeholder with status 3 before throwing; the throw
                    // ends the chain and sends it to onError, whose refresh redraws the row.
                    message.setStatus(3);
                    throw new Exception("create file error " + e.getMessage());
                }
            }
        }).doOnNext(new Consumer<Message>() {

            // Asks the server for an upload slot. Signed-in users use putImFile and guests
            // putGuestImFile; the returned file_id and file_url are stored on the message.
            @Override
            public void accept(Message message) throws Exception {
                try {
                    Log.e(TAG, "accept " + Thread.currentThread().getName());
                    if (MediaFileUtil.isImageType(source.getPath())) {
                        Map<String, String> params = new LinkedHashMap<>();
                        params.put("content_type", message.getPictureElem().getSourcePicture().getType());
                        params.put("file_ext", FileUtils.getFileExtension(filePath));
                        params.put("im_instance", Constant.imInstance);
                        ResultBase resultBase;
                        if (Constant.isUser){
                            resultBase = NewApiHttpClient.getInstance().putImFile(params);
                        } else {
                            resultBase = NewApiHttpClient.getInstance().putGuestImFile(params);
                        }
                        Log.e(TAG, "resultBase " + ((ResultGuestImFile) resultBase.getData()).toString());
                        String file_id = ((ResultGuestImFile) resultBase.getData()).getFile_id();
                        message.getPictureElem().getSourcePicture().setUuid(file_id);
                        message.getPictureElem().getSourcePicture().setUrl(((ResultGuestImFile) resultBase.getData()).getFile_url());


                    } else if (MediaFileUtil.isVideoType(source.getPath())) {
                        VideoElem videoElem = message.getVideoElem();
                        Map<String, String> params = new LinkedHashMap<>();
                        params.put("content_type", videoElem.getVideoType());
                        params.put("file_ext", FileUtils.getFileExtension(filePath));
                        params.put("im_instance", Constant.imInstance);
                        ResultBase resultBase;
                        if (Constant.isUser){
                            resultBase = NewApiHttpClient.getInstance().putImFile(params);
                        } else {
                            resultBase = NewApiHttpClient.getInstance().putGuestImFile(params);
                        }
                        Log.e(TAG, "resultBase " + ((ResultGuestImFile) resultBase.getData()).toString());
                        String file_id = ((ResultGuestImFile) resultBase.getData()).getFile_id();
                        videoElem.setVideoUUID(file_id);
                        videoElem.setVideoUrl((((ResultGuestImFile) resultBase.getData()).getFile_url()));


                        // The video snapshot needs its own slot and is always declared as
                        // image/jpeg.
                        Map<String, String> params2 = new LinkedHashMap<>();
                        params2.put("content_type", "image/jpeg");
                        params2.put("file_ext", FileUtils.getFileExtension(videoElem.getSnapshotPath()));
                        params2.put("im_instance", Constant.imInstance);
                        ResultBase resultBase2;
                        if (Constant.isUser){
                            resultBase2 = NewApiHttpClient.getInstance().putImFile(params2);
                        } else {
                            resultBase2 = NewApiHttpClient.getInstance().putGuestImFile(params2);
                        }
                        Log.e(TAG, "resultBase2 " + ((ResultGuestImFile) resultBase2.getData()).toString());
                        file_id = ((ResultGuestImFile) resultBase2.getData()).getFile_id();
                        videoElem.setSnapshotUUID(file_id);
                        videoElem.setSnapshotUrl((((ResultGuestImFile) resultBase2.getData()).getFile_url()));
                    }
                } catch (Exception e) {
                    message.setStatus(3);
                    throw new Exception("error get file url " + e.getMessage());
                }
            }
        }).doOnNext(new Consumer<Message>() {
            // PUTs the file bytes to the slot URLs; for video, the video file and then its
            // snapshot. The HTTP status is written to the log.
            @Override
            public void accept(Message message) throws Exception {
                try {
                    Log.e(TAG, "start update file");
                    if (MediaFileUtil.isImageType(source.getPath())) {
                        Log.e(TAG, "update img" + NewApiHttpClient.getInstance().okPutFile(message.getPictureElem().getSourcePicture().getUrl(),
                                message.getPictureElem().getSourcePicture().getType(), source).code());
                    } else if (MediaFileUtil.isVideoType(source.getPath())) {
                        File videoFile = new File(message.getVideoElem().getVideoPath());
                        File snopshotFile = new File(message.getVideoElem().getSnapshotPath());
                        Log.e(TAG, "update videoFile" + NewApiHttpClient.getInstance().okPutFile(message.getVideoElem().getVideoUrl(),
                                message.getVideoElem().getVideoType(), videoFile).code());
                        Log.e(TAG, "update videoFile" + NewApiHttpClient.getInstance().okPutFile(message.getVideoElem().getSnapshotUrl(),
                                "image/jpeg", snopshotFile).code());
                    }
                } catch (Exception e) {
                    Log.e(TAG, "upload url Error" + e.getMessage());
                    message.setStatus(3);
                    throw new Exception("error upload url " + e.getMessage());
                }
            }
        }).doOnNext(new Consumer<Message>() {
            // Resolves each uploaded file by its ID, then replaces the stored URL with that ID and
            // caches the bitmap under it, so getBitmapByUrl finds it later without another
            // download.
            @Override
            public void accept(Message message) throws Exception {
                try {
                    if (MediaFileUtil.isImageType(source.getPath())) {
                        Map<String, String> params = new LinkedHashMap<>();
                        params.put("file_id", message.getPictureElem().getSourcePicture().getUuid());
                        params.put("im_instance", Constant.imInstance);
                        ResultBase response;
                        if (Constant.isUser){
                            response = NewApiHttpClient.getInstance().getImFileUrl(params);
                        } else {
                            response = NewApiHttpClient.getInstance().getGuestImFileUrl(params);
                        }
                        Log.e(TAG, "response " + ((ResultGuestImFileUrl) response.getData()).toString());
                        message.getPictureElem().getSourcePicture().setUrl(message.getPictureElem().getSourcePicture().getUuid());
                        Bitmap firstFrame = Glide.with(FeedbackActivity.this).asBitmap().load(source.getPath()).submit().get();
                        CacheDoubleUtils.getInstance().put(message.getPictureElem().getSourcePicture().getUuid(), firstFrame);
                    } else if (MediaFileUtil.isVideoType(source.getPath())) {
                        Map<String, String> params = new LinkedHashMap<>();
                        params.put("file_id", message.getVideoElem().getVideoUUID());
                        params.put("im_instance", Constant.imInstance);
                        ResultBase response;
                        if (Constant.isUser){
                            response = NewApiHttpClient.getInstance().getImFileUrl(params);
                        } else {
                            response = NewApiHttpClient.getInstance().getGuestImFileUrl(params);
                        }
                        Log.e(TAG, "response " + ((ResultGuestImFileUrl) response.getData()).toString());
                        message.getVideoElem().setVideoUrl(message.getVideoElem().getVideoUUID());

                        Map<String, String> params2 = new LinkedHashMap<>();
                        params2.put("file_id", message.getVideoElem().getSnapshotUUID());
                        params2.put("im_instance", Constant.imInstance);
                        ResultBase response2;
                        if (Constant.isUser){
                            response2 = NewApiHttpClient.getInstance().getImFileUrl(params2);
                        } else {
                            response2 = NewApiHttpClient.getInstance().getGuestImFileUrl(params2);
                        }
                        Log.e(TAG, "response " + ((ResultGuestImFileUrl) response2.getData()).toString());
                        message.getVideoElem().setSnapshotUrl(message.getVideoElem().getSnapshotUUID());
                        Bitmap firstFrame = Glide.with(FeedbackActivity.this).asBitmap().load(message.getVideoElem().getSnapshotPath()).submit().get();
                        CacheDoubleUtils.getInstance().put(message.getVideoElem().getSnapshotUUID(), firstFrame);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "cache file Error " + e.getMessage());
                    message.setStatus(3);
                    throw new Exception("error cache url file " + e.getMessage());
                }
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Message>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            // Builds the message that is actually sent from the filled-in elements and gives it
            // the placeholder's client ID, so the send callback finds and replaces the placeholder
            // row.
            @Override
            public void onNext(Message message) {
                try {
                    Log.e(TAG, "ResultGuestImFile " + message.toString());
                    Message sendMessage;
                    Gson gson = new Gson();
                    TextElem textElem = new TextElem();
                    if (MediaFileUtil.isImageType(source.getPath())) {
                        sendMessage = OpenIMClient.getInstance().messageManager.createImageMessageByURL(source.getPath(), message.getPictureElem().getSourcePicture(),
                            message.getPictureElem().getSourcePicture(), message.getPictureElem().getSourcePicture());
                        textElem.setContent(gson.toJson(message.getPictureElem()));
                    } else if (MediaFileUtil.isVideoType(source.getPath())) {
                        sendMessage = OpenIMClient.getInstance().messageManager.createVideoMessageByURL(message.getVideoElem());
                        textElem.setContent(gson.toJson(message.getVideoElem()));
                    } else {
                        sendMessage = OpenIMClient.getInstance().messageManager.createTextMessage(getString(R.string.customer_other_message));
                    }
                    sendMessage.setClientMsgID(message.getClientMsgID());
                    sendMessage(sendMessage);
                } catch (Exception e) {
                    Log.e(TAG, "onNext create file Error " + e.getMessage());
                    reportLog(FeedbackActivity.this, "error create file " + e.getMessage());
                    message.setStatus(3);
                    notifyData();
                }
            }

            @Override
            public void onError(Throwable e) {
                Log.e(TAG, "onError " + e.getMessage());
                reportLog(FeedbackActivity.this, e.getMessage());
                notifyData();
            }

            @Override
            public void onComplete() {
                Log.e(TAG, "onComplete " + Thread.currentThread().getName());

            }
        });

    }

    /**
     * Adds each listener once; the null checks make repeat calls from onCreate and
     * getHistoryMessageList harmless.
     */
    private void initMsgListener() {
        if (myOnAdvanceMsgListener == null) {
            myOnAdvanceMsgListener = new MyOnAdvanceMsgListener();
            IMEvent.getInstance().addAdvanceMsgListener(myOnAdvanceMsgListener);
        }

        if (myOnConnListener == null) {
            myOnConnListener = new MyOnConnListener();
            IMEvent.getInstance().addConnListener(myOnConnListener);
        }
    }

    /**
     * Looks up the group with a wait dialog and takes the first result's state and device UID
     * before loading history. With no group info in the reply, nothing loads and only the dialog
     * closes.
     */
    private void initGroupsInfo() {
        Map params = new LinkedHashMap<>();
        params.put("group_ids", ArrayUtils.newArray(groupid));
        NewApiHttpClient.getInstance().getIMGroupInfo(this, params, new GsonHttpResponseHandler<ResultImGuestInfos>(ResultImGuestInfos.class) {
            @Override
            public void onStart() {
                super.onStart();
                showWaitDialog();
            }

            @Override
            public void onFailure(String e, Throwable throwable) {
                dismissWaitDialog();
            }

            @Override
            public void onSuccess(int i, ResultBase<ResultImGuestInfos> resultBase) {
                dismissWaitDialog();
                if (resultBase.getData() != null && resultBase.getData().getUbia_groups_info() != null && resultBase.getData().getUbia_groups_info().size() > 0) {
                    setGroupsState(FeedbackActivity.this, ((ResultImGroupsItem) resultBase.getData().getUbia_groups_info().get(0)).getState());
                    setDeviceId(FeedbackActivity.this, ((ResultImGroupsItem) resultBase.getData().getUbia_groups_info().get(0)).getDevice_uid());
                    "created".equals(getGroupsState(FeedbackActivity.this));
                    loadHistoryMessages(FeedbackActivity.this);
                }
            }
        });
    }

    public static void setGroupsState(FeedbackActivity feedbackActivity, String state) {
        feedbackActivity.groupsState = state;
    }

    public static void setDeviceId(FeedbackActivity feedbackActivity, String deviceId) {
        feedbackActivity.DeviceId = deviceId;
    }

    public static void setStartMsg(FeedbackActivity feedbackActivity, Message message) {
        feedbackActivity.startMsg = message;
    }

    /**
     * With the return_main_on_back extra, back goes to the main screen before finishing; otherwise
     * default back handling runs.
     */
    @Override
    public void onBackPressed() {
        if (shouldReturnMainOnBack()) {
            finishOrReturnMain();
        } else {
            super.onBackPressed();
        }
    }

    private boolean shouldReturnMainOnBack() {
        return getIntent().getBooleanExtra("return_main_on_back", false);
    }

    /**
     * Used by both the toolbar back icon and the system back key, so both behave the same way.
     */
    private void finishOrReturnMain() {
        if (shouldReturnMainOnBack()) {
            LogUtils.iTag(TAG, "临时客服对话返回设备列表，deviceId=" + DeviceId);
            gotoMain();
            finish();
        } else {
            finish();
        }
    }

    /**
     * Resolves a file ID to obj_url and opens it with ACTION_VIEW. An empty URL opens nothing, and
     * the wait dialog is closed in both callbacks.
     */
    public void gotoFile(String uuid) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("file_id", uuid);
        params.put("im_instance", Constant.imInstance);
        NewApiHttpClient.getInstance().getAsyncFileUrl(params, new GsonHttpResponseHandler<ResultGuestImFileUrl>(ResultGuestImFileUrl.class) {

            @Override
            public void onStart() {
                super.onStart();
                showWaitDialog();
            }

            @Override
            public void onSuccess(int i, ResultBase<ResultGuestImFileUrl> resultGuestImFile) {
                Log.d("guo..", "gotoFile response:"+resultGuestImFile);
                if (resultGuestImFile.getData() != null) {
                    if (!TextUtils.isEmpty(resultGuestImFile.getData().getObj_url())) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(resultGuestImFile.getData().getObj_url()));
                        startActivity(intent);
                    }
                }
                dismissWaitDialog();
            }

            @Override
            public void onFailure(String e, Throwable throwable) {
                Log.d("guo..", "gotoFile onFailure:"+throwable.toString());
                dismissWaitDialog();
            }
        });
    }

    /**
     * Sends a like/dislike choice or a reason for one message with an optimistic submitting flag.
     * It does nothing without a state, when locked, while submitting, or for a type-only choice
     * equal to the current type. Example: dislike with reasons r1 and r2, user taps r2; on success
     * reasonId is r2, the text comes from dislikeReasons and the state locks.
     */
    public void submitAiRate(Message message, String feedbackType, String reasonId) {
        if (message == null || TextUtils.isEmpty(feedbackType)) {
            return;
        }
        AiRateState currentState = aiRateStateMap.get(message.getClientMsgID());
        if (currentState == null || currentState.locked || currentState.submitting) {
            return;
        }
        boolean reasonOnly = !TextUtils.isEmpty(reasonId);
        if (!reasonOnly && feedbackType.equals(currentState.feedbackType)) {
            return;
        }
        // Two copies: localState is the pre-submit snapshot kept for rollback, and submittingState
        // replaces the live entry so the row shows the pending flag at once.
        AiRateState localState = currentState.copy();
        AiRateState submittingState = currentState.copy();
        submittingState.submitting = true;
        aiRateStateMap.put(message.getClientMsgID(), submittingState);
        attachAiRateStates();
        notifyData();

        UbiaApiType_RateCustomerServiceResponseRequest request = new UbiaApiType_RateCustomerServiceResponseRequest();
        request.group_id = groupid;
        request.message_id = message.getClientMsgID();
        request.feedback_type = feedbackType;
        if (!TextUtils.isEmpty(reasonId)) {
            request.feedback_reason_id = reasonId;
        }
        ServerApiClient.getApiService().callRateCustomerServiceResponse(request)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(response -> {
                if (response == null || response.getCode() != 0) {
                    rollbackAiRate(message.getClientMsgID(), localState);
                    return;
                }
                // The entry is read back from the map because a rebuild may have swapped it while
                // the request ran; if it is gone, the pre-submit snapshot is put back.
                AiRateState current = aiRateStateMap.get(message.getClientMsgID());
                if (current == null) {
                    rollbackAiRate(message.getClientMsgID(), localState);
                    return;
                }
                current.submitting = false;
                current.feedbackType = feedbackType;
                // Times come from the device clock, so they are compared later against server send
                // times of rating events.
                current.feedbackTypeTime = System.currentTimeMillis();
                if (reasonOnly) {
                    AiRateState.Reason reason = findAiRateReason(current, feedbackType, reasonId);
                    current.reasonId = reasonId;
                    current.reasonText = reason == null ? null : reason.reasonText;
                    current.reasonTime = System.currentTimeMillis();
                    current.locked = true;
                } else {
                    current.reasonId = null;
                    current.reasonText = null;
                    current.reasonTime = 0;
                    current.locked = shouldLockAiRateType(current, feedbackType);
                }
                aiRateStateMap.put(message.getClientMsgID(), current);
                attachAiRateStates();
                notifyData();
                if (!current.locked) {
                    getAiRateReasons(current, feedbackType).isEmpty();
                }
            },
            throwable -> rollbackAiRate(message.getClientMsgID(), localState));
    }

    /**
     * Linear search in the reason list of the given type; returns null when the ID is absent.
     */
    private AiRateState.Reason findAiRateReason(AiRateState state, String feedbackType, String reasonId) {
        for (AiRateState.Reason reason : getAiRateReasons(state, feedbackType)) {
            if (reasonId.equals(reason.reasonId)) {
                return reason;
            }
        }
        return null;
    }

    /**
     * Returns the state's own like or dislike list, not a copy; a null state, an empty type or any
     * other type gives a new empty list.
     */
    private List<AiRateState.Reason> getAiRateReasons(AiRateState state, String feedbackType) {
        if (state == null || TextUtils.isEmpty(feedbackType)) {
            return new ArrayList<>();
        }
        if ("like".equals(feedbackType)) {
            return state.likeReasons;
        }
        if ("dislike".equals(feedbackType)) {
            return state.dislikeReasons;
        }
        return new ArrayList<>();
    }

    /**
     * Puts back the given snapshot, attaches it to the rows and redraws, clearing the submitting
     * flag shown on the row.
     */
    private void rollbackAiRate(String clientMsgID, AiRateState state) {
        aiRateStateMap.put(clientMsgID, state);
        attachAiRateStates();
        notifyData();
    }

    /**
     * Adds the fragment to the container on first use and shows it; a null or already visible
     * fragment is left alone. Exceptions, such as the IllegalStateException a commit throws after
     * state is saved, are printed and ignored.
     */
    private void switchFragment(Fragment fragment) {
        try {
            if (fragment == null || fragment.isVisible()) {
                return;
            }
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (!fragment.isAdded()) {
                transaction.add(fragmentContainer.getId(), fragment);
            }
            transaction.show(fragment).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On every pause a sticky FEEDBACK_UNREAD_COUNT_EVENT with the group ID goes on RxBus.
     */
    @Override
    public void onPause() {
        super.onPause();
        IMEventBus imEventbus = new IMEventBus();
        imEventbus.setEvent(ConstantsEvent.FEEDBACK_UNREAD_COUNT_EVENT);
        Map map = new HashMap<>();
        map.put("groupid", groupid);
        imEventbus.setData(map);
        RxBus.getDefault().postSticky(imEventbus);
    }

    /**
     * Disposes the last media check, removes both listeners from IMEvent and clears pending
     * handler callbacks, so no retry or callback touches the screen after destroy.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (checkMessageDisposable != null) {
            checkMessageDisposable.dispose();
        }
        IMEvent.getInstance().removeAdvanceMsgListener(myOnAdvanceMsgListener);
        IMEvent.getInstance().removeConnListener(myOnConnListener);
        if (mHandler != null)
            mHandler.removeCallbacksAndMessages(null);

    }

    /**
     * With the expand panel visible, back only closes the panel; otherwise the key goes to the
     * default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && fragmentContainer != null
                && fragmentContainer.getVisibility() == View.VISIBLE) {
            setExpandHide();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Loads one history page of count messages before startMsg. Without a conversation ID it first
     * resolves one through getOneConversation, which calls back into this method.
     */
    private void getHistoryMessageList() {
        if (conversationID != null) {
            OpenIMClient.getInstance().messageManager.getAdvancedHistoryMessageList(new OnBase<AdvancedMessage>() {
                @Override
                public void onError(int code, String error) {
                    dismissWaitDialog();
                    LogUtils.iTag(TAG, "getHistoryMessageList onError " + code + " error = " + error);
                }

                @Override
                public void onSuccess(AdvancedMessage data) {
                    onHistory(data);
                }

                public void onHistory(AdvancedMessage data) {
                    LogUtils.iTag(TAG, "getHistoryMessageList");
                    dismissWaitDialog();
                    if (data != null && data.getMessageList() != null) {
                        // An empty page while no page has loaded yet on the guest path is retried
                        // after one second, as long as the screen lives; otherwise the sentinel is
                        // removed because there is nothing older.
                        if (data.getMessageList().isEmpty()) {
                            if (getStartMsg(FeedbackActivity.this) == null
                                && 1 == getRequestType(FeedbackActivity.this)) {
                                LogUtils.iTag(TAG, "getHistoryMessageList isEmpty retry");
                                getHandler(FeedbackActivity.this).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadHistoryMessages(FeedbackActivity.this);
                                    }
                                }, 1000); // 1秒后重试
                            } else {
                                removeLoading(getMessageAdapter(FeedbackActivity.this).getMessages());
                            }
                            LogUtils.iTag(TAG, "getHistoryMessageList isEmpty ");
                            return;
                        }
                        setStartMsg(FeedbackActivity.this, data.getMessageList().get(0));

                    }

                    // The first non-empty page registers the listeners and sends at most one
                    // prefilled message: ticket text when both issue and light text exist, else
                    // the contact, else the order ID. Push launches already have a listener, so
                    // they send none.
                    if (myOnAdvanceMsgListener == null) {
                        registerMsgListeners(FeedbackActivity.this);
                        if (!TextUtils.isEmpty(getIssueTypeTxt(FeedbackActivity.this)) && !TextUtils.isEmpty(getLightStateTxt(FeedbackActivity.this))) {
                            sendTicketMsg(FeedbackActivity.this);
                        } else if (!TextUtils.isEmpty(getEmailPhone(FeedbackActivity.this))) {
                            sendEmailPhoneMsg(FeedbackActivity.this);
                        } else if (!TextUtils.isEmpty(getOrderId(FeedbackActivity.this))) {
                            sendOrderIdMsg(FeedbackActivity.this);
                        }
                    }
                    // Reversal turns the page into newest-first order so it can be appended after
                    // the rows already shown, at the older end.
                    Collections.reverse(data.getMessageList());
                    if (getMessageAdapter(FeedbackActivity.this).getMessages().size() <= 0) {
                        getRecyclerView(FeedbackActivity.this).scrollToPosition(0);

                    }

                    List<Message> messageList = new ArrayList<>();

                    // 收集所有要撤回的消息ID
                    Set<String> recalledMsgIds = new HashSet<>();
                    // Collects client IDs revoked by ClaimCoupon messages in this page so those
                    // rows are not added; parse errors are printed and skipped.
                    Gson gson = new Gson();
                    for (Message msg : data.getMessageList()) {
                        if (msg.getContentType() == 110) {
                            String content = msg.getCustomElem().getData();
                            if (!TextUtils.isEmpty(content)) {
                                try {
                                    ResultCustomize.Type typeObj = gson.fromJson(content, ResultCustomize.Type.class);
                                    if (typeObj != null && "ClaimCoupon".equals(typeObj.getType())) {
                                        LinkedTreeMap contentMap = (LinkedTreeMap) typeObj.getContent();
                                        Object revokeIds = contentMap.get("revoke_msg_client_ids");
                                        if (revokeIds instanceof List) {
                                            recalledMsgIds.addAll((List<String>) revokeIds);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    // 历史消息和已显示的消息id过滤掉重复的消息，避免重复插入
                    Set<String> existClientIds = new HashSet<>();
                    // IDs already on screen, for instance messages received live during the load,
                    // are left out so the page does not show them twice.
                    for (Message uiMsg : getMessageAdapter(FeedbackActivity.this).getMessages()) {
                        if (uiMsg.getClientMsgID() != null) {
                            existClientIds.add(uiMsg.getClientMsgID());
                        }
                    }
                    for (Message msg : data.getMessageList()) {
                        if (msg.getClientMsgID() != null && existClientIds.contains(msg.getClientMsgID())) {
                            LogUtils.iTag(TAG, "过滤掉重复消息: " + msg.getClientMsgID());
                            continue;
                        }
                        // Revoked messages are dropped and rating events stored aside; only the
                        // rest become chat rows.
                        if (!recalledMsgIds.contains(msg.getClientMsgID())) {
                            if (isAiRateMsg(FeedbackActivity.this, msg)) {
                                addAiRate(FeedbackActivity.this, msg);
                            } else {
                                messageList.add(msg);
                            }
                        }
                    }
                    // The new rows go in after the old sentinel, so removeLoading finds it by
                    // indexOf mid-list; it is put back at the new tail only when the page was
                    // full. Example: 40 results add the sentinel again, 25 do not.
                    getMessageAdapter(FeedbackActivity.this).getMessages().addAll(messageList);
                    removeLoading(getMessageAdapter(FeedbackActivity.this).getMessages());
                    rebuildRateStates(FeedbackActivity.this);
                    IMUtil.calChatTimeInterval(getMessageAdapter(FeedbackActivity.this).getMessages());
                    if (data.getMessageList().size() >= getCount(FeedbackActivity.this)) {
                        getMessageAdapter(FeedbackActivity.this).getMessages().add(getLoading(FeedbackActivity.this));
                    }

                    getMessageAdapter(FeedbackActivity.this).notifyItemRangeChanged(getMessageAdapter(FeedbackActivity.this).getMessages().size() - 1 - messageList.size(), getMessageAdapter(FeedbackActivity.this).getMessages().size() - 1);
                    // Media and avatar checks run only for the rows just added, then the
                    // conversation is marked read.
                    checkMessageFile(messageList);
                    MessageAsRead();
                }
            }, conversationID, startMsg, count, ViewType.History);
        } else {
            getOneConversation();
        }
    }

    public static void loadHistoryMessages(FeedbackActivity feedbackActivity) {
        feedbackActivity.getHistoryMessageList();
    }

    /**
     * Runs only when the SDK login status equals 3; otherwise nothing happens. It looks up the
     * group conversation with session type 3, stores its ID and loads history again, which now
     * takes the request branch.
     */
    private void getOneConversation() {
        LogUtils.iTag(TAG, "getOneConversation loginStatus: " + OpenIMClient.getInstance().getLoginStatus());
        if (OpenIMClient.getInstance().getLoginStatus() == 3) {
            OpenIMClient.getInstance().conversationManager.getOneConversation(new OnBase<ConversationInfo>() {
                @Override
                public void onError(int code, String error) {
                    LogUtils.iTag(TAG, "getOneConversation error code: " + code + ", info: " + error);
                    dismissWaitDialog();
                }

                @Override
                public void onSuccess(ConversationInfo info) {
                    onConversation(info);
                }

                public void onConversation(ConversationInfo data) {
                    dismissWaitDialog();
                    if (data != null) {
                        LogUtils.iTag(TAG, "getOneConversation success, conversationID: " + data.getConversationID());
                        conversationID = data.getConversationID();
                        loadHistoryMessages(FeedbackActivity.this);
                    }
                }
            }, groupid, 3);
        }
    }


    /**
     * Marks the whole conversation as read; the result is only logged.
     */
    private void MessageAsRead() {
        LogUtils.dTag(TAG, "MessageAsRead to = " + conversationID);
        OpenIMClient.getInstance().messageManager.markMessageAsReadByConID(new OnBase<String>() {
            @Override
            public void onError(int code, String error) {
                LogUtils.dTag(TAG, "markMessageAsReadByConID code = " + code + " error = " + error);
            }

            @Override
            public void onSuccess(String data) {
                onMarked(data);
            }

            public void onMarked(String data) {
                LogUtils.dTag(TAG, "markMessageAsReadByConID data = " + data);
            }
        }, conversationID);
    }

    public static void markMessagesAsRead(FeedbackActivity feedbackActivity) {
        feedbackActivity.MessageAsRead();
    }

    /**
     * Send callback bound to one outgoing message through its msg field.
     */
    public class MyOnMsgSendCallback implements OnMsgSendCallback {

        public Message msg;

        public MyOnMsgSendCallback(Message msg) {
            this.msg = msg;
        }

        /**
         * Reports the failure and sets status 3. For content type 101 the message itself is the
         * row; for other types the row is the placeholder from updateFile and is found by client
         * ID.
         */
        @Override
        public void onError(int code, String error) {
            LogUtils.iTag(TAG, "sendMessage code = " + code + " error " + error);
            reportLog(FeedbackActivity.this, "sendMessage type " + msg.getContentType() + " code = " + code + " error " + error);
            if (msg.getContentType() != 101) {
                int index = 0;
                for (Message message : getMessageAdapter(FeedbackActivity.this).getMessages()) {
                    if (message.getClientMsgID().equals(this.msg.getClientMsgID())) {
                        message.setStatus(3);
                        LogUtils.iTag(TAG, "sendMessage onSuccess index " + index);
                        break;
                    }
                }
            } else {
                msg.setStatus(3);
            }
            getMessageAdapter(FeedbackActivity.this).notifyItemChanged(getMessageAdapter(FeedbackActivity.this).getMessages().indexOf(this.msg));
        }


        /**
         * Swaps the list row for the SDK's returned message with status 2: for content type 101
         * the row is found by identity, for other types by client ID. A closed or created group
         * then reopens a session, the guest one for type 1.
         */
        @Override
        public void onSuccess(Message message) {
            LogUtils.iTag(TAG, "sendMessage onSuccess " + message.toString());
            // When a contact was passed in, a sent message stores send_email_phone as true in
            // SPUtils.
            if (!TextUtils.isEmpty(getEmailPhone(FeedbackActivity.this))) {
                SPUtils.getInstance().put("send_email_phone", true);
            }
            int index = 0;
            if (msg.getContentType() != 101) {
                for (Message item : getMessageAdapter(FeedbackActivity.this).getMessages()) {
                    if (item.getClientMsgID().equals(message.getClientMsgID())) {
                        index = getMessageAdapter(FeedbackActivity.this).getMessages().indexOf(item);
                        LogUtils.iTag(TAG, "sendMessage onSuccess index " + index);
                        break;
                    }
                }
            } else {
                index = getMessageAdapter(FeedbackActivity.this).getMessages().indexOf(msg);
            }
            message.setStatus(2);
            getMessageAdapter(FeedbackActivity.this).getMessages().remove(index);
            getMessageAdapter(FeedbackActivity.this).getMessages().add(index, message);
            IMUtil.calChatTimeInterval(getMessageAdapter(FeedbackActivity.this).getMessages());
            getMessageAdapter(FeedbackActivity.this).notifyItemChanged(index);
            if ("closed".equals(getGroupsState(FeedbackActivity.this))) {
                if (1 == getRequestType(FeedbackActivity.this)) {
                    requestGuestSession(FeedbackActivity.this);
                } else {
                    requestImSession(FeedbackActivity.this);
                }
            } else if ("created".equals(getGroupsState(FeedbackActivity.this))) {
                if (1 == getRequestType(FeedbackActivity.this)) {
                    requestGuestSession(FeedbackActivity.this);
                } else {
                    requestImSession(FeedbackActivity.this);
                }
            }
        }

        @Override
        public void onProgress(long progress) {
        }


    }

    public static Bitmap loadBitmapByUrl(FeedbackActivity feedbackActivity, String url) {
        return feedbackActivity.getBitmapByUrl(url);
    }

    /**
     * Looks up the cache under the file ID; on a miss it resolves the ID to obj_url, downloads
     * with Glide and caches under the ID. It blocks, so it runs only on background threads, and
     * any failure returns null.
     */
    private Bitmap getBitmapByUrl(String url) {
        try {
            Bitmap bitmap = CacheDoubleUtils.getInstance().getBitmap(url);
            if (bitmap == null) {
                Map<String, String> params = new LinkedHashMap<>();
                params.put("file_id", url);
                params.put("im_instance", Constant.imInstance);
                ResultBase imFileUrl;
                if (Constant.isUser){
                    imFileUrl = NewApiHttpClient.getInstance().getImFileUrl(params);
                } else {
                    imFileUrl = NewApiHttpClient.getInstance().getGuestImFileUrl(params);
                }
                LogUtils.iTag(TAG, "response " + ((ResultGuestImFileUrl) imFileUrl.getData()).toString());
                bitmap = Glide.with(this).asBitmap().load(((ResultGuestImFileUrl) imFileUrl.getData()).getObj_url()).submit().get();
                CacheDoubleUtils.getInstance().put(url, bitmap);
            }
            return bitmap;
        } catch (Exception e) {
            LogUtils.eTag(TAG, "getBitmapByUrl " + e.getMessage());
            return null;
        }
    }

    /**
     * Runs on an io thread over the given messages. It fills sender avatars, preloads picture and
     * video snapshot bitmaps, and handles GetFeedback and ProxyStaff custom types. Each emission
     * redraws one row on the main thread, and completion redraws the whole list.
     */
    private void checkMessageFile(List<Message> messages) {
        Observable.create((ObservableOnSubscribe<Message>) emitter -> {
            for (Message message : messages) {
                // Avatars are looked up for senders other than this user whose ID contains an
                // underscore; the part before the first underscore is the key, so "abc_123" uses
                // "abc".
                if (!message.getSendID().equals(Constant.userID) && message.getSendID().contains("_")) {
                    String facToken = message.getSendID().split("_")[0];
                    LogUtils.iTag(TAG, "facToken = " + facToken);
                    String senderFaceUrl = Constant.senderFaceUrl.get(facToken);
                    if (!TextUtils.isEmpty(senderFaceUrl)) {
                        message.setSenderFaceUrl(senderFaceUrl);
                    } else {
                        Map<String, String> params = new LinkedHashMap<>();
                        Constant.senderFaceUrl.put(facToken, senderFaceUrl);
                        params.put("staff_user_id", facToken);
                        senderFaceUrl = ((ResultGuestImFileUrl) NewApiHttpClient.getInstance().getStaffAvatarUrl(params).getData()).getObj_url();
                        message.setSenderFaceUrl(senderFaceUrl);
                        emitter.onNext(message);
                    }
                    LogUtils.iTag(TAG, "senderFaceUrl = " + senderFaceUrl);
                }

                // Content types 102 and 104 preload the bitmap stored under the picture URL or the
                // snapshot URL, which updateFile set to a file ID.
                if (message.getContentType() == 102) {

                    String uuid = message.getPictureElem().getSourcePicture().getUrl();
                    if (!TextUtils.isEmpty(uuid)) {
                        Bitmap pic = loadBitmapByUrl(this, uuid);
                        if (pic != null) {
                            emitter.onNext(message);
                        }
                    }
                } else if (message.getContentType() == 104) {
                    String snopshotUUID = message.getVideoElem().getSnapshotUrl();
                    if (!TextUtils.isEmpty(snopshotUUID)) {
                        Bitmap pic = loadBitmapByUrl(this, snopshotUUID);
                        if (pic != null) {
                            emitter.onNext(message);
                        }
                    }
                } else if (message.getContentType() == 110) {
                    Gson gson = new Gson();

                    String customData = message.getCustomElem().getData();
                    if (!TextUtils.isEmpty(customData)) {
                        ResultCustomize.Type typeObj = gson.fromJson(customData, ResultCustomize.Type.class);
                        // GetFeedback content may list images; each url is preloaded and the row
                        // redrawn once per loaded image.
                        if ("GetFeedback".equals(typeObj.getType())) {
                            LinkedTreeMap feedbackContent = (LinkedTreeMap) gson.fromJson(customData, ResultCustomize.Type.class).getContent();
                            feedbackContent.get("msg").toString();
                            if (feedbackContent.get("images") != null) {
                                List<LinkedTreeMap> imagesList = (List<LinkedTreeMap>) feedbackContent.get("images");
                                for (LinkedTreeMap obj : imagesList) {
                                    String pic = obj.get("url").toString();
                                    if (!TextUtils.isEmpty(pic)) {
                                        Bitmap bitmap = loadBitmapByUrl(this, pic);
                                        if (bitmap != null) {
                                            emitter.onNext(message);
                                        }
                                    }
                                }
                            }

                        } else if ("ProxyStaff".equals(typeObj.getType())) {
                            String staffMsg = ((LinkedTreeMap) gson.fromJson(customData, ResultCustomize.Type.class).getContent()).get("msg").toString();
                            TextElem textElem = new TextElem();
                            textElem.setContent(staffMsg);
                            message.setContentType(101);
                            message.setTextElem(textElem);
                            emitter.onNext(message);
                        }
                    }
                }
            }
            emitter.onComplete();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Message>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Kept so onDestroy can stop this run; a later call replaces it.
                checkMessageDisposable = d;
            }

            @Override
            public void onNext(Message message) {
                // A message not yet in the list gives index -1 here; the full refresh in
                // onComplete covers such rows.
                int position = getMessageAdapter(FeedbackActivity.this).getMessages().indexOf(message);
                LogUtils.iTag(TAG, "checkMessageFile onNext " + message.toString() + " index=" + position);
                getMessageAdapter(FeedbackActivity.this).notifyItemChanged(position);
            }

            @Override
            public void onError(Throwable e) {
                LogUtils.iTag(TAG, "checkMessageFile onError " + e.toString());
            }

            @Override
            public void onComplete() {
                getMessageAdapter(FeedbackActivity.this).notifyDataSetChanged();
            }
        });
    }

    /**
     * Builds the ticket text as issue line, then light line, then details when present, each as
     * label, full-width colon and value. The text is sent after 500 ms and any video after 800 ms,
     * so the text is sent first.
     */
    private void sendTicketMessage() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(this.getString(R.string.customer_work_order_list));
        stringBuilder.append("：");
        stringBuilder.append(this.issue_type_txt);
        stringBuilder.append("\n");
        stringBuilder.append(this.getString(R.string.customer_light_status));
        stringBuilder.append("：");
        stringBuilder.append(this.light_state_txt);
        if (!TextUtils.isEmpty(this.issue_details)){
            stringBuilder.append("\n");
            stringBuilder.append(this.getString(R.string.comm_kefu_detailed));
            stringBuilder.append("：");
            stringBuilder.append(this.issue_details);
        }
        Message message = OpenIMClient.getInstance().messageManager.createTextMessage(stringBuilder.toString());
        ThreadUtils.runOnUiThreadDelayed(new Runnable() {
            @Override
            public void run() {
                sendMessage(message);
            }
        }, 500);
        if (!TextUtils.isEmpty(videoPath)) {
            ThreadUtils.runOnUiThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    updateFile(getVideoPath(FeedbackActivity.this));
                }
            }, 800);
        }

    }

    public static void sendTicketMsg(FeedbackActivity feedbackActivity) {
        feedbackActivity.sendTicketMessage();
    }

    /**
     * Sends the order ID as plain text after 800 ms.
     */
    private void sendOrderId() {
        Message message = OpenIMClient.getInstance().messageManager.createTextMessage(orderId);
        ThreadUtils.runOnUiThreadDelayed(new Runnable() {
            @Override
            public void run() {
                sendMessage(message);
            }
        }, 800);
    }

    public static void sendOrderIdMsg(FeedbackActivity feedbackActivity) {
        feedbackActivity.sendOrderId();
    }

    /**
     * Sends the contact text after 800 ms; a successful send also stores the send_email_phone flag
     * through the send callback.
     */
    private void sendEmailPhone() {
        Message message = OpenIMClient.getInstance().messageManager.createTextMessage(emailPhone);
        ThreadUtils.runOnUiThreadDelayed(new Runnable() {
            @Override
            public void run() {
                sendMessage(message);
            }
        }, 800);
    }

    public static void sendEmailPhoneMsg(FeedbackActivity feedbackActivity) {
        feedbackActivity.sendEmailPhone();
    }

    /**
     * A null message is logged and reported. Content type 101 is put at the top with status 1 and
     * sent with sendMessage; other types are expected to be in the list already as an updateFile
     * placeholder and use sendMessageNotOss, since their files are already uploaded.
     */
    public void sendMessage(Message msg) {
        if (msg == null) {
            LogUtils.iTag(TAG, "msg is null");
            updateLog("msg is null");
            return;
        }

        if (msg.getContentType() == 101) {
            msg.setStatus(1);
            messageAdapter.getMessages().add(0, msg);
            messageAdapter.notifyItemInserted(0);
            recyclerView.scrollToPosition(0);
        }
        myOnMsgSendCallback = new MyOnMsgSendCallback(msg);
        if (msg.getContentType() == 101) {
            OpenIMClient.getInstance().messageManager.sendMessage(myOnMsgSendCallback, msg, "", groupid, new OfflinePushInfo());
        } else {
            OpenIMClient.getInstance().messageManager.sendMessageNotOss(myOnMsgSendCallback, msg, "", groupid, new OfflinePushInfo());
        }

    }

    public static EditText getEditText(FeedbackActivity feedbackActivity) {
        return feedbackActivity.editText;
    }

    /**
     * The guest path (type 1) shows a wait dialog with a 5000 argument, takes its state from
     * Constant.Guest_Groups_State and loads history at once; every other type fetches group info
     * first.
     */
    private void initData() {
        if (1 == type) {
            showWaitDialog(5000);
            groupsState = Constant.Guest_Groups_State;
            loadHistoryMessages(FeedbackActivity.this);
        } else {
            initGroupsInfo();
        }
    }

    private void initFragment() {
        inputExpandFragment = new InputExpandFragment();
    }

    /**
     * Copies every extra into fields; kufu defaults to 2 when missing, and missing strings stay
     * null.
     */
    private void initParameter() {
        groupid = getIntent().getStringExtra("group_id");
        type = getIntent().getIntExtra("kufu", 2);
        issue_type = getIntent().getStringExtra("issue_type");
        light_state = getIntent().getStringExtra("dev_light_state");
        issue_type_txt = getIntent().getStringExtra("issue_type_txt");
        light_state_txt = getIntent().getStringExtra("dev_light_state_txt");
        isPushFrom = getIntent().getBooleanExtra("ispush", false);
        isInvitation = getIntent().getBooleanExtra("is_invitation", false);
        issue_details = getIntent().getStringExtra("issue_details");
        emailPhone = getIntent().getStringExtra("send_email_phone");
        videoPath = getIntent().getStringExtra("issue_video");
        orderId = getIntent().getStringExtra("order_id");
    }

    public void clearFocus() {
        editText.clearFocus();
    }

    public void setExpandHide() {
        fragmentContainer.setVisibility(View.GONE);
    }

    /**
     * Posted to the RecyclerView so the insert runs on the main thread after the current frame
     * work; null is ignored. The row gets status 1, index 0 and fresh time intervals.
     */
    public void addMessage(Message msg) {
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (msg != null) {
                    msg.setStatus(1);
                    messageAdapter.getMessages().add(0, msg);
                    IMUtil.calChatTimeInterval(messageAdapter.getMessages());
                    messageAdapter.notifyItemInserted(0);
                    recyclerView.scrollToPosition(0);
                }
            }
        });

    }

    /**
     * Only the first requested permission is checked, and only for camera denials with the camera
     * request code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LogUtils.dTag(TAG, "onRequest Permissions Result:" + requestCode);
        if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED && requestCode == PermissionConstant.CODE_FOR_CAMREA_PERMISSION && permissions[0].equals(Manifest.permission.CAMERA)) {
            //相机权限的请求结果回调
            tipsPermissionDenieCamera(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA));

        }
    }


    public void notifyData() {
        if (messageAdapter != null) {
            messageAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Clears the ext, deletes the message locally and on the server, and removes its row by
     * identity once the delete succeeds; on error it is only logged.
     */
    public void deleteMessageFromLocalStorage(Message message) {
        message.setExt(null);
        OpenIMClient.getInstance().messageManager.deleteMessageFromLocalAndSvr(conversationID, message.getClientMsgID(), new OnBase<String>() {
            @Override
            public void onError(int code, String error) {
                LogUtils.dTag(TAG, "deleteMessageFromLocalStorage code=" + code + " error=" + error);
            }

            @Override
            public void onSuccess(String data) {
                onDeleted(data);
            }

            public void onDeleted(String data) {
                LogUtils.dTag(TAG, "deleteMessageFromLocalStorage data=" + data);
                int index = getMessageAdapter(FeedbackActivity.this).getMessages().indexOf(message);
                getMessageAdapter(FeedbackActivity.this).getMessages().remove(index);
                getMessageAdapter(FeedbackActivity.this).notifyItemRemoved(index);
            }
        });
    }

    /**
     * Static accessors used by the listeners and callbacks above with FeedbackActivity.this; they
     * read or call members without further logic.
     */
    public static FrameLayout getFragmentContainer(FeedbackActivity feedbackActivity) {
        return feedbackActivity.fragmentContainer;
    }


    public static String getIssueTypeTxt(FeedbackActivity feedbackActivity) {
        return feedbackActivity.issue_type_txt;
    }

    public static String getLightStateTxt(FeedbackActivity feedbackActivity) {
        return feedbackActivity.light_state_txt;
    }


    public static String getVideoPath(FeedbackActivity feedbackActivity) {
        return feedbackActivity.videoPath;
    }

    public static int getCount(FeedbackActivity feedbackActivity) {
        return feedbackActivity.count;
    }

    public static InputExpandFragment getInputExpandFragment(FeedbackActivity feedbackActivity) {
        return feedbackActivity.inputExpandFragment;
    }

    public static void showFragment(FeedbackActivity feedbackActivity, Fragment inputExpandFragment) {
        feedbackActivity.switchFragment(inputExpandFragment);
    }

    public static String getOrderId(FeedbackActivity feedbackActivity) {
        return feedbackActivity.orderId;
    }

    public static Message getLoading(FeedbackActivity feedbackActivity) {
        return feedbackActivity.loading;
    }

    public static String getEmailPhone(FeedbackActivity feedbackActivity) {
        return feedbackActivity.emailPhone;
    }

    public static String getGroupsState(FeedbackActivity feedbackActivity) {
        return feedbackActivity.groupsState;
    }

    public static Handler getHandler(FeedbackActivity feedbackActivity) {
        return feedbackActivity.mHandler;
    }

    public static int getRequestType(FeedbackActivity feedbackActivity) {
        return feedbackActivity.type;
    }

    public static Message getStartMsg(FeedbackActivity feedbackActivity) {
        return feedbackActivity.startMsg;
    }

    public static TextView getBtChat(FeedbackActivity feedbackActivity) {
        return feedbackActivity.btChat;
    }

    public static void requestGuestSession(FeedbackActivity feedbackActivity) {
        feedbackActivity.GuestSession();
    }

    public static RecyclerView getRecyclerView(FeedbackActivity feedbackActivity) {
        return feedbackActivity.recyclerView;
    }

    public static void requestImSession(FeedbackActivity feedbackActivity) {
        feedbackActivity.GetIMSession();
    }

    public static void reportLog(FeedbackActivity feedbackActivity, String error) {
        feedbackActivity.updateLog(error);
    }

    public static void registerMsgListeners(FeedbackActivity feedbackActivity) {
        feedbackActivity.initMsgListener();
    }

    /**
     * Static forwards to the rating helpers, used from the listener and history callbacks.
     */
    public static void addAiRate(FeedbackActivity feedbackActivity, Message msg) {
        feedbackActivity.addAiRateMessage(msg);
    }

    public static void rebuildRateStates(FeedbackActivity feedbackActivity) {
        feedbackActivity.rebuildAiRateStates();
    }

    public static MessageAdapter getMessageAdapter(FeedbackActivity feedbackActivity) {
        return feedbackActivity.messageAdapter;
    }

    public static void initializeData(FeedbackActivity feedbackActivity) {
        feedbackActivity.initData();
    }

    public static boolean isDuplicate(FeedbackActivity feedbackActivity, Message msg) {
        return feedbackActivity.isDuplicateMessage(msg);
    }

    public static boolean isAiRateMsg(FeedbackActivity feedbackActivity, Message msg) {
        return feedbackActivity.isAiRateMessage(msg);
    }

    public static void removeLoadingFrom(FeedbackActivity feedbackActivity, List<Message> messages) {
        feedbackActivity.removeLoading(messages);
    }

    public static void checkMessageFiles(FeedbackActivity feedbackActivity, List<Message> messages) {
        feedbackActivity.checkMessageFile(messages);
    }

}
