package com.huawei.hms.push;

public class RemoteMessage {
}
