/*
 * Makes a picked employee the executor of a sub-task by copying their id, name, job title and
 * organization unit. It then redraws that row and asks the fragment to check the send-all
 * visibility again.
 */
package vn.cyretro.taskgov.ui.task

import vn.cyretro.taskgov.entity.member.EmployeeEntity
import vn.cyretro.taskgov.entity.task.TaskDetailEntity

class ExecutorSelectedCallback(
    private val entity: TaskDetailEntity?, private val fragment: TaskDetailFragment
) : (EmployeeEntity) -> Unit {
    override fun invoke(employee: EmployeeEntity) {
        entity?.executorID = employee.userID
        entity?.executorName = employee.fullName
        entity?.executorPosition = employee.jobTitleName
        entity?.executorOrganizationUnitName = employee.organizationUnitName
        fragment.subTaskAdapter.notifyItemChanged(entity)
        fragment.checkVisbileSendAll()
    }
}
