/*
 * Opens the keyboard on the name field of the last sub-task row.
 */
package vn.cyretro.taskgov.ui.task

import android.widget.EditText

import androidx.recyclerview.widget.RecyclerView

import vn.cyretro.taskgov.R
import vn.cyretro.taskgov.utils.keyboard.KeyboardUtils

class FocusLastSubTaskName(private val fragment: TaskDetailFragment) : () -> Unit {
    override fun invoke() {
        // The last row is looked up at adapter position itemCount - 1. If that row has no bound
        // view holder or no name field, the chain yields null and nothing happens.
        fragment.requireView().findViewById<RecyclerView>(R.id.rvSubTask)
            .findViewHolderForAdapterPosition(fragment.subTaskAdapter.itemCount - 1)
            ?.itemView
            ?.findViewById<EditText>(R.id.edtSubTaskName)
            ?.let { KeyboardUtils.showKeyboardWithEditText(it) }
    }
}
