package com.huawei.hms.aaid;

public class HmsInstanceId {
}
