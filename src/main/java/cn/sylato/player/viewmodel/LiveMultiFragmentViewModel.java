package cn.sylato.player.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;

/**
 * The live view of a camera with two or three lenses: the single-lens live view's state plus the
 * lens layout last shown other than one lens alone, so leaving the single-lens view (or turning
 * the phone) brings that layout back.
 */
public class LiveMultiFragmentViewModel extends LiveSingleFragmentViewModel {
    /** The three-lens layout (as LiveMultiFragment counts its show modes) last shown before one lens alone. */
    public int lastNonSingleMode = 2;

    public LiveMultiFragmentViewModel(@NonNull Application application) {
        super(application);
    }
}
