/*
 * Shows a device's pet skills in a three-column grid, lets the user pick one, and sends start or
 * stop commands for it to the device. Fragment arguments supply a device UID and a serialized
 * skill list, and onCreateView reads them, builds the grid and then fills the list from that data.
 * Starting a skill advances a wrapping sequence number, sends it with the command, arms a
 * ten-second timeout and marks the chosen item as animating. A control response cancels the
 * timeout, and a motion-end event whose sequence is at least the current one stops the animation.
 * The adapter and every handler share mSkillList.
 */
package cn.sylato.player.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.sylato.base.BaseSingleFragment;
import cn.sylato.bean.DeviceInfo;
import cn.sylato.bean.SkillItem;
import cn.sylato.mv.data.busevent.PlayerEventOnGetPetSkillCtrlResp;
import cn.sylato.mv.data.busevent.PlayerEventOnGetPetSkillList;
import cn.sylato.mv.data.busevent.PlayerEventPetMotionEnd;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.mvvm.utils.Utils;
import cn.sylato.player.R;
import cn.sylato.player.adapter.SkillAdapter;
import cn.sylato.player.manager.PetSkillMapper;
import cn.sylato.player.view.SpaceItemDecoration;
import cn.sylato.util.ResourceUtil;
import cn.sylato.widget.CommToastUtil;

