/*
 * Tests the items of the "more" sheet on a task's detail screen, each against a backend stub
 * started and stopped around the test. openDetail opens a task the way the app does, through
 * AloneFragmentActivity's builder, and openMore taps the more icon and maps the sheet's rows by
 * their labels. Rows that open another screen are followed with nextScreen, and dialogs are looked
 * up by tag in the detail fragment's child manager. After each action, settle runs the main looper
 * for a second, and the stub's store is then read under its lock through inStore. The user is
 * signed in before the detail opens, so the menu and the permissions reflect that user.
 */
package vn.cyretro.taskgov.ui.task

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.suke.widget.SwitchButton
import java.time.Duration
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
import vn.cyretro.taskgov.AppHarness
import vn.cyretro.taskgov.R
import vn.cyretro.taskgov.base.activitites.AloneFragmentActivity
import vn.cyretro.taskgov.customview.bottomsheet.MoreTaskDetailBottomSheet
import vn.cyretro.taskgov.customview.dialog.ChooseEmployeeDialog
import vn.cyretro.taskgov.customview.dialog.DialogMessage
import vn.cyretro.taskgov.customview.dialog.ListTaskDialog
import vn.cyretro.taskgov.customview.dialog.ListTaskPeriodDialog
import vn.cyretro.taskgov.customview.dialog.RemindTaskDialog
import vn.cyretro.taskgov.stub.backend.BackendStub
import vn.cyretro.taskgov.stub.backend.b
import vn.cyretro.taskgov.stub.backend.i
import vn.cyretro.taskgov.stub.backend.s

/** The "more" menu of a task's detail: reminder, child-task weights, clone, forward, delete. */
@RunWith(RobolectricTestRunner::class)
class MoreTaskDetailTest {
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

    /** Runs posted work and lets animations (the switches') end. */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    /** The task's detail, opened the way the app opens it. */
    private fun openDetail(taskId: Int): Pair<AloneFragmentActivity, TaskDetailFragment> {
        // A throwaway host activity to start the detail from; the detail screen is the next
        // activity it starts.
        val from = Robolectric.buildActivity(AloneFragmentActivity::class.java).setup().get()
        AloneFragmentActivity.with(from).parameters(TaskDetailFragment.newBundle(taskId)).start(TaskDetailFragment::class.java)
        val activity = AppHarness.next(from) as AloneFragmentActivity
        settle()
        // The detail fragment sits in frmContainer; the cast fails if anything else is shown
        // there.
        return activity to activity.supportFragmentManager.findFragmentById(R.id.frmContainer) as TaskDetailFragment
    }

    /** The screen a menu row opened, and its fragment. */
    private inline fun <reified F : Fragment> nextScreen(from: AloneFragmentActivity): Pair<AloneFragmentActivity, F> {
        // Reified so the container's fragment can be cast to the expected screen type; a wrong
        // screen fails the cast.
        val activity = AppHarness.next(from) as AloneFragmentActivity
        settle()
        return activity to activity.supportFragmentManager.findFragmentById(R.id.frmContainer) as F
    }

    /** The rows of a list, laid out. */
    private fun rows(rv: RecyclerView): List<View> {
        // Width is fixed at 1000 px and height capped at 4000 px. The layout uses the measured
        // height, at least 1 px, so the list lays out as many rows as fit in it.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        rv.layout(0, 0, 1000, rv.measuredHeight.coerceAtLeast(1))
        return (0 until rv.childCount).map { rv.getChildAt(it) }
    }

