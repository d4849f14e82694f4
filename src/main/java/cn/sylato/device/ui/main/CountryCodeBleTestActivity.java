/*
 * Provides a Bluetooth test screen that connects to one device by its "uid" extra and sends it a
 * country-code command, either set (1) or query (2), carrying a value from 0 to 255. reconnect
 * schedules BleManager.connectGattDevice on the main handler, and GATT state events from EventBus
 * then decide whether the send button is enabled. Each reply event is paired with the last command
 * that was accepted for sending, and its status is shown as a readable outcome. The subscription
 * made in onCreate and the pending connect are both removed in onDestroy.
 */
package cn.sylato.device.ui.main;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProviders;

import cn.sylato.device.BR;
import cn.sylato.device.R;
import cn.sylato.device.ble.BleGattModel;
import cn.sylato.device.ble.BleManager;
import cn.sylato.device.repository.DeviceViewModelFactory;
import cn.sylato.device.ui.base.BaseDevActivity;
import cn.sylato.mv.data.busevent.BleGattStateEvent;
import cn.sylato.mv.data.busevent.BleSendCountryCmdEvent;
import cn.sylato.util.ActivityManager;

import com.blankj.utilcode.util.LogUtils;
import com.eldania.uboxpro.databinding.AddevActivityCountryCodeBleTestBinding;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CountryCodeBleTestActivity extends BaseDevActivity<AddevActivityCountryCodeBleTestBinding, AddevMainViewModel> {
    private static final String TAG = "CountryCodeBleTest";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private String uid;

    /**
     * Mirrors the last value passed to setConnectionState. Only GATT state 2 sets it to true.
     */
    private boolean connected;

    /**
     * Stays 0 until a write is accepted, so a reply that arrives before any send is reported as
     * having no command.
     */
    private int lastSentCmd;

    @Override
    public int initContentView(Bundle savedInstanceState) {
        return R.layout.addev_activity_country_code_ble_test;
    }

    @Override
    public int initVariableId() {
        return BR.viewModel;
    }

    @Override
    public AddevMainViewModel initViewModel() {
        return ViewModelProviders.of(this,
                DeviceViewModelFactory.getInstance(getApplication())).get(AddevMainViewModel.class);
    }

    @Override
    public void initViewObservable() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ActivityManager.getAppManager().addActivity(this);
        super.onCreate(savedInstanceState);

        uid = getIntent().getStringExtra("uid");
        binding.detailTitle.title.setText("BLE Country Code Test");
        binding.tvUid.setText("UID: " + (TextUtils.isEmpty(uid) ? "--" : uid));

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item,
                new String[]{"1 - 设置", "2 - 查询"});
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        binding.spinnerCmd.setAdapter(adapter);

        binding.btnReconnect.setOnClickListener(v -> reconnect());
        binding.btnSend.setOnClickListener(v -> sendCommand());

        EventBus.getDefault().register(this);

        // Without a uid, there is nothing to connect to, so reconnect is disabled and no
        // connection is attempted.
        if (TextUtils.isEmpty(uid)) {
            setConnectionState(false, "未连接：缺少 UID");
            binding.btnReconnect.setEnabled(false);
        } else {
            reconnect();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBleGattStateEvent(BleGattStateEvent event) {
        int state = event.getGattConnectState();
        LogUtils.dTag(TAG, "onBleGattStateEvent uid=" + uid + ", event=" + event);
        if (state == 2) {
            setConnectionState(true, "已连接");
        } else if (state == 1) {
            setConnectionState(false, "连接中（发现服务）...");
        } else if (state == 3) {
            setConnectionState(false, "连接失败");
        } else if (state == 4) {
            setConnectionState(false, "服务发现失败");
        } else if (state == 5) {
            setConnectionState(false, "写入失败");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBleSendCountryCmdEvent(BleSendCountryCmdEvent event) {
        // Only the status is read from the event, so the reply is paired with lastSentCmd to
        // interpret it.
        binding.tvResult.setText("cmd: " + lastSentCmd
                + "\n设备返回 status: " + event.getStatus()
                + "\n" + describeStatus(lastSentCmd, event.getStatus()));
    }

    private void reconnect() {
        setConnectionState(false, "连接中...");
        binding.tvResult.setText("等待蓝牙连接结果");
        // Dropping any pending connect means repeated taps leave only one connect scheduled.
        mainHandler.removeCallbacks(connectRunnable);
        long delay = 500;
        // GATT 仍处于连接状态时先释放，并延迟 2 秒再重连
        if (BleManager.btGattStep == 2) {
            BleManager.releaseGattDev();
            delay = 2000;
        }
        mainHandler.postDelayed(connectRunnable, delay);
    }

    /**
     * Reads uid when it runs, not when it is posted.
     */
    private final Runnable connectRunnable = () -> BleManager.connectGattDevice(uid);

    private void sendCommand() {
        // Requires both the screen's own flag and BleManager's GATT step to show a live
        // connection.
        if (!connected || BleManager.btGattStep != 2) {
            setConnectionState(false, "未连接，请先重连");
            return;
        }

        // Spinner position 0 maps to cmd 1 (set) and position 1 maps to cmd 2 (query).
        int cmd = binding.spinnerCmd.getSelectedItemPosition() + 1;
        Integer country = parseByteValue(binding.etCountry.getText().toString(), "country 码");
        if (country == null) {
            return;
        }

        boolean sent = BleGattModel.getInstance().sendCountryCodeCmd(cmd, country);
        // lastSentCmd changes only if the write was accepted, so a failed send leaves the previous
        // command paired with later replies.
        if (sent) {
            lastSentCmd = cmd;
        }
        binding.tvResult.setText(sent
                ? (cmd == 1 ? "设置命令已发送，等待设备返回..." : "查询命令已发送，等待设备返回...")
                : "发送失败：蓝牙写入未被接受");
    }

    /**
     * Returns null after showing a toast for empty, non-numeric or out-of-range input. For
     * example, "300" and "-1" are both rejected, while "86" returns 86.
     */
    private Integer parseByteValue(String text, String name) {
        if (TextUtils.isEmpty(text)) {
            Toast.makeText(this, "请输入" + name, Toast.LENGTH_SHORT).show();
            return null;
        }
        try {
            int value = Integer.parseInt(text);
            if (value < 0 || value > 255) {
                throw new NumberFormatException("out of byte range");
            }
            return value;
        } catch (NumberFormatException e) {
            Toast.makeText(this, name + "必须是 0~255 的整数", Toast.LENGTH_SHORT).show();
            return null;
        }
    }

    private void setConnectionState(boolean connected, String text) {
        this.connected = connected;
        binding.tvConnectionState.setText("蓝牙状态: " + text);
        // The send button is enabled only while connected, which matches the check in sendCommand.
        binding.btnSend.setEnabled(connected);
    }

    /**
     * For cmd 1, only status 20 counts as accepted. For cmd 2, status 0 means the value is set, 20
     * means setting is still in progress, 2 means the set command was never received, and anything
     * else is a failure. Any other cmd, including the initial 0, gives the fallback text.
     */
    private String describeStatus(int cmd, int status) {
        if (cmd == 1) {
            return status == 20
                    ? "设置命令接收成功，设备正在设置；请约 3 秒后选择 cmd=2 查询"
                    : "设置失败（cmd=1 仅 status=20 表示设备已进入设置中）";
        }
        if (cmd == 2) {
            if (status == 0) {
                return "查询成功：country 设置完成";
            }
            if (status == 20) {
                return "设备仍在设置中，请稍后再次使用 cmd=2 查询";
            }
            if (status == 2) {
                return "设备未收到设置命令，请选择 cmd=1 重新发送设置";
            }
            return "查询失败：设备返回未知失败状态";
        }
        return "无法判断：当前没有已发送的 cmd";
    }

    @Override
    public void onDestroy() {
        // Removing the pending connect first stops a delayed GATT connect from starting after the
        // screen is gone.
        mainHandler.removeCallbacks(connectRunnable);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }
}
