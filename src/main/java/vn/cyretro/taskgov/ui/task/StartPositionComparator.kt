/*
 * Orders employee entries by startPosition, ascending, with null first. Each element is cast to
 * EmployeeEntity, so any other type throws ClassCastException.
 */
package vn.cyretro.taskgov.ui.task

import java.util.Comparator

import vn.cyretro.taskgov.entity.member.EmployeeEntity

class StartPositionComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int = compareValues(
        (o1 as EmployeeEntity).startPosition, (o2 as EmployeeEntity).startPosition
    )
}