    /**
     * Collects the text of every TextView under v, depth first, so a row can be found by any text
     * it shows.
     */
    private fun texts(v: View): List<String> =
        if (v is TextView) listOf(v.text.toString()) else if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) } else emptyList()

    /**
     * first throws if no laid-out row shows that text.
     */
    private fun row(rv: RecyclerView, text: String): View = rows(rv).first { text in texts(it) }

    /** Taps "more" and returns the sheet's rows, by their text. */
    private fun openMore(detail: TaskDetailFragment): Map<String, View> {
        detail.requireView().findViewById<View>(R.id.ivMore).performClick()
        settle()
        val sheet = detail.childFragmentManager.fragments.filterIsInstance<MoreTaskDetailBottomSheet>().last()
        // Keyed by each row's label; if two rows shared a label, only the last would be kept.
        return rows(sheet.requireView().findViewById(R.id.rvData)).associateBy { it.findViewById<TextView>(R.id.tvText).text.toString() }
    }

    /**
     * The app's toasts use a custom view, so the text is read from its tvMessage; the result is
     * null when no toast was shown.
     */
    private fun toast(): String? = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.tvMessage)?.text?.toString()

    private fun <T> inStore(block: () -> T): T = synchronized(stub.store) { block() }

    @Test
    fun setReminderBeforeStartAndDeadlineThenTurnItOff() {
        AppHarness.signIn("an.nguyen")
        val (activity, detail) = openDetail(1)
        openMore(detail).getValue(activity.getString(R.string.reminder)).performClick()
        settle()
        val dialog = detail.childFragmentManager.findFragmentByTag("RemindTaskDialog") as RemindTaskDialog
        val v = dialog.requireView()
        // With both switches on, the deadline part of the form (rlTimeAfterV2) is shown as well.
        v.findViewById<SwitchButton>(R.id.swBeforeBegin).isChecked = true
        v.findViewById<SwitchButton>(R.id.swBeforeDeadline).isChecked = true
        settle()
        assertEquals(View.VISIBLE, v.findViewById<View>(R.id.rlTimeAfterV2).visibility)
        v.findViewById<View>(R.id.rlTimeBeforeStart).performClick()
        settle()
        val amounts = detail.childFragmentManager.findFragmentByTag("ListTaskDialog") as ListTaskDialog
        row(amounts.requireView().findViewById(R.id.rcvData), activity.getString(R.string.one_hour)).performClick()
        settle()
        // Picking one hour fills the before-start amount in minutes: 60.
        assertEquals("60", v.findViewById<EditText>(R.id.edtUnitTimeBeforeStart).text.toString())
        v.findViewById<View>(R.id.lnAfterPeriod).performClick()
        settle()
        val periods = detail.childFragmentManager.findFragmentByTag("ListTaskPeriodDialog") as ListTaskPeriodDialog
        row(periods.requireView().findViewById(R.id.rcvData), activity.getString(R.string.hours)).performClick()
        settle()
        assertEquals(activity.getString(R.string.hours), v.findViewById<TextView>(R.id.tvPeriodAfter).text.toString())
        // Two units of the hours period picked above.
        v.findViewById<EditText>(R.id.edtAfterOutOfDate).setText("2")
        v.findViewById<View>(R.id.btnSave).performClick()
        settle()

        inStore {
            // single also checks that exactly one reminder exists for this task and user.
            val r = stub.store.reminders.single { it.i("TaskID") == 1 && it.s("UserID") == "U001" }
            assertEquals(3, r.i("ReminderType"))
            // Amounts are stored in minutes: 2 hours after the deadline becomes 2 × 60 = 120, and
            // one hour before the start becomes 60.
            assertEquals(120, r.i("ReminderDeadline"))
            assertEquals(2, r.i("TypeDeadlineTime"))
            assertEquals(60, r.i("ReminderStartTime"))
            assertEquals(1, r.i("TypeStartTime"))
        }
        // The menu now shows the reminder on; turning it off saves "none" and keeps the menu open.
        val reminder = openMore(detail).getValue(activity.getString(R.string.reminder)).findViewById<SwitchButton>(R.id.swRemind)
        assertTrue(reminder.isChecked)
        // Switching off from the sheet saves type 0 at once, without opening the dialog, and the
        // sheet stays attached.
        reminder.isChecked = false
        settle()
        inStore { assertEquals(0, stub.store.reminders.single { it.i("TaskID") == 1 }.i("ReminderType")) }
        assertTrue(detail.childFragmentManager.fragments.any { it is MoreTaskDetailBottomSheet })
    }

    @Test
    fun weightTheChildTasksAndSave() {
        AppHarness.signIn("an.nguyen")
        val (activity, detail) = openDetail(1)
        openMore(detail).getValue(activity.getString(R.string.child_task_proportion)).performClick()
        val (screen, fragment) = nextScreen<vn.cyretro.taskgov.ui.childtaskproportion.ChildTaskProportionFragment>(activity)
        val v = fragment.requireView()
        val list = v.findViewById<RecyclerView>(R.id.rvChildTask)
        val bar = v.findViewById<RecyclerView>(R.id.rvProportion)
        // A bar cell counts as selected when its background is a plain color equal to textBlue.
        fun selectedCells() = rows(bar).count { it.findViewById<View>(R.id.viewColumn).background.let { b -> b is android.graphics.drawable.ColorDrawable && b.color == activity.getColor(R.color.textBlue) } }

        assertEquals(listOf("Collect unit figures", "Draft the summary"), rows(list).map { it.findViewById<TextView>(R.id.tvSubTaskName).text.toString() })
        // Both children start with weight 1, and the bar has one cell per unit of total weight: 2
        // cells, with the selected first child lighting its 1.
        assertEquals(2, rows(bar).size)
        assertEquals(1, selectedCells())
        // The first child (selected) goes up to 2: three cells, two of them lit.
        rows(list)[0].findViewById<View>(R.id.imgIncrease).performClick()
        settle()
        assertEquals("2", rows(list)[0].findViewById<EditText>(R.id.edtProportion).text.toString())
        // Weights 2 + 1 give three cells, two of them lit for the selected first child.
        assertEquals(3, rows(bar).size)
        assertEquals(2, selectedCells())
        // Selecting the second lights its one cell; minus never goes below 1; typing sets 3.
        rows(list)[1].performClick()
        settle()
        // Selecting the second child lights its single cell.
        assertEquals(1, selectedCells())
        rows(list)[1].findViewById<View>(R.id.imgDecrease).performClick()
        settle()
        // Decrease at weight 1 leaves it at 1.
        assertEquals("1", rows(list)[1].findViewById<EditText>(R.id.edtProportion).text.toString())
        // The typed weight of 3 is what gets saved on confirm.
        rows(list)[1].findViewById<EditText>(R.id.edtProportion).setText("3")
        v.findViewById<View>(R.id.tvConfirm).performClick()
        settle()

        inStore {
            assertEquals(2, stub.store.task(2)!!.i("Weight"))
            assertEquals(3, stub.store.task(3)!!.i("Weight"))
            assertEquals(true, stub.store.task(1)!!.b("IsUpdateProcessByChild"))
            // The parent's progress is its children's progress weighted by their weights: with
            // progress 50 and 100, (50 × 2 + 100 × 3) / 5 = 80. The parent is also flagged as
            // updated from its children.
            assertEquals((50 * 2 + 100 * 3) / 5, stub.store.task(1)!!.i("Process"))
        }
        // Saving closes the weights screen, and the detail that stayed open then shows the
        // parent's new 80%.
        assertTrue(screen.isFinishing)
        // The task screen shows the new progress.
        assertEquals("80%", detail.requireView().findViewById<TextView>(R.id.tvProcess).text.toString())

        // With a single child there is no bar, and its weight still changes.
        inStore { stub.store.task(3)!!.remove("ParentID") }
        openMore(detail).getValue(activity.getString(R.string.child_task_proportion)).performClick()
        val (_, single) = nextScreen<vn.cyretro.taskgov.ui.childtaskproportion.ChildTaskProportionFragment>(activity)
        val only = single.requireView().findViewById<RecyclerView>(R.id.rvChildTask)
        rows(only)[0].findViewById<View>(R.id.imgIncrease).performClick()
        settle()
        assertEquals("3", rows(only)[0].findViewById<EditText>(R.id.edtProportion).text.toString())
    }

    @Test
    fun cloneAChildTaskAsMyOwnTaskWithChosenParts() {
        AppHarness.signIn("an.nguyen")
        val (activity, detail) = openDetail(2)
        openMore(detail).getValue(activity.getString(R.string.clone)).performClick()
        val (screen, fragment) = nextScreen<vn.cyretro.taskgov.ui.clonetask.CloneTaskFragment>(activity)
        val v = fragment.requireView()
        val name = v.findViewById<EditText>(R.id.edtTaskName)
        // The name is prefilled as the source task's name plus " [Copy]".
        assertEquals("Collect unit figures [Copy]", name.text.toString())
        name.setText("Collect figures again")
        // The unit row is toggled, and create-your-own-task is chosen before confirming.
        row(v.findViewById(R.id.rvData), activity.getString(R.string.unit)).performClick()
        v.findViewById<View>(R.id.rlCreateYourOwnTask).performClick()
        settle()
        // The IDs that exist before confirming, so the clone is the one task whose ID is new.
        val before = inStore { stub.store.tasks.keys.toSet() }
        v.findViewById<View>(R.id.tvConfirm).performClick()
        settle()

        inStore {
            val copy = stub.store.tasks.values.single { it.i("TaskID") !in before }
            assertEquals("Collect figures again", copy.s("TaskName"))
            // The copy has no parent and no executor, is assigned by the signed-in U001, and keeps
            // task 2's end date.
            assertNull(copy.s("ParentID"))
            assertNull(copy.s("ExecutorID"))
            assertEquals("U001", copy.s("AssignerID"))
            assertEquals(stub.store.task(2)!!.s("EndDate"), copy.s("EndDate"))
        }
        assertTrue(screen.isFinishing)
    }

    @Test
    fun someoneWithNoPartInTheTaskCannotForwardDeleteOrCloneIt() {
        AppHarness.signIn("hung.vu")
        val (activity, detail) = openDetail(1)
        val menu = openMore(detail)
        // hung.vu has no part in task 1: forward is not listed at all, and delete is listed but
        // only shows the no-permission toast and opens no confirm dialog.
        assertFalse(activity.getString(R.string.forward) in menu.keys)
        menu.getValue(activity.getString(R.string.delete)).performClick()
        settle()
        assertEquals(activity.getString(R.string.you_not_permission), toast())
        assertNull(detail.childFragmentManager.findFragmentByTag("DialogMessage"))

        openMore(detail).getValue(activity.getString(R.string.clone)).performClick()
        val (_, clone) = nextScreen<vn.cyretro.taskgov.ui.clonetask.CloneTaskFragment>(activity)
        val count = inStore { stub.store.tasks.size }
        // The stub refuses this clone with sub code 2; after task 1 is removed from the stub, the
        // same confirm gets sub code 1.
        clone.requireView().findViewById<View>(R.id.tvConfirm).performClick()
        settle()
        assertEquals(activity.getString(R.string.clone_task_sub_code_2), toast())
        inStore { stub.store.tasks.remove(1) }
        clone.requireView().findViewById<View>(R.id.tvConfirm).performClick()
        settle()
        assertEquals(activity.getString(R.string.clone_task_sub_code_1), toast())
        // The count is one less than before, the one removed, so neither refused attempt added a
        // copy.
        inStore { assertEquals(count - 1, stub.store.tasks.size) }
    }

    @Test
    fun forwardTheTaskToAnotherImplementer() {
        AppHarness.signIn("an.nguyen")
        val (activity, detail) = openDetail(1)
        openMore(detail).getValue(activity.getString(R.string.forward)).performClick()
        val (screen, fragment) = nextScreen<vn.cyretro.taskgov.ui.forwardtask.ForwardTaskFragment>(activity)
        val v = fragment.requireView()
        v.findViewById<View>(R.id.flUnit).performClick()
        settle()
        val chooser = fragment.childFragmentManager.findFragmentByTag("ChooseEmployeeDialog") as ChooseEmployeeDialog
        // The chooser shows its people in its first child fragment.
        val people = chooser.childFragmentManager.fragments.first().requireView().findViewById<RecyclerView>(R.id.rcvData)
        row(people, "Pham Thi Dung").performClick()
        settle()
        // Choosing Pham Thi Dung fills the implementer line before anything is sent.
        assertEquals("Pham Thi Dung", v.findViewById<TextView>(R.id.tvImplementerName).text.toString())
        val before = inStore { stub.store.tasks.keys.toSet() }
        v.findViewById<View>(R.id.tvConfirm).performClick()
        settle()

        inStore {
            // Forwarding creates a new task: executor U004, a child of task 1 linked to it through
            // TranferTaskID, and with the same name. U004 also gets a notification whose ModelID
            // is the new task's ID.
            val t = stub.store.tasks.values.single { it.i("TaskID") !in before }
            assertEquals("U004", t.s("ExecutorID"))
            assertEquals(1, t.i("ParentID"))
            assertEquals(1, t.i("TranferTaskID"))
            assertEquals("Prepare the annual budget report", t.s("TaskName"))
            assertTrue(stub.store.notifications.values.any { it.s("UserID") == "U004" && it.i("ModelID") == t.i("TaskID") })
        }
        assertTrue(screen.isFinishing)
    }

    @Test
    fun deleteTheTaskAfterConfirming() {
        AppHarness.signIn("an.nguyen")
        val (activity, detail) = openDetail(5)
        openMore(detail).getValue(activity.getString(R.string.delete)).performClick()
        settle()
        val confirm = detail.childFragmentManager.findFragmentByTag("DialogMessage") as DialogMessage
        // Delete asks first with the are-you-sure message, and only accept deletes the task.
        assertEquals(activity.getString(R.string.are_you_sure_delete_task), confirm.requireView().findViewById<TextView>(R.id.tvMessage).text.toString())
        confirm.requireView().findViewById<View>(R.id.tvAccept).performClick()
        settle()
        inStore { assertNull(stub.store.task(5)) }
        // After the task is deleted, its detail screen closes.
        assertTrue(activity.isFinishing)

        // The owner who is not the assigner may delete too.
        val (owned, ownedDetail) = openDetail(8)
        openMore(ownedDetail).getValue(owned.getString(R.string.delete)).performClick()
        settle()
        (ownedDetail.childFragmentManager.findFragmentByTag("DialogMessage") as DialogMessage)
            .requireView().findViewById<View>(R.id.tvAccept).performClick()
        settle()
        inStore { assertNull(stub.store.task(8)) }
    }
}
