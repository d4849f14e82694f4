package cn.sylato.home.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.sylato.base.BaseCommFragment
import cn.sylato.home.R
import cn.sylato.home.viewmodel.MessageListPageViewModel
import com.eldania.uboxpro.databinding.FragmentMessageListPageBinding
import com.haibin.calendarview.Calendar
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * One page of the messages screen: the messages of one day, with the day bar (previous / next
 * day, a dot when the day has messages). The page asks for the day's messages when it is first
 * shown and whenever the day changes, and for the month's message days when the month changes.
 */
abstract class MessageListPageFragment<VM : MessageListPageViewModel> :
    BaseCommFragment<FragmentMessageListPageBinding, VM>() {

    private val selectedDay: java.util.Calendar = java.util.Calendar.getInstance()
    private var messageDays: List<Calendar> = emptyList()
    private var loaded = false

    abstract fun loadCalendarFlags(year: Int, month: Int)

    abstract fun loadMessages(selectedTs: Long)

    override fun initContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): Int =
        R.layout.fragment_message_list_page

    /** The page layout binds no variable. */
    override fun initVariableId(): Int = 0

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.ivDatePrev.setOnClickListener { moveDay(-1) }
        binding.ivDateNext.setOnClickListener { moveDay(1) }
        showSelectedDay()
    }

    override fun onResume() {
        super.onResume()
        if (!loaded) {
            loaded = true
            loadCalendarFlags(selectedDay.get(java.util.Calendar.YEAR), selectedDay.get(java.util.Calendar.MONTH) + 1)
            loadMessagesForSelectedDate()
        }
    }

    /** Days after today have no messages, so next stops at today. */
    private fun moveDay(days: Int) {
        val next = selectedDay.clone() as java.util.Calendar
        next.add(java.util.Calendar.DAY_OF_MONTH, days)
        if (next.timeInMillis > System.currentTimeMillis()) {
            return
        }
        val monthChanged = next.get(java.util.Calendar.MONTH) != selectedDay.get(java.util.Calendar.MONTH)
        selectedDay.timeInMillis = next.timeInMillis
        showSelectedDay()
        if (monthChanged) {
            loadCalendarFlags(selectedDay.get(java.util.Calendar.YEAR), selectedDay.get(java.util.Calendar.MONTH) + 1)
        }
        loadMessagesForSelectedDate()
    }

    private fun showSelectedDay() {
        binding.tvDate.text = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(selectedDay.time)
        val hasMessages = messageDays.any {
            it.year == selectedDay.get(java.util.Calendar.YEAR) &&
                it.month == selectedDay.get(java.util.Calendar.MONTH) + 1 &&
                it.day == selectedDay.get(java.util.Calendar.DAY_OF_MONTH)
        }
        binding.vDateMessageDot.visibility = if (hasMessages) View.VISIBLE else View.INVISIBLE
    }

    fun loadMessagesForSelectedDate() {
        loadMessages(selectedDay.timeInMillis)
    }

    /** The days of the month that have messages; the day bar shows a dot on them. */
    fun updateCalendarSchemeDates(dates: List<Calendar>) {
        messageDays = dates
        showSelectedDay()
    }

    /** Calls onLoadMore when the list is scrolled to its last row. */
    fun pageScrollListener(onLoadMore: () -> Unit): RecyclerView.OnScrollListener =
        object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val manager = recyclerView.layoutManager as? LinearLayoutManager ?: return
                val count = recyclerView.adapter?.itemCount ?: 0
                if (dy > 0 && count > 0 && manager.findLastVisibleItemPosition() >= count - 1) {
                    onLoadMore()
                }
            }
        }
}
