package vn.cyretro.taskgov.entity.task.param

/**
 * Defaults name model "Task" keyed by "TaskID"; other models must override both.
 */
data class UpdateFieldParams(
    var ModelName: String? = "Task",
    var FieldKey: String? = "TaskID",
    var ValueKey: Int? = null,
    var FieldNameAndValue: FieldNameAndValue? = null,
    var DataModel: Any? = null
)
