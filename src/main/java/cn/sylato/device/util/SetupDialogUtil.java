/*
 * Static helpers for the device-adding flow. They classify a scanned code that the caller has
 * already split into segments, copy an AddDevFailBean to and from a string map by reflection, and
 * build modal result and choice dialogs. Both add-success dialogs inflate their own layout and
 * hide any title, text or cancel button whose argument is missing. Each dismisses itself before
 * passing a button click on to the caller's listener. showAddSuccessTrialOfferDialog reuses the
 * tip dialog and restyles its second text after it is shown, so it depends on that layout's view
 * ids.
 */
package cn.sylato.device.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.sylato.bean.AddDevFailBean;
import cn.sylato.device.R;
import cn.sylato.device.ui.adapter.ModeListAdapter;
import cn.sylato.widget.CancelDialog;
import cn.sylato.widget.DialogUtil;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.RegexUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

public class SetupDialogUtil {

    /**
     * Return values of getQrcodeMode; -1 means the segments match none of the recognised shapes.
     */
    public static final int QRCODE_MODE_INVALITE = -1;
    public static final int QRCODE_MODE_OLD = 1;
    public static final int QRCODE_MODE_NEW = 2;
    public static final int QRCODE_MODE_WIFI = 3;

    /**
     * The first segment decides the mode, and a null array gives INVALITE. With fewer than three
     * segments, WIFI needs a first segment of exactly 20 characters and a raw string qr that is
     * entirely alphanumeric. For example, one 20-character alphanumeric segment with qr equal to
     * it gives 3. With three or more segments, the fixed marker is tested before OLD, and OLD
     * needs a 20-character alphanumeric first segment.
     */
    public static int getQrcodeMode(String[] strs, String qr) {
        if (strs != null) {
            if (strs.length < 3) {
                // This branch applies the regex to the whole raw string qr, while the OLD branch
                // below applies it to strs[0] only.
                if ((strs[0].length() == 20) && RegexUtils.isMatch("[a-zA-Z0-9]+", qr)) {
                    return QRCODE_MODE_WIFI;
                }
            }
            else {

                if (strs[0].equals("UBIA")) {
                    return QRCODE_MODE_NEW;
                }

                if ((strs[0].length() == 20) && RegexUtils.isMatch("[a-zA-Z0-9]+", strs[0])) {
                    return QRCODE_MODE_OLD;
                }
            }
        }

        return QRCODE_MODE_INVALITE;
    }

    // Copies map entries into the bean fields of the same name via reflection
    public static AddDevFailBean mapToObject(HashMap<String, String> map) {
        try {
            AddDevFailBean object = new AddDevFailBean();

            // Only fields declared on AddDevFailBean itself are visited. Map keys with no matching
            // field are ignored, and fields with no key keep the value the constructor gave them.
            for (Field field : AddDevFailBean.class.getDeclaredFields()) {
                field.setAccessible(true);
                String fieldName = field.getName();
                String fieldValue = map.get(fieldName);

                if (fieldValue != null) {
                    // If a field is not a String, set throws, the catch takes over, and the whole
                    // call returns null instead of a partly filled bean.
                    field.set(object, fieldValue);
                }
            }

            return object;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    // Collects the non-null bean fields into a map keyed by field name
    public static HashMap<String, String> objectToMap(AddDevFailBean object) {
        try {
            HashMap<String, String> hashMap = new HashMap<>();

            // Uses the runtime class, so a subclass instance yields only the subclass's own
            // declared fields. Null fields are left out, so passing the result to mapToObject
            // leaves those fields at their defaults.
            for (Field field : object.getClass().getDeclaredFields()) {
                field.setAccessible(true);
                Object fieldValue = field.get(object);

                if (fieldValue != null) {
                    String fieldName = field.getName();
                    // Values are stored as toString text, so non-String fields lose their type in
                    // the map.
                    hashMap.put(fieldName, fieldValue.toString());
                }
            }

            return hashMap;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached on any reflection failure, and also for a null object, because getClass then
        // throws inside the try.
        return null;
    }

    /**
     * Chooses the gravity inside a global layout listener because getLineCount is only meaningful
     * once the text has been laid out. Calling it directly here would read the count before
     * layout.
     */
    public static void setTextViewGlobalMoreLeft(TextView textView) {
        ViewTreeObserver vto = textView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so that the gravity change, which triggers another layout pass,
                // does not run this listener again.
                textView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int lineCount = textView.getLineCount();
                // Single line is centered, multiple lines align to the start
                if (lineCount == 1) {
                    textView.setGravity(Gravity.CENTER_HORIZONTAL);
                }
                else {
                    textView.setGravity(Gravity.START);
                }
            }
        });
    }

