/*
 * Holds one user's entry in a task approval as nullable properties, and extends Model so it can go
 * wherever a Model is expected.
 */
package vn.cyretro.taskgov.entity.task

import vn.cyretro.taskgov.customview.recyclerviews.Model

data class TaskApprovalUser(
	var TaskApprovalUserID: Int? = null,

	var TaskApprovalID: Int? = null,

	var UserID: String? = null,

	var FullName: String? = null,

	var ApprovedDate: String? = null,

	var Status: Int? = null,

	var State: Int? = null,

	var Comment: String? = null,

    var Avatar: String? = null,

	var TenantID: String? = null,

	var CreatedDate: String? = null,

	var CreatedBy: String? = null,

	var ModifiedDate: String? = null,

	var ModifiedBy: String? = null,

	var EditVersion: String? = null

) : Model() {
	/**
	 * Gson skips transient fields by default, so this flag is never read from or written to JSON
	 * and starts false on every parsed object.
	 */
	@Transient
	var isCreate = false
}
