/*
 * Declares the HTTP contract for the task backend as a Retrofit interface, where each method maps
 * to one endpoint and Retrofit's proxy turns each call into an OkHttp request, serializing bodies
 * and parsing replies through the configured converter. Every method returns an RxJava 2
 * Observable, so nothing is sent until a caller subscribes, and each subscription sends its own
 * request. Most calls unwrap to BaseAppResponse<T>, where a non-2xx status arrives in onError as
 * an HttpException. The three Response-wrapped calls (login, getListTask, getListApproval) instead
 * emit the status for the caller to inspect. Paths with a leading slash resolve from the host
 * root, while the eight without one are appended to the base URL's path.
 */
package vn.cyretro.taskgov.service

import com.google.gson.JsonObject

import io.reactivex.Observable

import okhttp3.MultipartBody
import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

import vn.cyretro.taskgov.base.model.BaseAppResponse
import vn.cyretro.taskgov.base.model.BaseListResponse
import vn.cyretro.taskgov.entity.CheckUpdateResponse
import vn.cyretro.taskgov.entity.ISMACResponse
import vn.cyretro.taskgov.entity.NPSResponse
import vn.cyretro.taskgov.entity.OrganizationData
import vn.cyretro.taskgov.entity.OrganizationEntity
import vn.cyretro.taskgov.entity.PriorityConfigResponse
import vn.cyretro.taskgov.entity.calendar.AddEditCalendarParam
import vn.cyretro.taskgov.entity.calendar.BossEntity
import vn.cyretro.taskgov.entity.calendar.CalendarData
import vn.cyretro.taskgov.entity.calendar.CalendarEntity
import vn.cyretro.taskgov.entity.calendar.CalendarParamEntity
import vn.cyretro.taskgov.entity.calendar.ListCalendarEntity
import vn.cyretro.taskgov.entity.calendar.ListCalendarParam
import vn.cyretro.taskgov.entity.clonetask.CloneTaskParam
import vn.cyretro.taskgov.entity.comment.ParamDeleteComment
import vn.cyretro.taskgov.entity.comment.ParamGetComment
import vn.cyretro.taskgov.entity.comment.ParamGetLog
import vn.cyretro.taskgov.entity.comment.ParamGetMentionUser
import vn.cyretro.taskgov.entity.comment.TaskActivityLogEntity
import vn.cyretro.taskgov.entity.forwardtask.ForwardTaskParam
import vn.cyretro.taskgov.entity.list.ListTaskParamEntity
import vn.cyretro.taskgov.entity.list.ListTaskResponse
import vn.cyretro.taskgov.entity.login.ObjectLogin
import vn.cyretro.taskgov.entity.login.User
import vn.cyretro.taskgov.entity.member.EmployeeEntity
import vn.cyretro.taskgov.entity.member.ExecutorParam
import vn.cyretro.taskgov.entity.notification.DeviceParamEntity
import vn.cyretro.taskgov.entity.notification.ListNotificationDataEntity
import vn.cyretro.taskgov.entity.notification.ListNotificationParam
import vn.cyretro.taskgov.entity.other.PermissionResponse
import vn.cyretro.taskgov.entity.report.DataReportEntity
import vn.cyretro.taskgov.entity.report.ReportParam
import vn.cyretro.taskgov.entity.report.detailreport.DetailReportParam
import vn.cyretro.taskgov.entity.task.CommentEntity
import vn.cyretro.taskgov.entity.task.GroupEntity
import vn.cyretro.taskgov.entity.task.ReasonApprovalEntity
import vn.cyretro.taskgov.entity.task.RemindTask
import vn.cyretro.taskgov.entity.task.SaveFileObject
import vn.cyretro.taskgov.entity.task.SaveListFileParam
import vn.cyretro.taskgov.entity.task.ShareFileParam
import vn.cyretro.taskgov.entity.task.TaskApprovalEntity
import vn.cyretro.taskgov.entity.task.TaskDetailEntity
import vn.cyretro.taskgov.entity.task.TaskDetailResponse
import vn.cyretro.taskgov.entity.task.param.AssignTaskParam
import vn.cyretro.taskgov.entity.task.param.AssignerParam
import vn.cyretro.taskgov.entity.task.param.CancelCountSurveyParam
import vn.cyretro.taskgov.entity.task.param.CheckVersionParam
import vn.cyretro.taskgov.entity.task.param.GetEmployeesOfGroupParam
import vn.cyretro.taskgov.entity.task.param.GetGroupsParam
import vn.cyretro.taskgov.entity.task.param.GetLinkSurveyParam
import vn.cyretro.taskgov.entity.task.param.GetPriorityConfigParam
import vn.cyretro.taskgov.entity.task.param.ReasonApprovalParam
import vn.cyretro.taskgov.entity.task.param.SaveExecutorParam
import vn.cyretro.taskgov.entity.task.param.SaveTaskApprovalParam
import vn.cyretro.taskgov.entity.task.param.SaveTaskWeightParam
import vn.cyretro.taskgov.entity.task.param.UpdateApprovalParam
import vn.cyretro.taskgov.entity.task.param.UpdateCombinationsParam
import vn.cyretro.taskgov.entity.task.param.UpdateEndDateParam
import vn.cyretro.taskgov.entity.task.param.UpdateFieldParams
import vn.cyretro.taskgov.entity.task.param.UpdateRatingBarParam

