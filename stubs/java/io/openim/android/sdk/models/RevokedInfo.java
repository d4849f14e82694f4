package io.openim.android.sdk.models;

public class RevokedInfo {
}
