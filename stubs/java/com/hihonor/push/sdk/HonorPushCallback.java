package com.hihonor.push.sdk;

public interface HonorPushCallback {
}
