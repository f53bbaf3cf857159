/*
 * Describes a single-field update whose model and key names default to "Task" and "TaskID".
 */
package vn.cyretro.taskgov.entity.task.param

import com.google.gson.annotations.SerializedName

data class UpdateFieldParams(
    var ModelName: String? = "Task",
    var FieldKey: String? = "TaskID",
    var ValueKey: Int? = null,
    @SerializedName("FieldNameAndValue") var fieldNameAndValue: FieldNameAndValue? = null,
    var DataModel: Any? = null
)
