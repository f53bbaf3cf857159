/*
 * Models one task record as Gson reads it from JSON and writes it back. Several string fields
 * (Approvals, Attachments, Combination, Reminders) hold nested JSON, and @Transient properties
 * parse them on first read and cache the result in their backing field. Setters such as executor,
 * timeRange, statusEnum, remindTask and assigner copy values back into the raw fields, so the raw
 * fields are what gets serialized. A cached property is not rebuilt when its raw field later
 * changes, so code that edits a raw string directly sees the old parsed value.
 */
package vn.cyretro.taskgov.entity.task

import com.google.gson.annotations.SerializedName

import android.widget.EditText

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken

import java.util.ArrayList
import java.util.Calendar

import vn.cyretro.taskgov.customview.calendar.RangeDateTimeEntity
import vn.cyretro.taskgov.customview.dialog.EPriority
import vn.cyretro.taskgov.customview.recyclerviews.Model
import vn.cyretro.taskgov.entity.files.FileEntity
import vn.cyretro.taskgov.entity.files.FileModel
import vn.cyretro.taskgov.entity.login.AuthorizedPersonEntity
import vn.cyretro.taskgov.entity.member.EmployeeEntity
import vn.cyretro.taskgov.enums.ModelSateEnum
import vn.cyretro.taskgov.enums.TaskStatusCode
import vn.cyretro.taskgov.enums.TaskStatusEnum
import vn.cyretro.taskgov.utils.DateTimeUtil
import vn.cyretro.taskgov.utils.GovCommon

