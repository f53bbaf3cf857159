/*
 * Robolectric tests for attaching files to a task. Opening the detail's attach icon shows a bottom
 * sheet; its first row starts a picker for a result, and the test answers with a file written to
 * cacheDir. Choosing a file uploads it to the stub at once and opens FileAttachFragment, whose
 * Continue saves the attachments, optionally for child tasks and with chosen coordinators. Tests
 * check the stub's files and attachments, the toast text and the detail's file list.
 */
package vn.cyretro.taskgov.ui.task.attach

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.suke.widget.SwitchButton
import android.os.Looper
import java.io.File
import java.time.Duration
import java.util.Base64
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
import vn.cyretro.taskgov.customview.dialog.ChooseEmployeeDialog
import vn.cyretro.taskgov.stub.backend.BackendStub
import vn.cyretro.taskgov.ui.task.TaskDetailFragment
import vn.cyretro.taskgov.ui.viewimagefulls.ViewImageFullActivity
import vn.cyretro.taskgov.ui.viewimagefulls.details.ImageFullFragment

@RunWith(RobolectricTestRunner::class)
class FileAttachTest {
    private lateinit var stub: BackendStub

    @Before
    fun setUp() {
        AppHarness.immediateRx()
        stub = AppHarness.startBackend()
        // lastToast reads the newest toast, so one left over from an earlier test must not be
        // seen.
        ShadowToast.reset()
    }

    @After
    fun tearDown() {
        stub.stop()
        AppHarness.resetRx()
    }

