/*
 * Lists the filter groups for the task and calendar screens, each with a label string resource and
 * a code from 0 to 8, plus a lookup from code back to a group.
 */
package vn.cyretro.taskgov.enums

import vn.cyretro.taskgov.R

// Nhóm các phần lọc với màn hình công việc và lịch
enum class TaskFilterEnum(val text: Int, val code: Int = 0) {
    STATUS(text = R.string.task_status, code = 0),
    TYPE(text = R.string.task_type, code = 1),
    ROLE(text = R.string.task_role, code = 2),
    DEADLINE(text = R.string.task_deadline, code = 3),
    CREATE_DATE(text = R.string.task_create_date, code = 4),
    SEND_APPROVAL_DATE(text = R.string.task_send_approval_date, code = 5),
    TIME(text = R.string.time, code = 6),
    CALENDAR(text = R.string.time_range, code = 7),
    RESOURCE(text = R.string.task_resource, code = 8);

    companion object {
        val DEFAULT = STATUS

        /**
         * Returns STATUS (code 0) for a null or unmatched code such as 9, so a bad code cannot be
         * told apart from a real STATUS selection.
         */
        fun enumOf(code: Int?): TaskFilterEnum {
            for (item in values()) {
                if (code != null && item.code == code) {
                    return item
                }
            }
            return DEFAULT
        }
    }
}
