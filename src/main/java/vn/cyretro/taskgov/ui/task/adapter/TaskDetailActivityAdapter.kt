/*
 * Binds task activity log entries into a list with one CommentVH per entry, and passes the task id
 * and task detail to each holder and to the nested adapter each holder exposes. Reply and history
 * clicks, from the row's tvReply view and from the nested adapter, all go to the single
 * onClickReplyComment listener. Both taskDetailEntity and onClickReplyComment are lateinit, so
 * they must be assigned before the first bind, or reading them throws inside the bind's try and
 * GovCommon.handleException gets the error.
 */
package vn.cyretro.taskgov.ui.task.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.TextView
import vn.cyretro.taskgov.R
import vn.cyretro.taskgov.customview.recyclerviews.ExtRecyclerViewAdapter
import vn.cyretro.taskgov.entity.comment.TaskActivityLogEntity
import vn.cyretro.taskgov.entity.task.TaskDetailEntity
import vn.cyretro.taskgov.utils.GovCommon

class TaskDetailActivityAdapter(
    ctx: Context, its: ArrayList<TaskActivityLogEntity>?,
    private val consumer: ((TaskActivityLogEntity) -> Unit)?) : ExtRecyclerViewAdapter<TaskActivityLogEntity, CommentVH>(ctx, its) {
    /**
     * Stays 0 until setTaskDetailId is called, and each bind passes its current value to the
     * holder and the nested adapter.
     */
    private var taskDetailId:Int = 0
    lateinit var taskDetailEntity: TaskDetailEntity
    /**
     * The setter does not refresh the list, so rows already on screen keep the old value until
     * they are bound again.
     */
    private var isShowAllActivity = false

    override fun getLayoutContentId(): Int {
        return R.layout.item_task_detail_activity
    }

    fun getTaskDetailId(): Int {
        return taskDetailId
    }

    fun isShowAllActivity(): Boolean {
        return isShowAllActivity
    }

    fun setTaskDetailId(taskDetailId: Int) {
        this.taskDetailId = taskDetailId
    }

    fun setShowAllActivity(showAllActivity: Boolean) {
        isShowAllActivity = showAllActivity
    }

    override fun onCreateContentViewHolder(view: View, viewType: Int): CommentVH {
        return CommentVH(view)
    }
    lateinit var onClickReplyComment: OnClickReplyComment
    @SuppressLint("SetTextI18n")
    override fun onBindContentViewHolder(holder: CommentVH, data: TaskActivityLogEntity?, position: Int) {
        try {
            // A null entry is skipped, so a recycled holder keeps whatever it showed for its last
            // entry.
            if (data != null) {
                holder.bindData(data, isShowAllActivity, consumer, taskDetailId, taskDetailEntity)
                holder.itemView.findViewById<TextView>(R.id.tvReply).setOnClickListener {
                    onClickReplyComment.onClickReplyComment(data)
                }
                holder.adapter.taskDetailId = taskDetailId
                holder.adapter.taskDetailEntity = taskDetailEntity
                holder.adapter.taskDetailId = taskDetailId
                holder.adapter.taskDetailEntity = taskDetailEntity
                // The nested adapter is refreshed after it gets the id and entity so that its rows
                // rebind with these values.
                holder.adapter.notifyDataSetChanged()
                // The nested listener is replaced on every bind and forwards both callbacks to
                // this adapter's listener, so the screen handles nested and top-level replies in
                // one place.
                holder.adapter.onClickReplyComment = object : ParentCommentAdapter.OnClickReplyComment {
                    override fun onClickReplyComment(entity: TaskActivityLogEntity) {
                        onClickReplyComment.onClickReplyComment(entity)
                    }

                    override fun onClickViewHistoryComment(data: TaskActivityLogEntity) {
                        onClickReplyComment.onClickViewHistoryComment(data)
                    }
                }
            }

        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Implemented by the screen, which receives the entry whose reply or history view was tapped.
     */
    interface OnClickReplyComment{
        fun onClickReplyComment(data: TaskActivityLogEntity)
        fun onClickViewHistoryComment(data: TaskActivityLogEntity)
    }
}