/**
 * Retrofit reads these annotations when a method is first invoked, so a method whose annotations
 * it cannot parse fails at that call with an exception, not at compile time.
 */
interface IApiService {
    //    -----------------------TOKEN-----------------------
    @POST("APIS/TaskGoAuthenAPI/API/account/login")
    fun login(
            @Body objectLogin: ObjectLogin
    ): Observable<Response<ResponseBody>>

    @GET("/APIS/TaskGoMobileAPI/api/User/userinfo")
    fun getUserInfo(): Observable<BaseAppResponse<User>>

    @GET("/APIS/TaskGoMobileAPI/api/User/GetbyID/{UserID}")
    fun getUserById(
            @Path("UserID")
            userID: String?
    ): Observable<BaseAppResponse<User>>

    /**
     * The Int is rendered with toString, so an orgID of 42 yields .../getLeaders/42. Gson turns an
     * empty JSON array into an empty ArrayList, not null.
     */
    @GET("/APIS/TaskGoMobileAPI/api/User/getLeaders/{orgID}")
    fun getListLeader(
            @Path("orgID") orgID: Int?
    ): Observable<BaseAppResponse<ArrayList<BossEntity>>>

    @GET("/APIS/TaskGoMobileAPI/api/Task/get-child/{TaskID}")
    fun getTaskChild(
            @Path("TaskID") taskID: Int?
    ): Observable<BaseAppResponse<ArrayList<TaskDetailEntity>>>


    /**
     * Unlike getTaskChild, taskId is a non-null Int, so the null-path failure cannot happen here.
     * The payload is a TaskDetailResponse, not a bare TaskDetailEntity.
     */
    @GET("/APIS/TaskGoMobileAPI/api/Task/get-task/{taskId}")
    fun getTaskDetail(
            @Path("taskId") taskId: Int
    ): Observable<BaseAppResponse<TaskDetailResponse>>

    /**
     * The payload is parsed into the typed PermissionResponse. getAllUserPermission hits a
     * different endpoint and keeps its payload untyped.
     */
    @GET("/APIS/TaskGoMobileAPI/api/User/getAllPermissionRequest")
    fun getAllPermission(): Observable<BaseAppResponse<PermissionResponse>>

    /**
     * This path has no leading slash, so it resolves under the base URL's path. The data stays a
     * Gson JsonObject, so callers read permissions by key and get no compile-time check on field
     * names.
     */
    @GET("APIS/TaskGoMobileAPI/api/User/getAllPermission")
    fun getAllUserPermission(): Observable<BaseAppResponse<JsonObject>>

    @GET("/APIS/TaskGoMobileAPI/api/RatingSetting/max-rating/{TaskID}")
    fun getRatingSetting(
            @Path("TaskID") taskID: Int?
    ): Observable<BaseAppResponse<Int>>

