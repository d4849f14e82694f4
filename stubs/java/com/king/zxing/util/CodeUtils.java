package com.king.zxing.util;

public class CodeUtils {
}
