package cn.sylato.mvvm.base;

/**
 * Base of the repositories a view model reads from.
 */
public class BaseModel {

    public BaseModel() {
    }

    /**
     * Called when the view model that owns this model is cleared.
     */
    public void onCleared() {
    }
}
