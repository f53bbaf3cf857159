/*
 * Checks the report tab's per-person and per-unit counts, its filters and its drill-down, against
 * a backend stub holding a fixed set of tasks. setUp clears the stub's tasks and adds eight
 * through task, so every count asserted can be worked out from that list; a test that needs more
 * tasks adds them under the store lock before opening the report. openReport opens the main screen
 * and taps the fourth bottom-bar item. rows, row and counts read the report list after forcing a
 * layout tall enough for every row, and pullToRefresh fires the swipe listener directly so a
 * reload runs without a gesture.
 */
package vn.cyretro.taskgov.ui.main.report

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.github.mikephil.charting.charts.PieChart
import com.google.gson.JsonObject
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import java.time.LocalDate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import vn.cyretro.taskgov.AppHarness
import vn.cyretro.taskgov.R
import vn.cyretro.taskgov.customview.dialog.ListTaskFilterDialog
import vn.cyretro.taskgov.stub.backend.BackendStub
import vn.cyretro.taskgov.stub.backend.fmt
import vn.cyretro.taskgov.stub.backend.startOfDay
import vn.cyretro.taskgov.stub.backend.zone
import vn.cyretro.taskgov.ui.main.MainActivity
import vn.cyretro.taskgov.ui.main.report.detailreport.DetailReportFragment
import vn.cyretro.taskgov.ui.task.TaskDetailFragment

@RunWith(RobolectricTestRunner::class)
class ReportFragmentTest {
    private lateinit var stub: BackendStub
    /**
     * Read once per test instance, so every task date built in setUp is measured from the same
     * instant.
     */
    private val now = System.currentTimeMillis()
    /**
     * Midnight on the first day of the current month in the stub's zone; dates before it fall in
     * last month.
     */
    private val monthStart = startOfDay(LocalDate.now(zone).withDayOfMonth(1))
    /**
     * One day in milliseconds: 24 × 3600 × 1000 = 86,400,000.
     */
    private val day = 24 * 3600 * 1000L

    @Before
    fun setUp() {
        AppHarness.immediateRx()
        stub = AppHarness.startBackend()
        AppHarness.signIn("an.nguyen") // U001, unit 1
        // A known set of tasks, all this month unless said: U001 in charge of one of each state.
        synchronized(stub.store) {
            // Clearing first leaves only the tasks below, whatever the stub started with.
            stub.store.tasks.clear()
            task(101, "U001", 3, now, now + 5 * day)
            task(102, "U001", 4, now, now)
            task(103, "U001", 2, now, now + 5 * day)
            // The deadline is a minute in the past but never before monthStart. If the test ran at
            // 00:00:30 on the 1st, now minus 60 s would fall in last month, so the deadline moves
            // to midnight and the task still counts this month.
            task(104, "U001", 2, now, maxOf(now - 60_000, monthStart)) // in progress, late
            task(105, "U001", 5, now, now)
            task(106, "U001", 1, now, now + day) // a draft is never counted
            // U002 is in charge; U001 is only named in CombinationIDs, and the coordinating filter
            // counts exactly this kind of task.
            task(107, "U002", 3, now, now + day).addProperty("CombinationIDs", "U001")
            // Starts 12 days and ends 10 days before the month began, so it lies wholly in the
            // previous month and only the last-month filter counts it.
            task(108, "U001", 3, monthStart - 12 * day, monthStart - 10 * day) // last month
        }
    }

    @After
    fun tearDown() {
        stub.stop()
        AppHarness.resetRx()
    }

    /**
     * Builds a task that U002 owns and assigns, and stores it under its id. The caller must hold
     * the lock on stub.store, as setUp and the paging test do, because this method does not take
     * it.
     */
    private fun task(id: Int, executor: String, status: Int, start: Long, end: Long): JsonObject {
        val t = JsonObject().apply {
            addProperty("TaskID", id); addProperty("TaskName", "Task $id"); addProperty("OwnerID", "U002"); addProperty("AssignerID", "U002")
            addProperty("ExecutorID", executor); addProperty("Status", status); addProperty("TaskType", 2)
            addProperty("StartDate", fmt(start)); addProperty("EndDate", fmt(end)); addProperty("CreatedDate", fmt(start))
        }
        stub.store.tasks[id] = t
        stub.store.fill(t)
        return t
    }

    /**
     * Depth-first walk of a fragment manager and every nested child manager, so fragments hosted
     * inside other fragments, such as the report and the filter dialogs, can be found from the
     * activity.
     */
    private fun all(fm: FragmentManager): List<Fragment> = fm.fragments.flatMap { listOf(it) + all(it.childFragmentManager) }

