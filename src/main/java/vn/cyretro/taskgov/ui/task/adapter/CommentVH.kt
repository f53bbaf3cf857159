/*
 * Binds one task activity-log row: the avatar, then either a comment layout or a plain activity
 * line, then a horizontal attachment strip and a nested list of parent comments, and finally a
 * time-ago label. isShowAllActivity picks the mode: when it is false the row is a clickable
 * comment with a reply label, and when it is true it is a read-only activity line. The attachment
 * strip is filled in a fixed order: first the attach files, then any <img> sources found in
 * commentContent, so inline images always come after files. Both adapter fields are replaced on
 * every bind, and the click lambdas read them at tap time.
 */
package vn.cyretro.taskgov.ui.task.adapter

import android.graphics.Typeface
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.util.regex.Pattern
import vn.cyretro.taskgov.R
import vn.cyretro.taskgov.customview.avatars.AvatarView
import vn.cyretro.taskgov.customview.recyclerviews.ExtRecyclerViewHolder
import vn.cyretro.taskgov.adapter.TaskDetailFileAdapter
import vn.cyretro.taskgov.entity.comment.TaskActivityLogEntity
import vn.cyretro.taskgov.entity.files.FileModel
import vn.cyretro.taskgov.entity.task.TaskDetailEntity
import vn.cyretro.taskgov.enums.FileMimeTypeEnum
import vn.cyretro.taskgov.enums.ModelSateEnum
import vn.cyretro.taskgov.ui.viewimagefulls.ViewImageFullActivity
import vn.cyretro.taskgov.utils.DateTimeUtil
import vn.cyretro.taskgov.utils.GovCommon

