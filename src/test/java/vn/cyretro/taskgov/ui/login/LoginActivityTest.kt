/*
 * Robolectric tests of the sign-in flow against a BackendStub started by AppHarness. With no
 * stored cookie, the splash leads to the login screen. A valid login stores the encrypted cookie
 * and user name, caches the user and opens MainActivity on a fresh task. Blank fields, a wrong
 * password and a user without permission are rejected without keeping a session, and the
 * forgot-password and help links open the browser. When the server drops a session, the app logs
 * in again and retries, or goes to login if that fails. Every read or change of stub.store holds
 * the store's lock.
 */
package vn.cyretro.taskgov.ui.login

import android.Manifest
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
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
import org.robolectric.shadows.ShadowToast
import vn.cyretro.taskgov.AppHarness
import vn.cyretro.taskgov.R
import vn.cyretro.taskgov.stub.backend.BackendStub
import vn.cyretro.taskgov.ui.main.MainActivity
import vn.cyretro.taskgov.ui.splash.SplashActivity
import vn.cyretro.taskgov.utils.GovCommon
import vn.cyretro.taskgov.utils.PreferenceHelper

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    /**
     * Set in setUp and stopped in tearDown, so each test gets its own backend state.
     */
    private lateinit var stub: BackendStub

    @Before
    fun setUp() {
        // Makes Rx work run immediately, so a tap's request and response complete within
        // AppHarness.idle; resetRx in tearDown undoes this.
        AppHarness.immediateRx()
        stub = AppHarness.startBackend()
    }

    @After
    fun tearDown() {
        stub.stop()
        AppHarness.resetRx()
    }

    /** The app's start with no stored cookie: the splash, then the login screen. */
    private fun startToLogin(): LoginActivity {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Moves AppHarness's clock past the splash's 1500 ms wait, so the splash starts its next
        // screen.
        AppHarness.clock.advanceTimeBy(1500, TimeUnit.MILLISECONDS)
        // The cast fails if the splash opened anything other than the login screen, which is how
        // startToLogin also asserts that no session is stored.
        return AppHarness.next(splash) as LoginActivity
    }

    private fun LoginActivity.type(user: String, password: String) {
        findViewById<EditText>(R.id.edEmail).setText(user)
        findViewById<EditText>(R.id.edPassword).setText(password)
    }

    private fun LoginActivity.tapLogin() {
        findViewById<View>(R.id.btnLogin).performClick()
        AppHarness.idle()
    }

    private fun toastText(): String =
        ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.tvMessage).text.toString()

    private fun str(id: Int) = RuntimeEnvironment.getApplication().getString(id)

    @Test
    fun logInStoresTheSessionOpensMainAndTheNextStartGoesStraightToMain() {
        val login = startToLogin()
        login.type("binh.tran", "123456")
        login.tapLogin()

        val main = shadowOf(login).nextStartedActivity
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        // CLEAR_TASK with NEW_TASK drops the login screen from the back stack, so Back from the
        // main screen does not return to it.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK, main.flags)
        val prefs = PreferenceHelper.instance
        // The cookie is stored encrypted under COOKIE; decrypted, it is the session key that the
        // stub maps to user U002.
        val cookie = GovCommon.decrypt(prefs.get("COOKIE", String::class.java)!!)
        synchronized(stub.store) { assertEquals("U002", stub.store.sessions[cookie]) }
        assertEquals("binh.tran", GovCommon.decrypt(prefs.get("CACHE_MISA_ID", String::class.java)!!))
        assertEquals("Tran Thi Binh", GovCommon.getCacheUser().fullName)

        // A second start, now with a stored cookie, goes from the splash straight to MainActivity.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        AppHarness.clock.advanceTimeBy(1500, TimeUnit.MILLISECONDS)
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }

    @Test
    fun emptyFieldsWrongPasswordAndAnotherAppsUserAreTurnedAway() {
        val login = startToLogin()
        login.type("", "123456")
        login.tapLogin()
        assertEquals(str(R.string.validate_misa_id), toastText())
        assertEquals(View.VISIBLE, login.findViewById<View>(R.id.tvUsernameError).visibility)
        // A name of only spaces is rejected the same way as an empty one.
        login.type("   ", "123456")
        login.tapLogin()
        assertEquals(str(R.string.validate_misa_id), toastText())

        login.type("binh.tran", "")
        login.tapLogin()
        assertEquals(str(R.string.validate_password), toastText())
        assertEquals(View.VISIBLE, login.findViewById<View>(R.id.tvPasswordError).visibility)
        // None of the rejected attempts created a session on the server.
        synchronized(stub.store) { assertTrue(stub.store.sessions.isEmpty()) }

        login.type("binh.tran", "654321")
        login.tapLogin()
        // The server's own error message is shown as it is.
        assertEquals("The user name or password is incorrect.", toastText())

        login.type("hung.vu", "123456")
        login.tapLogin()
        // This user is known to the stub but not allowed in: the app shows you_not_permission and
        // opens no screen.
        assertEquals(str(R.string.you_not_permission), toastText())
        assertNull(shadowOf(login).nextStartedActivity)
        // No session is kept for him: the next start asks to log in again.
        startToLogin()
        // Nor his password: a 401 on a main screen still open does not log him in again.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        AppHarness.idle()
        // With no stored credentials to retry with, the main screen's rejected call sends the user
        // to login.
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        // After that failure, still no cookie is stored, so the next start again leads to login.
        startToLogin()
    }

    @Test
    fun forgotPasswordNeedsTheUserNameAndHelpOpensItsPage() {
        val login = startToLogin()
        login.findViewById<EditText>(R.id.edEmail).setText("")
        login.findViewById<View>(R.id.tvForgotPassword).performClick()
        // An empty user name shows the error and opens nothing.
        assertEquals(View.VISIBLE, login.findViewById<View>(R.id.tvUsernameError).visibility)
        assertNull(shadowOf(login).nextStartedActivity)

        login.findViewById<EditText>(R.id.edEmail).setText("a b@x")
        login.findViewById<View>(R.id.tvForgotPassword).performClick()
        val forgot = shadowOf(login).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, forgot.action)
        // The typed user name is percent-encoded into the query: the space becomes %20 and @
        // becomes %40.
        assertEquals("https://id.example/account/forgotpassword?returnUrl=%2Fconnect&username=a%20b%40x", forgot.dataString)

        login.findViewById<View>(R.id.tvHelp).performClick()
        val help = shadowOf(login).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, help.action)
        assertEquals("https://help.example/article-categories/mobile/", help.dataString)
    }

    @Test
    fun aForgottenSessionLogsInAgainAndRetriesAndFailingThatOpensLogin() {
        // After signing in, the server's sessions are cleared, so the main screen's first call is
        // rejected and the app must log in again.
        AppHarness.signIn("binh.tran")
        synchronized(stub.store) {
            // With no survey offered, nextStartedActivity is null unless the app falls back to
            // login.
            stub.store.settings.addProperty("ShowSurvey", false)
            stub.store.sessions.clear()
            // The changed name proves that the retry after re-login fetched fresh data instead of
            // using the cache.
            stub.store.users["U002"]!!.addProperty("FullName", "Tran Thi Binh B")
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        AppHarness.idle()
        assertEquals("Tran Thi Binh B", GovCommon.getCacheUser().fullName)
        assertTrue(GovCommon.getCacheConfigPriority()!!.isNotEmpty())
        val cookie = GovCommon.decrypt(PreferenceHelper.instance.get("COOKIE", String::class.java)!!)
        synchronized(stub.store) { assertEquals("U002", stub.store.sessions[cookie]) }
        assertNull(shadowOf(main).nextStartedActivity)

        synchronized(stub.store) {
            stub.store.sessions.clear()
            // With the server's password changed, the stored password no longer works, so re-login
            // fails.
            stub.store.users["U002"]!!.addProperty("Password", "changed")
        }
        val again = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        AppHarness.idle()
        assertEquals(LoginActivity::class.java.name, shadowOf(again).nextStartedActivity.component!!.className)
    }
}
