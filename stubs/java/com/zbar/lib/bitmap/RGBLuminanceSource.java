package com.zbar.lib.bitmap;

public class RGBLuminanceSource {
}
