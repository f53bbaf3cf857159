/*
 * Robolectric tests for the task list tab. Each test runs ListTaskFragment inside a real
 * MainActivity against a BackendStub. Tests seed or change the stub's in-memory store inside
 * synchronized blocks, tap views, and then check both the fragment's adapter and the store. Each
 * test runs openTaskTab first: it signs in, builds the activity and finds the fragment by walking
 * nested fragment managers. After every click, AppHarness.idle() must run before any assertion so
 * that the request and its reply have landed. The row helper forces layout so that view holders
 * exist, and reflection reaches SwipeRefreshLayout's listener and the fragment's private request.
 */
package vn.cyretro.taskgov.ui.main.list

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.gson.JsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import vn.cyretro.taskgov.AppHarness
import vn.cyretro.taskgov.R
import vn.cyretro.taskgov.customview.calendar.FormDateDialog
import vn.cyretro.taskgov.customview.dialog.ChooseEmployeeDialog
import vn.cyretro.taskgov.customview.dialog.ListTaskFilterDialog
import vn.cyretro.taskgov.customview.dialog.OrganizationDialog
import vn.cyretro.taskgov.entity.task.TaskDetailEntity
import vn.cyretro.taskgov.stub.backend.BackendStub
import vn.cyretro.taskgov.ui.main.MainActivity
import vn.cyretro.taskgov.ui.main.add.executor.ExecutorFragment
import vn.cyretro.taskgov.utils.PreferenceHelper

/** The task tab of the main screen: browse, filter, unit, and a row's deadline and implementer. */
@RunWith(RobolectricTestRunner::class)
class ListTaskFragmentTest {
    /**
     * Assigned in setUp and stopped in tearDown. Its store is read and written by the app's
     * requests as well as by the tests, so every test access is wrapped in
     * synchronized(stub.store).
     */
    private lateinit var stub: BackendStub

    @Before
    fun setUp() {
        // Called before the backend starts. The paging test later swaps the main-thread scheduler
        // for a looper-based one, which shows this call made main-thread work run inline.
        AppHarness.immediateRx()
        stub = AppHarness.startBackend()
    }

    @After
    fun tearDown() {
        stub.stop()
        AppHarness.resetRx()
    }

    /** Signs in and opens the main screen; its first tab holds the task list. */
    private fun openTaskTab(user: String): Pair<MainActivity, ListTaskFragment> {
        // Must run before the activity is built, because the header's name is asserted straight
        // after setup with no further load.
        AppHarness.signIn(user)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        AppHarness.idle()
        // The !! turns a missing tab into an immediate failure rather than a null passed on to
        // later helpers.
        return main to find(main, ListTaskFragment::class.java)!!
    }

    private fun <T : Fragment> find(activity: FragmentActivity, cls: Class<T>): T? {
        // Depth-first search: a fragment that matches is returned, otherwise its child fragments
        // are searched. firstNotNullOfOrNull keeps manager order and yields null when nothing
        // matches at any depth.
        fun walk(list: List<Fragment>): T? = list.firstNotNullOfOrNull { f ->
            if (cls.isInstance(f)) cls.cast(f) else walk(f.childFragmentManager.fragments)
        }
        return walk(activity.supportFragmentManager.fragments)
    }

    /**
     * Parses the JSON string the fragment stored under "ORGANIZATION_LIST_TASK" and returns the
     * unit name. The !! fails the test when no unit was ever saved.
     */
    private fun savedUnit() = vn.cyretro.taskgov.utils.GovCommon.convertJsonToObject(PreferenceHelper.getInstance()
        .get("ORGANIZATION_LIST_TASK", String::class.java)!!, vn.cyretro.taskgov.entity.OrganizationEntity::class.java)?.organizationUnitName

    /**
     * Keeps adapter order, so assertions such as listOf(3, 2, 1, 5, 8) check sorting as well as
     * membership. A non-task item in the adapter would throw here.
     */
    private fun ids(f: ListTaskFragment) = f.adapter.items.map { (it as TaskDetailEntity).taskID }

    /** The row view at [pos], laid out as on screen. */
    private fun row(rcv: RecyclerView, pos: Int): View {
        rcv.scrollToPosition(pos)
        AppHarness.idle()
        // A fixed 1080×1920 measure and layout pass binds holders for the rows around pos. Without
        // it findViewHolderForAdapterPosition can return null and the !! fails.
        rcv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        rcv.layout(0, 0, 1080, 1920)
        return rcv.findViewHolderForAdapterPosition(pos)!!.itemView
    }

