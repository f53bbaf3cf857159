/*
 * Tab positions in the bar; ADD_INDEX marks the add tab.
 */
package vn.cyretro.taskgov.customview.bottomnavigation

enum class ETabSelect (val code: Int) {
    TASK_INDEX(0),
    APPROVE_INDEX(1),
    ADD_INDEX(2),
    REPORT_INDEX(3),
    NOTIFY_INDEX(4);
}
