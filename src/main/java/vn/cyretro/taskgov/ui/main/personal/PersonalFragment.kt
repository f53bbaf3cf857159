/*
 * Personal (account) screen. It shows the cached user's name, unit and avatar, and lists the
 * PersonalItemEnum rows in a RecyclerView. Row clicks go through itemListener to a logout
 * confirmation, a store rating page or the product info screen. Logout unregisters the device,
 * resets preferences while keeping the two saved credential entries, and returns to LoginActivity.
 * initView must run before any rows can be clicked, because it registers the binder that carries
 * the listener.
 */
package vn.cyretro.taskgov.ui.main.personal

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.drakeet.multitype.MultiTypeAdapter
import kotlinx.android.synthetic.main.fragment_personal.*
import vn.cyretro.taskgov.R
import vn.cyretro.taskgov.base.fragment.BaseFragment
import vn.cyretro.taskgov.customview.dialog.DialogMessage
import vn.cyretro.taskgov.entity.member.Member
import vn.cyretro.taskgov.enums.PersonalItemEnum
import vn.cyretro.taskgov.ui.login.LoginActivity
import vn.cyretro.taskgov.ui.login.LoginModel
import vn.cyretro.taskgov.ui.main.personal.IPersonalContract.IPersonalPresenter
import vn.cyretro.taskgov.ui.main.personal.product.ProductInfoActivity
import vn.cyretro.taskgov.utils.GovCommon
import vn.cyretro.taskgov.utils.PreferenceHelper
import vn.cyretro.taskgov.viewholder.PersonalViewHolder

class PersonalFragment : BaseFragment<IPersonalPresenter>(), IPersonalContract.IPersonalView {
    private val adapter = MultiTypeAdapter()
    private var screenName: String = ""
    /**
     * This one listener is shared by every row's view holder. Any enum value other than the three
     * handled here does nothing when clicked.
     */
    private val itemListener = object : PersonalViewHolder.ItemListener {
        override fun onClick(item: PersonalItemEnum) {
            try {
                when (item) {
                    PersonalItemEnum.LOGOUT -> {
                        showLogoutConfirm()
                    }
                    PersonalItemEnum.RATE_APP -> {
                        rateApp()
                    }
                    PersonalItemEnum.APP_INFO -> {
                        mActivity.mNavigator.startActivity(ProductInfoActivity::class.java)
                    }
                    else -> {
                    }
                }
            } catch (e: Exception) {
                GovCommon.handleException(e)
            }
        }
    }

    companion object {
        fun newInstance(screenName: String): PersonalFragment {
            val fragment = PersonalFragment()
            fragment.screenName = screenName
            return fragment
        }
    }

    private fun displayUserInfo() {
        try {
            val cacheUser = GovCommon.cacheUser
            tvName.text = cacheUser.fullName
            tvPosition.text = cacheUser.organizationUnitName
            // setTextAvatar returns the object that setAvatarFromId is chained on. The coloured
            // text avatar is set first and the image lookup by user ID second. The colour comes
            // from a Member that holds only the userID.
            ivAvatar.setTextAvatar(
                cacheUser.userID,
                GovCommon.getUserAvatarColor(Member(userID = cacheUser.userID), mActivity)
            ).setAvatarFromId(cacheUser.userID)
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    private fun rateApp() {
        try {
            val appPackageName: String = "vn.cyretro.taskgov"
            try {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=$appPackageName")
                    )
                )
            } catch (anfe: ActivityNotFoundException) {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=$appPackageName")
                    )
                )
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    private fun showLogoutConfirm() {
        try {
            // The same confirmation text is passed to newInstance and then assigned to message
            // again.
            val dialogLogout = DialogMessage.newInstance("", getString(R.string.are_you_sure_log_out))
            dialogLogout.message = getString(R.string.are_you_sure_log_out)
            dialogLogout.onClickAccept = object : DialogMessage.OnClickAccept {
                override fun onClickAccept() {
                    // Preferences are only cleared inside the unregister callback. The success
                    // flag is not checked, so the local logout goes ahead whatever the server
                    // returns.
                    LoginModel().unRegisterDevice { success ->
                        // Keep the saved login credentials across the preference reset
                        val cacheMisaID = PreferenceHelper.instance.get("CACHE_MISA_ID", String::class.java) ?: ""
                        // A missing entry becomes an empty string, and that empty string is
                        // written back after the clear.
                        val cachePassword = PreferenceHelper.instance.get("CACHE_PASSWORD", String::class.java) ?: ""
                        PreferenceHelper.instance.clear()
                        PreferenceHelper.instance.put("CACHE_MISA_ID", cacheMisaID)
                        PreferenceHelper.instance.put("CACHE_PASSWORD", cachePassword)
                        mActivity.mNavigator.startActivityAtRoot(LoginActivity::class.java)
                    }

                }
            }
            dialogLogout.show(mActivity.supportFragmentManager, "dialogLogout")
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_personal
    }

    override fun initView(view: View) {
        try {
            displayUserInfo()
            rcvData.layoutManager = LinearLayoutManager(mActivity)
            // The binder must be registered before items are set, so the adapter can map each
            // PersonalItemEnum row to PersonalViewHolder.
            adapter.register(PersonalItemEnum::class.java, PersonalViewHolder(itemListener))
            adapter.items = PersonalItemEnum.getListItem()
            rcvData.adapter = adapter
            rlBack.setOnClickListener {
                mActivity.onBackPressed()
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * The presenter shares the fragment's compositeDisposable, so its subscriptions are disposed
     * together with the fragment's.
     */
    override fun getPresenter(): IPersonalPresenter {
        return PersonalPresenter(this, compositeDisposable)
    }
}
