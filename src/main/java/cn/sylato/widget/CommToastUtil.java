/*
 * Shows toasts with a custom layout: a text line and an optional icon for warning, success or
 * failure. The shorter overloads fill in the app context from Utils.getContext(), a short
 * duration, the warning type and the sp_32 text size. Every overload ends in the five-argument
 * method, which inflates the view, styles it and shows it centred with a downward offset.
 */
package cn.sylato.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sylato.UBell.R;
import cn.sylato.mvvm.utils.Utils;
import cn.sylato.util.ResourceUtil;

import com.blankj.utilcode.util.LogUtils;

public class CommToastUtil {
    /**
     * Log tag made of the simple class name plus the hex hash code of the Class object.
     */
    private static final String TAGS = CommToastUtil.class.getSimpleName() + "@" + Integer.toHexString(CommToastUtil.class.hashCode());
    /**
     * 不显示图标
     */
    public static final int TYPE_NULL = 0;
    /**
     * 显示图标警告
     */
    public static final int TYPE_WARM = 1;
    /**
     * 显示图标成功
     */
    public static final int TYPE_SUCCESS = 2;
    /**
     * 显示图标失败
     */
    public static final int TYPE_FAILED = 3;

    public static void showToast(String toastText) {
        showToast(Utils.getContext(), toastText, Toast.LENGTH_SHORT, CommToastUtil.TYPE_WARM);
    }

    public static void showToastLong(String toastText) {
        showToast(Utils.getContext(), toastText, Toast.LENGTH_LONG, CommToastUtil.TYPE_WARM);
    }


    /**
     * String.format with no arguments still parses the resource text. A literal %% therefore
     * becomes %, and a bare %s would throw MissingFormatArgumentException.
     */
    public static void showToast(int msgid) {
        showToast(Utils.getContext(), String.format(Utils.getContext().getResources().getString(msgid)), Toast.LENGTH_SHORT, CommToastUtil.TYPE_WARM);
    }

    public static void showToastLong(int msgid) {
        showToast(Utils.getContext(), String.format(Utils.getContext().getResources().getString(msgid)), Toast.LENGTH_LONG, CommToastUtil.TYPE_WARM);
    }

    public static void showToast(Context context, String toastText, int duration) {
        showToast(context, toastText, duration, CommToastUtil.TYPE_WARM);
    }

    public static void showToast(Context context, int msgid, int duration) {
        showToast(context, context.getString(msgid), duration, CommToastUtil.TYPE_WARM);
    }

    public static void showToast(Context context, String toastText) {
        showToast(context, toastText, Toast.LENGTH_SHORT, CommToastUtil.TYPE_WARM);
    }

    public static void showToast(Context context, int msgid) {
        showToast(context, context.getString(msgid), Toast.LENGTH_SHORT, CommToastUtil.TYPE_WARM);
    }

    public static void showToast(Context context, String toastText, int duration, int type) {
        // The dimension is in pixels and is truncated to int. It is later applied with
        // COMPLEX_UNIT_PX, so it is not scaled a second time.
        int textSize = (int) ResourceUtil.getDimen(R.dimen.sp_32);
        showToast(context, toastText, duration, type, textSize);
    }

    public static void showToast(Context context, String toastText, int duration, int type, int textSize) {
        LogUtils.dTag(TAGS, "showToast()  toastText=" + toastText);

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // There is no parent view, so the layout-parameter attributes on the root of custom_toast
        // are not applied.
        View view = layoutInflater.inflate(R.layout.custom_toast, null);
        TextView text = (TextView) view.findViewById(R.id.tv_text);
        ImageView icon = (ImageView) view.findViewById(R.id.iv_icon);

        // 0 or any negative type hides the icon. 2 shows success and 3 shows failure. Any other
        // positive value, 1 or for example 5, shows the warning icon.
        if (type > TYPE_NULL) {
            icon.setVisibility(View.VISIBLE);
            if (type == TYPE_SUCCESS) {//成功
                icon.setBackgroundResource(R.drawable.comm_ic_toast_success);
            } else if (type == TYPE_FAILED) {//失败
                icon.setBackgroundResource(R.drawable.comm_ic_toast_fail);
            } else {//警告
                icon.setBackgroundResource(R.drawable.comm_ic_toast_warning);

            }
        } else {
            icon.setVisibility(View.GONE);
        }

        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        text.setText(toastText);

        Toast toast = new Toast(context);
        toast.setDuration(duration);
        // With Gravity.CENTER a positive y offset moves the toast below the screen centre by the
        // dp_600 dimension, in pixels.
        int yOffset = (int) context.getResources().getDimension(R.dimen.dp_600);
        toast.setGravity(Gravity.CENTER, 0, yOffset);
        toast.setView(view);
        toast.show();
    }


}
