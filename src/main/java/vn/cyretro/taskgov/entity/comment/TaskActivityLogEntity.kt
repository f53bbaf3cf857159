package vn.cyretro.taskgov.entity.comment

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import vn.cyretro.taskgov.customview.recyclerviews.Model
import vn.cyretro.taskgov.entity.files.FileEntity
import vn.cyretro.taskgov.entity.files.FileModel
import vn.cyretro.taskgov.entity.task.SaveFileObject
import vn.cyretro.taskgov.entity.task.TagUser
import vn.cyretro.taskgov.utils.GovCommon

/**
 * Property names match the JSON keys because Gson binds by field name; renaming one leaves it null
 * after parsing.
 */
class TaskActivityLogEntity(
    var Action: String? = null,
    var ActionType: Int? = null,
    var LogText: String? = null,
    var LogTime: String? = null,
    var ModelID: Int? = null,
    var ModelName: String? = null,
    var RawData: String? = null,
    var TaskLogID: Int? = null,
    var UserID: String? = null,
    var UserName: String? = null,
    var TaskID: Int? = null,
    var FullName: String? = null,
    var State: Int? = null,
    var CommentContent: String? = null,
    var ListTagUsers: String? = null,
    var CommentTime: String? = null,
    var Attachments: String? = null,
    var TaskCommentID: Int? = null,
    var ParentCommentID: Int? = null,
) : Model() {

    var ListAttachment: ArrayList<FileEntity>? = null

    var listParentComment = ArrayList<TaskActivityLogEntity>()

    // Built lazily from the Attachments JSON; an empty list when it can't be parsed.
    @Transient
    var attachFiles: ArrayList<FileModel>? = null
        get() {
            // Parsed once, then cached. An empty result is cached too, so only assigning null
            // starts a new parse.
            if (field == null) {
                try {
                    // A null Attachments makes fromJson return null, which is handled below. Null
                    // array entries become a FileModel with every field null.
                    val items = Gson().fromJson<ArrayList<FileEntity?>>(
                        Attachments,
                        object : TypeToken<ArrayList<FileEntity>>() {}.type
                    )?.map {
                        FileModel(
                            fullName = it?.FileName,
                            fileID = it?.FileID,
                            userID = it?.UserID,
                            fileType = it?.FileType,
                        ).apply {
                            saveFileObject = SaveFileObject(
                                AttachmentID = it?.AttachmentID,
                                FileName = it?.FileName,
                                FileType = it?.FileType,
                                FileSize = it?.FileSize,
                                MasterID = it?.MasterID,
                                MasterType = it?.MasterType,
                                FullName = it?.FullName,
                                ModifiedDate = it?.ModifiedDate,
                                State = it?.State,
                                UserID = it?.UserID,
                                EnumTypeFile = it?.EnumTypeFile,
                                ApplicationCode = it?.ApplicationCode,
                                LastDownloadDate = it?.LastDownloadDate,
                                Uploader = it?.Uploader,
                                UploadDate = it?.UploadDate,
                                FileID = it?.FileID,
                            )
                        }
                    }
                    // Copies into a new ArrayList because map returns a List.
                    field = ArrayList(items ?: ArrayList())
                } catch (ex: Exception) {
                    // Malformed JSON lands here, so this getter never returns null.
                    field = ArrayList()
                }

            }
            return field
        }

    var mListTagUsers = ArrayList<TagUser>()


    var mRawDataLog: RawDataLog? = null
        get() {
            // Unlike attachFiles, this is not cached: RawData is parsed again on every read, and
            // null or empty text gives null.
            if (RawData.isNullOrEmpty()) {
                return null
            } else {
                return GovCommon.convertJsonToObject(RawData ?: "", RawDataLog::class.java)
            }
        }
}
