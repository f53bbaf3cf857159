/*
 * Hosts the app's main screen. On setup it subscribes to EventBus, asks for notification
 * permission on Android 13 and later, and loads user info. It then places MainFragment under a
 * fixed tag and asks the presenter for priority settings and, when the stored NPS date is not
 * today, for the survey list. Delayed main-thread tasks then register the device and, when the
 * activity was launched from a push, open a task detail screen. The presenter answers through
 * showNPS, and the flags set when an update screen opens hold back the survey and ISMAC popups.
 */
package vn.cyretro.taskgov.ui.main

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.RequiresApi
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.gson.Gson
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import vn.cyretro.taskgov.R
import vn.cyretro.taskgov.base.activitites.AloneFragmentActivity
import vn.cyretro.taskgov.base.activitites.BaseActivity
import vn.cyretro.taskgov.business.ServiceBusiness
import vn.cyretro.taskgov.entity.CheckUpdateResponse
import vn.cyretro.taskgov.entity.NPSResponse
import vn.cyretro.taskgov.entity.notification.NotificationEntity
import vn.cyretro.taskgov.entity.task.param.CheckVersionParam
import vn.cyretro.taskgov.entity.task.param.GetLinkSurveyParam
import vn.cyretro.taskgov.events.EventMarkNotifyAsView
import vn.cyretro.taskgov.ui.checkupdate.CheckUpdateVersionActivity
import vn.cyretro.taskgov.ui.login.LoginModel
import vn.cyretro.taskgov.ui.main.add.maincontent.MainFragment
import vn.cyretro.taskgov.ui.nps.ISMACDialog
import vn.cyretro.taskgov.ui.nps.NPSActivity
import vn.cyretro.taskgov.ui.task.TaskDetailFragment
import vn.cyretro.taskgov.utils.GovCommon

class MainActivity : BaseActivity<IMainContract.IMainPresenter>(), IMainContract.IMainView {

    /**
     * Set when the update screen is launched; once true, it keeps showPopupNPS and showPopupISMAC
     * silent for the rest of this activity's life.
     */
    private var isShowCheckUpdate = false
    /**
     * Read by showPopupISMAC to hold back the ISMAC dialog.
     */
    private var isShowNPS = false

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    override fun getPresenter(): IMainContract.IMainPresenter {
        // Hands the activity's compositeDisposable to the presenter, so the presenter's
        // subscriptions are collected in the activity's container.
        return MainPresenter(this, disposable = compositeDisposable)
    }