    /**
     * This GET changes task state on the server. With an Any payload, Gson builds maps, lists,
     * strings or doubles from whatever data arrives (a JSON 5 becomes 5.0), so callers rely on the
     * envelope and the success or error signal.
     */
    @GET("/APIS/TaskGoMobileAPI/api/Task/done-task/{TaskID}")
    fun doneTask(
            @Path("TaskID") taskID: Int?
    ): Observable<BaseAppResponse<Any>>

    @GET("/APIS/TaskGoMobileAPI/api/task/send-task/{TaskID}")
    fun sendTask(
            @Path("TaskID") taskID: Int
    ): Observable<BaseAppResponse<Any>>

    /**
     * The id is a Long, while the other ids here are Int, so attachment ids above Int.MAX_VALUE
     * still fit. The DELETE carries no body.
     */
    @DELETE("/APIS/TaskGoMobileAPI/api/Attachment/deleteDataByID/{attachmentID}")
    fun deleteFile(
            @Path("attachmentID") attachmentID: Long?
    ): Observable<BaseAppResponse<Any>>


    @GET("/APIS/TaskGoMobileAPI/api/Download/")
    fun downloadFile(
            @Path("token") token: String
    ): Observable<BaseAppResponse<Any>>

    /**
     * The JsonObject is serialized as-is, so the request keys are whatever the caller puts in it,
     * and no parameter class constrains them.
     */
    @POST("/APIS/TaskGoMobileAPI/api/OrganizationUnit/all-permission")
    fun getOrganizationPermission(
            @Body param: JsonObject
    ): Observable<BaseAppResponse<OrganizationData>>

    /**
     * Items come wrapped in BaseListResponse, whereas getEmployeesOfGroup returns a plain
     * ArrayList of the same EmployeeEntity type.
     */
    @POST("/APIS/TaskGoMobileAPI/api/User/user-schedule")
    fun getExecutors(
            @Body executorParam: ExecutorParam
    ): Observable<BaseAppResponse<BaseListResponse<EmployeeEntity>>>

    @POST("/APIS/TaskGoMobileAPI/api/GroupDetail/get-members")
    fun getEmployeesOfGroup(
            @Body param: GetEmployeesOfGroupParam
    ): Observable<BaseAppResponse<ArrayList<EmployeeEntity>>>


    @POST("APIS/TaskGoMobileAPI/api/Schedule/getschedulepaging")
    fun getListCalendar(
            @Body param: CalendarParamEntity
    ): Observable<BaseAppResponse<CalendarData>>

    /**
     * Because the result is wrapped in Response, a 4xx or 5xx reply is emitted through onNext with
     * isSuccessful() false and body() null. Only network or parse failures reach onError, so
     * callers must check the status before reading body().
     */
    @POST("APIS/TaskGoMobileAPI/api/task/task-paging")
    fun getListTask(
            @Body param: ListTaskParamEntity
    ): Observable<Response<ListTaskResponse>>

    /**
     * This takes the same ListTaskParamEntity and expects the same ListTaskResponse shape as
     * getListTask, so one param object works for both lists. The Response wrapping rule applies
     * here too.
     */
    @POST("APIS/TaskGoMobileAPI/api/Task/task-approval")
    fun getListApproval(
            @Body param: ListTaskParamEntity
    ): Observable<Response<ListTaskResponse>>

    /**
     * Log entries share the TaskActivityLogEntity item type with getComments, so both lists can be
     * handled by the same item code.
     */
    @POST("/APIS/TaskGoMobileAPI/api/task/get-log")
    fun getLogTask(
            @Body body: ParamGetLog
    ): Observable<BaseAppResponse<BaseListResponse<TaskActivityLogEntity>>>

    @POST("/APIS/TaskGoMobileAPI/api/Notification/getbydate")
    fun getListNotification(
            @Body body: ListNotificationParam?
    ): Observable<BaseAppResponse<ListNotificationDataEntity>>

    /**
     * Registration and unregistration take the same DeviceParamEntity type, so the object sent
     * here can be sent again to unRegisterDevice.
     */
    @POST("/APIS/TaskGoMobileAPI/api/DeviceUser/register-device")
    fun registerDevice(
            @Body body: DeviceParamEntity?
    ): Observable<BaseAppResponse<Any>>

    @POST("/APIS/TaskGoMobileAPI/api/DeviceUser/unregister-device")
    fun unRegisterDevice(
            @Body body: DeviceParamEntity?
    ): Observable<BaseAppResponse<Any>>

