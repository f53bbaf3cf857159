/*
 * Drives the personal screen end to end under Robolectric, against a backend stub that each test
 * starts in setUp and stops in tearDown, with Rx set to immediate scheduling around it.
 * openPersonal signs in, opens the main screen and taps the user header, then returns both
 * activities; row then picks a menu row of the personal screen by adapter position. The log-out
 * test checks the stub's device record and the stored cookie before and after logging out, then
 * restarts from the splash to see what the login screen keeps. The other test follows each link
 * the menu and the app-info screen open.
 */
package vn.cyretro.taskgov.ui.main.personal

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.time.Duration
import java.util.concurrent.TimeUnit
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
import org.robolectric.Shadows.shadowOf
import vn.cyretro.taskgov.AppHarness
import vn.cyretro.taskgov.R
import vn.cyretro.taskgov.base.activitites.AloneFragmentActivity
import vn.cyretro.taskgov.customview.dialog.DialogMessage
import vn.cyretro.taskgov.stub.backend.BackendStub
import vn.cyretro.taskgov.ui.login.LoginActivity
import vn.cyretro.taskgov.ui.main.MainActivity
import vn.cyretro.taskgov.ui.main.add.maincontent.MainFragment
import vn.cyretro.taskgov.ui.main.list.MainListFragment
import vn.cyretro.taskgov.ui.main.personal.product.ProductInfoActivity
import vn.cyretro.taskgov.ui.splash.SplashActivity
import vn.cyretro.taskgov.utils.PreferenceHelper

@RunWith(RobolectricTestRunner::class)
class PersonalFragmentTest {
    private lateinit var stub: BackendStub

    @Before
    fun setUp() {
        AppHarness.immediateRx()
        stub = AppHarness.startBackend()
        // The settings flag is written under the store's lock, like every stub.store access in
        // these tests, and before any screen opens, so the first load already sees it.
        synchronized(stub.store) { stub.store.settings.addProperty("ShowSurvey", false) }
    }

    @After
    fun tearDown() {
        stub.stop()
        AppHarness.resetRx()
    }

    /** Main screen (device registered), task tab, then the header with the user's name. */
    private fun openPersonal(): Pair<MainActivity, AloneFragmentActivity> {
        AppHarness.signIn("binh.tran")
        // The notification permission is granted before MainActivity is built, so the activity
        // already holds it when it starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Lets 2.5 s of main-looper time pass so the main screen's posted and delayed work has run
        // before its fragments are looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500))
        val mainFragment = main.supportFragmentManager.findFragmentByTag("MainFragment") as MainFragment
        // MainListFragment lives in MainFragment's child fragment manager, not in the activity's;
        // first throws if it is absent.
        val list = mainFragment.childFragmentManager.fragments.first { it is MainListFragment }
        list.requireView().findViewById<View>(R.id.lnUser).performClick()
        // AppHarness.next gives the activity started from main, and is null when none was started
        // (as the splash test relies on); the cast fails the test if the header opened anything
        // else.
        val personal = AppHarness.next(main) as AloneFragmentActivity
        AppHarness.idle()
        return main to personal
    }

    private fun AloneFragmentActivity.row(index: Int): View {
        val rows = findViewById<RecyclerView>(R.id.rcvData)
        // Only rows already laid out have a view holder, so the !! makes a missing position fail
        // at once.
        return rows.findViewHolderForAdapterPosition(index)!!.itemView
    }

    @Test
    fun logOutAsksUnregistersTheDeviceAndTheNextStartShowsLoginWithTheUserName() {
        val (_, personal) = openPersonal()
        assertTrue(personal.supportFragmentManager.fragments.any { it is PersonalFragment })
        assertEquals("Tran Thi Binh", personal.findViewById<TextView>(R.id.tvName).text.toString())
        // The expected position text is read from organization unit 1 in the stub, so the check
        // follows the stub data and not a fixed string.
        val unit = synchronized(stub.store) { stub.store.unit(1)!!.get("OrganizationUnitName").asString }
        assertEquals(unit, personal.findViewById<TextView>(R.id.tvPosition).text.toString())
        // Before logging out the stub holds exactly one device and it is active; single throws on
        // zero devices or on several.
        synchronized(stub.store) { assertEquals(true, stub.store.devices.single().get("Active").asBoolean) }

        // Row 2 is log out. The tap only opens the dialogLogout message; pressing its accept
        // button is what logs the user out.
        personal.row(2).performClick()
        AppHarness.idle()
        val dialog = personal.supportFragmentManager.findFragmentByTag("dialogLogout") as DialogMessage
        dialog.requireView().findViewById<View>(R.id.tvAccept).performClick()
        AppHarness.idle()

        // After accepting, the same single device is inactive, the login screen is started, the
        // personal screen is finishing and the COOKIE preference is gone.
        synchronized(stub.store) { assertEquals(false, stub.store.devices.single().get("Active").asBoolean) }
        val login = shadowOf(personal).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        // Comparing with equality means the intent carries exactly NEW_TASK and CLEAR_TASK and no
        // other flag, so the old task's activities are dropped.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, login.flags)
        assertTrue(personal.isFinishing)
        assertNull(PreferenceHelper.instance.get("COOKIE", String::class.java))

        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // 1500 ms on the harness clock is enough for the splash to move on (the splash test shows
        // 1400 ms is not). The login it opens has the last user name filled in even though the
        // session was cleared.
        AppHarness.clock.advanceTimeBy(1500, TimeUnit.MILLISECONDS)
        val next = AppHarness.next(splash) as LoginActivity
        assertEquals("binh.tran", next.findViewById<EditText>(R.id.edEmail).text.toString())
    }

    @Test
    fun rateOpensTheStorePageOrTheWebAndAppInfoItsPolicyPages() {
        val (_, personal) = openPersonal()
        personal.row(0).performClick()
        val store = shadowOf(personal).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        // Row 0 (rate) first tries the store app through a market: URI for the app's own package.
        assertEquals("market://details?id=vn.cyretro.taskgov", store.dataString)

        // With no store app, the web page opens instead.
        shadowOf(personal.application).checkActivities(true)
        // With checkActivities on, Robolectric rejects a started intent that no activity resolves.
        // Only this web intent is given a resolver, so the market intent fails and the app's
        // fallback to the web page is what gets recorded.
        val web = Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=vn.cyretro.taskgov"))
        shadowOf(personal.packageManager).addResolveInfoForIntent(web, android.content.pm.ResolveInfo().apply {
            activityInfo = android.content.pm.ActivityInfo().apply { packageName = "browser"; name = "Browser" }
        })
        personal.row(0).performClick()
        assertEquals(web.dataString, shadowOf(personal).nextStartedActivity.dataString)
        // Turned back off so later starts are recorded without needing a resolver.
        shadowOf(personal.application).checkActivities(false)

        personal.row(1).performClick()
        val info = AppHarness.next(personal) as ProductInfoActivity
        // Row 1 opens app info, whose version line is the version string resource formatted with
        // 2.5.
        assertEquals(info.getString(R.string.version, "2.5"), info.findViewById<TextView>(R.id.tvVersion).text.toString())
        info.findViewById<View>(R.id.rlPolicy).performClick()
        assertEquals("http://www.product.example/chinh-sach-bao-mat", shadowOf(info).nextStartedActivity.dataString)
        info.findViewById<View>(R.id.lnPrivacyPolicy).performClick()
        assertEquals("https://tasks.example/privacy", shadowOf(info).nextStartedActivity.dataString)
    }
}
