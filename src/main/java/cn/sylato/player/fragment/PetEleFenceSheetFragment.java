/*
 * Fragment for the pet e-fence screen's collapsible bottom sheet, with switches for the fence, the
 * app notification and the device alarm, a fence-radius bar, and photo-location entries. onCreate
 * reads the uid and modes from the arguments. It takes the device from the host activity's shared
 * view model, or falls back to the device manager and then the local database. The switches, the
 * radius bar and the photo-location entry first check the device connection, then forward the
 * change to PetEleFenceActivity. The activity pushes device state back through the public setters.
 * The sheet's root height switches between collapsedHeight and expandedHeight, and expandedHeight
 * is recomputed from the measured content after the first layout.
 */
package cn.sylato.player.fragment;

import android.animation.ValueAnimator;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.sylato.base.BaseCommFragment;
import cn.sylato.player.BR;
import cn.sylato.player.R;
import cn.sylato.player.activity.PetEleFenceActivity;
import cn.sylato.player.databinding.FragmentFanceBottomSheetBinding;
import cn.sylato.player.viewmodel.PetEleFenceViewModel;
import cn.sylato.player.viewmodel.PetFenceSheetFragmentViewModel;
import cn.sylato.util.UbiaUtil;

import com.cysatec.Device;
import com.cysatec.database.DeviceDB;
import com.cysatec.manager.DeviceManagerment;
import com.cysatec.widget.DialogUtil;
import com.blankj.utilcode.util.LogUtils;

public class PetEleFenceSheetFragment extends BaseCommFragment<FragmentFanceBottomSheetBinding, PetFenceSheetFragmentViewModel> {

    private static final String ARG_TITLE = "title";
    private static final String ARG_ITEMS = "items";

    private String title;
    private RelativeLayout drapHandlerView;

    private final String TAG = "EleFenceDialogFragment";
    private PetEleFenceViewModel sharedViewModel;
    private LinearLayout mainContentLayout;

    private LinearLayout rootLayout;

    /**
     * Placeholder pixel heights. onCreate replaces both from dimension resources, and
     * measureContentHeight replaces expandedHeight again once the content has been laid out.
     */
    private int collapsedHeight = 180;
    private int expandedHeight = 600;

    /**
     * Filled in by measureContentHeight. The flag blocks setExpandedStateImmediately until a real
     * measurement exists, and remeasureContentHeight clears it again.
     */
    private int contentMeasuredHeight = 0;
    private boolean isContentMeasured = false;

    private boolean isExpanded = false;
    private LinearLayout expandedContent;

    public boolean eleFenceCheck = false;
    /**
     * Set only while setAntiRio moves the bar from code, so that onProgressChanged does not treat
     * the move as a user change.
     */
    private boolean isSettingAntiRio = false;
    private CheckBox fenceCheckBox;
    private CheckBox notiCheckBox;
    private CheckBox soundCheckBox;
    private SeekBar seekBarSettingR;

    private RelativeLayout picNumberButton;
    private RelativeLayout photoPositionOpen;
    private TextView tvPicOffTip;

    private ImageView locationHereButton;
    private TextView tvTimeValueText;
    public String selectUidStr = "";
    /**
     * Defaults only. onCreate overwrites these from the arguments when arguments exist, and
     * antiLostFlag == 1 means the fence switch starts checked.
     */
    public int petMode = 1;
    public int antiLostFlag = 1;
    /**
     * Fence radius in metres. The bar maps progress 0..120 onto 30..150, so 30 is the smallest
     * radius the bar produces.
     */
    private int settingRioSize = 30;

    private boolean isLowPower;
    public int picOffMode = 0;
    public int picHz = 60;
    public Device currDevice;
    /**
     * Cleared by showIsLowPowerUI; in this class only onCreate sets it back to true.
     */
    private boolean isCanExpand = true;

    /**
     * Main-looper handler used to post height and radius updates onto the UI thread.
     */
    private Handler mFragmentHandler;

