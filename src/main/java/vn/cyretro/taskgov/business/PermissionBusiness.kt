/*
 * Decides whether the cached current user may act on a task by comparing the user's ID with the
 * task's owner, assigner, executor and combinationList members. Most checks let the owner or
 * assigner pass and otherwise fall back on whether the user's authorizedPerson is non-empty. Most
 * denials show a permission-denied toast through the application instance before returning false,
 * so callers only need to act on the Boolean. hasForwardTask denies silently, and hasWatchReason
 * never denies. Each call re-reads the cached user, so results follow the latest cached state.
 */
package vn.cyretro.taskgov.business

import vn.cyretro.taskgov.GovApplication
import vn.cyretro.taskgov.R
import vn.cyretro.taskgov.entity.task.TaskDetailEntity
import vn.cyretro.taskgov.utils.GovCommon

object PermissionBusiness {
    /**
     * Owner or assigner passes at once; anyone else passes only with a non-null, non-empty
     * authorizedPerson. For example, a user who is neither and has an empty authorizedPerson gets
     * the toast and false.
     */
    fun hasPriority(task: TaskDetailEntity):Boolean{
        val cacheUser = GovCommon.getCacheUser()
        if (cacheUser.userID != task.ownerID &&
            cacheUser.userID != task.assignerID){
            if (cacheUser.authorizedPerson.isNullOrEmpty()) {
                with(GovApplication.mInstance) {
                    GovCommon.showToastError( this,getString(R.string.you_not_permission))
                }
                return false
            }
        }
        return true
    }
    /**
     * Same owner/assigner rule and toast as hasPriority.
     */
    fun hasEditTaskName(task: TaskDetailEntity):Boolean{
        val cacheUser = GovCommon.getCacheUser()
        if (cacheUser.userID != task.ownerID &&
            cacheUser.userID != task.assignerID){
            if (cacheUser.authorizedPerson.isNullOrEmpty()) {
                with(GovApplication.mInstance) {
                    GovCommon.showToastError( this,getString(R.string.you_not_permission))
                }
                return false
            }
        }
        return true
    }

    /**
     * Written with an early return but equivalent to hasPriority: owner or assigner returns true
     * before authorizedPerson is looked at.
     */
    fun hasDeleteTask(task: TaskDetailEntity):Boolean{
        val cacheUser = GovCommon.getCacheUser()
        if (cacheUser.userID == task.ownerID ||
            cacheUser.userID == task.assignerID){
            return true
        }
        if (cacheUser.authorizedPerson.isNullOrEmpty()) {
            with(GovApplication.mInstance) {
                GovCommon.showToastError( this,getString(R.string.you_not_permission))
            }
            return false
        }
        return true
    }

    /**
     * Same owner/assigner rule and toast as hasPriority.
     */
    fun hasEditDescription(task: TaskDetailEntity):Boolean{
        val cacheUser = GovCommon.getCacheUser()
        if (cacheUser.userID != task.ownerID &&
            cacheUser.userID != task.assignerID){
            if (cacheUser.authorizedPerson.isNullOrEmpty()) {
                with(GovApplication.mInstance) {
                    GovCommon.showToastError( this,getString(R.string.you_not_permission))
                }
                return false
            }
        }
        return true
    }
    /**
     * Same owner/assigner rule as hasPriority; being the executor alone does not pass here.
     */
    fun hasExecutor(task: TaskDetailEntity):Boolean{
        val cacheUser = GovCommon.getCacheUser()
        if (cacheUser.userID != task.ownerID &&
            cacheUser.userID != task.assignerID){
            if (cacheUser.authorizedPerson.isNullOrEmpty()) {
                with(GovApplication.mInstance) {
                    GovCommon.showToastError( this,getString(R.string.you_not_permission))
                }
                return false
            }
        }
        return true
    }

    /**
     * Same owner/assigner rule and toast as hasPriority.
     */
    fun hasAssigner(task: TaskDetailEntity):Boolean{
        val cacheUser = GovCommon.getCacheUser()
        if (cacheUser.userID != task.ownerID &&
            cacheUser.userID != task.assignerID){
            if (cacheUser.authorizedPerson.isNullOrEmpty()) {
                with(GovApplication.mInstance) {
                    GovCommon.showToastError( this,getString(R.string.you_not_permission))
                }
                return false
            }
        }
        return true
    }

