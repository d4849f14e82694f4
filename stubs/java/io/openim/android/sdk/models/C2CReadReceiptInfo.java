package io.openim.android.sdk.models;

public class C2CReadReceiptInfo {
}
