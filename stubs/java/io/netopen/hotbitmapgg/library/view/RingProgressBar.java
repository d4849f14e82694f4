package io.netopen.hotbitmapgg.library.view;

public class RingProgressBar {
}
