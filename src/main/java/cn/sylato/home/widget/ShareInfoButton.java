package cn.sylato.home.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import cn.sylato.home.R;

/**
 * One choice on the QR-code share screen (validity, scan limit or role). Of a group, the screen
 * marks the chosen one selected and the others not.
 */
public class ShareInfoButton extends AppCompatTextView {

    public ShareInfoButton(Context context) {
        this(context, null);
    }

    public ShareInfoButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setSelectedState(false);
    }

    public void setSelectedState(boolean selected) {
        setSelected(selected);
        setBackgroundResource(selected ? R.drawable.home_share_info_selected : R.drawable.home_share_info_normal);
    }
}