import com.cysatec.Device;
import com.cysatec.manager.DeviceManagerment;
import com.blankj.utilcode.util.LogUtils;
import com.sylato.util.bean.UBIA_IO_MotorGetSkillTypeListInfo;
import com.sylato.util.bean.UBIA_IO_MotorGetSkillTypeListResp;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PetSkillFragment extends BaseSingleFragment {

    /**
     * The hex hash code lets log lines from separate fragment instances be told apart.
     */
    private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());

    /* ----------------------------- 接收的数据 ----------------------------- */

    private String mDevUID;
    private DeviceInfo deviceInfo;
    /**
     * Stays null when there are no arguments or the UID is unknown; the control methods check it
     * before use.
     */
    private Device device;
    private UBIA_IO_MotorGetSkillTypeListResp mSkillData;

    // 当前选中技能类型（0=未选中，非0=选中某技能）
    private int mSelectedSkill = 0;

    /* ----------------------------- UI 控件 ----------------------------- */

    private View btnHideFragment;
    private RecyclerView rvSkillList;
    private Button btnMode;
    private Button btnStop;
    private Button btnStart;
    /**
     * Stays -1 until the first selection; onSkillSelected is the only method that sets it.
     */
    private int mSelectedItemPosition = -1;
    /**
     * startMotion sends this as mode 180 or 0, while updateCtrlBar labels it three minutes or
     * single session.
     */
    private boolean cycleMode = false; // true=循环模式, false=单次模式

    /* ----------------------------- 内部状态 ----------------------------- */

    private List<SkillItem> mSkillList = new ArrayList<>();
    private SkillAdapter adapter;

    /** 宠物控制下发包序，从0开始轮询 */
    private int mMotorSeq = 0;

    /* ----------------------------- 操作超时 ----------------------------- */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Kept as one final instance so removeCallbacks in stopCtrlTimeout can find and cancel the
     * posted copy.
     */
    private final Runnable mCtrlTimeoutRunnable = () -> handleCtrlTimeout();

    private void handleCtrlTimeout() {
        // Does nothing unless the base class flag isOnActive is set, so a late timeout shows no
        // toast on an inactive screen.
        if (!isOnActive) return;

        // The timeout only clears the animation and shows a toast; it sends nothing to the device.
        stopRotationAnimation();
        LogUtils.dTag(TAG,"场景：如果10秒超时未收到resp：" +
                " Toast操作失败，UI回滚，后面15秒收到了正常seq的resp ：进行状态修正");
        CommToastUtil.showToast(Utils.getContext(), ResourceUtil.getStr(R.string.player_operation_timeout), 0, 3);
    }

    /* ----------------------------- 生命周期 ----------------------------- */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.player_fragment_pet_skill, container, false);
        // Order matters: parameters come first, initView finds rvSkillList before
        // setupRecyclerView uses it, and the adapter exists before onLoadDataFromDevice notifies
        // it.
        initParams();
        initView(view);
        setupRecyclerView();
        onLoadDataFromDevice();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mHandler != null) {
            // Drops any pending timeout so it cannot run after the fragment is destroyed.
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void registerRxBus() {
        super.registerRxBus();
        
        // ----------------------------- 接收数据 ----------------------------- 

        // 收到技能列表时，对设备当前正在执行的技能开启动画
        addSubscribe(RxBus.getDefault().toObservableSticky(PlayerEventOnGetPetSkillList.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(listEvent -> {
                    // Sticky subscription, so the latest list event is delivered even if it was
                    // posted before subscribing.
                    UBIA_IO_MotorGetSkillTypeListResp resp = listEvent.getData();
                    // With currentSkillType 3, only the item of type 3 animates; a null response
                    // or type 0 leaves every flag unchanged.
                    if (resp != null && resp.currentSkillType > 0) {
                        for (int i = 0; i < mSkillList.size(); i++) {
                            SkillItem item = mSkillList.get(i);
                            item.setAnim(item.getSkillType() == resp.currentSkillType);
                        }
                        adapter.notifyDataSetChanged();
                    }
                })
        );

        addSubscribe(RxBus.getDefault().toObservableSticky(PlayerEventOnGetPetSkillCtrlResp.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> {
                    LogUtils.dTag(TAG,"收到动作 ctrl resp response="+event.getResponse());
                    // Any response cancels the pending timeout, whatever its content or sequence.
                    stopCtrlTimeout();
                }));

        // 宠物动作播放结束事件。停止动画
        addSubscribe(RxBus.getDefault().toObservable(PlayerEventPetMotionEnd.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> {
                    LogUtils.dTag(TAG,"收到设备端动作结束  event.motorSeq="+event.motorSeq+" mMotorSeq="+mMotorSeq+
                            " skillType="+event.data.skillType+" ActiveTime="+(int) event.data.ActiveTime);
                    // With mMotorSeq 5, an event carrying 4 belongs to an earlier start and is
                    // ignored, while 5 or higher stops the animation.
                    if(event.motorSeq >= mMotorSeq){
                        LogUtils.dTag(TAG,"是这次 motorSeq， 停止动效");
                        stopRotationAnimation();
                    }
                }));
    }

    /* ----------------------------- 初始化方法 ----------------------------- */

    /** 接收传递的参数 */
    private void initParams() {
        Bundle args = getArguments();
        // Without arguments, every field stays null and the list stays empty.
        if (args != null) {
            mDevUID = args.getString("device_uid");
            device = DeviceManagerment.getDevice(mDevUID);
            deviceInfo = device != null ? device.deviceInfo : null;
            Serializable serializable = args.getSerializable("skill_list");
            // The instanceof test also fails on null, so a missing key only logs.
            if (serializable instanceof UBIA_IO_MotorGetSkillTypeListResp) {
                mSkillData = (UBIA_IO_MotorGetSkillTypeListResp) serializable;
                LogUtils.dTag(TAG, "Received skillList: " + mSkillData.toString());
            } else {
                LogUtils.dTag(TAG, "Failed to cast skillList from bundle");
            }
        }
    }

    /** 初始化视图 */
    private void initView(View view) {
        btnHideFragment = view.findViewById(R.id.btn_hide_fragment);
        rvSkillList = view.findViewById(R.id.rvSkillList);
        btnMode = view.findViewById(R.id.btnMode);
        btnStop = view.findViewById(R.id.btnStop);
        btnStart = view.findViewById(R.id.btnStart);

        // The empty listener consumes taps on the root so they do not reach views beneath the
        // fragment.
        view.setOnClickListener(v -> {
            // 防止点击穿透
        });

        // Hides instead of removing, so the fragment and its state stay in the manager.
        btnHideFragment.setOnClickListener(v -> {
            getParentFragmentManager()
                    .beginTransaction()
                    .hide(this)
                    .commit();
        });

        btnMode.setOnClickListener(v -> {
            // Changes only the local flag; it takes effect on the next start.
            cycleMode = !cycleMode;
            updateCtrlBar();
        });

        btnStop.setOnClickListener(v -> stopMotion());

        btnStart.setOnClickListener(v -> startMotion());

        // Start begins disabled because no skill is selected yet.
        updateCtrlBar();
    }

    /** 从传入的技能列表数据加载 */
    private void onLoadDataFromDevice() {
        // Without data the list stays empty and Start stays disabled.
        if (mSkillData != null && mSkillData.tSkillList != null) {
            // 更新 Item 列表
            mSkillList.clear();
            for (UBIA_IO_MotorGetSkillTypeListInfo info : mSkillData.tSkillList) {
                // Name and icon are looked up by skill type through PetSkillMapper.
                SkillItem item = new SkillItem(
                        info.skillType,
                        PetSkillMapper.getSkillName(info.skillType),
                        PetSkillMapper.getSkillIcon(info.skillType)
                );
                mSkillList.add(item);
            }
            adapter.notifyDataSetChanged();
            updateCtrlBar();
        }
    }

    /**
     * 技能选中，更新当前选中类型和位置，并刷新选中状态
     * mSelectedSkill
     * mSelectedItemPosition
     */
    private void onSkillSelected(int skillType, int position) {
        mSelectedSkill = skillType;
        mSelectedItemPosition = position;
        // Matching is by skill type, so duplicate types in the list would all be marked selected.
        for (SkillItem item : mSkillList) {
            item.setSelected(item.getSkillType() == skillType);
        }
        adapter.notifyDataSetChanged();
        updateCtrlBar();
    }

    /** 初始化 RecyclerView */
    private void setupRecyclerView() {
        // The adapter gets the same list instance, so later changes to mSkillList show up after a
        // notify.
        adapter = new SkillAdapter(this, mSkillList, (skillType, position) -> {
            onSkillSelected(skillType, position);
        });

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);
        rvSkillList.setLayoutManager(gridLayoutManager);
        rvSkillList.setAdapter(adapter);

        int spacing = 3;
        rvSkillList.addItemDecoration(new SpaceItemDecoration(spacing));
    }

    /* ----------------------------- 动作超时处理 ----------------------------- */

    private void startCtrlTimeout() {
        stopCtrlTimeout();
        // Cancelling first keeps one pending timeout, so a repeated start restarts the full ten
        // seconds.
        mHandler.postDelayed(mCtrlTimeoutRunnable, 10 * 1000L);
    }

    private void stopCtrlTimeout() {
        mHandler.removeCallbacks(mCtrlTimeoutRunnable);
    }

    /* ----------------------------- 控制栏方法 ----------------------------- */

    private void startMotion() {
        // With a null device the connection check is skipped and the method continues.
        if (device != null && !device.isConnectSuccess()){
            CommToastUtil.showToast(Utils.getContext(), ResourceUtil.getStr(cn.sylato.UBell.R.string.player_operation_failed), 0, 3);
            return;
        }

        // With no skill selected, nothing is sent and no timeout is armed.
        if (mSelectedSkill == 0) return;
        int mode = cycleMode ? 180 : 0;

        // The sequence stays within 0 to 255: the first start sends 1, and 255 wraps to 0.
        int seq = (mMotorSeq + 1) % 256;
        mMotorSeq = seq;

        // If the device or its settings are null, no command goes out, yet the timeout and
        // animation still start.
        if(device != null && device.advancedSettings != null)
            device.advancedSettings.changePetActionStatus(1, mSelectedSkill, mode, seq);

        // 开启 10 秒超时检测
        startCtrlTimeout();

        startRotationAnimation();
    }

    private void startRotationAnimation(){
        // 仅对选中 item 开启动画，其余 item 停止动画
        for (SkillItem item : mSkillList) {
            // Only the item whose type matches the selection animates; every other item is
            // cleared.
            item.setAnim(item.getSkillType() == mSelectedSkill);
        }
        adapter.notifyDataSetChanged();
    }

    private void stopMotion() {
        if (device != null && !device.isConnectSuccess()){
            CommToastUtil.showToast(Utils.getContext(), ResourceUtil.getStr(cn.sylato.UBell.R.string.player_operation_failed), 0, 3);
            return;
        }

        // The stop command sends all zeros and leaves the sequence and timeout as they are.
        if (device != null && device.advancedSettings != null)
            device.advancedSettings.changePetActionStatus(0, 0, 0, 0);

        stopRotationAnimation();
    }

    private void stopRotationAnimation(){
        // 停止所有 item 的动画
        for (SkillItem item : mSkillList) {
            item.setAnim(false);
        }
        // Null check because handlers can call this; the view update goes through the adapter's
        // own method and not notifyDataSetChanged.
        if (adapter != null) adapter.stopRotationAnimation(rvSkillList);
    }

    private void updateCtrlBar() {
        // Start is enabled only while a non-zero skill type is selected.
        boolean canStart = (mSelectedSkill != 0);
        btnStart.setEnabled(canStart);
        btnMode.setText(cycleMode ? "3" + ResourceUtil.getStr(R.string.comm_minute) : ResourceUtil.getStr(R.string.player_single_session));
    }
}
