/*
 * Stateless helpers that connect task screens to permission checks, dialogs and server calls.
 * checkAssigner sets a view's visibility or enabled state from the cached user's authorizedPerson.
 * selectDueDate and selectImplementer do nothing unless the item is non-null and
 * PermissionBusiness allows the edit. When it does, they show a dialog on the given
 * FragmentManager, and the dialog's callback sends the change through ServiceBusiness before
 * handing the result to the consumer. The try blocks cover only building and showing the dialogs;
 * the callbacks run later, outside them.
 */
package vn.cyretro.taskgov.business

import android.view.View
import androidx.fragment.app.FragmentManager
import vn.cyretro.taskgov.customview.calendar.ESelectDateType
import vn.cyretro.taskgov.customview.calendar.FormDateDialog
import vn.cyretro.taskgov.customview.calendar.RangeDateTimeEntity
import vn.cyretro.taskgov.customview.dialog.ChooseEmployeeDialog
import vn.cyretro.taskgov.entity.member.EmployeeEntity
import vn.cyretro.taskgov.entity.task.TaskDetailEntity
import vn.cyretro.taskgov.entity.task.param.SaveExecutorParam
import vn.cyretro.taskgov.entity.task.param.UpdateEndDateParam
import vn.cyretro.taskgov.utils.GovCommon

object UIBusiness {

    /**
     * Only the cached authorizedPerson decides the outcome. Null or empty gives GONE, or a
     * disabled view when isShowAssigner is false; anything else gives VISIBLE, or an enabled view.
     * In the second mode visibility is left as it is.
     */
    fun checkAssigner(
        view: View,
        userId: String?,
        executorId: String? = null,
        isShowAssigner: Boolean = true,
    ) {
        if (isShowAssigner)
            view.visibility = if (GovCommon.cacheUser.authorizedPerson.isNullOrEmpty()) {
                View.GONE
            } else {
                View.VISIBLE
            }
        else
            view.isEnabled = !GovCommon.cacheUser.authorizedPerson.isNullOrEmpty()
    }

    fun selectDueDate(
        item: TaskDetailEntity?,
        childFragmentManager: FragmentManager,
        consumer: (item: TaskDetailEntity) -> Unit,
    ) {
        try {
            if (item != null)
                if (PermissionBusiness.hasDueDate(item)) {
                    // An item without a timeRange opens the dialog on an empty
                    // RangeDateTimeEntity; the chosen range is written back onto the same item
                    // object.
                    FormDateDialog().setCurrentTimeSelected(item.timeRange ?: RangeDateTimeEntity())
                        .setConsumer { entity, dateType ->
                            item.timeRange = entity
                            // A single-date pick clears startDate, so isSelectStartTime becomes
                            // false. The flag is later tested against both true and 1 when
                            // building the update.
                            if (dateType == ESelectDateType.SINGLE_DATE)
                                item.startDate = null
                            item.isSelectStartTime = item.startDate != null
                            ServiceBusiness.updateEndDate(
                                UpdateEndDateParam(
                                    item.taskID,
                                    item.startDate,
                                    item.endDate,
                                    item.isSelectStartTime == true || item.isSelectStartTime == 1,
                                    true,
                                )
                            )
                            // The consumer gets the same mutated item after the update call, so
                            // the caller sees the new dates without reloading.
                            consumer.invoke(item)
                        }
                        .show(childFragmentManager)
                }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    fun selectImplementer(
        executor: EmployeeEntity? = null,
        item: TaskDetailEntity? = null,
        childFragmentManager: FragmentManager,
        consumer: (item: EmployeeEntity) -> Unit,
    ) {
        try {
            if (item != null)
                if (PermissionBusiness.hasExecutor(item)) {
                    // The current executor, if any, is preselected. An empty selection does
                    // nothing, and only the first chosen employee is saved and passed to the
                    // consumer.
                    ChooseEmployeeDialog(null, false,
                        if (executor != null) arrayListOf(executor) else arrayListOf(),
                        { itemOut ->
                            if (itemOut.isNotEmpty()) {
                                ServiceBusiness.saveExecutor(
                                    SaveExecutorParam(
                                        item.taskID,
                                        itemOut[0].userID
                                    )
                                )
                                consumer.invoke(itemOut[0])
                            }
                        }).show(childFragmentManager)
                }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }
}
