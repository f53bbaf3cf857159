/*
 * The gap is two dp, converted to pixels once when the decorator is built.
 */
package vn.cyretro.tms.viewcontroller.main.tasks.taskdetails.childtaskproportion

import android.content.Context
import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import vn.cyretro.taskgov.utils.GovCommon

/**
 * A small gap after every cell of the proportion bar but the last.
 */
class ItemDecorator(context: Context) : RecyclerView.ItemDecoration() {

    private val space = GovCommon.convertDpToPx(2f, context)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val count = parent.adapter?.itemCount ?: 0
        // A view being removed has position -1 and gets no gap. For example, with three cells,
        // only positions 0 and 1 get one.
        if (position in 0 until count - 1) {
            outRect.right = space
        }
    }
}
