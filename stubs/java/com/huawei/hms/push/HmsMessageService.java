package com.huawei.hms.push;

public class HmsMessageService {
}
