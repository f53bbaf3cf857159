package vn.cyretro.taskgov

import android.app.Activity
import android.os.Looper
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import io.reactivex.schedulers.TestScheduler
import org.greenrobot.eventbus.EventBus
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import vn.cyretro.taskgov.base.ICallbackResponse
import vn.cyretro.taskgov.entity.login.LoginResponse
import vn.cyretro.taskgov.entity.login.ObjectLogin
import vn.cyretro.taskgov.service.ServiceRetrofit
import vn.cyretro.taskgov.stub.backend.BackendStub
import vn.cyretro.taskgov.ui.login.LoginModel
import vn.cyretro.taskgov.utils.GovCommon

/**
 * Test helpers: the backend stand-in, Rx made synchronous (network calls and main-thread work run
 * at once on the test thread; delays wait for [clock]), signing in, and following started activities.
 */
object AppHarness {
    val clock = TestScheduler()

    /** A fresh backend stand-in, with the app's server setting pointed at it. */
    fun startBackend(): BackendStub {
        // FileProvider keeps its roots per authority in a static cache, which would still name the
        // files folder of an earlier test's application.
        (androidx.core.content.FileProvider::class.java.getDeclaredField("sCache")
            .apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        // Screens of earlier tests are never destroyed, so their EventBus subscriptions would
        // still receive this test's events and make requests of their own.
        listOf("subscriptionsByEventType", "typesBySubscriber", "stickyEvents").forEach {
            (EventBus::class.java.getDeclaredField(it).apply { isAccessible = true }.get(EventBus.getDefault()) as MutableMap<*, *>).clear()
        }
        val stub = BackendStub()
        stub.start(0)
        System.setProperty("taskgov.server", stub.url)
        ServiceRetrofit.apiService = null
        return stub
    }

    fun immediateRx() {
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        RxAndroidPlugins.setInitMainThreadSchedulerHandler { Schedulers.trampoline() }
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
    }

    fun resetRx() {
        RxJavaPlugins.reset()
        RxAndroidPlugins.reset()
    }

    /** Signs in through the app's own LoginModel, which stores the session; then caches the user. */
    fun signIn(userName: String, password: String = "123456"): LoginResponse? {
        var result: LoginResponse? = null
        LoginModel().login(ObjectLogin(userName, password), object : ICallbackResponse<LoginResponse> {
            override fun onSuccess(response: LoginResponse?) {
                result = response
            }

            override fun onFail(error: String?) {
            }
        })
        result?.data?.user?.let { GovCommon.setCacheUser(it) }
        return result
    }

    /** Runs what is posted to the main thread. */
    fun idle() {
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The activity that [from] started, created and shown, or null when it started none. */
    fun next(from: Activity): Activity? {
        val intent = shadowOf(from).nextStartedActivity ?: return null
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<out Activity>
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /** A task's detail, opened as the app opens it, with the file and camera permissions granted. */
    fun openTask(id: Int): vn.cyretro.taskgov.base.activitites.AloneFragmentActivity {
        val launcher = Robolectric.buildActivity(Activity::class.java).setup().get()
        vn.cyretro.taskgov.base.activitites.AloneFragmentActivity.with(launcher)
            .parameters(vn.cyretro.taskgov.ui.task.TaskDetailFragment.newBundle(id))
            .start(vn.cyretro.taskgov.ui.task.TaskDetailFragment::class.java)
        shadowOf(launcher.application).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_MEDIA_IMAGES,
            android.Manifest.permission.READ_MEDIA_VIDEO, android.Manifest.permission.CAMERA)
        val activity = next(launcher) as vn.cyretro.taskgov.base.activitites.AloneFragmentActivity
        idle()
        return activity
    }

    /** Lays a list out on a phone-sized area, so its rows exist and can be tapped. */
    fun laidOut(rv: androidx.recyclerview.widget.RecyclerView) = rv.apply {
        measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
            android.view.View.MeasureSpec.makeMeasureSpec(4000, android.view.View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 4000)
    }
}
