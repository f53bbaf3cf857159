/*
 * Task resource filter choices, each with a label string resource and a code. enumOf resolves a
 * code and defaults to ALL. getListItem builds the picker rows with labels resolved through the
 * Context.
 */
package vn.cyretro.taskgov.enums

import android.content.Context
import vn.cyretro.taskgov.R
import vn.cyretro.taskgov.entity.list.TaskFilterItemEntity

enum class TaskResourceEnum(val text: Int, val code: Int = 0) {
    ALL(text = R.string.all, code = 0),
    /**
     * Codes do not follow declaration order: BOSS is 2 and LOCAL is 1. Match on code, never on
     * ordinal.
     */
    BOSS(text = R.string.task_resource_boss, code = 2),
    LOCAL(text = R.string.task_resource_local, code = 1);

    companion object {
        val DEFAULT = ALL

        fun enumOf(code: Int?): TaskResourceEnum {
            for (item in values()) {
                if (code != null && item.code == code) {
                    return item
                }
            }
            return DEFAULT
        }

        /**
         * Rows come out in declaration order, ALL, BOSS, LOCAL, which gives codes 0, 2, 1 rather
         * than ascending codes.
         */
        fun getListItem(context: Context): ArrayList<TaskFilterItemEntity> {
            val listResult = arrayListOf<TaskFilterItemEntity>()
            listResult.add(TaskFilterItemEntity(ALL.code, context.getString(enumOf(ALL.code).text)))
            listResult.add(TaskFilterItemEntity(BOSS.code, context.getString(enumOf(BOSS.code).text)))
            listResult.add(TaskFilterItemEntity(LOCAL.code, context.getString(enumOf(LOCAL.code).text)))
            return listResult
        }
    }
}
