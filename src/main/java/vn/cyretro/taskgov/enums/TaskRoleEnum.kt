/*
 * Task role filter choices, each with a label string resource and a code from 0 to 3. enumOf maps
 * a code back to a role and defaults to ALL. Two builders produce TaskFilterItemEntity rows: one
 * lists every role, and a report variant lists a subset.
 */
package vn.cyretro.taskgov.enums

import android.content.Context
import vn.cyretro.taskgov.R
import vn.cyretro.taskgov.entity.list.TaskFilterItemEntity

enum class TaskRoleEnum(val text: Int, val code: Int = 0) {
    ALL(text = R.string.all, code = 0),
    OWNER(text = R.string.task_role_owner, code = 1),
    RELATION(text = R.string.task_role_relation, code = 2),
    ASSIGN(text = R.string.task_role_assign, code = 3);

    companion object {
        val DEFAULT = ALL

        /**
         * A null code or an unknown one such as 4 yields ALL, so callers never receive null.
         */
        fun enumOf(code: Int?): TaskRoleEnum {
            for (item in values()) {
                if (code != null && item.code == code) {
                    return item
                }
            }
            return DEFAULT
        }

        /**
         * Four rows in code order 0 to 3, with each label resolved through the given Context.
         */
        fun getListItem(context: Context): ArrayList<TaskFilterItemEntity> {
            val listResult = arrayListOf<TaskFilterItemEntity>()
            listResult.add(TaskFilterItemEntity(ALL.code, context.getString(enumOf(ALL.code).text)))
            listResult.add(TaskFilterItemEntity(OWNER.code, context.getString(enumOf(OWNER.code).text)))
            listResult.add(TaskFilterItemEntity(RELATION.code, context.getString(enumOf(RELATION.code).text)))
            listResult.add(TaskFilterItemEntity(ASSIGN.code, context.getString(enumOf(ASSIGN.code).text)))
            return listResult
        }

        /**
         * Only two rows, OWNER then RELATION. ALL and ASSIGN are left out, so this list offers no
         * "all" entry.
         */
        fun getListItemReport(context: Context): ArrayList<TaskFilterItemEntity> {
            val listResult = arrayListOf<TaskFilterItemEntity>()
            listResult.add(TaskFilterItemEntity(OWNER.code, context.getString(enumOf(OWNER.code).text)))
            listResult.add(TaskFilterItemEntity(RELATION.code, context.getString(enumOf(RELATION.code).text)))
            return listResult
        }
    }
}
