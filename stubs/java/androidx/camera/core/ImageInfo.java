// Stand-in for CameraX (androidx.camera:camera-core / camera-view, not served here):
// facts about a camera frame.
package androidx.camera.core;

public interface ImageInfo {
    int getRotationDegrees();
}
