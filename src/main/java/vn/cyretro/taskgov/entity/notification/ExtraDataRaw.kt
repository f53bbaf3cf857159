/*
 * Gson target for a notification's extra-data JSON; SerializedName maps the capitalised keys
 * TaskID, SenderID and SenderName onto lowercase properties, while other properties keep their
 * JSON key names.
 */
package vn.cyretro.taskgov.entity.notification

import com.google.gson.annotations.SerializedName

class ExtraDataRaw(
    var TaskName: String? = null,
    @SerializedName("TaskID") var taskID: String? = null,
    var ScheduleID: String? = null,
    @SerializedName("SenderID") var senderID: String? = null,
    var OwnerName: String? = null,
    var AssignerName: String? = null,
    @SerializedName("SenderName") var senderName: String? = null,
    var ExecutorName: String? = null
)
