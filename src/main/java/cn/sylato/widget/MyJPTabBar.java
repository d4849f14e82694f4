/*
 * Extends the tab bar with a coupon badge that can be pinned to a tab's icon and removed again.
 * Both methods find the badge by a shared view tag, so showing twice adds it only once and hiding
 * removes just that view. Positions for which getTabAtPosition returns null are ignored.
 */
package cn.sylato.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import cn.sylato.UBell.R;

import com.jpeng.jptabbar.JPTabBar;
import com.jpeng.jptabbar.JPTabItem;

public class MyJPTabBar extends JPTabBar {

    private static final String TAG_COUPON_BADGE = "coupon_badge";

    public MyJPTabBar(Context context) {
        super(context);
    }

    public MyJPTabBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void hideCouponBadge(int position) {
        JPTabItem jpTab = getTabAtPosition(position);
        if (jpTab == null) return;
        View badgeView = jpTab.findViewWithTag(TAG_COUPON_BADGE);
        if (badgeView != null) {
            jpTab.removeView(badgeView);
        }
    }

    /**
     * Places the badge with RelativeLayout rules aligned to the icon's top and end, offset by
     * margins from two dimension resources. Those rules need an id on the icon, so one is
     * generated when it has none.
     */
    public void showCouponBadge(int position) {
        JPTabItem jpTab = getTabAtPosition(position);
        if (jpTab == null) return;
        View badgeView = jpTab.findViewWithTag(TAG_COUPON_BADGE);
        if (badgeView != null) return;

        View icon = jpTab.getIconView();
        if (icon == null) return;

        if (icon.getId() == View.NO_ID) {
            icon.setId(View.generateViewId());  // 为原图标设置唯一ID
        }

        ImageView view = new ImageView(getContext());
        view.setTag(TAG_COUPON_BADGE);
        view.setImageResource(R.drawable.main_tab_coupon);
        view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        int size = getContext().getResources().getDimensionPixelSize(R.dimen.dp_40);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(size, size);
        layoutParams.addRule(RelativeLayout.ALIGN_TOP, icon.getId());
        layoutParams.addRule(RelativeLayout.ALIGN_END, icon.getId());
        layoutParams.setMargins(0, getContext().getResources().getDimensionPixelSize(R.dimen._dp_12),
                getContext().getResources().getDimensionPixelSize(R.dimen._dp_15), 0);

        jpTab.addView(view, layoutParams);
    }


}
