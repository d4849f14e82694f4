// Stand-in for CameraScan (com.github.jenly1314:camera-scan, not served here):
// looks at one camera frame.
package com.king.camera.scan.analyze;

import androidx.camera.core.ImageProxy;

import com.king.camera.scan.AnalyzeResult;

public interface Analyzer<T> {
    void analyze(ImageProxy image, OnAnalyzeListener<T> listener);

    interface OnAnalyzeListener<T> {
        void onSuccess(AnalyzeResult<T> result);

        void onFailure(Exception e);
    }
}
