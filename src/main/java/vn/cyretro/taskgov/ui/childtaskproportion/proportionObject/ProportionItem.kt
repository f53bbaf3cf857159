package vn.cyretro.taskgov.ui.childtaskproportion.proportionObject

import vn.cyretro.taskgov.entity.task.TaskDetailEntity

/**
 * One cell of the proportion bar. data may be null, and type says which position the cell
 * takes.
 */
data class ProportionItem(
        /**
         * check hober
         */
        var selected: Boolean = false,
        /**
         * sub task
         */
        val data: TaskDetailEntity? = null,
        /**
         * proportion type
         */
        val type: ProportionEnum,
)
