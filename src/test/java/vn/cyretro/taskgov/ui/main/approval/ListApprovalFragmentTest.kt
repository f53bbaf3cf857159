/*
 * Drives the approval page of the main screen under Robolectric against an in-process backend
 * stub, then checks both the rendered rows and the stub's stored task and approval records. Each
 * test builds MainActivity, taps the approval tab and finds the ListApprovalFragment by walking
 * every nested fragment manager. After each click or refresh, AppHarness.idle() lets queued work
 * finish before anything is asserted. setUp starts a fresh stub and signs in U003, and tearDown
 * stops it, so each test starts from the stub's seeded data. Reads and writes of stub.store are
 * wrapped in synchronized blocks on the store, because the stub can touch it while serving
 * requests.
 */
package vn.cyretro.taskgov.ui.main.approval

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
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
import org.robolectric.shadows.ShadowToast
import vn.cyretro.materialratingbar.MaterialRatingBar
import vn.cyretro.taskgov.AppHarness
import vn.cyretro.taskgov.R
import vn.cyretro.taskgov.customview.SearchView
import vn.cyretro.taskgov.customview.dialog.ChooseEmployeeDialog
import vn.cyretro.taskgov.customview.dialog.ReasonApprovalDialog
import vn.cyretro.taskgov.stub.backend.BackendStub
import vn.cyretro.taskgov.ui.main.MainActivity
import vn.cyretro.taskgov.ui.main.list.ListTaskFragment

@RunWith(RobolectricTestRunner::class)
class ListApprovalFragmentTest {
    /**
     * Created in setUp and stopped in tearDown. Tests seed data into its store and read back what
     * the app sent.
     */
    private lateinit var stub: BackendStub

    @Before
    fun setUp() {
        // Runs before the backend starts and before any activity is built, so all app code in the
        // test sees the same Rx setup.
        AppHarness.immediateRx()
        stub = AppHarness.startBackend()
        AppHarness.signIn("cuong.le") // U003, who is asked to approve task 7
    }

    @After
    fun tearDown() {
        // Stopped before resetRx, which is the reverse of the order in setUp.
        stub.stop()
        AppHarness.resetRx()
    }

    /**
     * Depth-first walk: each fragment is followed by all of its descendants, so dialogs shown from
     * child fragments are found too. Callers use filterIsInstance().single(), which throws when
     * there are zero matches or more than one.
     */
    private fun all(fm: FragmentManager): List<Fragment> = fm.fragments.flatMap { listOf(it) + all(it.childFragmentManager) }

    private fun main(): MainActivity {
        // setup() takes the activity through create, start and resume. idle() then lets the first
        // loads complete before the caller reads any views.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        AppHarness.idle()
        return main
    }

    /** Main screen, task tab, inner page "approve". */
    private fun approvalPage(main: MainActivity): ListApprovalFragment {
        main.findViewById<View>(R.id.tvTabApproval).performClick()
        AppHarness.idle()
        // single() throws unless exactly one approval page exists after the tab click.
        return all(main.supportFragmentManager).filterIsInstance<ListApprovalFragment>().single()
    }

    private fun rows(list: RecyclerView): List<View> {
        // Robolectric does not lay out views by itself. Measuring and laying out at a fixed
        // 1080×4000 makes the RecyclerView create views for its rows, so childCount becomes the
        // number of rows shown.
        list.requestLayout()
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun name(row: View) = row.findViewById<TextView>(R.id.tvTaskName).text.toString()

    /**
     * Returns a deep copy taken under the store lock, so later assertions read a snapshot. The !!
     * throws if the stub has no task with that id.
     */
    private fun task(id: Int): JsonObject = synchronized(stub.store) { stub.store.tasks[id]!!.deepCopy() }

    /**
     * The toast uses a custom view, so its text is read from the tvMessage child. The result is
     * null when no toast was shown or the view has no such child.
     */
    private fun latestToast(): String? = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.tvMessage)?.text?.toString()

