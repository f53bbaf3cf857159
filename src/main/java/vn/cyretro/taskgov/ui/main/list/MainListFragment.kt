/*
 * Hosts two tabs in a ViewPager, with the task list on page 0 and the approval list on page 1,
 * under a header that shows the cached user. initView runs displayUserInfo, initListener and
 * initViewPager in that order. The pager adapter only exists after initViewPager, so
 * updateOrganization depends on it. Tab clicks move the pager, and page changes restyle the tab
 * headers. The search icon opens the search screen for the page on screen. The fragment builds a
 * ListTaskPresenter, but its own list callbacks do nothing.
 */
package vn.cyretro.taskgov.ui.main.list

import android.annotation.SuppressLint
import android.view.View
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import java.util.ArrayList
import kotlinx.android.synthetic.main.fragment_main_list.*
import vn.cyretro.taskgov.R
import vn.cyretro.taskgov.base.PagerAdapter
import vn.cyretro.taskgov.base.activitites.AloneFragmentActivity
import vn.cyretro.taskgov.base.fragment.BaseFragment
import vn.cyretro.taskgov.entity.OrganizationEntity
import vn.cyretro.taskgov.entity.member.Member
import vn.cyretro.taskgov.entity.task.TaskDetailEntity
import vn.cyretro.taskgov.ui.main.add.organization.IOrganizationContract
import vn.cyretro.taskgov.ui.main.approval.ListApprovalFragment
import vn.cyretro.taskgov.ui.main.approval.ListApprovalSearchFragment
import vn.cyretro.taskgov.ui.main.personal.PersonalFragment
import vn.cyretro.taskgov.utils.GovCommon

class MainListFragment : BaseFragment<IListTaskContract.IListTaskPresenter>(),
    IListTaskContract.IListTaskView, IOrganizationContract.IOrganizationView {
    private val searchClickListener = View.OnClickListener {
        try {
            // The clicked view goes to disableView before a screen is opened.
            GovCommon.disableView(it)
            // Page 0 opens task search; any other page opens approval search.
            if(viewPager.currentItem == 0){
                //Danh sách công việc
                AloneFragmentActivity.with(this)
                    .start(ListTaskSearchFragment::class.java)
            } else{
                AloneFragmentActivity.with(this)
                    .start(ListApprovalSearchFragment::class.java)
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Tạo view pager
     */
    private fun initViewPager() {
        try {
            pagerAdapter = PagerAdapter(childFragmentManager)
            // The order of addFragment sets the page indexes that searchClickListener,
            // tabClickListener and updateOrganization rely on.
            pagerAdapter.addFragment(ListTaskFragment(), getString(R.string.task))
            pagerAdapter.addFragment(ListApprovalFragment(), getString(R.string.approve))

            viewPager.adapter = pagerAdapter
            viewPager.addOnPageChangeListener(pageChangeListener)
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Listen page change viewpager
     */
    private val pageChangeListener  = object : ViewPager.OnPageChangeListener{
        override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {
        }

        // The selected tab gets the selected drawable and full alpha, and the other tab gets the
        // primary blue colour at 0.5 alpha; any page other than 0 is styled as the approval tab.
        override fun onPageSelected(p0: Int) {
            try {
                if (p0 == 0) {
                    tvTabTask.setBackgroundResource(R.drawable.bg_tab_selected)
                    tvTabApproval.setBackgroundColor(ContextCompat.getColor(mActivity,R.color.blue_primary))
                    tvTabTask.alpha = 1f
                    tvTabApproval.alpha = 0.5f

                } else {
                    tvTabTask.setBackgroundColor(ContextCompat.getColor(mActivity,R.color.blue_primary))
                    tvTabApproval.setBackgroundResource(R.drawable.bg_tab_selected)
                    tvTabTask.alpha = 0.5f
                    tvTabApproval.alpha = 1f
                }
            } catch (e: Exception) {
                GovCommon.handleException(e)
            }
        }

        override fun onPageScrollStateChanged(p0: Int) {
        }

    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_main_list
    }

    override fun initView(view: View) {
        try {
            displayUserInfo()
            initListener()
            initViewPager()
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    private val tabClickListener = View.OnClickListener {
        GovCommon.disableView(it)
        // Only the two tab headers use this listener, so any id other than tvTabTask moves to page
        // 1.
        if (it.id == R.id.tvTabTask) {
            //Danh sách công việc
            viewPager.setCurrentItem(0)
        } else {
            //Danh sách phê duyệt
            viewPager.setCurrentItem(1)
        }
    }

    /**
     * Lắng nghe sự kiện
     */
    private fun initListener() {
        try {
            ivSearch.setOnClickListener(searchClickListener)
            lnUser.setOnClickListener {
                AloneFragmentActivity.with(this)
                    .start(PersonalFragment::class.java)
            }
            tvTabTask.setOnClickListener(tabClickListener)
            tvTabApproval.setOnClickListener(tabClickListener)
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Hiển thị thông tin user
     */
    @SuppressLint("SetTextI18n")
    private fun displayUserInfo() {
        try {
            // The user comes from the cache, and its userID feeds both the text avatar and its
            // colour before the avatar is set from the same id.
            val mUser = GovCommon.getCacheUser()
            tvName.text = mUser.fullName
            tvPosition.text = mUser.organizationUnitName

            ivAvatar
                .setTextAvatar(
                    mUser.userID,
                    GovCommon.getUserAvatarColor(Member(userID = mUser.userID), mActivity)
                )
                .setAvatarFromId(mUser.userID)
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * This is lateinit, so it can't be read before initViewPager runs. Reading it earlier throws
     * UninitializedPropertyAccessException, which the catch in updateOrganization passes to
     * handleException.
     */
    private lateinit var pagerAdapter: PagerAdapter
    /**
     * The position picks a fragment by its adapter index, 0 for ListTaskFragment and 1 for
     * ListApprovalFragment. Other positions do nothing. The casts only hold while initViewPager
     * adds the pages in this order.
     */
    fun updateOrganization(position: Int) {
        try {
            when (position) {
                0 -> (pagerAdapter.fragmentList[0] as ListTaskFragment).updateOrganization()
                1 -> (pagerAdapter.fragmentList[1] as ListApprovalFragment).updateOrganization()
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    override fun getPresenter(): IListTaskContract.IListTaskPresenter {
        // The presenter is given this fragment as its view and shares the base fragment's
        // compositeDisposable for its subscriptions.
        return ListTaskPresenter(this, compositeDisposable)
    }

    /**
     * Results are ignored here, because this fragment shows no task list of its own.
     */
    override fun successGetListTask(data: ArrayList<TaskDetailEntity>?, total: Int) {

    }

    override fun successGetListOrganization(data: ArrayList<OrganizationEntity>?) {

    }
}
