package com.xiaomi.mipush.sdk;

public class PushMessageReceiver {
}