    override fun initView() {
        try {
            // Registered first so that notification-viewed events are received; onDestroy
            // unregisters it, and the two calls must stay paired.
            EventBus.getDefault().register(this)
            // POST_NOTIFICATIONS exists only from API 33 (TIRAMISU), which is why
            // checkNotificationPermission is annotated to require it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                checkNotificationPermission()
            }
            ServiceBusiness.getUserInfo()
            GovCommon.setFullStatusBar(this, findViewById<View>(R.id.viewStatusBar))
            setStatusBarColor(true)

            // Khởi tạo MainFragment với tag để dễ dàng tìm kiếm sau này
            mNavigator.replaceFragment(
                R.id.flMainContainer,
                MainFragment(),
                addToBackStack = false,
                0,
                "MainFragment"
            )

            // Device registration runs 2.5 s after setup and the push handling below runs at 1.5
            // s; both run on the main thread, so their order follows the delays, not the code
            // order.
            Handler(Looper.getMainLooper()).postDelayed({
                LoginModel().checkRegisterDevice()
            }, 2500)
            Handler(Looper.getMainLooper()).postDelayed({
                // Xử lý intent từ notification
                processIntentFromPush()
            }, 1500)

            // Gọi hàm lấy danh sách độ ưu tiên
            mPresenter.getPriorityConfig()

            // Runs last; its survey result comes back asynchronously through showNPS.
            apiCheckShowPopup()
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Uses EventBus's default thread mode, so it runs on whichever thread posted the event; each
     * event marks one notification as viewed through the presenter.
     */
    @Subscribe
    fun onMarkNotificationAsViewed(event: EventMarkNotifyAsView) {
        try {
            mPresenter.updateNotificationIsViewed(event.notificationID)
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }


    /**
     * Hàm gọi api xử lý logic show popup nps
     */
    private fun apiCheckShowPopup() {
        try {
            // The survey list is requested only when the stored NPS date is missing or falls on
            // another day.
            if (noShowPopupNPSToday()) {
                val urlApi = GovCommon.getCacheUser()
                // Splitting on the double slash drops the scheme and keeps the rest as the survey
                // host; a string without it yields a single part, so urlSurvey becomes empty.
                val urls = "https://app.example".split("//")
                val urlSurvey = if (urls.size > 1) urls[1] else ""
                // The cached user's mobile and email go into the request together with the fixed
                // survey fields.
                mPresenter.getListSurvey(GetLinkSurveyParam(4, urlSurvey, "TASKGO", "", urlApi.mobile, urlApi.email))
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }


    /**
     * show dialog luôn nếu có phiên bản mới
     */
    private fun checkUpdateVersion() {
        try {
            val params = CheckVersionParam()
            val packageInfo = packageManager.getPackageInfo(packageName, 0)
            // versionName is parsed as a Double, so a name with two dots, such as 1.2.3, throws
            // NumberFormatException and the catch below skips the version check entirely.
            params.versionApp = packageInfo.versionName?.toDouble()
            params.platform = 1
            mPresenter.checkVersion(
                params
            ) {
                // Force update is tested first, so a response with both flags opens the screen in
                // forced mode; a null response or one with neither flag shows nothing.
                if (it?.isForceUpdateNewVersion == true) {
                    showDialogUpdate(it, true)
                } else if (it?.isUpdateNewVersion == true) {
                    showDialogUpdate(it, false)
                }
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Check đã nhấn NPS chưa
     */
    private fun noShowPopupNPSToday(): Boolean {
        try {
            // A null date means no NPS display was recorded, which counts as not shown today.
            val lastTime = GovCommon.isShowNPS()

            if (lastTime != null) {
                val currentTime = java.util.Calendar.getInstance()
                val lastTimeCalendar = java.util.Calendar.getInstance()
                lastTimeCalendar.time = lastTime

                // Compares day, month and year in the device's default time zone, so 23:50 and
                // 00:10 on the next day count as different days even though they are twenty
                // minutes apart.
                val isSameDay = (currentTime.get(java.util.Calendar.DATE) ==
                        lastTimeCalendar.get(java.util.Calendar.DATE)) &&
                        (currentTime.get(java.util.Calendar.MONTH) ==
                                lastTimeCalendar.get(java.util.Calendar.MONTH)) &&
                        (currentTime.get(java.util.Calendar.YEAR) ==
                                lastTimeCalendar.get(java.util.Calendar.YEAR))

                return !isSameDay
            }
            return true
        } catch (e: Exception) {
            // Any failure answers true, so the popup may show rather than stay hidden.
            e.printStackTrace()
            return true
        }
    }

    /**
     * Check đã hiện update phiên bản trong ngày chưa
     */
    private fun noShowPopupCheckUpdateToday(): Boolean {
        try {
            val lastTime = GovCommon.isShowCheckUpdate()

            if (lastTime != null) {
                val currentTime = java.util.Calendar.getInstance()
                val lastTimeCalendar = java.util.Calendar.getInstance()
                lastTimeCalendar.time = lastTime

                // Same calendar-day test as noShowPopupNPSToday, applied to the stored
                // update-dialog date.
                val isSameDay = (currentTime.get(java.util.Calendar.DATE) ==
                        lastTimeCalendar.get(java.util.Calendar.DATE)) &&
                        (currentTime.get(java.util.Calendar.MONTH) ==
                                lastTimeCalendar.get(java.util.Calendar.MONTH)) &&
                        (currentTime.get(java.util.Calendar.YEAR) ==
                                lastTimeCalendar.get(java.util.Calendar.YEAR))

                return !isSameDay
            }

            return true
        } catch (e: Exception) {
            e.printStackTrace()
            return true
        }
    }

    /**
     * Registered as a field initializer because registerForActivityResult must run before the
     * activity is started; the empty callback ignores whether the user granted the permission.
     */
    private val requestNotificationPermission = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { }

    @RequiresApi(Build.VERSION_CODES.TIRAMISU)
    fun checkNotificationPermission() {
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.POST_NOTIFICATIONS
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // When the system says a rationale should be shown, nothing is requested in this pass,
            // so the permission stays ungranted until a later call reaches the else branch.
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    this,
                    Manifest.permission.POST_NOTIFICATIONS
                )
            ) {
                // Có thể show Dialog/Thông báo giải thích lý do cần quyền
            } else {
                requestNotificationPermission.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
        }
    }


    /**
     * Lấy link NPS nếu show
     */
    override fun showNPS(url: NPSResponse?) {
        try {
            // Failures while opening the survey go to GovCommon.handleException instead of
            // escaping the view callback.
            showPopupNPS(url)
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }


    /**
     * Show dialog update version
     */
    private fun showDialogUpdate(res: CheckUpdateResponse, isForceUpdate: Boolean) {
        try {
            // Set before launching, so any survey or ISMAC popup that arrives afterwards is
            // suppressed.
            isShowCheckUpdate = true
            val intent = Intent(this, CheckUpdateVersionActivity::class.java)
            // The what's-new text and the force flag travel as extras under fixed keys.
            intent.putExtra("EXTRA_WHAT_NEWS", res.whatNew)
            intent.putExtra("EXTRA_FORCE_UPDATE", isForceUpdate)
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Check đã show popup ISMAC ngày hôm nay chưa
     */
    private fun noShowPopupISMAC(): Boolean {
        try {
            val lastTime = GovCommon.isShowISMAC()

            if (lastTime != null) {
                val currentTime = java.util.Calendar.getInstance()
                val lastTimeCalendar = java.util.Calendar.getInstance()
                lastTimeCalendar.time = lastTime

                // Same calendar-day test as the other two checks, reading the stored ISMAC date.
                val isSameDay = (currentTime.get(java.util.Calendar.DATE) ==
                        lastTimeCalendar.get(java.util.Calendar.DATE)) &&
                        (currentTime.get(java.util.Calendar.MONTH) ==
                                lastTimeCalendar.get(java.util.Calendar.MONTH)) &&
                        (currentTime.get(java.util.Calendar.YEAR) ==
                                lastTimeCalendar.get(java.util.Calendar.YEAR))

                return !isSameDay
            }

            return true
        } catch (e: Exception) {
            e.printStackTrace()
            return true
        }
    }

    /**
     * Hàm show popup ISMAC nếu được show
     */
    private fun showPopupISMAC() {
        // The ISMAC dialog yields to an update screen or survey already flagged in this activity.
        if (isShowCheckUpdate || isShowNPS) {
            return
        }
        ISMACDialog().show(supportFragmentManager)
    }

    /**
     * Show dialog NPS
     */
    private fun showPopupNPS(url: NPSResponse?) {
        // Opens the survey only when the response marks it to be shown and no update screen has
        // been launched; a null response shows nothing.
        if (!isShowCheckUpdate && url?.isShowSurvey == true) {
            val intent = Intent(this, NPSActivity::class.java)
            // The whole response is serialized with Gson and passed as a single string extra.
            intent.putExtra("EXTRA_URL_NPS", Gson().toJson(url))
            startActivity(intent)
        }
    }


    /**
     * Hàm xử lý intent khi mở ứng dụng từ notification
     */
    private fun processIntentFromPush() {
        try {
            // Kiểm tra có extra data từ notification không
            if (intent != null && intent.getBooleanExtra(
                    "FROM_PUSH",
                    false
                )
            ) {
                val dataJson =
                    this.intent.getStringExtra("PUSH_DATA_FROM_PUSH")
                // A null or empty payload skips both the navigation and the marking as viewed.
                if (!dataJson.isNullOrEmpty()) {
                    val notifyItem = GovCommon.convertJsonToObject(
                        dataJson,
                        NotificationEntity::class.java
                    )
                    navigateNotification(notifyItem)
                    // Without a notificationID the task screen still opens, but nothing is marked
                    // viewed or counted down.
                    notifyItem.notificationID?.let {
                        mPresenter.updateNotificationIsViewed(it)
                        // Sau 1.5s giảm số lượng thông báo
                        Handler(Looper.getMainLooper()).postDelayed({
                            // Runs 1.5 s after the mark-as-viewed request, on the main thread.
                            decreaseNotificationCount()
                        }, 1500)
                    }
                }
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Điều hướng theo notification khi click vào notification
     */
    private fun navigateNotification(notifyItem: NotificationEntity) {
        try {
            // Opens TaskDetailFragment in its own host activity; a taskID that is missing or not
            // an integer, such as "abc", is passed as null.
            AloneFragmentActivity
              .with(this)
              .parameters(
                  TaskDetailFragment.newBundle(
                      // Lấy taskID từ notification
                      notifyItem.mExtraData?.taskID?.toIntOrNull()
                  )
              )
              .start(TaskDetailFragment::class.java)
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Hàm giảm số lượng thông báo chưa đọc
     */
    private fun decreaseNotificationCount() {
        try {
            // The tag must match the one given to replaceFragment in initView; a missing fragment
            // or one of another type makes the cast null and skips the call.
            val mainFragment = supportFragmentManager.findFragmentByTag("MainFragment")
            (mainFragment as? MainFragment)?.decreaseNotificationCount()
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Thay đổi màu status bar
     */
    fun setStatusBarColor(isBlue: Boolean = true) {
        // true gives the primary blue bar with the default status-bar style; false switches to the
        // light style with a white bar.
        if (isBlue) {
            GovCommon.setFullStatusBar(this)
            findViewById<View>(R.id.viewStatusBar).setBackgroundColor(
                ContextCompat.getColor(
                    this,
                    R.color.blue_primary
                )
            )
        } else {
            GovCommon.setFullStatusBarLight(this)
            findViewById<View>(R.id.viewStatusBar).setBackgroundColor(
                ContextCompat.getColor(
                    this,
                    R.color.white
                )
            )
        }
    }

}
