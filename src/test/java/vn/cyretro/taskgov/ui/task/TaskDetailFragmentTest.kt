/*
 * Drives TaskDetailFragment under Robolectric against a fresh BackendStub per test. Each test
 * signs in as a named user, opens a task by id, acts on the fragment's views or its child dialogs,
 * and then checks two things: the task JSON held in the stub's store and the text the fragment
 * shows. Almost every action is followed by AppHarness.idle() so that queued work settles before
 * an assertion runs. All direct reads and writes of stub.store are wrapped in synchronized on the
 * store itself. setUp and tearDown bracket each test in reverse order.
 */
package vn.cyretro.taskgov.ui.task

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.RatingBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.gson.JsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import vn.cyretro.taskgov.AppHarness
import vn.cyretro.taskgov.R
import vn.cyretro.taskgov.base.activitites.AloneFragmentActivity
import vn.cyretro.taskgov.customview.dialog.AssignerDialog
import vn.cyretro.taskgov.customview.dialog.ChooseEmployeeDialog
import vn.cyretro.taskgov.customview.dialog.HistoryApprovalDialog
import vn.cyretro.taskgov.customview.dialog.PriorityDialog
import vn.cyretro.taskgov.customview.dialog.ReasonApprovalDialog
import vn.cyretro.taskgov.entity.member.EmployeeEntity
import vn.cyretro.taskgov.entity.task.param.GetPriorityConfigParam
import vn.cyretro.taskgov.service.ServiceRetrofit
import vn.cyretro.taskgov.stub.backend.BackendStub
import vn.cyretro.taskgov.stub.backend.ms
import vn.cyretro.taskgov.ui.main.add.organization.OrganizationFragment
import vn.cyretro.taskgov.ui.main.add.taskinfo.TaskInfoBottomDialog
import vn.cyretro.taskgov.utils.GovCommon
import com.chinalwb.are.AREditor
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import vn.cyretro.taskgov.customview.calendar.FormDateDialog
import vn.cyretro.taskgov.customview.calendar.RangeDateTimeEntity

@RunWith(RobolectricTestRunner::class)
class TaskDetailFragmentTest {
    /**
     * Replaced for every test, so a change made in one test never reaches the next; its store
     * keeps tasks, approvals and children as JsonObjects looked up by id.
     */
    private lateinit var stub: BackendStub

    @Before
    fun setUp() {
        // Called before the backend starts and undone in tearDown only after the stub stops, so
        // every test runs between the pair.
        AppHarness.immediateRx()
        stub = AppHarness.startBackend()
    }

    @After
    fun tearDown() {
        stub.stop()
        AppHarness.resetRx()
    }

    /** Opens the task the way the lists do: AloneFragmentActivity with TaskDetailFragment.newBundle(id). */
    private fun open(user: String, taskId: Int): Pair<AloneFragmentActivity, TaskDetailFragment> {
        AppHarness.signIn(user)
        val host = Robolectric.buildActivity(AloneFragmentActivity::class.java).setup().get()
        AloneFragmentActivity.with(host).parameters(TaskDetailFragment.newBundle(taskId)).start(TaskDetailFragment::class.java)
        val activity = AppHarness.next(host) as AloneFragmentActivity
        AppHarness.idle()
        return activity to activity.supportFragmentManager.findFragmentById(R.id.frmContainer) as TaskDetailFragment
    }

