/*
 * Builds a RecyclerView home list of devices, plus an optional footer view after the last device.
 * Each holder is an empty FrameLayout. onBindViewHolder asks getView to inflate or refresh one of
 * two row layouts inside it: a relay-router row when getItemViewType picks TYPE_LAYOUT_B,
 * otherwise a camera row. Taps on row controls are sent through dispatchClick to the
 * SellectItemClickListener, with an integer type code and the row's current adapter position.
 * Binding reads the caller's Device list and writes some values back into DeviceInfo: it clamps
 * signal and sets flowAlert, isExpire, notiCountdown and notice.
 */
package cn.sylato.home.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import cn.sylato.bean.DeviceInfo;
import cn.sylato.bean.ZjInfoBean;
import cn.sylato.callback.SellectItemClickListener;
import cn.sylato.home.R;
import cn.sylato.mv.data.busevent.ConstantsEvent;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.util.DateUtil;
import cn.sylato.util.PermissionUtil;
import cn.sylato.util.StringUtils;
import cn.sylato.util.UbiaUtil;
import cn.sylato.widget.RecycleImageView;

import com.cysatec.Device;
import com.cysatec.database.DeviceDB;
import com.cysatec.deviceHandle.DeviceUtil;
import com.cysatec.manager.DeviceManagerment;
import com.blankj.utilcode.util.ClickUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;
import java.util.Locale;

public class DeviceListAdapter extends RecyclerView.Adapter<DeviceListAdapter.RecyclerItemHolder> {

    /**
     * Row view types returned by getItemViewType. TYPE_LAYOUT_A is the camera row, TYPE_LAYOUT_B
     * the relay-router row, and TYPE_FOOTER is any position at or after the last data row.
     */
    private static final int TYPE_LAYOUT_A = 0;
    private static final int TYPE_LAYOUT_B = 1;
    private static final int TYPE_FOOTER = 2;

