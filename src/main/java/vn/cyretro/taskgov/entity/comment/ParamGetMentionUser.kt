/*
 * Request that CommentModel sends for mention users, defaulting to page 1 and 20 items per page.
 */
package vn.cyretro.taskgov.entity.comment

import com.google.gson.annotations.SerializedName

class ParamGetMentionUser(
    @SerializedName("CustomParam") var customParam: CustomParamGetMention? = null,
    @SerializedName("PageSize") var pageSize: Int = 20,
    var PageIndex: Int = 1
)
