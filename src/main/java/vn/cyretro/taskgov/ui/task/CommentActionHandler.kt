/*
 * Carries out the action a user picks on one comment inside the task detail fragment. REPLY and
 * EDIT both show the comment input bar and focus its text field. EDIT also stores the comment on
 * the fragment and loads its attachments, mentions and text so the user can change it. COPY and
 * DELETE pass the comment straight to fragment methods, and any other action does nothing.
 */
package vn.cyretro.taskgov.ui.task

import android.view.View
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatEditText
import androidx.core.text.HtmlCompat

import vn.cyretro.taskgov.R
import vn.cyretro.taskgov.entity.comment.TaskActivityLogEntity
import vn.cyretro.taskgov.enums.CommentActionEnum
import vn.cyretro.taskgov.utils.GovCommon
import vn.cyretro.taskgov.utils.keyboard.KeyboardUtils

class CommentActionHandler(
    private val fragment: TaskDetailFragment, private val comment: TaskActivityLogEntity
) : (CommentActionEnum) -> Unit {
    override fun invoke(action: CommentActionEnum) {
        when (action) {
            CommentActionEnum.REPLY -> {
                // Reply mode leaves mCommentEntity and listMentionTemp as they are and passes true
                // to setViewComment, while edit passes false.
                fragment.isEditComment = false
                fragment.requireView().findViewById<RelativeLayout>(R.id.rlComment).visibility =
                    View.VISIBLE
                KeyboardUtils.setFocusDelay(
                    fragment.mActivity,
                    fragment.requireView().findViewById<AppCompatEditText>(R.id.edComment)
                )
                fragment.resetTextWatcher()
                fragment.setViewComment(comment, true)
            }
            CommentActionEnum.EDIT -> {
                // In edit mode the text watcher is reset and old mentions are cleared before the
                // field is filled again, so mentions from an earlier draft do not carry over into
                // this comment.
                fragment.resetTextWatcher()
                fragment.requireView().findViewById<RelativeLayout>(R.id.rlComment).visibility =
                    View.VISIBLE
                fragment.mCommentEntity = comment
                fragment.listMentionTemp.clear()
                fragment.setViewComment(comment, false)
                fragment.isEditComment = true
                fragment.checkAttachComment(comment)
                // A null content counts as empty, so nothing is written into the field and
                // listMentionTemp stays cleared.
                val commentText = comment.commentContent ?: ""
                if (commentText.isNotEmpty()) {
                    if (GovCommon.hasMention(commentText)) {
                        // Content with mentions is rebuilt in the field by GovCommon.buildMention,
                        // and its result replaces the cleared mention list.
                        fragment.listMentionTemp = GovCommon.buildMention(
                            fragment.requireView().findViewById<AppCompatEditText>(R.id.edComment), commentText,
                            fragment.mActivity, null
                        )
                    } else {
                        // Other content is parsed as HTML into plain text, and each double newline
                        // is then removed; for example "a\n\nb" becomes "ab".
                        fragment.requireView().findViewById<AppCompatEditText>(R.id.edComment)
                            .setText(HtmlCompat.fromHtml(commentText, HtmlCompat.FROM_HTML_MODE_LEGACY).toString().replace("\n\n", ""))
                    }
                }
                // Focus is requested only after the field has been filled, so the keyboard opens
                // on the loaded text.
                KeyboardUtils.setFocusDelay(
                    fragment.mActivity,
                    fragment.requireView().findViewById<AppCompatEditText>(R.id.edComment)
                )
            }
            CommentActionEnum.COPY -> fragment.copyCommentContent(comment)
            CommentActionEnum.DELETE -> fragment.deleteComment(comment)
            else -> {}
        }
    }
}
