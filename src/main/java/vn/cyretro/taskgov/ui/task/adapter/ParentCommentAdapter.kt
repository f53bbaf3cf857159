/*
 * Lists a task's comments, each with avatar, author, relative time, comment text and a horizontal
 * strip of attachments that are not marked deleted. For each row, onBindViewHolder finds the
 * parent comment in the same mData by parentCommentID, binds through
 * ParentCommentViewHolder.binData and sends reply and item taps to onClickReplyComment and
 * onClickItem. isMore decides whether every row shows lnItem or only the last one.
 * taskDetailEntity must be set before the first bind, because reading it inside the try stops
 * binding in the caught exception. The two listeners must be set before any tap, because their
 * lambdas run outside the try.
 */
package vn.cyretro.taskgov.ui.task.adapter

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter

import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.LinearLayoutManager

import java.util.regex.Pattern

import kotlinx.android.synthetic.main.item_task_detail_activity.view.*

import vn.cyretro.taskgov.R
import vn.cyretro.taskgov.adapter.TaskDetailFileAdapter
import vn.cyretro.taskgov.base.adapters.BaseListAdapter
import vn.cyretro.taskgov.entity.comment.TaskActivityLogEntity
import vn.cyretro.taskgov.entity.task.TaskDetailEntity
import vn.cyretro.taskgov.enums.ModelSateEnum
import vn.cyretro.taskgov.ui.viewimagefulls.ViewImageFullActivity
import vn.cyretro.taskgov.utils.DateTimeUtil
import vn.cyretro.taskgov.utils.GovCommon

