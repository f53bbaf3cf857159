/*
 * Shows a dialog where the user picks employees from up to three tabs in a ViewPager: employees,
 * organization and groups. In single-pick mode a tab reports its pick to the dialog, which passes
 * it to consumer and closes. In multi-pick mode the accept button gathers each tab's selection and
 * merges them. If any group was picked, the dialog first fetches that group's members from the API
 * and hands the combined list to callBackSelectGroup instead of consumer. initView builds the
 * pager, and onStart sizes the window.
 */
package vn.cyretro.taskgov.customview.dialog

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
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
import vn.cyretro.taskgov.ui.main.add.organization.OrganizationFragment
import vn.cyretro.taskgov.utils.GovCommon

/**
 * isGroupTab left null is resolved in initViewPager. listSelectedBefore seeds the preselection of
 * the executor and group tabs. The caller reads results through consumer or callBackSelectGroup.
 */
class ChooseEmployeeDialog(
    var isGroupTab: Boolean? = null,
    private val isChooseMulti: Boolean = false,
    private val listSelectedBefore: ArrayList<EmployeeEntity> = arrayListOf(),
    var consumer: ((ArrayList<EmployeeEntity>) -> Unit)? = null
) :
    BaseDialogFragment() {
    private lateinit var pagerAdapter: PagerAdapter
    var taskDetailEntity: TaskDetailEntity? = null
    /**
     * Holds the last list a tab reported through its pick callback. The accept listener uses its
     * own local list of the same name.
     */
    private var listEmployee = arrayListOf<EmployeeEntity>()
    var isOnlySelectPersonWithListLocal: Boolean = false
    var callBackSelectGroup: ((ArrayList<EmployeeEntity>) -> Unit)? = null
    /**
     * Read from the cache once, when the dialog is constructed. Local mode uses it to leave the
     * logged-in user out of the choices.
     */
    var userLogin: User = GovCommon.getCacheUser()


    /**
     * The tabs get a new list object holding the same entries, so adding to or removing from it
     * leaves listSelectedBefore unchanged.
     */
    private var selectedListBeforeCopy = arrayListOf<EmployeeEntity>().apply {
        addAll(listSelectedBefore)
    }

    private fun initViewPager() {
        try {
            // With no explicit choice, the group tab shows only in multi-pick mode.
            if (isGroupTab == null) {
                isGroupTab = isChooseMulti
            }
            pagerAdapter = PagerAdapter(childFragmentManager)
            // Without task details the task id passed is -1. The callback is the single-pick path:
            // it stores the list, hands it to consumer and closes the dialog.
            pagerAdapter.addFragment(ExecutorFragment(isChooseMulti, taskDetailEntity?.assignerID, taskDetailEntity?.taskID ?:-1, selectedListBeforeCopy) { list ->
                listEmployee = list
                consumer?.invoke(listEmployee)
                dismiss()
            }.apply {
                // In local mode dataLocal is null when there are no task details or no
                // combinationList.
                if (isOnlySelectPersonWithListLocal) {
                    this.isUsingDataLocal = true
                    // Only the coordinators other than the logged-in user can be picked
                    this.dataLocal =
                        taskDetailEntity?.combinationList?.filter { it.userID != userLogin.userID } as? ArrayList<EmployeeEntity>
                }

            }, getString(if (isOnlySelectPersonWithListLocal) R.string.coordinator_title else R.string.employee))

            // Local mode leaves out the organization tab, so only the employee tab and possibly
            // the group tab remain.
            if (!isOnlySelectPersonWithListLocal) {
                pagerAdapter.addFragment(OrganizationFragment(isChooseMulti, taskDetailEntity?.assignerID) { list ->
                    listEmployee = list
                    consumer?.invoke(listEmployee)
                    dismiss()
                }, getString(R.string.organization))
            }
            if (isGroupTab == true) {
                pagerAdapter.addFragment(GroupFragment(selectedListBeforeCopy), getString(R.string.group_title))
            }

            // The adapter is set before setupWithViewPager so the TabLayout can take its tab
            // titles from the adapter.
            requireView().findViewById<ViewPager>(R.id.vpData).adapter = pagerAdapter
            requireView().findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(requireView().findViewById<ViewPager>(R.id.vpData))

        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }


    override fun getLayoutId(): Int {
        return R.layout.dialog_choose_employee
    }

    override fun getLayoutWidth(): Int {
        return GovCommon.getScreenWidth(
            mActivity
        ) - resources.getDimensionPixelOffset(R.dimen.dimen_50)
    }

    override fun initView(view: View) {
        try {
            initViewPager()
            // The accept button is hidden in single-pick mode, because there each tab's callback
            // completes the choice itself.
            requireView().findViewById<AppCompatTextView>(R.id.btnAccept).visibility = if (isChooseMulti) View.VISIBLE else View.GONE
            requireView().findViewById<AppCompatImageView>(R.id.ivClose).setOnClickListener(closeClickListener)
            requireView().findViewById<AppCompatTextView>(R.id.btnAccept).setOnClickListener(acceptClickListener)
            // The indicator and both text colors are set so that selected and unselected tabs look
            // alike.
            if (isOnlySelectPersonWithListLocal) {
                requireView().findViewById<TabLayout>(R.id.tabLayout)
                    .setSelectedTabIndicatorColor(ContextCompat.getColor(mActivity, R.color.white))
                requireView().findViewById<TabLayout>(R.id.tabLayout)
                    .setTabTextColors(
                        ContextCompat.getColor(mActivity, R.color.textBlack),
                        ContextCompat.getColor(mActivity, R.color.textBlack)
                    )
            }

        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    override fun onStart() {
        super.onStart()
        try {
            // Sized in onStart because the dialog window is available there. The height is the
            // screen height minus avatar_medium.
            dialog?.window?.setLayout(
                getLayoutWidth(),
                ((GovCommon.getScreenHeight(mActivity)) - (resources.getDimensionPixelOffset(R.dimen.avatar_medium))))
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    private val closeClickListener = View.OnClickListener { view ->
        GovCommon.disableView(view)
        dismiss()
    }

    private val acceptClickListener = View.OnClickListener { view ->
        try {
            // The employees tab comes first; the organization and group tabs are taken by their
            // type, as either may be missing. Tabs that were not added are treated as empty selections.
            val executorFragment = pagerAdapter.fragmentList[0]
            // initViewPager always adds ExecutorFragment first. If the cast ever fails, the outer
            // catch handles it and the dialog stays open.
            val listSelected: ArrayList<EmployeeEntity> = (executorFragment as ExecutorFragment).listSelected
            val organizationFragment = pagerAdapter.fragmentList.filterIsInstance<OrganizationFragment>().firstOrNull()
            val listEmployee: ArrayList<EmployeeEntity> = if (organizationFragment != null) organizationFragment.listEmployee else arrayListOf()
            val groupFragment = pagerAdapter.fragmentList.filterIsInstance<GroupFragment>().firstOrNull()
            val selectedGroups: ArrayList<GroupEntity> = if (groupFragment != null) groupFragment.listSelected else arrayListOf()

            // Merge the selected employees with the organization ones, skipping duplicate users
            val listTemp = arrayListOf<EmployeeEntity>()
            listTemp.addAll(listSelected)
            listEmployee.forEach {
                // The check runs only on organization entries. For example, selected users 1 and 2
                // merged with organization users 2 and 3 give 1, 2, 3. Duplicates already inside
                // listSelected are kept.
                if (!listTemp.any{ employee-> employee.userID == it.userID}) {
                    listTemp.add(it)
                }
            }

            // With no group picked, every merged entry gets state 1 and the merged list goes to
            // consumer. With a group picked, the merged entries plus the fetched group members
            // reach callBackSelectGroup, and consumer is not called.
            if (selectedGroups.isNullOrEmpty()) {
                listTemp.forEach {
                    // This sets state on the entry objects themselves, which the tab fragments may
                    // also hold.
                    it.state = 1
                }
                consumer?.invoke(listTemp)
                dismiss()
            } else {

                selectedGroups.let {
                    // The request runs asynchronously, so the dialog stays open behind the loading
                    // indicator until a callback arrives.
                    getEmployeeFromGroupIDs(listTemp, it)
                }
            }


        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }


    private fun getEmployeeFromGroupIDs(
        employeeList: ArrayList<EmployeeEntity>,
        listGroupEntity: ArrayList<GroupEntity>
    ) {
        try {
            showDialogLoading()
            val groupIDs = StringBuilder()
            listGroupEntity.forEach {
                // A null groupID is sent as 0, and each id is followed by ';'. Groups 5, null, 7
                // give "5;0;7;", trimmed below to "5;0;7". selectedGroups is non-empty here, so
                // dropLast only removes a separator.
                groupIDs.append("${it.groupID ?: 0};")
            }

            // Group IDs are sent as a ';'-separated list without the trailing separator
            val params = GetEmployeesOfGroupParam(groupIDs.toString().dropLast(1))
            // The request is tied to compositeDisposable, so its lifetime follows that container
            // and not this call.
            model.async(compositeDisposable, apiService.getEmployeesOfGroup(params), object : ICallbackResponse<ArrayList<EmployeeEntity>> {
                override fun onSuccess(response: ArrayList<EmployeeEntity>?) {
                    if (response != null) {
                        // Group members are appended without the userID check used for the merge.
                        // A user who is both picked and in a group appears twice.
                        employeeList.addAll(response)
                    }
                    // A null response skips callBackSelectGroup, but the dialog is still dismissed
                    // below with nothing reported.
                    response?.let { callBackSelectGroup?.invoke(employeeList) }
                    hideDialogLoading()

                    // dismissAllowingStateLoss allows the dialog to be dismissed even if the
                    // response arrives after the host has saved its state.
                    dismissAllowingStateLoss()
                }

                // On failure or error the dialog only hides the loading indicator and stays open,
                // so the user can press accept again.
                override fun onFail(error: String?) {
                    hideDialogLoading()
                }

                override fun onError(throwable: Throwable) {
                    super.onError(throwable)
                    hideDialogLoading()
                }
            })
        } catch (e: java.lang.Exception) {
            GovCommon.handleException(e)
        }
    }

}
