package cn.sylato.mvvm.binding.viewadapter.view;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.databinding.BindingAdapter;

import cn.sylato.mvvm.binding.command.BindingCommand;

/**
 * Binding adapters that hand view events to a view model's commands.
 */
public class ViewAdapter {
    /** Clicks closer together than this count once when throttling. */
    public static final int CLICK_INTERVAL = 1000;

    /**
     * Runs the command on click; with isThrottleFirst, a click within CLICK_INTERVAL ms of the
     * last accepted one is dropped.
     */
    @BindingAdapter(value = {"onClickCommand", "isThrottleFirst"}, requireAll = false)
    public static void onClickCommand(View view, final BindingCommand clickCommand, final boolean isThrottleFirst) {
        view.setOnClickListener(new View.OnClickListener() {
            private long lastClick;

            @Override
            public void onClick(View v) {
                if (clickCommand == null) return;
                if (isThrottleFirst) {
                    long now = SystemClock.elapsedRealtime();
                    if (lastClick != 0 && now - lastClick < CLICK_INTERVAL) return;
                    lastClick = now;
                }
                clickCommand.execute();
            }
        });
    }

    /**
     * Gives the command whether the view has focus, each time that changes.
     */
    @BindingAdapter({"onFocusChangeCommand"})
    public static void onFocusChangeCommand(View view, final BindingCommand<Boolean> onFocusChangeCommand) {
        view.setOnFocusChangeListener((v, hasFocus) -> {
            if (onFocusChangeCommand != null) {
                onFocusChangeCommand.execute(hasFocus);
            }
        });
    }

    /**
     * Gives the command the touched view when a touch starts; a touch listener the command sets on
     * the view (hold to talk) takes that touch too.
     */
    @BindingAdapter({"onTouchCommand"})
    public static void setOnTouchListener(View view, final BindingCommand<View> onTouchCommand) {
        view.setOnTouchListener(new View.OnTouchListener() {
            private boolean handing;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (onTouchCommand == null || handing || event.getActionMasked() != MotionEvent.ACTION_DOWN) {
                    return false;
                }
                onTouchCommand.execute(v);
                handing = true;
                try {
                    return v.dispatchTouchEvent(event);
                } finally {
                    handing = false;
                }
            }
        });
    }
}
