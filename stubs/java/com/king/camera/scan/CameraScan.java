// Stand-in for CameraScan (com.github.jenly1314:camera-scan, not served here):
// a camera that hands frames to an analyser and reports what it finds.
package com.king.camera.scan;

import android.view.View;

import com.king.camera.scan.analyze.Analyzer;

public abstract class CameraScan<T> {
    public interface OnScanResultCallback<T> {
        void onScanResultCallback(AnalyzeResult<T> result);

        default void onScanResultFailure() {
        }
    }

    public abstract CameraScan<T> setAnalyzer(Analyzer<T> analyzer);

    public abstract CameraScan<T> bindFlashlightView(View flashlightView);

    public abstract CameraScan<T> setOnScanResultCallback(OnScanResultCallback<T> callback);

    public abstract CameraScan<T> setPlayBeep(boolean playBeep);

    public abstract CameraScan<T> setAnalyzeImage(boolean analyze);

    public abstract void startCamera();

    public abstract boolean isTorchEnabled();

    public abstract void enableTorch(boolean torch);

    public abstract void release();
}