    @POST("/APIS/TaskGoMobileAPI/api/Notification/markallasread")
    fun markAllAsRead(): Observable<BaseAppResponse<Any>>

    @POST("/APIS/TaskGoMobileAPI/api/Notification/updateisviewed/{NotificationID}")
    fun updateViewNotification(
            @Path("NotificationID") notificationID: Int
    ): Observable<BaseAppResponse<Any>>

    /**
     * The body and the payload share the TaskDetailEntity type, so the returned object can replace
     * the one that was sent.
     */
    @POST("/APIS/TaskGoMobileAPI/api/task/save")
    fun saveTask(
            @Body taskItem: TaskDetailEntity
    ): Observable<BaseAppResponse<TaskDetailEntity>>

    @POST("/APIS/TaskGoMobileAPI/api/Task/update-assigner")
    fun updateAssigner(
            @Body body: AssignerParam
    ): Observable<BaseAppResponse<Any>>

    /**
     * Gson serializes the list as one JSON array, with one element per SaveListFileParam. The
     * payload is parsed as a list of Int values.
     */
    @POST("/APIS/TaskGoMobileAPI/api/attachment/save-list")
    fun saveListFile(
            @Body body: ArrayList<SaveListFileParam>
    ): Observable<BaseAppResponse<ArrayList<Int>>>

    @POST("/APIS/TaskGoMobileAPI/api/Attachment/clone-attachment")
    fun shareFile(
            @Body body: ShareFileParam
    ): Observable<BaseAppResponse<Any>>

    @POST("/APIS/TaskGoMobileAPI/api/Task/update-field")
    fun updateField(
            @Body param: UpdateFieldParams
    ): Observable<BaseAppResponse<Any>>

    @POST("/APIS/TaskGoMobileAPI/api/Task/reason-approval")
    fun reasonApproval(
            @Body param: ReasonApprovalParam
    ): Observable<BaseAppResponse<ArrayList<ReasonApprovalEntity>>>


    @POST("/APIS/TaskGoMobileAPI/api/Task/update-approval")
    fun updateApprovalTask(
            @Body param: UpdateApprovalParam
    ): Observable<BaseAppResponse<Any>>

    /**
     * All six values go into the query string. Retrofit omits any that are null, so a null userId
     * drops userId= from the URL entirely. jsonType is always written as true or false.
     */
    @GET("/APIS/TaskGoMobileAPI/api/APIS/TasgovMobileAPI/api/Notification/get-noti-ismac-htkh")
    fun getNotifyISMAC(
            @Query("uuid") uuid: String?,
            @Query("applicationId") applicationId: String?,
            @Query("jsonType") jsonType: Boolean,
            @Query("userId") userId: String?,
            @Query("app") app: Int?,
            @Query("module") module: String?
    ): Observable<BaseAppResponse<MutableList<ISMACResponse>>>

    @POST("/APIS/TaskGoMobileAPI/api/TaskComment/getcomment")
    fun getComments(
            @Body body: ParamGetComment
    ): Observable<BaseAppResponse<BaseListResponse<TaskActivityLogEntity>>>

    @POST("/APIS/TaskGoMobileAPI/api/TaskComment/save")
    fun taskSaveComment(
            @Body body: CommentEntity?
    ): Observable<BaseAppResponse<TaskActivityLogEntity>>

    /**
     * Users for mentions come back as EmployeeEntity, the same item type that getExecutors
     * returns.
     */
    @POST("/APIS/TaskGoMobileAPI/api/User/getuserfortag")
    fun getActiveUsers(
            @Body body: ParamGetMentionUser
    ): Observable<BaseAppResponse<BaseListResponse<EmployeeEntity>>>

    @HTTP(method = "DELETE", path = "/APIS/TaskGoMobileAPI/api/TaskComment/delete", hasBody = true)
    fun taskDeleteComment(
            @Body body: ArrayList<ParamDeleteComment>
    ): Observable<BaseAppResponse<Any>>

