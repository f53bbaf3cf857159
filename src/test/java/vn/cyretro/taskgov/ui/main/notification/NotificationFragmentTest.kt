/*
 * Robolectric tests for the notifications tab and push handling. Each test signs in as U004 in
 * setUp and builds MainActivity. notificationTab then taps bottom-bar slot 4 and finds
 * NotificationFragment anywhere in the fragment tree. Tests add notifications with store.notify
 * under the store lock, tap rows or popup items, and check row texts, the slot-4 badge count,
 * started activities and the stub's IsView flags. A pushed notification is replayed by starting
 * AloneFragmentActivity with the stored JSON as an extra.
 */
package vn.cyretro.taskgov.ui.main.notification

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import org.junit.After
import org.junit.Assert.assertEquals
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
import vn.cyretro.taskgov.base.activitites.AloneFragmentActivity
import vn.cyretro.taskgov.customview.bottomnavigation.CustomBottomNavigation
import vn.cyretro.taskgov.stub.backend.BackendStub
import vn.cyretro.taskgov.stub.backend.s
import vn.cyretro.taskgov.stub.backend.b
import vn.cyretro.taskgov.stub.backend.put
import vn.cyretro.taskgov.ui.main.MainActivity
import vn.cyretro.taskgov.ui.main.calendar.AddCalendarFragment
import vn.cyretro.taskgov.ui.task.TaskDetailFragment

@RunWith(RobolectricTestRunner::class)
class NotificationFragmentTest {
    private lateinit var stub: BackendStub

    @Before
    fun setUp() {
        AppHarness.immediateRx()
        stub = AppHarness.startBackend()
        AppHarness.signIn("dung.pham") // U004: notification 1 (read) and 2 (unread, on task 1)
    }

    @After
    fun tearDown() {
        stub.stop()
        AppHarness.resetRx()
    }

    /**
     * Flattens the whole fragment tree, each fragment before its children, so a tab nested in a
     * host fragment is still found.
     */
    private fun all(fm: FragmentManager): List<Fragment> = fm.fragments.flatMap { listOf(it) + all(it.childFragmentManager) }

