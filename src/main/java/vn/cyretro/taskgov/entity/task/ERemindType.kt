package vn.cyretro.taskgov.entity.task

/**
 * Reminder kinds of RemindTask.ReminderType. The code is read both as `code` and `getCode()`.
 */
enum class ERemindType(@get:JvmName("codeValue") val code: Int) {
    NONE(0),
    BEFORE_DEAD_LINE(1),
    BEFORE_START_TIME(2),
    BOTH(3);

    fun getCode(): Int = code
}