class ParentCommentAdapter(context: Context) :
    BaseListAdapter<TaskActivityLogEntity, ParentCommentAdapter.ParentCommentViewHolder>(context) {
    lateinit var onClickItem: OnClickItem
    lateinit var onClickReplyComment: OnClickReplyComment
    lateinit var taskDetailEntity: TaskDetailEntity
    var taskDetailId = 0
    /**
     * True when the whole list is shown, so every row shows lnItem.
     */
    var isMore: Boolean = false

    override fun getItemCount(): Int {
        return mData.size
    }

    interface OnClickItem {
        fun onClickItem(entity: TaskActivityLogEntity)
    }

    interface OnClickReplyComment {
        fun onClickReplyComment(entity: TaskActivityLogEntity)
        fun onClickViewHistoryComment(data: TaskActivityLogEntity)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ParentCommentViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_task_detail_activity, viewGroup, false)
        return ParentCommentViewHolder(view)
    }

    override fun onBindViewHolder(holder: ParentCommentViewHolder, position: Int) {
        try {
            val v = holder.itemView
            val item = mData[position]
            // The parent is found by a linear scan of mData on every bind. Example: a comment with
            // parentCommentID 7 takes fullName from the entry whose taskCommentID is 7. If no
            // loaded entry matches, parentName is an empty string.
            val parent = if (item.parentCommentID != null && mData.size > 0) mData.firstOrNull {it.taskCommentID == item.parentCommentID  } else null
            holder.binData(item,position, parent?.fullName.orEmpty(), taskDetailId, taskDetailEntity)
            v.tvReply.setOnClickListener {
                onClickReplyComment.onClickReplyComment(item)
            }
            // Both branches set visibility, so a recycled row never keeps the state of a previous
            // position. Example: with 3 items and isMore false, only position 2 shows lnItem.
            if (isMore) {
                /// nếu là xem tất cả => kh cần hiện more
                v.lnItem.visibility = View.VISIBLE
            } else {
                // nếu ko phải là xem tất cả => chỉ có item cuối cùng hiện thôi
                if (position == mData.size - 1) {
                    v.lnItem.visibility = View.VISIBLE
                } else {
                    v.lnItem.visibility = View.GONE
                }

            }
            // The row background and the comment text both report the same item through
            // onClickItem.
            v.rlItem.setOnClickListener {
                onClickItem.onClickItem(item)
            }
            v.tvActivityContentComment.setOnClickListener {
                onClickItem.onClickItem(item)
            }


        } catch (ex: Exception) {
            GovCommon.handleException(ex)
        }
    }


    override fun getFilter(): Filter {
        TODO("not implemented")
    }

    class ParentCommentViewHolder : BaseViewHolder<TaskActivityLogEntity> {
        constructor(itemView: View) : super(itemView) {}

        override fun binData(entity: TaskActivityLogEntity, position: Int) {

        }
        /**
         * The adapter calls this overload; the two-argument override exists only to satisfy
         * BaseViewHolder.
         */
        fun binData(entity: TaskActivityLogEntity, position: Int, parentName : String?,taskdetailId: Int, taskdetail: TaskDetailEntity) {
            try {
                itemView.apply {
                    avAvatar.setTextAvatar(entity.fullName, GovCommon.getRandomColor(context))
                       .setAvatarFromId(entity.userID)
                    // A tap on the name runs whatever click listener itemView has at that moment.
                    tvActivityName.setOnClickListener {
                        itemView.callOnClick()
                    }
                    // Both views are first set back to visible, because the empty-content branch
                    // below may have hidden them when the holder was bound earlier.
                    tvActivityContentComment.visibility = View.VISIBLE
                    lnContentRoot.visibility = View.VISIBLE
                    try {
                        val htmlText = entity.commentContent.orEmpty()
                        if (htmlText.isNotEmpty()) {
                            // Text with mentions is built by GovCommon.buildMention; other text is
                            // parsed from HTML into plain text.
                            val hasMention = GovCommon.hasMention(htmlText)
                            if (hasMention) {
                                GovCommon.buildMention(tvActivityContentComment, htmlText, context, null)
                            } else {
                                val value = HtmlCompat.fromHtml(htmlText, HtmlCompat.FROM_HTML_MODE_LEGACY).toString()
                                // Every "\n\n" pair is removed, so "a\n\nb" becomes "ab".
                                tvActivityContentComment.text = value.replace("\n\n","")
                            }
                        } else {
                            tvActivityContentComment.visibility = View.GONE
                            // The whole content block is hidden only when there is neither text
                            // nor any attachment entry.
                            if (entity.attachFiles.isNullOrEmpty()) {
                                lnContentRoot.visibility = View.GONE
                            }
                        }
                    } catch (ex: Exception) {
                       GovCommon.handleException(ex)
                    }
                    tvActivityName.text = entity.fullName
                    // Shown as a relative label from commentTime through DateTimeUtil.
                    tvActivityTime.text = DateTimeUtil.getTimeAgoLabel(context, entity.commentTime)

                    lnParentComment.visibility  = View.GONE
                    // A new horizontal layout manager is set on every bind.
                    rcvAttachment.layoutManager = LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL, false)
                    rcvAttachment.setHasFixedSize(true)

                    // Parse link hình trong html
                    val regex = "(<img\\b|(?!^)\\G)[^>]*?\\b(src|width|height)=([\"']?)([^\"]*)\\3"
                    val compile = Pattern.compile(regex)
                    val matcher = compile.matcher(entity.commentContent.orEmpty())
                    while(matcher.find()) {
                        if (matcher.group(1).isNotEmpty()) {
                            Log.e("link", "\n--- NEW MATCH ---")
                        }
                        Log.e("link",  "${matcher.group(2)}: ${matcher.group(4)}")
                    }

                    // A new file adapter is made on each bind and kept in attachAdapter so the
                    // click lambda reads the list of the row as now bound. Tapping a non-video
                    // file opens the full-screen viewer at that file's index in this list.
                    attachAdapter = TaskDetailFileAdapter(context, null, false, { model1, isVideo ->
                        if (!isVideo) {
                            val list = attachAdapter.items
                            var positon = -1
                            if (list != null) {
                                positon = list.indexOf(model1)
                            }
                            val listsize = list?.size ?: 0
                            // indexOf gives -1 when the model is not in the list, and the range
                            // check then blocks the launch.
                            if (positon in 0 until listsize) {
                                ViewImageFullActivity.start(context, list, positon, "", true)
                            }
                        }
                    }, null)
                    rcvAttachment.adapter = attachAdapter
                    if (entity.attachFiles.isNullOrEmpty()) {
                        lnAttachment.visibility = View.GONE
                        // An empty list is assigned so that files from the row bound before do not
                        // stay in the recycled strip.
                        attachAdapter.items = ArrayList()
                        tvAttachmentCount.text = ""
                    } else {
                        lnAttachment.visibility = View.VISIBLE
                        // Only entries whose saveFileObject state equals the Delete code are
                        // dropped. Null entries and entries with a null saveFileObject compare
                        // unequal, so they stay. A comment whose files are all deleted keeps
                        // lnAttachment visible and shows a count of 0.
                        attachAdapter.items = entity.attachFiles?.filterTo(ArrayList(), { en -> !(en?.saveFileObject?.state == ModelSateEnum.Delete.code) })
                        // The count covers the files shown, after the Delete filter above.
                        tvAttachmentCount.text =
                            context.getString(R.string.comment_attachment_count, (attachAdapter.items?.size ?: 0).toString())
                    }



                }

            } catch (ex: Exception) {
                GovCommon.handleException(ex)
            }
        }
        /**
         * Assigned in binData before the click lambda can read it; reading it before the first
         * bind throws.
         */
        lateinit var attachAdapter : TaskDetailFileAdapter
        override fun findViewByID(itemView: View) {

        }
    }
}
