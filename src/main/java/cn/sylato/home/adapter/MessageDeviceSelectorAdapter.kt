/*
 * Backs a device picker list in which a null entry stands for the "all" option, shown with the
 * pay_cloud_all string. The selection is fixed at construction, and getView highlights the one row
 * that matches it.
 */
package cn.sylato.home.adapter

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import cn.sylato.home.R
import com.cysatec.Device

class MessageDeviceSelectorAdapter(
    private val context: Context,
    private val devices: List<Device?>,
    private val selectedUid: String?
) : BaseAdapter() {

    override fun getCount(): Int = devices.size

    override fun getItem(position: Int): Device? = devices[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Reuses the recycled row when one is given and inflates a new one otherwise.
        val view = convertView ?: LayoutInflater.from(context)
            .inflate(R.layout.item_list_device_sel, parent, false)
        val label = view.findViewById<TextView>(R.id.id_tv)
        val item = getItem(position)
        // Forces left-to-right layout and left alignment whatever the locale's text direction.
        view.layoutDirection = View.LAYOUT_DIRECTION_LTR
        label.gravity = Gravity.LEFT or Gravity.CENTER_VERTICAL
        label.text = item?.deviceInfo?.nickName ?: context.getString(R.string.pay_cloud_all)
        // A null row is selected only when selectedUid is null; a device row is selected when its
        // uid equals selectedUid, so a null selectedUid highlights just the "all" row.
        val isSelected = (item == null && selectedUid == null) || (item != null && item.uid == selectedUid)
        label.setBackgroundResource(
            if (isSelected) R.color.skin_color_dialog_item_select_blue_1a00c2f3
            else android.R.color.transparent
        )
        return view
    }
}
