/*
 * Holds one task activity-log or comment record as Gson reads it, with JSON keys taken from
 * @SerializedName or, where that is absent, from the property name itself. Two computed views sit
 * on top of raw string fields. attachFiles parses the Attachments JSON into FileModel objects once
 * and caches them. mRawDataLog parses RawData into a RawDataLog on every read. Nested comments and
 * tagged users are kept in mutable lists that start empty.
 */
package vn.cyretro.taskgov.entity.comment

import com.google.gson.annotations.SerializedName

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import vn.cyretro.taskgov.customview.recyclerviews.Model
import vn.cyretro.taskgov.entity.files.FileEntity
import vn.cyretro.taskgov.entity.files.FileModel
import vn.cyretro.taskgov.entity.task.SaveFileObject
import vn.cyretro.taskgov.entity.task.TagUser
import vn.cyretro.taskgov.utils.GovCommon

class TaskActivityLogEntity(
    var Action: String? = null,
    @SerializedName("ActionType") var actionType: Int? = null,
    @SerializedName("LogText") var logText: String? = null,
    @SerializedName("LogTime") var logTime: String? = null,
    var ModelID: Int? = null,
    var ModelName: String? = null,
    var RawData: String? = null,
    var TaskLogID: Int? = null,
    @SerializedName("UserID") var userID: String? = null,
    var UserName: String? = null,
    @SerializedName("TaskID") var taskID: Int? = null,
    @SerializedName("FullName") var fullName: String? = null,
    @SerializedName("State") var state: Int? = null,
    @SerializedName("CommentContent") var commentContent: String? = null,
    @SerializedName("ListTagUsers") var listTagUsers: String? = null,
    @SerializedName("CommentTime") var commentTime: String? = null,
    @SerializedName("Attachments") var attachments: String? = null,
    @SerializedName("TaskCommentID") var taskCommentID: Int? = null,
    @SerializedName("ParentCommentID") var parentCommentID: Int? = null,
) : Model() {

    /**
     * Gson fills this from the ListAttachment key as already-typed entries, unlike attachments,
     * which arrives as a JSON string and is parsed by attachFiles.
     */
    @SerializedName("ListAttachment") var listAttachment: ArrayList<FileEntity>? = null

    var listParentComment = ArrayList<TaskActivityLogEntity>()

    // Built lazily from the Attachments JSON; an empty list when it can't be parsed.
    @Transient
    var attachFiles: ArrayList<FileModel>? = null
        get() {
            // Parsing runs only while the backing field is null, so later changes to attachments
            // do not show here unless attachFiles is first set back to null.
            if (field == null) {
                try {
                    // Gson returns null for a null attachments string, which becomes an empty list
                    // below, while malformed JSON throws and lands in the catch.
                    val items = Gson().fromJson<ArrayList<FileEntity?>>(
                        attachments,
                        object : TypeToken<ArrayList<FileEntity>>() {}.type
                    )?.map {
                        // Each entry becomes a FileModel whose saveFileObject copies the file
                        // metadata; for example, {"FileName":"a.pdf","FileID":"7"} gives fileName
                        // a.pdf and file id 7 on both, and a null entry gives all-null fields.
                        FileModel(
                            fileName = it?.fileName,
                            fileId = it?.fileID,
                            userID = it?.userID,
                        ).apply {
                            saveFileObject = SaveFileObject(
                                attachmentID = it?.attachmentID,
                                fileName = it?.fileName,
                                fileType = it?.fileType,
                                fileSize = it?.fileSize,
                                masterID = it?.masterID,
                                masterType = it?.masterType,
                                fullName = it?.fullName,
                                modifiedDate = it?.modifiedDate,
                                state = it?.State,
                                userID = it?.userID,
                                enumTypeFile = it?.enumTypeFile,
                                applicationCode = it?.applicationCode,
                                lastDownloadDate = it?.lastDownloadDate,
                                uploader = it?.uploader,
                                uploadDate = it?.uploadDate,
                                fileID = it?.fileID,
                            )
                        }
                    }
                    field = ArrayList(items ?: ArrayList())
                } catch (ex: Exception) {
                    field = ArrayList()
                }

            }
            return field
        }

    var mListTagUsers = ArrayList<TagUser>()


    var mRawDataLog: RawDataLog? = null
        get() {
            // A new RawDataLog is parsed on each read, and null or empty RawData gives null
            // without parsing.
            if (RawData.isNullOrEmpty()) {
                return null
            } else {
                return GovCommon.convertJsonToObject(RawData ?: "", RawDataLog::class.java)
            }
        }
}