    /**
     * single() fails the test unless exactly one detail fragment is attached.
     */
    private fun AloneFragmentActivity.detail() = supportFragmentManager.fragments.filterIsInstance<TaskDetailFragment>().single()
    /**
     * Null once the attach screen has closed or was never opened; tests use this to check that it
     * closed.
     */
    private fun AloneFragmentActivity.attachScreen() = supportFragmentManager.fragments.filterIsInstance<FileAttachFragment>().singleOrNull()
    private fun lastToast(): String? = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.tvMessage)?.text?.toString()
    /**
     * Names of every uploaded file, whether or not it has been attached to a task.
     */
    private fun uploaded() = synchronized(stub.store) { stub.store.files.values.map { it.get("FileName").asString } }

    /** Task detail's attach → "document" → the picker hands back [file], as a picker app would. */
    private fun AloneFragmentActivity.pick(file: File) {
        detail().requireView().findViewById<View>(R.id.ivAttach).performClick()
        AppHarness.idle()
        val sheet = detail().childFragmentManager.fragments.filterIsInstance<FileAttachBottomSheet>().last()
        AppHarness.laidOut(sheet.requireView().findViewById(R.id.rvData)).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        AppHarness.idle()
        // The result is delivered against the very intent the sheet started, so it reaches the
        // pending request; RESULT_OK carries the file's URI as data.
        val picker = shadowOf(this).nextStartedActivityForResult
        shadowOf(this).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        AppHarness.idle()
    }

    /**
     * Written to cacheDir so the URI points at real bytes of a known size.
     */
    private fun Activity.file(name: String, bytes: ByteArray) = File(cacheDir, name).apply { writeBytes(bytes) }

    @Test
    fun aPickedFileIsUploadedAndAttachedToTheTaskAndItsChildren() {
        AppHarness.signIn("an.nguyen")
        val activity = AppHarness.openTask(1)
        activity.pick(activity.file("report.pdf", "budget figures".toByteArray()))

        val attach = activity.attachScreen()!!
        // The upload has already happened on picking, before Continue is pressed.
        assertEquals(listOf("report.pdf"), uploaded())
        attach.requireView().findViewById<SwitchButton>(R.id.swUseForAllChildTask).isChecked = true
        // The switch reports the change when its animation ends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        attach.requireView().findViewById<View>(R.id.btnContinue).performClick()
        AppHarness.idle()

        assertEquals(activity.getString(R.string.upload_file_success), lastToast())
        assertEquals(null, activity.attachScreen())
        synchronized(stub.store) {
            // Task 1 and tasks 2 and 3 each get the same single attachment.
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
        assertEquals(activity.getString(R.string.invalid_file), lastToast())
        // A name without an extension is also turned down; no toast is checked for it.
        activity.pick(activity.file("README", "plain text".toByteArray()))
        // 10240 × 1024 + 1024 = 10,486,784 bytes, 1 KiB more than 10 MiB, which draws the size
        // message.
        activity.pick(activity.file("scan.pdf", ByteArray(10240 * 1024 + 1024)))
        assertEquals(activity.getString(R.string.invalid_file_size), lastToast())
        // None of the refused files opened the attach screen or reached the server.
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
        // After the failure the list is emptied and nothing is attached.
        assertEquals(0, list.adapter!!.itemCount)
        assertTrue(synchronized(stub.store) { stub.store.attachments.isEmpty() })
    }

    @Test
    fun twoCoordinatorsGoWithTheSavedFilesAndEachFileShowsItsType() {
        // Giang acts for An, so she may share files with the task's coordinators.
        AppHarness.signIn("giang.do")
        val activity = AppHarness.openTask(1)
        activity.pick(activity.file("minutes.pdf", "minutes".toByteArray()))
        val attach = activity.attachScreen()!!
        attach.requireView().findViewById<View>(R.id.lnSelectCoordinator).performClick()
        AppHarness.idle()
        val chooser = attach.childFragmentManager.fragments.filterIsInstance<ChooseEmployeeDialog>().single()
        val people = AppHarness.laidOut(chooser.childFragmentManager.fragments.first().requireView().findViewById(R.id.rcvData))
        (0..1).forEach { people.findViewHolderForAdapterPosition(it)!!.itemView.performClick() }
        chooser.requireView().findViewById<View>(R.id.btnAccept).performClick()
        AppHarness.idle()
        assertEquals(2, attach.requireView().findViewById<RecyclerView>(R.id.rvCoordinator).adapter!!.itemCount)
        attach.requireView().findViewById<View>(R.id.btnContinue).performClick()
        AppHarness.idle()
        // A 1x1 PNG.
        activity.pick(activity.file("photo.png", Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==")))
        // A second pick opens a new attach screen, which saves the PNG without any coordinators.
        activity.attachScreen()!!.requireView().findViewById<View>(R.id.btnContinue).performClick()
        AppHarness.idle()
        synchronized(stub.store) {
            // ShareUserIDs is split on ";" and compared as a set, so order does not matter; a JSON
            // null maps to null.
            val share = stub.store.attachmentsOf(1).associate { it.get("FileName").asString to it.get("ShareUserIDs")?.takeIf { s -> !s.isJsonNull }?.asString }
            assertEquals(setOf("U004", "U005"), share["minutes.pdf"]!!.split(";").toSet())
        }

        // As read back from the server, the PDF shows its icon and the image its thumbnail; in the
        // viewer the PDF offers its preview and the image is loaded from the server.
        val files = activity.detail().fileAdapter.getItems()!!.map { it.fileName }
        val rows = AppHarness.laidOut(activity.findViewById(R.id.rvAttachment))
        // Row positions follow the detail adapter's order of file names.
        val pdf = rows.findViewHolderForAdapterPosition(files.indexOf("minutes.pdf"))!!.itemView
        val png = rows.findViewHolderForAdapterPosition(files.indexOf("photo.png"))!!.itemView
        assertEquals(R.drawable.ic_attachment_pdf, shadowOf(pdf.findViewById<ImageView>(R.id.ivIcon).drawable).createdFromResId)
        assertEquals(View.VISIBLE, png.findViewById<View>(R.id.ivBackground).visibility)
        pdf.findViewById<View>(R.id.rlItem).performClick()
        assertTrue((AppHarness.next(activity) as ViewImageFullActivity).findViewById<View>(R.id.ivPreview).isShown)
        png.findViewById<View>(R.id.rlItem).performClick()
        val viewer = AppHarness.next(activity) as ViewImageFullActivity
        val pages = viewer.supportFragmentManager.fragments.filterIsInstance<ImageFullFragment>()
        fun picture() = pages.firstNotNullOfOrNull { it.requireView().findViewById<ImageView>(R.id.ivImage).drawable as? BitmapDrawable }
        // The picture arrives asynchronously, so the loop sleeps 20 ms and idles until a bitmap
        // appears or 10 s pass, after which the assert below fails.
        val until = System.currentTimeMillis() + 10_000
        while (picture() == null && System.currentTimeMillis() < until) {
            Thread.sleep(20)
            AppHarness.idle()
        }
        // A decoded picture (the placeholder and the error drawable are shapes).
        assertTrue(picture() != null)
    }
}
