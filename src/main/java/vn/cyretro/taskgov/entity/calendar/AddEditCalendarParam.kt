package vn.cyretro.taskgov.entity.calendar

/**
 * Property names are capitalised. A serializer that uses field names as keys emits them exactly as
 * written, so renaming a property also renames its key.
 */
data class AddEditCalendarParam(
    var StartDate: String? = null,
    var Content: String? = null,
    var StartTime: String? = null,
    var Location: String? = null,
    var State: Int? = null,
    var FullName: String? = null,
    var UserID: String? = null,
    var ScheduleID: Int? = null,
    var StartTimeDate: String? = null,
    var JobTitleName: String? = null,
    var Address: String? = null,
)
