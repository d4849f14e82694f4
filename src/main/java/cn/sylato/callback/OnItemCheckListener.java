package cn.sylato.callback;

import android.view.View;

/**
 * A check box of a list row changed.
 */
public interface OnItemCheckListener {
    void onItemCheck(View view, int position, boolean isChecked);
}
