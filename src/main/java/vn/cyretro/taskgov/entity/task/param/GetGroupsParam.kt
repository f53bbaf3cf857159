/*
 * Builds the Gson request body for a paged group list query; QuickSearch and PageIndex take
 * explicit JSON names, and the other fields serialize under their property names.
 */
package vn.cyretro.taskgov.entity.task.param

import com.google.gson.annotations.SerializedName

import android.util.Base64
import vn.cyretro.taskgov.utils.GovCommon

/**
 * Filter reads GovCommon.cacheUser each time an instance is built, so the user must be cached
 * first; a null userID gives an empty OwnerID.
 */
data class GetGroupsParam(
    var UseSp: Boolean = false,
    @SerializedName("QuickSearch") var quickSearch: GroupsQuickSearch = GroupsQuickSearch(),
    var CustomParam: String = "",
    @SerializedName("PageIndex") var pageIndex: Int = 1,
    var PageSize: Int = SIZE,
    // Base64 of a JSON filter on the current user's OwnerID
    var Filter: String = Base64.encodeToString(
        "[\"OwnerID\",\"=\",\"${GovCommon.cacheUser.userID.orEmpty()}\"]".toByteArray(),
        Base64.DEFAULT
    ),
    var Sort: String = "W3sic2VsZWN0b3IiOiJNb2RpZmllZERhdGUiLCJkZXNjIjoidHJ1ZSJ9XQ==",
    var Columns: String = "GroupName,GroupID,Description,TotalMember,CreatedDate"
) {
    companion object {
        const val SIZE = 15
    }
}
