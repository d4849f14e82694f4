package io.openim.android.sdk.listener;

public interface OnBase {
}
