/*
 * Tests writing, editing and deleting comments on task 1's detail screen, against a backend stub
 * started for each test. detail finds the task-detail fragment of an opened task, thread reads the
 * comment thread from its activity-list adapter, and tags reads the user IDs out of a stored
 * comment's ListTagUsers JSON text. The first test sends a comment with a mention and an image,
 * then one the server refuses. The second checks which actions the comment sheet offers to the
 * author, to another user and to the task's owner, and edits and deletes through that sheet.
 */
package vn.cyretro.taskgov.ui.task

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.recyclerview.widget.RecyclerView
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import vn.cyretro.taskgov.AppHarness
import vn.cyretro.taskgov.R
import vn.cyretro.taskgov.customview.dialog.DialogCommentAction
import vn.cyretro.taskgov.stub.backend.BackendStub
import vn.cyretro.taskgov.stub.backend.parseJson
import vn.cyretro.taskgov.ui.task.adapter.MentionAdapter
import vn.cyretro.taskgov.ui.task.adapter.TaskDetailActivityAdapter

@RunWith(RobolectricTestRunner::class)
class CommentTest {
    private lateinit var stub: BackendStub

    @Before
    fun setUp() {
        AppHarness.immediateRx()
        stub = AppHarness.startBackend()
    }

    @After
    fun tearDown() {
        stub.stop()
        AppHarness.resetRx()
    }

    private fun detail(activity: Activity) =
        (activity as androidx.fragment.app.FragmentActivity).supportFragmentManager.fragments.filterIsInstance<TaskDetailFragment>().single()
    private fun TaskDetailFragment.thread() = (requireView().findViewById<RecyclerView>(R.id.rvActivity).adapter as TaskDetailActivityAdapter).getItems()!!
    /**
     * ListTagUsers is stored as JSON text, so it is parsed before each entry's UserID is read.
     */
    private fun tags(comment: com.google.gson.JsonObject) =
        parseJson(comment.get("ListTagUsers").asString)!!.asJsonArray.map { it.asJsonObject.get("UserID").asString }

