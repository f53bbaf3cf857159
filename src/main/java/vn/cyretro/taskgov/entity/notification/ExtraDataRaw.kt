package vn.cyretro.taskgov.entity.notification

/**
 * Parsed from the NotificationEntity.ExtraData JSON. Keys that are absent stay null.
 */
class ExtraDataRaw(
    var TaskName: String? = null,
    var TaskID: String? = null,
    var ScheduleID: String? = null,
    var SenderID: String? = null,
    var OwnerName: String? = null,
    var AssignerName: String? = null,
    var SenderName: String? = null,
    var ExecutorName: String? = null
)
