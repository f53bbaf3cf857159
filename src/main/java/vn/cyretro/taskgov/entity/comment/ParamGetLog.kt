/*
 * Log query parameters for a task: an optional MaxDateTime and a default page size of 2.
 */
package vn.cyretro.taskgov.entity.comment

class ParamGetLog(
    var MaxDateTime: String? = null,
    var Pagesize: Int = 2,
    var TaskID: Int? = null,
)
