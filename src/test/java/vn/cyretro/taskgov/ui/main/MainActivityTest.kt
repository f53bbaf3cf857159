/*
 * Robolectric tests of MainActivity against a BackendStub. They cover tab switching through the
 * bottom bar and the reselect event, the unread badge, and the add-task sheet. At start, the app
 * refreshes the cached user and priorities and registers the device after a delay. A once-a-day
 * survey opens in NPSActivity, and closing it with Back reports a cancel. A push intent opens its
 * task and marks the notification viewed on the server. startMain grants the notification
 * permission before building the activity, and later advances the main looper so delayed posts
 * run. Each test except the survey ones first turns the survey off.
 */
package vn.cyretro.taskgov.ui.main

import android.Manifest
import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.firebase.iid.FirebaseInstanceId
import java.time.Duration
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import vn.cyretro.taskgov.AppHarness
import vn.cyretro.taskgov.R
import vn.cyretro.taskgov.base.activitites.AloneFragmentActivity
import vn.cyretro.taskgov.customview.bottomnavigation.ETabSelect
import vn.cyretro.taskgov.entity.notification.NotificationEntity
import vn.cyretro.taskgov.events.EventReselectTab
import vn.cyretro.taskgov.stub.backend.BackendStub
import vn.cyretro.taskgov.ui.main.add.AddTaskFragment
import vn.cyretro.taskgov.ui.main.add.maincontent.MainFragment
import vn.cyretro.taskgov.ui.main.calendar.CalendarFragment
import vn.cyretro.taskgov.ui.main.list.MainListFragment
import vn.cyretro.taskgov.ui.main.notification.NotificationFragment
import vn.cyretro.taskgov.ui.main.report.ReportFragment
import vn.cyretro.taskgov.ui.nps.NPSActivity
import vn.cyretro.taskgov.ui.task.TaskDetailFragment
import vn.cyretro.taskgov.utils.GovCommon
import vn.cyretro.taskgov.utils.PreferenceHelper

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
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

    /**
     * The permission is granted first so the activity's start does not stop to ask for it.
     */
    private fun startMain(intent: Intent? = null): MainActivity {
        // the user has allowed notifications before
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        AppHarness.idle()
        return main
    }

    private fun later(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Answers no survey, so the tests of other jobs see no survey page. */
    private fun noSurvey() = synchronized(stub.store) { stub.store.settings.addProperty("ShowSurvey", false) }

    @Test
    fun theTabsShowTheirPagesAndTheBadgeTheUnreadCount() {
        noSurvey()
        AppHarness.signIn("dung.pham")
        val main = startMain()
        // The main screen's content fragment is found by the tag "MainFragment".
        val fragment = main.supportFragmentManager.findFragmentByTag("MainFragment") as MainFragment
        val pager = fragment.requireView().findViewById<ViewPager>(R.id.vpMain)
        val bar = fragment.requireView().findViewById<RecyclerView>(R.id.bottomBar)
        fun tap(slot: Int) {
            bar.findViewHolderForAdapterPosition(slot)!!.itemView.performClick()
            AppHarness.idle()
        }
        // The ViewPager's visible page is the only child fragment that is both visible and has
        // userVisibleHint set.
        fun page() = fragment.childFragmentManager.fragments.first { it.isVisible && it.userVisibleHint }

        assertEquals(0, pager.currentItem)
        assertTrue(page() is MainListFragment)
        // Bar slots are not pager indexes: slot 2 is the "+" button, so slot 3 shows pager page 2
        // and slot 4 shows page 3.
        tap(1); assertTrue(page() is CalendarFragment)
        tap(3); assertTrue(page() is ReportFragment)
        tap(4); assertTrue(page() is NotificationFragment)

        val reselected = ArrayList<ETabSelect>()
        val listener = object {
            @Subscribe
            fun on(event: EventReselectTab) {
                reselected.add(event.typeTab)
            }
        }
        EventBus.getDefault().register(listener)
        try {
            // Tapping the tab that is already selected posts EventReselectTab instead of changing
            // the page; unregistering in finally keeps the listener from outliving this test.
            tap(4)
        } finally {
            EventBus.getDefault().unregister(listener)
        }
        assertEquals(listOf(ETabSelect.NOTIFY_INDEX), reselected)
        // Slot 4 maps to pager index 3, because slot 2 has no page.
        assertEquals(3, pager.currentItem)

        // Unread means belonging to U004, the signed-in user here, with IsView missing or not
        // true; the badge must show exactly this count.
        val unread = synchronized(stub.store) { stub.store.notifications.values.count { it.get("UserID").asString == "U004" && it.get("IsView")?.asBoolean != true } }
        assertTrue(unread > 0)
        val badge = bar.findViewHolderForAdapterPosition(4)!!.itemView.findViewById<TextView>(R.id.tvCount)
        assertEquals(View.VISIBLE, badge.visibility)
        assertEquals(unread.toString(), badge.text.toString())

        tap(2)
        // The "+" slot adds AddTaskFragment to the activity's fragment manager and leaves the
        // pager on its current page.
        assertNotNull(main.supportFragmentManager.fragments.firstOrNull { it is AddTaskFragment })
        assertEquals(3, pager.currentItem)
    }

    @Test
    fun theStartRefreshesTheUserAndThePrioritiesAndRegistersTheDevice() {
        noSurvey()
        AppHarness.signIn("binh.tran")
        // The name is changed on the server before the start, so the cached name can only match if
        // the start fetched the user again.
        synchronized(stub.store) { stub.store.users["U002"]!!.addProperty("FullName", "Tran Thi Binh Moi") }
        startMain()
        assertEquals("Tran Thi Binh Moi", GovCommon.getCacheUser().fullName)
        val priorities = synchronized(stub.store) { stub.store.priorities.size }
        assertEquals(priorities, GovCommon.getCacheConfigPriority()!!.size)

        // Device registration runs after a delay; 2500 ms is enough for it to send its request
        // here.
        later(2500)
        val token = FirebaseInstanceId.getInstance().token
        synchronized(stub.store) {
            // single() also checks that the device was registered exactly once.
            val device = stub.store.devices.single()
            assertEquals("U002", device.get("UserID").asString)
            assertEquals(token, device.get("DeviceTokenID").asString)
        }
        // The pending-registration flag is cleared once the server accepts the device.
        assertEquals(false, PreferenceHelper.instance.get("NEED_REGISTER_DEVICE", Boolean::class.java))
    }

    @Test
    fun theSurveyOpensOnceADayAndBackReportsTheCancel() {
        AppHarness.signIn("binh.tran")
        val main = startMain()
        val nps = AppHarness.next(main) as NPSActivity
        val web = nps.findViewById<WebView>(R.id.wvContentDetail)
        val url = shadowOf(web).lastLoadedUrl
        // The URL, also used as the assert message, must begin with the stub's survey path
        // carrying the survey ID and the user ID.
        assertTrue(url, url.startsWith(stub.url + "/nps/survey?SurveyID=NPS-01&UserID=U002"))

        // Back closes the survey and reports a Cancel action for the user to the server.
        nps.onBackPressed()
        assertTrue(nps.isFinishing)
        synchronized(stub.store) {
            val event = stub.store.surveys.single()
            assertEquals("U002", event.get("UserID").asString)
            assertEquals("Cancel", event.get("Action").asString)
        }

        val again = startMain()
        // A second start on the same day does not open the survey again.
        assertNull(shadowOf(again).nextStartedActivity)
    }

    @Test
    fun submittingTheSurveyClosesItWithoutReportingACancel() {
        AppHarness.signIn("binh.tran")
        val nps = AppHarness.next(startMain()) as NPSActivity
        // What the page's Submit button calls.
        NPSActivity.WebAppInterface(nps).closeDelay()
        // closeDelay closes the page after a delay; 4500 ms lets it run.
        later(4500)
        assertTrue(nps.isFinishing)
        // Closing through the page's Submit must not report a Cancel.
        synchronized(stub.store) { assertTrue(stub.store.surveys.none { it.get("Action").asString == "Cancel" }) }
    }

    @Test
    fun aPushOpensItsTaskAndMarksTheNotificationViewed() {
        noSurvey()
        AppHarness.signIn("dung.pham")
        val intent = Intent(Intent.ACTION_MAIN)
            .setClassName("vn.cyretro.taskgov", MainActivity::class.java.name)
            .putExtra("FROM_PUSH", true)
            .putExtra("PUSH_DATA_FROM_PUSH", GovCommon.convertObjectToJson(
                NotificationEntity(notificationID = 2, ExtraData = "{\"TaskID\":\"1\",\"TaskName\":\"Prepare the annual budget report\"}")))
        // Before the push is handled, notification 2 is not marked viewed on the server.
        assertFalse(synchronized(stub.store) { stub.store.notifications[2]!!.get("IsView").asBoolean })
        val main = startMain(intent)
        // The task is opened after a short delay, which these 1500 ms cover.
        later(1500)

        val opened = shadowOf(main).nextStartedActivity
        assertEquals(AloneFragmentActivity::class.java.name, opened.component!!.className)
        assertEquals(TaskDetailFragment::class.java.name, opened.getStringExtra("fragment_name"))
        // The task ID string from the extra data reaches the detail fragment as the integer 1.
        assertEquals(1, opened.getBundleExtra("ARGS")!!.get(TaskDetailFragment.KEY_TASK_ID))
        assertTrue(synchronized(stub.store) { stub.store.notifications[2]!!.get("IsView").asBoolean })
    }
}
