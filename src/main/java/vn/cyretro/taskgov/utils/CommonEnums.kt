/*
 * Groups the task enums: reminder offsets with the string resources for their labels, period units
 * with their length in minutes, and task detail keys.
 */
package vn.cyretro.taskgov.utils

import vn.cyretro.taskgov.R

object CommonEnums {
    /**
     * key is the reminder offset in minutes, for example FOUR_HOURS is 240 = 4 × 60; value is the
     * label's string resource, exposed to Java as valueRes.
     */
    enum class TaskRemind(val key : Int , @get:JvmName("valueRes") val value : Int){
        FIVE_MINUTES (5,R.string.five_minute),
        FIFTH_MINUTES (15,R.string.fifth_minute),
        THIRTY_MINUTES (30,R.string.thirty_minute),
        ONE_HOUR (60,R.string.one_hour),
        FOUR_HOURS (240,R.string.four_hours),
        ONE_DAY (1440,R.string.one_day);
        fun getValue(): Int = value
        companion object{
            /**
             * Returns null when key is null or matches no entry.
             */
            fun enumOf(key: Int?): TaskRemind? =
                TaskRemind.values().find { key == it.key }
        }
    }

    /**
     * time is the unit length in minutes, so a count times it gives minutes: 3 with HOURS gives
     * 180.
     */
    enum class TaskPeriod(@get:JvmName("keyCode") val key : Int , @get:JvmName("valueRes") val value : Int , val time : Int){
        MINUTES (1,R.string.minute,1),
        HOURS (2,R.string.hours,60),
        DAY (3,R.string.day,1440);
        // Also read in getter form.
        fun getKey(): Int = key
        fun getValue(): Int = value
        companion object{
            fun enumOf(key: Int?): TaskPeriod? =
                TaskPeriod.values().find { key == it.key }
        }
    }

    enum class TaskDetailEnum(val key : String){
        CHILD_TASK_PROPORTION ("CHILD_TASK_PROPORTION"),
        IMPORTANT("IMPORTANT"),
        URGENT("URGENT"),
        REQUEST_APPROVAL("REQUEST_APPROVAL"),
        TASK_REPEAT("TASK_REPEAT"),
        REMIND_TASK("REMIND_TASK"),
        CLONE("CLONE"),
        SHARE("SHARE"),
        DELETE("DELETE"),
    }


}
