package vn.cyretro.taskgov.entity

import java.util.ArrayList

/**
 * Both fields stay null until set, so check PageData and Total before use.
 */
class OrganizationData() {
    var PageData: ArrayList<OrganizationEntity>? = null
    var Total: Int? = null
}
