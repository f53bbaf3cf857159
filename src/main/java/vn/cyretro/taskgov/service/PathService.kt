/*
 * Holds the relative endpoint paths handed to the Retrofit API interface. They are compile-time
 * constants, so they can appear in annotation arguments and are inlined at each use. Most are
 * built by appending a route to TASK_GO_MOBILE, and the rest are written out in full. Each path is
 * resolved against the Retrofit base URL, so a leading slash decides whether the base URL's own
 * path is kept.
 */
package vn.cyretro.taskgov.service

object PathService {
    const val TASK_GO_MOBILE = "/APIS/TaskGoMobileAPI/api/"
    const val PATH_Login = "APIS/TaskGoAuthenAPI/API/account/login"
    const val PATH_Register_Device =
        TASK_GO_MOBILE + "DeviceUser/register-device"
    const val PATH_Unregister_Device =
        TASK_GO_MOBILE + "DeviceUser/unregister-device"
    /**
     * Written out in full rather than through TASK_GO_MOBILE, and without the leading slash, so it
     * stays under the base URL's path.
     */
    const val PATH_List_Task =
        "APIS/TaskGoMobileAPI/api/task/task-paging"

    const val PATH_TASK_DETAIL =
        TASK_GO_MOBILE + "Task/get-task/{taskId}"
    const val PATH_List_Approval =
        "APIS/TaskGoMobileAPI/api/Task/task-approval"
    const val PATH_CHECK_VERSION =
        TASK_GO_MOBILE + "User/check-client-version"
    const val PATH_DONE_TASK =
        TASK_GO_MOBILE + "Task/done-task/{TaskID}"
    const val PATH_FORWARD_TASK =
        TASK_GO_MOBILE + "Task/forward-task"
    const val PATH_ORGANIZATION =
        TASK_GO_MOBILE + "OrganizationUnit/getorganizationunit"
    const val PATH_RATING_SETTING =
        TASK_GO_MOBILE + "RatingSetting/max-rating/{TaskID}"
    const val PATH_REASON_APPROVAL =
        TASK_GO_MOBILE + "Task/reason-approval"
    const val PATH_UPDATE_RATING_STAR =
        TASK_GO_MOBILE + "Task/update-rating-star"
    const val PATH_SAVE_TASK_APPROVAL =
        TASK_GO_MOBILE + "TaskApproval/save"
    const val PATH_UPDATE_APPROVAL =
        TASK_GO_MOBILE + "Task/update-approval"
    const val SAVE_EXECUTOR =
        TASK_GO_MOBILE + "Task/save-executor"
    const val PATH_ISMAC =
        TASK_GO_MOBILE + "APIS/TasgovMobileAPI/api/Notification/get-noti-ismac-htkh"
    const val PATH_ListNotification =
        TASK_GO_MOBILE + "Notification/getbydate"
    const val PATH_MarkAsRead =
        TASK_GO_MOBILE + "Notification/updateisviewed/{NotificationID}"
    const val PATH_MarkAllAsRead =
        TASK_GO_MOBILE + "Notification/markallasread"
    const val saveTask =
        TASK_GO_MOBILE + "task/save"
    const val PATH_TaskReminder =
        TASK_GO_MOBILE + "Task/update-remind"
    const val PATH_PERMISSION_REQUEST =
        TASK_GO_MOBILE + "User/getAllPermissionRequest"
    const val PATH_All_Permission =
        "APIS/TaskGoMobileAPI/api/User/getAllPermission"
    const val PATH_UPDATE_FIELD =
        "/APIS/TaskGoMobileAPI/api/Task/update-field"
    const val PATH_GROUPS =
        "/APIS/TaskGoMobileAPI/api/GroupCombination/paging"
    const val PATH_EMPLOYEES_OF_GROUP =
        TASK_GO_MOBILE + "GroupDetail/get-members"
    const val PATH_Add_Edit_Calendar =
        "APIS/TaskGoMobileAPI/api/Schedule/save-push-notify"
    const val PATH_UPDATE_ASSIGNER =
        "/APIS/TaskGoMobileAPI/api/Task/update-assigner"
    const val PATH_UPDATE_COMBINATION =
        "/APIS/TaskGoMobileAPI/api/Task/update-combination"
    const val PATH_ORGANIZATION_PERMISSION =
        "/APIS/TaskGoMobileAPI/api/OrganizationUnit/all-permission"
    /**
     * Contains a %s format specifier instead of a Retrofit {name} segment, so the avatar ID has to
     * be inserted by string formatting before the path is used. The query fixes a 160 by 160
     * scaled image.
     */
    const val PATH_Avatar =
        "/APIS/TaskGoAPI/API/Avatar?avatarID=%s&isScale=true&height=160&width=160"
    const val PATH_List_Calendar =
        "APIS/TaskGoMobileAPI/api/Schedule/getschedulepaging"
    const val PATH_List_Calendar_Paging =
        TASK_GO_MOBILE + "Schedule/GetAllScheduleByDate"
    const val PATH_GetDetailSchedule =
        TASK_GO_MOBILE + "Schedule/getByID/{ScheduleID}"
    const val PATH_Delete_Calendar =
        "APIS/TaskGoMobileAPI/api/Schedule/deleteDataByID/{ScheduleID}"
    /**
     * Retrofit allows a fixed query in a relative path but no {name} block after the question
     * mark, so {fileID} must stay before ?temp=false.
     */
    const val PATH_TOKEN_FILE =
        TASK_GO_MOBILE + "Download/10/{fileID}?temp=false"
    const val PATH_DOWNLOAD_FILE =
        TASK_GO_MOBILE + "Download/"
    const val PATH_getComments =
        TASK_GO_MOBILE + "TaskComment/getcomment"
    const val PATH_addEditComment =
        TASK_GO_MOBILE + "TaskComment/save"
    const val PATH_getMentionUsers = TASK_GO_MOBILE + "User/getuserfortag"
    const val PATH_SaveListFile = TASK_GO_MOBILE + "attachment/save-list"
    const val PATH_UploadFile = TASK_GO_MOBILE + "Upload/10?temp=false"
    const val PATH_DeleteFile = TASK_GO_MOBILE + "Attachment/deleteDataByID/{attachmentID}"
    const val PATH_ShareFile = TASK_GO_MOBILE + "Attachment/clone-attachment"
    const val PATH_DeleteComment = TASK_GO_MOBILE + "TaskComment/delete"