    public PetEleFenceSheetFragment() {
        this.mFragmentHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Always puts all three keys. The defaults in onCreate (0 for anti_lost_mode, -1 for
     * sit_walk_mode) apply only to arguments built without them.
     */
    public static PetEleFenceSheetFragment newInstance(String uid, int petMode, int anti_lost_flag) {
        PetEleFenceSheetFragment fragment = new PetEleFenceSheetFragment();
        Bundle args = new Bundle();
        args.putString("uid", uid);
        args.putInt("anti_lost_mode", anti_lost_flag);
        args.putInt("sit_walk_mode", petMode);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void initViewObservable() {
        super.initViewObservable();

    }

    @Override
    public int initContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return R.layout.fragment_fance_bottom_sheet;

    }

    @Override
    public int initVariableId() {
        return BR.viewModel;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments() != null){
            selectUidStr = getArguments().getString("uid");
            antiLostFlag = getArguments().getInt("anti_lost_mode", 0);
            petMode = getArguments().getInt("sit_walk_mode", -1);
        }


        // The cast requires the host to be PetEleFenceActivity; any other host throws
        // ClassCastException here.
        if (getActivity() != null) {
            sharedViewModel = ((PetEleFenceActivity) getActivity()).getViewModel();
        }
        if(sharedViewModel != null){
            currDevice = sharedViewModel.currDevice;
        } else {
            // Lookup order is the shared view model, then the in-memory device manager, then the
            // local device database. currDevice can still end up null, which the connection checks
            // treat as disconnected.
            currDevice = DeviceManagerment.getDevice(selectUidStr);
            if(currDevice == null){
                DeviceDB deviceDB = new DeviceDB(getActivity());
                currDevice = deviceDB.getLocalDevice(selectUidStr);
            }
        }


        // Converts the dp resources to pixels for this device's density.
        collapsedHeight = getResources().getDimensionPixelSize(R.dimen.dp_188);
        expandedHeight = getResources().getDimensionPixelSize(R.dimen.dp_700);
        isCanExpand = true;
        LogUtils.dTag(TAG, "onCreate getActivity() ==null?" + (getActivity() == null) + ",selectUidStr=" + selectUidStr + ",antiLostFlag=" + antiLostFlag);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LogUtils.dTag(TAG, "onViewCreated");

        initView(view);
    }

    /**
     * Does nothing until the view exists and both the bar and the radius label are found.
     */
    private void initSeekBarSetRio() {
        if (getActivity() == null) {
            return;
        }

        if (seekBarSettingR == null || tvTimeValueText == null) {
            return;
        }

        seekBarSettingR.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                LogUtils.dTag(TAG, "设置  progress: " + progress + ",半径 r=" + settingRioSize);
                if (isSettingAntiRio) {
                    return;
                }
                // When disconnected, the retry dialog is shown and no radius is sent.
                if (currDevice == null || !currDevice.isConnectSuccess()) {
                    showClientSessionCloseDialog();
                    return;
                }
                // Example: progress 50 gives 50 + 30 = 80, so the activity gets 80 and the label
                // reads "80m".
                settingRioSize = getRioSize(progress);
                if (getActivity() != null) {
                    ((PetEleFenceActivity) getActivity()).setEleRio(settingRioSize);
                }
                tvTimeValueText.setText(settingRioSize + "m");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        tvTimeValueText.setText(settingRioSize + "m");
    }

    /**
     * Maps bar progress to metres: 0 → 30, 120 → 150. Progress outside 0..120 falls back to 90.
     */
    private int getRioSize(int progress) {
        if (progress >= 0 && progress <= 120) {
            return progress + 30;
        }
        return 90;
    }

