/*
 * Shows coordinators as a compact row of avatars. Each item's avatar comes from its userID, with a
 * text avatar of its full name in a colour from getRandomColor. The item's position decides
 * whether the row shows the avatar, a "+N" counter or nothing. Every row calls the same
 * no-argument consumer when tapped, whatever it shows.
 */
package vn.cyretro.taskgov.viewholder.task

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder
import vn.cyretro.taskgov.R
import vn.cyretro.taskgov.customview.avatars.AvatarView
import vn.cyretro.taskgov.entity.member.EmployeeEntity
import vn.cyretro.taskgov.utils.GovCommon
import vn.cyretro.taskgov.utils.GovCommon.disableView
import vn.cyretro.taskgov.utils.GovCommon.handleException

class CoordinatorViewHolder(
    val context: Context,
    private val consumer: (() -> Unit)? = null
) : ItemViewBinder<EmployeeEntity, CoordinatorViewHolder.Holder>() {

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onBindViewHolder(holder: Holder, item: EmployeeEntity) {
        try {
            // The position is taken at bind time and decides which view this row shows.
            val position = holder.adapterPosition
            holder.itemView.apply {
                findViewById<AvatarView>(R.id.ivAvatar).setAvatarFromId(item.userID)
                    .setTextAvatar(
                        item.fullName,
                        GovCommon.getRandomColor(context)
                    )

                // The counter is the total count minus the four avatars that are shown. With 7
                // coordinators, the fifth row reads "+3". The text is set on every row but is only
                // visible at position 4.
                findViewById<AppCompatTextView>(R.id.tvMore).text =
                    "+${adapterItems.size - 4}"

                // The first four items show an avatar, the fifth shows the remaining count
                if (position > 4) {
                    // Positions above 4 hide both the avatar and the counter, so only the first
                    // five rows show anything.
                    findViewById<AvatarView>(R.id.ivAvatar).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rlMore).visibility = View.GONE
                } else {
                    findViewById<AvatarView>(R.id.ivAvatar).visibility =
                        if (position < 4) View.VISIBLE else View.GONE

                    findViewById<RelativeLayout>(R.id.rlMore).visibility =
                        if (position >= 4) View.VISIBLE else View.GONE
                }

                setOnClickListener {
                    disableView(it)
                    consumer?.invoke()
                }
            }
        } catch (ex: java.lang.Exception) {
            handleException(ex)
        }
    }

    /**
     * Inflates through the context passed in rather than through the supplied inflater.
     */
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): Holder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_coordinator, parent, false)
        return Holder(view)
    }
}