    /**
     * Does not inflate directly. The holder's FrameLayout keeps at most one child, and binding
     * either keeps that child or swaps in a new one. The footer path never calls getView, so
     * footer holders never index into deviceList.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerItemHolder holder, int position) {
        FrameLayout container = (FrameLayout) holder.itemView;

        if (holder.isFooter) {
            // Footer 只绑定一次
            View child = container.getChildCount() == 0 ? null : container.getChildAt(0);
            // Reattaches the footer only when it is not already this container's child. A View can
            // have only one parent, so it is first detached from whatever container held it
            // before; otherwise addView would throw IllegalStateException.
            if (child != footerView) {
                container.removeAllViews();
                if (footerView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) footerView.getParent()).removeView(footerView);
                }
                container.addView(footerView, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            return;
        }

        // 获取已有视图
        View oldChild = container.getChildCount() == 0 ? null : container.getChildAt(0);

        // 生成或复用视图（getView 内会判断是否复用）
        View newChild = getView(holder, position, oldChild, container);

        // 只有当原来没有子视图或子视图不同才替换
        if (newChild != oldChild) {
            // Reached on the first bind of a holder, when oldChild is null and getView inflated a
            // fresh row. Later binds normally get oldChild back, because RecyclerView pools
            // holders per view type, so a container only ever holds a row of its own layout. The
            // parent check guards against a child that is still attached elsewhere.
            container.removeAllViews();
            if (newChild.getParent() instanceof ViewGroup) {
                ((ViewGroup) newChild.getParent()).removeView(newChild);
            }
            container.addView(newChild, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Creates a bare full-width, wrap-height FrameLayout for every view type. The real row is
     * inflated lazily on first bind, and the footer flag is fixed for the holder's lifetime.
     */
    @NonNull
    @Override
    public RecyclerItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        FrameLayout container = new FrameLayout(parent.getContext());
        container.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        return new RecyclerItemHolder(container, viewType == TYPE_FOOTER);
    }

    /**
     * Carries only the footer flag. The row's cached child views live in a ViewHolder or
     * RelayHolder stored as the tag of the inflated child.
     */
    public static final class RecyclerItemHolder extends RecyclerView.ViewHolder {
        final boolean isFooter;
        public RecyclerItemHolder(@NonNull View itemView, boolean isFooter) {
            super(itemView);
            this.isFooter = isFooter;
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    private LayoutInflater mInflater;
    /**
     * The caller's list, held by reference. Changes made to it outside setData appear only after
     * the caller triggers a notify call. getCount and every bind read it directly, so it must not
     * be null.
     */
    private List<Device> deviceList;
    private SellectItemClickListener mListener;
    /**
     * Used as the context for Glide loads and ContextCompat drawables in camera rows.
     */
    private Activity mActivity;
    private WindowManager manager;
    /**
     * Filled once in the constructor. Thumbnail sizing uses widthPixels from this snapshot, so
     * later display size changes are not picked up.
     */
    private DisplayMetrics outMetrics;
    /**
     * Only hides the numeric battery text. The battery icon and progress bar are controlled
     * separately by device type.
     */
    private boolean isShowBattary = false;
    private View footerView;
    /**
     * Visibility flag for the footer row. The footer is counted only when this is true and
     * footerView is set.
     */
    private boolean isFooterVisible;

    /**
     * Indexed directly by DeviceInfo.signal for devices without an ICCID. Index 0 is a transparent
     * drawable and 1 to 4 are the levels; getView clamps larger values to 4.
     */
    private int[] singleWifi = new int[]{
            R.drawable.full_transparent,//0
            R.drawable.ic_comm_single_wifi_1,
            R.drawable.ic_comm_single_wifi_2,
            R.drawable.ic_comm_single_wifi_3,
            R.drawable.ic_comm_single_wifi_4};

    /**
     * Indexed by signal for devices with an ICCID. It has six entries, 0 to 5, and getView caps
     * the index at 5 with Math.min.
     */
    private int[] single4G = new int[]{
            R.drawable.full_transparent, //0
            R.drawable.comm_ic_4g_00,
            R.drawable.comm_ic_4g_01,
            R.drawable.comm_ic_4g_02,
            R.drawable.comm_ic_4g_03,
            R.drawable.comm_ic_4g_04};

    public void setShowBattary(boolean isShowBattary) {
        this.isShowBattary = isShowBattary;
    }

    /**
     * Takes the window's default display metrics once, for thumbnail sizing. The battery text
     * starts hidden until setShowBattary(true) is called.
     */
    public DeviceListAdapter(Activity activity, List<Device> deviceList, SellectItemClickListener listener) {
        mInflater = LayoutInflater.from(activity);
        this.deviceList = deviceList;
        mListener = listener;
        mActivity = activity;
        manager = activity.getWindowManager();
        outMetrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(outMetrics);
        isShowBattary = false;
    }

    /**
     * A null argument keeps the current list but still triggers a full refresh, so the call can be
     * used just to redraw.
     */
    public void setData(List<Device> deviceList) {
        if (deviceList != null) {
            this.deviceList = deviceList;
        }
        notifyDataSetChanged();
    }

    /**
     * Counts data rows only. getItemCount adds one for a visible footer, so the footer's adapter
     * position always equals this count.
     */
    public int getCount() {
        return deviceList.size();
    }

    public List<Device> getDeviceList() {
        return deviceList;
    }

    /**
     * Throws IndexOutOfBoundsException for the footer position, because only data rows are backed
     * by the list.
     */
    public Object getItem(int position) {
        return deviceList.get(position);
    }

    /**
     * The ID is the position itself, so it changes whenever rows move.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Any position at or past the list size is treated as the footer. A device becomes a relay row
     * only when it and its deviceInfo are non-null and DeviceUtil.isRelayRouter accepts its
     * deviceType; everything else, including a null device, gets the camera layout.
     */
    @Override
    public int getItemViewType(int position) {
        if (position >= getCount()) {
            return TYPE_FOOTER;
        }
        Device device = deviceList.get(position);
        if (device != null
                && device.deviceInfo != null
                && DeviceUtil.isRelayRouter(device.deviceInfo.deviceType)) {
            return TYPE_LAYOUT_B;
        }
        return TYPE_LAYOUT_A;
    }


    /**
     * Reads online state from zjInfo's dynamic info rather than DeviceInfo.status. The string must
     * parse to 1 or 2; for example "2" gives true and "0" gives false. A null or non-numeric value
     * makes Integer.parseInt throw NumberFormatException, which is logged here and gives false. A
     * device that is not a zj device is offline here.
     */
    public boolean isRelayRouterOnline(Device device) {
        if (device == null || !device.isZjDevice) {
            return false;
        }
        if (null != device.zjInfo) {
            if (device.zjInfo.getDynamic_info() != null) {
                String state = device.zjInfo.getDynamic_info().getOnline_state();
                try {
                    int onlineState = Integer.parseInt(state);
                    return onlineState == 1 || onlineState == 2;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Returns false for zero or negative timestamps, which are treated as unset. A timestamp equal
     * to the current second already counts as expired.
     */
    public boolean isUtcExpired(long utcSeconds) {
        if (utcSeconds <= 0) {
            return false;
        }
        long nowSeconds = System.currentTimeMillis() / 1000L;
        return utcSeconds <= nowSeconds;
    }

    /**
     * Resolves the position when the tap happens, not when the listener was attached, so a row
     * that has moved since inflation still reports its current index. Taps on the footer, on a
     * holder that is no longer bound, or on a device with no deviceInfo are dropped. The listener
     * must also be non-null.
     */
    private void dispatchClick(@NonNull RecyclerItemHolder  holder, View v, int type) {
        int position = holder.getBindingAdapterPosition();

        if (position != RecyclerView.NO_POSITION && position < deviceList.size()) {
            Device device = deviceList.get(position);
            if (device != null && device.deviceInfo != null && mListener != null) {
                mListener.clickButton(v, type, position);
            }
        }
    }

    /**
     * Called from getView only when the relay is not on a leftover-data plan, after getView has
     * hidden both the flow banner and the recharge link. This method shows at most one of them. A
     * relay with no zjInfo or no child devices gets the recharge link straight away.
     */
    private void bindRelayDataPlanEntry(Device device, RelayHolder holder) {
        DeviceInfo di = device.deviceInfo;
        ZjInfoBean zj = device.zjInfo;
        if (zj == null || zj.getChild_devices() == null || device.zjInfo.getChild_devices().isEmpty()) {
            // 无子设备时显示充值
            holder.rechangeTv.setVisibility(View.VISIBLE);
            return;
        }

        // An eSIM counts as pulled only when it is a ubia eSIM with a non-empty EID that
        // DeviceManagerment reports as having a pull event.
        boolean eSim = (di.is_ubia_esim && !StringUtils.isEmpty(di.esim_eid) && DeviceManagerment.isEsimHavePullEventFromEid(di.esim_eid));
        boolean hasExpireRun = !di.is_LeftTime_Plan && ("expired".equals(di.simDisableReason)
                || "expired".equals(di.card_pkg_expire_status)
                || "run_out".equals(di.card_pkg_flow_status));
        if (eSim || hasExpireRun) {
            // Only owner == 1 sees the expired or pulled banner. Shared users fall through to the
            // return with both entries still hidden, so they get no recharge link either.
            if (di.owner == 1) {
                if (eSim) {
                    holder.flowTv.setText(R.string.main_the_esim_service_number_has_expired);
                } else {
                    String dateStr = com.blankj.utilcode.util.StringUtils.getString(R.string.pay_4g_expired) + "\n"
                            + com.blankj.utilcode.util.StringUtils.getString(R.string.pay_tap_here_to_renew);
                    holder.flowTv.setText(dateStr);
                }
                holder.flowAllView.setVisibility(View.VISIBLE);
            }
            return;
        }

        // A resId of 0 means no warning. soon_to_expire is checked before low flow, so a plan that
        // is both shows the expiry text. Setting flowAlert marks the warning as shown on the
        // model.
        int resId = 0;
        if (!di.is_LeftTime_Plan) {
            if ("soon_to_expire".equals(di.card_pkg_expire_status)) {
                resId = R.string.pay_four_cellular_data_plan_will_expire;
            } else if ("low".equals(di.card_pkg_flow_status)) {
                resId = R.string.pay_four_cellular_data_plan_will_run_out;
            }
        }
        if (resId != 0) {
            String dateStr = com.blankj.utilcode.util.StringUtils.getString(resId) + "\n"
                    + com.blankj.utilcode.util.StringUtils.getString(R.string.pay_tap_here_to_renew);
            holder.flowTv.setText(dateStr);
            holder.flowAllView.setVisibility(View.VISIBLE);
            di.flowAlert = 1;
        } else {
            holder.rechangeTv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Keeps the old ListView-style signature. convertView is the container's current child, or
     * null on a first bind, and the returned view is what onBindViewHolder places in the
     * container. Click listeners are attached once at inflation and capture the RecyclerItemHolder
     * that owns the container. All binding runs inside one try block, so an exception is logged
     * and the row is left partly updated.
     */
    public View getView(@NonNull RecyclerItemHolder holder, int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder viewHolder = null;
        RelayHolder relayHolder = null;

        try {
            Device device = deviceList.get(position);
            DeviceInfo deviceInfo = device.deviceInfo;
            int viewType = getItemViewType(position);
            if (viewType == TYPE_LAYOUT_B) { //中继路由
                // A null convertView means this holder has no row yet. The layout is inflated
                // without a parent because onBindViewHolder adds it to the FrameLayout with its
                // own LayoutParams.
                if (view == null) {
                    relayHolder = new RelayHolder();
                    view = mInflater.inflate(R.layout.relay_router_home_item, null);

                    relayHolder.nameTv = (TextView) view.findViewById(R.id.tv_relay_name);
                    relayHolder.settingBtn = (ImageView) view.findViewById(R.id.iv_relay_settings_btn);
                    relayHolder.settingRl = (RelativeLayout) view.findViewById(R.id.rl_relay_settings_btn);
                    relayHolder.onlineState = (TextView) view.findViewById(R.id.relay_online_state_tv);
                    relayHolder.onlineStateBtn = (ImageView) view.findViewById(R.id.relay_online_state_tip);
                    relayHolder.onlineStateLl = (LinearLayout) view.findViewById(R.id.relay_online_state_ll);
                    relayHolder.sharedTv = (TextView) view.findViewById(R.id.relay_share_state_tv);
                    relayHolder.relayViewRl = (RelativeLayout) view.findViewById(R.id.relay_view_rl);

                    relayHolder.flowTv = (TextView) view.findViewById(R.id.flow_tv_relay);
                    relayHolder.flowAllView = (LinearLayout) view.findViewById(R.id.ll_flow_tv_mode_relay);
                    relayHolder.rechangeTv = (TextView) view.findViewById(R.id.tv_recharge_relay);

                    // The RelayHolder is stored as the view's tag so later binds can recover the
                    // cached lookups without calling findViewById again.
                    view.setTag(relayHolder);
                    RelayHolder finalRelayHolder = relayHolder;
                    // Each control passes its own type code, here 13, 11, 12, 16 and 17, which the
                    // listener uses to tell the relay controls apart. The codes must not collide
                    // with those of the camera row.
                    relayHolder.relayViewRl.setOnClickListener(v -> dispatchClick(holder, finalRelayHolder.relayViewRl, 13));
                    relayHolder.onlineStateLl.setOnClickListener(v -> dispatchClick(holder, finalRelayHolder.onlineStateLl, 11));
                    relayHolder.settingRl.setOnClickListener(v -> dispatchClick(holder, finalRelayHolder.settingRl, 12));
                    relayHolder.flowTv.setOnClickListener(v -> dispatchClick(holder, finalRelayHolder.flowTv, 16));
                    relayHolder.rechangeTv.setOnClickListener(v -> dispatchClick(holder, finalRelayHolder.rechangeTv, 17));
                } else {
                    relayHolder = (RelayHolder) view.getTag();
                }

                // With no deviceInfo the relay row keeps whatever text it showed for its previous
                // device.
                if (deviceInfo == null) return view;

                boolean relayRouterOnline = isRelayRouterOnline(device);
                // A zj device with zjInfo shows the router name reported by zjInfo; otherwise the
                // row shows the nickname from DeviceInfo.
                if (device.isZjDevice && device.zjInfo != null) {
                    relayHolder.nameTv.setText(device.zjInfo.getRouter_device_name());
                } else {
                    relayHolder.nameTv.setText(deviceInfo.nickName);
                }
                if (relayRouterOnline) {
                    relayHolder.onlineStateLl.setBackgroundResource(R.drawable.online_text_background);
                    relayHolder.onlineState.setText(R.string.comm_status_online);
                    relayHolder.onlineStateLl.setVisibility(View.VISIBLE);
                    relayHolder.onlineStateBtn.setVisibility(View.GONE);
                } else {
                    relayHolder.onlineStateLl.setBackgroundResource(R.drawable.offline_text_background_yellow);
                    relayHolder.onlineState.setText(R.string.comm_status_offline);
                    relayHolder.onlineStateLl.setVisibility(View.VISIBLE);
                    relayHolder.onlineStateBtn.setVisibility(View.VISIBLE);
                }
                if (deviceInfo.owner == 0) {
                    relayHolder.sharedTv.setVisibility(View.VISIBLE);
                } else {
                    relayHolder.sharedTv.setVisibility(View.GONE);
                }
                // Both data-plan entries are hidden before deciding, because a reused row may
                // still show the previous device's banner or recharge link.
                relayHolder.flowAllView.setVisibility(View.GONE);
                relayHolder.rechangeTv.setVisibility(View.GONE);
                // Only devices using their own SIM or a ubia eSIM get a data-plan entry.
                // Non-leftover plans go through bindRelayDataPlanEntry; leftover plans show only
                // the eSIM-pulled banner.
                if (deviceInfo.ourSim == 1 || deviceInfo.is_ubia_esim) {
                    if (!deviceInfo.is_LeftTime_Plan) {
                        bindRelayDataPlanEntry(device, relayHolder);
                    } else if (deviceInfo.is_ubia_esim && null != deviceInfo.esim_eid && DeviceManagerment.isEsimHavePullEventFromEid(deviceInfo.esim_eid)) {
                        relayHolder.flowTv.setText(R.string.main_the_esim_service_number_has_expired);
                        relayHolder.flowAllView.setVisibility(View.VISIBLE);
                    } else if (!deviceInfo.is_LeftTime_Plan && UbiaUtil.isUbiaCard(device)) {
                        relayHolder.rechangeTv.setVisibility(View.VISIBLE);
                    }
                }
                return view;
            } else {
                // The camera row's inflation mirrors the relay branch: it inflates without a
                // parent, caches lookups in a ViewHolder and attaches listeners once.
                if (view == null) {
                    viewHolder = new ViewHolder();
                    view = mInflater.inflate(R.layout.item_camera_list, null);

                    viewHolder.mSettingBt = (ImageView) view.findViewById(R.id.list_settings_btn);
                    viewHolder.infoLl = (LinearLayout) view.findViewById(R.id.list_info_ll);
                    viewHolder.cameraListItemPrimary = (TextView) view.findViewById(R.id.cameraListItemPrimary);
                    viewHolder.onlineState = (TextView) view.findViewById(R.id.online_state_tv);
                    viewHolder.cameraListItemThumbnail = (RecycleImageView) view.findViewById(R.id.cameraListItemThumbnail);
                    viewHolder.workModeRl = (LinearLayout) view.findViewById(R.id.ll_switch_mode);
                    viewHolder.batteryTv = (TextView) view.findViewById(R.id.battery_tv);
                    viewHolder.batteryFlag = (ImageView) view.findViewById(R.id.battery_img);
                    viewHolder.batteryRl =  view.findViewById(R.id.battery_rl);
                    viewHolder.batteryPb = (ProgressBar) view.findViewById(R.id.battery_pb);
                    viewHolder.singleImg = (ImageView) view.findViewById(R.id.single_img);
                    viewHolder.sharedTv = (TextView) view.findViewById(R.id.tv_shared);

                    viewHolder.flowTv = (TextView) view.findViewById(R.id.flow_tv);
                    viewHolder.flowAllView = (LinearLayout) view.findViewById(R.id.ll_flow_tv_mode);
                    viewHolder.rechangeTv = (TextView) view.findViewById(R.id.tv_recharge);
                    viewHolder.reasonSingleTv = (TextView) view.findViewById(R.id.low_single_reason_tv);
                    viewHolder.reasonPowerTv = (TextView) view.findViewById(R.id.low_power_reason_tv);

                    viewHolder.countdownTv = (TextView) view.findViewById(R.id.countdown_tv);
                    viewHolder.countdownLl = (LinearLayout) view.findViewById(R.id.countdown_ll);
                    viewHolder.countdownAlarmIv = (ImageView) view.findViewById(R.id.countdown_alarm_iv);
                    viewHolder.onlineStateLl = (LinearLayout) view.findViewById(R.id.online_state_ll);
                    viewHolder.onlineStateTip = (ImageView) view.findViewById(R.id.online_state_tip);
                    viewHolder.kefuBtn = (RelativeLayout) view.findViewById(R.id.list_kefu_rl);
                    viewHolder.alarmButton = (ImageView) view.findViewById(R.id.list_alarm_btn);
                    viewHolder.alarmRl = (RelativeLayout) view.findViewById(R.id.list_alarm_rl);
                    viewHolder.shareBtn = (RelativeLayout) view.findViewById(R.id.list_share_rl);
                    viewHolder.cloudBtn = (RelativeLayout) view.findViewById(R.id.list_playback_rl);
                    viewHolder.serviceBtn = (RelativeLayout) view.findViewById(R.id.list_service_rl);
                    viewHolder.lastTimeTv = (TextView)view.findViewById(R.id.tv_last_time);
                    viewHolder.topViewRl = (RelativeLayout) view.findViewById(R.id.rl_item_top_view);
                    viewHolder.cloudExpireTv = (TextView)view.findViewById(R.id.tv_cloud_expire);

                    view.setTag(viewHolder);
                    ViewHolder finalViewHolder = viewHolder;
                    viewHolder.cameraListItemThumbnail.setOnClickListener(v -> dispatchClick(holder, finalViewHolder.cameraListItemThumbnail, 0));
                    // This control does not go through dispatchClick. It posts a sticky
                    // LIVEVIEW_REFRESH_WORKMODE event on RxBus, so it reaches subscribers even if
                    // they register after the tap.
                    viewHolder.workModeRl.setOnClickListener(v -> {
                        RxBus.getDefault().postSticky(ConstantsEvent.LIVEVIEW_REFRESH_WORKMODE);
                    });
                    viewHolder.mSettingBt.setOnClickListener(v -> dispatchClick(holder, finalViewHolder.mSettingBt, 8));
                    viewHolder.cloudExpireTv.setOnClickListener(v -> dispatchClick(holder, finalViewHolder.cloudExpireTv, 14));
                    viewHolder.kefuBtn.setOnClickListener(v -> dispatchClick(holder, finalViewHolder.kefuBtn, 1));
                    viewHolder.alarmRl.setOnClickListener(v -> dispatchClick(holder, finalViewHolder.alarmButton, 2));
                    viewHolder.countdownLl.setOnClickListener(v -> dispatchClick(holder, finalViewHolder.countdownAlarmIv, 15));

                    // Uses ClickUtils' debouncing listener, unlike the other controls, so rapid
                    // repeated taps on the online-state badge produce a single dispatch with type
                    // code 4.
                    viewHolder.onlineStateLl.setOnClickListener(new ClickUtils.OnDebouncingClickListener(){

                        @Override
                        public void onDebouncingClick(View v) {
                            dispatchClick(holder, finalViewHolder.onlineStateLl, 4);
                        }
                    });
                    viewHolder.flowTv.setOnClickListener(v -> dispatchClick(holder, finalViewHolder.flowTv, 5));
                    viewHolder.rechangeTv.setOnClickListener(v -> dispatchClick(holder, finalViewHolder.rechangeTv, 6));
                    viewHolder.shareBtn.setOnClickListener(v -> dispatchClick(holder, finalViewHolder.shareBtn, 7));
                    viewHolder.cloudBtn.setOnClickListener(v -> dispatchClick(holder, finalViewHolder.cloudBtn, 9));
                    viewHolder.serviceBtn.setOnClickListener(v -> dispatchClick(holder, finalViewHolder.serviceBtn, 10));
                } else {
                    viewHolder = (ViewHolder) view.getTag();
                }
            }

            // Binding of the camera row starts here. The relay branch has already returned, so
            // viewHolder is non-null from this point on.
            if (deviceInfo == null) return view;
            //工作模式切换中时显示切换提示
            if (deviceInfo.uConWorkModeCur == 1 && deviceInfo.uConWorkModeCur != deviceInfo.uConWorkModeNew) {
                viewHolder.workModeRl.setVisibility(View.VISIBLE);
            } else {
                viewHolder.workModeRl.setVisibility(View.GONE);
            }

            // Tags the settings button with the position at this bind. dispatchClick itself does
            // not read the tag.
            viewHolder.mSettingBt.setTag(position);
            if (deviceInfo.owner == 0) {// 使用分享的设备禁用分享
                viewHolder.shareBtn.setVisibility(View.GONE);
            } else {
                viewHolder.shareBtn.setVisibility(android.view.View.VISIBLE);
            }

            //控制隐藏显示流量方式
            if (!deviceInfo.is_LeftTime_Plan && (deviceInfo.using_card_is_esim == true ? deviceInfo.is_ubia_esim : deviceInfo.ourSim == 1)) {
                //不是剩余流量套餐时：使用中的卡是 esim 则看 is_ubia_esim，否则看 ourSim
                viewHolder.serviceBtn.setVisibility(View.VISIBLE);
            } else {
                viewHolder.serviceBtn.setVisibility(View.GONE);
            }
            // Without the receive-message permission the alarm icon is greyed out, notiCountdown
            // is zeroed in the model and the countdown strip is hidden. With the permission,
            // notice == 0 selects the highlighted icon. updateCountdownView later recomputes the
            // icon from the same inputs.
            boolean hasUbiaRecvmsgPermission = PermissionUtil.hasUbiaPermission(deviceInfo, PermissionUtil.permission_recvmsg);
            if(hasUbiaRecvmsgPermission){
                if (deviceInfo.notice == 0) {
                    viewHolder.alarmButton.setBackgroundResource(R.drawable.home_btn_notice_selected);
                } else {
                    viewHolder.alarmButton.setBackgroundResource(R.drawable.home_btn_notice);
                }
            }else {
                deviceInfo.notiCountdown = 0;
                if (viewHolder.countdownLl != null) viewHolder.countdownLl.setVisibility(View.GONE);
                viewHolder.alarmButton.setBackgroundResource(R.drawable.home_btn_notice_dis_selected);
            }


            //判断是否显示分享图标 （只要他不是主人，那么他一定是[房客]或者[分享用户]）
            if (device.deviceInfo.owner == 0) {
                viewHolder.sharedTv.setVisibility(View.VISIBLE);
            } else {
                viewHolder.sharedTv.setVisibility(View.GONE);
            }
            viewHolder.cameraListItemThumbnail.setScaleType(ImageView.ScaleType.FIT_XY);

            // The cached snapshot is looked up by UID in DeviceDB on every bind.
            Bitmap bitmap = DeviceDB.get().getSnapShot(device.getUid());

            // The default size is 16:9 at full screen width, using integer division first. For
            // example, widthPixels 1080 gives 1080 / 16 = 67 and 67 * 9 = 603 pixels high.
            ViewGroup.LayoutParams lps = viewHolder.cameraListItemThumbnail.getLayoutParams();
            lps.width = outMetrics.widthPixels;
            lps.height = outMetrics.widthPixels / 16 * 9;

            // With a snapshot, the height follows its aspect ratio. For example, a 1920x1080
            // bitmap on a 1080-pixel-wide screen gives round(1080 * 0.5625) = 608. Clearing Glide
            // first cancels a pending placeholder load for this ImageView, so it cannot overwrite
            // the bitmap later. Math.max keeps the height at least 1.
            if (bitmap != null) {
                //按屏幕宽度和截图宽高比计算高度
                lps.height = Math.max(1, Math.round(outMetrics.widthPixels * ((float)bitmap.getHeight() / bitmap.getWidth())));
                Glide.with(mActivity).clear(viewHolder.cameraListItemThumbnail);
                viewHolder.cameraListItemThumbnail.setLayoutParams(lps);
                viewHolder.cameraListItemThumbnail.setImageBitmap(bitmap);
            } else {
                // Without a snapshot, the frame is reset to 16:9 and a placeholder drawable is
                // loaded through Glide without disk caching.
                lps.width = outMetrics.widthPixels;
                lps.height = outMetrics.widthPixels / 16 * 9;
                viewHolder.cameraListItemThumbnail.setLayoutParams(lps);
                Glide.with(mActivity).load(R.drawable.camera_thumbnail)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(viewHolder.cameraListItemThumbnail);
            }

            viewHolder.cameraListItemPrimary.setText(deviceInfo.nickName);

            // The info strip needs a positive status and uConWorkMode 0. It then shows for a
            // long-power device with a signal, or when both signal and battery are positive. The
            // online-state block below may hide it again.
            if (deviceInfo.status > 0 && deviceInfo.uConWorkMode == 0) {
                if (deviceInfo.long_power == 1 && device.deviceInfo.signal > 0) {
                    viewHolder.infoLl.setVisibility(View.VISIBLE);
                } else if (!(device.deviceInfo.signal > 0 && device.deviceInfo.battery > 0)) {
                    viewHolder.infoLl.setVisibility(View.GONE);
                } else {
                    viewHolder.infoLl.setVisibility(View.VISIBLE);
                }

            } else {
                viewHolder.infoLl.setVisibility(View.GONE);
            }

            // When either uConWorkModeCur or workMode is 0, a status badge is shown. Status 1 or 2
            // is online, 3 shows the recording text, and anything else is offline with a tip icon.
            // In all other cases the badge and info strip are hidden and a last-updated time is
            // shown instead.
            if(deviceInfo.uConWorkModeCur == 0 || deviceInfo.workMode == 0) {
                if (deviceInfo.status == 1 || deviceInfo.status == 2) {
                    viewHolder.onlineStateLl.setBackgroundResource(R.drawable.online_text_background);
                    viewHolder.onlineState.setText(R.string.comm_status_online);
                    viewHolder.onlineStateLl.setVisibility(View.VISIBLE);
                    viewHolder.onlineStateTip.setVisibility(View.GONE);
                } else if (deviceInfo.status == 3) {
                    viewHolder.onlineStateLl.setBackgroundResource(R.drawable.online_text_background);
                    viewHolder.onlineState.setText(R.string.cloud_tf_status_recoding);
                    viewHolder.onlineStateLl.setVisibility(View.VISIBLE);
                    viewHolder.onlineStateTip.setVisibility(View.GONE);
                } else {
                    viewHolder.onlineStateLl.setBackgroundResource(R.drawable.offline_text_background_yellow);
                    viewHolder.onlineState.setText(R.string.comm_status_offline);
                    viewHolder.onlineStateLl.setVisibility(View.VISIBLE);
                    viewHolder.onlineStateTip.setVisibility(View.VISIBLE);
                }
                if(viewHolder.lastTimeTv.getVisibility() == View.VISIBLE){
                    viewHolder.lastTimeTv.setVisibility(View.GONE);
                }
            }else{

                // active_utc holds seconds and is multiplied by 1000 to get the milliseconds that
                // DateUtil formats. A value of 0 or less hides the line.
                if(deviceInfo.active_utc > 0){
                    String noticeContent = String.format(com.blankj.utilcode.util.StringUtils.getString(R.string.main_last_updated),  DateUtil.formatToNormalStyle(deviceInfo.active_utc * 1000L));
                    viewHolder.lastTimeTv.setText(noticeContent);
                    viewHolder.lastTimeTv.setVisibility(View.VISIBLE);
                }else{
                    viewHolder.lastTimeTv.setVisibility(View.GONE);
                }

                viewHolder.onlineStateLl.setVisibility(View.GONE);
                viewHolder.infoLl.setVisibility(View.GONE);
            }
            // With no ICCID the Wi-Fi icons are used, and an out-of-range signal is clamped by
            // writing the clamped value back into DeviceInfo. For example, signal 7 is stored as
            // 4. The 4G branch caps only the index, leaving the model value unchanged.
            if (StringUtils.isEmpty(device.deviceInfo.iccid)) {
                if (deviceInfo.signal >= singleWifi.length) {
                    deviceInfo.signal = singleWifi.length - 1;
                }
                viewHolder.singleImg.setBackgroundResource(singleWifi[deviceInfo.signal]);
            } else {
                viewHolder.singleImg.setBackgroundResource(single4G[Math.min(device.deviceInfo.signal, single4G.length - 1)]);
            }

            //长电、车载及 AOV 等设备不显示电池
            if (deviceInfo.long_power != 1 && !DeviceUtil.isT40Car(deviceInfo)&&!DeviceUtil.isT322NoAOVInCar(deviceInfo) && !DeviceUtil.isAOVInCar(deviceInfo) && deviceInfo.function[31] != 1) {
                // The battery icon is found by ID on each bind because the ViewHolder does not
                // cache it.
                viewHolder.batteryRl.setVisibility(View.VISIBLE);
                view.findViewById(R.id.image_battery).setVisibility(View.VISIBLE);
                viewHolder.batteryTv.setVisibility(View.VISIBLE);
                viewHolder.batteryPb.setVisibility(View.VISIBLE);

                // Anything above 20 uses the normal drawable, so exactly 20 already switches to
                // the red one.
                if (device.deviceInfo.battery > 20) {
                    viewHolder.batteryPb.setProgressDrawable(ContextCompat.getDrawable(mActivity, R.drawable.bater_wave));
                } else {//电量不高于20% 用红色电池样式
                    viewHolder.batteryPb.setProgressDrawable(ContextCompat.getDrawable(mActivity, R.drawable.red_bater_wave));
                }

            } else {
                viewHolder.batteryRl.setVisibility(View.GONE);
            }

            // The battery text is hidden after the block above may have shown it, so isShowBattary
            // takes precedence over the device-type rule.
            if (!isShowBattary) {
                viewHolder.batteryTv.setVisibility(View.GONE);
            }
            // The text is updated even when hidden, so it is correct if the view is shown later.
            viewHolder.batteryTv.setText(device.deviceInfo.battery + "");

            // The battery flag icon appears only on devices that are not on long power, that is,
            // long_power == 0.
            if (device.deviceInfo.battery_flag && deviceInfo.long_power == 0) {
                viewHolder.batteryFlag.setVisibility(View.VISIBLE);
            } else {
                viewHolder.batteryFlag.setVisibility(View.GONE);
            }

            //处理电量信号低的定位tip
            if (deviceInfo.status > 0 || deviceInfo.uConWorkMode != 0 || (deviceInfo.battery >= 20 || deviceInfo.battery <= 0)
                    && (deviceInfo.signal > 2 || deviceInfo.signal <= 0)) {
                // Because && binds tighter than ||, the tips stay hidden when the device has a
                // positive status, when uConWorkMode is nonzero, or when battery is outside 1 to
                // 19 and signal is outside 1 to 2. For example, status 0, battery 15 and signal 4
                // reach the else branch and show only the power tip.
                viewHolder.reasonPowerTv.setVisibility(View.GONE);
                viewHolder.reasonSingleTv.setVisibility(View.GONE);
            } else {
                viewHolder.reasonPowerTv.setVisibility(device.deviceInfo.battery < 20 ? View.VISIBLE : View.GONE);
                viewHolder.reasonSingleTv.setVisibility(device.deviceInfo.signal <= 2 ? View.VISIBLE : View.GONE);
            }


            // Both data-plan entries are reset first, because the row may be reused from another
            // device.
            viewHolder.flowAllView.setVisibility(View.GONE);
            viewHolder.rechangeTv.setVisibility(View.GONE);
            // The data-plan entries apply only to own-SIM or ubia eSIM devices whose deviceType is
            // not 35.
            if ((deviceInfo.ourSim == 1 || deviceInfo.is_ubia_esim) && deviceInfo.deviceType != 35) {
                if (!deviceInfo.is_LeftTime_Plan) {
                    try {
                        // Checks run in a fixed priority: expired, then run out, then eSIM pulled,
                        // then soon to expire, then low flow. Only the first match is shown. The
                        // recharge link appears only when none match and UbiaUtil recognises the
                        // card.
                        if ((null != deviceInfo.simDisableReason && deviceInfo.simDisableReason.equals("expired"))
                                || null != deviceInfo.card_pkg_expire_status && deviceInfo.card_pkg_expire_status.equals("expired")) {
                            viewHolder.flowAllView.setVisibility(View.VISIBLE);
                            String dateStr = com.blankj.utilcode.util.StringUtils.getString(R.string.pay_4g_expired) + "\n" + com.blankj.utilcode.util.StringUtils.getString(R.string.pay_tap_here_to_renew);
                            viewHolder.flowTv.setText(dateStr);
                            // Marks the model as expired so that code reading DeviceInfo.isExpire
                            // sees the state this row displayed.
                            if (deviceInfo.isExpire == false) {
                                deviceInfo.isExpire = true;
                            }
                        } else if (null != deviceInfo.card_pkg_flow_status && deviceInfo.card_pkg_flow_status.equals("run_out")) {
                            viewHolder.flowAllView.setVisibility(View.VISIBLE);
                            String dateStr = com.blankj.utilcode.util.StringUtils.getString(R.string.pay_4g_expired) + "\n" + com.blankj.utilcode.util.StringUtils.getString(R.string.pay_tap_here_to_renew);
                            viewHolder.flowTv.setText(dateStr);
                        } else if (deviceInfo.is_ubia_esim && null != deviceInfo.esim_eid && DeviceManagerment.isEsimHavePullEventFromEid(deviceInfo.esim_eid)) {
                            viewHolder.flowTv.setText(R.string.main_the_esim_service_number_has_expired);
                            viewHolder.flowAllView.setVisibility(View.VISIBLE);
                        } else if (null != deviceInfo.card_pkg_expire_status && deviceInfo.card_pkg_expire_status.equals("soon_to_expire")) {
                            viewHolder.flowAllView.setVisibility(View.VISIBLE);
                            String dateStr = com.blankj.utilcode.util.StringUtils.getString(R.string.pay_4g_expiring_soon) + "\n" + com.blankj.utilcode.util.StringUtils.getString(R.string.pay_tap_here_to_renew);
                            viewHolder.flowTv.setText(dateStr);
                            //提醒过就不再提醒
                            if (device.deviceInfo.flowAlert != 1) {
                                device.deviceInfo.flowAlert = 1;
                            }
                        } else if (null != deviceInfo.card_pkg_flow_status && deviceInfo.card_pkg_flow_status.equals("low")) {
                            viewHolder.flowAllView.setVisibility(View.VISIBLE);
                            String dateStr = com.blankj.utilcode.util.StringUtils.getString(R.string.pay_4g_expiring_soon) + "\n" + com.blankj.utilcode.util.StringUtils.getString(R.string.pay_tap_here_to_renew);
                            viewHolder.flowTv.setText(dateStr);
                            if (device.deviceInfo.flowAlert != 1) {
                                device.deviceInfo.flowAlert = 1;
                            }
                        } else if (!deviceInfo.is_LeftTime_Plan && UbiaUtil.isUbiaCard(device)) {
                            viewHolder.rechangeTv.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else { //剩余流量套餐
                    // On a leftover-data plan only the eSIM-pulled banner can appear here.
                    if (deviceInfo.is_ubia_esim && (null != deviceInfo.esim_eid && DeviceManagerment.isEsimHavePullEventFromEid(deviceInfo.esim_eid))) {
                        viewHolder.flowTv.setText(R.string.main_the_esim_service_number_has_expired);
                        viewHolder.flowAllView.setVisibility(View.VISIBLE);
                    } else if (!deviceInfo.is_LeftTime_Plan && UbiaUtil.isUbiaCard(device)) {
                        viewHolder.rechangeTv.setVisibility(View.VISIBLE);
                    }
                }
            }

            // Progress is set after the progress drawable has been chosen above, so the new
            // drawable shows the current level.
            viewHolder.batteryPb.setProgress(device.deviceInfo.battery);
            // Runs after the permission block above. updateCountdownView recomputes the alarm icon
            // from notiCountdown and notice and may set notice to 1.
            updateCountdownView(viewHolder.countdownLl, viewHolder.countdownTv, viewHolder.alarmButton, device);

            // The cloud-expiry notice is shown only when the device has no cloud storage and cloud
            // equals 1.
            if (deviceInfo.has_cloud_storage == true || deviceInfo.cloud != 1) {
                viewHolder.cloudExpireTv.setVisibility(View.GONE);
            } else {
                viewHolder.cloudExpireTv.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            // Any failure while binding, such as a missing view ID or a null field, is logged, and
            // the partly bound view is still returned to onBindViewHolder.
            e.printStackTrace();
        }

        return view;
    }

    /**
     * Swapping the footer while it is visible rebinds the footer position, so onBindViewHolder
     * replaces the old footer view in its container.
     */
    public void setFooterView(View footerView) {
        this.footerView = footerView;
        if (isFooterVisible) {
            notifyItemChanged(getCount());
        }
    }

    /**
     * Reports visible only when a footer view is also set, which matches what getItemCount counts.
     */
    public boolean isFooterVisible() {
        return isFooterVisible && footerView != null;
    }

    /**
     * Repeated calls with the same value do nothing, which avoids duplicate insert or remove
     * notifications. The footer's position is always getCount(), the index just after the last
     * device. If footerView is null, the notification still fires even though getItemCount does
     * not include the row.
     */
    public void setFooterVisible(boolean isFooterVisible) {
        if (this.isFooterVisible == isFooterVisible) {
            return;
        }
        this.isFooterVisible = isFooterVisible;
        if (isFooterVisible) {
            notifyItemInserted(getCount());
        } else {
            notifyItemRemoved(getCount());
        }
    }

    /**
     * A footer row is added only when it is marked visible and a footer view is set.
     */
    @Override
    public int getItemCount() {
        return getCount() + (isFooterVisible && footerView != null ? 1 : 0);
    }

    /**
     * Shows a countdown strip as HH:MM:SS and updates the alarm icon to match. A null strip or a
     * missing device leaves the icon untouched.
     */
    public void updateCountdownView(LinearLayout countdownLl, TextView countdownTv, ImageView alarmButton, Device newDevice) {
        if (countdownLl == null) {
            return;
        }
        long countdownTime = 0;
        int noticeFlag = 0;
        // A device without deviceInfo hides the strip and stops there.
        if (newDevice != null && newDevice.deviceInfo != null) {
            countdownTime = newDevice.deviceInfo.notiCountdown;
            noticeFlag = newDevice.deviceInfo.notice;
        } else {
            countdownLl.setVisibility(View.GONE);
            return;
        }

        //如果没有重新生成View每次需要清理之前的代表的置灰状态
        if (alarmButton != null) {
            // Without the receive-message permission the icon is greyed and the method returns
            // early. The strip's visibility is left to the caller, which in getView has already
            // hidden it.
            boolean hasUbiaPermission = PermissionUtil.hasUbiaPermission(newDevice.deviceInfo, PermissionUtil.permission_recvmsg);
            if (!hasUbiaPermission) {
                alarmButton.setBackgroundResource(R.drawable.home_btn_notice_dis_selected);
                return;
            }

            int tarRes = R.drawable.home_btn_notice_selected;
            // A countdown above 1 with notice 0 selects the highlighted icon. With no countdown,
            // notice 1 gives the normal icon and anything else the highlighted one, and the strip
            // is hidden.
            if (countdownTime > 1 && noticeFlag == 0) {
                alarmButton.setBackgroundResource(tarRes);
            } else {
                if (countdownTime <= 0) {
                    tarRes = noticeFlag == 1 ? R.drawable.home_btn_notice : tarRes;
                    alarmButton.setBackgroundResource(tarRes);
                    countdownLl.setVisibility(View.GONE);
                    return;
                }
                // Reached when a countdown remains but the first test failed, either because it is
                // exactly 1 or because notice is already nonzero. notice is then forced to 1 in
                // the model, the icon is left as it was, and the strip is shown below.
                newDevice.deviceInfo.notice = 1;
            }
        }

        // Hours are not wrapped at 24. For example, 3725 seconds gives 3725 / 3600 = 1, 3725 %
        // 3600 / 60 = 2 and 3725 % 60 = 5, shown as 01:02:05.
        if (countdownTime > 0) {
            String countdownText = String.format(Locale.getDefault(), "%02d:%02d:%02d",
                    (int) (countdownTime / 3600), (int) (countdownTime % 3600 / 60), (int) (countdownTime % 60));

            countdownLl.setVisibility(View.VISIBLE);
            if (countdownTv != null) {
                countdownTv.setText(countdownText);
            }
        } else {
            countdownLl.setVisibility(View.GONE);
        }
    }

    /**
     * Caches the camera row's child views. It is stored as the tag of the inflated row and is
     * separate from the RecyclerView holder, which only wraps the FrameLayout.
     */
    public final class ViewHolder {
        public TextView title;
        public TextView info;
        public TextView status;
        public TextView cameraState;
        public TextView cameraListItemPrimary;
        public RecycleImageView cameraListItemThumbnail;
        public TextView sharedTv;
        public ImageView mSettingBt;
        public RelativeLayout shareBtn;
        public RelativeLayout cloudBtn;
        public RelativeLayout serviceBtn;
        public TextView onlineState;
        public ImageView onlineStateTip;
        public LinearLayout onlineStateLl;
        public TextView batteryTv;
        public ImageView batteryFlag;
        public RelativeLayout batteryRl;
        public ProgressBar batteryPb;
        public LinearLayout workModeRl;
        public LinearLayout infoLl;
        public ImageView singleImg;
        public TextView flowTv;
        public LinearLayout flowAllView;
        public TextView rechangeTv;
        public TextView reasonSingleTv;
        public TextView reasonPowerTv;
        public TextView countdownTv;
        public LinearLayout countdownLl;
        public ImageView countdownAlarmIv;
        public RelativeLayout kefuBtn;
        public ImageView alarmButton;
        public RelativeLayout alarmRl;
        public TextView lastTimeTv;
        public RelativeLayout topViewRl;
        public TextView cloudExpireTv;
    }

    /**
     * Caches the relay row's child views in the same way, as the tag of the inflated relay layout.
     * Click listeners are attached to settingRl rather than settingBtn.
     */
    public final class RelayHolder {
        public TextView nameTv;
        public TextView sharedTv;
        public TextView flowTv;
        public TextView rechangeTv;
        public LinearLayout flowAllView;
        public TextView onlineState;
        public ImageView onlineStateBtn;
        public LinearLayout onlineStateLl;
        public ImageView settingBtn;
        public RelativeLayout settingRl;
        public RelativeLayout relayViewRl;
    }
}
