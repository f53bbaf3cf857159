/*
 * Subtask row actions, each carrying a code string identical to its constant name.
 */
package vn.cyretro.taskgov.ui.task

enum class SubTaskActionEnum(val code: String) {
    CLICK_ITEM("CLICK_ITEM"),
    ACTION_IME_DONE("ACTION_IME_DONE"),
    ACTION_LOST_FOCUS("ACTION_LOST_FOCUS"),
    CHOOSE_DUE_DATE("CHOOSE_DUE_DATE"),
    CHANGE_STATUS("CHANGE_STATUS"),
    CHOOSE_IMPLEMENTER("CHOOSE_IMPLEMENTER"),
    SEND_TASK("SEND_TASK"),
    DELETE_TASK("DELETE_TASK")
}
