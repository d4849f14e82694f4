package cn.sylato.mv.data.busevent;

/**
 * Posted when a page should (re)observe its view model data; carries nothing.
 */
public class PlayerEventObservableSubLiveData {
}
