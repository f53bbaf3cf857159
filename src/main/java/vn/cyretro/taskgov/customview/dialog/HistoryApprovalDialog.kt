/*
 * Shows approval history entries in a dialog, at first listing only the first entry. Callers pass
 * the entries through newInstance. initView either shows a no-data message when the list is empty
 * or fills a RecyclerView through a MultiTypeAdapter that renders each ReasonApprovalEntity with
 * HistoryApprovalViewHolder. The adapter is backed by a separate list, so the dialog starts with
 * one row, and the "more" label expands that list in place to every entry. Exceptions thrown while
 * binding are passed to GovCommon.handleException.
 */
package vn.cyretro.taskgov.customview.dialog

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.MultiTypeAdapter
import vn.cyretro.taskgov.R
import vn.cyretro.taskgov.base.fragment.BaseDialogFragment
import vn.cyretro.taskgov.entity.task.ReasonApprovalEntity
import vn.cyretro.taskgov.utils.GovCommon
import vn.cyretro.taskgov.viewholder.HistoryApprovalViewHolder

class HistoryApprovalDialog : BaseDialogFragment() {
    var adapter = MultiTypeAdapter()
    /**
     * Defaults to an empty list, so a dialog built without newInstance shows the no-data state.
     */
    var items = ArrayList<ReasonApprovalEntity>()
    override fun getLayoutId(): Int {
        return R.layout.dialog_history_approval
    }

    override fun getLayoutWidth(): Int {
        // The width is the screen width minus dimen_20, a smaller margin than the dimen_52 that
        // DialogMessage uses.
        return GovCommon.getScreenWidth(requireContext()) - resources.getDimensionPixelOffset(R.dimen.dimen_20)
    }

    companion object {
        fun newInstance(items: ArrayList<ReasonApprovalEntity>): HistoryApprovalDialog {
            val dialog = HistoryApprovalDialog()
            dialog.items = items
            return dialog
        }
    }

    override fun initView(view: View) {
        try {
            val lnContent = view.findViewById<LinearLayout>(R.id.lnContent)
            val tvNoData = view.findViewById<TextView>(R.id.tvNoData)
            if (items.isNotEmpty()) {
                tvNoData.visibility = View.GONE
                lnContent.visibility = View.VISIBLE
                // The adapter works on this separate list instead of items. It can start with one
                // entry and later be refilled with all of them without changing the source list.
                val list = ArrayList<ReasonApprovalEntity>()
                list.add(items[0])
                val rvData = view.findViewById<RecyclerView>(R.id.rvData)
                val ivCancel = view.findViewById<AppCompatImageView>(R.id.ivCancel)
                val tvMore = view.findViewById<AppCompatTextView>(R.id.tvMore)
                ivCancel.setOnClickListener {
                    dismissAllowingStateLoss()
                }
                rvData.layoutManager = LinearLayoutManager(context)
                rvData.setHasFixedSize(true)
                adapter.register(ReasonApprovalEntity::class.java, HistoryApprovalViewHolder())
                adapter.items = list
                rvData.adapter = adapter
                // The label shows how many entries are hidden. With 4 items it reads the "more"
                // string, a space, then "(3)".
                if (items.size > 1) {
                    tvMore.visibility = View.VISIBLE
                    val s = String.format(
                        "%s %s",
                        getString(R.string.more),
                        "(${items.size - 1})"
                    )
                    tvMore.text = s
                } else {
                    // INVISIBLE rather than GONE, so the label keeps its space in the layout.
                    tvMore.visibility = View.INVISIBLE
                }
                // Expanding replaces the one-row list with all items and refreshes the whole
                // adapter. The label is then hidden so it cannot be tapped again.
                tvMore.setOnClickListener {
                    list.clear()
                    list.addAll(items)
                    adapter.notifyDataSetChanged()
                    tvMore.visibility = View.INVISIBLE
                }
            } else {
                tvNoData.visibility = View.VISIBLE
                lnContent.visibility = View.GONE
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }
}
