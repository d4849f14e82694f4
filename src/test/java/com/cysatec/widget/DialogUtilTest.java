package com.cysatec.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicBoolean;

import cn.sylato.UBell.R;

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
}
