package vn.cyretro.taskgov.base.model

import com.google.gson.annotations.SerializedName

/**
 * A page of rows (PageData), or a plain list (Data) where the backend answers one.
 */
open class BaseListResponse<T> {
    @SerializedName("PageData")
    var pageData: ArrayList<T>? = null

    @SerializedName("Data")
    var data: ArrayList<T>? = null
}
