package cn.sylato.pay.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import cn.sylato.pay.R

/**
 * One choice of the pay history filter (a service type or an order state): its text, and whether
 * it is the selected one, shown by its background and text colour.
 */
class PayFilterItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs) {

    var isFilterSelected = false
        private set

    init {
        gravity = Gravity.CENTER
        updateSelectState(false)
    }

    fun updateSelectState(selected: Boolean) {
        isFilterSelected = selected
        setBackgroundResource(if (selected) R.drawable.pay_bg_filter_item_selected else R.drawable.pay_bg_filter_item)
        setTextColor(context.getColor(if (selected) R.color.pay_filter_item_selected_text else R.color.pay_filter_item_text))
    }
}
