package com.heytap.mcssdk.utils;

public class LogUtil {
}