    private fun rows(list: RecyclerView): List<View> {
        // Measures the list exactly at 1080 × 20000 px and lays it out, so even the longest list
        // in these tests gets all its rows as children; the views are returned in child order.
        list.requestLayout()
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 20000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    /**
     * Reads the SwipeRefreshLayout's private listener field through reflection and calls
     * onRefresh, the same callback a swipe triggers; setting the refreshing state from code does
     * not call the listener.
     */
    private fun pullToRefresh(sw: SwipeRefreshLayout) {
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(sw) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        AppHarness.idle()
    }

    /** Main screen, report tab. */
    private fun openReport(): Pair<MainActivity, ReportFragment> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        AppHarness.idle()
        val bar = main.findViewById<RecyclerView>(R.id.bottomBar)
        // The report is bottom-bar item index 3; the bar is laid out first so the item has a view
        // to click.
        rows(bar)[3].performClick()
        AppHarness.idle()
        // single fails if the tab showed no report or more than one.
        return main to all(main.supportFragmentManager).filterIsInstance<ReportFragment>().single()
    }

    private fun row(report: ReportFragment, name: String): View {
        val list = report.requireView().findViewById<RecyclerView>(R.id.rcvData)
        rows(list)
        // Looks up every adapter position, not just the current children, and picks the one row
        // titled name; single throws if the title is missing or appears twice.
        return (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView }.single { text(it, R.id.tvTitle) == name }
    }

    /** Counts shown as (in progress, in progress late, not completed, complete, complete late, total). */
    private fun counts(row: View) = listOf(R.id.tvCountNotDone, R.id.tvNotDoneLater, R.id.tvFail, R.id.tvDone, R.id.tvDoneLater, R.id.tvTotal).map { text(row, it) }

    @Test
    fun theReportCountsEachStateForTheUnitItsPeopleAndDrawsThePie() {
        val (_, report) = openReport()
        assertEquals("People's Committee", text(report.requireView(), R.id.tvOrganization))
        val names = rows(report.requireView().findViewById(R.id.rcvData)).map { text(it, R.id.tvTitle) }
        // Order matters: the unit itself, then its people, then the other units.
        assertEquals(listOf("People's Committee", "Nguyen Van An", "Tran Thi Binh", "Do Thi Giang", "Office - IT Division", "Planning Department"), names)

        val me = row(report, "Nguyen Van An")
        // For U001 this month, task 103 (status 2) is in progress and 104 is in progress late.
        // Tasks 101, 102 and 105, with statuses 3, 4 and 5, give the other three states one each.
        // The draft 106, U002's task 107 and last month's 108 are left out, so the total is 5.
        assertEquals(listOf("1", "1", "1", "1", "1", "5"), counts(me))
        assertEquals(listOf("0", "0", "0", "1", "0", "1"), counts(row(report, "Tran Thi Binh")))
        // The unit row adds up its people: U001's 5 tasks plus Tran Thi Binh's one complete task
        // give a total of 6, with complete at 1 + 1 = 2.
        assertEquals(listOf("1", "1", "1", "2", "1", "6"), counts(row(report, "People's Committee")))

        // The switch turns the row into a pie. The row is fetched again after the click so the
        // checks read the view as it is now shown.
        me.findViewById<View>(R.id.ivSwitchChart).performClick()
        val chart = row(report, "Nguyen Van An")
        assertEquals(View.VISIBLE, chart.findViewById<View>(R.id.cardChart).visibility)
        assertEquals(View.GONE, chart.findViewById<View>(R.id.cardRow).visibility)
        // Five slices of value 1, one per counted state, matching U001's five tasks.
        assertEquals(listOf(1f, 1f, 1f, 1f, 1f), chart.findViewById<PieChart>(R.id.pieChart).data!!.dataSet.entries.map { it.y })

        // A person joins the unit: after a refresh the last row is new, and its chart opens too.
        synchronized(stub.store) {
            // The new user is added to organization unit 1 straight in the stub; only the reload
            // below makes the report fetch it.
            stub.store.users["U009"] = JsonObject().apply { addProperty("UserID", "U009"); addProperty("FullName", "Ngo Van Khoa"); addProperty("OrganizationUnitID", 1); addProperty("Applications", "TASKGO") }
        }
        // After the refresh, the chart switch must still work on a row of the reloaded list.
        pullToRefresh(report.requireView().findViewById(R.id.swMain))
        row(report, "Planning Department").findViewById<View>(R.id.ivSwitchChart).performClick()
        assertEquals(View.VISIBLE, row(report, "Planning Department").findViewById<View>(R.id.cardChart).visibility)
    }

