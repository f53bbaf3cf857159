package vn.cyretro.taskgov.base.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import io.reactivex.disposables.CompositeDisposable
import vn.cyretro.taskgov.base.activitites.BaseActivity
import vn.cyretro.taskgov.base.model.BaseModel
import vn.cyretro.taskgov.base.presenter.IBaseView
import vn.cyretro.taskgov.service.IApiService
import vn.cyretro.taskgov.service.ServiceRetrofit

/**
 * A dialog showing getLayoutId() at getLayoutWidth() x getLayoutHeight(), then initView(view).
 */
abstract class BaseDialogFragment : DialogFragment(), IBaseView {
    lateinit var mActivity: BaseActivity<*>

    @get:JvmName("compositeDisposableValue")
    val compositeDisposable = CompositeDisposable()

    val model = BaseModel()

    val apiService: IApiService
        get() = ServiceRetrofit.newInstance()

    abstract fun getLayoutId(): Int

    abstract fun initView(view: View)

    open fun getLayoutWidth(): Int = ViewGroup.LayoutParams.MATCH_PARENT

    open fun getLayoutHeight(): Int = ViewGroup.LayoutParams.WRAP_CONTENT

    /**
     * Runs before the layout is inflated.
     */
    open fun beforeCreateView() {
    }

    fun getCompositeDisposable(): CompositeDisposable = compositeDisposable

    fun show(fragmentManager: FragmentManager) {
        show(fragmentManager, javaClass.simpleName)
    }

    fun setCanceledOnTouchOutside(cancel: Boolean) {
        isCancelable = true
        dialog?.setCanceledOnTouchOutside(cancel)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mActivity = context as BaseActivity<*>
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        beforeCreateView()
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(getLayoutWidth(), getLayoutHeight())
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
}
