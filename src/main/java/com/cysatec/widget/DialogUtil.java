/*
 * Builds and shows the app's modal dialogs through one shared DialogUtil instance. They include
 * tip and confirm dialogs whose OK button can be held disabled by a countdown, a checkbox
 * confirmation, a one-time discount offer, a calendar picker, a time-range picker, input and
 * verification-code dialogs, a consent dialog with link spans, and a quality picker. Most show
 * methods inflate a layout, wire its buttons to the caller's listeners or callback interfaces,
 * show the dialog and return it. Countdown dialogs share the instance fields okTimer and
 * dialogOkBtnTime, and their ticks are posted from a java.util.Timer thread to the main looper.
 * The calendar and login-timeout dialogs are cached in fields and reused across calls, and
 * doLogoutEvent clears session and device state on a pool thread while routing to login.
 */
package com.cysatec.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sylato.UBell.R;
import cn.sylato.UbiaApplication;
import cn.sylato.base.Constants;
import cn.sylato.bean.User;
import cn.sylato.bean.result.ResultAccount;
import cn.sylato.manager.NotificationTagManager;
import cn.sylato.manager.UserManager;
import cn.sylato.mv.utils.ThreadUtil;
import cn.sylato.util.ActivityHelper;
import cn.sylato.util.ActivityManager;
import cn.sylato.util.DateUtil;
import cn.sylato.util.LoginAuthUtil;
import cn.sylato.util.ResourceUtil;
import cn.sylato.util.UbiaUtil;
import cn.sylato.widget.CancelDialog;
import cn.sylato.widget.QCheckBox;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cysatec.Device;
import com.cysatec.bean.CalendarFilterConfig;
import com.cysatec.database.DeviceDB;
import com.cysatec.database.LocalDB;
import com.cysatec.manager.DeviceManagerment;
import com.blankj.utilcode.util.LogUtils;
import com.haibin.calendarview.CalendarView;
import com.haibin.calendarview.OnDateChangeListener;
import com.haibin.calendarview.OnDateSelectedListener;
import com.othershe.calendarview.bean.DateBean;
import com.shawnlin.numberpicker.NumberPicker;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Calendar;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 存放各种对话框
 *
 */
public class DialogUtil {
    /**
     * Joins the simple class name and this instance's identity hash in hex, so log lines from
     * different instances can be told apart; used by the Log and LogUtils calls below.
     */
    private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
    /**
     * Name of the SharedPreferences file that records, keyed by payment link, whether the
     * special-offer dialog has already been shown.
     */
    private static final String SPECIAL_OFFER_PREF = "pay_4g_special_offer";

    /**
     * Singleton created lazily by getInstance; package-private, so code in the same package can
     * also read or replace it directly.
     */
    static DialogUtil mDialogUtil;

    /**
     * Timer of the most recently started countdown; every countdown dialog from this instance
     * writes it, and every cancel button cancels whatever timer is stored here at tap time.
     */
    private Timer okTimer;
    /**
     * Seconds left in the running countdown; set to the caller's start value when a countdown
     * begins and reset to it again when it reaches zero, so the initial 3 is only used if a tick
     * reads it before any countdown was set.
     */
    private int dialogOkBtnTime = 3;

    /**
     * The method itself is synchronized on DialogUtil.class, so the inner synchronized block takes
     * the same lock again; the result is that exactly one instance is created on the first call
     * and returned on every later one.
     */
    public static synchronized DialogUtil getInstance() {
        if (mDialogUtil == null) {
            synchronized (DialogUtil.class) {
                if (mDialogUtil == null) {
                    mDialogUtil = new DialogUtil();
                }
            }
        }
        return mDialogUtil;
    }


    /**
     * No countdown and no message; with isNeedChecked true the OK button stays grey and
     * unclickable until the checkbox is ticked.
     */
    public Dialog showCommCheckDialog(Context activity, String title, String checkBoxText, String cancelText, String okText, CheckBoxCallback mDialogcallback, View.OnClickListener cancelOnClickListener,
                                      final boolean isNeedChecked) {
        return showCommCheckDialog(activity, title, checkBoxText, cancelText, okText, mDialogcallback, cancelOnClickListener, 0, isNeedChecked, null);
    }

    /**
     * Single-button tip: no icon and no title, and the null cancelText makes the full overload
     * hide the cancel button.
     */
    public Dialog showCommTipDialog(Context activity, String message, String okBtnText, View.OnClickListener okOnClickListener) {
        return showCommTipDialog(activity, 0, null, message, null, okBtnText, null, okOnClickListener);
    }

    /**
     * Countdown variant: OK stays disabled for dialogOkBtnTime seconds; the checkbox is not
     * required and no message row is shown.
     */
    public Dialog showCommCheckDialog(Context activity, String title, String checkBoxText, String cancelText, String okText, CheckBoxCallback mDialogcallback, View.OnClickListener cancelOnClickListener,
                                      final int dialogOkBtnTime) {
        return showCommCheckDialog(activity, title, checkBoxText, cancelText, okText, mDialogcallback, cancelOnClickListener, dialogOkBtnTime, false, null);
    }

    /**
     * Two-button tip with a title, no icon and no countdown.
     */
    public Dialog showCommTipDialog(Context activity, String title, String message, String cancelText, String okText, View.OnClickListener cancelOnClickListener, View.OnClickListener okOnClickListener) {
        return showCommTipDialog(activity, 0, title, message, cancelText, okText, cancelOnClickListener, okOnClickListener);
    }

    /**
     * Same as the countdown overload above plus a message under the title; msg comes second here
     * but last in the full overload.
     */
    public Dialog showCommCheckDialog(Context activity, String title, String msg, String checkBoxText, String cancelText, String okText, CheckBoxCallback mDialogcallback, View.OnClickListener cancelOnClickListener,
                                      int dialogOkBtnTime) {
        return showCommCheckDialog(activity, title, checkBoxText, cancelText, okText, mDialogcallback, cancelOnClickListener, dialogOkBtnTime, false, msg);
    }

    /**
     * Countdown tip with plain text and textAlign 0, so the cancel button keeps its layout color.
     */
    public Dialog showCommTipDialog(Context activity, String title, String message, String cancelText, String okText, View.OnClickListener cancelOnClickListener, View.OnClickListener okOnClickListener, int dialogOkBtnTime) {
        return showCommTipDialog(activity, 0, title, message, false, cancelText, okText, 0, cancelOnClickListener, okOnClickListener, dialogOkBtnTime);
    }