    @Test
    fun theRoleAndTimeFiltersGoIntoTheRequest() {
        val (main, report) = openReport()
        // The filter chips in order: index 1 is the role chip and index 2 the time chip, and each
        // opens a ListTaskFilterDialog.
        val chips = rows(report.requireView().findViewById(R.id.rcvFilter))

        // Role: "coordinating" counts only the task U001 coordinates.
        chips[1].findViewById<View>(R.id.lnRoot).performClick()
        AppHarness.idle()
        // The dialog is searched through the whole fragment tree; single fails unless exactly one
        // is attached.
        var dialog = all(main.supportFragmentManager).filterIsInstance<ListTaskFilterDialog>().single()
        rows(dialog.requireView().findViewById(R.id.rcvData))[1].findViewById<View>(R.id.lnRoot).performClick()
        AppHarness.idle()
        // Coordinating leaves only task 107, which is complete, so complete and total are both 1.
        assertEquals(listOf("0", "0", "0", "1", "0", "1"), counts(row(report, "Nguyen Van An")))

        // Back to "in charge", then last month: only the task of last month.
        rows(report.requireView().findViewById(R.id.rcvFilter))[1].findViewById<View>(R.id.lnRoot).performClick()
        AppHarness.idle()
        dialog = all(main.supportFragmentManager).filterIsInstance<ListTaskFilterDialog>().single()
        // Row 0 of the role dialog sets the role back to in charge.
        rows(dialog.requireView().findViewById(R.id.rcvData))[0].findViewById<View>(R.id.lnRoot).performClick()
        AppHarness.idle()
        rows(report.requireView().findViewById(R.id.rcvFilter))[2].findViewById<View>(R.id.lnRoot).performClick()
        AppHarness.idle()
        dialog = all(main.supportFragmentManager).filterIsInstance<ListTaskFilterDialog>().single()
        // Row 2 of the time dialog is last month. With the role back to in charge, only task 108
        // falls in that month, giving one complete task.
        rows(dialog.requireView().findViewById(R.id.rcvData))[2].findViewById<View>(R.id.lnRoot).performClick()
        AppHarness.idle()
        assertEquals(listOf("0", "0", "0", "1", "0", "1"), counts(row(report, "Nguyen Van An")))
    }

    @Test
    fun tappingACountListsItsTasksPageByPageAndARowOpensTheTask() {
        // 31 more complete tasks: the drill-down pages them 30 at a time.
        synchronized(stub.store) { (201..231).forEach { task(it, "U001", 3, now, now + 5 * day) } }
        val (main, report) = openReport()
        // The 31 added tasks (201 to 231, status 3) plus task 101 make 32 complete tasks, so the
        // drill-down needs two pages: 30, then 2.
        assertEquals("32", text(row(report, "Nguyen Van An"), R.id.tvDone))
        // Tapping the complete cell opens a detail screen for that person and that state, headed
        // by the person's name and position.
        row(report, "Nguyen Van An").findViewById<View>(R.id.rlComplete).performClick()
        val detail = AppHarness.next(main)!!
        AppHarness.idle()
        val fragment = all((detail as androidx.fragment.app.FragmentActivity).supportFragmentManager).filterIsInstance<DetailReportFragment>().single()
        val view = fragment.requireView()
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.rlUser).visibility)
        assertEquals("Nguyen Van An", text(view, R.id.tvNameUser))
        assertEquals("Chairman - People's Committee", text(view, R.id.tvPositionUser))

        val list = view.findViewById<RecyclerView>(R.id.rcvData)
        // Only the first page is loaded: 30 of the 32.
        assertEquals(30, list.adapter!!.itemCount)
        // A pull to refresh asks for the first page again.
        pullToRefresh(view.findViewById(R.id.swMain))
        // Still 30, not 60: the refresh replaces the first page instead of appending to it.
        assertEquals(30, list.adapter!!.itemCount)
        // the user scrolls to the end of a short screen: the next page follows
        // (it arrives after the scroll handler returns, as it does on a device)
        val io = TestScheduler()
        // From here io work is queued on a TestScheduler and runs only at triggerActions, so the
        // next page is answered after scrollBy has returned.
        RxJavaPlugins.setIoSchedulerHandler { io }
        list.requestLayout()
        // At 1200 px high, 30 rows overflow the list, and the large scroll reaches its end, which
        // makes the list ask for the next page.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1200)
        list.scrollBy(0, 100000)
        io.triggerActions()
        AppHarness.idle()
        assertEquals(32, list.adapter!!.itemCount)
        // Every item has a distinct task ID, so the second page was appended once and no
        // first-page row repeats.
        assertEquals((list.adapter!!.itemCount), (list.adapter as com.drakeet.multitype.MultiTypeAdapter).items.map { (it as vn.cyretro.taskgov.entity.task.TaskDetailEntity).taskID }.distinct().size)

        rows(list)[0].findViewById<View>(R.id.lnRoot).performClick()
        val next = shadowOf(detail).nextStartedActivity
        // A task row opens the task through the host activity, passing the fragment name and a
        // non-empty ARGS bundle.
        assertEquals(TaskDetailFragment::class.java.name, next.getStringExtra("fragment_name"))
        assertTrue(next.getBundleExtra("ARGS")!!.keySet().isNotEmpty())
    }
}
