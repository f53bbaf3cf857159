/*
 * Runs the search screen for tasks awaiting approval. Typed search text, a row of filter chips and
 * a chosen organization unit are merged into one reused ListTaskParamEntity, and the presenter
 * fetches results 30 at a time, answering through successGetListTask. The chip list and the chosen
 * unit are saved in PreferenceHelper under "LIST_APPROVAL_FILTER" and "ORGANIZATION_LIST_TASK", so
 * they survive between visits. initView must load the filter cache before the chip adapter is
 * bound, and must create the list's layout manager before scrolling can request more pages.
 * Approving, declining, reload events and filter changes all lead back to fetching page 1.
 */
package vn.cyretro.taskgov.ui.main.approval

import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.MultiTypeAdapter
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import kotlinx.android.synthetic.main.fragment_list_approval_search.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import vn.cyretro.taskgov.R
import vn.cyretro.taskgov.base.ICallbackResponse
import vn.cyretro.taskgov.base.activitites.AloneFragmentActivity
import vn.cyretro.taskgov.base.fragment.BaseFragment
import vn.cyretro.taskgov.business.ServiceBusiness
import vn.cyretro.taskgov.business.UIBusiness
import vn.cyretro.taskgov.customview.dialog.ListTaskFilterDialog
import vn.cyretro.taskgov.customview.dialog.OrganizationDialog
import vn.cyretro.taskgov.customview.dialog.ReasonApprovalDialog
import vn.cyretro.taskgov.entity.OrganizationEntity
import vn.cyretro.taskgov.entity.list.ListTaskFilterEntity
import vn.cyretro.taskgov.entity.list.ListTaskParamEntity
import vn.cyretro.taskgov.entity.member.EmployeeEntity
import vn.cyretro.taskgov.entity.task.TaskDetailEntity
import vn.cyretro.taskgov.entity.task.param.UpdateApprovalParam
import vn.cyretro.taskgov.enums.ETaskApproval
import vn.cyretro.taskgov.enums.TaskDateEnum
import vn.cyretro.taskgov.enums.TaskFilterEnum
import vn.cyretro.taskgov.enums.TaskStatusEnum
import vn.cyretro.taskgov.enums.TaskTypeEnum
import vn.cyretro.taskgov.events.OnReloadEvent
import vn.cyretro.taskgov.events.SearchFilterEvent
import vn.cyretro.taskgov.ui.main.add.organization.IOrganizationContract
import vn.cyretro.taskgov.ui.main.add.organization.OrganizationPresenter
import vn.cyretro.taskgov.ui.task.TaskDetailFragment
import vn.cyretro.taskgov.utils.DateTimeHelper
import vn.cyretro.taskgov.utils.DateTimeUtil
import vn.cyretro.taskgov.utils.GovCommon
import vn.cyretro.taskgov.utils.PreferenceHelper
import vn.cyretro.taskgov.utils.StringUtility
import vn.cyretro.taskgov.utils.keyboard.KeyboardUtils
import vn.cyretro.taskgov.viewholder.list.ListApprovalViewHolder
import vn.cyretro.taskgov.viewholder.list.ListTaskFilterViewHolder
import java.util.Calendar
import java.util.Date

/**
 * Acts as the view for two presenters. The injected list presenter answers successGetListTask. The
 * locally built OrganizationPresenter answers successGetListOrganization.
 */
