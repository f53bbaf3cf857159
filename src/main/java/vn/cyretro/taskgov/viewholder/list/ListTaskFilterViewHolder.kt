/*
 * Binds ListTaskFilterEntity items into filter rows for a MultiType RecyclerView adapter.
 * onCreateViewHolder inflates item_list_task_filter, and Holder looks up its three views once.
 * onBindViewHolder then fills the title from the entity's type resource and the value from its
 * text. A tap on the row disables the tapped view through GovCommon and hands the item to the
 * ItemListener given to the constructor.
 */
package vn.cyretro.taskgov.viewholder.list

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder
import vn.cyretro.taskgov.R
import vn.cyretro.taskgov.entity.list.ListTaskFilterEntity
import vn.cyretro.taskgov.utils.GovCommon

class ListTaskFilterViewHolder : ItemViewBinder<ListTaskFilterEntity, ListTaskFilterViewHolder.Holder> {

    private val mContext: Context
    private val itemListener: ItemListener

    constructor(mContext: Context, itemListener: ItemListener) : super() {
        this.mContext = mContext
        this.itemListener = itemListener
    }

    override fun onBindViewHolder(holder: Holder, item: ListTaskFilterEntity) {
        try {
            // item.type.text is used as a string resource id, so an id that does not exist makes
            // getString throw. The catch below sends that to GovCommon.handleException, and the
            // row stays only partly bound.
            holder.tvTitle.text = mContext.getString(item.type.text)
            holder.tvValue.text = item.text
            holder.lnRoot.setOnClickListener {
                GovCommon.disableView(it)
                itemListener.onClick(item)
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): Holder {
        val view = inflater.inflate(R.layout.item_list_task_filter, parent, false)
        return Holder(view)
    }

    interface ItemListener {
        fun onClick(item: ListTaskFilterEntity)
    }

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val lnRoot : LinearLayout = itemView.findViewById(R.id.lnRoot)
        val tvTitle : AppCompatTextView = itemView.findViewById(R.id.tvTitle)
        val tvValue : AppCompatTextView = itemView.findViewById(R.id.tvValue)
    }
}
