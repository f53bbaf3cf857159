/*
 * Lists task types, each with a string resource and a numeric code; enumOf falls back to ALL for
 * null or unknown codes.
 */
package vn.cyretro.taskgov.enums

import android.content.Context
import vn.cyretro.taskgov.R
import vn.cyretro.taskgov.entity.list.TaskFilterItemEntity

enum class TaskTypeEnum constructor(val text: Int, val code: Int = 0) {

    ALL(R.string.all, 0), PLAN(R.string.task_type_plan_ubnd, 1), INCURRED(R.string.task_type_incurred, 2), PLAN_UNIT(R.string.task_type_plan_unit, 3);


    companion object {
        val DEFAULT: TaskTypeEnum = ALL

        fun enumOf(code: Int?): TaskTypeEnum {
            for (tte in values()) {
                if (tte.code == code) {
                    return tte
                }
            }
            return DEFAULT
        }

        fun getListItem(context: Context): ArrayList<TaskFilterItemEntity> {
            val data = arrayListOf<TaskFilterItemEntity>()
            val size = values().size
            for (i in 0 until size) {
                // Uses the loop index as the code. This works because the codes run 0 to 3 in
                // declaration order; a gap would make the ALL fallback put the wrong text on a
                // row.
                data.add(TaskFilterItemEntity(i, context.getString(enumOf(i).text)))
            }
            return data
        }
    }

}
