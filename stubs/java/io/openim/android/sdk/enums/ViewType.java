// Stand-in for the OpenIM Android SDK (io.openim, not served here):
// which kind of history view a page is for.
package io.openim.android.sdk.enums;

public enum ViewType {
    History, Search
}
