// Stand-in for JPTabBar (com.jpeng:JPTabBar, not served here): a row of tabs made from titles and
// icons; a tap (unless the listener stops it) selects the tab and moves the container ViewPager,
// and paging the container selects its tab.
package com.jpeng.jptabbar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

public class JPTabBar extends LinearLayout {
    private final List<JPTabItem> tabs = new ArrayList<>();
    private String[] titles = new String[0];
    private int[] normalIcons = new int[0];
    private int[] selectedIcons = new int[0];
    private int normalColor = Color.GRAY;
    private int selectedColor = Color.BLACK;
    private int iconSizeDp;
    private int tabMarginDp;
    private int textSizeSp;
    private int selectPosition;
    private ViewPager container;
    private OnTabSelectListener listener;

    public JPTabBar(Context context) {
        this(context, null);
    }

    public JPTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public JPTabBar setTitles(String... titles) {
        this.titles = titles;
        return this;
    }

    public JPTabBar setNormalIcons(int... icons) {
        normalIcons = icons;
        return this;
    }

    public JPTabBar setSelectedIcons(int... icons) {
        selectedIcons = icons;
        return this;
    }

    /** Builds one tab per title. */
    public void generate() {
        removeAllViews();
        tabs.clear();
        for (int i = 0; i < titles.length; i++) {
            JPTabItem tab = new JPTabItem(getContext(), titles[i],
                    i < normalIcons.length ? normalIcons[i] : 0, i < selectedIcons.length ? selectedIcons[i] : 0);
            final int index = i;
            tab.setOnClickListener(v -> onTabClicked(index));
            tab.setColors(normalColor, selectedColor);
            LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
            addView(tab, params);
            tabs.add(tab);
        }
        applySizes();
        setSelectTab(Math.min(selectPosition, Math.max(tabs.size() - 1, 0)));
    }

    private void onTabClicked(int index) {
        if (listener != null && listener.onInterruptSelect(index)) {
            return;
        }
        setSelectTab(index);
        if (container != null) {
            container.setCurrentItem(index, false);
        }
        if (listener != null) {
            listener.onTabSelect(index);
        }
    }

    public void setSelectTab(int index) {
        selectPosition = index;
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).setTabSelected(i == index);
        }
    }

    public int getSelectPosition() {
        return selectPosition;
    }

    public JPTabItem getTabAtPosition(int position) {
        return position >= 0 && position < tabs.size() ? tabs.get(position) : null;
    }

    public void setIconSize(int dp) {
        iconSizeDp = dp;
        applySizes();
    }

    public void setTabMargin(int dp) {
        tabMarginDp = dp;
        applySizes();
    }

    public void setTabTextSize(int sp) {
        textSizeSp = sp;
        applySizes();
    }

    private void applySizes() {
        float density = getResources().getDisplayMetrics().density;
        for (JPTabItem tab : tabs) {
            if (iconSizeDp > 0) {
                tab.setIconSizePx((int) (iconSizeDp * density));
            }
            if (textSizeSp > 0) {
                tab.setTextSizeSp(textSizeSp);
            }
            tab.setPadding(0, (int) (tabMarginDp * density), 0, 0);
        }
    }

    public void setSelectedColor(int color) {
        selectedColor = color;
        for (JPTabItem tab : tabs) {
            tab.setColors(normalColor, selectedColor);
        }
    }

    public void setContainer(ViewPager pager) {
        container = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setSelectTab(position);
            }
        });
    }

    public void setTabListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    public void showCircleBadge(int position) {
        JPTabItem tab = getTabAtPosition(position);
        if (tab != null) {
            tab.setBadgeShown(true);
        }
    }

    public void hideBadge(int position) {
        JPTabItem tab = getTabAtPosition(position);
        if (tab != null) {
            tab.setBadgeShown(false);
        }
    }
}
