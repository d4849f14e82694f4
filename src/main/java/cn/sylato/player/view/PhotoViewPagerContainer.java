/*
 * Hosts a two-page ViewPager2 with left and right step buttons, and keeps those buttons sized,
 * enabled and visible to match the pager and the player's top control bars. onFinishInflate looks
 * up the three children, installs a DualPhotoPagerAdapter and wires the page callback and button
 * clicks, so it must run before any other method touches them. While attached, two bus
 * subscriptions copy the portrait or landscape top-bar visibility onto the buttons, but only when
 * the adapter reports a dual bitmap. Touch dispatch turns pager swiping off during multi-touch,
 * and configuration changes trigger a posted resize of the buttons.
 */
package cn.sylato.player.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager2.widget.ViewPager2;

import cn.sylato.mv.data.busevent.PlayerEventCtrlBarTopLandVisibility;
import cn.sylato.mv.data.busevent.PlayerEventCtrlBarTopPortraitVisibility;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.player.R;
import cn.sylato.player.adapter.DualPhotoPagerAdapter;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ScreenUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public class PhotoViewPagerContainer extends FrameLayout {
    /**
     * The hex hash code is appended so that log lines from separate instances can be told apart.
     */
    private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
    /**
     * Created on first use by addSubscribe and emptied on detach with clear, which keeps it
     * usable, so a later attach can add new subscriptions to the same composite.
     */
    private CompositeDisposable mCompositeDisposable;

    private ViewPager2 viewPager;
    private View btnLeft;
    private View btnRight;

    public PhotoViewPagerContainer(@NonNull Context context) {
        super(context);
        init(context);
    }

    public PhotoViewPagerContainer(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PhotoViewPagerContainer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LogUtils.dTag(TAG, "init");
    }

    /**
     * Reads the flag from the pager's adapter and returns false when no adapter is set; the cast
     * assumes the adapter installed in onFinishInflate.
     */
    private boolean isDualBitmap() {
        DualPhotoPagerAdapter dualPhotoPagerAdapter = (DualPhotoPagerAdapter) viewPager.getAdapter();

        if (dualPhotoPagerAdapter != null) {
            return dualPhotoPagerAdapter.isDualBitmap();
        }

        return false;
    }

    public void addSubscribe(Disposable disposable) {
        if (mCompositeDisposable == null) {
            mCompositeDisposable = new CompositeDisposable();
        }
        mCompositeDisposable.add(disposable);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // With two or more pointers, for example during a pinch, swiping is switched off so the
        // gesture does not turn the page. It stays off until a single-pointer UP or CANCEL event
        // arrives.
        if (ev.getPointerCount() >= 2) {
            if (viewPager != null) {
                viewPager.setUserInputEnabled(false);
            }
        } else {
            if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
                if (viewPager != null) {
                    viewPager.setUserInputEnabled(true);
                }
            }
        }

        // The event is always passed on to the children, so the pinch itself still reaches the
        // pager's pages.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        registerRxBus();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        // The resize is queued on the view's message queue and runs on a later main-thread pass
        // instead of inside this callback.
        post(this::updateButtonLayout);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterRxBus();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // All three ids must exist in the inflated layout. The adapter, click listeners and layout
        // code below use these fields without null checks.
        viewPager = findViewById(R.id.photo_iv_viewpager);
        btnLeft = findViewById(R.id.btn_left);
        btnRight = findViewById(R.id.btn_right);

        viewPager.setAdapter(new DualPhotoPagerAdapter(viewPager));
        // With a limit of 2, both pages are kept alive beside the current one.
        viewPager.setOffscreenPageLimit(2);

        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Keeps the buttons' enabled state and alpha in step with the selected page.
                updateLeftRightBtnState(position);
            }
        });

        btnLeft.setOnClickListener(v -> {
            int currentItem = viewPager.getCurrentItem();
            // Steps back one page and does nothing on page 0.
            if (currentItem > 0) {
                viewPager.setCurrentItem(currentItem - 1, true);
            }
        });

        btnRight.setOnClickListener(v -> {
            int currentItem = viewPager.getCurrentItem();
            // Steps forward only from page 0, so the buttons treat the pager as holding just pages
            // 0 and 1.
            if (currentItem < 1) {
                viewPager.setCurrentItem(currentItem + 1, true);
            }
        });

        // Applies the size and margins for the orientation that is current when inflation
        // finishes.
        updateButtonLayout();
    }

    public void registerRxBus() {
        // Events are observed on the main thread because they change view visibility. The
        // isPortrait check drops portrait-bar events while in landscape.
        addSubscribe(RxBus.getDefault().toObservable(PlayerEventCtrlBarTopPortraitVisibility.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(playerEventCtrlBarTopPortraitVisibility -> {
                    if (isDualBitmap() && ScreenUtils.isPortrait()) {
                        btnLeft.setVisibility(playerEventCtrlBarTopPortraitVisibility.visibility);
                        btnRight.setVisibility(playerEventCtrlBarTopPortraitVisibility.visibility);
                    }
                }));

        addSubscribe(RxBus.getDefault().toObservable(PlayerEventCtrlBarTopLandVisibility.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(playerEventCtrlBarTopLandVisibility -> {
                    // The landscape-bar events are mirrored only in landscape and only for a dual
                    // bitmap, so the buttons follow whichever bar is active.
                    if (isDualBitmap() && ScreenUtils.isLandscape()) {
                        btnLeft.setVisibility(playerEventCtrlBarTopLandVisibility.visibility);
                        btnRight.setVisibility(playerEventCtrlBarTopLandVisibility.visibility);
                    }
                }));
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        // Only VISIBLE is forwarded to the buttons. Hiding the container hides them as children
        // but leaves their own state alone. Showing it overrides any GONE or INVISIBLE they got
        // from a bus event.
        if (visibility == VISIBLE) {
            btnLeft.setVisibility(visibility);
            btnRight.setVisibility(visibility);
        }
    }

    public void unregisterRxBus() {
        if (mCompositeDisposable != null) {
            // clear disposes both bus subscriptions but leaves the composite reusable for the next
            // registerRxBus.
            mCompositeDisposable.clear();
        }
    }

    public void updateButtonLayout() {
        // Portrait uses dp_80 buttons with a dp_23 margin, and landscape uses dp_150 with dp_168.
        // The left button gets a left margin and the right button a right margin.
        boolean isPortrait = Configuration.ORIENTATION_PORTRAIT == getResources().getConfiguration().orientation;
        int buttonSize = (int) getContext().getResources().getDimension(isPortrait ? R.dimen.dp_80 : R.dimen.dp_150);
        int margin = (int) getContext().getResources().getDimension(isPortrait ? R.dimen.dp_23 : R.dimen.dp_168);

        FrameLayout.LayoutParams llParamsLeft = (FrameLayout.LayoutParams) btnLeft.getLayoutParams();
        llParamsLeft.width = buttonSize;
        llParamsLeft.height = buttonSize;
        llParamsLeft.leftMargin = margin;
        // The mutated params are set back so that the view requests a new layout.
        btnLeft.setLayoutParams(llParamsLeft);

        FrameLayout.LayoutParams llParamsRight = (FrameLayout.LayoutParams) btnRight.getLayoutParams();
        llParamsRight.width = buttonSize;
        llParamsRight.height = buttonSize;
        llParamsRight.rightMargin = margin;
        btnRight.setLayoutParams(llParamsRight);
    }

    public void updateLeftRightBtnState(int position) {
        // On page 0 the left button is disabled at alpha 0.3 and the right one is enabled at 1.
        // Page 1 reverses this, and any other position enables both.
        btnLeft.setEnabled(position != 0);
        btnRight.setEnabled(position != 1);

        btnLeft.setAlpha(position == 0 ? 0.3f : 1f);
        btnRight.setAlpha(position == 1 ? 0.3f : 1f);
    }

}
