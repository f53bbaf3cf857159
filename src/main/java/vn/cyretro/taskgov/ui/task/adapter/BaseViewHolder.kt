package vn.cyretro.taskgov.ui.task.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A row that looks up its views once, then binds one entity per call.
 */
abstract class BaseViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {
    init {
        @Suppress("LeakingThis")
        findViewByID(itemView)
    }

    abstract fun findViewByID(itemView: View)

    abstract fun binData(entity: T, position: Int)
}