    @Test
    fun aCommentWithAMentionAndAnImageEndsInTheThread() {
        AppHarness.signIn("an.nguyen")
        val activity = AppHarness.openTask(1)
        val root = detail(activity).requireView()
        // Task 1's thread starts with two entries.
        assertEquals(2, detail(activity).thread().size)

        // Type "@Pha", pick Pham Thi Dung from the list, then go on typing.
        root.findViewById<View>(R.id.tvInputComment).performClick()
        val box = root.findViewById<AppCompatEditText>(R.id.edComment)
        // An @ followed by part of a name, with the cursor at the end, is what makes the mention
        // list appear.
        box.setText("Hi @Pha")
        box.setSelection(box.text!!.length)
        AppHarness.idle()
        val mentions = root.findViewById<RecyclerView>(R.id.rvMention)
        assertEquals(View.VISIBLE, mentions.visibility)
        // Picking the first suggestion replaces "@Pha" with the full name and a trailing space, so
        // "Hi @Pha" becomes "Hi Pham Thi Dung " and the appended words follow after a single
        // space.
        AppHarness.laidOut(mentions).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        box.text!!.append("please check")
        assertEquals("Hi Pham Thi Dung please check", box.text.toString())

        // Attach an image through the file picker, as the picker app would hand it back.
        root.findViewById<View>(R.id.ivAttachComment).performClick()
        AppHarness.idle()
        // The attach button starts the picker for a result; that request is then answered with a
        // file Uri, as a picker app would return it.
        val picker = shadowOf(activity).nextStartedActivityForResult
        // Five known bytes, so the upload can be compared byte for byte with what the stub
        // received.
        val picked = File(activity.cacheDir, "photo.png").apply { writeBytes(byteArrayOf(1, 2, 3, 4, 5)) }
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        AppHarness.idle()
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.rvAttachmentComment).visibility)

        root.findViewById<View>(R.id.ivSendComment).performClick()
        AppHarness.idle()

        // The last stored comment is the one just sent. Its content carries the mention as HTML
        // markup, and its tags hold U004, Pham Thi Dung's ID.
        val stored = synchronized(stub.store) { stub.store.comments.values.last() }
        assertTrue(stored.get("CommentContent").asString.contains("dx-mention"))
        assertEquals(listOf("U004"), tags(stored))
        // Attachments is JSON text whose first entry names the uploaded file; the bytes the stub
        // keeps under that FileID must equal the picked file's.
        val fileId = parseJson(stored.get("Attachments").asString)!!.asJsonArray[0].asJsonObject.get("FileID").asString
        assertTrue(synchronized(stub.store) { stub.store.fileBytes[fileId] }!!.contentEquals(byteArrayOf(1, 2, 3, 4, 5)))
        val items = detail(activity).thread()
        // The thread grew from 2 to 3 entries and the new comment is first, with its one
        // attachment; the box is emptied after a successful send.
        assertEquals(3, items.size)
        assertTrue(items[0].commentContent!!.contains("Pham Thi Dung"))
        assertEquals(1, items[0].attachFiles!!.size)
        assertEquals("", box.text.toString())

        // A comment the server refuses says why and stays in the box.
        box.setText("Please check")
        // Removing task 1 from the stub makes the next send fail. The refusal message appears in
        // the app's own toast layout, and the typed text stays in the box.
        synchronized(stub.store) { stub.store.tasks.remove(1) }
        root.findViewById<View>(R.id.ivSendComment).performClick()
        AppHarness.idle()
        assertEquals("The task does not exist or has been deleted.", ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.tvMessage)?.text.toString())
        assertEquals("Please check", box.text.toString())
    }

    @Test
    fun theActionSheetFollowsTheOwnersAndAnEditKeepsItsMentions() {
        // Thread of task 1, newest first: comment 3 by Le Van Cuong (mentions Pham Thi Dung), comment 1 by the task's owner.
        AppHarness.signIn("cuong.le")
        val activity = AppHarness.openTask(1)
        val fragment = detail(activity)
        val root = fragment.requireView()
        // Taps the content of the thread row at position and returns the action sheet it opens;
        // last picks the newest sheet if several are attached.
        fun actionsFor(position: Int): View {
            AppHarness.laidOut(root.findViewById(R.id.rvActivity)).findViewHolderForAdapterPosition(position)!!
                .itemView.findViewById<View>(R.id.tvActivityContentComment).performClick()
            AppHarness.idle()
            return fragment.childFragmentManager.fragments.filterIsInstance<DialogCommentAction>().last().requireView()
        }
        fun View.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

        val othersComment = actionsFor(1)
        // Comment 1 is not cuong.le's, so neither edit nor delete is offered; the sheet is closed
        // before the next one opens.
        assertFalse(othersComment.shown(R.id.lnEdit) || othersComment.shown(R.id.lnDelete))
        othersComment.findViewById<View>(R.id.ivClose).performClick()
        val ownComment = actionsFor(0)
        assertTrue(ownComment.shown(R.id.lnEdit) && ownComment.shown(R.id.lnDelete))

        // Edit: the mention is read back from the comment's HTML, and kept on saving.
        ownComment.findViewById<View>(R.id.lnEdit).performClick()
        AppHarness.idle()
        val box = root.findViewById<AppCompatEditText>(R.id.edComment)
        // Editing loads comment 3 back into the box with its mention HTML shown as the plain name,
        // and listMentionTemp again holds U004.
        assertEquals("Pham Thi Dung please collect the figures.", box.text.toString().trim())
        assertEquals(listOf("U004"), fragment.listMentionTemp.map { it.userID })
        // A second "@" offers people not yet mentioned.
        box.text!!.append(" Thanks @")
        box.setSelection(box.text!!.length)
        AppHarness.idle()
        val offered = (root.findViewById<RecyclerView>(R.id.rvMention).adapter as MentionAdapter).getItems()!!.map { it.userID }
        // The list offers only users not yet mentioned: U001 appears and U004 is left out.
        assertTrue("U001" in offered && "U004" !in offered)
        // Removes the last two characters, " @", so the saved text ends in "Thanks" with no open
        // mention.
        box.text!!.delete(box.text!!.length - 2, box.text!!.length)
        root.findViewById<View>(R.id.ivSendComment).performClick()
        AppHarness.idle()
        // deepCopy takes a snapshot while the lock is held, so the assertions read that snapshot
        // after the lock is released.
        val edited = synchronized(stub.store) { stub.store.comments[3]!!.deepCopy() }
        // The edited content keeps the new words and still carries the mention markup for U004,
        // and the tag list is unchanged.
        assertTrue(edited.get("CommentContent").asString.contains("please collect the figures. Thanks"))
        assertTrue(edited.get("CommentContent").asString.contains("user-id=\"U004\""))
        assertEquals(listOf("U004"), tags(edited))

        // The task's owner may delete another's comment, but not edit it.
        AppHarness.signIn("an.nguyen")
        // After signing in again as the owner, without reopening the task, the same fragment's
        // sheet offers delete only.
        val asOwner = actionsFor(0)
        assertTrue(!asOwner.shown(R.id.lnEdit) && asOwner.shown(R.id.lnDelete))
        asOwner.findViewById<View>(R.id.lnDelete).performClick()
        AppHarness.idle()
        assertFalse(synchronized(stub.store) { stub.store.comments.containsKey(3) })
        // Comment 3 is gone from the stub and from the thread, which leaves comment 1.
        assertEquals(listOf(1), fragment.thread().map { it.taskCommentID })
    }
}
