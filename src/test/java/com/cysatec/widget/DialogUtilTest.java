package com.cysatec.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicBoolean;

import cn.sylato.UBell.R;
import cn.sylato.bean.result.ResultAccount;

import com.google.gson.Gson;

/**
 * A tip dialog with a countdown keeps its OK button locked, counting down the seconds, until the
 * time is up.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogUtilTest {

    @Test
    public void okUnlocksWhenTheCountdownEnds() throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicBoolean confirmed = new AtomicBoolean();
        Dialog dialog = DialogUtil.getInstance().showCommTipDialog(activity, "Delete", "Delete this camera?",
                "Cancel", "OK", null, v -> confirmed.set(true), 2);
        TextView ok = dialog.findViewById(R.id.ok_btn);
        assertEquals("OK(2)", ok.getText().toString());
        assertFalse(ok.isEnabled());

        for (int i = 0; i < 40 && !ok.isEnabled(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("OK", ok.getText().toString());
        ok.performClick();
        assertTrue(confirmed.get());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void checkDialogOkStaysLockedUntilTheBoxIsTicked() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicBoolean confirmed = new AtomicBoolean();
        Dialog dialog = DialogUtil.getInstance().showCommCheckDialog(activity, "Format the card", "I have copied my recordings",
                "Cancel", "Format", isChecked -> confirmed.set(true), null, 0, true, null);
        TextView ok = dialog.findViewById(R.id.ok_btn);
        tap(ok);
        assertFalse(confirmed.get());

        dialog.findViewById(R.id.img_checkbox).performClick();
        tap(ok);
        assertTrue(confirmed.get());
    }

    @Test
    public void noticeWithoutALinkShowsItsText() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ResultAccount.NoticesDTO notice = new Gson().fromJson(
                "{\"title\":\"Maintenance\",\"content\":\"The cloud is down tonight from 1 to 3.\"}",
                ResultAccount.NoticesDTO.class);
        Dialog dialog = DialogUtil.getInstance().showNoticeTipDialog(activity, notice, null, null);
        TextView content = dialog.findViewById(R.id.text_content);
        assertEquals("The cloud is down tonight from 1 to 3.", content.getText().toString());
    }

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
