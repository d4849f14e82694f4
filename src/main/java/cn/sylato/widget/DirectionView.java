/*
 * A square direction pad that turns touches into pan-tilt commands for a Device given through
 * setData. On press, the touch listener that setData installs works out the touch's angle and
 * distance from the view's centre, picks a direction and swaps the background drawable. When the
 * device's speedLevel is non-zero, it also sends a level command and queues repeats of it on
 * ptzHandler every ptzInterval milliseconds. On release or cancel the repeats are dropped, and
 * either one step command (speedLevel 0) or a closing level command is sent. clickDirection
 * carries the chosen direction from press to release, and stopPtz, detach and a change of
 * ptzViewId also clear the queue.
 */
package cn.sylato.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import cn.sylato.UBell.R;
import cn.sylato.util.PermissionUtil;
import cn.sylato.util.ResourceUtil;
import cn.sylato.util.UbiaUtil;

import com.cysatec.Device;
import com.cysatec.deviceHandle.DeviceUtil;
import com.blankj.utilcode.util.LogUtils;

public class DirectionView extends AppCompatImageView {
    /**
     * The tag includes the identity hash, so log lines from several instances on screen can be
     * told apart.
     */
    private final String TAG = this.getClass().getSimpleName() + "@" + Integer.toHexString(this.hashCode());
    /**
     * Values for clickDirection; NONE stays set for touches outside the ring, for presses without
     * ptz permission and before any press.
     */
    private static final int CLICK_DIRECTION_NONE = 100;
    private static final int CLICK_DIRECTION_UP = 101;
    private static final int CLICK_DIRECTION_DOWN = 102;
    private static final int CLICK_DIRECTION_LEFT = 103;
    private static final int CLICK_DIRECTION_RIGHT = 104;
    private int clickDirection = CLICK_DIRECTION_NONE;
    /**
     * Read once from XML, default false; it chooses between the portrait and landscape drawable
     * variants everywhere a background is set.
     */
    private final boolean isPortrait;
    /**
     * Always this view, assigned in initView; it is the target of every background change and of
     * the touch listener.
     */
    private View btn;
    private Device device;
    /**
     * True takes the square side from the measured width, false from the height; the default is
     * true.
     */
    private final boolean isUseWidthToHeight;
    /**
     * Upper bound in pixels on the square side; the default comes from the dp_450 dimension.
     */
    private final int maxSize;
    /**
     * Sent along with level commands only when ptztype is 7; it changes only through
     * update3CameraPtzViewId.
     */
    private int ptzViewId;
    /**
     * Only sendPtzLevel updates this, and only for ptztype 7, so for other types it stays false
     * and neither detach nor a view id change sends a stop.
     */
    private boolean isPtzMoving;

    public DirectionView(@NonNull Context context) {
        this(context, null);
    }

