package vn.cyretro.taskgov.ui.task.attach

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.suke.widget.SwitchButton
import android.os.Looper
import java.io.File
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import vn.cyretro.taskgov.AppHarness
import vn.cyretro.taskgov.R
import vn.cyretro.taskgov.base.activitites.AloneFragmentActivity
import vn.cyretro.taskgov.customview.bottomsheet.FileAttachBottomSheet
import vn.cyretro.taskgov.stub.backend.BackendStub
import vn.cyretro.taskgov.ui.task.TaskDetailFragment

@RunWith(RobolectricTestRunner::class)
class FileAttachTest {
    private lateinit var stub: BackendStub

    @Before
    fun setUp() {
        AppHarness.immediateRx()
        stub = AppHarness.startBackend()
        ShadowToast.reset()
    }

    @After
    fun tearDown() {
        stub.stop()
        AppHarness.resetRx()
    }

    private fun AloneFragmentActivity.detail() = supportFragmentManager.fragments.filterIsInstance<TaskDetailFragment>().single()
    private fun AloneFragmentActivity.attachScreen() = supportFragmentManager.fragments.filterIsInstance<FileAttachFragment>().singleOrNull()
    private fun lastToast(): String? = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.tvMessage)?.text?.toString()
    private fun uploaded() = synchronized(stub.store) { stub.store.files.values.map { it.get("FileName").asString } }

    /** Task detail's attach → "document" → the picker hands back [file], as a picker app would. */
    private fun AloneFragmentActivity.pick(file: File) {
        detail().requireView().findViewById<View>(R.id.ivAttach).performClick()
        AppHarness.idle()
        val sheet = detail().childFragmentManager.fragments.filterIsInstance<FileAttachBottomSheet>().last()
        AppHarness.laidOut(sheet.requireView().findViewById(R.id.rvData)).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        AppHarness.idle()
        val picker = shadowOf(this).nextStartedActivityForResult
        shadowOf(this).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        AppHarness.idle()
    }

    private fun Activity.file(name: String, bytes: ByteArray) = File(cacheDir, name).apply { writeBytes(bytes) }

    @Test
    fun aPickedFileIsUploadedAndAttachedToTheTaskAndItsChildren() {
        AppHarness.signIn("an.nguyen")
        val activity = AppHarness.openTask(1)
        activity.pick(activity.file("report.pdf", "budget figures".toByteArray()))

        val attach = activity.attachScreen()!!
        assertEquals(listOf("report.pdf"), uploaded())
        attach.requireView().findViewById<SwitchButton>(R.id.swUseForAllChildTask).isChecked = true
        // The switch reports the change when its animation ends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        attach.requireView().findViewById<View>(R.id.btnContinue).performClick()
        AppHarness.idle()

        assertEquals(activity.getString(R.string.upload_file_success), lastToast())
        assertEquals(null, activity.attachScreen())
        synchronized(stub.store) {
            listOf(1, 2, 3).forEach { assertEquals(listOf("report.pdf"), stub.store.attachmentsOf(it).map { a -> a.get("FileName").asString }) }
        }
        val files = activity.detail().fileAdapter.getItems()!!
        assertEquals(listOf("report.pdf"), files.map { it.fileName })
    }

    @Test
    fun filesOfAWrongTypeOrSizeAreRefusedAndAFailedSaveClearsTheList() {
        AppHarness.signIn("an.nguyen")
        val activity = AppHarness.openTask(1)

        activity.pick(activity.file("notes.txt", "plain text".toByteArray()))
        activity.pick(activity.file("scan.pdf", ByteArray(10240 * 1024 + 1024)))
        assertEquals(activity.getString(R.string.invalid_file_size), lastToast())
        assertEquals(null, activity.attachScreen())
        assertEquals(emptyList<String>(), uploaded())

        activity.pick(activity.file("plan.docx", "plan".toByteArray()))
        val attach = activity.attachScreen()!!
        val list = attach.requireView().findViewById<RecyclerView>(R.id.rvAttachFile)
        assertEquals(1, list.adapter!!.itemCount)
        // The task is gone on the server before the user saves.
        synchronized(stub.store) { stub.store.tasks.remove(1) }
        attach.requireView().findViewById<View>(R.id.btnContinue).performClick()
        AppHarness.idle()
        assertEquals(activity.getString(R.string.ApplicationError), lastToast())
        assertEquals(0, list.adapter!!.itemCount)
        assertTrue(synchronized(stub.store) { stub.store.attachments.isEmpty() })
    }
}