    @Test
    fun browseListsTheTasksWaitingForMyApprovalAndRefreshPicksUpNewOnes() {
        val page = approvalPage(main())
        val list = page.requireView().findViewById<RecyclerView>(R.id.rcvData)
        // The leading number is not the task id: task 7 shows as "1." and, after the refresh
        // below, task 2 shows as "2.".
        assertEquals(listOf("1. Publish the meeting minutes"), rows(list).map { name(it) })
        assertEquals(View.GONE, page.requireView().findViewById<View>(R.id.frmShimmer).visibility)
        assertEquals("Office - IT Division", page.requireView().findViewById<TextView>(R.id.tvOrganization).text.toString())

        // Another executor asks me for approval; pulling to refresh shows it too.
        synchronized(stub.store) {
            // The new approval links task 2 to approver U003, so the next fetch for U003 should
            // return it alongside task 7.
            stub.store.approvals.add(JsonObject().apply {
                addProperty("TaskApprovalID", 2); addProperty("TaskID", 2); addProperty("UserID", "U004")
                addProperty("ApprovalUserID", "U003"); addProperty("Status", 2); addProperty("CreatedDate", "2020-01-01T08:00:00.000+00:00")
            })
        }
        val swipe = page.requireView().findViewById<SwipeRefreshLayout>(R.id.swMain)
        // the user pulls to refresh
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        AppHarness.idle()
        assertEquals(listOf("1. Publish the meeting minutes", "2. Collect unit figures"), rows(list).map { name(it) })
        // The spinner must be cleared once the reload has finished.
        assertTrue(!swipe.isRefreshing)
    }

    @Test
    fun searchFindsTheTaskByNameAndCountsTheResults() {
        val main = main()
        approvalPage(main)
        main.findViewById<View>(R.id.ivSearch).performClick()
        // The search icon starts a separate activity. next() returns that activity, and the !!
        // fails if none was started.
        val search = AppHarness.next(main)!!
        AppHarness.idle()
        val box = search.findViewById<SearchView>(R.id.searchView).etSearch

        box.setText("minutes")
        // Setting the text does not start a search; the IME search action is what sends the query.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        AppHarness.idle()
        val list = search.findViewById<RecyclerView>(R.id.rcvData)
        assertEquals(listOf("1. Publish the meeting minutes"), rows(list).map { name(it) })
        assertEquals("Results (1)", search.findViewById<TextView>(R.id.tvSearchCount).text.toString())

        box.setText("budget")
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        AppHarness.idle()
        // The same list view is reused for the second query, so zero children means the earlier
        // result was cleared.
        assertEquals(0, rows(list).size)
        assertEquals("Results (0)", search.findViewById<TextView>(R.id.tvSearchCount).text.toString())
        assertEquals(View.VISIBLE, search.findViewById<View>(R.id.lnNoData).visibility)
    }

    @Test
    fun approvingCapsTheStarsAtTheServerMaximumAndTheTaskLeavesTheList() {
        // Set before main() builds the activity, so the rating dialog uses the limit of 4 rather
        // than its default.
        synchronized(stub.store) { stub.store.settings.addProperty("MaxRating", 4) }
        val main = main()
        val page = approvalPage(main)
        val list = page.requireView().findViewById<RecyclerView>(R.id.rcvData)
        // Row 0 is task 7, the only task waiting for U003 when the test starts.
        rows(list)[0].findViewById<View>(R.id.btnApprove).performClick()
        AppHarness.idle()

        val dialog = all(main.supportFragmentManager).filterIsInstance<ReasonApprovalDialog>().single()
        val view = dialog.requireView()
        val bar = view.findViewById<MaterialRatingBar>(R.id.ratingBar)
        assertEquals(View.VISIBLE, bar.visibility)
        // The user taps the fifth star: the server allows 4, so the bar goes back to 4 and says so.
        bar.rating = 5f
        // The listener is called directly with fromUser = true, as a tap would report it. It must
        // pull the bar back to 4 and show the toast.
        bar.onRatingBarChangeListener.onRatingChanged(bar, 5f, true)
        assertEquals(4f, bar.rating)
        assertEquals("You can give at most 4 stars.", latestToast())

        view.findViewById<TextView>(R.id.edInputComment).text = "Well done"
        view.findViewById<View>(R.id.tvSendReason).performClick()
        AppHarness.idle()

        // The stored task holds RatingStar 4, so the clamped value was sent, not the 5 that was
        // tapped. ApprovalStatus and Status are checked against the values the stub writes on
        // approval.
        val t = task(7)
        assertEquals(1, t.get("ApprovalStatus").asInt)
        assertEquals(3, t.get("Status").asInt)
        assertEquals(4, t.get("RatingStar").asInt)
        synchronized(stub.store) { assertEquals("Well done", stub.store.approvals.single { it.get("TaskID").asInt == 7 }.get("Reason").asString) }
        // The list reloaded: it holds unfinished tasks only, so the approved one has left it.
        assertEquals(0, rows(list).size)
        assertEquals(View.VISIBLE, page.requireView().findViewById<View>(R.id.lnNoData).visibility)
        assertEquals("No tasks to approve", page.requireView().findViewById<TextView>(R.id.tvNoData).text.toString())
        // singleOrNull() returns null only when no ReasonApprovalDialog remains, meaning it was
        // dismissed after sending.
        assertNull(all(main.supportFragmentManager).filterIsInstance<ReasonApprovalDialog>().singleOrNull())
    }

