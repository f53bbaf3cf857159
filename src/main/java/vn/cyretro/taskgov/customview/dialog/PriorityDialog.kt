/*
 * Shows a list of task priorities near the top of the screen and hands the tapped one back through
 * a callback. newInstance stores the current priority and the callback on a fresh instance.
 * initView then copies the cached priority configuration into items, marks the matching entry as
 * selected, and binds the list to a MultiTypeAdapter whose rows call the callback and close the
 * dialog. createDefaultItem gives callers a starting priority without opening the dialog.
 */
package vn.cyretro.taskgov.customview.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import vn.cyretro.taskgov.R
import vn.cyretro.taskgov.base.fragment.BaseDialogFragment
import vn.cyretro.taskgov.entity.ObjectPopup
import vn.cyretro.taskgov.utils.GovCommon
import vn.cyretro.taskgov.viewholder.task.PriorityViewHolder
import com.drakeet.multitype.MultiTypeAdapter

/**
 * Cho phép chọn mức độ ưu tiên
 * @priority: mức độ ưu tiên được chọn
 * @consumer: callback trả về mức độ ưu tiên được chọn sau khi chọn
 * @items: list các mức độ ưu tiên
 */
class PriorityDialog : BaseDialogFragment() {

    /**
     * Current choice; it is compared by code against each row so the matching row starts selected,
     * or the first row starts selected when it is null.
     */
    private var priority: ObjectPopup? = null
    private var consumer: ((ObjectPopup) -> Unit)? = null
    private val adapter = MultiTypeAdapter()
    /**
     * Rows shown by the adapter; this same list object is handed to the adapter, so selection
     * flags set before binding show up in the rows.
     */
    private var items = arrayListOf<Any>()

    companion object {
        fun newInstance(priority: ObjectPopup?, consumer: ((ObjectPopup) -> Unit)? = null): PriorityDialog {
            val priorityDialog = PriorityDialog()
            priorityDialog.priority = priority
            priorityDialog.consumer = consumer
            return priorityDialog
        }

        // Returns the first cached priority when the cache has entries, otherwise a locally built
        // normal-priority item with its own border drawable and no color, so a caller always gets
        // a non-null value even when the cache is null or empty.
        fun createDefaultItem(context: Context): ObjectPopup {
            val priority = GovCommon.cacheConfigPriority
            return if (priority.isNullOrEmpty()) {
                val item = ObjectPopup(context.getString(R.string.normal), null, EPriority.NORMAL.value, false, null, R.drawable.bg_border_priority_normal)
                item
            } else {
                val obj = priority.first()
                ObjectPopup(obj.PriorityName, null, obj.PriorityID, false, obj.PriorityColor, null)
            }
        }
    }

    /**
     * Progress: get data priority
     */
    private fun getDataPriority(): ArrayList<ObjectPopup> {
        val list = arrayListOf<ObjectPopup>()
        // A null cache gives an empty list rather than an error.
        GovCommon.cacheConfigPriority?.forEach {
            list.add(ObjectPopup(it.PriorityName, null, it.PriorityID, false, it.PriorityColor, null))
        }
        return list
    }

    /**
     * Progress: process select priority
     */
    private fun processSelectPriority() {
        try {
            // With no current priority the first row is preselected; when the list is empty,
            // items[0] throws and the exception is handled here, so initView still goes on to bind
            // an empty list.
            if (priority == null) {
                if (items[0] is ObjectPopup) {
                    (items[0] as ObjectPopup).isSelected = true
                }
            } else {
                items.forEach {
                    // Every row whose code equals the current one is marked, so duplicate codes in
                    // the cache would all appear selected.
                    if (it is ObjectPopup && it.code == priority?.code) {
                        it.isSelected = true
                    }
                }
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    override fun beforeCreateView() {
        super.beforeCreateView()
        // gắn dialog top
        dialog?.window?.setGravity(Gravity.TOP or Gravity.CENTER_HORIZONTAL)

        // set margin top dialog
        val attributes = dialog?.window?.attributes
        // With top gravity, y pushes the window down from the top edge, here by 150 dp converted
        // to pixels for this activity.
        attributes?.y = GovCommon.convertDpToPx(150f,mActivity)
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_priority
    }

    override fun getLayoutWidth(): Int {
        // Width is the screen width less one avatar_medium dimension, which leaves that margin
        // shared on both sides of the horizontally centered dialog.
        return GovCommon.getScreenWidth(mActivity) - resources.getDimensionPixelOffset(R.dimen.avatar_medium)
    }

    override fun initView(view: View) {
        try {
            items.addAll(getDataPriority())
            processSelectPriority()
            view.findViewById<RecyclerView>(R.id.rvData).layoutManager =
                LinearLayoutManager(context)
            adapter.register(ObjectPopup::class.java, requireContext().let {
                // Inside this lambda, it is the tapped ObjectPopup, not the context; the callback
                // runs first and then the dialog closes.
                PriorityViewHolder(it) {
                    consumer?.invoke(it)
                    dismissAllowingStateLoss()
                }
            })
            adapter.items = items
            view.findViewById<RecyclerView>(R.id.rvData).adapter = adapter
            view.findViewById<AppCompatImageView>(R.id.ivCancel).setOnClickListener {
                dismissAllowingStateLoss()
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }
}
