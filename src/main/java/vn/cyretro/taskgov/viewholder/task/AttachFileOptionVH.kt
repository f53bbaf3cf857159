/*
 * Binds MoreModel entries as icon-and-text rows and hands the tapped entry to the optional
 * consumer. With no consumer set, taps do nothing.
 */
package vn.cyretro.taskgov.viewholder.task

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.drakeet.multitype.ItemViewBinder
import com.suke.widget.SwitchButton
import vn.cyretro.taskgov.R
import vn.cyretro.taskgov.entity.MoreModel
import vn.cyretro.taskgov.utils.GovCommon.handleException

class AttachFileOptionVH(
    private val context: Context,
    val consumer: ((MoreModel) -> Unit)? = null
) : ItemViewBinder<MoreModel, AttachFileOptionVH.Holder>() {
    override fun onBindViewHolder(holder: Holder, item: MoreModel) {
        try {
            Glide.with(context).load(item.icon).into(holder.ivIcon)
            holder.tvText.text = item.text
            // The shared icon_with_text_item layout also holds a reminder switch, which is hidden
            // on every bind because these rows have no toggle.
            holder.itemView.findViewById<SwitchButton>(R.id.swRemind).isVisible = false


            holder.itemView.setOnClickListener {
                this.consumer?.invoke(item)
            }
        } catch (e: Exception) {
            handleException(e)
        }

    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): Holder {
        val view: View = inflater.inflate(R.layout.icon_with_text_item, parent, false)
        return Holder(view)
    }

    /**
     * Views are looked up once when the holder is created, so binding does no layout searches for
     * them. The switch is not cached and is found again on each bind.
     */
    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivIcon: AppCompatImageView = itemView.findViewById(R.id.ivIcon)
        val tvText: AppCompatTextView = itemView.findViewById(R.id.tvText)
    }
}