    private void initView(View view) {

        drapHandlerView = view.findViewById(R.id.rl_drag_handle_view);
        expandedContent = view.findViewById(R.id.rl_all_notice_view);
        mainContentLayout = view.findViewById(R.id.ll_sheet_main_view);
        rootLayout = view.findViewById(R.id.root_layout);
        seekBarSettingR = view.findViewById(R.id.seekBarSettingR);
        fenceCheckBox = view.findViewById(R.id.cb_ele_fence_open);
        notiCheckBox = view.findViewById(R.id.checkbox_app_notification);
        soundCheckBox = view.findViewById(R.id.checkbox_device_alarm);
        picNumberButton = view.findViewById(R.id.rl_pic_btn_view);
        locationHereButton = view.findViewById(R.id.iv_location_here);
        tvTimeValueText = view.findViewById(R.id.tvTimeValue);
        photoPositionOpen = view.findViewById(R.id.rl_photo_position);
        tvPicOffTip = view.findViewById(R.id.tv_photo_position_tip);

        if (antiLostFlag == 1) {
            eleFenceCheck = true;
        } else {
            eleFenceCheck = false;
        }
        // Initial states are applied before setupClickListeners runs, so these setChecked calls do
        // not reach the listeners or send anything to the device.
        fenceCheckBox.setChecked(eleFenceCheck);
        if (sharedViewModel != null)
            notiCheckBox.setChecked(sharedViewModel.notificationMode == 1);
        // The alarm box always starts unchecked, whatever the device's setting.
        soundCheckBox.setChecked(false);
        // The radius bar and both alarm boxes are only usable while the fence is on.
        setRioSeekbarEnable(eleFenceCheck);


        setupClickListeners();
        // Posted so that measurement starts after the view is attached and has a width.
        view.post(() -> measureContentHeight());

        // Opens the sheet without animation at the height known so far (the dp_700 value until
        // measurement finishes).
        expandFragment(false);
        initSeekBarSetRio();
    }

    /**
     * Enables the radius bar and both alarm boxes together; the fence box itself always stays
     * enabled.
     */
    public void setRioSeekbarEnable(boolean enable) {
        binding.seekBarSettingR.setEnabled(enable);
        notiCheckBox.setEnabled(enable);
        soundCheckBox.setEnabled(enable);
    }


    private void setCollapsedState() {
        ViewGroup.LayoutParams params = rootLayout.getLayoutParams();
        params.height = collapsedHeight;
        rootLayout.setLayoutParams(params);
        expandedContent.setVisibility(View.GONE);
        isExpanded = false;
    }