data class TaskDetailEntity(
    var AssignerEmail: String? = null,
    var TaskStatus: Int? = null,
    var TenantID: String? = null,
    var CreatedDate: String? = null,
    var CreatedBy: String? = null,
    var ModifiedDate: String? = null,
    var ModifiedBy: String? = null,
    var EditVersion: String? = null,
    var CustomFieldValue: String? = null,
    @SerializedName("RatingStar") var ratingStar: Int? = null,
    @SerializedName("TaskID") var taskID: Int? = null,
    @SerializedName("TaskName") var taskName: String? = null,
    @SerializedName("Status") var status: Int? = null,
    @SerializedName("ParentID") var parentID: Int? = null,
    @SerializedName("ParentName") var parentName: String? = null,
    @SerializedName("StartDate") var startDate: String? = null,
    @SerializedName("EndDate") var endDate: String? = null,
    @SerializedName("FinishDate") var finishDate: String? = null,
    @SerializedName("AssignerID") var assignerID: String? = null,
    @SerializedName("AssignerName") var assignerName: String? = null,
    @SerializedName("AssignerDepartment") var assignerDepartment: String? = null,
    @SerializedName("AssignerPosition") var assignerPosition: String? = null,
    @SerializedName("OwnerID") var ownerID: String? = null,
    var OwnerName: String? = null,
    var OwnerPosition: String? = null,
    var OwnerDepartment: String? = null,
    @SerializedName("ExecutorID") var executorID: String? = null,
    @SerializedName("ExecutorOrganizationUnitID") var executorOrganizationUnitID: Int? = null,
    @SerializedName("ExecutorOrganizationUnitName") var executorOrganizationUnitName: String? = null,
    @SerializedName("ExecutorDepartment") var executorDepartment: String? = null,
    @SerializedName("ExecutorPosition") var executorPosition: String? = null,
    @SerializedName("ExecutorName") var executorName: String? = null,
    @SerializedName("ExecuteIsUnit") var executeIsUnit: Any? = null,
    @SerializedName("Description") var description: String? = null,
    @SerializedName("Priority") var priority: Int? = null,
    var ApprovalID: String? = null,
    var SendApprovalID: String? = null,
    var Approvals: String? = null, // json tasksApproval;
    var TaskChilds: String? = null,
    @SerializedName("Attachments") var attachments: String? = null, // json saveFile;
    @SerializedName("Process") var process: Int? = null,
    var IsUpdateProcessByChild: Boolean? = null,
    @SerializedName("IsSelectStartTime") var isSelectStartTime: Any? = null,
    @SerializedName("IsSelectEndTime") var isSelectEndTime: Any? = null,
    var OrganizationUnitID: Int? = null,
    var OrganizationUnitName: String? = null,
    var SummaryTaskLog: String? = null,
    @SerializedName("Weight") var weight: Int? = 1,
    var SortOrder: Int? = null,
    @SerializedName("CombinationIDs") var combinationIDs: String? = null,
    @SerializedName("Combination") var combination: String? = null, //json listEmployee
    var ApprovalStatus: Int? = null,
    var ApprovalReason: String? = null,
    var TranferTaskID: Int? = null,
    var TaskForwards: String? = null,
    @SerializedName("TaskType") var taskType: Int? = null,
    var TaskCode: String? = null,
    @SerializedName("SendTaskDate") var sendTaskDate: String? = null,
    var IsShareAllFile: Boolean? = null,
    var Reminders: String? = null, //json listRemindTask
    @SerializedName("JobTitleName") var jobTitleName: String? = null,
    var State: Int? = null,
    @SerializedName("ListTaskChild") var listTaskChild: ArrayList<TaskDetailEntity>? = null,
    var IsFocus: Boolean? = null,
    var IsShowPermission: Boolean? = null,
    @SerializedName("TaskChildCount") var taskChildCount: Int? = null,
    @SerializedName("TaskChildCountCompele") var taskChildCountCompele: Int? = null,
    @SerializedName("ListTaskChildForAdd") var listTaskChildForAdd: ArrayList<TaskDetailEntity>? = null,
    @SerializedName("DocumentSubject") var documentSubject: String? = null,
    @SerializedName("DocumentCode") var documentCode: String? = null,
    @SerializedName("DocumentDate") var documentDate: String? = null,
) : Model() {
    // Not @Transient, so Gson writes isSelected into the task JSON along with the server fields.
    var isSelected: Boolean = false
    // Gson skips transient fields, so this view reference never reaches the JSON.
    @Transient var editText: EditText? = null
    @Transient var canEditableTaskName: Boolean = false

    // Only setCoordinator replaces this list, and only when isForAddTask is true; it is not
    // transient, so it is serialized too.
    var listCoordinator = ArrayList<EmployeeEntity>()

    var executor: EmployeeEntity? = null
        get() {
            // With no stored object but an executorID present, each read builds a fresh
            // EmployeeEntity from the flat fields without storing it, so changes made to the
            // returned object are lost on the next read.
            if (field == null && executorID != null) {
                return EmployeeEntity(
                    userID = this.executorID,
                    fullName = this.executorName,
                    organizationUnitName = this.executorOrganizationUnitName,
                    jobTitleName = this.executorPosition
                )
            }
            return field
        }
        set(value) {
            field = value
            // Assigning null clears all five flat fields. executorDepartment receives
            // organizationUnitName, the same value as executorOrganizationUnitName.
            executorID = value?.userID
            executorName = value?.fullName
            executorOrganizationUnitName = value?.organizationUnitName
            executorPosition = value?.jobTitleName
            executorDepartment = value?.organizationUnitName
        }

    // request remind entity
    @Transient
    var remindTask: RemindTask? = null
        get() {
            // On first read, starts from a reminder for the cached user and this taskID. If
            // Reminders holds JSON, it is replaced by that user's entry when one exists. The
            // result stays cached until the setter runs.
            val u = GovCommon.getCacheUser()
            return try {
                field ?: run {
                    field = RemindTask()
                    field?.userID = u!!.userID
                    field?.taskID = this.taskID
                    if (!Reminders.isNullOrEmpty()) {
                        val type = object : TypeToken<ArrayList<RemindTask>>() {}.type
                        val gson = GsonBuilder().create()
                        val reminders: ArrayList<RemindTask> =
                            gson.fromJson(Reminders ?: "[]", type)
                        if (reminders.isNotEmpty()) {
                            // If the user has several entries, the last one in the array wins.
                            val remind = reminders.lastOrNull { x -> x.userID == u.userID }
                            if (remind != null) {
                                field = remind
                                remind.taskID = this.taskID
                            }
                        }
                    }
                    field
                }
            } catch (e: java.lang.Exception) {
                // Any exception in parsing falls back to a fresh default reminder for the current
                // user and task.
                field = RemindTask()
                field?.userID = u!!.userID
                field?.taskID = this.taskID
                field
            }
        }
        set(value) {
            // Reminders is rewritten as a one-element array, so entries of other users that were
            // in the old JSON are dropped. taskID is overwritten with the reminder's taskID.
            field = value
            taskID = value?.taskID
            Reminders = GovCommon.convertObjectToJson(arrayListOf(field))
        }

    @Transient
    var statusEnum: TaskStatusEnum? = null
        get() {
            // Derived from status only once; writing status directly afterwards does not refresh
            // the cached enum.
            if (field == null) {
                field = TaskStatusEnum.enumOf(status)
            }
            return field
        }
        set(value) {
            field = value
            this.status = value?.code
            // UN_FINISH forces process to 0 and FINISHED forces it to 100. Any other status leaves
            // process unchanged.
            if (value == TaskStatusEnum.UN_FINISH) {
                this.process = 0
            } else if (value == TaskStatusEnum.FINISHED) {
                this.process = 100
            }
        }
    var textEndDate: String? = null
        get() {
            // The flag may hold a Boolean or a Number, because Gson turns a JSON number into a
            // Double when the target type is Any. Both true and 1 or 1.0 enable the time part, so
            // an end at 14:30 renders with "HH:mm"; otherwise only the date is shown.
            val iSelectEndHour = if (this.isSelectEndTime is Boolean) {
                this.isSelectEndTime == true
            } else {
                (this.isSelectEndTime as? Number)?.toDouble() == 1.0
            }
            // Recomputed from timeRange on every read, so the text follows the cached range rather
            // than the raw endDate string.
            return DateTimeUtil.convertDateToString(
                timeRange?.endDate?.time,
                if (iSelectEndHour) "dd/MM/yyyy HH:mm" else "dd/MM/yyyy"
            )
        }
        set(value) {
            field = value
        }
    var textStartDate: String? = null
        get() {
            val iSelectStartHour = if (this.isSelectStartTime is Boolean) {
                this.isSelectStartTime == true
            } else {
                (this.isSelectStartTime as? Number)?.toDouble() == 1.0
            }
            // Recomputed from timeRange on every read, using the same Boolean or Number flag test
            // as textEndDate.
            return DateTimeUtil.convertDateToString(
                timeRange?.startDate?.time,
                if (iSelectStartHour) "dd/MM/yyyy HH:mm" else "dd/MM/yyyy"
            )
        }
        set(value) {
            field = value
        }
    @Transient
    var timeRange: RangeDateTimeEntity? = null
        get() {
            // Built once from the startDate and endDate strings, then cached. The hour and minute
            // fields are filled only when the matching flag is true or equals 1.
            return if (field == null) {
                val startDate = DateTimeUtil.convertStringToCalendar(this.startDate)
                val endDate = DateTimeUtil.convertStringToCalendar(this.endDate)
                val rangeTime = RangeDateTimeEntity(
                    startDate = startDate,
                    endDate = endDate
                )
                if (this.isSelectStartTime is Boolean) {
                    if (this.isSelectStartTime == true) {
                        if (startDate != null) {
                            rangeTime.startHour = startDate.get(Calendar.HOUR_OF_DAY)
                            rangeTime.startMinutes = startDate.get(Calendar.MINUTE)
                        } else {
                            // With the start flag set but no start date, the start hour and minute
                            // are copied from the end date's clock. If both dates are missing,
                            // they stay null.
                            rangeTime.startHour = endDate?.get(Calendar.HOUR_OF_DAY)
                            rangeTime.startMinutes = endDate?.get(Calendar.MINUTE)
                        }
                    }
                } else if ((this.isSelectStartTime as? Number)?.toDouble() == 1.0) {
                    if (startDate != null) {
                        rangeTime.startHour = startDate.get(Calendar.HOUR_OF_DAY)
                        rangeTime.startMinutes = startDate.get(Calendar.MINUTE)
                    } else {
                        rangeTime.startHour = endDate?.get(Calendar.HOUR_OF_DAY)
                        rangeTime.startMinutes = endDate?.get(Calendar.MINUTE)
                    }
                }
                if (this.isSelectEndTime is Boolean) {
                    if (this.isSelectEndTime == true) {
                        // The end time comes only from endDate and has no fallback.
                        rangeTime.endHour = endDate?.get(Calendar.HOUR_OF_DAY)
                        rangeTime.endMinutes = endDate?.get(Calendar.MINUTE)
                    }
                } else if ((this.isSelectEndTime as? Number)?.toDouble() == 1.0) {
                    rangeTime.endHour = endDate?.get(Calendar.HOUR_OF_DAY)
                    rangeTime.endMinutes = endDate?.get(Calendar.MINUTE)
                }
                field = rangeTime
                field
            } else {
                field
            }
        }
        set(value) {
            // buildDateWithHour runs on the range first. Only then are the flags and both date
            // strings copied back, so the raw fields reflect the range after that call. Setting
            // null writes null-derived values into all four fields.
            field = value
            field?.buildDateWithHour()
            this.isSelectStartTime = field?.isSelectStartHour
            this.isSelectEndTime = field?.isSelectEndHour
            this.endDate = DateTimeUtil.convertDateToString(field?.endDate?.time)
            this.startDate = DateTimeUtil.convertDateToString(field?.startDate?.time)
        }

    @Transient
    var combinationList: ArrayList<EmployeeEntity>? = null
        get() {
            // If combination is null or parsing fails, the field stays null and parsing is retried
            // on the next read. A successful parse is never refreshed: setCoordinator changes
            // combination but not this cache.
            if (field == null) {
                var combinationCache: ArrayList<EmployeeEntity>? = null
                try {
                    combinationCache =
                        Gson().fromJson<ArrayList<EmployeeEntity>>(
                            combination,
                            combinationToken().type,
                        )
                } catch (_: Exception) {
                }
                field = combinationCache
            }
            return field
        }

    @Transient
    var attachFiles: ArrayList<FileModel>? = null
        get() {
            val user = GovCommon.getCacheUser()
            // Any parse or cast failure, or null attachments, caches an empty list, so parsing is
            // not retried. The private setter means only this getter fills the cache.
            if (field == null) {
                var attachFilesCache: ArrayList<FileModel>? = null
                try {
                    val files = Gson().fromJson<ArrayList<FileEntity?>>(
                        attachments,
                        listFilesToken().type
                    )
                    attachFilesCache = files?.map { f ->
                        FileModel(
                            fileId = f?.fileID,
                            userID = f?.userID,
                            fileName = f?.fileName,
                        ).apply {
                            // Each parsed file is wrapped with a SaveFileObject copied field by
                            // field, with state set to ModelSateEnum.Insert.code regardless of the
                            // incoming state.
                            saveFileObject = SaveFileObject(
                                attachmentID = f?.attachmentID,
                                fileName = f?.fileName,
                                fileType = f?.fileType,
                                fileSize = f?.fileSize,
                                masterID = f?.masterID,
                                masterType = f?.masterType,
                                fullName = f?.fullName,
                                modifiedDate = f?.modifiedDate,
                                state = ModelSateEnum.Insert.code,
                                userID = f?.userID,
                                enumTypeFile = f?.enumTypeFile,
                                applicationCode = f?.applicationCode,
                                lastDownloadDate = f?.lastDownloadDate,
                                uploader = f?.uploader,
                                uploadDate = f?.uploadDate,
                                fileID = f?.fileID,
                            )
                        }
                    } as ArrayList<FileModel>
                } catch (_: Exception) {
                }
                field = attachFilesCache ?: ArrayList()
            }
            return field
        }
        private set

    @Transient
    var approvals: ArrayList<TaskApproval>? = null
        get() {
            if (field == null) {
                var approvals: ArrayList<TaskApproval>? = null
                try {
                    approvals = Gson().fromJson(Approvals, approvalsToken().type)
                } catch (_: Exception) {
                }
                if (approvals != null) {
                    // Entries whose status equals 3 are removed. A null entry gives a null status,
                    // which passes the filter and is kept.
                    approvals = ArrayList(approvals.filter { a -> a?.status != 3 })
                }
                // A failed or empty parse caches an empty list, so later reads never re-parse
                // Approvals.
                field = approvals ?: ArrayList()
            }
            return field
        }
        private set

    // Only the setter is customized; reads return whatever was last assigned.
    @Transient
    var assigner: AuthorizedPersonEntity? = null
        set(assigner) {
        field = assigner
        try {
            // Copies the creator fields of the authorized person into the four assigner fields,
            // and a null assigner clears them.
            this.assignerID = assigner?.createUserID
            this.assignerName = assigner?.createUserName
            this.assignerPosition = assigner?.createJobTitleName
            this.assignerDepartment = assigner?.createOrganizationUnitName
        } catch (ex: Exception) {
            GovCommon.handleException(ex)
        }
    }

    fun setCoordinator(listEmployee: ArrayList<EmployeeEntity>, isForAddTask: Boolean = false) {
        // When isForAddTask is false, the call does nothing.
        if (isForAddTask) {
            // Stores the caller's list itself, and the loop below changes each employee's state on
            // the caller's objects.
            listCoordinator = listEmployee
            this.combinationIDs = ""
            if (listEmployee.isNotEmpty()) {
                for (employeeEntity in listEmployee) {
                    employeeEntity.state = ModelSateEnum.Insert.code
                    // IDs are joined with ";" and the trailing separator is then removed: users a
                    // and b give "a;b;" and then "a;b". A null userID adds an empty segment, so
                    // [null, b] gives ";b".
                    this.combinationIDs += "${employeeEntity.userID ?: ""};"
                }
                if (!this.combinationIDs.isNullOrEmpty()) {
                    combinationIDs = combinationIDs?.dropLast(1)
                }
                this.combination = GovCommon.convertObjectToJson(listEmployee)
            } else {
                this.combinationIDs = null
                this.combination = null
            }
        }
    }

    fun setParentTask(parentTask: TaskDetailEntity) {
        // Copies only the parent's id and name; no other parent data is linked.
        this.parentID = parentTask.taskID
        this.parentName = parentTask.taskName
    }

    fun getDescriptionHtml(): String? {
        // Renames list tags by inserting an underscore and upper-casing them, so
        // "<ul><li>x</li></ul>" becomes "<_UL><_LI>x</_LI></_UL>". Matching is case-sensitive, so
        // "<UL" is left alone. Any tag that only starts with these letters, such as "<link", is
        // also rewritten.
        return this.description?.replace("<ul", "<_UL")?.replace("</ul", "</_UL")?.replace("<ol", "<_OL")
            ?.replace("</ol", "</_OL")?.replace("<li", "<_LI")?.replace("</li", "</_LI")
    }

    fun addFileAttachment(list: ArrayList<DataUploadFileEntity>) : ArrayList<SaveFileObject> {
        // convert từ fileId sang saveFileObject
        val attachments: ArrayList<SaveFileObject>
        var cacheObject:ArrayList<SaveFileObject>? = null
        try {
            // Reads the current attachments JSON as SaveFileObject entries. If parsing fails, the
            // existing entries are dropped and the list starts empty.
            cacheObject = Gson().fromJson(
                this.attachments,
                oldListToken().type
            )
        } catch (_: Exception) {
        }
        if (cacheObject == null) {
            cacheObject = ArrayList()
        }
        // Every existing entry is given state 2 before the new uploads are appended.
        cacheObject.forEach { a ->
            a?.state = 2
        }
        attachments = cacheObject
        // New uploads are converted with taskID and the two trailing arguments fixed at 0.
        val dataToSave = DataUploadFileEntity.uploadFilesToSaveFiles(
            taskID,
            list,
            0,
            0
        )
        attachments.addAll(dataToSave)
        // Writes the combined list back as JSON and returns it. The cached attachFiles list is not
        // reset here, so it keeps its earlier contents.
        this.attachments = Gson().toJson(attachments)
        return attachments
    }

    fun createDefaultTask(item:TaskDetailEntity? = null): TaskDetailEntity {
        // cap luon currentUser
        val currentUser = GovCommon.getCacheUser()

        // Works on the passed item, or on a new task when none is passed, and never on the
        // receiver; the item is changed in place and returned.
        val task = item ?: TaskDetailEntity()
        // Sets the flags as Booleans, so timeRange and the date text take the Boolean branch and
        // show dates without times.
        task.isSelectStartTime = false
        task.isSelectEndTime = false
        task.State = ModelSateEnum.Insert.code
        task.priority = EPriority.NORMAL.value
        task.status = TaskStatusCode.DEFAULT.code
        task.IsFocus = true
        task.IsShowPermission = true
        task.SortOrder = 1

        // default assign
        task.assignerID = currentUser?.userID
        // If no user is cached, all four assigner fields become null.
        task.assignerName = currentUser?.fullName
        task.assignerPosition = currentUser?.jobPositionName
        task.assignerDepartment = currentUser?.organizationUnitName
        return task
    }

    // Each function returns a new anonymous TypeToken subclass, which keeps the generic list type
    // at runtime so Gson can build typed lists instead of maps.
    companion object {
        private fun oldListToken(): TypeToken<ArrayList<SaveFileObject>> {
            return object : TypeToken<ArrayList<SaveFileObject>>() {}
        }

        private fun listFilesToken(): TypeToken<ArrayList<FileEntity>> {
            return object : TypeToken<ArrayList<FileEntity>>() {}
        }

        private fun approvalsToken(): TypeToken<ArrayList<TaskApproval>> {
            return object : TypeToken<ArrayList<TaskApproval>>() {}
        }
        private fun combinationToken(): TypeToken<ArrayList<EmployeeEntity>> {
            return object : TypeToken<ArrayList<EmployeeEntity>>() {}
        }
    }
}