    /**
     * Shows a dialog with up to two texts, each aligned by its own line count. A null title hides
     * the whole title row, and each text is hidden when null or empty. A null cancelStr hides the
     * cancel button, but a null okStr keeps the ok button with its layout text. Returns the dialog
     * already shown.
     */
    public static Dialog showAddSuccessRegionDiffDialog(Context context,
                                                        String title, String content1, String content2,
                                                        String cancelStr, String okStr,
                                                        View.OnClickListener cancelOnClickListener, View.OnClickListener okOnClickListener) {
        final CancelDialog dialog = new CancelDialog(context, R.style.Theme_Transparent);
        View dialog_layout = dialog.getLayoutInflater().inflate(R.layout.add_dialog_success_region_diff, null);

        // The back key and outside taps are both disabled, so the buttons are the only way to
        // close the dialog. When cancelStr is null, ok is the only way out.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        View ll_title = dialog_layout.findViewById(R.id.ll_title);
        ImageView iv_icon = (ImageView) dialog_layout.findViewById(R.id.iv_icon);
        TextView text_title = (TextView) dialog_layout.findViewById(R.id.text_title);
        TextView tv_view = (TextView) dialog_layout.findViewById(R.id.tv_view);
        TextView tv_view2 = (TextView) dialog_layout.findViewById(R.id.tv_view2);
        TextView cancel_btn = (TextView) dialog_layout.findViewById(R.id.cancel_btn);
        TextView ok_btn = (TextView) dialog_layout.findViewById(R.id.ok_btn);

        if (title != null) {
            text_title.setText(title);
            ll_title.setVisibility(View.VISIBLE);
        }
        else {
            ll_title.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(content1)) {
            tv_view.setText(content1);
            tv_view.setVisibility(View.VISIBLE);
            setTextViewGlobalMoreLeft(tv_view);
        } else {
            tv_view.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(content2)) {
            tv_view2.setText(content2);
            tv_view2.setVisibility(View.VISIBLE);
            setTextViewGlobalMoreLeft(tv_view2);
        } else {
            tv_view2.setVisibility(View.GONE);
        }

        if (cancelStr != null) {
            cancel_btn.setText(cancelStr);
        } else {
            cancel_btn.setVisibility(View.GONE);
        }

        cancel_btn.setOnClickListener(view -> {
            LogUtils.dTag("TAG", "cancelBtn onClick()");

            // The guard avoids a second dismiss if a click arrives after the dialog closed. The
            // caller's listener is still called every time, with the button as its view.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }

            if (cancelOnClickListener != null) {
                cancelOnClickListener.onClick(cancel_btn);
            }
        });

        if (okStr != null) {
            ok_btn.setText(okStr);
        }
        ok_btn.setOnClickListener(view -> {
            LogUtils.dTag("TAG", "okBtn onClick() dialog.isShowing()=" + dialog.isShowing()
                    + " okOnClickListener=" + okOnClickListener);

            if(dialog.isShowing()) {
                dialog.dismiss();
            }

            if(okOnClickListener !=null ) {
                okOnClickListener.onClick(ok_btn);
            }
        });

        // show() comes after every view is configured, so the layout listeners registered above
        // run on the first real layout.
        dialog.setContentView(dialog_layout);
        dialog.show();

        return dialog;
    }