    /**
     * Posted to the main handler so the resize runs after the current layout callback ends. The
     * exact measure gives rootLayout its new size at once, and requestLayout then lays out its
     * children.
     */
    private void setExpandedStateImmediately() {
        if (!isContentMeasured) return;
        mFragmentHandler.post(() -> {
            ViewGroup.LayoutParams tempParams = rootLayout.getLayoutParams();
            tempParams.height = expandedHeight;
            rootLayout.setLayoutParams(tempParams);

            // 强制重新布局
            rootLayout.measure(
                    View.MeasureSpec.makeMeasureSpec(rootLayout.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(expandedHeight, View.MeasureSpec.EXACTLY));

            rootLayout.requestLayout();
            LogUtils.dTag(TAG, "setExpandedStateImmediately, current height: " + rootLayout.getHeight());
            expandedContent.setVisibility(View.VISIBLE);
            isExpanded = true;
        });
    }

    private void setupClickListeners() {
        // Tapping the drag handle toggles the sheet. isDoubleClick drops rapid repeat taps.
        View.OnClickListener dragHandleListener = v -> {
            if (UbiaUtil.isDoubleClick()) {
                return;
            }
            if (isExpanded()) {
                LogUtils.dTag(TAG, "onClick drapHandlerView collapse");
                collapseFragment();
            } else {
                LogUtils.dTag(TAG, "onClick drapHandlerView expand,isCanExpand=" + isCanExpand);
                // After showIsLowPowerUI the sheet can still be collapsed but not expanded.
                if (!isCanExpand) {
                    return;
                }
                expandFragment(true);
            }
        };

        drapHandlerView.setOnClickListener(dragHandleListener);

        picNumberButton.setOnClickListener(v -> {
            LogUtils.dTag(TAG, "onClick 定位图片数量");
            if (UbiaUtil.isDoubleClick()) {
                return;
            }
            if (getActivity() != null) {
                ((PetEleFenceActivity) getActivity()).gotoPhontoPage();
            }
        });

        photoPositionOpen.setOnClickListener(v -> {
            LogUtils.dTag(TAG, "onClick 图片定位");
            if (UbiaUtil.isDoubleClick()) {
                return;
            }
            if (currDevice == null || !currDevice.isConnectSuccess()) {
                showClientSessionCloseDialog();
                return;
            }
            if (getActivity() != null) {
                ((PetEleFenceActivity) getActivity()).showPictureSelletionDialog();
            }

        });
        locationHereButton.setOnClickListener(v -> {
            if (UbiaUtil.isDoubleClick()) {
                return;
            }
            if (getActivity() != null) {
                ((PetEleFenceActivity) getActivity()).locationHere();
            }
        });

        // When disconnected, setChecked(eleFenceCheck) re-enters this listener with isChecked
        // equal to eleFenceCheck. The inner test then skips a second dialog and the box returns to
        // its last accepted state.
        fenceCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {

            if (currDevice == null || !currDevice.isConnectSuccess()) {
                if (isChecked != eleFenceCheck) {
                    showClientSessionCloseDialog();
                    buttonView.setChecked(eleFenceCheck);
                }
                return;
            }
            // Recorded only after the connection check, so eleFenceCheck always holds the last
            // state accepted while connected.
            eleFenceCheck = isChecked;
            if (getActivity() != null)
                ((PetEleFenceActivity) getActivity()).setEleFanceOpenOrClose(isChecked);
        });


        // Unlike the fence box, the checked state is not reverted when the device is disconnected;
        // only the dialog is shown.
        soundCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (currDevice == null || !currDevice.isConnectSuccess()) {
                showClientSessionCloseDialog();
                return;
            }
            if (getActivity() != null)
                ((PetEleFenceActivity) getActivity()).setAlarmOpenOrClose(isChecked);
        });

        notiCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (currDevice == null || !currDevice.isConnectSuccess()) {
                showClientSessionCloseDialog();
                return;
            }
            if (getActivity() != null)
                ((PetEleFenceActivity) getActivity()).setNotificationOpenOrClose(isChecked);
        });
    }

    /**
     * Animates the root height from start to end over 300 ms, setting the layout params on each
     * frame.
     */
    private void startHeightAnimation(int start, int end) {
        ValueAnimator anim = ValueAnimator.ofInt(start, end);
        anim.setDuration(300); // 300ms
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.addUpdateListener(animation -> {
            int val = (Integer) animation.getAnimatedValue();
            ViewGroup.LayoutParams params = rootLayout.getLayoutParams();
            params.height = val;
            rootLayout.setLayoutParams(params);
        });
        anim.start();

    }


    /**
     * The one-shot global-layout listener removes itself first, so later layouts do not remeasure.
     * Measuring with the current width and an UNSPECIFIED height gives the content's full natural
     * height. Adding dp_108 to that gives expandedHeight. The sheet then opens at that height
     * whether or not isCanExpand is set.
     */
    private void measureContentHeight() {
        mainContentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mainContentLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // 完全展开测量
                mainContentLayout.measure(
                        View.MeasureSpec.makeMeasureSpec(mainContentLayout.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

                contentMeasuredHeight = mainContentLayout.getMeasuredHeight();
                isContentMeasured = true;
                expandedHeight = contentMeasuredHeight + getResources().getDimensionPixelSize(R.dimen.dp_108);
                setExpandedStateImmediately();
            }
        });
        // Forces a layout pass so the listener above is triggered.
        rootLayout.requestLayout();
    }

    /**
     * Sets the flag before the animation starts, so a second call during the animation returns at
     * once. The expanded content is hidden immediately while the height shrinks.
     */
    public void collapseFragment() {
        if (!isExpanded) return;
        isExpanded = false;
        startHeightAnimation(expandedHeight, collapsedHeight);

        expandedContent.setVisibility(View.GONE);
        LogUtils.dTag(TAG, "collapseFragment collapsedHeight=" + collapsedHeight);
    }

    /**
     * Shows the expanded content before growing, so it is revealed while the height increases.
     */
    public void expandFragment(boolean isAnimation) {
        if (isExpanded) return;
        isExpanded = true;
        expandedContent.setVisibility(View.VISIBLE);
        if (!isAnimation) {
            ViewGroup.LayoutParams params = rootLayout.getLayoutParams();
            params.height = expandedHeight;
            rootLayout.setLayoutParams(params);
        } else {
            startHeightAnimation(collapsedHeight, expandedHeight);
        }
        LogUtils.dTag(TAG, "expandFragment expandedHeight=" + expandedHeight + ",animaltion=" + isAnimation);
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogUtils.dTag(TAG, "onConfigurationChanged()");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtils.dTag(TAG, "onStart");
        initBottomSheet();
    }

    private void initBottomSheet() {


    }

    @Override
    public void onPause() {
        super.onPause();
    }


    //========给外部调用的======
    public void remeasureContentHeight() {
        isContentMeasured = false;
        measureContentHeight();
    }

    /**
     * Collapses first, then blocks expansion. Reversing the order would not change the result,
     * because collapseFragment does not read isCanExpand.
     */
    public void showIsLowPowerUI() {
        collapseFragment();
        isCanExpand = false;
    }

    public void setIsLowPower() {
        isLowPower = true;
    }

    /**
     * Updates eleFenceCheck before setChecked so the listener sees no mismatch. If the device is
     * connected, the listener still forwards the value to the activity.
     */
    public void setAntiLostCheck(boolean check) {
        if (fenceCheckBox != null) {
            eleFenceCheck = check;
            fenceCheckBox.setChecked(check);
        }
    }

    /**
     * The bar progress is clamped to 0..120, but the label keeps the unclamped metres. Example:
     * rio 200.7 gives size 200 and progress 120, shown as "200m". rio 12 gives progress 0, shown
     * as "12m".
     */
    public void setAntiRio(double rio) {
        if (getActivity() == null) {
            return;
        }
        if (seekBarSettingR == null) {
            return;
        }
        mFragmentHandler.post(() -> {
            int size = (int) rio;
            int progress = size - 30;
            if (progress < 0) {
                progress = 0;
            } else if (progress > 120) {
                progress = 120;
            }
            settingRioSize = size;
            // If the progress changes, onProgressChanged fires, but it ignores this change, so
            // nothing is sent back to the device.
            isSettingAntiRio = true;
            seekBarSettingR.setProgress(progress);
            // SeekBar.setProgress calls onProgressChanged synchronously, so the flag can be
            // cleared right after it.
            isSettingAntiRio = false;
            if (tvTimeValueText != null) {
                tvTimeValueText.setText(settingRioSize + "m");
            }
        });
    }

    /**
     * The values are stored even before the view exists. Mode 1 shows the interval, so hz 60 shows
     * "60s"; any other mode shows the "off" string.
     */
    public void setPicOffState(int state, int hz) {
        picOffMode = state;
        picHz = hz;
        if (tvPicOffTip != null) {
            String offHz = getString(R.string.setting_off);
            if (picOffMode == 1) {
                offHz = hz + "s";
            }
            tvPicOffTip.setText(offHz);
        }
    }

    public void refalshPicNumber() {
        // Returns early only when there is no activity and the view is missing or hidden as well.
        if (getActivity() == null && (getView() == null || getView().getVisibility() != View.VISIBLE)) {
            return;
        }
        TextView tvNumber = binding.tvElePicNum;
        if (tvNumber == null) {
            return;
        }
        // Shows the shared model's photo-location count; without a shared model the text is left
        // unchanged.
        if (sharedViewModel != null) {
            tvNumber.setText(sharedViewModel.picLocationNumber + "");
            LogUtils.dTag(TAG, "refalshPicNumber picLocationNumber:" + sharedViewModel.picLocationNumber);

        }
    }


    public void showClientSessionCloseDialog() {

        // The cancel button has no action. Retry restarts the device client with both flags set to
        // true.
        DialogUtil.getInstance().showCommTipDialog(getContext(), null, getString(R.string.add_failed_to_connect_to_device), getString(R.string.comm_cancel),
                getString(R.string.comm_retry), null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LogUtils.dTag(TAG, "showClientSessionCloseDialog() click ");
                        if (currDevice != null) {
                            currDevice.startClient(true, true);
                        }
                    }
                });
    }

    //setNotificationCheckBox
    public void setNotificationCheckBox(boolean check) {
        // Changing the box fires its listener, which forwards the value if connected and otherwise
        // shows the retry dialog.
        if (getActivity() != null) {
            notiCheckBox.setChecked(check);
        }
    }
}
