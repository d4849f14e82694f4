// Stand-in for JPTabBar (com.jpeng:JPTabBar, not served here): one tab, an icon over a title,
// with a dot badge.
package com.jpeng.jptabbar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class JPTabItem extends RelativeLayout {
    private final ImageView iconView;
    private final TextView titleView;
    private final View badgeView;
    private final int normalIcon;
    private final int selectedIcon;
    private int normalColor = Color.GRAY;
    private int selectedColor = Color.BLACK;
    private boolean selected;

    JPTabItem(Context context, String title, int normalIcon, int selectedIcon) {
        super(context);
        this.normalIcon = normalIcon;
        this.selectedIcon = selectedIcon;
        float density = getResources().getDisplayMetrics().density;

        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER_HORIZONTAL);
        iconView = new ImageView(context);
        iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        column.addView(iconView, new LinearLayout.LayoutParams((int) (24 * density), (int) (24 * density)));
        titleView = new TextView(context);
        titleView.setText(title);
        titleView.setGravity(Gravity.CENTER);
        column.addView(titleView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        RelativeLayout.LayoutParams columnParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        columnParams.addRule(CENTER_IN_PARENT);
        addView(column, columnParams);

        badgeView = new View(context);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(Color.RED);
        badgeView.setBackground(dot);
        badgeView.setVisibility(GONE);
        RelativeLayout.LayoutParams badgeParams = new RelativeLayout.LayoutParams((int) (8 * density), (int) (8 * density));
        badgeParams.addRule(ALIGN_PARENT_TOP);
        badgeParams.addRule(CENTER_HORIZONTAL);
        badgeParams.leftMargin = (int) (14 * density);
        addView(badgeView, badgeParams);
        update();
    }

    public ImageView getIconView() {
        return iconView;
    }

    void setColors(int normal, int selected) {
        normalColor = normal;
        selectedColor = selected;
        update();
    }

    void setIconSizePx(int px) {
        iconView.getLayoutParams().width = px;
        iconView.getLayoutParams().height = px;
        iconView.requestLayout();
    }

    void setTextSizeSp(int sp) {
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
    }

    void setTabSelected(boolean selected) {
        this.selected = selected;
        update();
    }

    void setBadgeShown(boolean shown) {
        badgeView.setVisibility(shown ? VISIBLE : GONE);
    }

    private void update() {
        int icon = selected ? selectedIcon : normalIcon;
        if (icon != 0) {
            iconView.setImageResource(icon);
        }
        titleView.setTextColor(selected ? selectedColor : normalColor);
    }
}
