package io.openim.android.sdk;

public class OpenIMClient {
}
