package com.hihonor.push.sdk;

public class HonorPushClient {
}
