/*
 * Opens one calendar entry, schedule 3 from the stub, in CalendarDetailFragment hosted by
 * AloneFragmentActivity, and checks its action sheet: downloading the attachment, editing and
 * deleting. setUp links a file record F9 with known bytes to schedule 3 before any screen starts,
 * so the entity built in detail() already carries the attachment. detail() signs in, builds
 * MainActivity and parses the stub's JSON for schedule 3 into a CalendarEntity with Gson. It then
 * starts the detail screen the way the calendar list opens a row. actions() opens the more menu to
 * reach the sheet.
 */
package vn.cyretro.taskgov.ui.main.calendar

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.gson.Gson
import java.io.File
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import vn.cyretro.taskgov.AppHarness
import vn.cyretro.taskgov.R
import vn.cyretro.taskgov.base.activitites.AloneFragmentActivity
import vn.cyretro.taskgov.customview.dialog.DialogMessage
import vn.cyretro.taskgov.entity.calendar.CalendarEntity
import vn.cyretro.taskgov.events.EventReloadCalendar
import vn.cyretro.taskgov.stub.backend.BackendStub
import vn.cyretro.taskgov.stub.backend.obj
import vn.cyretro.taskgov.stub.backend.s
import vn.cyretro.taskgov.ui.main.MainActivity
import vn.cyretro.taskgov.ui.main.calendar.dialog.DialogCalendarAction
import vn.cyretro.taskgov.utils.GovCommon

@RunWith(RobolectricTestRunner::class)
class CalendarDetailFragmentTest {
    private lateinit var stub: BackendStub
    /**
     * Known bytes, so the downloaded file can be compared byte for byte.
     */
    private val agenda = "Agenda: budget hearing".toByteArray()

    @Before
    fun setUp() {
        AppHarness.immediateRx()
        stub = AppHarness.startBackend()
        synchronized(stub.store) {
            stub.store.files["F9"] = obj("FileID" to "F9", "FileName" to "agenda.pdf", "FileType" to ".pdf")
            stub.store.fileBytes["F9"] = agenda
            // Both the id and the display name are set on the schedule, so the detail links the
            // entry to F9.
            stub.store.schedules[3]!!.addProperty("AttachmentID", "F9")
            stub.store.schedules[3]!!.addProperty("AttachmentName", "agenda.pdf")
        }
    }

    @After
    fun tearDown() {
        stub.stop()
        AppHarness.resetRx()
    }

    /** Entry 3 as the server sends it, opened the way the calendar list opens a row. */
    private fun detail(user: String, hasAddPermission: Boolean): AloneFragmentActivity {
        AppHarness.signIn(user)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        AppHarness.idle()
        // JsonObject.toString() gives the entry's JSON text, which Gson maps onto CalendarEntity.
        // The read happens under the store lock.
        val entity = Gson().fromJson(synchronized(stub.store) { stub.store.schedules[3].toString() }, CalendarEntity::class.java)
        AloneFragmentActivity.with(main).parameters(CalendarDetailFragment.newBundle(entity, hasAddPermission))
            .start(CalendarDetailFragment::class.java)
        // The cast fails unless the activity just started is an AloneFragmentActivity.
        val alone = AppHarness.next(main) as AloneFragmentActivity
        AppHarness.idle()
        return alone
    }

    private fun actions(alone: AloneFragmentActivity): View {
        alone.findViewById<View>(R.id.ivMore).performClick()
        AppHarness.idle()
        // The sheet is looked up by its tag; the cast throws if it was not shown.
        return (alone.supportFragmentManager.findFragmentByTag("DialogCalendarAction") as DialogCalendarAction).requireView()
    }

    @Test
    fun viewingAnEntryDownloadsAndOpensItsAttachment() {
        val alone = detail("cuong.le", false)
        // The permission is granted before the download is tapped, so the download is not held up
        // by a permission request.
        shadowOf(alone.application).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        assertEquals("Budget hearing", alone.findViewById<TextView>(R.id.tvTitle).text.toString())
        // Without the schedule role the actions offer only the download.
        val sheet = actions(alone)
        assertEquals(View.VISIBLE, sheet.findViewById<View>(R.id.lnDownload).visibility)
        assertEquals(View.GONE, sheet.findViewById<View>(R.id.lnEdit).visibility)
        assertEquals(View.GONE, sheet.findViewById<View>(R.id.lnDelete).visibility)
        sheet.findViewById<View>(R.id.lnDownload).performClick()

        // The file arrives over the network on another thread.
        val file = File(GovCommon.getRootDirPath(alone), "F9.pdf")
        var opened: Intent? = null
        // Polls up to 400 times with a 25 ms sleep each time, about 10 s in all. Each round drains
        // the main looper and takes the next started activity; any started activity that is not a
        // view intent is consumed and skipped.
        for (i in 0 until 400) {
            AppHarness.idle()
            opened = shadowOf(alone).nextStartedActivity
            if (opened?.action == Intent.ACTION_VIEW) break
            Thread.sleep(25)
        }
        // The !! fails if no activity was started during the polling window.
        assertEquals(Intent.ACTION_VIEW, opened!!.action)
        assertArrayEquals(agenda, file.readBytes())
    }

    @Test
    fun editingFromTheDetailKeepsTheEntrysHost() {
        // Here a different user opens the entry with add permission, so the sheet's edit entry is
        // used, unlike the download-only sheet above.
        val alone = detail("an.nguyen", true)
        actions(alone).findViewById<View>(R.id.lnEdit).performClick()
        AppHarness.idle()
        val v = (alone.supportFragmentManager.findFragmentByTag("AddCalendarFragment") as AddCalendarFragment).requireView()
        assertEquals(View.VISIBLE, v.findViewById<View>(R.id.lnInfoUserCalendar).visibility)
        v.findViewById<EditText>(R.id.etLocationCalendar).setText("Hall B")
        v.findViewById<View>(R.id.tvSave).performClick()
        AppHarness.idle()
        synchronized(stub.store) {
            // Only the address was changed. UserID stays U001, so saving an edit keeps the entry's
            // host.
            assertEquals("Hall B", stub.store.schedules[3]!!.s("Address"))
            assertEquals("U001", stub.store.schedules[3]!!.s("UserID"))
        }
    }

    @Test
    fun deletingFromTheDetailRemovesTheEntryReloadsTheCalendarAndCloses() {
        val reloads = arrayListOf<EventReloadCalendar>()
        // An anonymous object with a @Subscribe method. It is registered before the screen opens,
        // so the reload event sent by the delete is caught.
        val listener = object {
            @Subscribe
            fun on(e: EventReloadCalendar) { reloads.add(e) }
        }
        EventBus.getDefault().register(listener)
        try {
            val alone = detail("an.nguyen", true)
            actions(alone).findViewById<View>(R.id.lnDelete).performClick()
            AppHarness.idle()
            (alone.supportFragmentManager.findFragmentByTag("DialogMessage") as DialogMessage)
                .requireView().findViewById<View>(R.id.tvAccept).performClick()
            AppHarness.idle()
            assertNull(synchronized(stub.store) { stub.store.schedules[3] })
            // Exactly one reload event is expected, so a second post would fail the test.
            assertEquals(1, reloads.size)
            assertTrue(alone.isFinishing)
        } finally {
            // Unregistered in finally, so a failing assertion does not leave the listener on the
            // default bus for later tests.
            EventBus.getDefault().unregister(listener)
        }
    }
}