    const val PATH_getTaskLog = TASK_GO_MOBILE + "task/get-log"
    const val PATH_GET_LEADER = TASK_GO_MOBILE + "User/getLeaders/{orgID}"
    const val PATH_GET_USER_BY_ID = TASK_GO_MOBILE + "User/GetbyID/{UserID}"
    const val PATH_GET_USER_INFO = TASK_GO_MOBILE + "User/userinfo"
    const val getExecutors = TASK_GO_MOBILE + "User/user-schedule"
    const val PATH_SEND_TASK = TASK_GO_MOBILE + "task/send-task/{TaskID}"
    const val PATH_DELETE_TASK = TASK_GO_MOBILE + "Task/deleteDataByID/{TaskID}"
    const val PATH_CLONE_TASK = TASK_GO_MOBILE + "Task/duplicate"
    const val PATH_REVOKE_APPROVAL_TASK =
        TASK_GO_MOBILE + "Task/revoke-approval-task/{taskID}"
    const val PATH_REPORT_TASK =
        TASK_GO_MOBILE + "Report/task-situation"
    const val PATH_UPDATE_CANCEL_COUNT =
        TASK_GO_MOBILE + "survey/UpdateCancelCount"
    const val PATH_GET_LINK_SURVEY =
        TASK_GO_MOBILE + "survey/GetHtmlSurver"
    const val UPDATE_ENDDATE = TASK_GO_MOBILE + "task/update-enddate"
    const val PATH_GET_TASK_CHILD = TASK_GO_MOBILE + "Task/get-child/{TaskID}"
    const val PATH_ASSIGN_CHILD_TASK = TASK_GO_MOBILE + "Task/send-list-task"
    const val PATH_GET_LIST_SURVEY = TASK_GO_MOBILE + "SurveyNPS/GetSurvey"
    const val PATH_SAVE_TASK_WEIGHT = TASK_GO_MOBILE + "task/process-setting"
    const val PATH_GET_PRIORITY_CONFIG =
        TASK_GO_MOBILE + "Priority/getAll"
    const val PATH_REPORT_DETAIL =
        TASK_GO_MOBILE + "Report/get-task"

}