    /**
     * cloneTask and forwardTask both return a TaskDetailEntity, so the resulting task can be shown
     * without a separate getTaskDetail call.
     */
    @POST("/APIS/TaskGoMobileAPI/api/Task/duplicate")
    fun cloneTask(
            @Body param: CloneTaskParam
    ): Observable<BaseAppResponse<TaskDetailEntity>>

    @POST("/APIS/TaskGoMobileAPI/api/Task/save-executor")
    fun saveExecutor(
            @Body saveExecutorParam: SaveExecutorParam
    ): Observable<BaseAppResponse<Any>>

    @POST("/APIS/TaskGoMobileAPI/api/Task/forward-task")
    fun forwardTask(
            @Body param: ForwardTaskParam
    ): Observable<BaseAppResponse<TaskDetailEntity>>

    /**
     * This shares its relative endpoint with addEditCalendarByBossID. Here the server receives a
     * single JSON object and returns one CalendarEntity.
     */
    @POST("APIS/TaskGoMobileAPI/api/Schedule/save-push-notify")
    fun addEditCalendar(
            @Body param: CalendarEntity
    ): Observable<BaseAppResponse<CalendarEntity>>

    /**
     * The endpoint is the same, but the body is a JSON array of AddEditCalendarParam, and the
     * payload is parsed as a list of untyped values.
     */
    @POST("APIS/TaskGoMobileAPI/api/Schedule/save-push-notify")
    fun addEditCalendarByBossID(
            @Body param: ArrayList<AddEditCalendarParam>
    ): Observable<BaseAppResponse<ArrayList<Any>>>

    @GET("/APIS/TaskGoMobileAPI/api/Schedule/getByID/{ScheduleID}")
    fun getDetailSchedule(
            @Path("ScheduleID") scheduleID: Int?
    ): Observable<BaseAppResponse<CalendarEntity>>

    /**
     * With no leading slash, this resolves under the base URL's path, while getDetailSchedule for
     * the same ScheduleID resolves from the host root.
     */
    @DELETE("APIS/TaskGoMobileAPI/api/Schedule/deleteDataByID/{ScheduleID}")
    fun deleteCalendar(
            @Path("ScheduleID") scheduleID: Int?
    ): Observable<BaseAppResponse<Any>>

    /**
     * The data is a JSON array of arrays, parsed into nested lists. For example, [[a,b],[c]]
     * yields two inner lists of sizes 2 and 1.
     */
    @POST("/APIS/TaskGoMobileAPI/api/Schedule/GetAllScheduleByDate")
    fun getListCalendarByBoss(
            @Body param: ListCalendarParam
    ): Observable<BaseAppResponse<List<List<ListCalendarEntity>>>>

    @POST("/APIS/TaskGoMobileAPI/api/GroupCombination/paging")
    fun getGroups(
            @Body param: GetGroupsParam
    ): Observable<BaseAppResponse<BaseListResponse<GroupEntity>>>

    /**
     * The payload is parsed as a list of Int values, the same shape that saveListFile returns.
     */
    @POST("/APIS/TaskGoMobileAPI/api/Task/update-combination")
    fun updateCombination(
            @Body param: UpdateCombinationsParam

    ):Observable<BaseAppResponse<ArrayList<Int>>>

    /**
     * reportTask returns one aggregate DataReportEntity, while getReportDetail returns the
     * matching tasks as TaskDetailEntity items inside BaseListResponse.
     */
    @POST("/APIS/TaskGoMobileAPI/api/Report/task-situation")
    fun reportTask(
            @Body param: ReportParam

    ): Observable<BaseAppResponse<DataReportEntity>>

    @POST("/APIS/TaskGoMobileAPI/api/Report/get-task")
    fun getReportDetail(
            @Body param: DetailReportParam
    ):Observable<BaseAppResponse<BaseListResponse<TaskDetailEntity>>>

    @POST("/APIS/TaskGoMobileAPI/api/Task/update-rating-star")
    fun updateRating(
            @Body param: UpdateRatingBarParam
    ):Observable<BaseAppResponse<Any>>

    @POST("/APIS/TaskGoMobileAPI/api/task/update-enddate")
    fun updateEndDate(
            @Body updateEndDateParam: UpdateEndDateParam
    ):Observable<BaseAppResponse<Any>>

