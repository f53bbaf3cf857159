package vn.cyretro.taskgov.start

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import vn.cyretro.taskgov.stub.backend.BackendStub

/**
 * The app's start here: starts the backend stand-in on this machine, points the app's server
 * setting (system property taskgov.server) at it, launches the manifest's launcher activity under
 * Robolectric, follows the activities it opens for a few seconds of real time, and prints the
 * screen it reaches: the activity and its visible texts.
 * Run: mvn -q test -Dtest=StartApp (see README). Not part of the test run.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val backend = BackendStub()
        val port = backend.start(0)
        System.setProperty("taskgov.server", "http://127.0.0.1:$port")
        try {
            val launcher = packageLauncher()
            var activity: Activity = Robolectric.buildActivity(launcher).setup().get()
            val seconds = System.getProperty("start.seconds", "4").toInt()
            val until = System.currentTimeMillis() + seconds * 1000L
            while (System.currentTimeMillis() < until) {
                Thread.sleep(50)
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
                val next: Intent? = shadowOf(activity).nextStartedActivity
                if (next != null) {
                    @Suppress("UNCHECKED_CAST")
                    val cls = Class.forName(next.component!!.className) as Class<out Activity>
                    activity = Robolectric.buildActivity(cls, next).setup().get()
                }
            }
            println("Screen: " + activity.javaClass.name)
            texts(activity.window.decorView).forEach { println("  $it") }
        } finally {
            backend.stop()
        }
    }

    private fun packageLauncher(): Class<out Activity> {
        val context = org.robolectric.RuntimeEnvironment.getApplication()
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        @Suppress("UNCHECKED_CAST")
        return Class.forName(intent.component!!.className) as Class<out Activity>
    }

    /** The texts (or, for an empty field, its hint) of the views shown, in layout order. */
    private fun texts(view: View): List<String> {
        if (!view.isShown) return emptyList()
        if (view is ViewGroup) return (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        if (view is TextView) {
            val text = view.text?.toString().orEmpty()
            val shown = if (text.isEmpty() && view is EditText) view.hint?.let { "[$it]" }.orEmpty() else text
            return if (shown.isBlank()) emptyList() else listOf(shown)
        }
        return emptyList()
    }
}
