/*
 * Shows the keyboard on the text field held by a task entity, but only when that field exists and
 * is focusable.
 */
package vn.cyretro.taskgov.ui.task

import vn.cyretro.taskgov.entity.task.TaskDetailEntity
import vn.cyretro.taskgov.utils.keyboard.KeyboardUtils

class ShowEntityKeyboard(private val entity: TaskDetailEntity) : () -> Unit {
    override fun invoke() {
        entity.editText?.takeIf { it.isFocusable }
            ?.let { KeyboardUtils.showKeyboardWithEditText(it) }
    }
}