class CommentVH(itemView: View) : ExtRecyclerViewHolder(itemView) {
    fun bindData(
        entity: TaskActivityLogEntity,
        isShowAllActivity: Boolean,
        consumer: ((TaskActivityLogEntity) -> Unit)?,
        taskDetailId: Int,
        taskDetailEntity: TaskDetailEntity,
    ) {
        // Sets a text avatar from the full name with a colour from GovCommon, then requests the
        // avatar image by userID.
        itemView.findViewById<AvatarView>(R.id.avAvatar).setTextAvatar(
            entity.fullName,
            GovCommon.getRandomColor(itemView.context)
        ).setAvatarFromId(entity.userID)

        // Comment mode: the name is bold, and taps on the name, the content text or the content
        // root all lead either to the row's own listener or to consumer.
        if (!isShowAllActivity) {
            itemView.findViewById<TextView>(R.id.tvActivityName).setTypeface(null, Typeface.BOLD)
            itemView.findViewById<TextView>(R.id.tvActivityName).setOnClickListener {
                // Runs whatever click listener is set on itemView, so tapping the name acts like
                // tapping the row; nothing happens if no listener is set.
                itemView.callOnClick()
            }
            itemView.findViewById<TextView>(R.id.tvActivityContentComment).setOnClickListener {
                consumer?.invoke(entity)
            }
            itemView.findViewById<LinearLayout>(R.id.lnContentRoot).setOnClickListener {
                // GovCommon.disableView runs on the tapped root before consumer gets the entity; a
                // tap on the content text skips this step.
                GovCommon.disableView(it)
                consumer?.invoke(entity)
            }
            // All three views are made visible first because this holder may be reused from a bind
            // that hid them; the checks below hide them again as needed.
            itemView.findViewById<TextView>(R.id.tvReply).setVisibility(View.VISIBLE)
            itemView.findViewById<TextView>(R.id.tvActivityContentComment).setVisibility(View.VISIBLE)
            itemView.findViewById<LinearLayout>(R.id.lnContentRoot).setVisibility(View.VISIBLE)
            try {
                val contentComment = entity.commentContent ?: ""
                if (contentComment.isEmpty()) {
                    itemView.findViewById<TextView>(R.id.tvActivityContentComment).setVisibility(
                            View.GONE
                        )
                    // The content root is hidden only when there is neither text nor any attach
                    // file, so a file-only comment keeps its root visible.
                    if (entity.attachFiles == null || entity.attachFiles!!.isEmpty()) {
                        itemView.findViewById<LinearLayout>(R.id.lnContentRoot).setVisibility(
                                View.GONE
                            )
                    }

                } else {
                    // Mention text is rendered by GovCommon.buildMention; other text is parsed as
                    // HTML to a plain string, and every "\n\n" pair is removed, so "A\n\nB"
                    // becomes "AB".
                    if (GovCommon.hasMention(contentComment)) {
                        GovCommon.buildMention(
                            itemView.findViewById<TextView>(R.id.tvActivityContentComment),
                            contentComment,
                            itemView.context,
                            null
                        )
                    } else {
                        itemView.findViewById<TextView>(R.id.tvActivityContentComment).setText(
                            HtmlCompat.fromHtml(contentComment, HtmlCompat.FROM_HTML_MODE_LEGACY)
                                .toString().replace("\n\n", "")
                        )
                    }

                }
                // The name is set after the content, so an exception while rendering the content
                // leaves the name unchanged.
                itemView.findViewById<TextView>(R.id.tvActivityName).setText(entity.fullName)

            } catch (e: Exception) {
                // Errors are passed to GovCommon and not rethrown, so the attachment and
                // parent-comment setup below still runs.
                GovCommon.handleException(e)
            }
        } else {
            // In activity mode the row itself has no click listener.
            itemView.setOnClickListener(null)
            // Made visible first, then hidden again below for every action type other than 26.
            itemView.findViewById<TextView>(R.id.tvActivityContentComment).setVisibility(View.VISIBLE)
            itemView.findViewById<LinearLayout>(R.id.lnContentRoot).setVisibility(View.VISIBLE)
            try {
                // Action type 26 carries a comment in the raw log data
                if (entity.actionType == 26) {
                    // A null raw log or a null comment both become "".
                    var rawCommentData = entity.mRawDataLog?.comment ?: ""
                    // An empty raw comment clears the name and content views.
                    if (rawCommentData.isNotEmpty()) {
                        if (GovCommon.hasMention(rawCommentData)) {
                            GovCommon.buildMention(
                                itemView.findViewById<TextView>(R.id.tvActivityContentComment),
                                rawCommentData,
                                itemView.context,
                                null
                            )
                        } else {
                            itemView.findViewById<TextView>(R.id.tvActivityContentComment).setText(
                                HtmlCompat.fromHtml(
                                    rawCommentData,
                                    HtmlCompat.FROM_HTML_MODE_LEGACY
                                ).toString().replace("\n\n", "")
                            )
                        }

                        // Resets the bold set in comment mode on a reused holder; the name's bold
                        // part now comes from the <b> tag instead.
                        itemView.findViewById<TextView>(R.id.tvActivityName).setTypeface(null, Typeface.NORMAL)
                        // For example, fullName "An" gives "<b>An</b> " followed by the
                        // user_action_comment string; a null fullName leaves an empty bold tag.
                        val actionName = "<b>" + (entity.mRawDataLog?.fullName ?: "") + "</b> " +
                                itemView.context.getString(R.string.user_action_comment)
                        itemView.findViewById<TextView>(R.id.tvActivityName)
                            .setText(HtmlCompat.fromHtml(actionName, HtmlCompat.FROM_HTML_MODE_COMPACT))
                    } else {
                        itemView.findViewById<TextView>(R.id.tvActivityContentComment).setText("")
                        itemView.findViewById<TextView>(R.id.tvActivityName).setText("")
                    }
                } else {
                    // "</br>" is rewritten to "<br>" so the HTML parser sees a line break; "\n\n"
                    // is then removed from the raw text before parsing.
                    var logText = if (entity.logText != null) entity.logText!!.replace("</br>", "<br>") else ""
                    logText = logText.replace("\n\n", "")
                    // This inner try lets the content views below still be hidden if parsing the
                    // log text fails.
                    try {
                        itemView.findViewById<TextView>(R.id.tvActivityName).setTypeface(null, Typeface.NORMAL)
                        itemView.findViewById<TextView>(R.id.tvActivityName).text =
                            HtmlCompat.fromHtml(logText, HtmlCompat.FROM_HTML_MODE_LEGACY)
                    } catch (e: Exception) {
                        GovCommon.handleException(e)
                    }
                    itemView.findViewById<TextView>(R.id.tvActivityContentComment).setVisibility(View.GONE)
                    itemView.findViewById<LinearLayout>(R.id.lnContentRoot).setVisibility(View.GONE)
                }
            } catch (e: Exception) {
                GovCommon.handleException(e)
            }
            itemView.findViewById<TextView>(R.id.tvReply).setVisibility(View.GONE)
        }

        // The layout manager is set again on every bind and lays attachments out horizontally,
        // left to right.
        itemView.findViewById<RecyclerView>(R.id.rcvAttachment).setLayoutManager(
            LinearLayoutManager(
                itemView.context,
                LinearLayoutManager.HORIZONTAL,
                false
            )
        )
        itemView.findViewById<RecyclerView>(R.id.rcvAttachment).setHasFixedSize(true)
        // A new adapter is created on every bind; the lambda reads the attachAdapter field when
        // tapped, so it uses the adapter from this holder's latest bind.
        attachAdapter =
            TaskDetailFileAdapter(
                itemView.context, null, false, { fileModel, isClickItem ->
                    if (!isClickItem) {
                        val fileCommentTask = attachAdapter.getItems()
                        val indexOfFile = fileCommentTask?.indexOf(fileModel) ?: -1
                        val sizeFileCommentTask = fileCommentTask?.size ?: 0
                        // indexOf returns -1 when the file is not found, and a null list gives
                        // size 0; for example, with 3 items only indexes 0 to 2 pass.
                        val isValidPosition = indexOfFile in 0 until sizeFileCommentTask
                        if (isValidPosition) {
                            ViewImageFullActivity.start(
                                itemView.context,
                                fileCommentTask,
                                indexOfFile,
                                "",
                                true
                            )
                        }
                    }
                }, null
            )
        itemView.findViewById<RecyclerView>(R.id.rcvAttachment).setAdapter(attachAdapter)
        // With no attach files the strip is hidden and emptied, but inline images found below can
        // show it again.
        if (entity.attachFiles == null || entity.attachFiles!!.isEmpty()) {
            itemView.findViewById<LinearLayout>(R.id.lnAttachment).setVisibility(View.GONE)
            attachAdapter.setItems(ArrayList())
            itemView.findViewById<TextView>(R.id.tvAttachmentCount).setText("")
        } else {
            itemView.findViewById<LinearLayout>(R.id.lnAttachment).setVisibility(View.VISIBLE)
            val listForAdapter = arrayListOf<FileModel>()
            for (file in entity.attachFiles ?: arrayListOf()) {
                // Files whose save state equals the Delete code are skipped; a null saveFileObject
                // gives a null state, so that file is kept.
                if (file?.saveFileObject?.state != ModelSateEnum.Delete.code) {
                    listForAdapter.add(file)
                }
            }
            attachAdapter.setItems(listForAdapter)
            // The count is the filtered size; for example, 3 files with 1 deleted shows "2".
            itemView.findViewById<TextView>(R.id.tvAttachmentCount).setText(
                itemView.context.getString(
                    R.string.comment_attachment_count,
                    listForAdapter.size.toString()
                )
            )
        }

        // Picks the src value of each <img> tag in the comment HTML
        val imgHtmlRegex = "(<img\\b|(?!^)\\G)[^>]*?\\b(src)=([\"']?)([^\"]*)\\3"

        // The pattern runs on commentContent in both modes, not on the raw log comment.
        val p = Pattern.compile(imgHtmlRegex)
        val m = p.matcher(entity.commentContent ?: "")

        // Group 1 matches either "<img" or \G, which continues right after the previous match;
        // group 3 is an optional opening quote that \3 must repeat, and group 4 is the src value.
        while (m.find()) {
            val link = m.group(4)
            // An empty src adds nothing.
            if (link.length > 0) {
                val model = FileModel()
                model.fileMimeType = FileMimeTypeEnum.IMAGE
                model.linkImageComment = link
                attachAdapter.addItem(model)

                // The strip is shown even if it was hidden above, and the count becomes the
                // adapter's total; for example, 2 files plus 1 image gives 3.
                itemView.findViewById<LinearLayout>(R.id.lnAttachment).setVisibility(View.VISIBLE)
                Log.e("link", link)
                itemView.findViewById<TextView>(R.id.tvAttachmentCount).setText(
                    itemView.context.getString(
                        R.string.comment_attachment_count,
                        attachAdapter.getItems()?.size.toString()
                    )
                )
            }
        }

        itemView.findViewById<RecyclerView>(R.id.rcvParentComment)
            .setLayoutManager(LinearLayoutManager(itemView.context))
        itemView.findViewById<RecyclerView>(R.id.rcvParentComment).setHasFixedSize(true)
        // A fresh adapter for each bind, so the isMore expansion from an earlier bind does not
        // carry over.
        adapter = ParentCommentAdapter(itemView.context)
        // The parent section is shown only when the list has at least one entry.
        if (entity.listParentComment != null && entity.listParentComment!!.isNotEmpty()) {
            adapter.setData(entity.listParentComment)
            itemView.findViewById<LinearLayout>(R.id.lnParentComment).setVisibility(View.VISIBLE)
            if (entity.listParentComment.size > 0) {
                // The "more" label appears only when there is more than one parent; its text uses
                // size minus one, so 4 parents show 3.
                if (entity.listParentComment.size > 1) {
                    itemView.findViewById<TextView>(R.id.tvCommentParent).setVisibility(View.VISIBLE)
                } else {
                    itemView.findViewById<TextView>(R.id.tvCommentParent).setVisibility(View.GONE)
                }
                itemView.findViewById<LinearLayout>(R.id.lnParentComment).setVisibility(View.VISIBLE)
            } else {
                itemView.findViewById<LinearLayout>(R.id.lnParentComment).setVisibility(View.GONE)
            }
        } else {
            itemView.findViewById<LinearLayout>(R.id.lnParentComment).setVisibility(View.GONE)
        }
        // Taps on parent comments go to the same consumer as taps on the row's own content.
        adapter.onClickItem = (object : ParentCommentAdapter.OnClickItem {
            override fun onClickItem(entity: TaskActivityLogEntity) {
                consumer?.invoke(entity)
            }
        })
        itemView.findViewById<TextView>(R.id.tvCommentParent)
            .setText(
                itemView.context.getString(
                    R.string.comment_parent,
                    (entity.listParentComment?.size ?: 0) - 1,
                )
            )
        // Sets isMore and fully refreshes the parent list, then hides this label so it can be
        // tapped only once per bind.
        itemView.findViewById<TextView>(R.id.tvCommentParent).setOnClickListener {
            adapter.isMore = true
            adapter.notifyDataSetChanged()
            itemView.findViewById<TextView>(R.id.tvCommentParent).setVisibility(View.GONE)
        }
        itemView.findViewById<RecyclerView>(R.id.rcvParentComment).setAdapter(adapter)
        // Rows with a taskCommentID show the comment time; all other rows show the log time.
        val timeText = if (entity.taskCommentID != null) entity.commentTime else entity.logTime
        itemView.findViewById<TextView>(R.id.tvActivityTime).setText(
            DateTimeUtil.getTimeAgoLabel(
                itemView.context,
                timeText
            )
        )
    }

    lateinit var adapter: ParentCommentAdapter

    lateinit var attachAdapter: TaskDetailFileAdapter
}
