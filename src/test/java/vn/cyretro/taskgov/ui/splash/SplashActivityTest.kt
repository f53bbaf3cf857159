/*
 * Starts the splash with no backend and no stored session, and checks when it moves on and where
 * it goes. The harness clock is advanced in two steps: at 1400 ms nothing has been started, and by
 * 1500 ms the login screen has been started and the splash is finishing. Rx is set to immediate
 * scheduling in setUp and reset in tearDown.
 */
package vn.cyretro.taskgov.ui.splash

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
import vn.cyretro.taskgov.AppHarness
import vn.cyretro.taskgov.R
import vn.cyretro.taskgov.ui.login.LoginActivity

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    @Before
    fun setUp() = AppHarness.immediateRx()

    @After
    fun tearDown() = AppHarness.resetRx()

    @Test
    fun withNoStoredSessionTheStartShowsLoginAfterTheSplash() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        AppHarness.clock.advanceTimeBy(1400, TimeUnit.MILLISECONDS)
        assertNull(AppHarness.next(splash))

        AppHarness.clock.advanceTimeBy(100, TimeUnit.MILLISECONDS)
        val login = AppHarness.next(splash)
        assertEquals(LoginActivity::class.java, login!!.javaClass)
        assertTrue(splash.isFinishing)
        assertTrue(login.findViewById<android.view.View>(R.id.btnLogin).isShown)
    }
}
