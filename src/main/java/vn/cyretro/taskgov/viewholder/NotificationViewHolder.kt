/*
 * Binds notification entities into rows of a multi-type RecyclerView list, one row per
 * NotificationEntity. The binder inflates each row, and its Holder fills the row with the sender
 * avatar, the HTML content and a relative time. The row background reflects the entity's isView
 * flag. Tapping an unread row marks the entity read in place, repaints it, and passes the entity,
 * whether this tap changed it, and the row's adapter position to the consumer callback.
 */
package vn.cyretro.taskgov.viewholder

import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder
import vn.cyretro.taskgov.R
import vn.cyretro.taskgov.customview.avatars.AvatarView
import vn.cyretro.taskgov.entity.notification.NotificationEntity
import vn.cyretro.taskgov.utils.DateTimeUtil
import vn.cyretro.taskgov.utils.GovCommon

/**
 * The consumer receives the tapped entity, true only when that tap turned it from unread to read,
 * and the adapter position.
 */
class NotificationViewHolder(
    private val consumer: (NotificationEntity, Boolean, Int) -> Unit
) : ItemViewBinder<NotificationEntity, NotificationViewHolder.Holder>() {

    override fun onBindViewHolder(holder: Holder, item: NotificationEntity) {
        try {
            holder.bindData(item, consumer)
        } catch (e: Exception) {
            // Any exception during binding is passed to GovCommon.handleException instead of being
            // thrown to RecyclerView.
            GovCommon.handleException(e)
        }
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): Holder {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        return Holder(inflater.inflate(R.layout.item_notification, parent, false))
    }

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private fun setBackgroundView(item: NotificationEntity) {
            //nếu đã xem thì background trông sẽ trong suốt
            if (item.isView == true) {
                // resolveAttribute with resolveRefs true yields the theme's ripple drawable id in
                // resourceId.
                val outValue = TypedValue()
                itemView.context.theme.resolveAttribute(
                    android.R.attr.selectableItemBackground, outValue, true
                )
                itemView.findViewById<RelativeLayout>(R.id.rlNewFeedNotifyContainer)
                    .setBackgroundResource(outValue.resourceId)
            } else {
                //nếu chưa xem
                itemView.findViewById<RelativeLayout>(R.id.rlNewFeedNotifyContainer)
                    .setBackgroundResource(R.drawable.bg_notify_selector)
            }
        }

        fun bindData(item: NotificationEntity, consumer: (NotificationEntity, Boolean, Int) -> Unit) {
            try {
                itemView.apply {
                    val label = item.mExtraData?.senderName
                    //Hiển thị ảnh avatar
                    findViewById<AvatarView>(R.id.ivAvatar)
                        .setTextAvatar(label, ContextCompat.getColor(context, R.color.textGray))
                        .setAvatarFromId(item.mExtraData?.senderID)

                    //Nội dung notification
                    val content = item.notificationTextVN
                    findViewById<TextView>(R.id.tvNotificationContent).text =
                        HtmlCompat.fromHtml(content ?: "", 0)

                    //Thời gian hiển thị
                    findViewById<TextView>(R.id.tvDateCreated).text = DateTimeUtil.getTimeAgoLabelForNotification(context, item.createdDate)

                    //đã đọc chưa
                    setBackgroundView(item)
                    //bắt sự kiện click vào từng notify
                    setOnClickListener {
                        var isRead = false
                        // Only an explicit false counts as unread; a null isView leaves the row
                        // unchanged and reports isRead as false.
                        if (item.isView == false) {
                            //Sau khi xem notification đổi màu view đã xem
                            item.isView = true
                            isRead = true
                            setBackgroundView(item)
                        }
                        // adapterPosition is read at click time, so it reflects the row's current
                        // position.
                        consumer.invoke(item, isRead, adapterPosition)
                    }
                }
            } catch (e: Exception) {
                GovCommon.handleException(e)
            }
        }
    }
}
