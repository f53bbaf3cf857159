/*
 * A dialog for picking one or several employees, shown as a tabbed pager whose first page is a
 * LeaderFragment seeded with a copy of the earlier selection. A pick made inside that page goes
 * straight to consumer and closes the dialog. In multi-select mode the accept button reads the
 * first page, plus a second organization page and a third group page when they exist. It merges
 * them by userID and either returns the result at once or, when groups are chosen, loads their
 * members from the API and passes those to callBackSelectGroup. The public vars must be set before
 * the view is built, since initView and initViewPager read them.
 */
package vn.cyretro.taskgov.customview.dialog

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import vn.cyretro.taskgov.R
import vn.cyretro.taskgov.base.ICallbackResponse
import vn.cyretro.taskgov.base.PagerAdapter
import vn.cyretro.taskgov.base.fragment.BaseDialogFragment
import vn.cyretro.taskgov.entity.login.User
import vn.cyretro.taskgov.entity.member.EmployeeEntity
import vn.cyretro.taskgov.entity.task.GroupEntity
import vn.cyretro.taskgov.entity.task.TaskDetailEntity
import vn.cyretro.taskgov.entity.task.param.GetEmployeesOfGroupParam
import vn.cyretro.taskgov.ui.main.add.executor.ExecutorFragment
import vn.cyretro.taskgov.ui.main.add.group.GroupFragment
import vn.cyretro.taskgov.ui.main.add.leader.LeaderFragment
import vn.cyretro.taskgov.ui.main.add.organization.OrganizationFragment
import vn.cyretro.taskgov.utils.GovCommon

/**
 * popup chọn người phụ trách
 */
