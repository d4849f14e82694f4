package cn.sylato.device.tape;

import android.app.Application;

import androidx.annotation.NonNull;

import com.cysatec.Device;
import com.cysatec.bean.AdvancedSettings;
import com.cysatec.manager.DeviceManagerment;
import com.sylato.IOTC.AVIOCTRLDEFs;

import java.util.ArrayList;
import java.util.List;

import cn.sylato.bean.PirTime;
import cn.sylato.device.repository.SettingsRepository;
import cn.sylato.mv.app.BaseAbViewModel;
import cn.sylato.mv.data.busevent.IoCtrlEvent;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.mvvm.bus.event.SingleLiveEvent;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * The detection (PIR) schedule of one device: up to four tasks, each a set of weekdays (bit 0
 * Sunday to bit 6 Saturday) with its time windows, kept by the camera in four slots. The list
 * page (DefenceSettingActivity) and the task editor (DefenceSettingTimeActivity) share the tasks
 * through the settings repository.
 */
public class DefenceSettingViewModel extends BaseAbViewModel<SettingsRepository> {
    /** Slots the camera keeps. */
    public static final int SLOT_COUNT = 4;
    /** Every weekday, bit 0 Sunday to bit 6 Saturday. */
    public static final int EVERY_DAY = 0x7f;

    public String mDevUID;
    public Device currDevice;
    public AdvancedSettings advancedSettings;
    public boolean isRecordPlan;
    public boolean isTimePage;
    public boolean isNewAdd;
    public boolean isDoingSaveInfo;
    private boolean callbackOn;

    /** The task list was read again from the camera. */
    public final SingleLiveEvent<Boolean> reflashListData = new SingleLiveEvent<>();
    /** A new task was added to the list. */
    public final SingleLiveEvent<Boolean> addShowSuccessData = new SingleLiveEvent<>();
    /** The task to edit is ready: open the editor. */
    public final SingleLiveEvent<Boolean> addTaskFinishReflashData = new SingleLiveEvent<>();
    /** true shows the wait dialog, false closes it. */
    public final SingleLiveEvent<Boolean> showWaitingRoDismissData = new SingleLiveEvent<>();
    /** The editor's task was saved on the camera. */
    public final SingleLiveEvent<Boolean> saveFinishData = new SingleLiveEvent<>();

    public DefenceSettingViewModel(@NonNull Application application, SettingsRepository repository) {
        super(application, repository);
    }

    public DefenceSettingViewModel(@NonNull Application application) {
        this(application, SettingsRepository.getInstance());
    }

    public void initPageData() {
        currDevice = DeviceManagerment.getDevice(mDevUID);
        if (currDevice != null) {
            advancedSettings = currDevice.advancedSettings;
        }
    }

    /** Asks the camera for its schedule; the reply refreshes the list. */
    public void initGetTaskList() {
        showWaitingRoDismissData.setValue(true);
        advancedSettings.getPirValidTime(true);
    }

    public List<PirTime.Task> getTaskList() {
        return model.pirTasks;
    }

    public void setCurrTaskIndex(int index) {
        model.currTaskIndex = index;
    }

    public PirTime.Task getCurrTask() {
        int index = model.currTaskIndex;
        return index >= 0 && index < model.pirTasks.size() ? model.pirTasks.get(index) : null;
    }

    /** Adds a task in the first free slot (every day, all day) and opens it in the editor. */
    public void addTask() {
        List<PirTime.Task> tasks = model.pirTasks;
        if (tasks.size() >= SLOT_COUNT) {
            return;
        }
        PirTime.Task task = newTask(freeSlot(), EVERY_DAY, 1, 0, 0, 24, 0);
        tasks.add(task);
        setCurrTaskIndex(tasks.size() - 1);
        addShowSuccessData.setValue(true);
        addTaskFinishReflashData.setValue(true);
    }

    private int freeSlot() {
        for (int slot = 0; slot < SLOT_COUNT; slot++) {
            boolean used = false;
            for (PirTime.Task task : model.pirTasks) {
                used |= task.num == slot;
            }
            if (!used) {
                return slot;
            }
        }
        return 0;
    }

