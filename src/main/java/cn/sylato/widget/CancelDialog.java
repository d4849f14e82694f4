package cn.sylato.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/**
 * A dialog whose cancel button can be handed to it: a click on that view cancels the dialog.
 */
public class CancelDialog extends Dialog {

    public CancelDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /** Makes a click on the view cancel (and so dismiss) this dialog. */
    public void setCancel(View cancelView) {
        cancelView.setOnClickListener(v -> cancel());
    }
}