    /**
     * The deep copy is taken under the store's lock, so an assertion reads a snapshot; the !!
     * fails the test outright if the id is absent.
     */
    private fun task(id: Int): JsonObject = synchronized(stub.store) { stub.store.tasks[id]!!.deepCopy() }
    private fun TaskDetailFragment.text(id: Int) = requireView().findViewById<TextView>(id).text.toString()
    /**
     * Idles after the click so that whatever the click started has finished before the caller
     * asserts.
     */
    private fun TaskDetailFragment.click(id: Int) { requireView().findViewById<View>(id).performClick(); AppHarness.idle() }
    private fun TaskDetailFragment.shown(id: Int) = requireView().findViewById<View>(id).visibility == View.VISIBLE
    /**
     * Picks the newest child fragment of type T; List.last() throws NoSuchElementException when no
     * such dialog is shown, which fails the test.
     */
    private inline fun <reified T : Fragment> TaskDetailFragment.dialog(): T = childFragmentManager.fragments.filterIsInstance<T>().last()
    /**
     * Reads the custom toast layout's R.id.tvMessage; null when no toast was shown or it has no
     * such view.
     */
    private fun lastToast(): String? = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.tvMessage)?.text?.toString()

    @Test
    fun viewingATaskShowsItsPartsChildrenAndComments() {
        val (_, f) = open("an.nguyen", 1)
        assertEquals("Prepare the annual budget report", f.text(R.id.tvTaskName))
        assertEquals("Le Van Cuong", f.text(R.id.tvImplementerName))
        assertEquals("Pham Thi Dung, Hoang Van Em", f.text(R.id.tvCoordinator))
        assertTrue(f.text(R.id.tvTaskInfo).startsWith("12/KH-PC - Budget plan"))
        assertEquals("Gather the figures and write the report.", f.text(R.id.tvDescription).trim())
        // Child tasks are compared by name and in adapter order.
        assertEquals(listOf("Collect unit figures", "Draft the summary"), f.subTaskAdapter.getItems()!!.map { it.taskName })
        assertEquals("40%", f.text(R.id.tvProcess))
        // Three comments: two in the thread, the third a reply inside the first.
        val activity = f.requireView().findViewById<RecyclerView>(R.id.rvActivity)
        assertEquals(2, activity.adapter!!.itemCount)
    }

    @Test
    fun sendingADraftThenFinishingItChangesItsStatus() {
        val (_, f) = open("binh.tran", 6)
        // tvUnit carries the status text rather than a unit; a draft shows the draft string and
        // offers lnSendTask.
        assertEquals(f.getString(R.string.task_status_draft), f.text(R.id.tvUnit))
        assertTrue(f.shown(R.id.lnSendTask))
        f.click(R.id.lnSendTask)
        // Sending moves the stored Status from draft to 2 and hides the send row.
        assertEquals(2, task(6).get("Status").asInt)
        assertTrue(!f.shown(R.id.lnSendTask))

        f.click(R.id.btnFinish)
        // Finishing stores Status 3 and forces Process to 100, whatever it was.
        assertEquals(3, task(6).get("Status").asInt)
        assertEquals(100, task(6).get("Process").asInt)
        assertEquals(f.getString(R.string.task_status_finished), f.text(R.id.tvUnit))
        assertTrue(!f.shown(R.id.btnFinish))
    }

    @Test
    fun renamingATaskSavesItAndTheDetailShowsIt() {
        val (activity, f) = open("an.nguyen", 1)
        f.click(R.id.tvTaskName)
        // Tapping the name starts a separate editing activity; next(activity) takes the one this
        // detail screen started.
        val edit = AppHarness.next(activity) as AloneFragmentActivity
        AppHarness.idle()
        val screen = edit.supportFragmentManager.findFragmentById(R.id.frmContainer)!!.requireView()
        screen.findViewById<EditText>(R.id.edtTaskName).setText("Prepare the budget report 2027")
        screen.findViewById<View>(R.id.rlSave).performClick()
        AppHarness.idle()
        assertEquals("Prepare the budget report 2027", task(1).get("TaskName").asString)
        // The detail shows the new name without being reopened, so the result flows back to f.
        assertEquals("Prepare the budget report 2027", f.text(R.id.tvTaskName))
    }

    @Test
    fun typingANameInTheChildListAddsAChildTask() {
        val (_, f) = open("cuong.le", 9)
        f.click(R.id.lnAddChildTask)
        val rv = f.requireView().findViewById<RecyclerView>(R.id.rvSubTask)
        // Without measure and layout the RecyclerView has no view holders,
        // findViewHolderForAdapterPosition returns null and the !! fails.
        rv.measure(0, 0); rv.layout(0, 0, 1000, 1000)
        // Position 0 is the empty row lnAddChildTask inserted; task 9 starts with no children, as
        // single() below requires.
        val name = rv.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<EditText>(R.id.edtSubTaskName)
        name.requestFocus()
        name.setText("Collect the weekly numbers")
        name.onEditorAction(EditorInfo.IME_ACTION_DONE)
        AppHarness.idle()
        // single() also proves that exactly one child was created, not one per event.
        val child = synchronized(stub.store) { stub.store.childrenOf(9).single() }
        assertEquals("Collect the weekly numbers", child.get("TaskName").asString)
        assertEquals(listOf("Collect the weekly numbers"), f.subTaskAdapter.getItems()!!.mapNotNull { it.taskName })
    }

    @Test
    fun anApprovalRequestIsWithdrawnResentApprovedAndRated() {
        // The implementer withdraws the request and sends it again.
        val (_, mine) = open("dung.pham", 7)
        mine.click(R.id.tvCancelApproval)
        // Withdrawing does not delete the approval; its Status becomes 3.
        assertEquals(3, synchronized(stub.store) { stub.store.approvalsOf(7).single().get("Status").asInt })
        assertTrue(mine.shown(R.id.tvResendApproval))
        mine.click(R.id.tvResendApproval)
        // The picker's consumer is called directly with U003 in place of tapping a row.
        mine.dialog<ChooseEmployeeDialog>().consumer!!(arrayListOf(EmployeeEntity("U003", "Le Van Cuong")))
        AppHarness.idle()
        // Resending adds a second approval with Status 2 and leaves the withdrawn one at 3, in
        // that order.
        assertEquals(listOf(3, 2), synchronized(stub.store) { stub.store.approvalsOf(7).map { it.get("Status").asInt } })

        // The assigner approves with a comment and stars, then rates again, then reads the history.
        val (_, f) = open("cuong.le", 7)
        assertTrue(f.shown(R.id.tvAcceptApproval))
        f.click(R.id.tvAcceptApproval)
        val reason = f.dialog<ReasonApprovalDialog>().requireView()
        reason.findViewById<EditText>(R.id.edInputComment).setText("Well done")
        // The stars set here are stored as RatingStar, so 4f becomes 4.
        reason.findViewById<RatingBar>(R.id.ratingBar).rating = 4f
        reason.findViewById<View>(R.id.tvSendReason).performClick()
        AppHarness.idle()
        assertEquals(3, task(7).get("Status").asInt)
        // Accepting finishes the task (Status 3) and records ApprovalStatus 1.
        assertEquals(1, task(7).get("ApprovalStatus").asInt)
        assertEquals(4, task(7).get("RatingStar").asInt)
        assertTrue(f.shown(R.id.ratingBar))

        val stars = f.requireView().findViewById<RatingBar>(R.id.ratingBar)
        // The listener is invoked directly with fromUser true; the new value 5 is saved straight
        // away.
        stars.onRatingBarChangeListener.onRatingChanged(stars, 5f, true)
        AppHarness.idle()
        assertEquals(5, task(7).get("RatingStar").asInt)

        f.click(R.id.tvWatchReason)
        val history = f.dialog<HistoryApprovalDialog>().requireView().findViewById<RecyclerView>(R.id.rvData)
        // Only the accepted approval appears in the history list.
        assertEquals(1, history.adapter!!.itemCount)
    }

    @Test
    fun editingTheDescriptionAndTheDocumentInfoSavesThem() {
        // Seeded before open so the fragment loads the HTML version of the description.
        synchronized(stub.store) { stub.store.tasks[1]!!.addProperty("Description", "<p><b>Budget</b> draft</p>") }
        val (activity, f) = open("an.nguyen", 1)
        // Saved unchanged, the description keeps its formatting.
        f.click(R.id.lnAddDescription)
        val unchanged = AppHarness.next(activity) as AloneFragmentActivity
        AppHarness.idle()
        unchanged.supportFragmentManager.findFragmentById(R.id.frmContainer)!!.requireView().findViewById<View>(R.id.rlSave).performClick()
        AppHarness.idle()
        // The stored text is the failure message, shown if the tags were lost on an unchanged
        // save.
        assertTrue(task(1).get("Description").asString, task(1).get("Description").asString.contains("<b>Budget</b>"))

        f.click(R.id.lnAddDescription)
        val edit = AppHarness.next(activity) as AloneFragmentActivity
        AppHarness.idle()
        val screen = edit.supportFragmentManager.findFragmentById(R.id.frmContainer)!!.requireView()
        // Text goes through the editor's mAre field, not a plain EditText.
        screen.findViewById<AREditor>(R.id.areEditor).mAre.setText("Use the 2026 figures.")
        screen.findViewById<View>(R.id.rlSave).performClick()
        AppHarness.idle()
        assertTrue(task(1).get("Description").asString.contains("Use the 2026 figures."))
        assertEquals("Use the 2026 figures.", f.text(R.id.tvDescription).trim())

        f.click(R.id.lnFileInfo)
        val info = f.dialog<TaskInfoBottomDialog>().requireView()
        info.findViewById<EditText>(R.id.edtDocumentNo).setText("15/KH-PC")
        info.findViewById<EditText>(R.id.edtTextExcerpt).setText("Revised budget plan")
        info.findViewById<View>(R.id.tvSave).performClick()
        AppHarness.idle()
        assertEquals("15/KH-PC", task(1).get("DocumentCode").asString)
        assertEquals("Revised budget plan", task(1).get("DocumentSubject").asString)
        // tvTaskInfo shows the document code and subject joined by " - ".
        assertTrue(f.text(R.id.tvTaskInfo).startsWith("15/KH-PC - Revised budget plan"))
    }

    @Test
    fun changingTheImplementerAssignerCoordinatorsAndPrioritySavesThem() {
        val (_, f) = open("giang.do", 5)
        // The priorities the main screen caches at start.
        GovCommon.setCacheConfigPriority(ServiceRetrofit.newInstance().getPriorityConfig(GetPriorityConfigParam()).blockingFirst().data)
        f.click(R.id.rlPriority)
        val rows = f.dialog<PriorityDialog>().requireView().findViewById<RecyclerView>(R.id.rvData)
        rows.measure(0, 0); rows.layout(0, 0, 1000, 1000)
        // Row 0 is the priority stored as 3 and labelled "High".
        rows.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        AppHarness.idle()
        assertEquals(3, task(5).get("Priority").asInt)
        assertEquals("High", f.text(R.id.tvPriority))

        f.click(R.id.lnUnit)
        // The picker's unit tab lists the units.
        val picker = f.dialog<ChooseEmployeeDialog>()
        // The ViewPager builds page 1 only after idle; single() then requires exactly one
        // OrganizationFragment.
        picker.requireView().findViewById<ViewPager>(R.id.vpData).currentItem = 1
        AppHarness.idle()
        val units = picker.childFragmentManager.fragments.filterIsInstance<OrganizationFragment>().single()
        assertTrue(units.requireView().findViewById<RecyclerView>(R.id.rcvData).adapter!!.itemCount > 0)
        // The picked employee replaces the implementer, so ExecutorID becomes U004.
        f.dialog<ChooseEmployeeDialog>().consumer!!(arrayListOf(EmployeeEntity("U004", "Pham Thi Dung")))
        AppHarness.idle()
        assertEquals("U004", task(5).get("ExecutorID").asString)
        assertEquals("Pham Thi Dung", f.text(R.id.tvImplementerName))

        // Giang acts for An, so she may make An the assigner.
        f.click(R.id.lnPersonAssigning)
        val assigners = f.dialog<AssignerDialog>().requireView().findViewById<RecyclerView>(R.id.rvData)
        assigners.measure(0, 0); assigners.layout(0, 0, 1000, 1000)
        // In this list, row 1 is An (U001), as the assertion shows.
        assigners.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        AppHarness.idle()
        assertEquals("U001", task(5).get("AssignerID").asString)

        f.click(R.id.ivAddCoordinator)
        f.dialog<ChooseEmployeeDialog>().consumer!!(arrayListOf(EmployeeEntity("U005", "Hoang Van Em")))
        AppHarness.idle()
        // CombinationIDs holds the one id picked, and tvCoordinator shows that one name.
        assertEquals("U005", task(5).get("CombinationIDs").asString)
        assertEquals("Hoang Van Em", f.text(R.id.tvCoordinator))

        // A new due date, the 20th of next month, picked in the date dialog.
        val due = Calendar.getInstance().apply { add(Calendar.MONTH, 1); set(Calendar.DAY_OF_MONTH, 20) }
        f.click(R.id.rlDueDate)
        val dates = f.dialog<FormDateDialog>()
        // The range is put into the dialog directly, with no tapping on the calendar.
        dates.setCurrentTimeSelected(RangeDateTimeEntity(startDate = Calendar.getInstance(), endDate = due))
        dates.requireView().findViewById<View>(R.id.btnFinish).performClick()
        AppHarness.idle()
        // Only the yyyy-MM-dd part is compared; a JSON null becomes null, so a missing date fails
        // as a mismatch rather than an exception.
        assertEquals(SimpleDateFormat("yyyy-MM-dd", Locale.US).format(due.time), task(5).get("EndDate")?.takeIf { !it.isJsonNull }?.asString?.take(10))
    }

    @Test
    fun whoMayChangeWhat() {
        // A coordinator may add child tasks, but neither rename the task nor change its coordinators.
        val (activity, f) = open("dung.pham", 1)
        f.click(R.id.tvTaskName)
        assertEquals(f.getString(R.string.you_not_permission), lastToast())
        // No editing activity was started, so next returns null.
        assertNull(AppHarness.next(activity))
        // Cleared so the next check cannot pass on the earlier toast.
        ShadowToast.reset()
        f.click(R.id.ivAddCoordinator)
        assertEquals(f.getString(R.string.you_not_permission), lastToast())
        assertTrue(f.childFragmentManager.fragments.none { it is ChooseEmployeeDialog })
        f.click(R.id.lnAddChildTask)
        // Three rows: the task's two children plus the new empty row.
        assertEquals(3, f.subTaskAdapter.itemCount)

        assertTrue(!f.shown(R.id.tvSendApproval))

        // The implementer may change the coordinators, and ask for approval of the unfinished task.
        val (_, mine) = open("cuong.le", 1)
        mine.click(R.id.ivAddCoordinator)
        assertTrue(mine.childFragmentManager.fragments.any { it is ChooseEmployeeDialog })
        // The implementer of an unfinished, already sent task sees send-for-approval and finish,
        // but not accept.
        assertTrue(mine.shown(R.id.tvSendApproval) && !mine.shown(R.id.tvAcceptApproval) && mine.shown(R.id.btnFinish))
        assertTrue(!mine.shown(R.id.lnSendTask))
    }

    @Test
    fun removingOneOfTwoCoordinatorsLeavesTheOther() {
        val (_, f) = open("an.nguyen", 1)
        f.click(R.id.ivAddCoordinator)
        // Only U005 comes back, with state set to 1; task 1 had two coordinators, and after the
        // save U005 alone is stored and shown.
        f.dialog<ChooseEmployeeDialog>().consumer!!(arrayListOf(EmployeeEntity("U005", "Hoang Van Em").apply { state = 1 }))
        AppHarness.idle()
        assertEquals("U005", task(1).get("CombinationIDs").asString)
        assertEquals("Hoang Van Em", f.text(R.id.tvCoordinator))
    }

    @Test
    fun eachStateReadsItsOwnText() {
        // Each open signs in again and builds its own activity, so both checks run in one test.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.task_status_not_finish), open("an.nguyen", 8).second.text(R.id.tvUnit))
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.task_status_un_finish_expired), open("cuong.le", 4).second.text(R.id.tvUnit))
    }

    @Test
    fun theDueTimeShowsAndChangingTheDueDateKeepsTheStartTime() {
        val (_, f) = open("an.nguyen", 1)
        // The due date line ends with the due time of day.
        assertTrue(f.text(R.id.tvToDate).endsWith("17:00"))
        val start = task(1).get("StartDate").asString
        f.click(R.id.rlDueDate)
        val dates = f.dialog<FormDateDialog>()
        // The user moves only the end a week on.
        val range = FormDateDialog::class.java.getDeclaredField("currentSelected").apply { isAccessible = true }.get(dates) as RangeDateTimeEntity
        range.endDate!!.add(Calendar.DAY_OF_MONTH, 7)
        dates.requireView().findViewById<View>(R.id.btnFinish).performClick()
        AppHarness.idle()
        // ms turns the stored date strings into milliseconds; the start must not move.
        assertEquals(ms(start), ms(task(1).get("StartDate").asString))
        // The stored end must match the moved end to the millisecond.
        assertEquals(range.endDate!!.timeInMillis, ms(task(1).get("EndDate").asString))
    }
}
