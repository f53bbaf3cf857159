package vn.cyretro.taskgov.base.fragment

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import io.reactivex.disposables.CompositeDisposable
import java.util.concurrent.TimeUnit
import vn.cyretro.taskgov.base.activitites.BaseActivity
import vn.cyretro.taskgov.base.presenter.IBasePresenter
import vn.cyretro.taskgov.base.presenter.IBaseView
import vn.cyretro.taskgov.customview.bottomnavigation.ETabSelect

/**
 * Shows getLayoutId(), makes the presenter, then calls initView(view). Its host is always a
 * BaseActivity, which shows the loading dialog and the errors.
 */
abstract class BaseFragment<P : IBasePresenter> : Fragment(), IBaseView {
    lateinit var mPresenter: P

    @get:JvmName("mActivityValue")
    lateinit var mActivity: BaseActivity<*>

    @get:JvmName("compositeDisposableValue")
    val compositeDisposable = CompositeDisposable()

    /**
     * The bottom-bar tab this page belongs to, told to it again when the tab is tapped twice.
     */
    var tabToScroll: ETabSelect = ETabSelect.TASK_INDEX

    private val delayHandler = Handler(Looper.getMainLooper())

    abstract fun getLayoutId(): Int

    abstract fun initView(view: View)

    abstract fun getPresenter(): P

    fun getMActivity(): BaseActivity<*> = mActivity

    fun getCompositeDisposable(): CompositeDisposable = compositeDisposable

    fun setTypeTabToScroll(tab: ETabSelect): BaseFragment<*> {
        tabToScroll = tab
        return this
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mActivity = context as BaseActivity<*>
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mPresenter = getPresenter()
        initView(view)
    }

    override fun onDestroyView() {
        delayHandler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }

    override fun onDestroy() {
        compositeDisposable.clear()
        super.onDestroy()
    }

    override fun showDialogLoading() {
        mActivity.showDialogLoading()
    }

    override fun hideDialogLoading() {
        mActivity.hideDialogLoading()
    }

    override fun showToastError(error: String?) {
        mActivity.showToastError(error)
    }

    fun onBackPressed() {
        mActivity.onBackPressed()
    }

    fun setHideKeyBroadWhenTouchOutSiteEditText(hide: Boolean) {
        mActivity.setHideKeyBroadWhenTouchOutSiteEditText(hide)
    }

    fun subscribeWithDelay(delay: Long = 300, timeUnit: TimeUnit = TimeUnit.MILLISECONDS, action: () -> Unit) {
        delayHandler.postDelayed({ action() }, timeUnit.toMillis(delay))
    }
}
