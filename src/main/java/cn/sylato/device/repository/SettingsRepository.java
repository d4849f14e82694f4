package cn.sylato.device.repository;

import androidx.annotation.VisibleForTesting;

import java.util.ArrayList;
import java.util.List;

import cn.sylato.bean.PirTime;
import cn.sylato.mvvm.base.BaseModel;

/**
 * Model shared by the device settings screens' view models; SettingsViewModelFactory hands the one instance to
 * each of them.
 */
public class SettingsRepository extends BaseModel {
    private static volatile SettingsRepository INSTANCE = null;

    /**
     * The device's detection schedule as last read, shared by the schedule list and the page that
     * edits one of its tasks; currTaskIndex is the task being edited.
     */
    public final List<PirTime.Task> pirTasks = new ArrayList<>();
    public int currTaskIndex;

    private SettingsRepository() {
    }

    public static SettingsRepository getInstance() {
        if (INSTANCE == null) {
            synchronized (SettingsRepository.class) {
                if (INSTANCE == null) {
                    INSTANCE = new SettingsRepository();
                }
            }
        }
        return INSTANCE;
    }

    @VisibleForTesting
    public static void destroyInstance() {
        INSTANCE = null;
    }
}
