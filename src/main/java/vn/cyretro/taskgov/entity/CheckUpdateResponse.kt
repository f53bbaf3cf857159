/*
 * Update-check result: whether a newer version exists, whether it is forced, and notes; every
 * field may be null.
 */
package vn.cyretro.taskgov.entity

import vn.cyretro.taskgov.customview.recyclerviews.Model

data class CheckUpdateResponse(
    var isUpdateNewVersion: Boolean? = null,
    var isForceUpdateNewVersion: Boolean? = null,
    var whatNew: String? = null
) : Model()