class ChooseLeaderDialog(
    private val isChooseMulti: Boolean = false,
    private val listSelectedBefore: ArrayList<EmployeeEntity> = arrayListOf(),
    var consumer: ((ArrayList<EmployeeEntity>) -> Unit)? = null,
) :
    BaseDialogFragment() {

    private lateinit var pagerAdapter: PagerAdapter
    private var listEmployee:ArrayList<EmployeeEntity> = arrayListOf()
    var userLogin: User = GovCommon.cacheUser
    var isOnlySelectPersonWithListLocal = false
    var taskDetailEntity: TaskDetailEntity? = null
    var callBackSelectGroup:((ArrayList<EmployeeEntity>)->Unit)? = null
    /**
     * A shallow copy, so the leader page can change its own list without adding or removing items
     * in the caller's listSelectedBefore; the EmployeeEntity objects are still shared.
     */
    private var selectedListBeforeCopy:ArrayList<EmployeeEntity> = ArrayList(listSelectedBefore)
    override fun getLayoutId(): Int {
        return R.layout.dialog_choose_leader
    }

    override fun getLayoutWidth(): Int {
        // The dialog is the screen width minus the dimen_50 margin; onStart applies this value to
        // the window.
        return GovCommon.getScreenWidth(mActivity) - resources.getDimensionPixelOffset(R.dimen.dimen_50)
    }

    override fun initView(view: View) {
        try {
            initViewPager()
            // chọn nhiều nên hiển thị nút chấp nhận
            view.findViewById<AppCompatTextView>(R.id.btnAccept).isVisible = isChooseMulti
            view.findViewById<AppCompatImageView>(R.id.ivClose).setOnClickListener(closeClickListener)
            view.findViewById<AppCompatTextView>(R.id.btnAccept).setOnClickListener(acceptClickListener)
            // In local-only mode the indicator is white and both tab text colors are textBlack, so
            // selected and unselected tabs look the same.
            if (isOnlySelectPersonWithListLocal){
                view.findViewById<TabLayout>(R.id.tabLayout).setSelectedTabIndicatorColor(ContextCompat.getColor(mActivity, R.color.white))
                view.findViewById<TabLayout>(R.id.tabLayout).setTabTextColors(
                    ContextCompat.getColor(mActivity, R.color.textBlack),
                    ContextCompat.getColor(mActivity, R.color.textBlack)
                )
            }
        }catch (e:Exception){
            GovCommon.handleException(e)
        }
    }
    private val closeClickListener = View.OnClickListener {
        GovCommon.disableView(it)
        dismiss()
    }

    private val acceptClickListener = View.OnClickListener {
        try {
            // The page order must match initViewPager, because each page is cast by its index. The
            // organization and group pages are read only when the pager holds more than one or two
            // pages; otherwise their lists count as empty.
            val currentFragment = (pagerAdapter.fragmentList[0] as LeaderFragment)
            val listSelectedEmp = currentFragment.listSelected
            // nếu chọn người tham gia
            val currentFragmentOr = if (pagerAdapter.fragmentList.size>1) (pagerAdapter.fragmentList[1] as OrganizationFragment) else null
            val listEmployee = currentFragmentOr?.listEmployee ?: arrayListOf()

            // nếu chọn nhóm để thêm tham gia công việc
            val currentFragmentGroup = if (pagerAdapter.fragmentList.size>2) (pagerAdapter.fragmentList[2] as GroupFragment) else null
            val listSelectedGroup = currentFragmentGroup?.listSelected ?: arrayListOf()
            // The dialog stays open with an error toast only when all three sources are empty.
            if (listSelectedEmp.isNullOrEmpty() && listEmployee.isNullOrEmpty()&& listSelectedGroup.isNullOrEmpty()){
                showToastError(getString(R.string.please_select_at_least_coordinator))
            }else{
                val listResult = ArrayList<EmployeeEntity>()
                listResult.addAll(listSelectedEmp)
                // Merges by userID, so the leader picks win. For example, selected [1, 2] and
                // organization [2, 3] give [1, 2, 3].
                listEmployee.forEach { emp ->
                    // chỉ lấy người khác chưa có trong nhân viên trong toàn nhóm
                    if (listResult.all { it.userID != emp.userID }){
                        listResult.add(emp)
                    }
                }
                // Without groups the merged list is marked state = 1 and returned through
                // consumer. With groups, consumer is not called and the group lookup takes over.
                if (listSelectedGroup.isNullOrEmpty()){
                    listResult.forEach { it.state = 1 }
                    consumer?.invoke(listResult)
                    dismiss()
                }else{
                    getEmployeeFromGroupIDs(listResult,listSelectedGroup)
                }
            }
        }catch (e:Exception){
            GovCommon.handleException(e)
        }
    }

    private fun getEmployeeFromGroupIDs(listEmployee: ArrayList<EmployeeEntity>, listGroupEntity: ArrayList<GroupEntity>) {
        try {
            showDialogLoading()
            var groupIDs = ""
            // Join the groupIDs of the selected groups, separated by ';'
            listGroupEntity.forEach {
                // A null groupID is sent as 0. For example, groups 5, null and 7 build "5;0;7;",
                // and dropLast then strips the last separator to give "5;0;7". This is only called
                // with a non-empty group list, so there is always a separator to drop.
                groupIDs += "${it.groupID ?: 0};"
            }
            groupIDs =  groupIDs.dropLast(1)
            val getEmployeesOfGroupParam = GetEmployeesOfGroupParam(groupIDs)
            model.async(compositeDisposable = compositeDisposable,
                call = apiService.getEmployeesOfGroup(param = getEmployeesOfGroupParam),
                callback = object : ICallbackResponse<ArrayList<EmployeeEntity>?> {
                    // On error or failure only the loading dialog is hidden, so the user stays in
                    // the dialog and can retry.
                    override fun onError(throwable: Throwable) {
                        super.onError(throwable)
                        hideDialogLoading()
                    }

                    override fun onFail(error: String?) {
                        hideDialogLoading()
                    }

                    override fun onSuccess(data: ArrayList<EmployeeEntity>?) {
                        data?.let { listEmployee.addAll(it) }
                        // Only the fetched group members reach callBackSelectGroup; the merged
                        // list they are added to is not passed on. Null data still dismisses the
                        // dialog, but without invoking the callback.
                        data?.let { callBackSelectGroup?.invoke(it) }
                        hideDialogLoading()
                        // dismissAllowingStateLoss is used because the response can arrive after
                        // the host has saved its state, when plain dismiss would throw.
                        dismissAllowingStateLoss()
                    }
                })
        }catch (e:Exception){
            GovCommon.handleException(e)
        }
    }

    private fun initViewPager() {
        try {
            pagerAdapter = PagerAdapter(childFragmentManager)
            val idCurrentAdmin= taskDetailEntity?.assignerID
            // With no task detail, the assigner ID stays null and the task ID falls back to -1.
            val taskID = taskDetailEntity?.taskID?: -1
            // This lambda is the single-pick path: the chosen list replaces listEmployee, goes to
            // consumer, and the dialog closes without the accept button.
            val leaderFragment = LeaderFragment(isChooseMulti,idCurrentAdmin,taskID,selectedListBeforeCopy) {
                listEmployee = it
                consumer?.invoke(listEmployee)
                dismiss()
            }
            if (isOnlySelectPersonWithListLocal){
                leaderFragment.isUsingDataLocal = true
                // The logged-in user is removed from the local list. It stays null when
                // taskDetailEntity or combinationList is null.
                leaderFragment.dataLocal = taskDetailEntity?.combinationList?.filter { it.userID != userLogin.userID }?.toCollection(ArrayList())
            }
            pagerAdapter.addFragment(leaderFragment, getString(R.string.choose_host_name_title))

            requireView().findViewById<ViewPager>(R.id.vpData).adapter = pagerAdapter

            // Associate the TabLayout with the ViewPager
            requireView().findViewById<TabLayout>(R.id.tabLayout)
                .setupWithViewPager(requireView().findViewById<ViewPager>(R.id.vpData))
        }catch (e:Exception){
            GovCommon.handleException(e)
        }
    }


    override fun onStart() {
        super.onStart()
        try {
            if (dialog != null) {
                // The size is applied here, after super.onStart, once the dialog window exists.
                // The height is fixed at half the screen.
                dialog?.window?.setLayout(getLayoutWidth(), GovCommon.getScreenHeight(mActivity) / 2)
            }
        }catch (e:Exception){
            GovCommon.handleException(e)
        }

    }
}
