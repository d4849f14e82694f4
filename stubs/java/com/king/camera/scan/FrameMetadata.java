package com.king.camera.scan;

public class FrameMetadata {
}
