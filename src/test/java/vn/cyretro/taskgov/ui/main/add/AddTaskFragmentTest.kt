/*
 * Robolectric tests of the add-task sheet opened from the main screen's "+" slot, run against a
 * BackendStub with user U001 signed in. One test types a name and two sub-task rows, saves, and
 * checks that the server holds a parent and two children linked by ParentID in order, that the
 * sheet is closed and that the new task's detail opens. The other checks that Save stays disabled
 * for an empty name and rejects a name of only spaces. It also checks that a save failing because
 * the server is gone leaves the sheet open, shows the error and creates nothing. settle idles the
 * main looper for a second after each step so the sheet's delayed work runs.
 */
package vn.cyretro.taskgov.ui.main.add

import android.content.Intent
import android.os.Looper
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import vn.cyretro.taskgov.AppHarness
import vn.cyretro.taskgov.R
import vn.cyretro.taskgov.base.activitites.AloneFragmentActivity
import vn.cyretro.taskgov.stub.backend.BackendStub
import vn.cyretro.taskgov.ui.main.MainActivity
import vn.cyretro.taskgov.ui.task.TaskDetailFragment

@RunWith(RobolectricTestRunner::class)
class AddTaskFragmentTest {
    private lateinit var stub: BackendStub

    @Before
    fun setUp() {
        AppHarness.immediateRx()
        stub = AppHarness.startBackend()
        AppHarness.signIn("an.nguyen")
    }

    @After
    fun tearDown() {
        stub.stop()
        AppHarness.resetRx()
    }

    /** Signs in, opens the main screen and taps the centre "+" slot. */
    private fun openSheet(): Pair<MainActivity, AddTaskFragment> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        AppHarness.idle()
        val bar = main.findViewById<RecyclerView>(R.id.bottomBar)
        // Without a measure and layout pass, the RecyclerView has no view holders, and
        // findViewHolderForAdapterPosition returns null.
        bar.measure(0, 0); bar.layout(0, 0, 1000, 200)
        bar.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        settle()
        // The sheet is found by the tag "AddTaskFragment"; the cast fails if no sheet was added.
        val sheet = main.supportFragmentManager.findFragmentByTag("AddTaskFragment") as AddTaskFragment
        return main to sheet
    }

    /** Lets the sheet's short delays (keyboard, focus) pass, as they do while a user types. */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    /** The task detail the sheet opened, if any (the main screen may open others, e.g. the survey). */
    private fun openedDetail(main: MainActivity): Intent? = generateSequence { shadowOf(main).nextStartedActivity }
        .firstOrNull { it.component?.className == AloneFragmentActivity::class.java.name }

    private fun lastToast(): String? =
        ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.tvMessage)?.text?.toString()

    @Test
    fun aTaskWithTwoSubTasksIsSavedAsThreeLinkedTasksAndOpens() {
        val (main, sheet) = openSheet()
        val root = sheet.requireView()
        root.findViewById<EditText>(R.id.edtTaskName).setText("Renew the office lease")
        val rv = root.findViewById<RecyclerView>(R.id.rvSubTask)
        // The first sub-task ends with the keyboard's Done, which opens the next row.
        root.findViewById<android.view.View>(R.id.lnAddChildTask).performClick()
        settle()
        for (name in listOf("Ask for quotes", "Sign the contract")) {
            // Laid out again on each pass so that a newly added row has a view holder.
            rv.measure(0, 0); rv.layout(0, 0, 1000, 2000)
            val row = rv.findViewHolderForAdapterPosition(rv.adapter!!.itemCount - 1)!!.itemView.findViewById<EditText>(R.id.edtSubTaskName)
            row.setText(name)
            // Done on the first row adds the next row, which the second name goes into; the last
            // row gets no Done, so no extra empty row appears.
            if (name == "Ask for quotes") row.onEditorAction(EditorInfo.IME_ACTION_DONE)
            settle()
        }
        assertEquals(2, rv.adapter!!.itemCount)
        root.findViewById<TextView>(R.id.tvSave).performClick()
        AppHarness.idle()

        synchronized(stub.store) {
            val parent = stub.store.tasks.values.single { it.get("TaskName")?.asString == "Renew the office lease" }
            val parentId = parent.get("TaskID").asInt
            // ParentID is JSON null on tasks without a parent, so those are skipped before asInt
            // is called.
            val kids = stub.store.tasks.values.filter { it.get("ParentID")?.takeIf { p -> !p.isJsonNull }?.asInt == parentId }
            assertEquals(listOf("Ask for quotes", "Sign the contract"), kids.map { it.get("TaskName").asString })
            // The parent is owned by U001, the user signed in by setUp.
            assertEquals("U001", parent.get("OwnerID").asString)
        }
        assertNull(main.supportFragmentManager.findFragmentByTag("AddTaskFragment"))
        // The intent the sheet started is used to build the detail screen, which must show the new
        // task's name.
        val detail = Robolectric.buildActivity(AloneFragmentActivity::class.java, openedDetail(main)).setup().get()
        AppHarness.idle()
        val fragment = detail.supportFragmentManager.fragments.single() as TaskDetailFragment
        assertEquals("Renew the office lease", fragment.requireView().findViewById<TextView>(R.id.tvTaskName).text.toString())
    }

    @Test
    fun aMissingNameOrAFailedSaveKeepsTheSheetAndSaysWhy() {
        val (main, sheet) = openSheet()
        val root = sheet.requireView()
        val save = root.findViewById<TextView>(R.id.tvSave)
        // Save starts disabled while the name is empty.
        assertFalse(save.isEnabled)
        val before = synchronized(stub.store) { stub.store.tasks.size }

        // Spaces enable Save, but the trimmed name is empty.
        root.findViewById<EditText>(R.id.edtTaskName).setText("   ")
        assertTrue(save.isEnabled)
        save.performClick()
        AppHarness.idle()
        assertEquals(main.getString(R.string.please_input_task_name), lastToast())

        // The server is gone: the save fails, the sheet stays, and the error shows.
        root.findViewById<EditText>(R.id.edtTaskName).setText("Renew the office lease")
        // Once stopped, the stub no longer answers requests, but its store can still be read for
        // the count below.
        stub.stop()
        save.performClick()
        AppHarness.idle()
        assertNotNull(main.supportFragmentManager.findFragmentByTag("AddTaskFragment"))
        assertEquals(main.getString(R.string.ApplicationError), lastToast())
        // The failed save added no task on the server.
        assertEquals(before, synchronized(stub.store) { stub.store.tasks.size })
        assertNull(openedDetail(main))
    }
}