class ListApprovalSearchFragment : BaseFragment<IListApprovalContract.IListApprovalPresenter>(),
    IListApprovalContract.IListApprovalView, IOrganizationContract.IOrganizationView {

    /**
     * Assigned in initRcvData. The scroll listener reads it to find the last visible row, so it
     * must exist before any scroll event.
     */
    private lateinit var layoutManager: LinearLayoutManager
    /**
     * True while a next-page request is in flight. It stops the scroll listener from sending
     * duplicate requests and tells successGetListTask to append rows instead of replacing them.
     */
    private var isProcessingLoadMore: Boolean = false
    /**
     * Set only from the size of the last response: a full page of 30 or more allows another page.
     * Cleared when the search text is emptied.
     */
    private var canLoadMore: Boolean = false
    /**
     * Holds the horizontal chip row. It is bound directly to listTaskFilterEntity, so edits to
     * those entries show after notifyDataSetChanged.
     */
    private val filterAdapter = MultiTypeAdapter()
    /**
     * Stays null until the cache or the organization API supplies a unit. While null, requests go
     * out with a null organizationUnitID.
     */
    private var currentOrganizationEntity: OrganizationEntity? = null
    private val adapter = MultiTypeAdapter()
    /**
     * One entry per filter type. This list is the single source for the chips, for the saved
     * preference and for convertFilterToParam. Reassigning it after initRcvFilter would leave the
     * chip adapter showing the old list.
     */
    private var listTaskFilterEntity = arrayListOf<ListTaskFilterEntity>()

    /**
     * Created at field initialization with the fragment's compositeDisposable. It is used only to
     * load organization units when none are cached.
     */
    private val organizationPresenter: OrganizationPresenter = OrganizationPresenter(this, compositeDisposable)
    /**
     * Created lazily by callServiceGetData and reused for every request. Fields for filter types
     * missing from listTaskFilterEntity therefore keep whatever a previous request set.
     */
    private var paramEntity: ListTaskParamEntity? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_list_approval_search
    }

    /**
     * The order matters: filters first, so the chip adapter gets the loaded list; then the two
     * lists; then the search view and listeners. The organization is resolved last. Any exception
     * is passed to handleException, and the rest of the setup is skipped.
     */
    override fun initView(view: View) {
        try {
            // The isRegistered check keeps a second initView from registering twice. onDestroy
            // undoes this registration.
            if (!EventBus.getDefault().isRegistered(this))
                EventBus.getDefault().register(this)

            (mActivity as AloneFragmentActivity).setStatusBarColor(ContextCompat.getColor(mActivity, R.color.blue_primary))

            //tạo cache mặc định cho bộ lọc hoặc lấy cache lên
            getFilterCache()

            //khởi tạo view bộ lọc
            initRcvFilter()

            //khởi taạ view danh sách
            initRcvData()

            //khởi tạo view của searchview
            initSearchView()

            initListener()

            val organizationCache =
                PreferenceHelper.getInstance().get("ORGANIZATION_LIST_TASK", String::class.java)
            // A cached unit is restored without a network call. Only an empty cache triggers
            // getAllOrganization, whose answer arrives in successGetListOrganization.
            if (StringUtility.isNullOrEmpty(organizationCache)) {
                //gọi api lấy danh sách đơn vị
                organizationPresenter.getAllOrganization()
            } else {
                currentOrganizationEntity =
                    GovCommon.convertJsonToObject(organizationCache!!, OrganizationEntity::class.java)
                tvOrganization.text = currentOrganizationEntity?.organizationUnitName ?: ""
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Unregisters after the superclass teardown, so OnReloadEvent no longer reaches a destroyed
     * fragment.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this)
    }

    /**
     * Any OnReloadEvent posted on the bus reloads page 1 without the shimmer. The current search
     * text and filters are kept.
     */
    @Subscribe
    fun onReloadEvent(event: OnReloadEvent) {
        refreshList(false)
    }

    /**
     * xử lý khi lấy danh sách cơ cấu tổ chức thành công
     */
    override fun successGetListOrganization(data: ArrayList<OrganizationEntity>?) {
        try {
            if (data == null || data.isEmpty()) {
                currentOrganizationEntity = OrganizationEntity(organizationUnitID = 1)
            } else {
                currentOrganizationEntity = data[0]
                PreferenceHelper.getInstance()
                    .put(
                        "ORGANIZATION_LIST_TASK",
                        GovCommon.convertObjectToJson(currentOrganizationEntity!!)
                    )
                tvOrganization.text = currentOrganizationEntity?.organizationUnitName ?: ""
            }
        } catch (e: java.lang.Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Handles both first pages and appended pages. isProcessingLoadMore, set by the scroll
     * listener, decides which. An empty first page clears the list and shows the empty-search
     * image. An empty appended page leaves the existing rows alone.
     */
    override fun successGetListTask(data: ArrayList<TaskDetailEntity>?, total: Int) {
        try {
            frmShimmer.setVisibility(View.GONE)
            swMain.isRefreshing = false
            rcvData.setVisibility(View.VISIBLE)
            lnNoData.setVisibility(View.GONE)
            if (data == null || data.isEmpty()) {
                if (!isProcessingLoadMore) {
                    adapter.items = ArrayList<Any>()
                    adapter.notifyDataSetChanged()
                    lnNoData.visibility = View.VISIBLE
                    ivNoData.setImageResource(R.drawable.ic_img_search_empty)
                    tvNoData.setText(resources.getString(R.string.empty_result_search))
                }
            } else {
                if (!isProcessingLoadMore) {
                    adapter.items = data
                    adapter.notifyDataSetChanged()
                } else {
                    // Records the old size before appending, so only the new range is animated.
                    // For example, 30 existing rows plus 30 new ones notifies inserts at positions
                    // 30 to 59.
                    val origPositionStart = adapter.items.size
                    (adapter.items as ArrayList<TaskDetailEntity>).addAll(data)
                    adapter.notifyItemRangeInserted(origPositionStart, data.size)
                }
            }
            // A local variable shadows the field. Only a response of at least 30 rows allows
            // another page. For example, 30 rows enables loading more, while 29 or a null list
            // disables it.
            var canLoadMore = false
            data?.let {
                if (data.size >= 30) {
                    canLoadMore = true
                }
            }
            this.canLoadMore = canLoadMore
            isProcessingLoadMore = false

            // Shows the server's total, not the number of rows loaded so far.
            tvSearchCount.text = String.format(getString(R.string.list_approval_search_count), total.toString())

            if (tvSearchCount.visibility == View.GONE) {
                tvSearchCount.visibility = View.VISIBLE
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
            // Clears the flag on failure too, so a later scroll can try again.
            isProcessingLoadMore = false
        }
    }

    /**
     * Builds a new ListApprovalPresenter that shares the fragment's compositeDisposable.
     */
    override fun getPresenter(): IListApprovalContract.IListApprovalPresenter {
        return ListApprovalPresenter(this, compositeDisposable)
    }

    //region các biến và hàm listener

    /**
     * sự kiện click chọn đơn vị
     */
    private var organizationListener = View.OnClickListener {
        GovCommon.disableView(it)
        val dialog = OrganizationDialog(currentOrganizationEntity) {
            currentOrganizationEntity = it
            tvOrganization.text = currentOrganizationEntity!!.organizationUnitName
            PreferenceHelper.getInstance()
                .put(
                    "ORGANIZATION_LIST_TASK",
                    GovCommon.convertObjectToJson(currentOrganizationEntity!!)
                )
            if (!StringUtility.isNullOrEmpty(searchView.etSearch.text.toString())) {
                refreshList(true)
            }
            EventBus.getDefault().post(SearchFilterEvent(true))
        }
        dialog.show(this@ListApprovalSearchFragment.mActivity.supportFragmentManager)
    }

    /**
     * sự kiện xử lý danh sách công việc
     */
    private val itemListener = object : ListApprovalViewHolder.ItemListener {
        override fun onClick(item: TaskDetailEntity) {
            // Opens the task detail in its own host activity, keyed by the row's taskID.
            AloneFragmentActivity.with(this@ListApprovalSearchFragment)
                .parameters(TaskDetailFragment.newBundle(item.taskID))
                .start(TaskDetailFragment::class.java)
        }

        override fun onClickDate(position: Int) {
            try {
                val entity = (adapter.items[position]) as TaskDetailEntity
                // The callback copies the chosen start and end dates and the start-time flag onto
                // the row entity. Any of them becomes null if the result is null.
                UIBusiness.selectDueDate(entity, childFragmentManager) {
                    entity.startDate = it?.startDate
                    entity.endDate = it?.endDate
                    entity.isSelectStartTime = it?.isSelectStartTime
                    adapter.notifyItemChanged(position)
                }
            } catch (e: Exception) {
                GovCommon.handleException(e)
            }
        }

        override fun onClickEmployee(position: Int) {
            try {
                val entity = (adapter.items[position]) as TaskDetailEntity
                // Seeds the picker with the row's current executor, so it opens with that person
                // selected.
                val user =
                    EmployeeEntity(entity.executorID, entity.executorName)
                UIBusiness.selectImplementer(user, entity, childFragmentManager) {
                    entity.executorID = it.userID
                    entity.executorName = it.fullName
                    entity.executorPosition = it.jobTitleName
                    entity.executorOrganizationUnitName = it.organizationUnitName
                    adapter.notifyItemChanged(position)
                }
            } catch (e: Exception) {
                GovCommon.handleException(e)
            }
        }

        override fun onApprove(item: TaskDetailEntity) {
            try {
                showDialogPendingApproval(true, item)
            } catch (e: Exception) {
                GovCommon.handleException(e)
            }
        }

        override fun onDecline(item: TaskDetailEntity) {
            try {
                showDialogPendingApproval(false, item)
            } catch (e: Exception) {
                GovCommon.handleException(e)
            }
        }
    }

    /**
     * sự kiện xử lý bộ lọc
     */
    private val itemFilterListener = object : ListTaskFilterViewHolder.ItemListener {
        override fun onClick(item: ListTaskFilterEntity) {
            try {
                var listFilterRes: ArrayList<ListTaskFilterEntity>? = null

                when (item.type) {
                    // STATUS and TYPE chips keep their multi-selection as a JSON string in
                    // listTaskFilterEntity. It is parsed back into a list. A parse failure is
                    // ignored, and the tapped chip is used on its own.
                    TaskFilterEnum.STATUS, TaskFilterEnum.TYPE -> {
                        var listFilter: ArrayList<ListTaskFilterEntity>? = null

                        if (!item.listTaskFilterEntity.isNullOrEmpty()) {
                            try {
                                listFilter =
                                    GsonBuilder().enableComplexMapKeySerialization().create().fromJson(
                                        item.listTaskFilterEntity,
                                        object :
                                            TypeToken<ArrayList<ListTaskFilterEntity>>() {}.type
                                    )
                            } catch (_: Exception) {
                            }
                        }
                        listFilterRes = listFilter
                    }
                    else -> {
                    }
                }
                // Parsed entries do not carry the chip's type, so each one is stamped with it. The
                // dialog's callbacks rely on that type to find the chip to update.
                listFilterRes = listFilterRes?.onEach {
                    it.type = item.type
                }
                val entityList = listFilterRes ?: arrayListOf(item)
                val dialog = ListTaskFilterDialog(
                    lstCurrent = entityList,
                    consumer = { filter ->
                        for (filterEntity in listTaskFilterEntity) {
                            if (filterEntity.type == filter.type) {
                                filterEntity.id = filter.id
                                filterEntity.text = filter.text
                                filterEntity.fromDate = filter.fromDate
                                filterEntity.toDate = filter.toDate
                                break
                            }
                        }
                        PreferenceHelper.getInstance()
                            .put(
                                "LIST_APPROVAL_FILTER",
                                GovCommon.convertObjectToJson(listTaskFilterEntity)
                            )
                        filterAdapter.notifyDataSetChanged()
                        if (!StringUtility.isNullOrEmpty(searchView.etSearch.text.toString())) {
                            refreshList(true)
                        }
                        EventBus.getDefault().post(SearchFilterEvent(false, true))
                    },
                    consumerMulti = { type, selectedList ->
                        for (filterEntity in listTaskFilterEntity) {
                            if (filterEntity.type == type) {
                                var res = ""
                                selectedList.forEachIndexed { index, item ->
                                    res = "$res${item.text}"
                                    if (index != selectedList.lastIndex) {
                                        res += "; "
                                    }
                                }
                                filterEntity.text = res
                                filterEntity.listTaskFilterEntity = Gson().toJson(selectedList)
                                break
                            }
                        }
                        PreferenceHelper.getInstance()
                            .put(
                                "LIST_APPROVAL_FILTER",
                                GovCommon.convertObjectToJson(listTaskFilterEntity)
                            )
                        filterAdapter.notifyDataSetChanged()
                        if (!StringUtility.isNullOrEmpty(searchView.etSearch.text.toString())) {
                            refreshList(true)
                        }
                        EventBus.getDefault().post(SearchFilterEvent(false, true))

                    }
                )
                // Tells the dialog it was opened from the approval list.
                dialog.fromApproval = true
                dialog.show(this@ListApprovalSearchFragment.mActivity.supportFragmentManager)

            } catch (e: Exception) {
                GovCommon.handleException(e)
            }
        }
    }

    /**
     * Requests the next page when the last visible row is within 15 of the end. For example, with
     * 30 rows loaded it fires once row 15 is visible. It only fires while no page is pending, the
     * last page was full, and checkNetworkWithToast reports a connection.
     */
    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            if (GovCommon.checkNetworkWithToast(mActivity)) {
                val totalItemCount = layoutManager.itemCount
                val lastVisibleItem = layoutManager.findLastVisibleItemPosition()
                if (!isProcessingLoadMore && totalItemCount <= lastVisibleItem + 15 && canLoadMore) {
                    // The flag is set right after the request goes out, so further scroll events
                    // are ignored until successGetListTask clears it.
                    callServiceGetData(true)
                    isProcessingLoadMore = true
                }
            }
        }
    }

    //endregion

    //region các hàm xử lý

    private fun convertFilterToParam() {
        try {
            listTaskFilterEntity.forEach {
                when (it.type) {
                    TaskFilterEnum.STATUS -> {
                        var listFilter: ArrayList<ListTaskFilterEntity>? = null

                        if (!it.listTaskFilterEntity.isNullOrEmpty()) {
                            try {
                                listFilter =
                                    GsonBuilder().enableComplexMapKeySerialization().create().fromJson(
                                        it.listTaskFilterEntity,
                                        object :
                                            TypeToken<ArrayList<ListTaskFilterEntity>>() {}.type
                                    )
                            } catch (_: Exception) {
                            }
                        }
                        // When hasSelectedAll reports that everything is selected, the ALL code is
                        // replaced by every real status code joined with ";". Otherwise the
                        // selected ids are joined, for example ids 1 and 3 give "1;3". A missing
                        // selection gives "".
                        if (GovCommon.hasSelectedAll(listFilter)) {
                            val stringBuilder = StringBuilder()
                            TaskStatusEnum.values().forEachIndexed { index, status ->
                                if (status.code != TaskStatusEnum.ALL.code) {
                                    stringBuilder.append(status.code)
                                    if (index != TaskStatusEnum.values().size - 1) {
                                        stringBuilder.append(";")
                                    }
                                }
                            }
                            paramEntity?.status = stringBuilder.toString()
                        } else {
                            val stringBuilder = StringBuilder()
                            listFilter?.forEachIndexed { index, item ->
                                stringBuilder.append(item.id)
                                if (index != listFilter!!.size - 1) {
                                    stringBuilder.append(";")
                                }
                            }
                            paramEntity?.status = stringBuilder.toString()
                        }
                    }
                    TaskFilterEnum.TYPE -> {
                        var listFilter: ArrayList<ListTaskFilterEntity>? = null

                        if (!it.listTaskFilterEntity.isNullOrEmpty()) {
                            try {
                                listFilter =
                                    GsonBuilder().enableComplexMapKeySerialization().create().fromJson(
                                        it.listTaskFilterEntity,
                                        object :
                                            TypeToken<ArrayList<ListTaskFilterEntity>>() {}.type
                                    )
                            } catch (_: Exception) {
                            }
                        }
                        // Same rule as for status, using TaskTypeEnum codes and writing taskType.
                        if (GovCommon.hasSelectedAllType(listFilter)) {
                            val stringBuilder = StringBuilder()
                            TaskTypeEnum.values().forEachIndexed { index, type ->
                                if (type.code != TaskTypeEnum.ALL.code) {
                                    stringBuilder.append(type.code)
                                    if (index != TaskTypeEnum.values().size - 1) {
                                        stringBuilder.append(";")
                                    }
                                }
                            }
                            paramEntity?.taskType = stringBuilder.toString()
                        } else {
                            val stringBuilder = StringBuilder()
                            listFilter?.forEachIndexed { index, item ->
                                stringBuilder.append(item.id)
                                if (index != listFilter.size - 1) {
                                    stringBuilder.append(";")
                                }
                            }
                            paramEntity?.taskType = stringBuilder.toString()
                        }
                    }
                    // The resource chip is single-choice, so its id is passed through as is.
                    TaskFilterEnum.RESOURCE -> {
                        paramEntity?.taskFromType = it.id
                    }
                    TaskFilterEnum.DEADLINE -> {
                        // The chip id becomes endDateType: null for EMPTY, 9 for NONE, and 1 for
                        // every other choice, including CUSTOM and the preset ranges.
                        paramEntity?.let { param ->
                            param.endDateType = when (it.id) {
                                TaskDateEnum.EMPTY.code -> {
                                    null
                                }
                                TaskDateEnum.NONE.code -> {
                                    9
                                }
                                else -> {
                                    1
                                }
                            }
                        }
                        // Only preset ranges are recalculated. CUSTOM keeps the dates the user
                        // picked. EMPTY and NONE keep whatever dates the chip holds.
                        if (it.id != TaskDateEnum.CUSTOM.code && it.id != TaskDateEnum.EMPTY.code && it.id != TaskDateEnum.NONE.code) {
                            val rangeDate = getDateRange(it.id)
                            it.fromDate = DateTimeUtil.convertDateToString(
                                rangeDate[0],
                                "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"
                            )
                            it.toDate = DateTimeUtil.convertDateToString(
                                rangeDate[1],
                                "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"
                            )
                        }
                        paramEntity?.fromEndDate = it.fromDate

                        // The upper bound becomes midnight at the start of the day after toDate.
                        // For example, a toDate at 17:30 on a Tuesday gives 00:00 on Wednesday, so
                        // the whole selected day is covered. A null toDate is passed on as null.
                        if (it.toDate != null) {
                            // mốc cuối là đầu ngày hôm sau
                            val calendar = Calendar.getInstance()
                            calendar.time = DateTimeUtil.getDateFromString(it.toDate).toDate()
                            calendar.set(Calendar.HOUR_OF_DAY, 0)
                            calendar.set(Calendar.MINUTE, 0)
                            calendar.set(Calendar.SECOND, 0)
                            calendar.set(Calendar.MILLISECOND, 0)
                            calendar.add(Calendar.DAY_OF_MONTH, 1)
                            paramEntity?.toEndDate =
                                DateTimeUtil.convertDateToString(
                                    calendar.time,
                                    "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"
                                )
                        } else {
                            paramEntity?.toEndDate = it.toDate
                        }
                    }
                    TaskFilterEnum.SEND_APPROVAL_DATE -> {
                        // Same mapping and range handling as the deadline chip, written to the
                        // approval-send date fields.
                        paramEntity?.let { param ->
                            param.approvalSendDateType = when (it.id) {
                                TaskDateEnum.EMPTY.code -> {
                                    null
                                }
                                TaskDateEnum.NONE.code -> {
                                    9
                                }
                                else -> {
                                    1
                                }
                            }
                        }
                        if (it.id != TaskDateEnum.CUSTOM.code && it.id != TaskDateEnum.EMPTY.code && it.id != TaskDateEnum.NONE.code) {
                            val rangeDate = getDateRange(it.id)
                            it.fromDate = DateTimeUtil.convertDateToString(
                                rangeDate[0],
                                "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"
                            )
                            it.toDate = DateTimeUtil.convertDateToString(
                                rangeDate[1],
                                "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"
                            )
                        }
                        paramEntity?.fromApprovalSendDate = it.fromDate
                        if (it.toDate != null) {
                            val calendar = Calendar.getInstance()
                            calendar.time = DateTimeUtil.getDateFromString(it.toDate).toDate()
                            calendar.set(Calendar.HOUR_OF_DAY, 0)
                            calendar.set(Calendar.MINUTE, 0)
                            calendar.set(Calendar.SECOND, 0)
                            calendar.set(Calendar.MILLISECOND, 0)
                            calendar.add(Calendar.DAY_OF_MONTH, 1)
                            paramEntity?.toApprovalSendDate =
                                DateTimeUtil.convertDateToString(
                                    calendar.time,
                                    "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"
                                )
                        } else {
                            paramEntity?.toApprovalSendDate = it.toDate
                        }
                    }
                    else -> {
                        // Every other chip type falls here. Among the defaults that is only
                        // CREATE_DATE, which fills the start-date fields using the same null/9/1
                        // mapping and the next-midnight upper bound.
                        paramEntity?.let { param ->
                            param.startDateType = when (it.id) {
                                TaskDateEnum.EMPTY.code -> {
                                    null
                                }
                                TaskDateEnum.NONE.code -> {
                                    9
                                }
                                else -> {
                                    1
                                }
                            }
                        }
                        if (it.id != TaskDateEnum.CUSTOM.code && it.id != TaskDateEnum.EMPTY.code && it.id != TaskDateEnum.NONE.code) {
                            val rangeDate = getDateRange(it.id)
                            it.fromDate = DateTimeUtil.convertDateToString(
                                rangeDate[0],
                                "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"
                            )
                            it.toDate = DateTimeUtil.convertDateToString(
                                rangeDate[1],
                                "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"
                            )
                        }
                        paramEntity?.fromStartDate = it.fromDate

                        if (it.toDate != null) {
                            val calendar = Calendar.getInstance()
                            calendar.time = DateTimeUtil.getDateFromString(it.toDate).toDate()
                            calendar.set(Calendar.HOUR_OF_DAY, 0)
                            calendar.set(Calendar.MINUTE, 0)
                            calendar.set(Calendar.SECOND, 0)
                            calendar.set(Calendar.MILLISECOND, 0)
                            calendar.add(Calendar.DAY_OF_MONTH, 1)
                            paramEntity?.toStartDate =
                                DateTimeUtil.convertDateToString(
                                    calendar.time,
                                    "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"
                                )
                        } else {
                            paramEntity?.toStartDate = it.toDate
                        }
                    }
                }
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * tạo bộ lọc mặc định
     */
    private fun createCacheDefault() {
        try {
            listTaskFilterEntity = arrayListOf()
            listTaskFilterEntity.add(
                ListTaskFilterEntity(
                    type = TaskFilterEnum.STATUS,
                    id = TaskStatusEnum.ALL.code,
                    text = getString(TaskStatusEnum.ALL.text)
                )
            )
            listTaskFilterEntity.add(
                ListTaskFilterEntity(
                    type = TaskFilterEnum.TYPE,
                    id = TaskTypeEnum.ALL.code,
                    text = getString(TaskTypeEnum.ALL.text)
                )
            )
            listTaskFilterEntity.add(
                ListTaskFilterEntity(
                    type = TaskFilterEnum.DEADLINE,
                    id = TaskDateEnum.EMPTY.code,
                    text = getString(TaskDateEnum.EMPTY.text)
                )
            )
            listTaskFilterEntity.add(
                ListTaskFilterEntity(
                    type = TaskFilterEnum.CREATE_DATE,
                    id = TaskDateEnum.EMPTY.code,
                    text = getString(TaskDateEnum.EMPTY.text)
                )
            )
            listTaskFilterEntity.add(
                ListTaskFilterEntity(
                    type = TaskFilterEnum.SEND_APPROVAL_DATE,
                    id = TaskDateEnum.EMPTY.code,
                    text = getString(TaskDateEnum.EMPTY.text)
                )
            )

            PreferenceHelper.getInstance()
                .put(
                    "LIST_APPROVAL_FILTER",
                    GovCommon.convertObjectToJson(listTaskFilterEntity)
                )
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * lấy cache bộ lọc trước đó lên
     */
    private fun getFilterCache() {
        try {
            val dataCache = PreferenceHelper.getInstance()
                .get("LIST_APPROVAL_FILTER", String::class.java)
            if (StringUtility.isNullOrEmpty(dataCache)) {
                //tạo mặc định
                createCacheDefault()
            } else {
                //cache bộ lọc
                listTaskFilterEntity = Gson().fromJson(dataCache, object :
                    TypeToken<ArrayList<ListTaskFilterEntity>>() {}.type)
            }
        } catch (e: Exception) {
            //tạo mặc định khi bị lỗi
            GovCommon.handleException(e)
            createCacheDefault()
        }
    }

    /**
     * Maps a preset date code to a two-element [start, end] array. Codes not listed, including
     * CUSTOM, fall into the last-year branch. Callers filter those codes out before calling.
     */
    private fun getDateRange(code: Int): Array<Date> {
        return when (code) {
            TaskDateEnum.THIS_WEEK.code -> {
                DateTimeHelper.getThisWeek()
            }
            TaskDateEnum.LAST_WEEK.code -> {
                DateTimeHelper.getLastWeek()
            }
            TaskDateEnum.THIS_MONTH.code -> {
                DateTimeHelper.getThisMonth(Calendar.getInstance().time)
            }
            TaskDateEnum.LAST_MONTH.code -> {
                DateTimeHelper.getLastMonth(Calendar.getInstance().time)
            }
            TaskDateEnum.THIS_QUARTER.code -> {
                DateTimeHelper.getThisQuarter(Calendar.getInstance().time)
            }
            TaskDateEnum.LAST_QUARTER.code -> {
                DateTimeHelper.getLastQuarter(Calendar.getInstance().time)
            }
            TaskDateEnum.THIS_YEAR.code -> {
                DateTimeHelper.getThisYear(Calendar.getInstance().time)
            }
            else -> {
                DateTimeHelper.getLastYear(Calendar.getInstance().time)
            }
        }
    }

//endregion

    /**
     * tạo view cho phần bộ lọc
     */
    private fun initRcvFilter() {
        try {
            // The chip row scrolls horizontally. Binding the same list instance lets chip edits
            // show after a notify without reassigning items.
            rcvFilter.layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
            filterAdapter.register(
                ListTaskFilterEntity::class.java, ListTaskFilterViewHolder(
                    mActivity, itemFilterListener
                )
            )
            rcvFilter.adapter = filterAdapter
            filterAdapter.items = listTaskFilterEntity
            filterAdapter.notifyDataSetChanged()
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * tạo view cho phần danh sách
     */
    private fun initRcvData() {
        try {
            // Kept in a field so the scroll listener can read the item count and the last visible
            // position.
            layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
            rcvData.layoutManager = layoutManager
            adapter.register(
                TaskDetailEntity::class.java,
                ListApprovalViewHolder(
                    mActivity, itemListener
                )
            )
            rcvData.adapter = adapter
            adapter.items = arrayListOf()
            adapter.notifyDataSetChanged()
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * The cancel button closes the host activity. A search with text reloads page 1 with the
     * shimmer. A search with empty text clears the rows, shows a count of 0 and stops paging,
     * without calling the server.
     */
    private fun initSearchView() {
        try {
            searchView.setVisibleCancelButton(true)
            searchView.setCancelButtonColor(R.color.white)
            searchView.setHint(R.string.list_approval_search_hint)
            searchView.setOnCancelConsumer {
                mActivity.finish()
            }
            searchView.setOnSearchConsumer { key ->
                val isKeyEmpty = StringUtility.isNullOrEmpty(key)
                if (!isKeyEmpty) {
                    refreshList(true)
                } else {
                    tvSearchCount.text = String.format(getString(R.string.list_approval_search_count), "0")
                    canLoadMore = false
                    ivNoData.setImageResource(R.drawable.ic_img_search_empty)
                    tvNoData.text = getString(R.string.empty_result_search)
                    lnNoData.visibility = View.VISIBLE
                    adapter.items = arrayListOf()
                    adapter.notifyDataSetChanged()
                }
            }

            // The initial state shows the "search for a task" prompt image rather than an empty
            // result. The keyboard is raised so typing can start at once.
            lnNoData.visibility = View.VISIBLE
            ivNoData.setImageResource(R.drawable.ic_img_search_empty)
            tvNoData.text = getString(R.string.empty_search_task)
            adapter.items = arrayListOf()
            adapter.notifyDataSetChanged()
            KeyboardUtils.showKeyboardWithEditText(searchView.etSearch)
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * tạo sự kiện click
     */
    private fun initListener() {
        try {
            lnOrganization.setOnClickListener(organizationListener)
            // Pull-to-refresh does nothing without search text except stop the spinner. Otherwise
            // it reloads page 1 with no shimmer.
            swMain.setOnRefreshListener {
                if (StringUtility.isNullOrEmpty(searchView.etSearch.text.toString())) {
                    swMain.isRefreshing = false
                } else {
                    refreshList(false)
                }
            }
            rcvData.addOnScrollListener(scrollListener)
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /*load lại data*/
    private fun refreshList(needShimmer: Boolean) {
        // Clearing isProcessingLoadMore makes the response replace the list instead of appending
        // to it. The shimmer hides the list and the empty view until successGetListTask restores
        // them.
        try {
            if (needShimmer) {
                frmShimmer.visibility = View.VISIBLE
                rcvData.visibility = View.GONE
                lnNoData.visibility = View.GONE
            }
            isProcessingLoadMore = false
            callServiceGetData(false)
        } catch (e: java.lang.Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * gọi api lấy danh sách dữ liệu
     * @param isLoadMore có phải tải thêm hay không
     */
    private fun callServiceGetData(isLoadMore: Boolean) {
        // Each request recomputes the organization, page, search text and filters. A load-more
        // request uses the next page number, for example page 2 after 1. Any other request
        // restarts at page 1.
        try {
            if (paramEntity == null) {
                paramEntity = ListTaskParamEntity(
                    pageIndex = 1,
                )
            }
            paramEntity?.organizationUnitID = currentOrganizationEntity?.organizationUnitID
            if (isLoadMore) {
                paramEntity?.pageIndex = paramEntity?.pageIndex?.plus(1)!!
            } else {
                paramEntity?.pageIndex = 1
            }
            paramEntity?.searchValue = searchView.etSearch.text.toString()

            // Filters are converted after paramEntity exists, because convertFilterToParam writes
            // into it through safe calls.
            convertFilterToParam()
            mPresenter.getData(paramEntity!!)

        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Opens ReasonApprovalDialog in approve or reject mode. The callback sends the chosen content
     * and reasonID as APPROVED or REJECT. Success reloads page 1, and failure shows the server's
     * message. Nothing happens when fragmentManager is null.
     */
    private fun showDialogPendingApproval(isAcceptApproval: Boolean, item: TaskDetailEntity) {
        try {
            fragmentManager?.let {
                ReasonApprovalDialog.newInstance(
                    item.taskID,
                    isAcceptApproval
                ) { content, reasonID ->

                    val param = UpdateApprovalParam(
                        item.taskID,
                        if (isAcceptApproval) ETaskApproval.APPROVED.value else ETaskApproval.REJECT.value,
                        content,
                        reasonID
                    )

                    ServiceBusiness.updateApprovalTask(param, object : ICallbackResponse<Any> {
                        override fun onSuccess(response: Any?) {
                            callServiceGetData(false)
                        }

                        override fun onFail(error: String?) {
                            showToastError(error)
                        }

                    })
                }.show(it)
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Reloads the unit saved under "ORGANIZATION_LIST_TASK" and refreshes with the shimmer. If
     * nothing is saved, the `!!` throws, handleException receives it, and no reload happens.
     */
    fun updateOrganization() {
        try {
            val shareOrganization =
                PreferenceHelper.getInstance().get("ORGANIZATION_LIST_TASK", String::class.java)
            currentOrganizationEntity =
                GovCommon.convertJsonToObject(shareOrganization!!, OrganizationEntity::class.java)
            tvOrganization.text = currentOrganizationEntity?.organizationUnitName ?: ""

            refreshList(true)
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }
}
