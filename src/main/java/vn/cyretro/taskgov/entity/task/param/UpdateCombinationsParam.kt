/*
 * Wraps a nullable list of employee entities, null unless set.
 */
package vn.cyretro.taskgov.entity.task.param

import java.util.ArrayList

import vn.cyretro.taskgov.entity.member.EmployeeEntity

data class UpdateCombinationsParam(
    var Combinations: ArrayList<EmployeeEntity>? = null
)