    /**
     * Shows a non-cancelable dialog with a title, optional message, a checkbox and two buttons,
     * and returns it. Cancel stops okTimer, dismisses and calls cancelOnClickListener; OK only
     * calls mDialogcallback.show with the checkbox state and leaves dismissing to the callback.
     * dialogOkBtnTime above zero keeps OK disabled for that many seconds; isNeedChecked keeps OK
     * grey and unclickable until the box is ticked.
     */
    public Dialog showCommCheckDialog(final Context activity, String title, String checkBoxText, String cancelText, String okText, final CheckBoxCallback mDialogcallback, View.OnClickListener cancelOnClickListener,
                                      final int dialogOkBtnTime, final boolean isNeedChecked, String msg) {
        final CancelDialog dialog = new CancelDialog(activity, R.style.Theme_Transparent);
        View view = dialog.getLayoutInflater().inflate(R.layout.comm_dialog_check, null);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        final TextView text_title = (TextView) view.findViewById(R.id.text_title);
        final CheckBox checkbox = (CheckBox) view.findViewById(R.id.checkbox);

        TextView text_msg = view.findViewById(R.id.text_msg);
        // The message row is made visible only for a non-null msg; otherwise it keeps whatever
        // visibility the layout gives it.
        if (msg != null) {
            text_msg.setVisibility(View.VISIBLE);
            text_msg.setText(msg);
        }

        final ImageView img_checkbox = (ImageView) view.findViewById(R.id.img_checkbox);
        final TextView cancel_btn = (TextView) view.findViewById(R.id.cancel_btn);
        final TextView ok_btn = (TextView) view.findViewById(R.id.ok_btn);

        text_title.setText(title);
        checkbox.setText(checkBoxText);

        // Line count is known only after layout, so this waits for the first global layout and
        // removes itself at once; titles wrapping onto several lines are aligned to START,
        // single-line titles keep the layout's gravity.
        text_title.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                text_title.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (text_title.getLineCount() > 1) {
                    text_title.setGravity(Gravity.START);
                }
            }
        });

        // Keeps img_checkbox's drawable in step with the checkbox; only when isNeedChecked is set
        // does it also switch OK between blue and clickable and grey and unclickable.
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    img_checkbox.setBackgroundResource(R.drawable.icon_selected);
                    if (isNeedChecked) {
                        int ok = activity.getResources().getColor(R.color.skin_color_primary_blue_00c2f3);
                        ok_btn.setTextColor(ok);
                        ok_btn.setClickable(true);
                    }
                } else {
                    img_checkbox.setBackgroundResource(R.drawable.comm_bg_cb);
                    if (isNeedChecked) {
                        int ok = activity.getResources().getColor(R.color.black_66_or_white_99);
                        ok_btn.setTextColor(ok);
                        ok_btn.setClickable(false);
                    }
                }
            }
        });
        // The image is a second tap target for the checkbox; setChecked fires the change listener
        // above, so OK's clickability also follows these taps.
        img_checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkbox.setChecked(!checkbox.isChecked());
                if (checkbox.isChecked()) {
                    img_checkbox.setBackgroundResource(R.drawable.icon_selected);
                } else {
                    img_checkbox.setBackgroundResource(R.drawable.comm_bg_cb);
                }
            }
        });

        // Starting state for a required checkbox: OK begins grey and unclickable until the change
        // listener reports a tick.
        if (isNeedChecked) {
            ok_btn.setTextColor(activity.getResources().getColor(R.color.black_66_or_white_99));
            ok_btn.setClickable(false);
        }

        // A null cancelText keeps the layout's label; unlike the tip dialog the cancel button
        // stays visible.
        if (cancelText != null) {
            cancel_btn.setText(cancelText);
        }

        // Cancelling the timer first keeps later ticks from touching a dismissed dialog; the
        // isShowing check makes a quick double tap call the listener once.
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Timer timer = getOkTimer(DialogUtil.this);
                if (timer != null) {
                    timer.cancel();
                }
                if (dialog.isShowing()) {
                    dialog.dismiss();
                    if (cancelOnClickListener != null) {
                        cancelOnClickListener.onClick(cancel_btn);
                    }
                }
            }
        });

        if (ok_btn != null) {
            // Countdown path, e.g. start 3: label "OK(3)", then ticks at 1 s, 2 s and 3 s set 2, 1
            // and 0; at 0 the same tick restores the plain label, turns it blue, enables it and
            // attaches the listener.
            if (dialogOkBtnTime > 0) {
                if (okText != null) {
                    ok_btn.setText(okText + "(" + dialogOkBtnTime + ")");
                }
                ok_btn.setEnabled(false);
                ok_btn.setTextColor(activity.getResources().getColor(R.color.black_66_or_white_99));
                // The shared field is what each tick decrements, so it must hold the start value
                // before the timer is scheduled.
                this.dialogOkBtnTime = dialogOkBtnTime;
                // Replaces the shared field, so from here on any cancel button of this instance
                // cancels this timer.
                okTimer = new Timer();

                // Timer ticks run on the timer's own background thread; posting to the main looper
                // keeps all view changes on the UI thread.
                final Handler handler = new Handler(Looper.getMainLooper());// 这个handler是Ui线程的，所以timer线程的handler没有消息队列
                okTimer.schedule(new TimerTask() {
                    public void run() {
                        handler.post(new Runnable() {
                            public void run() {
                                // Goes through the static accessors on the shared field, one
                                // second less per tick.
                                setDialogOkBtnTime(DialogUtil.this, getDialogOkBtnTime(DialogUtil.this) - 1);
                                ok_btn.setText(okText + "(" + getDialogOkBtnTime(DialogUtil.this) + ")");
                                if (getDialogOkBtnTime(DialogUtil.this) == 0) {
                                    // Restores the start value so the next countdown reads a fresh
                                    // number, and cancels the timer so no ticks follow; the click
                                    // listener is attached only now, so taps during the countdown
                                    // do nothing.
                                    setDialogOkBtnTime(DialogUtil.this, dialogOkBtnTime);
                                    getOkTimer(DialogUtil.this).cancel();
                                    ok_btn.setEnabled(true);
                                    ok_btn.setText(okText);
                                    ok_btn.setTextColor(activity.getResources().getColor(R.color.skin_color_primary_blue_00c2f3));
                                    // OK reports the checkbox state only; the dialog stays open
                                    // unless the callback closes it.
                                    ok_btn.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            mDialogcallback.show(checkbox.isChecked());
                                        }
                                    });
                                }
                            }
                        });
                    }
                }, 1000, 1000);
            } else {
                // No countdown: the label is set and the listener attached straight away.
                if (okText != null) {
                    ok_btn.setText(okText);
                }
                ok_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDialogcallback.show(checkbox.isChecked());
                    }
                });
                // Must come after setOnClickListener, which makes the view clickable again and
                // would undo the setClickable(false) above; here OK is clickable only if no tick
                // is required or the box is already ticked.
                ok_btn.setClickable(!isNeedChecked || checkbox.isChecked());
            }

        } else {
            dialog.setCancel(ok_btn);
        }


        // Before show: transparent window and decor background, full width and content height; the
        // same params are passed with the content view.
        Window mWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        mWindow.setBackgroundDrawable(new ColorDrawable(0));
        mWindow.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mWindow.setAttributes(lp);
        dialog.setContentView(view, lp);
        dialog.show();
        return dialog;
    }


    /**
     * No HTML, no cancel color and no countdown.
     */
    public Dialog showCommTipDialog(final Context activity, int iconRes, String title, String message, String cancelText, String okText, View.OnClickListener cancelOnClickListener, View.OnClickListener okOnClickListener) {
        return showCommTipDialog(activity, iconRes, title, message, false, cancelText, okText, 0, cancelOnClickListener, okOnClickListener, 0);
    }

    /**
     * textAlign, when non-zero, is passed to setTextColor on the cancel button in the full
     * overload.
     */
    public Dialog showCommTipDialog(final Context activity, int iconRes, String title, String message, String cancelText, String okText, int textAlign, View.OnClickListener cancelOnClickListener, View.OnClickListener okOnClickListener) {
        return showCommTipDialog(activity, iconRes, title, message, false, cancelText, okText, textAlign, cancelOnClickListener, okOnClickListener, 0);
    }

    /**
     * isHtml comes first here but after message in the full overload.
     */
    public Dialog showCommTipDialog(final Context activity, boolean isHtml, int iconRes, String title, String message, String cancelText, String okText, int textAlign, View.OnClickListener cancelOnClickListener, View.OnClickListener okOnClickListener) {
        return showCommTipDialog(activity, iconRes, title, message, isHtml, cancelText, okText, textAlign, cancelOnClickListener, okOnClickListener, 0);
    }


    /**
     * Shows a non-cancelable tip with optional icon and title, a plain or HTML message and up to
     * two buttons, and returns it. Both buttons act only while the dialog is showing, dismiss it
     * first and then call their listener. A positive dialogOkBtnTime runs the same shared
     * countdown as the check dialog before OK becomes usable.
     */
    public Dialog showCommTipDialog(final Context activity, int iconRes, String title, String message, boolean isHtml, String cancelText, String okText, int textAlign, View.OnClickListener cancelOnClickListener, View.OnClickListener okOnClickListener
            , final int dialogOkBtnTime) {
        final CancelDialog dialog = new CancelDialog(activity, R.style.Theme_Transparent);
        View view = dialog.getLayoutInflater().inflate(R.layout.comm_dialog_tip, null);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        View ll_title = view.findViewById(R.id.ll_title);
        ImageView iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
        TextView text_title = (TextView) view.findViewById(R.id.text_title);
        final TextView text_msg = (TextView) view.findViewById(R.id.tv_view);
        final TextView cancel_btn = (TextView) view.findViewById(R.id.cancel_btn);
        final TextView ok_btn = (TextView) view.findViewById(R.id.ok_btn);
        // iconRes 0 means no icon; any other value is drawn as the icon background.
        if (iconRes != 0) {
            iv_icon.setBackgroundResource(iconRes);
            iv_icon.setVisibility(View.VISIBLE);
        } else {
            iv_icon.setVisibility(View.GONE);
        }
        // A null title hides the whole title row; isHtml applies to both title and message.
        if (title != null) {
            if (isHtml) {
                text_title.setText(android.text.Html.fromHtml(title, Html.FROM_HTML_MODE_COMPACT));
            } else {
                text_title.setText(title);
            }
            ll_title.setVisibility(View.VISIBLE);
        } else {
            ll_title.setVisibility(View.GONE);
        }
        if (isHtml) {
            text_msg.setText(android.text.Html.fromHtml(message, Html.FROM_HTML_MODE_COMPACT));
        } else {
            text_msg.setText(message);
        }
        // Measured once after the first layout: a one-line message is centered horizontally,
        // longer ones align to START.
        text_msg.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                text_msg.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int lines = text_msg.getLineCount();
                if (lines == 1) {
                    text_msg.setGravity(Gravity.CENTER_HORIZONTAL);
                } else {
                    text_msg.setGravity(Gravity.START);
                }
            }
        });
        // A null cancelText hides the cancel button, giving a single-button dialog.
        if (cancelText != null) {
            cancel_btn.setText(cancelText);
        } else {
            cancel_btn.setVisibility(View.GONE);
        }
        // A non-zero textAlign is used as the cancel button's text color; 0 keeps the layout
        // color.
        if (textAlign != 0) {
            cancel_btn.setTextColor(textAlign);
        }
        // Same order as the check dialog: stop the shared timer, then dismiss and notify only if
        // still showing.
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.dTag(TAG, "cancelBtn onClick()");
                Timer timer = getOkTimer(DialogUtil.this);
                if (timer != null) {
                    timer.cancel();
                }
                if (dialog.isShowing()) {
                    dialog.dismiss();
                    if (cancelOnClickListener != null) {
                        cancelOnClickListener.onClick(cancel_btn);
                    }
                }
            }
        });
        // Same countdown as the check dialog, e.g. start 5 shows 5, 4, 3, 2, 1, then the plain
        // label; each tick is logged with the remaining count and the start value.
        if (dialogOkBtnTime > 0) {
            if (okText != null) {
                ok_btn.setText(okText + "(" + dialogOkBtnTime + ")");
            }
            ok_btn.setTextColor(activity.getResources().getColor(R.color.comm_text_gray_66));
            ok_btn.setEnabled(false);
            this.dialogOkBtnTime = dialogOkBtnTime;
            okTimer = new Timer();

            final Handler handler = new Handler(Looper.getMainLooper());// 这个handler是Ui线程的，所以timer线程的handler没有消息队列
            okTimer.schedule(new TimerTask() {
                public void run() {
                    handler.post(new Runnable() {
                        public void run() {
                            setDialogOkBtnTime(DialogUtil.this, getDialogOkBtnTime(DialogUtil.this) - 1);
                            ok_btn.setText(okText + "(" + getDialogOkBtnTime(DialogUtil.this) + ")");
                            LogUtils.dTag(TAG, "dialogOkBtnTime=" + getDialogOkBtnTime(DialogUtil.this) + ",timer=" + dialogOkBtnTime);
                            // At zero the button turns blue, the start value is restored, the
                            // timer is cancelled and the dismissing listener attached.
                            if (getDialogOkBtnTime(DialogUtil.this) == 0) {
                                ok_btn.setTextColor(activity.getResources().getColor(R.color.skin_color_primary_blue_00c2f3));
                                setDialogOkBtnTime(DialogUtil.this, dialogOkBtnTime);
                                getOkTimer(DialogUtil.this).cancel();
                                ok_btn.setText(okText);
                                ok_btn.setEnabled(true);
                                ok_btn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                            if (okOnClickListener != null) {
                                                okOnClickListener.onClick(ok_btn);
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
            }, 1000, 1000);
        } else {
            // No countdown: OK is live immediately; the log records whether the dialog was showing
            // and which listener was passed.
            if (okText != null) {
                ok_btn.setText(okText);
            }
            ok_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtils.dTag(TAG, "okBtn onClick() dialog.isShowing()=" + dialog.isShowing() + " okOnClickListener=" + okOnClickListener);
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                        if (okOnClickListener != null) {
                            okOnClickListener.onClick(ok_btn);
                        }
                    }
                }
            });
        }

        // No window sizing here, so the layout and theme decide the dialog's size.
        dialog.setContentView(view);
        dialog.show();

        return dialog;
    }

    /**
     * Turns a percent-off value into the remaining amount in tenths: (100 - discount) / 10, cut to
     * one decimal, trailing zeros dropped. 30 gives 70/10 = 7.0, shown "7"; 25 gives "7.5"; 33
     * gives "6.7".
     */
    private String formatChineseDiscount(int discount) {
        BigDecimal factor = BigDecimal.valueOf(100L - discount)
                .divide(BigDecimal.TEN, 1, RoundingMode.DOWN);
        return factor.stripTrailingZeros().toPlainString();
    }

    /**
     * Reads the flag stored under the payment link itself; a link never marked reads as false.
     */
    private boolean hasShownSpecialOfferDialog(Context context, String paymentLink) {
        return context.getSharedPreferences(SPECIAL_OFFER_PREF, Context.MODE_PRIVATE)
                .getBoolean(paymentLink, false);
    }

    /**
     * apply writes to disk in the background, but the in-memory value changes at once, so a check
     * right after already sees true.
     */
    private void markSpecialOfferDialogShown(Context context, String paymentLink) {
        context.getSharedPreferences(SPECIAL_OFFER_PREF, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(paymentLink, true)
                .apply();
    }

    // Accessors used by the OK-button countdown runnables
    public static String getLogTag(DialogUtil util) {
        return util.TAG;
    }

    /**
     * The static accessors take the instance explicitly; the countdown runnables call them with
     * DialogUtil.this.
     */
    public static int getDialogOkBtnTime(DialogUtil util) {
        return util.dialogOkBtnTime;
    }

    /**
     * Null until the first countdown starts, so the cancel listeners check for null before
     * cancelling.
     */
    public static Timer getOkTimer(DialogUtil util) {
        return util.okTimer;
    }

    public static void setDialogOkBtnTime(DialogUtil util, int dialogOkBtnTime) {
        util.dialogOkBtnTime = dialogOkBtnTime;
    }

    /**
     * Returns null without showing anything when the context is null, the link is empty, the
     * discount is zero or below, or this link was already shown. The flag is written before the
     * dialog is built, so every later call for the same link returns null even if this display
     * fails. The link only serves as the preference key here; both buttons just dismiss.
     */
    public Dialog show4GSpecialOfferDialogOnce(Context context, String paymentLink, int discountPercent) {
        if (context == null
                || TextUtils.isEmpty(paymentLink)
                || discountPercent <= 0
                || hasShownSpecialOfferDialog(context, paymentLink)) {
            return null;
        }
        markSpecialOfferDialogShown(context, paymentLink);

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = View.inflate(context, R.layout.dialog_4g_special_offer, null);
        TextView discountTv = (TextView) view.findViewById(R.id.special_offer_discount_tv);
        TextView offTv = (TextView) view.findViewById(R.id.special_offer_off_tv);
        TextView planTv = (TextView) view.findViewById(R.id.special_offer_plan_tv);
        TextView actionTv = (TextView) view.findViewById(R.id.special_offer_action_tv);
        TextView closeTv = (TextView) view.findViewById(R.id.special_offer_close_tv);
        // Only 30 percent with UbiaUtil.isLanguageCns() true takes the tenths form, e.g. "7" plus
        // the coupon_discount_fold string; every other case shows e.g. "20%" and reveals the off
        // label.
        if (discountPercent == 30 && UbiaUtil.isLanguageCns()) {
            discountTv.setText(formatChineseDiscount(discountPercent));
            offTv.setText(context.getString(R.string.coupon_discount_fold));
        } else {
            discountTv.setText(discountPercent + "%");
            offTv.setVisibility(View.VISIBLE);
        }
        planTv.setText(R.string.coupon_valid_for_annual_plans);
        // One listener for both the action and close texts; it dismisses if showing and does
        // nothing else.
        View.OnClickListener clickListener = v -> {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        };
        actionTv.setOnClickListener(clickListener);
        closeTv.setOnClickListener(clickListener);

        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        // The transparent background is set before show and the window is sized to its content
        // after show, when the window has been laid out.
        Window mWindow = dialog.getWindow();
        if (mWindow != null) {
            mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return dialog;
    }

    /**
     * Submits the cleanup to a pool thread: empties the user name and token, clears the device,
     * box-device and local databases, nulls GROUPID and TICKETID, stops every device client,
     * empties DeviceList, calls LoginAuthUtil.logout and removes the push alias, then finishes the
     * activity on its UI thread. On the calling thread it meanwhile finishes all activities and
     * routes to "/login/login", so the login screen may appear before the cleanup has run.
     */
    public void doLogoutEvent(final Activity activity) {
        ThreadUtil.startInPool(() -> {
            User mUser = UserManager.getInstance().getUser();
            mUser.setUserName("");
            mUser.setUserToken(null);
            new DeviceDB(UbiaApplication.context).cleanDevice();// 清数据库对应的用户
            new DeviceDB(UbiaApplication.context).cleanBoxDevice();
            new LocalDB(UbiaApplication.context).cleanLocal();// 清本地设备数据库
            Constants.GROUPID = null;
            Constants.TICKETID = null;

            // Each client is stopped before the list is cleared, since the list is the only
            // reference held here.
            for (Device device : DeviceManagerment.DeviceList) {
                device.stopClient();
            }
            DeviceManagerment.DeviceList.clear();
            LoginAuthUtil loginAuthUtil = new LoginAuthUtil();
            loginAuthUtil.logout(UbiaApplication.context);
            // Only the alias removal and activity finish are guarded; an exception there is
            // printed and swallowed, and the database and device steps above are outside the try.
            try {
                SharedPreferences sp = UbiaApplication.context.getSharedPreferences("profile", Context.MODE_PRIVATE);
                if (sp != null) {
                    // The alias is removed only when a USER_UUID was stored in the "profile"
                    // preferences.
                    String uuid = sp.getString("USER_UUID", null);
                    if (uuid != null) {
                        NotificationTagManager.getInstance().removeAlias(uuid);
                    }
                }
                if (activity != null) {
                    // The activity is finished on its UI thread and skipped if it is already
                    // finishing.
                    activity.runOnUiThread(() -> {
                        Log.d(TAG, "showLoginTimeoutDialog finish  activity =" + activity.getClass().getName());
                        if (!activity.isFinishing()) {
                            activity.finish();
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        });
        // Runs on the caller's thread right after the task is submitted, without waiting for it.
        ActivityManager.getAppManager().finishAllActivity();
        ARouter.getInstance().build("/login/login").navigation(activity);
    }

    /**
     * Last login-failure dialog shown, kept so a second request does not stack another one over a
     * live owner.
     */
    private Dialog loginTimeoutDialog;

    /**
     * Ignores a null activity or one whose class name contains "LoginActivity", and returns early
     * if the activity is finishing or destroyed. A dialog that is showing for a live activity
     * blocks a new one; otherwise a single-button tip is shown whose OK runs doLogoutEvent.
     */
    public void showLoginTimeoutDialog(final Activity activity) {
        if (activity == null || activity.getClass().getName().contains("LoginActivity")) {
            return;
        }
        // First check, on the caller's thread, uses the dialog's context; if inspecting it throws,
        // the error is printed and a new dialog may be shown.
        if (loginTimeoutDialog != null && loginTimeoutDialog.isShowing()) {
            try {
                Context mContext = loginTimeoutDialog.getContext();
                if (mContext instanceof Activity) {
                    Activity mactivity = (Activity) mContext;
                    if (!mactivity.isFinishing() && !mactivity.isDestroyed()) {
                        Log.d(TAG, "showLoginTimeoutDialog loginTimeoutDialog.isShowing() return ");
                        return;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        // Checked again on the UI thread because the state can change before this runs; here the
        // owner activity is used, and a null owner is treated as live, so nothing new is shown.
        activity.runOnUiThread(() -> {
            if (loginTimeoutDialog != null && loginTimeoutDialog.isShowing()) {
                Activity owner = loginTimeoutDialog.getOwnerActivity();
                if (owner == null || (!owner.isFinishing() && !owner.isDestroyed())) {
                    return;
                }
            }
            Log.d(TAG, "showLoginTimeoutDialog  activity =" + activity.getClass().getName());
            // OK triggers the logout and then dismisses the stored dialog.
            loginTimeoutDialog = showCommTipDialog(activity, activity.getString(R.string.login_fail), activity.getString(R.string.comm_ok), v -> {
                doLogoutEvent(activity);
                if (loginTimeoutDialog != null) {
                    loginTimeoutDialog.dismiss();
                }
            });
            if (loginTimeoutDialog != null) {
                // Recording the owner lets the next call tell whether this dialog's activity is
                // finishing or destroyed.
                loginTimeoutDialog.setOwnerActivity(activity);
            }
        });
    }

    /**
     * Non-cancelable rating prompt. The OK button appears only when okOnClickListener is given; a
     * null cancel listener hands the cancel button to CancelDialog.setCancel, otherwise the
     * caller's listener is used. The next button always gets nextOnClickListener. None of these
     * listeners dismiss the dialog here.
     */
    public Dialog showAppraisalDialog(Context activity, View.OnClickListener cancelOnClickListener, View.OnClickListener okOnClickListener, View.OnClickListener nextOnClickListener) {
        final CancelDialog dialog = new CancelDialog(activity, R.style.Theme_Transparent);
        View view = dialog.getLayoutInflater().inflate(R.layout.dialog_appraisal, null);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        final TextView text_title = (TextView) view.findViewById(R.id.text_title);
        // The "%s" placeholder is filled by plain text replacement rather than String.format.
        text_title.setText(ResourceUtil.getStr(R.string.main_how_do_you_feel_about_the_app).replace("%s", "DemoVision")
                .replace("%s", "DemoVision"));
        final TextView cancel_btn = (TextView) view.findViewById(R.id.cancel_btn);
        final TextView ok_btn = (TextView) view.findViewById(R.id.ok_btn);
        final TextView next_btn = view.findViewById(R.id.next);
        if (okOnClickListener != null) {
            ok_btn.setVisibility(View.VISIBLE);
            ok_btn.setOnClickListener(okOnClickListener);
        }
        if (cancelOnClickListener == null) {
            dialog.setCancel(cancel_btn);
        } else {
            cancel_btn.setOnClickListener(cancelOnClickListener);
        }

        next_btn.setOnClickListener(nextOnClickListener);

        Window mWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = mWindow.getAttributes();

        dialog.setContentView(view);
        dialog.show();
        // Gravity is set on the window after show.
        mWindow.setGravity(Gravity.CENTER);

        return dialog;
    }

    /**
     * Spinner dialog: back cancels it, touching outside does not; the caller dismisses the
     * returned dialog.
     */
    public Dialog showCommLoadingDialog(Context activity) {
        Dialog dialog = new Dialog(activity, R.style.Theme_Transparent);
        View view = dialog.getLayoutInflater().inflate(R.layout.dialog_comm_loading, null);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.setContentView(view);
        dialog.show();
        return dialog;
    }

    /**
     * Set each time the calendar dialog is rebuilt and read again when a later call sets the
     * selected date.
     */
    public CalendarView mCalendarView;

    /**
     * Returns the calendar view of the last built dialog, or null before the first build.
     */
    public CalendarView getCalendarView() {
        if (mCalendarView != null) {
            return mCalendarView;
        }
        return null;
    }

    /**
     * Cached calendar dialog, reused while its owner activity is alive.
     */
    public Dialog calendarDialog;
    /**
     * Month the calendar is scrolled to; reset from month on every call and moved by one per arrow
     * tap.
     */
    int scrollMonth;

    /**
     * Views and listeners are built on the first call, and again once the owning activity is
     * finishing or destroyed. Later calls reuse that dialog, so the dateBean,
     * dateBeanOnDateSelected and mDialogcallback captured when it was built stay in effect.
     * Only scrollMonth, the filter row and selectDate are refreshed on each call.
     */
    public void showCalendarDialog(Context activity, long curDate, DateBean dateBean, DateBean dateBeanOnDateSelected, int month, long selectDate, CalendarCallback mDialogcallback, CalendarFilterConfig config) {
        scrollMonth = month;
        // Rebuilt only when there is no dialog yet or its owner is finishing or destroyed; a
        // dialog built from a non-Activity context has no owner and is therefore never rebuilt.
        if (calendarDialog == null || (calendarDialog.getOwnerActivity() != null
                && (calendarDialog.getOwnerActivity().isFinishing() || calendarDialog.getOwnerActivity().isDestroyed()))) {
            calendarDialog = new Dialog(activity, R.style.Theme_Transparent);
            if (activity instanceof Activity) {
                calendarDialog.setOwnerActivity((Activity) activity);
            }
            View view = calendarDialog.getLayoutInflater().inflate(R.layout.dialog_calendar, null);
            calendarDialog.setCanceledOnTouchOutside(false);

            final TextView calendar_title = (TextView) view.findViewById(R.id.calendar_title);
            final ImageView next_month = (ImageView) view.findViewById(R.id.next_month);
            final ImageView last_month = (ImageView) view.findViewById(R.id.last_month);
            final FrameLayout filterSelectContainer = (FrameLayout) view.findViewById(R.id.filter_select_container);
            final ImageView filterSelectIc = (ImageView) view.findViewById(R.id.filter_select_ic);
            final TextView calendar_ok = (TextView) view.findViewById(R.id.calendar_ok);
            final TextView cancel = (TextView) view.findViewById(R.id.cancel);
            mCalendarView = (CalendarView) view.findViewById(R.id.calendarView);
            DateUtil.getAppTimeDiff();
            Calendar calendar = Calendar.getInstance();

            // curDate is in milliseconds and passed on in seconds, e.g. 5000 becomes 5; 0 or less
            // leaves the calendar's own current date.
            if (curDate > 0) {
                mCalendarView.setCurDate(curDate/1000);
            }
            mCalendarView.setCurMonth(month);
            Locale englishLocale = new Locale("en");
            // English locale keeps the "year-month" title in ASCII digits whatever the device
            // locale.
            calendar_title.setText(String.format(englishLocale, "%s-%s", mCalendarView.getCurYear(), scrollMonth));
            // Scrolling the calendar writes the new day into the dateBean captured at build time
            // and updates the title.
            mCalendarView.setOnDateChangeListener(new OnDateChangeListener() {
                @Override
                public void onDateChange(int year, int month, int dayOfMonth, String lunarDate, String solarDate) {
                    LogUtils.dTag("guo..onDateChange", String.format("%s/%s/%s", year, month, dayOfMonth));
                    dateBean.setSolar(year, month, dayOfMonth);
                    calendar_title.setText(String.format(englishLocale, "%d-%d", year, month));
                }

                public void onYearChange(int year) {

                }
            });
            // Arrows shift scrollMonth by one, move the calendar and pass the build-time dateBean
            // to the callback.
            next_month.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCalendarView.setCurMonth(++scrollMonth);
                    mDialogcallback.nextMonth(dateBean);
                }
            });
            last_month.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCalendarView.setCurMonth(--scrollMonth);
                    mDialogcallback.lastMonth(dateBean);
                }
            });
            // Selecting a day writes it into dateBeanOnDateSelected; this title uses the default
            // locale, unlike the others.
            mCalendarView.setOnDateSelectedListener(new OnDateSelectedListener() {
                @Override
                public void onDateSelected(int year, int month, int dayOfMonth, String lunarDate, String solarDate) {
                    LogUtils.dTag("guo..onDateChangeSelected", String.format("%s/%s/%s", year, month, dayOfMonth));
                    calendar_title.setText(String.format("%d-%d", year, month));
                    dateBeanOnDateSelected.setSolar(year, month, dayOfMonth);

                }

            });
            // Dismisses first and then reports whether the filter toggle is selected.
            calendar_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    calendarDialog.dismiss();
                    if (mDialogcallback != null) {
                        mDialogcallback.commit(filterSelectContainer.isSelected());
                    }
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    calendarDialog.dismiss();
                }
            });
            // Tapping the filter row flips its selected state and swaps the tick icon and
            // background; OK reads this state.
            filterSelectContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    filterSelectContainer.setSelected(!filterSelectContainer.isSelected());
                    if (filterSelectContainer.isSelected()) {
                        filterSelectIc.setVisibility(View.VISIBLE);
                        filterSelectContainer.setBackgroundResource(R.drawable.pay_bg_pay_cloud_item_blue);
                    } else {
                        filterSelectIc.setVisibility(View.GONE);
                        filterSelectContainer.setBackgroundResource(R.drawable.pay_bg_pay_cloud_item_gray);
                    }
                }
            });

            calendarDialog.setContentView(view);
        }
        // The filter row is reset from config on every call, overriding any toggle left from an
        // earlier showing; config must be non-null. findViewById on the dialog works because the
        // content view was set at build time.
        if (config.isNeedToShowFilterOption()) {
            calendarDialog.findViewById(R.id.filter_container).setVisibility(View.VISIBLE);
            FrameLayout filterSelectContainer = (FrameLayout) calendarDialog.findViewById(R.id.filter_select_container);
            ImageView filterSelectIc = (ImageView) calendarDialog.findViewById(R.id.filter_select_ic);
            filterSelectContainer.setSelected(config.getInitIsFilter());
            if (filterSelectContainer.isSelected()) {
                filterSelectIc.setVisibility(View.VISIBLE);
                filterSelectContainer.setBackgroundResource(R.drawable.pay_bg_pay_cloud_item_blue);
            } else {
                filterSelectIc.setVisibility(View.GONE);
                filterSelectContainer.setBackgroundResource(R.drawable.pay_bg_pay_cloud_item_gray);
            }

        } else {
            calendarDialog.findViewById(R.id.filter_container).setVisibility(View.GONE);
        }
        // The selection is applied after show, and only for selectDate above 0; otherwise the
        // reused view keeps the previous selection.
        calendarDialog.show();
        if (selectDate > 0) {
            mCalendarView.setSelectDate(selectDate);
        }

    }

    /**
     * commit receives the filter toggle state. lastMonth and nextMonth get the dateBean from the
     * showCalendarDialog call that built the dialog.
     */
    public interface CalendarCallback {
        void commit(boolean isFliter);

        void lastMonth(DateBean dateBean);

        void nextMonth(DateBean dateBean);
    }

    /**
     * Picker values shared by the instance; reset on each showNumberPicker call, updated when a
     * picker stops scrolling, read by OK.
     */
    int selStartHour;
    int selStartMin;
    int selEndHour;
    int selEndMin;

    /**
     * Shows four pickers for a start and end time and returns the dialog; touching outside closes
     * it. OK validates the range and, if it passes, calls commit with week and the four values
     * without dismissing. Values are recorded only when a picker reaches the idle scroll state.
     */
    public Dialog showNumberPicker(Context activity, int week, int strHour, int strMin, int stopHour, int stopMin, NumPickerCallback numPickerCallback) {
        selStartHour = strHour;
        selStartMin = strMin;
        selEndHour = stopHour;
        selEndMin = stopMin;

        Dialog dialog = new Dialog(activity, R.style.Theme_Transparent);
        View view = dialog.getLayoutInflater().inflate(R.layout.dialog_numberpicker, null);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);

        NumberPicker numberPickerH1 = (NumberPicker) view.findViewById(R.id.number_picker_start_hour);
        numberPickerH1.setValue(strHour);
        NumberPicker numberPickerM1 = (NumberPicker) view.findViewById(R.id.number_picker_start_min);
        numberPickerM1.setValue(strMin);

        NumberPicker numberPickerH2 = (NumberPicker) view.findViewById(R.id.number_picker_end_hour);
        numberPickerH2.setValue(stopHour);
        NumberPicker numberPickerM2 = (NumberPicker) view.findViewById(R.id.number_picker_end_min);
        numberPickerM2.setValue(stopMin);

        numberPickerH1.setOnScrollListener(new NumberPicker.OnScrollListener() {
            @Override
            public void onScrollStateChange(NumberPicker view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    LogUtils.dTag(TAG, String.format(Locale.US, "newVal: %d", view.getValue()));
                    selStartHour = view.getValue();
                    // A start hour of 24 is stored as 0 and also forces the end hour field and
                    // picker to 0.
                    if (selStartHour == 24) {
                        selStartHour = 0;
                        selEndHour = 0;
                        numberPickerH2.setValue(0);
                    }
                }
            }
        });
        numberPickerM1.setOnScrollListener(new NumberPicker.OnScrollListener() {
            @Override
            public void onScrollStateChange(NumberPicker view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    LogUtils.dTag(TAG, String.format(Locale.US, "newVal: %d", view.getValue()));
                    selStartMin = view.getValue();
                }
            }
        });
        numberPickerH2.setOnScrollListener(new NumberPicker.OnScrollListener() {
            @Override
            public void onScrollStateChange(NumberPicker view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    LogUtils.dTag(TAG, String.format(Locale.US, "newVal: %d", view.getValue()));
                    selEndHour = view.getValue();
                    // An end hour of 24 marks the end of the day: minutes are forced to 0 and
                    // their picker disabled; any other hour enables it again.
                    if (selEndHour == 24) {
                        selEndMin = 0;
                        numberPickerM2.setEnabled(false);
                        numberPickerM2.setValue(0);
                    } else {
                        numberPickerM2.setEnabled(true);
                    }
                }
            }
        });
        numberPickerM2.setOnScrollListener(new NumberPicker.OnScrollListener() {
            @Override
            public void onScrollStateChange(NumberPicker view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    LogUtils.dTag(TAG, String.format(Locale.US, "newVal: %d", view.getValue()));
                    selEndMin = view.getValue();
                    // Guards against the minutes picker being scrolled while the end hour is 24.
                    if (selEndHour == 24) {
                        selEndMin = 0;
                        numberPickerM2.setValue(0);
                    }
                }
            }
        });


        Button btnOk = (Button) view.findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Equal start and end are rejected unless the start hour is 0, and a start later
                // than the end is rejected. E.g. 8:30–8:30 shows the "same" message, 22:00–6:00
                // the "later" one, and 0:00–0:00 is committed.
                if ((selStartHour == selEndHour) && (selStartMin == selEndMin) && (selStartHour != 0)) {
                    new ActivityHelper(UbiaApplication.context).showMessage(R.string.setting_pir_active_same);
                } else if (selStartHour > selEndHour || (selStartHour == selEndHour && selStartMin > selEndMin)) {
                    new ActivityHelper(UbiaApplication.context).showMessage(R.string.setting_pir_active_later);
                } else {
                    numPickerCallback.commit(week, selStartHour, selStartMin, selEndHour, selEndMin);
                }
            }
        });
        dialog.show();
        return dialog;
    }

    public interface NumPickerCallback {
        void commit(int week, int selStartHour, int selStartMin, int selEndHour, int selEndMin);
    }

    /**
     * Shows a text input dialog and returns it; cancel dismisses, OK gets the caller's listener
     * only, and after show the callback receives the EditText so the caller can read it. A hint
     * hides the clear icon at first, no hint shows it.
     */
    public Dialog showInputDialog(Context activity, final String title, final String hintText, String content, final InputCallback mDialogcallback, View.OnClickListener okOnClickListener) {
        Dialog dialog = new Dialog(activity, R.style.Theme_Transparent);
        View view = dialog.getLayoutInflater().inflate(R.layout.comm_dialog_edit, null);
        dialog.setCanceledOnTouchOutside(false);
        final EditText edit_view = (EditText) view.findViewById(R.id.edit_view);
        edit_view.setInputType(InputType.TYPE_CLASS_TEXT);

        final TextView cancel_btn = (TextView) view.findViewById(R.id.cancel_btn);
        final TextView ok_btn = (TextView) view.findViewById(R.id.ok_btn);

        if (title != null) {
            final TextView text_title = (TextView) view.findViewById(R.id.text_title);

            text_title.setText(title);
        }
        final ImageView clear_view = (ImageView) view.findViewById(R.id.clear_view);
        if (hintText != null) {
            edit_view.setHint(hintText);
            clear_view.setVisibility(View.GONE);
        } else {
            clear_view.setVisibility(View.VISIBLE);
        }
        // Prefilled text puts the cursor at the end, capped at 30: 12 characters give position 12,
        // 45 characters give 30.
        if (!TextUtils.isEmpty(content)) {
            edit_view.setText(content);
            int contentLength = content.length();
            // 如果初始显示的name长度>0 则光标默认显示在name的最后
            if (contentLength > 0) {
                int editTextMaxLength = 30;
                int editTextSelection = contentLength < editTextMaxLength ? contentLength : editTextMaxLength;
                edit_view.setSelection(editTextSelection);
            }
        }
        edit_view.setFocusable(true);
        edit_view.requestFocus();
        edit_view.setFocusableInTouchMode(true);
        edit_view.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The clear icon is shown whenever the text is non-empty and hidden when it is
                // empty.
                if ("".equals(s.toString())) {

                    clear_view.setVisibility(View.GONE);
                } else {
                    clear_view.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        clear_view.setOnClickListener(v -> edit_view.setText(""));

        cancel_btn.setOnClickListener(v -> dialog.dismiss());

        ok_btn.setOnClickListener(okOnClickListener);

        dialog.setContentView(view);
        dialog.show();
        mDialogcallback.show(edit_view);

        return dialog;
    }

    public interface InputCallback {
        void show(EditText editView);
    }

    /**
     * Shows a code-entry dialog and returns it. The resend label counts down from 60 immediately
     * and is unclickable until the count ends; tapping it then restarts the count and calls
     * commit. Cancel and OK get the caller's listeners and do not dismiss here. After show the
     * callback gets the send view and the EditText.
     */
    public Dialog showValidataDialog(Context activity, View.OnClickListener okOnClickListener, final SendValidateCallback mDialogcallback, View.OnClickListener cancelListener) {
        Dialog dialog = new Dialog(activity, R.style.Theme_Transparent);
        View view = dialog.getLayoutInflater().inflate(R.layout.dialog_validate, null);
        dialog.setCanceledOnTouchOutside(false);
        final EditText edit_view = (EditText) view.findViewById(R.id.edit_view);
        edit_view.setInputType(InputType.TYPE_CLASS_TEXT);

        final TextView cancel_btn = (TextView) view.findViewById(R.id.cancel_btn);
        final TextView ok_btn = (TextView) view.findViewById(R.id.ok_btn);
        final TextView send_tv = (TextView) view.findViewById(R.id.send_tv);
        final ImageView im_clean_input = (ImageView) view.findViewById(R.id.im_clean_input);
        final TextView mTvSend = (TextView) view.findViewById(R.id.tv_send_code);
        String sendCode = activity.getString(R.string.register_validate_send);
        mTvSend.setText(sendCode + "(60)");
        // CountDownTimer posts to the looper of the creating thread, so this must be called on the
        // UI thread; integer division shows 58,990 ms left as 58.
        CountDownTimer timer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                mTvSend.setText(sendCode + "(" + millisUntilFinished / 1000 + ")");
                mTvSend.setTextColor(activity.getResources().getColor(R.color.black_4d_or_white_4d));
                mTvSend.setClickable(false);
            }

            @Override
            public void onFinish() {
                mTvSend.setText(sendCode);
                mTvSend.setTextColor(activity.getResources().getColor(R.color.black_or_white));
                mTvSend.setClickable(true);
            }
        };
        timer.start();
        // Only reachable after onFinish made the label clickable; start begins a fresh 60-second
        // count before commit asks for a new code.
        mTvSend.setOnClickListener(v -> {
            timer.start();
            mDialogcallback.commit();
        });

        edit_view.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Shows the clear icon for non-empty text and hides it for empty or null text,
                // changing visibility only when it differs.
                if (s == null || s.length() == 0) {
                    if (im_clean_input.getVisibility() == View.VISIBLE) {
                        im_clean_input.setVisibility(View.GONE);
                    }
                } else {
                    if (im_clean_input.getVisibility() == View.GONE) {
                        im_clean_input.setVisibility(View.VISIBLE);
                    }

                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Sets the clear icon's first state from the field, which is empty after inflation.
        if (edit_view.getText().toString().isEmpty()) {
            im_clean_input.setVisibility(View.GONE);
        } else {
            im_clean_input.setVisibility(View.VISIBLE);
        }
        im_clean_input.setOnClickListener(v -> edit_view.setText(""));

        cancel_btn.setOnClickListener(cancelListener);
        ok_btn.setOnClickListener(okOnClickListener);

        dialog.setContentView(view);
        dialog.show();
        // Focus is requested after show, once the dialog window exists.
        edit_view.setFocusable(true);
        edit_view.requestFocus();
        edit_view.setFocusableInTouchMode(true);
        mDialogcallback.show(send_tv, edit_view);

        return dialog;
    }

    /**
     * Shows the bitmap (if non-null) with a guard checkbox set from isGuardMode and returns the
     * dialog. Cancel dismisses; the setting button passes the image view and checkbox state to the
     * callback without dismissing.
     */
    public Dialog showPresetWatchDialog(Context activity, boolean isGuardMode, Bitmap bitmap, PresetWatchCallback mDialogcallback) {
        CancelDialog dialog = new CancelDialog(activity, R.style.Theme_Transparent);
        View view = dialog.getLayoutInflater().inflate(R.layout.dialog_preset_watch, null);
        final ImageView watchImg = (ImageView) view.findViewById(R.id.watch_img);
        if (bitmap != null) {
            watchImg.setImageBitmap(bitmap);
        }
        dialog.setCanceledOnTouchOutside(false);

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        final TextView cancel_btn = (TextView) view.findViewById(R.id.cancel_btn);
        final QCheckBox cb_enable_guard = (QCheckBox) view.findViewById(R.id.cb_enable_guard);
        cb_enable_guard.setChecked(isGuardMode);
        // Each click flips the checkbox explicitly through setChecked.
        cb_enable_guard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cb_enable_guard.setChecked(!cb_enable_guard.isChecked());
            }
        });
        final TextView preset_watch_setting = (TextView) view.findViewById(R.id.preset_watch_setting);

        cancel_btn.setOnClickListener(v -> dialog.dismiss());
        preset_watch_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDialogcallback != null) {
                    mDialogcallback.setting(watchImg, cb_enable_guard.isChecked());
                }

            }
        });
        LogUtils.dTag(TAG, "showPresetWatchDialog..");
        dialog.setContentView(view);
        dialog.show();
        return dialog;
    }

    /**
     * Builds a consent text from five strings where the second and fourth are clickable. Back on
     * key-up calls cancel but returns false, so the dialog's own back handling still runs; the
     * cancel and OK buttons dismiss and then call cancel or commit.
     */
    public void showPriTipDialog(Context mcontext, DialogPriCallback mDialogcallback) {
        Dialog dialog = new Dialog(mcontext, R.style.Theme_Transparent);
        View view = dialog.getLayoutInflater().inflate(R.layout.dialog_private, null);
        dialog.setCanceledOnTouchOutside(false);

        final TextView cancel_btn = (TextView) view.findViewById(R.id.cancel_btn);
        final TextView ok_btn = (TextView) view.findViewById(R.id.ok_btn);
        final TextView textView = view.findViewById(R.id.text);

        SpannableString s1 = new SpannableString(mcontext.getString(R.string.comm_protocol_tip_head));
        SpannableString s2 = new SpannableString(mcontext.getString(R.string.login_register_protocol_title_1));
        SpannableString s3 = new SpannableString(mcontext.getString(R.string.comm_protocol_and));
        SpannableString s4 = new SpannableString(mcontext.getString(R.string.login_register_protocol_title_2));
        // The closing part has the app name formatted into it.
        SpannableString s5 = new SpannableString(String.format(mcontext.getString(R.string.comm_protocol_end), mcontext.getString(R.string.app_name)));

        // The second and fourth parts are links that hand a formatted URL to commit(String).
        s2.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // The URL template is completed with a fixed argument before it is handed to the
                // callback.
                String termOfServiceLink = mcontext.getString(R.string.comm_term_service_url);
                termOfServiceLink = String.format(termOfServiceLink, "demovision");
                mDialogcallback.commit(termOfServiceLink);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Links draw blue without underline.
                ds.setColor(Color.BLUE);
                ds.setUnderlineText(false);
            }
        }, 0, s2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        s4.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                String privacyLink = mcontext.getString(R.string.comm_privacy_url);
                privacyLink = String.format(privacyLink, "demovision");
                mDialogcallback.commit(privacyLink);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.BLUE);
                ds.setUnderlineText(false);
            }
        }, 0, s4.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        textView.append(s1);
        textView.append(s2);
        textView.append(s3);
        textView.append(s4);
        textView.append(s5);
        // LinkMovementMethod is what routes taps on the text to the ClickableSpans.
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, android.view.KeyEvent event) {
                // Matching only ACTION_UP calls cancel once per back press rather than on both
                // down and up.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    if (mDialogcallback != null)
                        mDialogcallback.cancel();
                }
                return false;
            }
        });
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (mDialogcallback != null)
                    mDialogcallback.cancel();
            }
        });

        ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (mDialogcallback != null)
                    mDialogcallback.commit();
            }
        });

        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * cancel fires for the cancel button and back, commit for OK, commit(url) for a tap on either
     * link.
     */
    public interface DialogPriCallback {
        void cancel();

        void commit();

        void commit(String url);
    }

    public interface DialogTipCallback {
        void cancel();

        void commit();
    }

    /**
     * commit asks for a new code after the resend tap; show hands over the views once the dialog
     * is up.
     */
    public interface SendValidateCallback {
        void commit();

        void show(TextView sendCode, EditText editView);
    }

    /**
     * Receives the preview image view and the guard checkbox state.
     */
    public interface PresetWatchCallback {
        void setting(ImageView img, boolean isChecked);
    }

    /**
     * Receives the checkbox state when OK is tapped.
     */
    public interface CheckBoxCallback {
        void show(boolean isCheck);
    }

    /**
     * Non-cancelable offline dialog showing msg left-aligned, and returns it. Cancel only
     * dismisses; the fault and contact buttons dismiss and then call their listener, and only
     * while the dialog is showing.
     */
    public Dialog showOfflineFaultDialog(Context activity, String msg, View.OnClickListener faultOnClickListener, View.OnClickListener contactOnClickListener) {
        final CancelDialog dialog = new CancelDialog(activity, R.style.Theme_Transparent);
        View view = dialog.getLayoutInflater().inflate(R.layout.dialog_offline_reasons, null);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        final TextView text_msg = (TextView) view.findViewById(R.id.text_msg);
        text_msg.setGravity(Gravity.START);

        final TextView cancel_btn = (TextView) view.findViewById(R.id.cancel_btn);
        cancel_btn.setOnClickListener(v -> {
            dialog.dismiss();
        });

        text_msg.setText(msg);

        final TextView fault_btn = (TextView) view.findViewById(R.id.fault_btn);
        fault_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                    if (faultOnClickListener != null) {
                        faultOnClickListener.onClick(fault_btn);
                    }
                }
            }
        });

        final TextView contact_btn = (TextView) view.findViewById(R.id.contact_btn);
        contact_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                    if (contactOnClickListener != null) {
                        contactOnClickListener.onClick(contact_btn);
                    }
                }
            }
        });

        if (dialog.isShowing()) {
            dialog.dismiss();
            if (faultOnClickListener != null) {
                faultOnClickListener.onClick(fault_btn);
            }
            if (contactOnClickListener != null) {
                contactOnClickListener.onClick(contact_btn);
            }
        }

        dialog.setContentView(view);
        dialog.show();

        return dialog;
    }

    /**
     * Non-cancelable notice with a centered title. When the notice has a detail URL the content
     * gets a see-more text appended with the given span. A null cancel listener hands the cancel
     * button to CancelDialog.setCancel.
     */
    public Dialog showNoticeTipDialog(final Context activity, ResultAccount.NoticesDTO noticesDTO, final ClickableSpan clickableSpan, View.OnClickListener cancelOnClickListener) {
        final CancelDialog dialog = new CancelDialog(activity, R.style.Theme_Transparent);
        View view = dialog.getLayoutInflater().inflate(R.layout.dialog_notice_tip, null);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        final TextView text_title = (TextView) view.findViewById(R.id.text_title);
        final TextView text_content = (TextView) view.findViewById(R.id.text_content);

        text_title.setGravity(Gravity.CENTER);
        text_title.setText(noticesDTO.getTitle());
        final TextView cancel_btn = (TextView) view.findViewById(R.id.cancel_btn);

        if (!TextUtils.isEmpty(noticesDTO.getDetail_url())) {
            String seeMore = activity.getString(R.string.comm_see_more);
            String content = noticesDTO.getContent();
            // The span covers only the appended text: with 20 characters of content and 8 of
            // see-more it spans 20 to 28.
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(content + seeMore);
            spannableStringBuilder.setSpan(clickableSpan, content.length(), content.length() + seeMore.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

            text_content.setMovementMethod(LinkMovementMethod.getInstance());
            // No line limit, so the whole notice shows and the end ellipsis has nothing to cut.
            text_content.setMaxLines(Integer.MAX_VALUE);
            text_content.setEllipsize(TextUtils.TruncateAt.END); //设置末尾省略号。

            text_content.setMovementMethod(LinkMovementMethod.getInstance());
            text_content.setHighlightColor(UbiaApplication.getInstance().getResources().getColor(R.color.transparent));// 一定要设置，否则点击文本其他区域时背景颜色变化
            text_content.setText(spannableStringBuilder);
        } else {
            text_content.setText(noticesDTO.getContent());
        }


        if (cancelOnClickListener == null) {
            dialog.setCancel(cancel_btn);
        } else {
            cancel_btn.setOnClickListener(cancelOnClickListener);
        }

        Window mWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        dialog.setContentView(view);
        dialog.show();
        // Gravity is set on the window after show.
        mWindow.setGravity(Gravity.CENTER);

        return dialog;
    }

    /**
     * Shows a stream-quality list and returns it; each row calls its listener if one is given and
     * then dismisses. The auto row appears only with supportDeviceRecord, the super-HD row only
     * with supportCloudSuperHD, labelled 4K when is4K is true.
     */
    public Dialog showSelectQualityDialog(Context activity, boolean supportCloudSuperHD, boolean is4K, boolean supportDeviceRecord, int selectedStreamType/*255 为 auto*/, View.OnClickListener SDClickListener, View.OnClickListener HDClickListener, View.OnClickListener superHDClickListener, View.OnClickListener autoClickListener) {
        CancelDialog dialog = new CancelDialog(activity, R.style.ListDialogTransparentTheme);
        View view = dialog.getLayoutInflater().inflate(R.layout.player_dialog_select_quality, null);

        View itemAuto = view.findViewById(R.id.item_auto);
        View itemSuperHd = view.findViewById(R.id.item_super_hd);
        View itemHd = view.findViewById(R.id.item_hd);
        View itemSd = view.findViewById(R.id.item_sd);

        TextView itemSuperHdText = view.findViewById(R.id.item_super_hd_text);
        itemSuperHdText.setText(is4K ? R.string.my_4k : R.string.my_super_hd);

        itemAuto.setVisibility(supportDeviceRecord ? View.VISIBLE : View.GONE);
        itemSuperHd.setVisibility(supportCloudSuperHD ? View.VISIBLE : View.GONE);
        itemHd.setVisibility(View.VISIBLE);
        itemSd.setVisibility(View.VISIBLE);

        // 0 selects SD, 1 HD, 2 super HD and 255 auto; any other value leaves the rows with their
        // layout selection state.
        if (selectedStreamType == 0) {
            itemAuto.setSelected(false);
            itemSuperHd.setSelected(false);
            itemHd.setSelected(false);
            itemSd.setSelected(true);
        } else if (selectedStreamType == 1) {
            itemAuto.setSelected(false);
            itemSuperHd.setSelected(false);
            itemHd.setSelected(true);
            itemSd.setSelected(false);
        } else if (selectedStreamType == 2) {
            itemAuto.setSelected(false);
            itemSuperHd.setSelected(true);
            itemHd.setSelected(false);
            itemSd.setSelected(false);
        } else if (selectedStreamType == 255) {
            itemAuto.setSelected(true);
            itemSuperHd.setSelected(false);
            itemHd.setSelected(false);
            itemSd.setSelected(false);
        }
        itemAuto.setOnClickListener(v -> {
            if (autoClickListener != null)
                autoClickListener.onClick(v);
            dialog.dismiss();
        });
        itemSuperHd.setOnClickListener(v -> {
            if (superHDClickListener != null)
                superHDClickListener.onClick(v);
            dialog.dismiss();
        });
        itemHd.setOnClickListener(v -> {
            if (HDClickListener != null)
                HDClickListener.onClick(v);
            dialog.dismiss();
        });
        itemSd.setOnClickListener(v -> {
            if (SDClickListener != null)
                SDClickListener.onClick(v);
            dialog.dismiss();
        });

        dialog.setContentView(view);
        dialog.show();

        return dialog;
    }
}
