package vn.cyretro.taskgov.ui.childtaskproportion.proportionObject

import vn.cyretro.taskgov.entity.task.TaskDetailEntity

/**
 * One row of the proportion list. subTask may be null, and itemType says which position the row
 * takes.
 */
data class ProportionItem(
        /**
         * check hober
         */
        var isSelected: Boolean = false,
        /**
         * sub task
         */
        val subTask: TaskDetailEntity?,
        /**
         * proportion type
         */
        val itemType: ProportionEnum,
)
