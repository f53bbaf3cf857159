/*
 * Handles the result of removing an attached file. On success, the file leaves the file adapter
 * and the fragment also removes it from comments locally. On failure, a generic application error
 * toast is shown.
 */
package vn.cyretro.taskgov.ui.task

import vn.cyretro.taskgov.R
import vn.cyretro.taskgov.entity.files.FileModel

class RemoveFileCallback(
    private val fragment: TaskDetailFragment,
    private val model: FileModel
) : (Boolean) -> Unit {
    override fun invoke(success: Boolean) {
        if (success) {
            fragment.fileAdapter.removeItem(model)
            fragment.findFileInCommentToRemoveLocal(model)
        } else {
            fragment.showToastError(fragment.getString(R.string.ApplicationError))
        }
    }
}
