package com.github.chrisbanes.photoview;

public class PhotoView {
}