    private fun main(): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        AppHarness.idle()
        return main
    }

    private fun bottomBar(main: MainActivity) = main.findViewById<CustomBottomNavigation>(R.id.bottomBar)

    /**
     * The badge is the count of bottom-bar item 4, the same slot notificationTab taps.
     */
    private fun badge(main: MainActivity) = bottomBar(main).adapter_2.getItem(4).count

    /** Main screen → the notifications slot of the bottom bar. */
    private fun notificationTab(main: MainActivity): NotificationFragment {
        // Lays out the bar so the holder at position 4 exists before it is clicked.
        layout(bottomBar(main))
        bottomBar(main).findViewHolderForAdapterPosition(4)!!.itemView.performClick()
        AppHarness.idle()
        return all(main.supportFragmentManager).filterIsInstance<NotificationFragment>().single()
    }

    private fun layout(v: View) {
        // The 4000-pixel height keeps every row attached at once, since texts() reads only
        // attached children. For example, the 27 rows of the paging test all fit.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        v.layout(0, 0, 1080, 4000)
    }

    private fun list(page: NotificationFragment) = page.requireView().findViewById<RecyclerView>(R.id.rcvData)

    private fun rows(page: NotificationFragment): List<View> {
        val list = list(page)
        // The first layout attaches rows. Idling lets a next-page load, started once the list's
        // end is on screen, complete. The second layout then attaches the new rows.
        layout(list)
        AppHarness.idle()
        layout(list)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun texts(page: NotificationFragment) =
        rows(page).mapNotNull { it.findViewById<TextView>(R.id.tvNotificationContent)?.text?.toString() }

    /** What a pull-down gesture does: the layout's refresh listener runs. */
    private fun pull(swipe: SwipeRefreshLayout) {
        // Unlike the list test's helper, this does not idle, so callers idle after it.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    /**
     * The !! fails the test if the notification id is not in the store.
     */
    private fun viewed(id: Int) = synchronized(stub.store) { stub.store.notifications[id]!!.b("IsView") }

    @Test
    fun readingANotificationMarksItViewedLowersTheBadgeAndOpensItsTask() {
        val main = main()
        // Notification 2 is U004's only unread one.
        assertEquals(1, badge(main))
        val page = notificationTab(main)
        assertEquals(
            listOf("Le Van Cuong mentioned you in a comment on Prepare the annual budget report",
                "Le Van Cuong assigned you the task Upgrade the office network"),
            texts(page))

        rows(page)[0].performClick()
        AppHarness.idle()
        assertEquals(true, viewed(2))
        assertEquals(0, badge(main))
        // nextStartedActivity removes the intent it returns, so the later call gets the second
        // tap's activity.
        val started = shadowOf(main).nextStartedActivity
        assertEquals(AloneFragmentActivity::class.java.name, started.component!!.className)
        assertEquals(TaskDetailFragment::class.java.name, started.getStringExtra("fragment_name"))
        // The task id travels in the "ARGS" bundle of the started AloneFragmentActivity.
        assertEquals(1, started.getBundleExtra("ARGS")!!.get(TaskDetailFragment.KEY_TASK_ID))

        // A read one opens its task too, without another call or badge change.
        rows(page)[1].performClick()
        AppHarness.idle()
        assertEquals(4, shadowOf(main).nextStartedActivity.getBundleExtra("ARGS")!!.get(TaskDetailFragment.KEY_TASK_ID))
        assertEquals(0, badge(main))
    }

    @Test
    fun theListPagesByDateAndPullToRefreshShowsNewNotifications() {
        // 25 more, made by the stand-in as a task is handed to U004 again and again.
        synchronized(stub.store) {
            val s = stub.store
            repeat(25) { s.notify("U004", s.user("U003"), "AssignTask", "<b>Le Van Cuong</b> assigned you task #$it", s.task(4)) }
        }
        // The stand-in keeps its times strictly increasing, so many made at once run a little ahead of
        // the clock; the app asks for those before "now".
        Thread.sleep(100)
        val main = main()
        val page = notificationTab(main)
        // First page of 20 (newest first), and the rest as the end of the list comes into view.
        val shown = texts(page)
        // 27 = the 25 added + U004's two seeded notifications, so the second page loaded too.
        assertEquals(27, shown.size)
        assertEquals("Le Van Cuong assigned you task #24", shown[0])
        // Newest first: #24 is at index 0 and #0 at 24, with the two seeded notifications after
        // them.
        assertEquals("Le Van Cuong assigned you task #0", shown[24])
        assertEquals("Le Van Cuong assigned you the task Upgrade the office network", shown[26])
        // The adapter holds no more items than the rows read.
        assertEquals(27, list(page).adapter!!.itemCount)

        synchronized(stub.store) {
            val s = stub.store
            s.notify("U004", s.user("U001"), "AddCombination", "<b>Nguyen Van An</b> added you as a coordinator", s.task(1))
        }
        Thread.sleep(100)
        pull(page.requireView().findViewById(R.id.swSwipeRefreshLayout))
        AppHarness.idle()
        assertEquals("Nguyen Van An added you as a coordinator", texts(page)[0])

        // Tapping the tab again with the list at its top refreshes it too.
        synchronized(stub.store) {
            val s = stub.store
            s.notify("U004", s.user("U001"), "SendTask", "<b>Nguyen Van An</b> sent you a task", s.task(1))
        }
        Thread.sleep(100)
        // The same fragment instance is reused, so page still points at the refreshed list.
        notificationTab(main)
        assertEquals("Nguyen Van An sent you a task", texts(page)[0])
    }

    @Test
    fun theFilterShowsUnreadOnlyAndMarkAllReadClearsThemOnTheServer() {
        synchronized(stub.store) {
            val s = stub.store
            s.notify("U004", s.user("U001"), "AddCombination", "<b>Nguyen Van An</b> added you as a coordinator", s.task(1))
        }
        val main = main()
        val page = notificationTab(main)
        // Three rows, two of them unread: the new one and notification 2.
        assertEquals(3, texts(page).size)
        assertEquals(2, badge(main))

        fun popup(): View {
            page.requireView().findViewById<View>(R.id.lnFilter).performClick()
            AppHarness.idle()
            // The filter menu is a PopupWindow, so its content is taken from the latest one
            // Robolectric recorded.
            return shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        }

        popup().findViewById<View>(R.id.tvNotRead).performClick()
        AppHarness.idle()
        assertEquals("Unread", page.requireView().findViewById<TextView>(R.id.tvFilter).text.toString())
        assertEquals(
            listOf("Nguyen Van An added you as a coordinator",
                "Le Van Cuong mentioned you in a comment on Prepare the annual budget report"),
            texts(page))

        // Reading one in the unread view takes it off the list.
        rows(page)[0].performClick()
        AppHarness.idle()
        assertEquals(listOf("Le Van Cuong mentioned you in a comment on Prepare the annual budget report"), texts(page))
        assertEquals(1, badge(main))

        popup().findViewById<View>(R.id.tvMarkAsReadAll).performClick()
        AppHarness.idle()
        synchronized(stub.store) {
            // Every notification of U004 in the store, not only those on screen, is marked viewed.
            assertTrue(stub.store.notifications.values.filter { it.s("UserID") == "U004" }.all { it.b("IsView") == true })
        }
        assertEquals(emptyList<String>(), texts(page))
        assertEquals(View.VISIBLE, page.requireView().findViewById<View>(R.id.lnNoData).visibility)
        assertEquals(0, badge(main))

        popup().findViewById<View>(R.id.tvAll).performClick()
        AppHarness.idle()
        assertEquals("All", page.requireView().findViewById<TextView>(R.id.tvFilter).text.toString())
        // Marking all as read leaves them stored, so the "All" view lists three again.
        assertEquals(3, texts(page).size)
    }

    @Test
    fun aPushedNotificationOpensItsTaskAndIsMarkedViewed() {
        val main = main()
        // What the system notification carries: the notification as the server sent it.
        val pushed = synchronized(stub.store) { stub.store.notifications[2]!!.toString() }
        val intent = Intent(main, AloneFragmentActivity::class.java)
            .putExtra(AloneFragmentActivity.NOTIFICATION_ITEM, pushed)
        val alone = Robolectric.buildActivity(AloneFragmentActivity::class.java, intent).setup().get()
        AppHarness.idle()
        val detail = alone.supportFragmentManager.findFragmentById(R.id.frmContainer)
        assertTrue(detail is TaskDetailFragment)
        assertEquals(1, detail!!.requireArguments().get(TaskDetailFragment.KEY_TASK_ID))
        // Opening from the push also marks notification 2 viewed on the server.
        assertEquals(true, viewed(2))
    }

    @Test
    fun aCalendarEntryNotificationOpensTheEntrysSheet() {
        // Nguyen Van An names Pham Thi Dung, who keeps the schedule, on a new entry.
        synchronized(stub.store) {
            val s = stub.store
            // Gives U004 the "Schedule" role before the entry is shared with them.
            s.users["U004"]!!.addProperty("Roles", "Schedule")
            s.schedules[1]!!.put("Combination", "[{\"UserID\":\"U004\",\"FullName\":\"Pham Thi Dung\"}]")
            s.notify("U004", s.user("U001"), "AddSchedule", "<b>Nguyen Van An</b> added the schedule entry <b>Weekly briefing</b>", schedule = s.schedules[1])
        }
        Thread.sleep(100)
        val main = main()
        // Row 0 is the newest, the AddSchedule notification just added.
        rows(notificationTab(main))[0].performClick()
        AppHarness.idle()
        val sheet = main.supportFragmentManager.fragments.filterIsInstance<AddCalendarFragment>().single().requireView()
        assertEquals("Weekly briefing", sheet.findViewById<EditText>(R.id.edtName).text.toString())
        assertEquals("Meeting room 1", sheet.findViewById<EditText>(R.id.etLocationCalendar).text.toString())
        assertEquals("Nguyen Van An", sheet.findViewById<TextView>(R.id.tvName).text.toString())

        // An edit saved there keeps the host.
        sheet.findViewById<EditText>(R.id.etLocationCalendar).setText("Meeting room 2")
        sheet.findViewById<View>(R.id.tvSave).performClick()
        AppHarness.idle()
        synchronized(stub.store) {
            assertEquals("Meeting room 2", stub.store.schedules[1]!!.s("Address"))
            // U004 saved the edit, yet the entry's UserID stays U001's.
            assertEquals("U001", stub.store.schedules[1]!!.s("UserID"))
        }
    }
}
