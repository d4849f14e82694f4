package com.king.camera.scan;

public class BaseCameraScan {
}
