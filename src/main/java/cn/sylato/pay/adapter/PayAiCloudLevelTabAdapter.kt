/*
 * Shows PayAiCloudProductItem plans in a BaseQuickAdapter list. Each row is inflated from
 * pay_item_ai_cloud_product and shows the day count, the amount with its currency, and an
 * auto-renew or one-time label. A row's selected state copies item.isSelect, so the caller moves
 * the highlight by changing isSelect and redrawing. A tap only passes the item to onClick.
 */
package cn.sylato.pay.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import cn.sylato.pay.R
import cn.sylato.pay.data.PayAiCloudProductItem
import com.chad.library.adapter4.BaseQuickAdapter
import com.chad.library.adapter4.viewholder.QuickViewHolder

/**
 * The plans of the level picked on the AI cloud page: length, price and whether it renews; a tap
 * hands the plan to onClick.
 */
class PayAiCloudLevelTabAdapter(private val onClick: (PayAiCloudProductItem) -> Unit) :
    BaseQuickAdapter<PayAiCloudProductItem, QuickViewHolder>() {

    override fun onCreateViewHolder(context: Context, parent: ViewGroup, viewType: Int): QuickViewHolder {
        return QuickViewHolder(LayoutInflater.from(context).inflate(R.layout.pay_item_ai_cloud_product, parent, false))
    }

    override fun onBindViewHolder(holder: QuickViewHolder, position: Int, item: PayAiCloudProductItem?) {
        // A null item returns at once and leaves the recycled row's views untouched.
        if (item == null) return
        val context = holder.itemView.context
        holder.setText(R.id.product_days, context.getString(R.string.pay_product_days, item.days))
        // Amount and currency are joined by one space, for example amount 9.99 and currency USD
        // give "9.99 USD".
        holder.setText(R.id.product_price, "${item.productDetail.amount} ${item.productDetail.currency}")
        holder.setText(
            R.id.product_kind,
            if (item.productDetail.is_subscription) R.string.pay_product_auto_renew else R.string.pay_product_one_time
        )
        holder.itemView.isSelected = item.isSelect
        holder.itemView.setOnClickListener { onClick(item) }
    }
}
