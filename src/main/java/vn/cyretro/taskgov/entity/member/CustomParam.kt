/*
 * Holds a task ID and user ID; Gson reads and writes them under the JSON keys TaskID and UserID,
 * with defaults -1 and null.
 */
package vn.cyretro.taskgov.entity.member

import com.google.gson.annotations.SerializedName

data class CustomParam (
    @SerializedName("TaskID") var taskID : Int=-1,
    @SerializedName("UserID") var userID: String? =null,
)
