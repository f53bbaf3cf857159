/*
 * Confirmation handler for a message dialog: accepting calls deleteTask on the fragment's
 * presenter.
 */
package vn.cyretro.taskgov.ui.task

import vn.cyretro.taskgov.customview.dialog.DialogMessage

class DeleteTaskAcceptListener(private val fragment: TaskDetailFragment) :
    DialogMessage.OnClickAccept {
    override fun onClickAccept() {
        fragment.mPresenter.deleteTask()
    }
}