    /**
     * Same flow as the region dialog, but with four texts. The fourth text also toggles its
     * wrapping row ll_tv_view4 and is always aligned by its own line count. The first three are
     * aligned together below.
     */
    public static Dialog showAddSuccessTipDialog(Context context,
                                                 String title, String content1, String content2, String content3, String content4,
                                                 String cancelStr, String okStr,
                                                 View.OnClickListener cancelOnClickListener, View.OnClickListener okOnClickListener) {
        final CancelDialog dialog = new CancelDialog(context, R.style.Theme_Transparent);
        View dialog_layout = dialog.getLayoutInflater().inflate(R.layout.add_dialog_success_tip, null);

        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        View ll_title = dialog_layout.findViewById(R.id.ll_title);
        ImageView iv_icon = (ImageView) dialog_layout.findViewById(R.id.iv_icon);
        TextView text_title = (TextView) dialog_layout.findViewById(R.id.text_title);
        TextView tv_view = (TextView) dialog_layout.findViewById(R.id.tv_view);
        TextView tv_view2 = (TextView) dialog_layout.findViewById(R.id.tv_view2);
        TextView tv_view3 = (TextView) dialog_layout.findViewById(R.id.tv_view3);
        TextView tv_view4 = (TextView) dialog_layout.findViewById(R.id.tv_view4);
        TextView cancel_btn = (TextView) dialog_layout.findViewById(R.id.cancel_btn);
        TextView ok_btn = (TextView) dialog_layout.findViewById(R.id.ok_btn);
        View ll_tv_view4 = (LinearLayout) dialog_layout.findViewById(R.id.ll_tv_view4);

        if (title != null) {
            text_title.setText(title);
            ll_title.setVisibility(View.VISIBLE);
        }
        else {
            ll_title.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(content1)) {
            tv_view.setText(content1);
            tv_view.setVisibility(View.VISIBLE);
        } else {
            tv_view.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(content2)) {
            tv_view2.setText(content2);
            tv_view2.setVisibility(View.VISIBLE);
        } else {
            tv_view2.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(content3)) {
            tv_view3.setText(content3);
            tv_view3.setVisibility(View.VISIBLE);
        } else {
            tv_view3.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(content4)) {
            tv_view4.setText(content4);
            tv_view4.setVisibility(View.VISIBLE);
            ll_tv_view4.setVisibility(View.VISIBLE);
            setTextViewGlobalMoreLeft(tv_view4);
        } else {
            tv_view4.setVisibility(View.GONE);
            ll_tv_view4.setVisibility(View.GONE);
        }

        // With more than one visible text, all align to the start; a single one is aligned by its line count
        TextView[] tv_views = {tv_view, tv_view2, tv_view3};
        // Only the first three texts are counted; content4 is left out. For example, with content1
        // and content4 set the count is 1, so tv_view is aligned by its line count rather than
        // forced to START.
        int tv_view_visible_num = 0;
        for (int i=0; i< tv_views.length; i++) {
            TextView tv = tv_views[i];
            if (tv.getVisibility() == View.VISIBLE) {
                tv_view_visible_num++;
            }
        }

        // This must run after the visibility branches above, because both loops read the
        // visibility those branches set.
        for (int i=0; i< tv_views.length; i++) {
            TextView tv = tv_views[i];
            if (tv.getVisibility() == View.VISIBLE) {
                if (tv_view_visible_num > 1) {
                    tv.setGravity(Gravity.START);
                }
                else {
                    setTextViewGlobalMoreLeft(tv);
                }
            }
        }

        // Buttons behave as in showAddSuccessRegionDiffDialog: a null cancelStr hides cancel, each
        // click dismisses first and then calls the listener.
        if (cancelStr != null) {
            cancel_btn.setText(cancelStr);
        } else {
            cancel_btn.setVisibility(View.GONE);
        }

        cancel_btn.setOnClickListener(view -> {
            LogUtils.dTag("TAG", "cancelBtn onClick()");

            if (dialog.isShowing()) {
                dialog.dismiss();
            }

            if (cancelOnClickListener != null) {
                cancelOnClickListener.onClick(cancel_btn);
            }
        });

        if (okStr != null) {
            ok_btn.setText(okStr);
        }
        ok_btn.setOnClickListener(view -> {
            LogUtils.dTag("TAG", "okBtn onClick() dialog.isShowing()=" + dialog.isShowing()
                    + " okOnClickListener=" + okOnClickListener);

            if(dialog.isShowing()) {
                dialog.dismiss();
            }

            if(okOnClickListener !=null ) {
                okOnClickListener.onClick(ok_btn);
            }
        });

        dialog.setContentView(dialog_layout);
        dialog.show();

        return dialog;
    }

