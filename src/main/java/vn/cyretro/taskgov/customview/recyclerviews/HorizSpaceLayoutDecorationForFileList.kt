package vn.cyretro.taskgov.customview.recyclerviews

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import vn.cyretro.taskgov.R

/**
 * Spaces the files of a horizontal list apart: every file but the first gets a gap on its left.
 */
class HorizSpaceLayoutDecorationForFileList(context: Context) : RecyclerView.ItemDecoration() {
    private val space = context.resources.getDimensionPixelSize(R.dimen.dimen_8)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (parent.getChildAdapterPosition(view) > 0) outRect.left = space
    }
}
