/*
 * Shows an organization tree one level at a time and lets the user pick employees from it. Units
 * arrive in successGetListOrganization and are kept in listDataOriginal. Each navigation step
 * rebuilds listCurrentOrganization as one head unit followed by its direct children. Clicks on
 * people update the parallel lists listEmployee and listSelected, and the codes in listSelected
 * drive every unit's selected flag. Typing in the search box swaps the adapter to a flat match
 * over all units, and clearing the box restores the current level.
 */
package vn.cyretro.taskgov.ui.main.add.organization

import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.drakeet.multitype.MultiTypeAdapter

import java.util.ArrayList
import java.util.Locale

import kotlinx.android.synthetic.main.fragment_organization.*

import vn.cyretro.taskgov.R
import vn.cyretro.taskgov.base.fragment.BaseFragment
import vn.cyretro.taskgov.customview.layout.TouchLayout
import vn.cyretro.taskgov.entity.OrganizationEntity
import vn.cyretro.taskgov.entity.member.EmployeeEntity
import vn.cyretro.taskgov.utils.GovCommon
import vn.cyretro.taskgov.utils.StringUtility
import vn.cyretro.taskgov.viewholder.OrganizationEmployeeViewHolder

/**
 * isChooseMulti decides whether a selection is handed to consumer at once, and assignerID decides
 * which presenter query fills the tree.
 */
