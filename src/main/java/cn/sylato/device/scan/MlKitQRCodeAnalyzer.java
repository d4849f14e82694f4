/*
 * Decodes QR codes from CameraX frames with ML Kit and reports the outcome to the scan library's
 * listener. analyze blocks its thread for up to 1500 ms waiting for the detector. It keeps the
 * first barcode that has a non-empty raw value and wraps it with the frame size and rotation in an
 * AnalyzeResult. A missing image, no decoded barcode, a timeout or any other exception each end in
 * onFailure(null).
 */
package cn.sylato.device.scan;

import android.graphics.ImageFormat;
import android.media.Image;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.camera.core.ExperimentalGetImage;
import androidx.camera.core.ImageProxy;

import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScannerOptions;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;
import com.king.camera.scan.AnalyzeResult;
import com.king.camera.scan.FrameMetadata;
import com.king.camera.scan.analyze.Analyzer;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class MlKitQRCodeAnalyzer implements Analyzer<Barcode> {
    /**
     * If detection takes longer than this, Tasks.await throws a TimeoutException, which the catch
     * turns into a failure.
     */
    private static final long DETECT_TIMEOUT_MS = 1500;
    /**
     * enableAllPotentialBarcodes can return candidates that have no decoded value, which is why
     * results pass through getFirstDecodedBarcode.
     */
    private final BarcodeScanner scanner = BarcodeScanning.getClient(
            new BarcodeScannerOptions.Builder().setBarcodeFormats(Barcode.FORMAT_QR_CODE).enableAllPotentialBarcodes().build());

    /**
     * Returns null for a null or empty list, or when every raw value is empty. For example, for
     * [raw "", raw "ABC"] it returns the second barcode.
     */
    private Barcode getFirstDecodedBarcode(List<Barcode> barcodes) {
        if (barcodes == null || barcodes.isEmpty()) {
            return null;
        }
        for (Barcode barcode : barcodes) {
            String rawValue = barcode.getRawValue();
            if (!TextUtils.isEmpty(rawValue)) {
                return barcode;
            }
        }
        return null;
    }

    @Override
    @ExperimentalGetImage
    public void analyze(@NonNull ImageProxy image, OnAnalyzeListener<Barcode> listener) {
        try {
            Image mediaImage = image.getImage();
            if (mediaImage == null) {
                listener.onFailure(null);
                return;
            }
            // The same rotation is given to ML Kit so it reads the frame upright, and it is also
            // stored in the frame metadata.
            int rotationDegrees = image.getImageInfo().getRotationDegrees();
            InputImage inputImage = InputImage.fromMediaImage(mediaImage, rotationDegrees);
            // Tasks.await blocks and throws if called on the main thread, so analyze must run on
            // an analysis thread.
            List<Barcode> barcodes = Tasks.await(scanner.process(inputImage), DETECT_TIMEOUT_MS, TimeUnit.MILLISECONDS);
            Barcode firstDecodedBarcode = getFirstDecodedBarcode(barcodes);
            if (firstDecodedBarcode == null) {
                listener.onFailure(null);
                return;
            }

            FrameMetadata frameMetadata = new FrameMetadata(image.getWidth(), image.getHeight(), rotationDegrees);
            // An empty byte array is passed, so no frame pixels go with the result; only the size,
            // rotation and barcode do.
            AnalyzeResult<Barcode> analyzeResult = new AnalyzeResult<>(new byte[0], ImageFormat.YUV_420_888, frameMetadata, firstDecodedBarcode);
            listener.onSuccess(analyzeResult);
        } catch (Exception e) {
            listener.onFailure(null);
        }
    }
}
