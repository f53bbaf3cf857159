package vn.cyretro.taskgov.entity.task.param

/**
 * Class trường và giá trị của công việc update
 */
data class FieldNameAndValue(
    var Process: Int? = null,
    var TaskName: String? = null,
    var Description: String? = null,
    var Priority: Int? = null,
    var DocumentSubject: String? = null,
    var DocumentCode: String? = null,
    var DocumentDate: String? = null,
)
