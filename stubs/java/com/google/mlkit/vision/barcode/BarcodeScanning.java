// Stand-in for ML Kit barcode scanning (com.google.mlkit:barcode-scanning, not served here):
// makes scanners that decode QR codes with the zxing decoder; the task is complete when
// returned, with the codes found (an empty list when none).
package com.google.mlkit.vision.barcode;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class BarcodeScanning {
    public static BarcodeScanner getClient(BarcodeScannerOptions options) {
        return new BarcodeScanner() {
            private boolean closed;

            @Override
            public Task<List<Barcode>> process(InputImage image) {
                if (closed) {
                    return Tasks.forException(new IllegalStateException("scanner is closed"));
                }
                List<Barcode> found = new ArrayList<>();
                // Built without setBarcodeFormats, formats is 0 and nothing is found here; in ML
                // Kit 0 is FORMAT_ALL_FORMATS, which looks for every format.
                if ((options.formats & Barcode.FORMAT_QR_CODE) != 0) {
                    // At most one QR code per image comes back here; ML Kit can return several
                    // barcodes from one image.
                    String text = decodeQr(image);
                    if (text != null) {
                        found.add(new Barcode(Barcode.FORMAT_QR_CODE, text));
                    }
                }
                return Tasks.forResult(found);
            }

            @Override
            public void close() {
                closed = true;
            }
        };
    }

    private static String decodeQr(InputImage image) {
        LuminanceSource source;
        Bitmap bitmap = image.getBitmapInternal();
        if (bitmap != null) {
            int[] pixels = new int[image.getWidth() * image.getHeight()];
            bitmap.getPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
            source = new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels);
        } else {
            source = new PlanarYUVLuminanceSource(image.getLuminance(), image.getWidth(), image.getHeight(),
                    0, 0, image.getWidth(), image.getHeight(), false);
        }
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints).getText();
        } catch (ReaderException e) {
            return null;
        }
    }
}