    /**
     * Adds the executor to the roles that pass directly; everyone else still needs a non-empty
     * authorizedPerson.
     */
    fun hasCombination(task: TaskDetailEntity):Boolean{
        val cacheUser = GovCommon.getCacheUser()
        if (cacheUser.userID != task.ownerID &&
            cacheUser.userID != task.assignerID &&
            cacheUser.userID != task.executorID){
            if (cacheUser.authorizedPerson.isNullOrEmpty()) {
                with(GovApplication.mInstance) {
                    GovCommon.showToastError( this,getString(R.string.you_not_permission))
                }
                return false
            }
        }
        return true
    }
    /**
     * Same owner/assigner rule and toast as hasPriority.
     */
    fun hasDueDate(task: TaskDetailEntity):Boolean{
        val cacheUser = GovCommon.getCacheUser()
        if (cacheUser.userID != task.ownerID &&
            cacheUser.userID != task.assignerID){
            if (cacheUser.authorizedPerson.isNullOrEmpty()) {
                with(GovApplication.mInstance) {
                    GovCommon.showToastError( this, getString(R.string.you_not_permission))
                }
                return false
            }
        }
        return true
    }

    /**
     * Grants every caller without reading the cached user, so it never shows a toast.
     */
    fun hasWatchReason(task: TaskDetailEntity):Boolean{
        return true
    }
    /**
     * Denies only when all of these hold: the user is neither owner nor assigner, authorizedPerson
     * is null or empty, the user is not the executor, and no combinationList entry has the user's
     * ID. A null combinationList counts as no match, and no toast is shown.
     */
    fun hasForwardTask(task: TaskDetailEntity):Boolean{
        val cacheUser = GovCommon.getCacheUser()
        if (cacheUser.userID != task.ownerID &&
            cacheUser.userID != task.assignerID){
            if (cacheUser.authorizedPerson.isNullOrEmpty() &&
                cacheUser.userID != task.executorID && task.combinationList?.find { it.userID == cacheUser.userID } == null) {
                return false
            }
        }
        return true
    }

    /**
     * Same owner/assigner rule and toast as hasPriority.
     */
    fun hasSendTask(task: TaskDetailEntity):Boolean{
        val cacheUser = GovCommon.getCacheUser()
        if (cacheUser.userID != task.ownerID &&
            cacheUser.userID != task.assignerID){
            if (cacheUser.authorizedPerson.isNullOrEmpty()) {
                with(GovApplication.mInstance) {
                    GovCommon.showToastError( this,getString(R.string.you_not_permission))
                }
                return false
            }
        }
        return true
    }

    /**
     * Executor, assigner or owner passes directly; anyone else needs a non-empty authorizedPerson.
     */
    fun hasProcessTask(task: TaskDetailEntity):Boolean{
        val cacheUser = GovCommon.getCacheUser()
        if (cacheUser.userID != task.executorID &&
            cacheUser.userID != task.assignerID &&
            cacheUser.userID != task.ownerID){
            if (cacheUser.authorizedPerson.isNullOrEmpty()) {
                with(GovApplication.mInstance) {
                    GovCommon.showToastError( this,getString(R.string.you_not_permission))
                }
                return false
            }
        }
        return true
    }

    /**
     * Widest direct set: owner, assigner, executor or any combinationList member. A null list
     * matches nobody, so then only those three roles or a non-empty authorizedPerson pass.
     */
    fun hasCreateChildTask(task: TaskDetailEntity):Boolean{
        val cacheUser = GovCommon.getCacheUser()
        if (cacheUser.userID != task.ownerID &&
            cacheUser.userID != task.assignerID &&
            cacheUser.userID != task.executorID&&
            task.combinationList?.find{ it.userID == cacheUser.userID } == null ){
            if (cacheUser.authorizedPerson.isNullOrEmpty()) {
                with(GovApplication.mInstance) {
                    GovCommon.showToastError( this,getString(R.string.you_not_permission))
                }
                return false
            }
        }
        return true
    }


    /**
     * Same owner/assigner rule and toast as hasPriority.
     */
    fun hasAcceptAndCancelApproval(task: TaskDetailEntity) : Boolean{
        val cacheUser = GovCommon.getCacheUser()
        if (cacheUser.userID != task.ownerID &&
            cacheUser.userID != task.assignerID){
            if (cacheUser.authorizedPerson.isNullOrEmpty()) {
                with(GovApplication.mInstance) {
                    GovCommon.showToastError( this,getString(R.string.you_not_permission))
                }
                return false
            }
        }
        return true
    }

    /**
     * Only the executor passes and authorizedPerson is never consulted, so an owner or assigner is
     * refused with the toast.
     */
    fun hasUndoApproval(task: TaskDetailEntity) : Boolean{
        val cacheUser = GovCommon.getCacheUser()
        if (cacheUser.userID == task.executorID ){
            return true
        }
        with(GovApplication.mInstance) {
            GovCommon.showToastError( this,getString(R.string.you_not_permission))
        }
        return false
    }
    /**
     * Same executor-only rule and toast as hasUndoApproval.
     */
    fun hasSendApproval(task: TaskDetailEntity) : Boolean{
        val cacheUser = GovCommon.getCacheUser()
        if (cacheUser.userID == task.executorID ){
            return true
        }
        with(GovApplication.mInstance) {
            GovCommon.showToastError( this,getString(R.string.you_not_permission))
        }
        return false
    }
}