    private fun pullToRefresh(sw: SwipeRefreshLayout) {
        // mListener is a private field of the library class. The fragment's refresh listener is
        // called directly, as a pull gesture would call it. If the field is renamed, this throws
        // NoSuchFieldException.
        val field = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (field.get(sw) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        AppHarness.idle()
    }

    /**
     * Adds n tasks with ids 100 to 100+n-1, each owned, assigned and executed by owner, with
     * status 2, type 2 and a year-2000 creation date. For example, n = 40 gives ids 100–139, which
     * with U001's five seeded tasks makes the 45 the paging test expects. Calling it again
     * overwrites the same ids instead of adding more.
     */
    private fun addTasks(n: Int, owner: String) = synchronized(stub.store) {
        repeat(n) {
            val id = 100 + it
            stub.store.tasks[id] = JsonObject().apply {
                addProperty("TaskID", id); addProperty("TaskName", "Extra $id"); addProperty("OwnerID", owner)
                addProperty("AssignerID", owner); addProperty("ExecutorID", owner); addProperty("Status", 2)
                addProperty("TaskType", 2); addProperty("CreatedDate", "2000-01-01T08:00:00")
            }.also { t -> stub.store.fill(t) }
        }
    }

    @Test
    fun browsingShowsMyTasksOfTheFirstUnitThenRefreshesPagesAndEmptyState() {
        val (main, list) = openTaskTab("an.nguyen")
        // the header shows the user; with no unit cached the first unit is picked and saved
        assertEquals("Nguyen Van An", main.findViewById<AppCompatTextView>(R.id.tvName).text.toString())
        assertEquals("People's Committee", list.requireView().findViewById<AppCompatTextView>(R.id.tvOrganization).text.toString())
        assertEquals("People's Committee", savedUnit())
        // U001's tasks, newest first
        assertEquals(listOf(3, 2, 1, 5, 8), ids(list))

        // pull to refresh brings a first page of 30; scrolling near its end loads the next page
        addTasks(40, "U001")
        pullToRefresh(list.requireView().findViewById(R.id.swMain))
        // 45 tasks are now on the server, so only the first 30 arrive.
        assertEquals(30, ids(list).size)
        val rcv = list.requireView().findViewById<RecyclerView>(R.id.rcvData)
        // as on a device, the reply reaches the main thread after the scroll handler returns
        io.reactivex.android.plugins.RxAndroidPlugins.setMainThreadSchedulerHandler {
            io.reactivex.android.schedulers.AndroidSchedulers.from(android.os.Looper.getMainLooper())
        }
        // Position 29 is the last row of the first page, which should trigger loading the next
        // page.
        rcv.scrollToPosition(29)
        // With main-thread work now queued on the looper, idle() drains both the page request and
        // its delivery.
        AppHarness.idle()
        // 45 = 30 + the remaining 15. The toSet check catches a second page that overlaps the
        // first or a load-more that fires twice.
        assertEquals(45, ids(list).size)
        assertEquals(45, ids(list).toSet().size)

        // with nothing left, a refresh shows the empty state
        synchronized(stub.store) { stub.store.tasks.clear() }
        pullToRefresh(list.requireView().findViewById(R.id.swMain))
        assertEquals(0, ids(list).size)
        // lnNoData is the empty-state view, shown only when the reply holds no tasks.
        assertEquals(View.VISIBLE, list.requireView().findViewById<View>(R.id.lnNoData).visibility)
    }

    @Test
    fun filteringByStatusAndChoosingTheUnitReloadsAndIsSaved() {
        val (main, list) = openTaskTab("an.nguyen")
        val filters = list.requireView().findViewById<RecyclerView>(R.id.rcvFilter)
        // status chip: un-tick "all", tick "finished", apply
        row(filters, 0).performClick()
        AppHarness.idle()
        // The filter dialog lives in the activity's fragment manager, not the fragment's child
        // manager. single() fails if none or more than one is showing.
        val dialog = main.supportFragmentManager.fragments.filterIsInstance<ListTaskFilterDialog>().single()
        val options = dialog.requireView().findViewById<RecyclerView>(R.id.rcvData)
        row(options, 0).performClick()
        row(options, 1).performClick()
        dialog.requireView().findViewById<View>(R.id.btnSubmit).performClick()
        AppHarness.idle()
        // Task 3 is U001's only finished task among the five loaded at start.
        assertEquals(listOf(3), ids(list))
        // The saved filter is a JSON array. Each entry's listTaskFilterEntity is itself a JSON
        // string, hence the substring check for the ticked option's id 3.
        val saved = com.google.gson.Gson().fromJson(PreferenceHelper.getInstance().get("LIST_TASK_FILTER", String::class.java),
            Array<vn.cyretro.taskgov.entity.list.ListTaskFilterEntity>::class.java)
        assertTrue(saved.single { it.type == vn.cyretro.taskgov.enums.TaskFilterEnum.STATUS }.listTaskFilterEntity!!.contains("\"id\":3"))

        // the unit label opens the unit tree; choosing a unit reloads and is saved
        list.requireView().findViewById<View>(R.id.lnOrganization).performClick()
        AppHarness.idle()
        val units = main.supportFragmentManager.fragments.filterIsInstance<OrganizationDialog>().single()
        val tree = units.requireView().findViewById<RecyclerView>(R.id.rcvData)
        // Lays out each tree row in turn to read its name. first() throws if "Planning Department"
        // never appears.
        val planning = (0 until tree.adapter!!.itemCount).first { row(tree, it).findViewById<android.widget.TextView>(R.id.tvOrganizationName).text == "Planning Department" }
        // The tap goes to the row's lnRoot child, not to the item view itself.
        row(tree, planning).findViewById<View>(R.id.lnRoot).performClick()
        AppHarness.idle()
        assertEquals("Planning Department", list.requireView().findViewById<AppCompatTextView>(R.id.tvOrganization).text.toString())
        assertEquals("Planning Department", savedUnit())
        // task 3's executor (U005) sits in Planning; it is U001's only finished task there
        assertEquals(listOf(3), ids(list))
    }

    @Test
    fun aRowsDateSetsTheDeadline() {
        // Removed before the tab opens, so the row is first bound without a deadline.
        synchronized(stub.store) { stub.store.tasks[6]!!.remove("EndDate") }
        val (_, list) = openTaskTab("binh.tran")
        val rcv = list.requireView().findViewById<RecyclerView>(R.id.rcvData)
        val pos = ids(list).indexOf(6)
        row(rcv, pos).findViewById<View>(R.id.ivDeadline).performClick()
        AppHarness.idle()
        // Unlike the filter dialog, the date picker is shown in the list fragment's child fragment
        // manager.
        val picker = list.childFragmentManager.fragments.filterIsInstance<FormDateDialog>().single()
        picker.requireView().findViewById<View>(R.id.btnFinish).performClick()
        AppHarness.idle()
        // the picker opens on today; Finish stores it and the row shows the date
        val stored = synchronized(stub.store) { stub.store.tasks[6]!!.get("EndDate")?.takeIf { !it.isJsonNull }?.asString }
        assertNotNull(stored)
        // Only the yyyy-MM-dd prefix is compared, in the device's default zone, so the time part
        // sent by the picker does not matter.
        assertTrue(stored!!.startsWith(java.text.SimpleDateFormat("yyyy-MM-dd").format(java.util.Date())))
        // row() is fetched again after the update so the rebound view is checked.
        assertEquals(View.VISIBLE, row(rcv, pos).findViewById<View>(R.id.tvDeadline).visibility)
    }

    @Test
    fun aRowsAvatarChangesTheImplementer() {
        val (_, list) = openTaskTab("an.nguyen")
        val rcv = list.requireView().findViewById<RecyclerView>(R.id.rcvData)
        val pos = ids(list).indexOf(1)
        row(rcv, pos).findViewById<View>(R.id.ivAvatar).performClick()
        AppHarness.idle()
        val chooser = list.childFragmentManager.fragments.filterIsInstance<ChooseEmployeeDialog>().single()
        val people = chooser.childFragmentManager.fragments.filterIsInstance<ExecutorFragment>().single()
        val rows = people.requireView().findViewById<RecyclerView>(R.id.rcvData)
        // Indexes the chooser's items directly. as? skips entries that are not employees, and
        // first() throws if U004 is not offered.
        val dung = (0 until rows.adapter!!.itemCount).first { (people.items[it] as? vn.cyretro.taskgov.entity.member.EmployeeEntity)?.userID == "U004" }
        row(rows, dung).performClick()
        AppHarness.idle()
        assertEquals("U004", synchronized(stub.store) { stub.store.tasks[1]!!.get("ExecutorID").asString })
        // The chooser's tag no longer resolves, so selecting a person dismissed it.
        assertNull(list.childFragmentManager.findFragmentByTag(chooser.tag))
        // The row at the same position now carries U004's name without a reload reordering the
        // list.
        assertEquals("Pham Thi Dung", (list.adapter.items[pos] as TaskDetailEntity).executorName)
    }

    @Test
    fun onlyTheOwnerOrAssignerMayChangeARowsDeadlineOrImplementer() {
        // U004 carries out task 4 but neither owns nor assigned it
        synchronized(stub.store) { stub.store.tasks[4]!!.remove("EndDate") }
        val (_, list) = openTaskTab("dung.pham")
        val rcv = list.requireView().findViewById<RecyclerView>(R.id.rcvData)
        val pos = ids(list).indexOf(4)
        // Both taps come before a single idle. Each is refused on its own, which gives two toasts
        // below.
        row(rcv, pos).findViewById<View>(R.id.ivDeadline).performClick()
        row(rcv, pos).findViewById<View>(R.id.ivAvatar).performClick()
        AppHarness.idle()
        assertTrue(list.childFragmentManager.fragments.none { it is FormDateDialog || it is ChooseEmployeeDialog })
        val refused = list.getString(R.string.you_not_permission)
        // Toasts here use a custom view, so the refusal text is read from its tvMessage child
        // rather than from the toast itself.
        assertEquals(2, shadowOf(RuntimeEnvironment.getApplication()).shownToasts
            .count { it.view?.findViewById<android.widget.TextView>(R.id.tvMessage)?.text == refused })
        synchronized(stub.store) {
            assertEquals("U004", stub.store.tasks[4]!!.get("ExecutorID").asString)
            // get returns null only when the key is absent, so this proves EndDate was never
            // written.
            assertTrue(stub.store.tasks[4]!!.get("EndDate") == null)
        }
    }

    /** The request the list last sent, as the fragment built it from its filters. */
    private fun sent(f: ListTaskFragment) = ListTaskFragment::class.java.getDeclaredField("paramEntity")
        .apply { isAccessible = true }.get(f) as vn.cyretro.taskgov.entity.list.ListTaskParamEntity

    /**
     * Taps chip, then option, with no Submit. The filtersMapToTheRequest test relies on these
     * chips applying a choice on tap, unlike the status and type chips, which need btnSubmit.
     */
    private fun pick(main: MainActivity, list: ListTaskFragment, chip: Int, option: Int) {
        row(list.requireView().findViewById(R.id.rcvFilter), chip).performClick()
        AppHarness.idle()
        val dialog = main.supportFragmentManager.fragments.filterIsInstance<ListTaskFilterDialog>().single()
        row(dialog.requireView().findViewById(R.id.rcvData), option).performClick()
        AppHarness.idle()
    }

    @Test
    fun filtersMapToTheRequest() {
        // this week runs to Sunday 23:59:59.999: task 1 is due that Sunday, task 2 at the next Monday's midnight
        val weekEnd = vn.cyretro.taskgov.utils.DateTimeHelper.getThisWeek()[1]
        val fmt = java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
        synchronized(stub.store) {
            // Seven hours before the week ends, written without milliseconds, so task 1 falls
            // inside the week.
            stub.store.tasks[1]!!.addProperty("EndDate", fmt.format(java.util.Date(weekEnd.time - 7 * 3600 * 1000L)))
            // One millisecond past the week's end, which is exactly the upper bound the filter
            // sends. The list excludes task 2 here, so that bound is not inclusive.
            stub.store.tasks[2]!!.addProperty("EndDate", fmt.format(java.util.Date(weekEnd.time + 1)))
        }
        val (main, list) = openTaskTab("an.nguyen")
        // defaults: every status and type code, no role, no date limits
        sent(list).let {
            // Status codes in option order. The "finished" option at index 1 maps to 3, the first
            // code.
            assertEquals("3;4;2;7;5;1", it.status)
            assertEquals("1;2;3", it.taskType)
            assertNull(it.roleType)
            assertNull(it.endDateType)
            // Unit 1 is the first unit, chosen because none was cached.
            assertEquals(1, it.organizationUnitID)
        }
        // deadline "this week": the upper bound becomes the midnight after the week's last day
        pick(main, list, 2, 1)
        sent(list).let {
            assertEquals(1, it.endDateType)
            // toEndDate is parsed back to millis and must equal weekEnd + 1.
            assertEquals(weekEnd.time + 1, vn.cyretro.taskgov.utils.DateTimeUtil.getDateFromString(it.toEndDate).millis)
        }
        assertTrue(1 in ids(list))
        assertTrue(2 !in ids(list))
        // "no deadline" sends 9; role "in charge" sends 1 and "all" sends none
        pick(main, list, 2, 10)
        assertEquals(9, sent(list).endDateType)
        // Chip 4 is the role filter. Its option 1 sends 1 and option 0 clears the field to null.
        pick(main, list, 4, 1)
        assertEquals(1, sent(list).roleType)
        pick(main, list, 4, 0)
        assertNull(sent(list).roleType)
        // types: "all" off and on again, then one type off: the other two are sent
        row(list.requireView().findViewById(R.id.rcvFilter), 1).performClick()
        AppHarness.idle()
        val types = main.supportFragmentManager.fragments.filterIsInstance<ListTaskFilterDialog>().single()
        val options = types.requireView().findViewById<RecyclerView>(R.id.rcvData)
        row(options, 0).performClick()
        row(options, 0).performClick()
        row(options, 2).performClick()
        types.requireView().findViewById<View>(R.id.btnSubmit).performClick()
        AppHarness.idle()
        assertEquals("1;3", sent(list).taskType)
    }
}
