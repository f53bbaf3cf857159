package vn.cyretro.taskgov.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import io.reactivex.disposables.CompositeDisposable
import vn.cyretro.taskgov.base.activitites.BaseActivity
import vn.cyretro.taskgov.base.presenter.IBaseView

/**
 * A bottom sheet showing getLayoutId(), opened fully expanded, then initView(rootView).
 */
abstract class BaseBottomSheetDialogFragment : BottomSheetDialogFragment(), IBaseView {
    lateinit var mActivity: BaseActivity<*>

    @get:JvmName("compositeDisposableValue")
    val compositeDisposable = CompositeDisposable()

    abstract fun getLayoutId(): Int

    abstract fun initView(rootView: View)

    fun getCompositeDisposable(): CompositeDisposable = compositeDisposable

    fun show(fragmentManager: FragmentManager) {
        show(fragmentManager, javaClass.simpleName)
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
        initView(view)
    }

    override fun onStart() {
        super.onStart()
        val sheet = (dialog as? BottomSheetDialog)
            ?.findViewById<FrameLayout>(com.google.android.material.R.id.design_bottom_sheet) ?: return
        BottomSheetBehavior.from(sheet).apply {
            state = BottomSheetBehavior.STATE_EXPANDED
            skipCollapsed = true
        }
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