    /**
     * The delete uses only the path id. A null taskID fails before sending, as with the other
     * nullable path values.
     */
    @DELETE("/APIS/TaskGoMobileAPI/api/Task/deleteDataByID/{TaskID}")
    fun deleteTask(
            @Path("TaskID") taskID: Int?
    ):Observable<BaseAppResponse<Any>>

    @POST("/APIS/TaskGoMobileAPI/api/task/process-setting")
    fun saveTaskWeight(
            @Body param:SaveTaskWeightParam
    ):Observable<BaseAppResponse<Any>>

    @Multipart
    @POST("/APIS/TaskGoMobileAPI/api/Upload/10?temp=false")
    fun uploadFile(
            @Part file: MultipartBody.Part? = null
    ): Observable<BaseAppResponse<ArrayList<SaveFileObject>>>

    /**
     * Retrofit accepts {fileID} here because the placeholder sits before the '?'; it rejects
     * placeholders inside a query string. The payload is a single String.
     */
    @GET("/APIS/TaskGoMobileAPI/api/Download/10/{fileID}?temp=false")
    fun tokenFile(
            @Path("fileID") fileID: String
    ): Observable<BaseAppResponse<String>>

    /**
     * This is a GET that changes approval state. Its non-null Int id means the path is always
     * filled.
     */
    @GET("/APIS/TaskGoMobileAPI/api/Task/revoke-approval-task/{taskID}")
    fun revokeApprovalTask(
            @Path("taskID") taskId: Int

    ):Observable<BaseAppResponse<Any>>

    @POST("/APIS/TaskGoMobileAPI/api/Task/update-remind")
    fun taskReminder(
            @Body body: RemindTask?
    ): Observable<BaseAppResponse<Any>>

    /**
     * The payload is parsed into a MutableList, so callers can reorder or filter it in place.
     */
    @POST("/APIS/TaskGoMobileAPI/api/Priority/getAll")
    fun getPriorityConfig(
            @Body param: GetPriorityConfigParam
    ): Observable<BaseAppResponse<MutableList<PriorityConfigResponse>>>

    @POST("/APIS/TaskGoMobileAPI/api/Task/send-list-task")
    fun assignListChildTask(
            @Body param: AssignTaskParam
    ): Observable<BaseAppResponse<Any>>

    /**
     * Unlike most save calls here, this one returns a typed TaskApprovalEntity instead of an Any
     * payload.
     */
    @POST("/APIS/TaskGoMobileAPI/api/TaskApproval/save")
    fun saveTaskApproval(
            @Body param: SaveTaskApprovalParam
    ): Observable<BaseAppResponse<TaskApprovalEntity>>


    /**
     * getLinkSurvey and getListSurvey send the same GetLinkSurveyParam. The first parses its
     * payload as a String and the second as an NPSResponse.
     */
    @POST("/APIS/TaskGoMobileAPI/api/survey/GetHtmlSurver")
    fun getLinkSurvey(
            @Body param: GetLinkSurveyParam
    ):Observable<BaseAppResponse<String>>

    @POST("/APIS/TaskGoMobileAPI/api/survey/UpdateCancelCount")
    fun updateCancelCount(
            @Body param: CancelCountSurveyParam
    ):Observable<BaseAppResponse<Any>>

    @POST("/APIS/TaskGoMobileAPI/api/SurveyNPS/GetSurvey")
    fun getListSurvey(
            @Body param: GetLinkSurveyParam
    ):Observable<BaseAppResponse<NPSResponse>>

    /**
     * The reply is parsed into CheckUpdateResponse. As everywhere here, a non-2xx status arrives
     * as an error rather than as a response.
     */
    @POST("/APIS/TaskGoMobileAPI/api/User/check-client-version")
    fun checkVersion(
            @Body param: CheckVersionParam
    ):Observable<BaseAppResponse<CheckUpdateResponse>>

    /**
     * Returns organization units as a flat ArrayList, whereas getOrganizationPermission returns
     * OrganizationData built from a caller-supplied JSON body.
     */
    @GET("/APIS/TaskGoMobileAPI/api/OrganizationUnit/getorganizationunit")
    fun getOrganization():Observable<BaseAppResponse<ArrayList<OrganizationEntity>>>
}
