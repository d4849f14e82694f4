// Stand-in for ML Kit barcode scanning (com.google.mlkit:barcode-scanning, not served here):
// which formats a scanner looks for.
package com.google.mlkit.vision.barcode;

public class BarcodeScannerOptions {
    final int formats;
    final boolean allPotentialBarcodes;

    private BarcodeScannerOptions(int formats, boolean allPotentialBarcodes) {
        this.formats = formats;
        this.allPotentialBarcodes = allPotentialBarcodes;
    }

    public static class Builder {
        private int formats;
        private boolean allPotentialBarcodes;

        public Builder setBarcodeFormats(int format, int... moreFormats) {
            formats = format;
            for (int f : moreFormats) {
                formats |= f;
            }
            return this;
        }

        /**
         * BarcodeScanning here does not read this flag; in ML Kit it also returns barcodes that
         * were found but could not be decoded.
         */
        public Builder enableAllPotentialBarcodes() {
            allPotentialBarcodes = true;
            return this;
        }

        public BarcodeScannerOptions build() {
            return new BarcodeScannerOptions(formats, allPotentialBarcodes);
        }
    }
}
