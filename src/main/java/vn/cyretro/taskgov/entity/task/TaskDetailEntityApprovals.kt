/*
 * Gson TypeToken keeping the type ArrayList of nullable TaskApproval for parsing.
 */
package vn.cyretro.taskgov.entity.task

import com.google.gson.reflect.TypeToken

import java.util.ArrayList

class TaskDetailEntityApprovals : TypeToken<ArrayList<TaskApproval?>?>()
