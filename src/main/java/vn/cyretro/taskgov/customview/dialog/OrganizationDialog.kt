/*
 * Shows a dialog for picking an organization from a hierarchy loaded by OrganizationPresenter, or
 * for finding one by name. The presenter's successGetListOrganization callback stores the flat
 * list, picks the current organization and builds the visible page: one organization followed by
 * its direct children. The view holder's callbacks move that page down or up a level, or pass the
 * tapped entity to consumer and dismiss. Typing replaces the page with name matches from the whole
 * list, and clearing the text restores the page.
 */
package vn.cyretro.taskgov.customview.dialog

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.drakeet.multitype.MultiTypeAdapter
import io.reactivex.disposables.CompositeDisposable
import kotlinx.android.synthetic.main.dialog_organization.*
import vn.cyretro.taskgov.R
import vn.cyretro.taskgov.base.fragment.BaseDialogFragment
import vn.cyretro.taskgov.entity.OrganizationEntity
import vn.cyretro.taskgov.ui.main.add.organization.IOrganizationContract
import vn.cyretro.taskgov.ui.main.add.organization.OrganizationPresenter
import vn.cyretro.taskgov.utils.GovCommon
import vn.cyretro.taskgov.utils.StringUtility
import vn.cyretro.taskgov.viewholder.OrganizationViewHolder
import java.util.Locale

/**
 * currentOrganization picks the starting page and decides which entries get selected = true;
 * consumer receives the tapped entity just before dismissal.
 */
