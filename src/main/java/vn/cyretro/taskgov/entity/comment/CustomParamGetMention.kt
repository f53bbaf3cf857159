/*
 * Wraps a task ID, which Gson serialises under the key TaskID.
 */
package vn.cyretro.taskgov.entity.comment

import com.google.gson.annotations.SerializedName

class CustomParamGetMention(
    @SerializedName("TaskID") var taskID: Int? = null
)
