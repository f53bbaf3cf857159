/*
 * Hosts a single fragment picked at launch. Builder packs a fragment class name and an argument
 * bundle into an Intent, and onCreate reads them back, creates that class by name and places it in
 * frmContainer. A launch carrying a JSON notification item instead opens the task detail screen
 * and posts an event marking that notification viewed. Both paths run in onCreate in that order,
 * so when both extras are present the task detail replaces the named fragment.
 */
package vn.cyretro.taskgov.base.activitites

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import org.greenrobot.eventbus.EventBus
import vn.cyretro.taskgov.R
import vn.cyretro.taskgov.entity.notification.NotificationEntity
import vn.cyretro.taskgov.events.EventMarkNotifyAsView
import vn.cyretro.taskgov.ui.task.TaskDetailFragment
import vn.cyretro.taskgov.utils.GovCommon
import vn.cyretro.taskgov.utils.StringUtility

class AloneFragmentActivity : BaseActivity<AloneFragmentPresenter>() {
    companion object {
        private const val FRAGMENT_NAME = "fragment_name"

        private const val ARGS = "ARGS"

        private const val TAG = "AloneFragmentActivity"

        private const val TRANSLUCENT = "translucent"

        fun with(context: Context): Builder {
            return Builder(context)
        }

        fun with(fragment: Fragment): Builder {
            return Builder(fragment)
        }

        /**
         * Intent extra key for the notification serialized as a JSON string.
         */
        const val NOTIFICATION_ITEM = "NOTIFICATION_ITEM"
    }

    /**
     * Last fragment passed to replaceFragment; addFragment does not update it.
     */
    private var fragment:Fragment? = null
    /**
     * Adds on top of the current content and records a back stack entry, so Back removes it.
     * commitAllowingStateLoss lets the commit run even after state is saved, at the cost that the
     * change may be lost on restore.
     */
    fun addFragment(f:Fragment){
        supportFragmentManager
                .beginTransaction()
                .add(R.id.frmContainer, f)
                .addToBackStack(null)
                .commitAllowingStateLoss()
    }

    override fun initView() {

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_alone_fragment
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        GovCommon.setFullStatusBarLight(this)
        // get arguments
        val extras: Bundle? = intent?.extras
        // The named fragment is not put on the back stack, so it becomes the root content of the
        // container.
        getFragmentForOpen(extras) { fr: Fragment -> replaceFragment(fr, false) }
        getIntentForOpenTaskDetailFromNotification()
    }

    private fun getIntentForOpenTaskDetailFromNotification() {
        try {
            // A missing intent or extra becomes an empty string, which the blank check below
            // skips.
            val stringExtra: String = if(intent==null) ""
            else intent?.getStringExtra(NOTIFICATION_ITEM)?:""
            if (stringExtra.trim().isNotEmpty()) {
                val item = GovCommon.convertJsonToObject(stringExtra, NotificationEntity::class.java)
                // A missing or non-numeric taskID gives a null id, for example "12" gives 12 and
                // "abc" gives null, and that null is still passed to newBundle.
                val id = item.mExtraData?.taskID?.toIntOrNull()
                replaceFragment(TaskDetailFragment().apply {
                    arguments = TaskDetailFragment.newBundle(id)
                }, false)
                // Posts 0 when the notification carries no ID.
                EventBus.getDefault().post(EventMarkNotifyAsView(item.notificationID?:0))
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    private fun getFragmentForOpen(bundle: Bundle?, fragmentForOpen: (fragment: Fragment) -> Unit) {

        var fm: Fragment
        StringUtility
            .with(bundle?.getString(FRAGMENT_NAME))
            .doIfPresent {
                // Fragment.instantiate builds the class from its name through its public
                // no-argument constructor and sets the ARGS bundle as its arguments.
                fm = Fragment.instantiate(applicationContext, it, getArgsForFragment(bundle))
                fragmentForOpen.invoke(fm)
            }
    }

    /**
     * Returns null when there is no bundle or no ARGS entry. Builder always stores one, falling
     * back to an empty Bundle.
     */
    internal fun getArgsForFragment(bundle: Bundle?): Bundle? {
        return bundle?.getBundle(ARGS)
    }

    override fun getPresenter(): AloneFragmentPresenter {
        return AloneFragmentPresenter()
    }

    /**
     * With addToBackStack false, Back cannot return to the replaced fragment. Any error here is
     * only printed.
     */
    fun replaceFragment(f: Fragment, addToBackStack:Boolean){
        try {
            fragment = f
            val transaction = supportFragmentManager
                .beginTransaction()
                .replace(R.id.frmContainer, f)
            if(addToBackStack){
                transaction.addToBackStack(null)
            }
            transaction.commitAllowingStateLoss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    /**
     * GovCommon sizes the status bar view first and the view is then tinted; the layout must
     * contain viewStatusBar.
     */
    fun setStatusBarColor(color: Int) {
        try {
            GovCommon.setFullStatusBar(this, findViewById(R.id.viewStatusBar))
            findViewById<View>(R.id.viewStatusBar).setBackgroundColor(color)
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Collects launch options. Each constructor sets exactly one of contextForOpen and
     * fragmentForOpen.
     */
    class Builder {
        private val contextForOpen: Context?
        private val fragmentForOpen: Fragment?
        private var params: Bundle? = null

        constructor(context: Context) {
            contextForOpen = context
            fragmentForOpen = null
        }

        /**
         * Starts as false for both constructors, because property initializers run in every
         * secondary constructor.
         */
        private var translucent = false

        constructor(fragment: Fragment) {
            fragmentForOpen = fragment
            contextForOpen = null
        }

        fun parameters(params: Bundle): Builder {
            this.params = params
            return this
        }

        fun setStatusTransluent(translucent:Boolean):Builder{
            this.translucent = translucent
            return this
        }

        /**
         * Launches through the context when one was given, otherwise through the fragment; any
         * failure is only printed.
         */
        fun start(fragmentClass: Class<out Fragment>) {
            try {
                val intent = createIntentForStart(fragmentClass)
                if(contextForOpen != null) (contextForOpen as Activity).startActivity(intent)
                else fragmentForOpen!!.startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        private fun createIntentForStart(fragmentClass: Class<out Fragment>): Intent {
            val intent = getIntent()
            intent.putExtra(FRAGMENT_NAME, fragmentClass.name)
            intent.putExtra(TRANSLUCENT, translucent)
            return intent
        }

        private fun getIntent(): Intent {
            var context:Context? = contextForOpen
            // Falls back to the fragment's context when the builder was made from a fragment.
            if(context == null) context = fragmentForOpen!!.context
            val intent = Intent(context, AloneFragmentActivity::class.java)
            // Puts an empty Bundle when no parameters were set, so ARGS is always present.
            intent.putExtra(ARGS, params?:Bundle())
            return intent
        }
    }
}