    @Test
    fun rejectingSendsTheReasonWithoutStarsAndTheTaskStaysOpen() {
        val main = main()
        val page = approvalPage(main)
        val list = page.requireView().findViewById<RecyclerView>(R.id.rcvData)
        rows(list)[0].findViewById<View>(R.id.btnDecline).performClick()
        AppHarness.idle()

        val view = all(main.supportFragmentManager).filterIsInstance<ReasonApprovalDialog>().single().requireView()
        // On the decline path the rating bar is hidden, and the stored task ends up with no
        // RatingStar field at all.
        assertEquals(View.GONE, view.findViewById<View>(R.id.ratingBar).visibility)
        view.findViewById<TextView>(R.id.edInputComment).text = "Missing the annex"
        view.findViewById<View>(R.id.tvSendReason).performClick()
        AppHarness.idle()

        val t = task(7)
        // Declining leaves Status at 2 and stores the reason on the task itself. The list keeps
        // the task, as the single row checked below shows.
        assertEquals(4, t.get("ApprovalStatus").asInt)
        assertEquals("Missing the annex", t.get("ApprovalReason").asString)
        assertEquals(2, t.get("Status").asInt)
        assertNull(t.get("RatingStar"))
        val row = rows(list).single()
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.progressStatus).visibility)
    }

    @Test
    fun aRequestSentFromTheTaskScreenReachesTheApproverWhoApprovesIt() {
        // The implementer asks for approval of the unfinished task, choosing among those who may give it.
        AppHarness.signIn("dung.pham")
        // The session is switched before the task screen opens, so the request is sent as the
        // implementer.
        val detail = AppHarness.openTask(2)
        detail.findViewById<View>(R.id.tvSendApproval).performClick()
        AppHarness.idle()
        val chooser = all(detail.supportFragmentManager).filterIsInstance<ChooseEmployeeDialog>().single()
        // The chooser holds its list in a child fragment; the first child's rcvData is laid out
        // through rows() to get the candidate rows.
        val people = rows(chooser.childFragmentManager.fragments.first().requireView().findViewById(R.id.rcvData))
        assertEquals(listOf("Nguyen Van An", "Le Van Cuong"), people.map { it.findViewById<TextView>(R.id.tvName).text.toString() })
        // Picks the second candidate, who is signed in again below to approve the request.
        people[1].performClick()
        AppHarness.idle()
        // Sending the request changes task 2's ApprovalStatus in the stub to 2.
        assertEquals(2, task(2).get("ApprovalStatus").asInt)

        AppHarness.signIn("cuong.le")
        val main = main()
        val list = approvalPage(main).requireView().findViewById<RecyclerView>(R.id.rcvData)
        // The row is matched by name suffix, because its number prefix depends on its position in
        // the list.
        rows(list).single { name(it).endsWith("Collect unit figures") }.findViewById<View>(R.id.btnApprove).performClick()
        AppHarness.idle()
        val view = all(main.supportFragmentManager).filterIsInstance<ReasonApprovalDialog>().single().requireView()
        view.findViewById<TextView>(R.id.edInputComment).text = "Figures complete"
        view.findViewById<View>(R.id.tvSendReason).performClick()
        AppHarness.idle()
        assertEquals(1, task(2).get("ApprovalStatus").asInt)
        assertEquals(3, task(2).get("Status").asInt)
    }

    @Test
    fun aForgottenSessionLogsInAgainAndTheTaskAndApprovalListsStillFill() {
        val main = main()
        // The task list page is already present on the main screen, so it is taken before
        // approvalPage() switches tabs.
        val tasks = all(main.supportFragmentManager).filterIsInstance<ListTaskFragment>().first().requireView()
        val approvals = approvalPage(main).requireView()
        // Each list's request is the first to meet the session the stand-in has forgotten.
        for (page in listOf(tasks, approvals)) {
            // Sessions are cleared before each refresh, so that refresh is the first request to
            // meet an unknown session. The check passes only if the list still fills afterwards.
            synchronized(stub.store) { stub.store.sessions.clear() }
            val swipe = page.findViewById<SwipeRefreshLayout>(R.id.swMain)
            (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
            AppHarness.idle()
            assertTrue(rows(page.findViewById(R.id.rcvData)).isNotEmpty())
        }
    }
}
