package vn.cyretro.taskgov.entity.task

import vn.cyretro.taskgov.utils.CommonEnums

/**
 * @Description: Nhắc nhở công việc
 */
data class RemindTask(
    var UserID: String? = null,
    var TaskID: Int? = null,
    var ReminderType: Int? = ERemindType.NONE.code, //Hình thức nhắc nhở, ERemindType
    var State: Int = 1, //Trạng thái của Entity
    var ReminderDeadline: Int? = 1,
    var TypeDeadlineTime: Int? = CommonEnums.TaskPeriod.DAY.key,//Dạng nhắc trước deadline
    var ReminderStartTime: Int? = 30,
    var TypeStartTime: Int? = CommonEnums.TaskPeriod.MINUTES.key
)
