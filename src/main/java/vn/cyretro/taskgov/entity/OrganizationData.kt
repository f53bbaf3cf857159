/*
 * Wraps one page of organization entries together with a total count.
 */
package vn.cyretro.taskgov.entity

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

class OrganizationData() {
    @SerializedName("PageData") var pageData: ArrayList<OrganizationEntity>? = null
    var Total: Int? = null
}
