/*
 * Binds ContentCalendarObject entries into swipeable calendar rows for a multitype RecyclerView
 * adapter. Each bind resets the row's recycled view state, fills in the time, title, location,
 * date range and avatar, and wires click handlers that report edits and deletes to mListener. A
 * single ViewBinderHelper, keyed by scheduleID, holds swipe state across rows; swipe opening is
 * allowed only while mIsHasAdminPermission is true. Delayed handler posts let layout-dependent
 * work run after the row is measured.
 */
package vn.cyretro.taskgov.ui.main.calendar.binder.child

import android.os.Handler
import android.text.Layout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver

import androidx.recyclerview.widget.RecyclerView

import com.chauthai.swipereveallayout.ViewBinderHelper
import com.drakeet.multitype.ItemViewBinder

import kotlinx.android.synthetic.main.item_content_calendar.view.*

import vn.cyretro.taskgov.R
import vn.cyretro.taskgov.entity.member.Member
import vn.cyretro.taskgov.utils.DateTimeUtil
import vn.cyretro.taskgov.utils.GovCommon

class ListCalendarContentViewBinder :
    ItemViewBinder<ContentCalendarObject, ListCalendarContentViewBinder.ViewHolder>() {
    /**
     * Must be assigned before any row is clicked, or the lateinit access throws.
     */
    lateinit var mListener: IItemOnClickListener
    /**
     * Read only during binding, so rows already on screen keep their swipe lock until they are
     * bound again.
     */
    var mIsHasAdminPermission = false
    /**
     * Shared by all rows so swipe state survives view recycling and only one row stays open.
     */
    private val mViewBinderHelper = ViewBinderHelper()

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    }

    override fun onBindViewHolder(holder: ViewHolder, item: ContentCalendarObject) {
        try {
            val itemView = holder.itemView
            if (mIsHasAdminPermission) {
                // A null scheduleID becomes the key "null", so all such rows share one swipe
                // state.
                mViewBinderHelper.unlockSwipe(item.scheduleID.toString())
            } else
                mViewBinderHelper.lockSwipe(item.scheduleID.toString())
            mViewBinderHelper.setOpenOnlyOne(true)
            // Binding with the key restores that key's stored swipe state onto the recycled
            // layout; closeLayout then forces it shut, so each bind shows the row closed.
            mViewBinderHelper.bind(
                itemView.srlItem,
                item.scheduleID.toString()
            )
            mViewBinderHelper.closeLayout(item.scheduleID.toString())
            itemView.tvTimeContent.text = item.startTime
            itemView.tvContentItem.text = item.scheduleName
            itemView.tvLocationItem.visibility =
                if (item.location.isNullOrEmpty()) View.GONE else View.VISIBLE
            itemView.tvLocationItem.text = item.location
            // ISO parse (as the edit sheet reads these dates): the offset may be written +07:00.
            val fromDate = DateTimeUtil.getDateFromString(item.fromDate).toDate()
            val toDate = DateTimeUtil.getDateFromString(item.toDate).toDate()
            val fromDateString = DateTimeUtil.convertDateToString(fromDate, "dd/MM/yyyy HH:mm")
            val toDateString = DateTimeUtil.convertDateToString(toDate, "dd/MM/yyyy HH:mm")
            // A result of 1 prints toDate first and -1 prints fromDate first; any other result
            // prints only the end time, e.g. "dd/MM/yyyy 08:00 - 10:00".
            if (GovCommon.compareDate(fromDate, toDate) == 1) {
                itemView.tvTime.text =
                    String.format("%s - %s", toDateString, fromDateString)
            } else if (GovCommon.compareDate(fromDate, toDate) == -1) {
                itemView.tvTime.text =
                    String.format("%s - %s", fromDateString, toDateString)
            } else {
                itemView.tvTime.text = String.format(
                    "%s - %s",
                    fromDateString,
                    DateTimeUtil.convertDateToString(toDate, "HH:mm")
                )
            }

            // Both the avatar text and its colour derive from userID alone, via a Member built
            // with only that field.
            itemView.ivAvatar.setTextAvatar(
                item.userID, GovCommon.getUserAvatarColor(
                    Member(userID = item.userID),
                    itemView.context
                )
            ).setAvatarFromId(item.userID)
            // Recycled views may carry the expanded state of a previous item, so the collapse,
            // arrow angle and action column height are reset here.
            itemView.tvContentItem.maxLines = 2
            itemView.ivNotifyItem.rotation = 0f
            itemView.llEditAndDeleteItem.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            // The no-argument Handler posts to the binding thread's looper; the 200 ms delay lets
            // the relayout happen after the new content is set.
            val handler = Handler()
            handler.postDelayed(
                Runnable {
                    itemView.llEditAndDeleteItem.requestLayout()
                },
                200
            )
            itemView.llEditCalendar.setOnClickListener {
                GovCommon.disableView(it)
                mListener.onEditCalendar(item)
            }
            // Tapping the content area has the same effect as the edit button.
            itemView.lnContentView.setOnClickListener {
                GovCommon.disableView(it)
                mListener.onEditCalendar(item)
            }
            itemView.ivNotifyItem.setOnClickListener {
                GovCommon.disableView(it)
                // Toggles between two lines and unlimited lines, with the arrow flipped 180
                // degrees while expanded.
                if (itemView.tvContentItem.maxLines != Int.MAX_VALUE) {
                    itemView.tvContentItem.maxLines = Int.MAX_VALUE
                } else
                    itemView.tvContentItem.maxLines = 2
                itemView.ivNotifyItem.rotation =
                    if (itemView.tvContentItem.maxLines == Int.MAX_VALUE) 180f else 0f
                // Makes the action column as tall as the content after the next layout pass.
                itemView.llContentItem.viewTreeObserver
                    .addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                        override fun onGlobalLayout() {
                            itemView.llContentItem.viewTreeObserver
                                .removeOnGlobalLayoutListener(this)
                            itemView.llEditAndDeleteItem.layoutParams.height =
                                itemView.llContentItem.height
                        }
                    })
                val handler = Handler()
                handler.postDelayed(
                    Runnable {
                        itemView.llEditAndDeleteItem.requestLayout()
                    },
                    200
                )
            }
            itemView.llDeleteCalendar.setOnClickListener {
                GovCommon.disableView(it)
                // adapterPosition is read at click time, so it reflects moves since binding and
                // can be NO_POSITION if the row was removed.
                mListener.onDeleteCalendar(item, holder.adapterPosition)
            }

            // After 100 ms the TextView normally has a layout; if it is still null the arrow's
            // visibility is left as it was.
            Handler().postDelayed(Runnable {
                val layout: Layout? = itemView.tvContentItem.layout
                if (layout != null) {
                    val lines: Int = layout.lineCount
                    if (lines > 0) {
                        // Check if the last line of text is ellipsized
                        val ellipsisCount: Int = layout.getEllipsisCount(lines - 1)
                        // An ellipsis on the last visible line means the two-line limit cut the
                        // text, so the expand arrow is shown.
                        if (ellipsisCount > 0) {
                            itemView.ivNotifyItem.visibility = View.VISIBLE
                        } else {
                            itemView.ivNotifyItem.visibility = View.GONE
                        }
                    }
                }
            }, 100L)
        } catch (e: Exception) {
            // Any failure, such as an unparsable date, skips the remaining steps and leaves the
            // row partly bound.
            GovCommon.handleException(e)
        }

    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        val view = inflater.inflate(R.layout.item_content_calendar, parent, false)
        return ViewHolder(view)
    }

    /**
     * Callbacks for row actions; delete also receives the adapter position.
     */
    interface IItemOnClickListener {
        fun onEditCalendar(entity: ContentCalendarObject)
        fun onDeleteCalendar(entity: ContentCalendarObject, pos: Int)
    }
}
