// Stand-in for CameraX (androidx.camera:camera-core / camera-view, not served here):
// a camera frame.
package androidx.camera.core;

import android.media.Image;

public interface ImageProxy extends AutoCloseable {
    int getWidth();

    int getHeight();

    ImageInfo getImageInfo();

    @ExperimentalGetImage
    Image getImage();

    @Override
    void close();
}
