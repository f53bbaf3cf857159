package vn.cyretro.taskgov.entity.task

import com.google.gson.annotations.SerializedName

import vn.cyretro.taskgov.utils.CommonEnums

/**
 * @Description: Nhắc nhở công việc
 */
data class RemindTask(
    @SerializedName("UserID") var userID: String? = null,
    @SerializedName("TaskID") var taskID: Int? = null,
    @SerializedName("ReminderType") var reminderType: Int? = ERemindType.NONE.code, //Hình thức nhắc nhở, ERemindType
    var State: Int = 1, //Trạng thái của Entity
    @SerializedName("ReminderDeadline") var reminderDeadline: Int? = 1,
    @SerializedName("TypeDeadlineTime") var typeDeadlineTime: Int? = CommonEnums.TaskPeriod.DAY.key,//Dạng nhắc trước deadline
    @SerializedName("ReminderStartTime") var reminderStartTime: Int? = 30,
    @SerializedName("TypeStartTime") var typeStartTime: Int? = CommonEnums.TaskPeriod.MINUTES.key
)
