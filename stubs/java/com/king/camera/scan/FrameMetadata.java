// Stand-in for CameraScan (com.github.jenly1314:camera-scan, not served here):
// the size and rotation of an analysed frame.
package com.king.camera.scan;

public class FrameMetadata {
    private final int width;
    private final int height;
    private final int rotation;

    public FrameMetadata(int width, int height, int rotation) {
        this.width = width;
        this.height = height;
        this.rotation = rotation;
    }
}
