// Stand-in for JPTabBar (com.jpeng:JPTabBar, not served here): told when a tab is picked, and
// asked first whether to stop the change.
package com.jpeng.jptabbar;

public interface OnTabSelectListener {
    void onTabSelect(int index);

    boolean onInterruptSelect(int index);
}
