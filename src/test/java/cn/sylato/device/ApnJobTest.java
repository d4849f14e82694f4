/*
 * Drives the APN steps of adding a 4G camera through real activities under Robolectric, moving
 * from page to page by the intent each page starts. The helpers find a visible text view by its
 * text, run the main looper around each click, and follow the next started intent to build the
 * page it names. The single test first taps Next with every field empty and expects a confirmation
 * dialog and no new page. It then types an APN name and decodes the QR code shown on the last
 * page.
 */
package cn.sylato.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;

import cn.sylato.device.ui.apn.AddevCheckApnActivity;
import cn.sylato.device.ui.apn.ApnInfoActivity;
import cn.sylato.device.ui.apn.ApnQrCodeActivity;

/**
 * APN of a 4G camera: from the light check page to the APN form; the typed APN shows as a QR
 * code the camera reads, and leaving every field empty asks first instead of going on.
 */
@RunWith(RobolectricTestRunner.class)
public class ApnJobTest {

    /**
     * Searches depth first and returns the first shown TextView whose text equals the given
     * string, or null when none matches.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the last view showing the text, as after the double-tap guard's time. */
    private static void tap(Activity page, String text) {
        // Moving the paused main looper's clock forward also runs anything due in that second
        // before the click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // If no shown view carries the text, withText returns null and this click throws.
        withText(page.getWindow().getDecorView(), text).performClick();
        // Runs what the click posted, such as starting the next page or showing a dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends Activity> T follow(Activity from, Class<T> page) {
        // Takes the intent the page last started; it is null if the page started nothing.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(page.getName(), next.getComponent().getClassName());
        // Building from the same intent carries its extras, such as uid, into the new page; setup
        // runs it up to resumed.
        return Robolectric.buildActivity(page, next).setup().get();
    }

    @Test
    public void typedApnBecomesTheQrCodeAndEmptyFieldsAskFirst() throws Exception {
        // The uid and is4G extras are what the check page passes on to the form.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddevCheckApnActivity.class)
                .putExtra("uid", "APNCAM0000000001").putExtra("is4G", true);
        AddevCheckApnActivity check = Robolectric.buildActivity(AddevCheckApnActivity.class, intent).setup().get();
        tap(check, "Next");
        ApnInfoActivity form = follow(check, ApnInfoActivity.class);

        tap(form, "Next");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                "No APN was entered. Go on without one?") != null);
        // Only a confirmation appeared; no page was started.
        assertNull(shadowOf(form).getNextStartedActivity());
        // Closes the dialog so that the next tap reaches the form.
        ShadowDialog.getLatestDialog().dismiss();

        ((EditText) form.findViewById(R.id.set_apn_name_et)).setText("internet.example");
        tap(form, "Next");
        ApnQrCodeActivity qr = follow(form, ApnQrCodeActivity.class);
        Bitmap code = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.fq_code_iv)).getDrawable()).getBitmap();
        // Holds one ARGB int per pixel, row after row, with a stride of one image width.
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        // The PURE_BARCODE hint tells the reader that the image holds only the code, so it skips
        // searching for one.
        String read = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                        new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
        // The code holds "apn:" followed by the typed name.
        assertEquals("apn:internet.example", read);
    }
}
