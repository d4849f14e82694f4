/*
 * Lists PayOrderItem orders in item_pay_history_single_purchase rows, reading the order id, the
 * amount with currency, and the state from each order's base info. setData swaps the list without
 * notifying, so the caller refreshes the adapter afterwards.
 */
package cn.sylato.pay.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.sylato.pay.R
import cn.sylato.pay.data.PayOrderItem

/** The account's orders on the older pay history page: order number, price and state. */
class ServiceHistoryListAdapter : RecyclerView.Adapter<ServiceHistoryListAdapter.Holder>() {

    private var items: List<PayOrderItem> = emptyList()

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val orderNo: TextView = view.findViewById(R.id.order_no)
        val price: TextView = view.findViewById(R.id.order_price)
        val state: TextView = view.findViewById(R.id.order_state)
    }

    fun setData(data: List<PayOrderItem>) {
        items = data
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_pay_history_single_purchase, parent, false))

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val base = items[position].orderInfo?.order_base_info
        holder.orderNo.text = base?.order_id.orEmpty()
        // When the base info is missing the price is blank. Otherwise amount and currency are
        // joined by a space, for example 30 and CNY give "30 CNY".
        holder.price.text = if (base == null) "" else "${base.order_amount} ${base.order_currency}"
        holder.state.text = base?.state.orEmpty()
    }
}
