/*
 * Shows the messages screen: a two-page pager of system notifications and device activities, tab
 * labels that switch pages, indicators that follow the selected page, and a title-bar action that
 * asks the view model to mark every message read. All wiring is done in initData, after the base
 * class's own initData runs.
 */
package cn.sylato.home.activity;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.eldania.uboxpro.databinding.ActivityMessageListBinding;

import cn.sylato.home.R;
import cn.sylato.home.fragment.DeviceActivitiesFragment;
import cn.sylato.home.fragment.SystemNotificationsFragment;
import cn.sylato.home.viewmodel.MessageListViewModel;
import cn.sylato.mvvm.base.BaseActivity;

/**
 * The messages page that the device list's message button opens: two tab pages, the system
 * notifications and the device activities, and "mark all read" in the title bar.
 */
public class MessageListActivity extends BaseActivity<ActivityMessageListBinding, MessageListViewModel> {

    @Override
    public int initContentView(Bundle savedInstanceState) {
        return R.layout.activity_message_list;
    }

    @Override
    public int initVariableId() {
        return 18;
    }

    @Override
    public void initData() {
        super.initData();
        binding.detailTitle.title.setText(R.string.home_messages);
        binding.detailTitle.back.setOnClickListener(v -> finish());
        binding.detailTitle.rightTv.setText(R.string.home_mark_all_read);
        binding.detailTitle.rightTv.setVisibility(View.VISIBLE);
        binding.detailTitle.rightTv.setOnClickListener(v -> viewModel.markAllMessagesRead());

        // Each call makes a new fragment. Position 0 is the system notifications page and any
        // other position is the device activities page. getItemCount limits the positions to 0 and
        // 1.
        binding.messagePager.setAdapter(new FragmentStateAdapter(this) {
            @NonNull
            @Override
            public Fragment createFragment(int position) {
                return position == 0 ? new SystemNotificationsFragment() : new DeviceActivitiesFragment();
            }

            @Override
            public int getItemCount() {
                return 2;
            }
        });
        // Keeps the two indicators in step with the current page, whether it changed by swipe or
        // by tab click. INVISIBLE rather than GONE keeps the hidden indicator's space, so the tabs
        // do not shift.
        binding.messagePager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                binding.systemTabIndicator.setVisibility(position == 0 ? View.VISIBLE : View.INVISIBLE);
                binding.activitiesTabIndicator.setVisibility(position == 1 ? View.VISIBLE : View.INVISIBLE);
            }
        });
        // Tab clicks only move the pager; the indicators are updated by the callback above when
        // the page changes.
        binding.systemNotificationsTab.setOnClickListener(v -> binding.messagePager.setCurrentItem(0));
        binding.deviceActivitiesTab.setOnClickListener(v -> binding.messagePager.setCurrentItem(1));
    }
}
