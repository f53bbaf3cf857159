/*
 * Binds AuthorizedPersonEntity items into item_employee rows for a MultiType adapter.
 * onCreateViewHolder inflates the row, Holder.bindData fills avatar, name, position and a
 * selection check from the entity, and onBindViewHolder then wires a row click that hands the
 * bound item to the optional consumer.
 */
package vn.cyretro.taskgov.viewholder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.drakeet.multitype.ItemViewBinder

import vn.cyretro.taskgov.R
import vn.cyretro.taskgov.customview.avatars.AvatarView
import vn.cyretro.taskgov.entity.login.AuthorizedPersonEntity
import vn.cyretro.taskgov.utils.GovCommon

class AuthorizedPersonViewHolder(val consumer: ((AuthorizedPersonEntity) -> Unit)? = null) :
    ItemViewBinder<AuthorizedPersonEntity, AuthorizedPersonViewHolder.Holder>() {

    override fun onBindViewHolder(holder: Holder, item: AuthorizedPersonEntity) {
        try {
            holder.bindData(item)
            // Set on every bind so a recycled row always reports the item it currently shows; with
            // no consumer a click does nothing.
            holder.itemView.setOnClickListener {
                consumer?.invoke(item)
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): Holder {
        val view = inflater.inflate(R.layout.item_employee, parent, false)
        return Holder(view)
    }

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindData(item: AuthorizedPersonEntity) {
            itemView.apply {
                // The avatar first gets the creator's name with a gray text color, then the
                // creator ID through the chained call.
                findViewById<AvatarView>(R.id.ivAvatar).setTextAvatar(
                    item.createUserName,
                    ContextCompat.getColor(context, R.color.textGray)
                )
                    .setAvatarFromId(
                        item.createUserID
                    )
                findViewById<AppCompatTextView>(R.id.tvName).text = item.createUserName ?: ""
                // With title empty the unit is shown, with unit empty the title; both present
                // gives "Manager - Finance" for title Manager and unit Finance, and both empty
                // yields an empty string.
                if (item.createJobTitleName.isNullOrEmpty()) {
                    findViewById<AppCompatTextView>(R.id.tvPosition).text =
                        item.createOrganizationUnitName ?: ""
                } else if (item.createOrganizationUnitName.isNullOrEmpty()) {
                    findViewById<AppCompatTextView>(R.id.tvPosition).text =
                        item.createJobTitleName ?: ""
                } else {
                    findViewById<AppCompatTextView>(R.id.tvPosition).text =
                        String.format(
                            "%s - %s",
                            item.createJobTitleName ?: "",
                            item.createOrganizationUnitName ?: ""
                        )
                }
                // GONE takes the check out of the layout for unselected rows.
                findViewById<AppCompatImageView>(R.id.ivSelected).visibility =
                    if (item.isItemSelected) View.VISIBLE else View.GONE
            }
        }
    }
}
