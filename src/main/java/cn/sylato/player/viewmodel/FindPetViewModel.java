package cn.sylato.player.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;

import cn.sylato.mvvm.base.BaseViewModel;

/**
 * The find-pet page's model, as its binding holds it. The page's map (FindPetAMapFragment) and its
 * members are not in the build yet.
 */
public class FindPetViewModel extends BaseViewModel {
    public FindPetViewModel(@NonNull Application application) {
        super(application);
    }
}
