/*
 * Checks, under Robolectric, that one attachment of task 1 can be viewed, downloaded, shared and
 * deleted in the full-screen viewer. setUp seeds the backend stub's store with file F1, its bytes
 * and attachment 1. The test signs in, opens task 1 and taps the first attachment row to start the
 * viewer. It then runs each action from the viewer's more-menu dialog through the action helper.
 * Each result is checked against the stub's store and against the app's own screens.
 */
package vn.cyretro.taskgov.ui.viewimagefulls

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.suke.widget.SwitchButton
import android.os.Looper
import java.io.File
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import vn.cyretro.taskgov.AppHarness
import vn.cyretro.taskgov.R
import vn.cyretro.taskgov.stub.backend.BackendStub
import vn.cyretro.taskgov.stub.backend.obj
import vn.cyretro.taskgov.ui.task.TaskDetailFragment
import vn.cyretro.taskgov.ui.task.attach.FileAttachFragment
import vn.cyretro.taskgov.ui.viewimagefulls.dialogs.DialogFileAction
import vn.cyretro.taskgov.utils.GovCommon

@RunWith(RobolectricTestRunner::class)
class ViewImageFullTest {
    private lateinit var stub: BackendStub
    /**
     * The test checks against these bytes twice: FileSize is seeded from their length, and the
     * downloaded file must match them exactly.
     */
    private val bytes = "minutes of the meeting".toByteArray()

    @Before
    fun setUp() {
        AppHarness.immediateRx()
        stub = AppHarness.startBackend()
        // Minutes of task 1, uploaded by its executor.
        synchronized(stub.store) {
            // The stub's request threads read the store while holding its monitor, so seeding
            // holds that lock too. Files and bytes are keyed by the FileID string.
            stub.store.files["F1"] = obj("FileID" to "F1", "FileName" to "minutes.pdf", "FileType" to ".pdf", "FileSize" to bytes.size, "UserID" to "U003")
            stub.store.fileBytes["F1"] = bytes
            // Attachments are keyed by a Long (1L). The delete route removes its id parsed with
            // toLongOrNull, and the test checks for the same key at the end.
            stub.store.attachments[1L] = obj("AttachmentID" to 1, "FileID" to "F1", "FileName" to "minutes.pdf", "FileType" to ".pdf",
                "FileSize" to bytes.size, "UserID" to "U003", "FullName" to "Le Van Cuong", "MasterID" to 1, "MasterType" to 1, "TaskID" to 1, "State" to 0)
        }
    }

    @After
    fun tearDown() {
        stub.stop()
        AppHarness.resetRx()
    }

    /**
     * Taps the more icon, then taps option id in the newest DialogFileAction. The app is idled
     * after each tap so the dialog exists before it is searched.
     */
    private fun ViewImageFullActivity.action(id: Int) {
        findViewById<View>(R.id.ivMore).performClick()
        AppHarness.idle()
        supportFragmentManager.fragments.filterIsInstance<DialogFileAction>().last().requireView().findViewById<View>(id).performClick()
        AppHarness.idle()
    }

    @Test
    fun anAttachmentIsViewedDownloadedSharedAndDeleted() {
        AppHarness.signIn("an.nguyen")
        val detail = AppHarness.openTask(1)
        val rv = detail.findViewById<RecyclerView>(R.id.rvAttachment)
        // findViewHolderForAdapterPosition gives null until the RecyclerView is laid out, so the
        // list is laid out first; otherwise the !! throws.
        AppHarness.laidOut(rv).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.rlItem).performClick()
        val viewer = AppHarness.next(detail) as ViewImageFullActivity
        assertEquals("minutes.pdf", viewer.findViewById<TextView>(R.id.tvFileName).text.toString())

        // Download: the file comes back with the same bytes and opens in a viewer app.
        val saved = File(GovCommon.getRootDirPath(viewer), "F1.pdf").apply { delete() }
        viewer.action(R.id.lnDownload)
        // The download completes off the main thread, so idling once is not enough. The loop polls
        // every 20 ms for up to 10 s of real time until an activity start is recorded. On timeout,
        // opened stays null and the !! below fails the test.
        val until = System.currentTimeMillis() + 10_000
        var opened: Intent? = null
        while (opened == null && System.currentTimeMillis() < until) {
            Thread.sleep(20)
            AppHarness.idle()
            opened = shadowOf(viewer).nextStartedActivity
        }
        assertEquals(Intent.ACTION_VIEW, opened!!.action)
        assertTrue(saved.readBytes().contentEquals(bytes))

        // Share with every child task.
        viewer.action(R.id.lnShare)
        // single() fails if the share screen was not added, or was added twice.
        val share = viewer.supportFragmentManager.fragments.filterIsInstance<FileAttachFragment>().single()
        share.requireView().findViewById<SwitchButton>(R.id.swUseForAllChildTask).isChecked = true
        // The switch reports the change when its animation ends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        share.requireView().findViewById<View>(R.id.btnContinue).performClick()
        AppHarness.idle()
        synchronized(stub.store) {
            // Tasks 2 and 3 must each hold exactly one attachment, F1. A duplicate copy, or a
            // missing one, makes the lists unequal.
            listOf(2, 3).forEach { assertEquals(listOf("F1"), stub.store.attachmentsOf(it).map { a -> a.get("FileID").asString }) }
        }

        // Delete: gone on the server and from the task's files.
        viewer.action(R.id.lnDelete)
        // Deleting closes the viewer. The stub must drop attachment 1, and the task detail's file
        // list must be empty afterwards.
        assertTrue(viewer.isFinishing)
        assertFalse(synchronized(stub.store) { stub.store.attachments.containsKey(1L) })
        val fragment = detail.supportFragmentManager.fragments.filterIsInstance<TaskDetailFragment>().single()
        assertEquals(0, fragment.fileAdapter.getItems()!!.size)
    }
}
