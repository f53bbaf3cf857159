/*
 * Maps the task-list reply as the base response fields plus a Data object with a PageData list of
 * task details and a Total, each null when absent.
 */
package vn.cyretro.taskgov.entity.list

import com.google.gson.annotations.SerializedName

import java.util.ArrayList
import vn.cyretro.taskgov.base.model.BaseResponse
import vn.cyretro.taskgov.entity.task.TaskDetailEntity

/**
 * Entity dữ liệu trả về của danh sách công việc
 */
class ListTaskResponse:BaseResponse()  {
    @SerializedName("Data") var data: ListTaskData? = null

    class ListTaskData {
        @SerializedName("PageData") var pageData: ArrayList<TaskDetailEntity>? = null
        @SerializedName("Total") var total: Int? = null
    }
}
