package vn.cyretro.taskgov.entity.list

import java.util.ArrayList
import vn.cyretro.taskgov.base.model.BaseResponse
import vn.cyretro.taskgov.entity.task.TaskDetailEntity

/**
 * Entity dữ liệu trả về của danh sách công việc
 */
class ListTaskResponse:BaseResponse()  {
    /**
     * Data, PageData and Total are all nullable, so callers must handle a response without them.
     */
    var Data: ListTaskData? = null

    class ListTaskData {
        var PageData: ArrayList<TaskDetailEntity>? = null
        var Total: Int? = null
    }
}
