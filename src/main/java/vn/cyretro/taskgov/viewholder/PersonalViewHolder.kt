/*
 * The binder inflates item_personal into a Holder, which fills in the text, icon and divider from
 * the enum's fields. On each bind the row's click listener is replaced with one that passes the
 * view to GovCommon.disableView and then reports the item.
 */
package vn.cyretro.taskgov.viewholder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder
import kotlinx.android.synthetic.main.item_personal.view.*
import vn.cyretro.taskgov.R
import vn.cyretro.taskgov.enums.PersonalItemEnum
import vn.cyretro.taskgov.utils.GovCommon

/**
 * Binds one PersonalItemEnum row of the personal screen; a tap reports the item.
 */
class PersonalViewHolder(private val itemListener: ItemListener) :
    ItemViewBinder<PersonalItemEnum, PersonalViewHolder.Holder>() {

    override fun onBindViewHolder(holder: Holder, item: PersonalItemEnum) {
        try {
            holder.bindData(item)
            // The listener is replaced on every bind, so a recycled row reports its current item.
            holder.itemView.setOnClickListener {
                GovCommon.disableView(it)
                itemListener.onClick(item)
            }
        } catch (e: Exception) {
            // A failure here is handed to GovCommon.handleException, and the row may stay partly
            // bound.
            GovCommon.handleException(e)
        }
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): Holder {
        return Holder(inflater.inflate(R.layout.item_personal, parent, false))
    }

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindData(item: PersonalItemEnum) {
            itemView.run {
                // item.text is a string resource ID that is resolved here.
                tvContent.text = context.getString(item.text)
                // A null icon hides the image.
                item.icon?.let { ivIcon.setImageResource(it) }
                // Visibility is set on every bind so that a recycled row cannot keep an earlier
                // item's icon state.
                ivIcon.visibility = if (item.icon != null) View.VISIBLE else View.GONE
                vLine.visibility = if (item.haveLine) View.VISIBLE else View.GONE
            }
        }
    }

    interface ItemListener {
        fun onClick(item: PersonalItemEnum)
    }
}
