// Stand-in for CameraScan (com.github.jenly1314:camera-scan, not served here):
// there is no camera here: startCamera opens nothing and no frames arrive, so the analyser is
// never called; the settings and the torch state are kept, and the flashlight view shows it.
package com.king.camera.scan;

import android.view.View;

import androidx.camera.view.PreviewView;
import androidx.fragment.app.FragmentActivity;

import com.king.camera.scan.analyze.Analyzer;

public class BaseCameraScan<T> extends CameraScan<T> {
    private final FragmentActivity activity;
    private final PreviewView previewView;
    private Analyzer<T> analyzer;
    private OnScanResultCallback<T> callback;
    private View flashlightView;
    private boolean playBeep;
    private boolean analyzeImage = true;
    private boolean torch;
    private boolean started;

    public BaseCameraScan(FragmentActivity activity, PreviewView previewView) {
        this.activity = activity;
        this.previewView = previewView;
    }

    @Override
    public CameraScan<T> setAnalyzer(Analyzer<T> analyzer) {
        this.analyzer = analyzer;
        return this;
    }

    @Override
    public CameraScan<T> bindFlashlightView(View flashlightView) {
        this.flashlightView = flashlightView;
        if (flashlightView != null) {
            flashlightView.setOnClickListener(v -> enableTorch(!isTorchEnabled()));
        }
        return this;
    }

    @Override
    public CameraScan<T> setOnScanResultCallback(OnScanResultCallback<T> callback) {
        this.callback = callback;
        return this;
    }

    @Override
    public CameraScan<T> setPlayBeep(boolean playBeep) {
        this.playBeep = playBeep;
        return this;
    }

    @Override
    public CameraScan<T> setAnalyzeImage(boolean analyze) {
        analyzeImage = analyze;
        return this;
    }

    @Override
    public void startCamera() {
        started = true;
    }

    @Override
    public boolean isTorchEnabled() {
        return torch;
    }

    @Override
    public void enableTorch(boolean torch) {
        this.torch = torch;
        if (flashlightView != null) {
            flashlightView.setSelected(torch);
        }
    }

    /**
     * Only resets the started and torch flags. Unlike the library, it unbinds no camera, and a
     * bound flashlight view keeps its selected state.
     */
    @Override
    public void release() {
        started = false;
        torch = false;
    }
}
