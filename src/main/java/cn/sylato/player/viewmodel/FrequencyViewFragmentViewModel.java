package cn.sylato.player.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;

import cn.sylato.mv.app.BaseAbViewModel;
import cn.sylato.player.repository.PlayerRepository;

/**
 * View model of the frequently-viewed positions screen. The screen keeps its presets itself; it
 * reads only whether it is in the foreground (isOnActive) from here.
 */
public class FrequencyViewFragmentViewModel extends BaseAbViewModel<PlayerRepository> {

    public FrequencyViewFragmentViewModel(@NonNull Application application) {
        super(application);
    }
}
