package com.cunoraz.gifview.library;

public class GifView {
}