class OrganizationDialog(currentOrganization: OrganizationEntity? = null, var consumer: ((OrganizationEntity) -> Unit)? = null) :
    BaseDialogFragment(), IOrganizationContract.IOrganizationView {

    private var adapter: MultiTypeAdapter = MultiTypeAdapter()
    /**
     * Flat list of every organization from the presenter. It is replaced as a whole on load, so
     * the view holder, which got the old reference, must be handed the new one.
     */
    private var listDataOriginal: ArrayList<OrganizationEntity> = ArrayList()
    /**
     * The page shown when not searching. Each navigation rebuilds it, and clearing the search text
     * restores it.
     */
    private var listCurrentOrganization: ArrayList<OrganizationEntity> = ArrayList()
    private var currentOrganization: OrganizationEntity? = currentOrganization
    private lateinit var organizationViewHolder: OrganizationViewHolder
    /**
     * Handed to the presenter at construction and disposed in onDestroy.
     */
    val disposable = CompositeDisposable()
    private val organizationPresenter: OrganizationPresenter = OrganizationPresenter(this, disposable)
    override fun getLayoutId(): Int {
        return R.layout.dialog_organization
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getLayoutWidth(): Int {
        // Screen width minus the avatar_medium dimension; onStart reuses it for the window width.
        return GovCommon.getScreenWidth(mActivity) - resources.getDimensionPixelOffset(R.dimen.avatar_medium)
    }

    override fun initView(view: View) {
        try {
            initSearchView()
            rcvData.apply {
                layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
                // The holder gets the still-empty listDataOriginal here;
                // successGetListOrganization passes the loaded list later through
                // setListAllOrganization.
                organizationViewHolder = OrganizationViewHolder(mActivity, listDataOriginal, itemListener)
                this@OrganizationDialog.adapter.register(organizationViewHolder)
                adapter = this@OrganizationDialog.adapter
                // Empty at this point; the page is filled only once the load callback runs.
                this@OrganizationDialog.adapter.items = listCurrentOrganization
                this@OrganizationDialog.adapter.notifyDataSetChanged()
            }
            ivClose.setOnClickListener(closeClickListener)
            // Requested last, so the adapter and holder already exist when
            // successGetListOrganization fills them.
            organizationPresenter.getAllOrganization()
        } catch (e: java.lang.Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     *Lấy tất cả tổ chức con
     * @param parent : tổ chức cha
     * @param listAllOrganization : danh sách tổ chức gốc
     * @return list<OrganizationEntity>
     */
    private fun getAllChild(
        parent: OrganizationEntity,
        listAllOrganization: ArrayList<OrganizationEntity>
    ): ArrayList<OrganizationEntity> {
        // Collects, in list order, the entries whose parentID equals parent's organizationUnitID.
        // Each is marked selected only if it is the current organization, and entries with a null
        // parentID are skipped.
        val listSub = ArrayList<OrganizationEntity>()
        try {
            for (i in listAllOrganization) {
                if (i.parentID != null) {
                    if (i.parentID == parent.organizationUnitID) {
                        i.selected = i.organizationUnitID == currentOrganization?.organizationUnitID
                        listSub.add(i)
                    }
                }
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
        return listSub
    }

    /**
     *Tạo danh sách tổ chức mới dựa vào danh sách tổ chức con của tổ chức được chọn
     * @param listAllOrganization : danh sách tổng gốc
     * @param organizationCheck : tổ chức được chọn
     * @return list<OrganizationEntity>
     */
    private fun getListCurrentOrganization(
        listAllOrganization: ArrayList<OrganizationEntity>,
        organizationCheck: OrganizationEntity
    ): ArrayList<OrganizationEntity> {
        val listCurrent = ArrayList<OrganizationEntity>()
        try {
            // Only an isParent of exactly false takes this branch; null or true makes
            // organizationCheck itself the page head. Example: B with isParent false and a
            // parentID of A gives [A, A's children], so B appears among its siblings.
            if (organizationCheck.isParent == false) {
                for (organizationEntity in listAllOrganization) {
                    if (organizationEntity.organizationUnitID == organizationCheck.parentID) {
                        organizationEntity.selected =
                            organizationEntity.organizationUnitID == currentOrganization?.organizationUnitID
                        //add tổ chức cha vào đầu tiên
                        listCurrent.add(organizationEntity)
                        break
                    }
                }
            } else {
                organizationCheck.selected = organizationCheck.organizationUnitID == currentOrganization?.organizationUnitID
                //add tổ chức đang chọn vào đầu tiên
                listCurrent.add(organizationCheck)
            }
            // Empty when a non-parent's parentID matches no entry; the page then falls back to the
            // whole flat list, and no selected flags are set.
            if (listCurrent.isEmpty()) {
                listCurrent.addAll(listAllOrganization)
            } else {
                // Appends the head's direct children, so the page reads head first, then its
                // children.
                listCurrent.addAll(getAllChild(listCurrent[0], listAllOrganization))
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
        return listCurrent
    }

    /**
     * init searchview
     */
    private fun initSearchView() {
        try {
            searchView.setHint(R.string.organization_search)
            searchView.setTimeSearchDelay(250)
            // Runs on text changes. organizationViewHolder is lateinit, but initView assigns it
            // right after this setup, before the user can type.
            searchView.setOnTextChangeConsumer { text: String ->
                if (StringUtility.isNullOrEmpty(text)) {
                    // Leaves search mode and shows the kept hierarchy page as it was, without
                    // rebuilding it.
                    organizationViewHolder.setSearchMode(false)
                    adapter.items = listCurrentOrganization
                    adapter.notifyDataSetChanged()
                } else {
                    processSearch()
                }
            }
        } catch (e: java.lang.Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Hàm xử lý search
     */
    private fun processSearch() {
        try {
            val listTmp = ArrayList<OrganizationEntity>()
            // Searches every level of listDataOriginal, not just the current page. The query is
            // read from etSearch rather than from the callback argument. Both sides are lowercased
            // with the default locale and passed through stripAcents before a substring test.
            for (i in listDataOriginal) {
                val name =
                    GovCommon.stripAcents(i.organizationUnitName?.lowercase(Locale.getDefault()))!!
                val queryName = searchView.etSearch.text.toString().lowercase(Locale.getDefault())
                val keySearch = GovCommon.stripAcents(queryName)!!
                if (name.contains(keySearch)) {
                    i.selected = i.organizationUnitID == currentOrganization?.organizationUnitID
                    listTmp.add(i)
                }
            }
            organizationViewHolder.setSearchMode(true)
            adapter.items = listTmp
            adapter.notifyDataSetChanged()
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    override fun onStart() {
        super.onStart()
        try {
            // Sizing is done in onStart, when the dialog window exists; the height is screen
            // height minus avatar_xlarge. Without a dialog or window the call is skipped.
            dialog?.window?.setLayout(
                getLayoutWidth(),
                GovCommon.getScreenHeight(mActivity) - resources.getDimensionPixelOffset(
                    R.dimen.avatar_xlarge
                )
            )
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * sự kiện của item tổ chức
     */
    private val itemListener = object : OrganizationViewHolder.ItemListener {
        override fun onGoToChild(entity: OrganizationEntity) {
            try {
                // The tapped entity becomes the page head unless its isParent is false, in which
                // case its parent does.
                listCurrentOrganization = getListCurrentOrganization(listDataOriginal, entity)
                adapter.items = listCurrentOrganization
                adapter.notifyDataSetChanged()
            } catch (e: java.lang.Exception) {
                GovCommon.handleException(e)
            }
        }

        override fun onBackParent(entity: OrganizationEntity) {
            try {
                // Finds the entity's parent by id and rebuilds the page around it. If no entry
                // matches, the page stays unchanged.
                for (i in listDataOriginal) {
                    if (i.organizationUnitID == entity.parentID) {
                        listCurrentOrganization = getListCurrentOrganization(listDataOriginal, i)
                        adapter.items = listCurrentOrganization
                        adapter.notifyDataSetChanged()
                        break
                    }
                }
            } catch (e: java.lang.Exception) {
                GovCommon.handleException(e)
            }
        }

        override fun onClickItem(entity: OrganizationEntity) {
            try {
                // A null consumer just closes the dialog.
                consumer?.invoke(entity)
                dismiss()
            } catch (e: Exception) {
                GovCommon.handleException(e)
            }
        }
    }
    private val closeClickListener = View.OnClickListener {
        GovCommon.disableView(it)
        dismiss()
    }

    override fun onDestroy() {
        super.onDestroy()
        disposable.dispose()
    }

    override fun successGetListOrganization(data: ArrayList<OrganizationEntity>?) {
        try {
            frmShimmer.visibility = View.GONE
            // Null data becomes an empty list. In that case only the shimmer is hidden and the
            // adapter keeps its current items.
            listDataOriginal = data ?: ArrayList()
            if (listDataOriginal.isNotEmpty()) {
                // Needed because listDataOriginal was just reassigned, so the holder still holds
                // the old list.
                organizationViewHolder.setListAllOrganization(listDataOriginal)
                if (currentOrganization == null) {
                    // Without a preset selection, the first entry becomes current and is marked
                    // selected.
                    currentOrganization = listDataOriginal[0]
                }
                listCurrentOrganization = getListCurrentOrganization(listDataOriginal, currentOrganization!!)
                // If the page comes back empty, the first entry becomes current and the page is
                // rebuilt from it.
                if (listCurrentOrganization.isEmpty()) {
                    currentOrganization = listDataOriginal[0]
                    listCurrentOrganization = getListCurrentOrganization(listDataOriginal, currentOrganization!!)
                }
                adapter.items = listCurrentOrganization
                adapter.notifyDataSetChanged()
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }
}