    public DirectionView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DirectionView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The attributes come from the DirectionView styleable, and the array is recycled right
        // after the three reads.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DirectionView);
        //获取自定义属性，如果不能成功匹配，则返回false,代表横屏
        isPortrait = typedArray.getBoolean(R.styleable.DirectionView_isPortrait, false);
        isUseWidthToHeight = typedArray.getBoolean(R.styleable.DirectionView_useWidthToHeight, true);
        maxSize = typedArray.getDimensionPixelOffset(R.styleable.DirectionView_maxSize, (int) ResourceUtil.getDimen(R.dimen.dp_450));
        typedArray.recycle();
        initView(context);
    }

    private void initView(Context context) {
        btn = this;
        // This is the background before setData; setData replaces it with the half-mode default
        // when the device supports that mode.
        setBackgroundResource(isPortrait ? R.drawable.video_btn_ptz_direction_no_portrait : R.drawable.video_btn_ptz_direction_no);
    }


    /**
     * The four region tests cover the full circle in quarter arcs centred on 90, 270, 180 and 0
     * degrees. Their borders overlap: 45, 135, 225 and 315 each match two tests. The touch
     * listener tests up, down, left, right in that order, so 45 and 135 count as up and 225 and
     * 315 as down.
     */
    private boolean isInUpRegion(double degree) {
        return degree >= 45.0 && degree <= 135.0;
    }

    private boolean isInDownRegion(double degree) {
        return degree >= 225.0 && degree <= 315.0;
    }

    private boolean isInLeftRegion(double degree) {
        return degree >= 135 && degree <= 225;
    }

    private boolean isInRightRegion(double degree) {
        return degree >= 315 || degree <= 45;
    }

    /**
     * Two-way split used in half mode: the left half spans 90 to 270 degrees and the right half
     * the rest. 90 and 270 match both tests and go to left, because left is tested first.
     */
    private boolean isInHalfLeftRegion(double angle) {
        return angle >= 90 && angle <= 270;
    }

    private boolean isInHalfRightRegion(double angle) {
        return angle >= 270 || angle <= 90;
    }

    /**
     * Returns the touch angle around the centre in degrees in [0, 360), counter-clockwise from the
     * right. The y difference is centerY - endY because screen y grows downward. Example with a
     * 200x200 view and centre (100,100): touch (100,20) gives atan2(80,0)=90, up; touch (100,180)
     * gives -90, shifted to 270, down.
     */
    private double getTouchAngle(float centerX, float centerY, float endX, float endY) {
        double angle = Math.toDegrees(Math.atan2(centerY - endY, endX - centerX));
        // atan2 returns values in (-180, 180], so adding 360 to negative results maps everything
        // into [0, 360).
        if (angle < 0) {
            angle = 360 + angle;
        }
        return angle;
    }

    /**
     * Straight-line distance in pixels from the centre; only the four-way mode uses it, to keep
     * touches inside a ring.
     */
    private double getTouchDistance(float centerX, float centerY, float endX, float endY) {
        return Math.sqrt(Math.pow((endX - centerX), 2) + Math.pow((endY - centerY), 2));
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A moving head is stopped before the queue is cleared, and then every pending repeat is
        // removed, so no command goes out after the view leaves the window.
        if (ptzHandler != null) {
            if (isPtzMoving) {
                stopPtz();
            }
            ptzHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The view is always measured square. Example: width 600 px with maxSize 450 px gives
        // 450x450, and width 300 gives 300x300. The other spec's size and both spec modes are
        // ignored.
        if (isUseWidthToHeight) {
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            int heightSize = MeasureSpec.getSize(heightMeasureSpec);
            int size = widthSize > maxSize ? maxSize : widthSize;
            setMeasuredDimension(size, size);
        } else {
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            int heightSize = MeasureSpec.getSize(heightMeasureSpec);
            int size = heightSize > maxSize ? maxSize : heightSize;
            setMeasuredDimension(size, size);
        }
    }

    /**
     * Milliseconds between repeated commands while a press is held; the release code also uses it
     * as the press length that separates a tap from a hold.
     */
    int ptzInterval = 300;
    /**
     * Runs on the looper of the thread that builds the view, and msg.what is the command code.
     * Code 0 is sent once, while 1, 2, 3 and 6 resend themselves every ptzInterval until the queue
     * is cleared on release, detach or stopPtz. The speed level is read from the device on each
     * message, so a change applies from the next repeat.
     */
    Handler ptzHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            int what = msg.what;
            switch (what) {
                case 0:
                    dispatchPtzLevel(0, getDevice(DirectionView.this).deviceInfo.speedLevel);
                    break;
                case 1:
                case 2:
                case 3:
                case 6:
                    dispatchPtzLevel(what, getDevice(DirectionView.this).deviceInfo.speedLevel);
                    ptzHandler.sendEmptyMessageDelayed(what, ptzInterval);
                    break;
            }
            return false;
        }
    });

    /**
     * Only setData calls this, so touches are not handled until a device is set.
     */
    private void initListener() {
        btn.setOnTouchListener(ptzOnTouchListener);
    }

    /**
     * Stamped on ACTION_DOWN; ACTION_UP compares the elapsed time with ptzInterval to tell a tap
     * from a hold.
     */
    long ptzOnTouchStartTime;
    /**
     * The direction is fixed at ACTION_DOWN. ACTION_MOVE and other actions fall through to return
     * true without changing anything, so sliding a finger does not change the direction.
     */
    View.OnTouchListener ptzOnTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // Clears the repeats and the previous direction, so a new press never
                    // continues an earlier one.
                    ptzHandler.removeCallbacksAndMessages(null);
                    clickDirection = CLICK_DIRECTION_NONE;
                    ptzOnTouchStartTime = System.currentTimeMillis();
                    // Without ptz permission the press is still consumed, but clickDirection stays
                    // NONE and the background stays as it is.
                    boolean currentDevicePermissionPtz = PermissionUtil.checkUbiaPermission(device.deviceInfo, PermissionUtil.permission_ptz);
                    if (currentDevicePermissionPtz) {
                        float x = event.getX();
                        float y = event.getY();

                        int width = getWidth();
                        int height = getHeight();
                        float centerX = (float) width / 2;
                        float centerY = (float) height / 2;
                        double angle = getTouchAngle(centerX, centerY, x, y);
                        double distance = getTouchDistance(centerX, centerY, x, y);
                        // This is the radius of the largest circle that fits the view. With a
                        // 200x300 view it is 100, so only touches between about 33.3 and 100 px
                        // from the centre pick a direction.
                        float smallerR = Math.min(centerX, centerY);
                        boolean isInUpRegion = isInUpRegion(angle);
                        boolean isInDownRegion = isInDownRegion(angle);
                        boolean isInLeftRegion = isInLeftRegion(angle);
                        boolean isInRightRegion = isInRightRegion(angle);
                        LogUtils.dTag(TAG, "onTouchEvent isInUpRegion=" + isInUpRegion + " isInDownRegion=" + isInDownRegion + " isInLeftRegion=" + isInLeftRegion + " isInRightRegion=" + isInRightRegion);
                        // Half mode uses only the left and right halves and skips the distance
                        // ring, so any touch chooses a side.
                        if (DeviceUtil.isSupportPtzHalf(device.deviceInfo)) {
                            boolean isInHalfLeftRegion = isInHalfLeftRegion(angle);
                            boolean isInHalfRightRegion = isInHalfRightRegion(angle);
                            if (isInHalfLeftRegion) {
                                clickDirection = CLICK_DIRECTION_LEFT;
                                btn.setBackgroundResource(isPortrait ? R.drawable.player_ic_ptz_fragment_portrait_2_left : R.drawable.player_ic_ptz_fragment_land_2_left);
                                int speedLevel = getDevice(DirectionView.this).deviceInfo.speedLevel;
                                // With speedLevel 0 nothing is sent on press; one step command
                                // goes out on release instead.
                                if (speedLevel != 0) {
                                    int devSupportIFrameLevelPtzLeveType = device.deviceInfo.ptztype;
                                    // Only ptztype 1 or 3 gets an immediate command here. The
                                    // repeat is queued for every type, so for other types the
                                    // first command arrives after ptzInterval.
                                    boolean isSupportIFrameLevelPtz = devSupportIFrameLevelPtzLeveType == 1 || devSupportIFrameLevelPtzLeveType == 3;
                                    if (isSupportIFrameLevelPtz) {
                                        dispatchPtzLevel(6, speedLevel);
                                    }
                                    ptzHandler.sendEmptyMessageDelayed(6, ptzInterval);
                                }

                            } else if (isInHalfRightRegion){
                                clickDirection = CLICK_DIRECTION_RIGHT;
                                btn.setBackgroundResource(isPortrait ? R.drawable.player_ic_ptz_fragment_portrait_2_right : R.drawable.player_ic_ptz_fragment_land_2_right);
                                int speedLevel = getDevice(DirectionView.this).deviceInfo.speedLevel;
                                if (speedLevel != 0) {
                                    int devSupportIFrameLevelPtzLeveType = device.deviceInfo.ptztype;
                                    boolean isSupportIFrameLevelPtz = devSupportIFrameLevelPtzLeveType == 1 || devSupportIFrameLevelPtzLeveType == 3;
                                    if (isSupportIFrameLevelPtz) {
                                        dispatchPtzLevel(3, speedLevel);
                                    }
                                    ptzHandler.sendEmptyMessageDelayed(3, ptzInterval);
                                }
                            }
                        } else {
                            // Touches at or beyond the outer circle, or within its inner third,
                            // select nothing.
                            if (distance >= smallerR || distance <= smallerR / 3) {
                                clickDirection = CLICK_DIRECTION_NONE;
                            } else {
                                if (isInUpRegion) {
                                    clickDirection = CLICK_DIRECTION_UP;
                                    btn.setBackgroundResource(isPortrait ? R.drawable.video_btn_ptz_direction_up_portrait : R.drawable.video_btn_ptz_direction_up);
                                    int speedLevel = getDevice(DirectionView.this).deviceInfo.speedLevel;
                                    if (speedLevel != 0) {
                                        int devSupportDeviceFrameLevelPtz = device.deviceInfo.ptztype;
                                        boolean isSupportDeviceFrameLevelPtz = devSupportDeviceFrameLevelPtz == 0;
                                        boolean isSupportIFrameLevelPtz = devSupportDeviceFrameLevelPtz == 1 || devSupportDeviceFrameLevelPtz == 3;
                                        // Up and down send at once for ptztype 0, 1 or 3, and the
                                        // left and right branches below accept the same three
                                        // values.
                                        if (isSupportDeviceFrameLevelPtz || isSupportIFrameLevelPtz) {
                                            dispatchPtzLevel(1, speedLevel);
                                        }
                                        ptzHandler.sendEmptyMessageDelayed(1, ptzInterval);
                                    }
                                } else if (isInDownRegion) {
                                    clickDirection = CLICK_DIRECTION_DOWN;
                                    btn.setBackgroundResource(isPortrait ? R.drawable.video_btn_ptz_direction_down_portrait : R.drawable.video_btn_ptz_direction_down);
                                    int speedLevel = getDevice(DirectionView.this).deviceInfo.speedLevel;
                                    if (speedLevel != 0) {
                                        int deviceSupportPtzLevelType = device.deviceInfo.ptztype;
                                        boolean isSupportDeviceFrameLevelPtz = deviceSupportPtzLevelType == 0;
                                        boolean isSupportIFrameLevelPtz = deviceSupportPtzLevelType == 1 || deviceSupportPtzLevelType == 3;
                                        if (isSupportDeviceFrameLevelPtz || isSupportIFrameLevelPtz) {
                                            dispatchPtzLevel(2, speedLevel);
                                        }
                                        ptzHandler.sendEmptyMessageDelayed(2, ptzInterval);
                                    }
                                } else if (isInLeftRegion) {
                                    clickDirection = CLICK_DIRECTION_LEFT;
                                    btn.setBackgroundResource(isPortrait ? R.drawable.video_btn_ptz_direction_left_portrait : R.drawable.video_btn_ptz_direction_left);
                                    int speedLevel = getDevice(DirectionView.this).deviceInfo.speedLevel;
                                    if (speedLevel != 0) {
                                        int devSupportIFrameLevelPtzLeveType = device.deviceInfo.ptztype;
                                        boolean isSupportIFrameLevelPtz = devSupportIFrameLevelPtzLeveType == 0 || devSupportIFrameLevelPtzLeveType == 1 || devSupportIFrameLevelPtzLeveType == 3;
                                        if (isSupportIFrameLevelPtz) {
                                            dispatchPtzLevel(6, speedLevel);
                                        }
                                        ptzHandler.sendEmptyMessageDelayed(6, ptzInterval);
                                    }
                                } else if (isInRightRegion) {
                                    clickDirection = CLICK_DIRECTION_RIGHT;
                                    btn.setBackgroundResource(isPortrait ? R.drawable.video_btn_ptz_direction_right_portrait : R.drawable.player_ic_ptz_fragment_land_4_right);
                                    int speedLevel = getDevice(DirectionView.this).deviceInfo.speedLevel;
                                    if (speedLevel != 0) {
                                        int devSupportIFrameLevelPtzLeveType = device.deviceInfo.ptztype;
                                        boolean isSupportIFrameLevelPtz = devSupportIFrameLevelPtzLeveType == 0 || devSupportIFrameLevelPtzLeveType == 1 || devSupportIFrameLevelPtzLeveType == 3;
                                        if (isSupportIFrameLevelPtz) {
                                            dispatchPtzLevel(3, speedLevel);
                                        }
                                        ptzHandler.sendEmptyMessageDelayed(3, ptzInterval);
                                    }
                                } else {
                                    clickDirection = CLICK_DIRECTION_NONE;
                                }
                            }
                        }
                    }
                    // Consuming ACTION_DOWN is what makes the view receive the later UP or CANCEL
                    // event.
                    return true;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Pending repeats are removed before the final command, so no queued message
                    // can follow it.
                    ptzHandler.removeCallbacksAndMessages(null);
                    if (DeviceUtil.isSupportPtzHalf(device.deviceInfo)) {
                        btn.setBackgroundResource(isPortrait ? R.drawable.player_ic_ptz_fragment_portrait_2_default : R.drawable.player_ic_ptz_fragment_land_2_default);
                    } else {
                        btn.setBackgroundResource(isPortrait ? R.drawable.video_btn_ptz_direction_no_portrait : R.drawable.video_btn_ptz_direction_no);
                    }
                    boolean ver = UbiaUtil.isAPMode(DirectionView.this.getContext());
                    // Release commands are sent only in AP mode, when ptz is in the device
                    // permission list, or when owner is non-zero; otherwise the event is returned
                    // unconsumed.
                    if ((ver || device.deviceInfo.permissions.contains(PermissionUtil.permission_ptz)) || device.deviceInfo.owner != 0) {

                    } else {
                        return false;
                    }
                    // With speedLevel 0, one step command is sent per press, using the codes 1, 2,
                    // 6 and 3 in the same pairing as the repeat codes; NONE sends nothing.
                    int speedLevel = getDevice(DirectionView.this).deviceInfo.speedLevel;
                    if (speedLevel == 0) {
                        if (clickDirection == CLICK_DIRECTION_UP) {
                            dispatchPtzStep(1);
                        } else if (clickDirection == CLICK_DIRECTION_DOWN) {
                            dispatchPtzStep(2);
                        } else if (clickDirection == CLICK_DIRECTION_LEFT) {
                            dispatchPtzStep(6);
                        } else if (clickDirection == CLICK_DIRECTION_RIGHT) {
                            dispatchPtzStep(3);
                        }
                    } else {
                        int deviceSupportPtzLevelType = device.deviceInfo.ptztype;
                        boolean isSupportIFrameLevelPtz = deviceSupportPtzLevelType == 1 || deviceSupportPtzLevelType == 3;
                        // For a ptztype other than 1 or 3, a press shorter than ptzInterval sends
                        // a separate code (41 up, 42 down, 44 left, 43 right) instead of 0, and a
                        // longer press ends with 0. Example: a release 120 ms after pressing in
                        // the up region sends 41. Types 1 and 3 end with 0.
                        if (!isSupportIFrameLevelPtz) {
                            long timeInterval = System.currentTimeMillis() - ptzOnTouchStartTime;
                            if (timeInterval < ptzInterval) {
                                if (clickDirection == CLICK_DIRECTION_UP) {
                                    dispatchPtzLevel(41, getDevice(DirectionView.this).deviceInfo.speedLevel);
                                } else if (clickDirection == CLICK_DIRECTION_DOWN) {
                                    dispatchPtzLevel(42, getDevice(DirectionView.this).deviceInfo.speedLevel);
                                } else if (clickDirection == CLICK_DIRECTION_LEFT) {
                                    dispatchPtzLevel(44, getDevice(DirectionView.this).deviceInfo.speedLevel);
                                } else if (clickDirection == CLICK_DIRECTION_RIGHT) {
                                    dispatchPtzLevel(43, getDevice(DirectionView.this).deviceInfo.speedLevel);
                                }
                            } else {
                                dispatchPtzLevel(0, getDevice(DirectionView.this).deviceInfo.speedLevel);
                            }
                        } else {
                            dispatchPtzLevel(0, speedLevel);
                        }
                    }
            }
            return true;
        }
    };

    /**
     * Both dispatch methods pass straight through to the send methods.
     */
    private void dispatchPtzLevel(int level, int speedLevel) {
        sendPtzLevel(level, speedLevel);
    }

    private void dispatchPtzStep(int ptzDirection) {
        sendPtzStep(ptzDirection);
    }

    private void sendPtzLevel(int ptzLevel, int speedLevel) {
        // ptztype 7 devices take the view id with each command, and only for them is isPtzMoving
        // tracked: it becomes true after any code other than 0.
        if (device.deviceInfo.ptztype == 7) {
            device.advancedSettings.setPtzLevel(ptzLevel, speedLevel, ptzViewId);
            isPtzMoving = ptzLevel != 0;
        } else {
            device.advancedSettings.setPtzLevel(ptzLevel, speedLevel);
        }
    }

    private void sendPtzStep(int ptzDirection) {
        device.advancedSettings.setPtz(ptzDirection);
    }

    /**
     * Reads the device field of the given view; the listener and handler always pass this view. It
     * returns null before setData.
     */
    public Device getDevice(DirectionView DirectionView) {
        return DirectionView.device;
    }

    /**
     * Clears the queue first so no repeat follows the stop, sends code 0 at the current speed
     * level when a device is set, and then resets the direction.
     */
    public void stopPtz() {
        ptzHandler.removeCallbacksAndMessages(null);
        if (device != null) {
            sendPtzLevel(0, device.deviceInfo.speedLevel);
        }
        clickDirection = CLICK_DIRECTION_NONE;
    }

    /**
     * This must be called before touches are handled: it stores the device, sets the matching
     * default background and installs the touch listener.
     */
    public void setData(Device device) {
        this.device = device;
        if (DeviceUtil.isSupportPtzHalf(device.deviceInfo)) {
            btn.setBackgroundResource(isPortrait ? R.drawable.player_ic_ptz_fragment_portrait_2_default : R.drawable.player_ic_ptz_fragment_land_2_default);
        } else {
            btn.setBackgroundResource(isPortrait ? R.drawable.video_btn_ptz_direction_no_portrait : R.drawable.video_btn_ptz_direction_no);
        }
        initListener();
    }

    @Override
    public void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
    }

    /**
     * 三摄像头设备的云台控制按视图Id区分，Id变化时先停止当前转动
     * */
    public void update3CameraPtzViewId(int viewId) {
        LogUtils.dTag(TAG, "updatePtzViewId viewId=" + viewId);
        // The stop is sent before ptzViewId changes, so for ptztype 7 it goes to the view id that
        // was moving.
        if (ptzViewId != viewId) {
            //先停止当前的
            if (isPtzMoving) {
                stopPtz();
            }
        }
        ptzViewId = viewId;
    }
}