    public static Dialog showAddSuccessTrialOfferDialog(Context context,
                                                        String content1, String content2, String content4,
                                                        View.OnClickListener okOnClickListener) {
        // Fixes the title, the third text and the ok label from resources, and passes a null
        // cancelStr so the dialog has no cancel button. If content2 is empty, tv_view2 is gone and
        // the styling below has no visible effect.
        Dialog dialog = showAddSuccessTipDialog(context, context.getString(R.string.comm_congratulations), content1, content2,
                context.getString(R.string.add_trial_offer_enjoy_tip), content4, null, context.getString(R.string.comm_ok),
                null, okOnClickListener);

        // Looked up on the dialog rather than the layout; this works because the tip dialog has
        // already set its content view.
        TextView tv_view2 = (TextView) dialog.findViewById(R.id.tv_view2);
        tv_view2.setTextColor(ContextCompat.getColor(context, R.color.skin_color_primary_blue_00c2f3));
        tv_view2.setTypeface(tv_view2.getTypeface(), Typeface.BOLD);
        // getDimension returns pixels, so the size is applied as COMPLEX_UNIT_PX to avoid scaling
        // the sp value a second time.
        tv_view2.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.sp_32));

        return dialog;
    }

    /**
     * Lists three fixed choices in this order: 4G device, Wi-Fi device, not sure. defaultPos is
     * handed to the adapter with them. A row tap dismisses the dialog and then reports its
     * position (0, 1 or 2) through chooseItem. The cancel area reports cancel before dismissing,
     * the reverse order. Only outside taps are blocked here; setCancelable is not called.
     */
    public static Dialog showChoiseListDialog(Context context, int defaultPos, String title, final DialogUtil.DialogChooseUidscallback callback) {
        final Dialog dialog = new Dialog(context, R.style.ListDialogTransparentTheme);
        View mDialogView = dialog.getLayoutInflater().inflate(R.layout.addev_dialog_mode_sel, null);

        TextView dl_title_name = (TextView) mDialogView.findViewById(R.id.dl_title_name);
        dl_title_name.setText("" + title);

        ArrayList<String> onlineUids = new ArrayList<String>();

        onlineUids.add(context.getString(R.string.add_4g_device));
        onlineUids.add(context.getString(R.string.add_wifi_device));
        onlineUids.add(context.getString(R.string.add_i_am_not_sure));

        final ModeListAdapter adapter = new ModeListAdapter(context);

        adapter.setData(onlineUids, defaultPos, false);

        ListView listview = (ListView) mDialogView.findViewById(R.id.list);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener((parent, view, position, id) -> {

            LogUtils.dTag("TAG", "setOnItemClickListener commit position="+position);

            dialog.dismiss();

            if(callback != null) {
                callback.chooseItem(position);
            }

        });

        RelativeLayout rl_cancel_btn = (RelativeLayout) mDialogView.findViewById(R.id.rl_cancel_btn);
        rl_cancel_btn.setOnClickListener(v -> {
            if(callback != null) {
                callback.cancel();
            }

            dialog.dismiss();
        });

        dialog.setContentView(mDialogView);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        return dialog;
    }

}
