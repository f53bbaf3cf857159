/*
 * Robolectric tests that open the reminder dialog on a host activity with a stored reminder and a
 * task start date, then check which switches, amounts and rows it shows. They then press Save and
 * check the reminder handed to the consumer callback. open builds the dialog and shows it, then
 * lets the main looper run for a second so the view exists before it is returned. save clicks Save
 * and idles the looper again, after which the shared field saved holds the latest result. The four
 * cases run in sequence in one test, and each save overwrites saved.
 */
package vn.cyretro.taskgov.customview.dialog

import android.os.Looper
import android.view.View
import android.widget.EditText
import com.suke.widget.SwitchButton
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import vn.cyretro.taskgov.R
import vn.cyretro.taskgov.base.activitites.AloneFragmentActivity
import vn.cyretro.taskgov.entity.task.ERemindType
import vn.cyretro.taskgov.entity.task.RemindTask
import vn.cyretro.taskgov.entity.task.TaskDetailEntity
import vn.cyretro.taskgov.utils.CommonEnums

/** How the reminder dialog maps a stored reminder to its switches and amounts, and back. */
@RunWith(RobolectricTestRunner::class)
class RemindTaskDialogTest {
    /**
     * Built once per test instance; every dialog in the test is shown on this same activity's
     * fragment manager.
     */
    private val host = Robolectric.buildActivity(AloneFragmentActivity::class.java).setup().get()
    /**
     * Written only by the consumer callback, so it stays null until the first Save; the !! reads
     * below depend on save having run first.
     */
    private var saved: RemindTask? = null

    /**
     * A null startDate means the task has no start date, which the dialog treats as a reason to
     * disable the before-start switch.
     */
    private fun open(remind: RemindTask, startDate: String?): View {
        val dialog = RemindTaskDialog().apply { taskDetailEntity = TaskDetailEntity(taskID = 1).also { it.startDate = startDate } }
            .setRemind(remind).setConsumerRemind { saved = it }
        dialog.show(host.supportFragmentManager)
        // Showing a dialog fragment is committed asynchronously, so the looper must run before
        // requireView can return a view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        return dialog.requireView()
    }

    private fun View.switch(id: Int) = findViewById<SwitchButton>(id)

    /**
     * Idles after the click so that whatever Save posts has run and saved holds the new reminder
     * before the asserts read it.
     */
    private fun save(v: View) {
        v.findViewById<View>(R.id.btnSave).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    @Test
    fun reminderTypesMapToTheSwitchesAndBack() {
        // Before the start only, stored as 120 minutes in hours: shown as 2, saved unchanged.
        var v = open(RemindTask(reminderType = ERemindType.BEFORE_START_TIME.code, reminderStartTime = 120,
            typeStartTime = CommonEnums.TaskPeriod.HOURS.key), "2030-01-01T08:00:00.000+07:00")
        assertTrue(v.switch(R.id.swBeforeBegin).isChecked)
        assertFalse(v.switch(R.id.swBeforeDeadline).isChecked)
        // 120 stored minutes in the hours unit: 120 / 60 = 2 is what the field shows.
        assertEquals("2", v.findViewById<EditText>(R.id.edtUnitTimeBeforeStart).text.toString())
        assertEquals(View.GONE, v.findViewById<View>(R.id.rlTimeAfterV2).visibility)
        save(v)
        assertEquals(ERemindType.BEFORE_START_TIME.code, saved!!.reminderType)
        // The 2 shown is turned back into 120 minutes, so the stored amount survives the round
        // trip unchanged.
        assertEquals(120, saved!!.reminderStartTime)
        assertEquals(0, saved!!.reminderDeadline)

        // Both, on a task with no start date: the start side is forced off, leaving the deadline.
        v = open(RemindTask(reminderType = ERemindType.BOTH.code, reminderDeadline = 2880, reminderStartTime = 30), null)
        assertFalse(v.switch(R.id.swBeforeBegin).isChecked)
        assertFalse(v.switch(R.id.swBeforeBegin).isEnabled)
        assertTrue(v.switch(R.id.swBeforeDeadline).isChecked)
        // With no deadline unit given, 2880 minutes shows as 2, which matches a unit of
        // 1440-minute days (2 × 1440 = 2880).
        assertEquals("2", v.findViewById<EditText>(R.id.edtAfterOutOfDate).text.toString())
        save(v)
        // Because the start side was forced off, BOTH is saved as BEFORE_DEAD_LINE, and the start
        // amount of 30 is dropped to 0 (next asserts).
        assertEquals(ERemindType.BEFORE_DEAD_LINE.code, saved!!.reminderType)
        assertEquals(2880, saved!!.reminderDeadline)
        assertEquals(0, saved!!.reminderStartTime)

        // Both on, in minutes: the typed amounts are saved as they are.
        v = open(RemindTask(reminderType = ERemindType.BOTH.code, reminderDeadline = 15, typeDeadlineTime = CommonEnums.TaskPeriod.MINUTES.key,
            reminderStartTime = 5), "2030-01-01T08:00:00.000+07:00")
        // Replaces the stored start amount of 5; the expected 45 shows that the typed amount is
        // saved without scaling.
        v.findViewById<EditText>(R.id.edtUnitTimeBeforeStart).setText("45")
        save(v)
        assertEquals(ERemindType.BOTH.code, saved!!.reminderType)
        assertEquals(45, saved!!.reminderStartTime)
        assertEquals(15, saved!!.reminderDeadline)

        // Both switched off: none, with no amounts.
        v = open(RemindTask(reminderType = ERemindType.BOTH.code), "2030-01-01T08:00:00.000+07:00")
        v.switch(R.id.swBeforeBegin).isChecked = false
        v.switch(R.id.swBeforeDeadline).isChecked = false
        // Lets any work posted by the switch changes run before Save is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        save(v)
        assertEquals(ERemindType.NONE.code, saved!!.reminderType)
        assertEquals(0, saved!!.reminderStartTime)
        assertEquals(0, saved!!.reminderDeadline)
    }
}
