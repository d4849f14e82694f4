package io.openim.android.sdk.enums;

public class ViewType {
}
