/*
 * Shows the system-notification page of a message list: the adapter gets three callbacks (open the
 * friend list, open an announcement link, mark an item read). The page's own view model feeds
 * items, calendar markers and wait-dialog state through flows collected for the view's lifetime.
 * An activity-scoped view model sends the mark-all-read signal. Loading runs through base-class
 * hooks and a scroll-paging listener.
 */
package cn.sylato.home.fragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import cn.sylato.home.adapter.SystemNotificationsAdapter
import cn.sylato.home.model.SystemNotificationItem
import cn.sylato.home.viewmodel.MessageListViewModel
import cn.sylato.home.viewmodel.SystemNotificationsViewModel
import cn.sylato.manager.UserManager
import cn.sylato.my.friend.MyFriendActivity
import cn.sylato.pay.activity.WebActivity
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class SystemNotificationsFragment : MessageListPageFragment<SystemNotificationsViewModel>() {
    /**
     * Scoped to the activity so a mark-all event sent there reaches this page; lazy because
     * requireActivity only works once attached.
     */
    private val activityViewModel: MessageListViewModel by lazy {
        ViewModelProvider(requireActivity()).get(MessageListViewModel::class.java)
    }

    private val notificationAdapter = SystemNotificationsAdapter(
        {
            startActivity(Intent(requireContext(), MyFriendActivity::class.java))
        },
        { notification ->
            notification.item.announcement?.url
                ?.takeIf { it.isNotBlank() }
                ?.let { url ->
                    val appendedUrl = Uri.parse(url)
                        .buildUpon()
                        .appendQueryParameter("token", UserManager.getInstance().user?.userToken ?: "")
                        .build()
                        .toString()
                    val intent = Intent(requireContext(), WebActivity::class.java)
                    intent.putExtra("url", appendedUrl)
                    intent.putExtra("title", notification.item.title)
                    startActivity(intent)
                }
        },
        ::markSystemNotificationRead
    )

    override fun initViewModel(): SystemNotificationsViewModel =
        ViewModelProvider(this).get(SystemNotificationsViewModel::class.java)

    private fun initViewObserve() {
        // Collecting in the view lifecycle scope stops updates once the view is destroyed, so
        // binding is never touched afterwards.
        viewModel.systemNotificationItemsFlow.onEach { items ->
            notificationAdapter.submitList(items)
            // An empty list hides the list and shows the empty placeholder instead.
            binding.messageListRv.visibility =
                if (items.isEmpty()) View.GONE else View.VISIBLE
            binding.emptyMessageLl.visibility =
                if (items.isEmpty()) View.VISIBLE else View.GONE
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        viewModel.calendarSchemesFlow.onEach(::updateCalendarSchemeDates).launchIn(viewLifecycleOwner.lifecycleScope)

        viewModel.waitDialogFlow.onEach { if (it) showWaitDialog() else dismissWaitDialog() }
            .launchIn(viewLifecycleOwner.lifecycleScope)

        activityViewModel.markAllMessagesReadFlow.onEach {
            notificationAdapter.markAllItemsRead()
        }.launchIn(viewLifecycleOwner.lifecycleScope)
    }

    /**
     * 标记通知已读，回调中更新本地列表状态
     */
    fun markSystemNotificationRead(item: SystemNotificationItem) {
        viewModel.markMessageRead(item) {
            // The local row changes only when the view model runs this callback.
            notificationAdapter.markItemRead(item)
        }
    }

    override fun loadCalendarFlags(year: Int, month: Int) {
        viewModel.getCalendarFlagV2(year, month)
    }

    override fun loadMessages(startTime: Long) {
        viewModel.loadSystemNotifications(startTime)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.messageListRv.layoutManager =
            LinearLayoutManager(requireContext())
        binding.messageListRv.adapter = notificationAdapter
        // Scrolling near the end asks the view model for the next page.
        binding.messageListRv.addOnScrollListener(pageScrollListener {
            viewModel.loadNextSystemNotifications()
        })
        // Observers start after the adapter is attached, so the first list lands in it.
        initViewObserve()
    }
}
