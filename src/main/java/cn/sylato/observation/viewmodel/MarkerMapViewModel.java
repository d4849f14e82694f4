package cn.sylato.observation.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;

import cn.sylato.mvvm.base.BaseViewModel;

/**
 * View model of the map fragments of the observation tab; the page's state lives in the shared
 * ObservationViewModel.
 */
public class MarkerMapViewModel extends BaseViewModel {
    public String selectUidStr;

    public MarkerMapViewModel(@NonNull Application application) {
        super(application);
    }
}