class OrganizationFragment(
    private var isChooseMulti: Boolean = false, val assignerID : String? = null,
    var consumer: ((ArrayList<EmployeeEntity>) -> Unit)? = null
) :
    BaseFragment<IOrganizationContract.IOrganizationPresenter>(), IOrganizationContract.IOrganizationView {
    private lateinit var organizationViewHolder: OrganizationEmployeeViewHolder
    private val adapter = MultiTypeAdapter()
    /**
     * Picked employees, kept in step with listSelected: entry i here belongs with entry i there,
     * which is why a removal uses the same index in both lists.
     */
    val listEmployee = arrayListOf<EmployeeEntity>()

    //danh sách cây cơ cấu tổ chức (không thay đổi)
    private var listDataOriginal = arrayListOf<OrganizationEntity>()

    //dang sách cơ cấu tổ chức được hiển thị
    private var listCurrentOrganization = arrayListOf<OrganizationEntity>()
    /**
     * mISACode values of the picked people; each rebuild of a level sets every shown unit's
     * selected flag from membership in this list.
     */
    private var listSelected = arrayListOf<String>()

    private val itemListener = object : OrganizationEmployeeViewHolder.ItemListener {
        override fun onClickItem(entity: OrganizationEntity) {
            try {
                // khi chọn người
                if (entity.userID != null) {
                    // bỏ người này khỏi danh sách nếu đã được chọn trước đó
                    if (listEmployee.isNotEmpty()) {
                        // Any earlier entry for this userID is dropped first, so selecting someone
                        // again never duplicates them, and a deselect (selected false) leaves them
                        // out.
                        for (i in listEmployee.indices.reversed()) {
                            if (listEmployee[i].userID == entity.userID) {
                                listEmployee.removeAt(i)
                                listSelected.removeAt(i)
                                break
                            }
                        }
                    }

                    // thêm listEmployee
                    if (entity.selected) {
                        // A null code is stored as an empty string so that both lists still grow
                        // together.
                        listSelected.add(entity.mISACode ?: "")
                        listEmployee.add(
                            EmployeeEntity(
                                entity.userID ?: "",
                                entity.fullName ?: "",
                                organizationUnitName = entity.organizationUnitName,
                                jobTitleID = entity.jobTitleID,
                                jobTitleName = entity.jobTitleName
                            )
                        )

                        // In single-choice mode each selection is delivered at once; in
                        // multi-choice mode nothing is sent from here.
                        if (!isChooseMulti) {
                            consumer?.invoke(listEmployee)
                        }
                    }
                    // Passes the view holder the same list object, so it also sees later additions
                    // and removals.
                    organizationViewHolder.listCodeSelected = listSelected
                }
            } catch (e: Exception) {
                GovCommon.handleException(e)

            }
        }

        override fun onBackParent(entity: OrganizationEntity) {
            try {
                // Looks for the unit whose id equals this entity's parentID; the return inside the
                // inline forEach leaves onBackParent at the first match, and if nothing matches
                // the shown level stays as it is.
                listDataOriginal.forEach {
                    if (it.organizationUnitID == entity.parentID)
                    {

                        listCurrentOrganization =
                            getListCurrentOrganization(listDataOriginal, it)

                        adapter.items = listCurrentOrganization
                        adapter.notifyDataSetChanged()
                        return

                    }
                }
            } catch (e: Exception) {
                GovCommon.handleException(e)
            }
        }

        override fun onGoToChild(entity: OrganizationEntity) {
            try {
                listCurrentOrganization = getListCurrentOrganization(listDataOriginal, entity)

                adapter.items = listCurrentOrganization
                adapter.notifyDataSetChanged()
            } catch (e: Exception) {
                GovCommon.handleException(e)

            }
        }
    }

    // lấy ra cây cơ cấu tổ chức
    private fun getListCurrentOrganization(
        listAllOrganization: ArrayList<OrganizationEntity>,
        organizationCheck: OrganizationEntity
    ): ArrayList<OrganizationEntity> {
        // A unit with isParent false is shown under its parent; otherwise the unit itself heads
        // the level. Example: unit B with parentID A and isParent false gives [A, then every unit
        // whose parentID is A, B among them]. If no head unit is found, the whole flat list is
        // shown instead.
        val list = arrayListOf<OrganizationEntity>()
        try {
            if (!organizationCheck.isParent) {
                for (i in listAllOrganization) {
                    if (i.organizationUnitID == organizationCheck.parentID) {
                        i.selected = listSelected.contains(i.mISACode)
                        list.add(i)
                        break
                    }
                }
            } else {
                organizationCheck.selected = listSelected.contains(organizationCheck.mISACode)
                list.add(organizationCheck)
            }

            if (list.isEmpty()) list.addAll(listAllOrganization)
            else list.addAll(getAllChild(list[0], listAllOrganization))
        } catch (e: Exception) {
            GovCommon.handleException(e)

        }
        return list
    }

    /**
     * Uses the search field's window token, so it hides the keyboard opened for that field.
     */
    private fun hideKeyboard() {
        val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(searchView.etSearch.windowToken, 0)
    }

    //lấy ra con
    private fun getAllChild(
        parent: OrganizationEntity,
        listAllOrganization: ArrayList<OrganizationEntity>
    ): ArrayList<OrganizationEntity> {
        // One linear pass over all units that collects only direct children, not grandchildren,
        // and refreshes their selected flags on the shared entity objects.
        val list = arrayListOf<OrganizationEntity>()
        try {
            listAllOrganization.forEach {
                if (it.parentID == parent.organizationUnitID) {
                    it.selected = listSelected.contains(it.mISACode)
                    list.add(it)
                }
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)

        }

        return list
    }


    private fun initSearchView() {
        try {
            searchView.setHint(R.string.organization_search)
            searchView.setTimeSearchDelay(250)
            searchView.setOnTextChangeConsumer {
                // Empty or null text leaves search mode and puts back the level shown before the
                // search, because processSearch never changes listCurrentOrganization.
                if (StringUtility.isNullOrEmpty(it)) {
                    organizationViewHolder.searchMode = false
                    adapter.items = listCurrentOrganization
                    adapter.notifyDataSetChanged()
                } else processSearch()
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)

        }
    }

    //xử lý tìm kiếm cja năng
    private fun processSearch() {
        try {
            // Searches every unit regardless of its level and reads the query from etSearch. Both
            // sides are lowercased with the default locale and passed through stripAcents before a
            // substring test.
            val list = arrayListOf<OrganizationEntity>()
            listDataOriginal.forEach {
                if (GovCommon.stripAcents(it.organizationUnitName?.lowercase(Locale.getDefault()))!!.contains(
                        GovCommon.stripAcents(searchView.etSearch.text.toString().lowercase(Locale.getDefault()))!!
                    )
                ) list.add(it)
            }
            // searchMode stays true until the text is cleared in initSearchView.
            organizationViewHolder.searchMode = true
            adapter.items = list
            adapter.notifyDataSetChanged()
        } catch (e: Exception) {
            GovCommon.handleException(e)

        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_organization
    }

    override fun initView(view: View) {
        try {
            view?.apply {
                // thiết lập listener cho ô tìm kiếm
                searchView.setHint(R.string.organization_search)
                searchView.etSearch.onFocusChangeListener =
                    View.OnFocusChangeListener { _, hasFocus ->
                        if (!hasFocus) {
                            hideKeyboard()
                        }
                    }

                // Any touch inside the root moves focus to the root, which takes focus from the
                // search field and so hides the keyboard; returning false lets the touch still
                // reach the children.
                lnRootView.setOnInterceptTouchEventListener(object :
                    TouchLayout.OnInterceptTouchEventListener {
                    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
                        lnRootView.requestFocus()
                        return false
                    }
                })

                initSearchView()
                // thiết lập listener cho adapter
                rcvData.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
                // The view holder gets listDataOriginal itself, empty at this point and filled in
                // place later by successGetListOrganization, so it sees the loaded units without
                // being handed a new reference.
                organizationViewHolder =
                    OrganizationEmployeeViewHolder(
                        mActivity,
                        listDataOriginal,
                        isChooseMulti,
                        itemListener
                    )
                adapter.register(OrganizationEntity::class.java, organizationViewHolder)
                rcvData.adapter = adapter
                adapter.items = listCurrentOrganization

                adapter.notifyDataSetChanged()
                // With an assigner id, the units that assigner may hand work to; without one, all
                // units.
                assignerID?.let { mPresenter.getOrganizationPermission(it) } ?: mPresenter.getAllOrganization()
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    override fun getPresenter(): IOrganizationContract.IOrganizationPresenter {
        return OrganizationPresenter(
            this,
            compositeDisposable
        )
    }

    override fun successGetListOrganization(data: ArrayList<OrganizationEntity>?) {
        try {
            // The loading shimmer is hidden for every result, including null or empty data.
            frmShimmer.visibility = View.GONE
            if (data != null && data.isNotEmpty()) {
                // Units are appended, not replaced, so a second call would add to the earlier
                // ones; the first unit in the data becomes the starting point of the tree.
                listDataOriginal.addAll(data)
                listCurrentOrganization =
                    getListCurrentOrganization(listDataOriginal, listDataOriginal[0])

                adapter.items = listCurrentOrganization
                adapter.notifyDataSetChanged()
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }


}
