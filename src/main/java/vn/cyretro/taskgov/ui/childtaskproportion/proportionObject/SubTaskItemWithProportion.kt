/*
 * Pairs a sub task, which may be null, with a selection flag that the holder can change.
 */
package vn.cyretro.taskgov.ui.childtaskproportion.proportionObject

import vn.cyretro.taskgov.entity.task.TaskDetailEntity

data class SubTaskItemWithProportion(
    /**
     * check hober
     */
    var isSelected: Boolean = false,
    /**
     * sub task
     */
    val subTask: TaskDetailEntity?,
)
