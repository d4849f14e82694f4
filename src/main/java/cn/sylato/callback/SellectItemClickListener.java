package cn.sylato.callback;

import android.view.View;

/**
 * A button of a list row was clicked: type tells which action, position which row (-1 for the
 * footer).
 */
public interface SellectItemClickListener {
    void clickButton(View view, int type, int position);
}