    private static PirTime.Task newTask(int num, int day, int valid, int startHour, int startMin, int endHour, int endMin) {
        PirTime time = new PirTime();
        PirTime.Task task = time.new Task();
        task.num = num;
        task.day = day;
        task.valid = valid;
        time.startHour = startHour;
        time.startMin = startMin;
        time.endHour = endHour;
        time.endMin = endMin;
        time.valid = 1;
        task.timeList = new ArrayList<>();
        task.timeList.add(time);
        return task;
    }

    /** Saves the edited task (its weekdays and one window) in its slot, switched on. */
    public void saveTask(int day, int startHour, int startMin, int endHour, int endMin) {
        PirTime.Task task = getCurrTask();
        if (task == null) {
            return;
        }
        PirTime.Task saved = newTask(task.num, day, 1, startHour, startMin, endHour, endMin);
        model.pirTasks.set(model.currTaskIndex, saved);
        isDoingSaveInfo = true;
        showWaitingRoDismissData.setValue(true);
        advancedSettings.setPirValidTime(saved.num, saved.day, 1, saved.timeList, false);
    }

    /** Back to one task, every day all day; the other slots are cleared. */
    public void setPirTimeDefault() {
        showWaitingRoDismissData.setValue(true);
        isDoingSaveInfo = true;
        advancedSettings.setPirValidTime(0, EVERY_DAY, 1, null, true);
        for (int slot = 1; slot < SLOT_COUNT; slot++) {
            advancedSettings.setPirValidTime(slot, 0, 0, null, false);
        }
        advancedSettings.getPirValidTime(true);
    }

    /** Clears the task's slot on the camera and drops it from the list. */
    public void deleteTask(int position) {
        List<PirTime.Task> tasks = model.pirTasks;
        if (position < 0 || position >= tasks.size()) {
            return;
        }
        PirTime.Task task = tasks.remove(position);
        advancedSettings.setPirValidTime(task.num, 0, 0, null, false);
    }

    /** A save has been answered: the list shows what the camera holds. */
    public void infoChanged() {
        isDoingSaveInfo = false;
    }

    /** Replies count while the page is in front; the list page reads the schedule again. */
    public void initCallback() {
        callbackOn = true;
        if (!isTimePage && advancedSettings != null) {
            advancedSettings.getPirValidTime(true);
        }
    }

    public void closeCallback() {
        callbackOn = false;
    }

    @Override
    public void registerRxBus() {
        super.registerRxBus();
        addSubscribe(RxBus.getDefault().toObservable(IoCtrlEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> {
                    if (!callbackOn || currDevice == null || event.getSid() != currDevice.getSid()) {
                        return;
                    }
                    if (event.getCommand() == AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_PIR_VALID_TIME_REQ + 1) {
                        readTasks(event.getData());
                        reflashListData.setValue(true);
                    } else if (event.getCommand() == AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_PIR_VALID_TIME_REQ + 1) {
                        if (isTimePage) {
                            showWaitingRoDismissData.setValue(false);
                            isDoingSaveInfo = false;
                            saveFinishData.setValue(true);
                        } else {
                            // A task was saved: the list shows what the camera holds now.
                            advancedSettings.getPirValidTime(true);
                        }
                    }
                }));
    }

    /**
     * The reply holds four 36-byte slots after an 8-byte head: slot number, weekdays, open, a
     * reserved byte, then up to eight windows of start hour, start minute, end hour, end minute.
     * A slot with no weekdays is free.
     */
    private void readTasks(byte[] data) {
        List<PirTime.Task> tasks = model.pirTasks;
        tasks.clear();
        for (int slot = 0; slot < SLOT_COUNT && data != null && data.length >= 8 + (slot + 1) * 36; slot++) {
            int at = 8 + slot * 36;
            if (data[at + 1] == 0) {
                continue;
            }
            PirTime.Task task = new PirTime().new Task();
            task.num = slot;
            task.day = data[at + 1];
            task.valid = data[at + 2];
            task.timeList = new ArrayList<>();
            for (int w = 0; w < 8; w++) {
                int t = at + 4 + w * 4;
                if (data[t] == 0 && data[t + 1] == 0 && data[t + 2] == 0 && data[t + 3] == 0) {
                    continue;
                }
                PirTime time = new PirTime();
                time.startHour = data[t];
                time.startMin = data[t + 1];
                time.endHour = data[t + 2];
                time.endMin = data[t + 3];
                time.valid = 1;
                task.timeList.add(time);
            }
            tasks.add(task);
        }
    }
}
