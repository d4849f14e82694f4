package cn.sylato.device.repository;

import androidx.annotation.VisibleForTesting;

import cn.sylato.mvvm.base.BaseModel;

/**
 * Model shared by the device settings screens' view models; SettingsViewModelFactory hands the one instance to
 * each of them.
 */
public class SettingsRepository extends BaseModel {
    private static volatile SettingsRepository INSTANCE = null;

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
