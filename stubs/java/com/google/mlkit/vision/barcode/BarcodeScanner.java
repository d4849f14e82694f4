package com.google.mlkit.vision.barcode;

public interface BarcodeScanner {
}
