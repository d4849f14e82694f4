/*
 * Lists the one-time orders from the view model the activity shares. Each row's pay and cancel
 * taps call that view model. Every emission of the single-purchase flow replaces the adapter's
 * whole list and toggles the empty label.
 */
package cn.sylato.pay.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.sylato.base.BaseSingleFragment
import cn.sylato.pay.R
import cn.sylato.pay.adapter.PayHistorySinglePurchaseAdapter
import cn.sylato.pay.viewmodel.PayHistoryViewModelV2
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * 购买记录 - 单次购买：the page's one-time orders, with pay and cancel handed to the page's
 * view model.
 */
class PayHistorySinglePurchaseFragment : BaseSingleFragment() {

    /**
     * Scoped to the activity, so sibling fragments get the same instance. It is lazy, so the first
     * use must come after the fragment is attached.
     */
    private val viewModel by lazy {
        ViewModelProvider(requireActivity()).get(PayHistoryViewModelV2::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.pay_fragment_history_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The first flag is false only when the view model's service-type filter equals
        // "cardflow".
        val adapter = PayHistorySinglePurchaseAdapter(
            viewModel.filterServiceType != "cardflow",
            makePaymentClick = { viewModel.doMakePayment(it) },
            cancelOrderClick = { viewModel.cancelOrder(it) }
        )
        val list = view.findViewById<RecyclerView>(R.id.order_list)
        val empty = view.findViewById<TextView>(R.id.order_empty)
        list.layoutManager = LinearLayoutManager(requireContext())
        list.adapter = adapter
        // The collector runs in the view's lifecycle scope and stops when the view is destroyed. A
        // new view starts a new collector. notifyDataSetChanged redraws every row because the
        // whole list is swapped; the empty label shows only for an empty list.
        viewModel.singlePurchaseOrdersFlow.onEach {
            adapter.items = it
            adapter.notifyDataSetChanged()
            empty.visibility = if (it.isEmpty()) View.VISIBLE else View.GONE
        }.launchIn(viewLifecycleOwner.lifecycleScope)
    }
}
