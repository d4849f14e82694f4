package cn.sylato.home.repository;

import androidx.annotation.VisibleForTesting;

import cn.sylato.mvvm.base.BaseModel;

/**
 * Model shared by the home screens' view models; HomeViewModelFactory hands the one instance to
 * each of them.
 */
public class HomeRepository extends BaseModel {
    private static volatile HomeRepository INSTANCE = null;

    private HomeRepository() {
    }

    public static HomeRepository getInstance() {
        if (INSTANCE == null) {
            synchronized (HomeRepository.class) {
                if (INSTANCE == null) {
                    INSTANCE = new HomeRepository();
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
