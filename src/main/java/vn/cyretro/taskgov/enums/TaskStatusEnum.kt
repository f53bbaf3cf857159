/*
 * Pairs each task status with a string resource, a numeric code and a dot icon, and builds filter
 * lists for pickers. The list builders turn chosen entries into TaskFilterItemEntity rows in a
 * fixed order, resolving text through the given Context. getListItemApprovalType then maps the V2
 * approval rows back to enum values through their ids.
 */
package vn.cyretro.taskgov.enums

import android.content.Context
import vn.cyretro.taskgov.R
import vn.cyretro.taskgov.entity.list.TaskFilterItemEntity
import vn.cyretro.taskgov.utils.GovCommon

/**
 * If omitted, code defaults to 0, which is also the code of ALL; every entry here passes it
 * explicitly.
 */
enum class TaskStatusEnum constructor(val text: Int, val code: Int = 0, val icon: Int) {

    ALL(R.string.all, 0, R.drawable.ic_two_dot), FINISHED(R.string.task_status_finished, 3, R.drawable.ic_dot_green), FINISH_EXPIRED(R.string.task_status_finish_expired, 4, R.drawable.ic_dot_blue), UN_FINISH(R.string.task_status_un_finish, 2, R.drawable.ic_dot_gray_light), UN_FINISH_EXPIRED(R.string.task_status_un_finish_expired, 7, R.drawable.ic_dot_red_border), NOT_FINISH(R.string.task_status_not_finish, 5, R.drawable.ic_dot_red), DRAFT(R.string.task_status_draft, 1, R.drawable.ic_dot_gray);


    companion object {
        val DEFAULT: TaskStatusEnum = ALL

        /**
         * Scans in declaration order; null or an unmatched code such as 6 returns ALL, so callers
         * cannot tell an unknown code from ALL itself.
         */
        fun enumOf(code: Int?): TaskStatusEnum {
            for (tse in values()) {
                if (tse.code == code) {
                    return tse
                }
            }
            return DEFAULT
        }

        /**
         * Rows follow display order, not code order: 0, 3, 4, 2, 7, 5, 1.
         */
        fun getListItem(context: Context): ArrayList<TaskFilterItemEntity> {
            val data = arrayListOf<TaskFilterItemEntity>()
            data.add(TaskFilterItemEntity(ALL.code, context.getString(ALL.text), ALL.icon))
            data.add(TaskFilterItemEntity(FINISHED.code, context.getString(FINISHED.text), FINISHED.icon))
            data.add(TaskFilterItemEntity(FINISH_EXPIRED.code, context.getString(FINISH_EXPIRED.text), FINISH_EXPIRED.icon))
            data.add(TaskFilterItemEntity(UN_FINISH.code, context.getString(UN_FINISH.text), UN_FINISH.icon))
            data.add(TaskFilterItemEntity(UN_FINISH_EXPIRED.code, context.getString(UN_FINISH_EXPIRED.text), UN_FINISH_EXPIRED.icon))
            data.add(TaskFilterItemEntity(NOT_FINISH.code, context.getString(NOT_FINISH.text), NOT_FINISH.icon))
            data.add(TaskFilterItemEntity(DRAFT.code, context.getString(DRAFT.text), DRAFT.icon))
            return data
        }

        /**
         * Approval subset: only ALL and the two unfinished states, codes 0, 2 and 7.
         */
        fun getListItemApproval(context: Context): ArrayList<TaskFilterItemEntity> {
            val data = arrayListOf<TaskFilterItemEntity>()
            data.add(TaskFilterItemEntity(ALL.code, context.getString(ALL.text), ALL.icon))
            data.add(TaskFilterItemEntity(UN_FINISH.code, context.getString(UN_FINISH.text), UN_FINISH.icon))
            data.add(TaskFilterItemEntity(UN_FINISH_EXPIRED.code, context.getString(UN_FINISH_EXPIRED.text), UN_FINISH_EXPIRED.icon))
            return data
        }

        /**
         * Same rows as getListItemApproval, with NOT_FINISH (code 5) appended.
         */
        fun getListItemApprovalV2(context: Context): ArrayList<TaskFilterItemEntity> {
            val data = arrayListOf<TaskFilterItemEntity>()
            data.add(TaskFilterItemEntity(ALL.code, context.getString(ALL.text), ALL.icon))
            data.add(TaskFilterItemEntity(UN_FINISH.code, context.getString(UN_FINISH.text), UN_FINISH.icon))
            data.add(TaskFilterItemEntity(UN_FINISH_EXPIRED.code, context.getString(UN_FINISH_EXPIRED.text), UN_FINISH_EXPIRED.icon))
            data.add(TaskFilterItemEntity(NOT_FINISH.code, context.getString(NOT_FINISH.text), NOT_FINISH.icon))
            return data
        }

        /**
         * Round-trips through the V2 rows, giving ALL, UN_FINISH, UN_FINISH_EXPIRED and
         * NOT_FINISH. An exception is passed to GovCommon.handleException, and whatever was added
         * up to that point is returned.
         */
        fun getListItemApprovalType(context: Context): ArrayList<TaskStatusEnum> {
            val listType = arrayListOf<TaskStatusEnum>()
            try {
                getListItemApprovalV2(context).forEach {
                    listType.add(enumOf(it.id))
                }
            } catch (e: Exception) {
                GovCommon.handleException(e)
            }
            return listType
        }
    }

}
