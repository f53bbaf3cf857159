/*
 * Shows the tasks awaiting approval, with a horizontal row of filter chips and an organization
 * picker above a paged vertical list. The filter chips and the chosen organization are kept as
 * JSON in PreferenceHelper. They are read back on start and saved again whenever a dialog returns
 * a choice. Every load starts in refreshList or the scroll listener and passes through
 * callServiceGetData, which fills a ListTaskParamEntity from the organization and the filters and
 * hands it to the presenter. successGetListTask then replaces or appends rows depending on
 * isProcessingLoadMore, and sets canLoadMore from whether a full page of 30 rows arrived.
 */
package vn.cyretro.taskgov.ui.main.approval

import android.annotation.SuppressLint
import android.view.View
import android.view.View.OnClickListener

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.drakeet.multitype.MultiTypeAdapter
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken

import java.util.Calendar
import java.util.Date

import kotlinx.android.synthetic.main.fragment_list_approval.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import vn.cyretro.taskgov.R
import vn.cyretro.taskgov.base.activitites.AloneFragmentActivity
import vn.cyretro.taskgov.base.fragment.BaseFragment
import vn.cyretro.taskgov.base.ICallbackResponse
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
import vn.cyretro.taskgov.ui.main.list.MainListFragment
import vn.cyretro.taskgov.ui.task.TaskDetailFragment
import vn.cyretro.taskgov.utils.DateTimeHelper
import vn.cyretro.taskgov.utils.DateTimeUtil
import vn.cyretro.taskgov.utils.DateTimeUtil.Companion.convertDateToString
import vn.cyretro.taskgov.utils.GovCommon
import vn.cyretro.taskgov.utils.GovCommon.checkNetworkWithToast
import vn.cyretro.taskgov.utils.GovCommon.convertJsonToObject
import vn.cyretro.taskgov.utils.GovCommon.convertObjectToJson
import vn.cyretro.taskgov.utils.GovCommon.disableView
import vn.cyretro.taskgov.utils.GovCommon.handleException
import vn.cyretro.taskgov.utils.PreferenceHelper
import vn.cyretro.taskgov.utils.StringUtility
import vn.cyretro.taskgov.viewholder.list.ListApprovalViewHolder
import vn.cyretro.taskgov.viewholder.list.ListTaskFilterViewHolder

/**
 * Acts as the view for both the approval list presenter and OrganizationPresenter, so it receives
 * task pages in successGetListTask and the organization list in successGetListOrganization.
 */
class ListApprovalFragment : BaseFragment<IListApprovalContract.IListApprovalPresenter>(),
    IListApprovalContract.IListApprovalView, IOrganizationContract.IOrganizationView {

    //Nhóm biến về layout
    private lateinit var layoutManager: LinearLayoutManager

    //Nhóm biến về paramater
    private var paramEntity: ListTaskParamEntity? = null
    /**
     * Organization whose organizationUnitID is copied onto paramEntity before each request. It is
     * set from the preference cache, from the organization dialog, or from the first entry
     * returned by OrganizationPresenter.
     */
    private var currentOrganizationEntity: OrganizationEntity? = null

    //Nhóm biến về xử lý dữ liệu
    private var isProcessingLoadMore = false
    /**
     * True only when the last reply held at least 30 rows. The scroll listener asks for the next
     * page only while it is set, so a short or empty page stops paging.
     */
    private var canLoadMore = false
    /**
     * Adapter for the filter chips. Its items are the listTaskFilterEntity list itself, so
     * in-place edits to that list appear after notifyDataSetChanged.
     */
    val filterAdapter = MultiTypeAdapter()
    /**
     * Adapter for TaskDetailEntity rows. successGetListTask casts its items to ArrayList to append
     * pages, so they must stay a mutable ArrayList.
     */
    val adapter = MultiTypeAdapter()
    /**
     * Filter entries, one per TaskFilterEnum type. convertFilterToParam and the filter dialog
     * callbacks look entries up by type, and the callbacks stop at the first match.
     */
    var listTaskFilterEntity = ArrayList<ListTaskFilterEntity>()
    //Nhóm factory
    private val organizationPresenter = OrganizationPresenter(this, compositeDisposable)
/*-----------------------------------------------------------------------------------------------*/

    /**
     * Tạo cache mặc định cho danh sách công việc
     */
    private fun createCacheDefault() {
        // Builds five entries in a fixed order: status and type set to ALL, then deadline, create
        // date and send-approval date set to EMPTY. It saves them under LIST_APPROVAL_FILTER so
        // the next getFilterCache reads the same list. No RESOURCE entry is created, so
        // taskFromType is not set by the defaults.
        try {
            listTaskFilterEntity = ArrayList()
            listTaskFilterEntity.add(
                ListTaskFilterEntity(
                    TaskFilterEnum.STATUS,
                    TaskStatusEnum.ALL.code,
                    getString(TaskStatusEnum.ALL.text)
                )
            )
            listTaskFilterEntity.add(
                ListTaskFilterEntity(
                    TaskFilterEnum.TYPE,
                    TaskTypeEnum.ALL.code,
                    getString(TaskTypeEnum.ALL.text)
                )
            )
            listTaskFilterEntity.add(
                ListTaskFilterEntity(
                    TaskFilterEnum.DEADLINE,
                    TaskDateEnum.EMPTY.code,
                    getString(TaskDateEnum.EMPTY.text)
                )
            )
            listTaskFilterEntity.add(
                ListTaskFilterEntity(
                    TaskFilterEnum.CREATE_DATE,
                    TaskDateEnum.EMPTY.code,
                    getString(TaskDateEnum.EMPTY.text)
                )
            )
            listTaskFilterEntity.add(
                ListTaskFilterEntity(
                    TaskFilterEnum.SEND_APPROVAL_DATE,
                    TaskDateEnum.EMPTY.code,
                    getString(TaskDateEnum.EMPTY.text)
                )
            )
            PreferenceHelper.getInstance()
                .put("LIST_APPROVAL_FILTER", convertObjectToJson(listTaskFilterEntity))
        } catch (e: Exception) {
            handleException(e)
        }

    }

    /**
     * GetDatarange
     * @return mảng thời gian theo loại thời gian
     */
    private fun getDateRange(startDateType: Int): Array<Date> {
        // Maps a preset TaskDateEnum code to a two-element range read as [from, to], computed from
        // the current clock on each call. Any code not matched by an earlier branch gets the
        // last-year range, so convertFilterToParam calls this only when the code is not CUSTOM,
        // EMPTY or NONE.
        return if (startDateType == TaskDateEnum.THIS_WEEK.code) {
            DateTimeHelper.getThisWeek()
        } else if (startDateType == TaskDateEnum.LAST_WEEK.code) {
            DateTimeHelper.getLastWeek()
        } else if (startDateType == TaskDateEnum.THIS_MONTH.code) {
            DateTimeHelper.getThisMonth(Calendar.getInstance().time)
        } else if (startDateType == TaskDateEnum.LAST_MONTH.code) {
            DateTimeHelper.getLastMonth(Calendar.getInstance().time)
        } else if (startDateType == TaskDateEnum.THIS_QUARTER.code) {
            DateTimeHelper.getThisQuarter(Calendar.getInstance().time)
        } else if (startDateType == TaskDateEnum.LAST_QUARTER.code) {
            DateTimeHelper.getLastQuarter(Calendar.getInstance().time)
        } else if (startDateType == TaskDateEnum.THIS_YEAR.code) {
            DateTimeHelper.getThisYear(Calendar.getInstance().time)
        } else {
            DateTimeHelper.getLastYear(Calendar.getInstance().time)
        }

    }

    /**
     * Convert filter to param
     * Hàm convert dữ liệu từ body sang param để call service
     */
    private fun convertFilterToParam() {
        // Walks every filter entry and writes its part of paramEntity, overwriting values from the
        // previous request. STATUS and TYPE carry a JSON list of selected items, RESOURCE carries
        // a single id, and the date filters carry a preset code plus optional from and to strings.
        // An exception stops the loop and goes to handleException, leaving paramEntity partly
        // updated.
        try {
            for (filter in listTaskFilterEntity) {
                when (filter.type) {
                    TaskFilterEnum.STATUS -> {
                        // Selected statuses are stored as a JSON array string. Blank or unreadable
                        // JSON gives null, which is then treated as no selection.
                        val items = if (!filter.listTaskFilterEntity.isNullOrEmpty()) {
                            try {
                                GsonBuilder().enableComplexMapKeySerialization().create()
                                    .fromJson<ArrayList<ListTaskFilterEntity>>(
                                        filter.listTaskFilterEntity,
                                        object : TypeToken<ArrayList<ListTaskFilterEntity>>() {}.type
                                    )
                            } catch (ex: Exception) {
                                null
                            }
                        } else {
                            null
                        }
                        // When GovCommon.hasSelectedAll accepts the selection, the request carries
                        // every code in the approval status list except ALL, not the picked items.
                        if (GovCommon.hasSelectedAll(items)) {
                            val listCodeItems = StringBuilder()
                            val getItems =
                                TaskStatusEnum.getListItemApprovalType(requireContext())
                            for ((index, status) in getItems.withIndex()) {
                                if (status.code != TaskStatusEnum.ALL.code) {
                                    listCodeItems.append(status.code)
                                    if (index != getItems.size - 1) {
                                        listCodeItems.append(";")
                                    }
                                }
                            }
                            paramEntity?.status = listCodeItems.toString()
                        } else {
                            // Otherwise the picked ids are joined with semicolons, so ids 2 and 5
                            // give "2;5". A null selection leaves the builder empty.
                            val listCodeItems = StringBuilder()
                            if (items != null) {
                                for ((index, item) in items.withIndex()) {
                                    listCodeItems.append(item.id)
                                    if (index != items.size - 1) {
                                        listCodeItems.append(";")
                                    }
                                }

                            }
                            paramEntity?.status = listCodeItems.toString()
                        }
                    }
                    TaskFilterEnum.TYPE -> {
                        val items = if (!filter.listTaskFilterEntity.isNullOrEmpty()) {
                            try {
                                GsonBuilder().enableComplexMapKeySerialization().create()
                                    .fromJson<ArrayList<ListTaskFilterEntity>>(
                                        filter.listTaskFilterEntity,
                                        object : TypeToken<ArrayList<ListTaskFilterEntity>>() {}.type
                                    )
                            } catch (ex: Exception) {
                                null
                            }
                        } else {
                            null
                        }
                        // For types, the all case uses every TaskTypeEnum value except ALL instead
                        // of a list built from the context. Otherwise ids are joined with
                        // semicolons as for status.
                        if (GovCommon.hasSelectedAllType(items)) {
                            val listCodeType = StringBuilder()
                            for ((index, taskTypeEnum) in TaskTypeEnum.values().withIndex()) {
                                if (taskTypeEnum.code != TaskTypeEnum.ALL.code) {
                                    listCodeType.append(taskTypeEnum.code)
                                    if (index != TaskTypeEnum.values().size - 1) {
                                        listCodeType.append(";")
                                    }
                                }
                            }
                            paramEntity?.taskType = listCodeType.toString()

                        } else {
                            val listCodeItems = StringBuilder()
                            if (items != null) {
                                for ((index, item) in items.withIndex()) {
                                    listCodeItems.append(item.id)
                                    if (index != items.size - 1) {
                                        listCodeItems.append(";")
                                    }
                                }
                            }
                            paramEntity?.taskType = listCodeItems.toString()
                        }
                    }
                    TaskFilterEnum.RESOURCE -> {
                        // Resource is single-choice, so its id goes straight into taskFromType.
                        paramEntity?.taskFromType = filter.id
                    }
                    TaskFilterEnum.DEADLINE -> {
                        // EMPTY sets the type to null so no deadline filter is sent, and NONE maps
                        // to 9. Every other choice, whether a preset or CUSTOM, maps to 1 and
                        // sends explicit bounds.
                        paramEntity?.endDateType =
                            if (filter.id == TaskDateEnum.EMPTY.code) null else if (filter.id == TaskDateEnum.NONE.code) 9 else 1
                        // Preset ranges are recomputed from today on every request and written
                        // back into the filter entry, so a saved "this week" follows the calendar.
                        // CUSTOM keeps the dates already stored on the entry.
                        if (filter.id != TaskDateEnum.CUSTOM.code && filter.id != TaskDateEnum.EMPTY.code && filter.id != TaskDateEnum.NONE.code) {
                            val dates = getDateRange(filter.id)
                            filter.fromDate =
                                convertDateToString(dates[0], "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ")
                            filter.toDate =
                                convertDateToString(dates[1], "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ")
                        }
                        paramEntity?.fromEndDate = filter.fromDate
                        // The upper bound is moved to midnight at the start of the next day. A
                        // to-date of some day at 17:30 becomes 00:00 of the following day, so
                        // tasks anywhere in that last day fall inside the range. A null to-date is
                        // sent as null.
                        if (filter.toDate != null) {
                            val instance = Calendar.getInstance()
                            instance.time = DateTimeUtil.getDateFromString(filter.toDate!!)
                                .toDate()
                            instance[Calendar.HOUR_OF_DAY] = 0
                            instance[Calendar.MINUTE] = 0
                            instance[Calendar.SECOND] = 0
                            instance[Calendar.MILLISECOND] = 0
                            instance.add(Calendar.DAY_OF_MONTH, 1)
                            paramEntity?.toEndDate = convertDateToString(instance.time,
                                "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"
                            )
                        } else {
                            paramEntity?.toEndDate = filter.toDate
                        }
                    }
                    TaskFilterEnum.SEND_APPROVAL_DATE -> {
                        // Uses the same mapping as the deadline branch, written to the
                        // approval-send-date fields.
                        paramEntity?.approvalSendDateType =
                            if (filter.id == TaskDateEnum.EMPTY.code) null else if (filter.id == TaskDateEnum.NONE.code) 9 else 1
                        if (filter.id != TaskDateEnum.CUSTOM.code && filter.id != TaskDateEnum.EMPTY.code && filter.id != TaskDateEnum.NONE.code) {
                            val dates = getDateRange(filter.id)
                            filter.fromDate =
                                convertDateToString(dates[0], "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ")
                            filter.toDate =
                                convertDateToString(dates[1], "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ")
                        }
                        paramEntity?.fromApprovalSendDate = filter.fromDate
                        if (filter.toDate != null) {
                            val instance = Calendar.getInstance()
                            instance.time = DateTimeUtil.getDateFromString(filter.toDate!!)
                                .toDate()
                            instance[Calendar.HOUR_OF_DAY] = 0
                            instance[Calendar.MINUTE] = 0
                            instance[Calendar.SECOND] = 0
                            instance[Calendar.MILLISECOND] = 0
                            instance.add(Calendar.DAY_OF_MONTH, 1)
                            paramEntity?.toApprovalSendDate = convertDateToString(instance.time,
                                "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"
                            )
                        } else {
                            paramEntity?.toApprovalSendDate = filter.toDate
                        }
                    }
                    else -> {
                        // Every other type, which in the default cache is CREATE_DATE, is handled
                        // as a start-date range. The EMPTY, NONE, preset and next-midnight rules
                        // are the same as for the deadline.
                        paramEntity?.startDateType =
                            if (filter.id == TaskDateEnum.EMPTY.code) null else if (filter.id == TaskDateEnum.NONE.code) 9 else 1
                        if (filter.id != TaskDateEnum.CUSTOM.code && filter.id != TaskDateEnum.EMPTY.code && filter.id != TaskDateEnum.NONE.code) {
                            val dates = getDateRange(filter.id)
                            filter.fromDate =
                                convertDateToString(dates[0], "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ")
                            filter.toDate =
                                convertDateToString(dates[1], "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ")
                        }
                        paramEntity?.fromStartDate = filter.fromDate
                        if (filter.toDate != null) {
                            val instance = Calendar.getInstance()
                            instance.time = DateTimeUtil.getDateFromString(filter.toDate!!)
                                .toDate()
                            instance[Calendar.HOUR_OF_DAY] = 0
                            instance[Calendar.MINUTE] = 0
                            instance[Calendar.SECOND] = 0
                            instance[Calendar.MILLISECOND] = 0
                            instance.add(Calendar.DAY_OF_MONTH, 1)
                            paramEntity?.toStartDate = convertDateToString(instance.time,
                                "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"
                            )
                        } else {
                            paramEntity?.toStartDate = filter.toDate
                        }

                    }
                }
            }
        } catch (e: Exception) {
            handleException(e)
        }

    }

    /**
     * Lấy ra bộ lọc trong cache để refresh
     */
    private fun getFilterCache() {
        // Reads the saved filter JSON, and builds and saves the defaults when none is stored. Both
        // branches replace listTaskFilterEntity with a new object, which is why the adapter is
        // pointed at the list again afterwards.
        try {
            val tempFilter =
                PreferenceHelper.getInstance().get(
                    "LIST_APPROVAL_FILTER",
                    String::class.java
                )
            if (StringUtility.isNullOrEmpty(tempFilter)) {
                createCacheDefault()
            } else {
                listTaskFilterEntity =
                    Gson().fromJson(
                        tempFilter,
                        object : TypeToken<ArrayList<ListTaskFilterEntity>>() {}.type
                    )
            }
            filterAdapter.items = listTaskFilterEntity
            filterAdapter.notifyDataSetChanged()
        } catch (e: Exception) {
            handleException(e)
            // A decode failure falls back to the defaults and overwrites the unreadable cache.
            createCacheDefault()
        }

    }

    /**
     * Hàm load dữ liệu
     */
    @SuppressLint("CheckResult")
    fun callServiceGetData(isLoadMore: Boolean) {
        try {
            // The param object is created once and reused, so any field that convertFilterToParam
            // does not touch keeps its last value.
            if (paramEntity == null) {
                paramEntity = ListTaskParamEntity(pageIndex = 1)
            }
            // The organization is copied onto the param before every request.
            paramEntity?.organizationUnitID = currentOrganizationEntity?.organizationUnitID
            if (isLoadMore) {
                paramEntity?.let {
                    // Load-more advances from the last requested page, so after pages 1 and 2 the
                    // next scroll asks for page 3.
                    it.pageIndex = it.pageIndex!! + 1
                }
            } else {
                paramEntity?.let {
                    it.pageIndex = 1
                }
                // A page-1 request replaces the list, so its reply must not be appended.
                isProcessingLoadMore = false
            }
            paramEntity?.let {
                // Search text is cleared on every request, so this list is never filtered by a
                // search value.
                it.searchValue = null
            }
            // Filters are converted again for every request, including load-more, so relative date
            // presets are re-evaluated each time.
            convertFilterToParam()
            // The presenter's reply arrives in successGetListTask.
            mPresenter.getData(paramEntity!!)
        } catch (e: Exception) {
            handleException(e)
        }

    }

    /**
     * Khởi tạo màn hình sử lý thao tác với người dùng + binding dữ liệu
     */
    override fun initView(view: View) {
        try {
            // The guard keeps a second initView from registering the same subscriber again, which
            // EventBus rejects with an exception.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this)
            }
            // The filter list must be loaded before initRcvFilter binds it. Both adapters must
            // exist before the first refresh below, because successGetListTask writes into
            // adapter.
            getFilterCache()
            initRcvFilter()
            initRcvData()
            initListener()
            val organizationCache =
                PreferenceHelper.getInstance()
                    .get("ORGANIZATION_LIST_TASK", String::class.java)
            // Without a cached organization, the first request waits for
            // successGetListOrganization. With one, the list loads at once without shimmer.
            if (StringUtility.isNullOrEmpty(organizationCache)) {
                organizationPresenter.getAllOrganization()
            } else {
                currentOrganizationEntity = convertJsonToObject(
                    organizationCache!!, OrganizationEntity::class.java
                )
                tvOrganization.text = currentOrganizationEntity?.organizationUnitName
                refreshList(false)
            }

        } catch (e: Exception) {
            handleException(e)
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Unregisters here to match the registration in initView.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * Hàm nhận sự kiện reload
     */
    @Subscribe
    fun onReloadEvent(event: OnReloadEvent) {
        // Reloads page 1 while the current rows stay visible, with no shimmer.
        refreshList(false)
    }

    override fun getPresenter(): IListApprovalContract.IListApprovalPresenter {
        // The presenter shares compositeDisposable with organizationPresenter.
        return ListApprovalPresenter(this, compositeDisposable)
    }

/*-----------------------------------------------------------------------------------------------*/
    /**
     * event item của màn hình list
     */
    private val itemListener: ListApprovalViewHolder.ItemListener =
        object : ListApprovalViewHolder.ItemListener {
            // Approve and decline both open the reason dialog. The boolean picks APPROVED or
            // REJECT for the update request.
            override fun onApprove(item: TaskDetailEntity) {
                try {
                    showDialogPendingApproval(true, item)
                } catch (e: Exception) {
                    handleException(e)
                }
            }

            override fun onDecline(item: TaskDetailEntity) {
                try {
                    showDialogPendingApproval(false, item)
                } catch (e: Exception) {
                    handleException(e)
                }
            }

            // Opens task detail in its own activity, passing only the task id.
            override fun onClick(item: TaskDetailEntity) {
                AloneFragmentActivity.with(this@ListApprovalFragment)
                    .parameters(TaskDetailFragment.newBundle(item.taskID))
                    .start(TaskDetailFragment::class.java)
            }

            // Changes the executor on the row in memory and redraws that row only. Nothing is sent
            // to the service from here.
            override fun onClickEmployee(position: Int) {
                try {
                    // The position comes from the view holder and indexes adapter.items directly,
                    // so it must match the list currently shown.
                    val item = adapter.items[position] as TaskDetailEntity
                    val employeeEntity =
                        EmployeeEntity(item.executorID, item.executorName)
                    UIBusiness.selectImplementer(
                        employeeEntity,
                        item,
                        childFragmentManager
                    ) {
                        item.executorID = it.userID
                        item.executorName = it.fullName
                        item.executorPosition = it.jobTitleName
                        item.executorOrganizationUnitName = it.organizationUnitName
                        adapter.notifyItemChanged(position)
                    }
                } catch (e: Exception) {
                    handleException(e)
                }
            }

            // Copies the chosen start date, end date and start-time flag onto the row. A null
            // result clears all three.
            override fun onClickDate(position: Int) {
                try {
                    val data = adapter.items[position] as TaskDetailEntity
                    UIBusiness.selectDueDate(data, childFragmentManager) {
                        data.startDate = it?.startDate
                        data.endDate = it?.endDate
                        data.isSelectStartTime = it?.isSelectStartTime
                        adapter.notifyItemChanged(position)
                    }
                } catch (e: Exception) {
                    handleException(e)
                }
            }
        }

    /**
     * Event click vào organization
     */
    private var organizationListener: OnClickListener = OnClickListener { x ->
        disableView(x)
        // Picking an organization saves it, reloads page 1 with shimmer, and calls
        // updateOrganization(0) on the parent when the parent is a MainListFragment.
        val fragment =
            OrganizationDialog(currentOrganizationEntity) { organizationEntity ->
                currentOrganizationEntity = organizationEntity
                tvOrganization.text = currentOrganizationEntity!!.organizationUnitName
                PreferenceHelper.getInstance()
                    .put(
                        "ORGANIZATION_LIST_TASK",
                        convertObjectToJson(currentOrganizationEntity!!)
                    )
                refreshList(true)
                (parentFragment as? MainListFragment)?.updateOrganization(0)
            }
        fragment.show(mActivity.supportFragmentManager)
    }

    /**
     * Listener cho màn hình filter
     */
    private val itemFilterListener = object : ListTaskFilterViewHolder.ItemListener {
        // STATUS and TYPE open the dialog with the saved multi-selection decoded from JSON, while
        // every other filter opens with the entry itself. If nothing is saved or decoding fails,
        // the entry itself is passed instead.
        override fun onClick(item: ListTaskFilterEntity) {
            try {
                var listItem =
                    if (item.type == TaskFilterEnum.STATUS || item.type == TaskFilterEnum.TYPE) {
                        if (!item.listTaskFilterEntity.isNullOrEmpty()) {
                            try {
                                GsonBuilder().enableComplexMapKeySerialization().create()
                                    .fromJson<ArrayList<ListTaskFilterEntity>>(
                                        item.listTaskFilterEntity,
                                        object : TypeToken<ArrayList<ListTaskFilterEntity>>() {}.type
                                    )
                            } catch (ex: Exception) {
                                null
                            }
                        } else {
                            null
                        }
                    } else {
                        arrayListOf(item)
                    }
                // Decoded items take the parent's type so the dialog result can be matched back to
                // the right entry.
                listItem?.forEach { filter ->
                    filter.type = item.type
                }
                val fragment =
                    ListTaskFilterDialog(
                        listItem ?: arrayListOf(item),
                        listItemResult@{
                            // Single-choice result: copies id, text and dates onto the entry of
                            // the same type, saves the whole list, redraws the chips and reloads
                            // with shimmer.
                            for (filter in listTaskFilterEntity) {
                                if (filter.type == it.type) {
                                    filter.id = it.id
                                    filter.text = it.text
                                    filter.fromDate = it.fromDate
                                    filter.toDate = it.toDate
                                    break
                                }
                            }
                            PreferenceHelper.getInstance()
                                .put(
                                    "LIST_APPROVAL_FILTER",
                                    convertObjectToJson(listTaskFilterEntity)
                                )
                            filterAdapter.notifyDataSetChanged()
                            refreshList(true)

                        }, filterMoreResult@{ fieldFilter, listItem ->
                            for (filter in listTaskFilterEntity) {
                                // Multi-choice result: the label becomes the item texts joined
                                // with "; ", so two items give "A; B". The selection itself is
                                // stored as JSON for convertFilterToParam to decode.
                                if (filter.type == fieldFilter) {
                                    val actionText = StringBuilder()
                                    listItem.forEachIndexed { index, item ->
                                        actionText.append(item.text)
                                        if (index != listItem.size - 1) {
                                            actionText.append("; ")
                                        }
                                    }
                                    filter.text = actionText.toString()
                                    filter.listTaskFilterEntity = Gson().toJson(listItem)
                                    break
                                }
                            }
                            PreferenceHelper.getInstance()
                                .put(
                                    "LIST_APPROVAL_FILTER",
                                    convertObjectToJson(listTaskFilterEntity)
                                )
                            filterAdapter.notifyDataSetChanged()
                            refreshList(true)

                        }
                    )
                fragment.fromApproval = true
                fragment.show(mActivity.supportFragmentManager)
            } catch (e: Exception) {
                handleException(e)
            }
        }

    }


    /**
     * Listener của recycleview
     */
    private val scrollListener: RecyclerView.OnScrollListener =
        object : RecyclerView.OnScrollListener() {
            // Starts load-more once the last visible row is within 15 rows of the end. With 30
            // rows loaded, position 14 gives 29 and waits, while position 15 gives 30 and requests
            // page 2. With no network, a toast is shown and nothing is requested.
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (!checkNetworkWithToast(mActivity)) {
                    return
                }
                val currentItemCount = layoutManager.itemCount
                val lastVisibleItem = layoutManager.findLastVisibleItemPosition() + 15
                if (!isProcessingLoadMore && currentItemCount <= lastVisibleItem) {
                    if (canLoadMore) {
                        callServiceGetData(true)
                        // Set after the call so later scroll events are ignored until
                        // successGetListTask clears the flag. callServiceGetData(true) does not
                        // set it itself.
                        isProcessingLoadMore = true
                    }
                }
            }
        }
/*-----------------------------------------------------------------------------------------------*/

    /**
     * Thêm listener
     */
    private fun initListener() {
        try {
            lnOrganization.setOnClickListener(organizationListener)
            // Pull-to-refresh reloads page 1 without shimmer, and successGetListTask stops the
            // spinner.
            swMain.setOnRefreshListener { refreshList(false) }
            rcvData.addOnScrollListener(scrollListener)
        } catch (e: Exception) {
            handleException(e)
        }
    }

    /**
     * Khởi tạo recycleview
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun initRcvData() {
        try {
            // The layout manager is kept in a field because the scroll listener reads its item
            // count and last visible position.
            layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
            rcvData.layoutManager = layoutManager
            adapter.register(
                TaskDetailEntity::class.java,
                ListApprovalViewHolder(mActivity, itemListener)
            )
            rcvData.adapter = adapter
            // Starts with an empty ArrayList so later appends have a mutable list to cast.
            adapter.items = ArrayList()
            adapter.notifyDataSetChanged()
        } catch (e: Exception) {
            handleException(e)
        }
    }

    /**
     * Khởi tạo rcv filter
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun initRcvFilter() {
        try {
            rcvFilter.layoutManager =
                LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
            filterAdapter
                .register(
                    ListTaskFilterEntity::class.java,
                    ListTaskFilterViewHolder(mActivity, itemFilterListener)
                )
            rcvFilter.adapter = filterAdapter
            filterAdapter.items = listTaskFilterEntity
            filterAdapter.notifyDataSetChanged()
        } catch (e: Exception) {
            handleException(e)
        }
    }

    /**
     * Refresh dữ liệu
     * @param needShimmer có show hiệu ứng shimmer không ?
     */
    fun refreshList(needShimmer: Boolean) {
        try {
            // Shimmer hides both the list and the empty state until successGetListTask shows the
            // list again.
            if (needShimmer) {
                frmShimmer.visibility = View.VISIBLE
                rcvData.visibility = View.GONE
                lnNoData.visibility = View.GONE
            }
            // Always requests page 1, which also clears isProcessingLoadMore so the reply replaces
            // the rows.
            callServiceGetData(false)
        } catch (e: Exception) {
            handleException(e)
        }
    }

    override fun successGetListOrganization(data: ArrayList<OrganizationEntity>?) {
        try {
            // The first organization returned becomes current and is cached. An empty reply falls
            // back to OrganizationEntity(1), which is neither cached nor shown in tvOrganization.
            if (!data.isNullOrEmpty()) {
                currentOrganizationEntity = data[0]
                PreferenceHelper.getInstance()
                    .put(
                        "ORGANIZATION_LIST_TASK",
                        convertObjectToJson(currentOrganizationEntity!!)
                    )
                tvOrganization.text = currentOrganizationEntity?.organizationUnitName
            } else {
                currentOrganizationEntity = OrganizationEntity(1)
            }
            refreshList(false)
        } catch (e: Exception) {
            handleException(e)
        }
    }

    /**
     * Lấy danh sách công việc thành công
     */
    override fun successGetListTask(data: ArrayList<TaskDetailEntity>?, total: Int) {
        try {
            // Every successful reply hides the shimmer and the refresh spinner before the rows are
            // handled.
            frmShimmer.visibility = View.GONE
            swMain.isRefreshing = false
            rcvData.visibility = View.VISIBLE
            lnNoData.visibility = View.GONE
            if (!data.isNullOrEmpty()) {
                // When appending, rows go after the old last index, so 30 existing rows plus 30
                // new ones insert at position 30 with a count of 30.
                if (isProcessingLoadMore) {
                    val lastIndexAdapter = adapter.items.size - 1
                    (adapter.items as ArrayList<TaskDetailEntity>).addAll(data)
                    adapter.notifyItemRangeInserted(lastIndexAdapter + 1, data.size)
                } else {
                    adapter.items = data
                    adapter.notifyDataSetChanged()
                }
            } else if (!isProcessingLoadMore) {
                adapter.items = ArrayList()
                adapter.notifyDataSetChanged()
                lnNoData.visibility = View.VISIBLE
                ivNoData.setImageResource(R.drawable.ic_approval_empty)
                tvNoData.text = getString(R.string.no_data_approval)
            }
            // A null reply or a page of fewer than 30 rows ends paging, while exactly 30 keeps it
            // on.
            canLoadMore = !(data == null || data.size < 30)
            isProcessingLoadMore = false
        } catch (e: Exception) {
            handleException(e)
            // The flag is also cleared on failure, so scrolling can ask again.
            isProcessingLoadMore = false
        }
    }

    /**
     * Update cache filter và refresh dữ liệu
     */
    fun updateFilter() {
        // Re-reads the filter cache, which other screens may have rewritten, then reloads with
        // shimmer.
        try {
            getFilterCache()
            refreshList(true)
        } catch (e: Exception) {
            handleException(e)
        }
    }

    /**
     * Update cache organization và refresh dữ liệu
     */
    fun updateOrganization() {
        // Reads the organization saved under ORGANIZATION_LIST_TASK. A missing value throws at the
        // non-null assertion and goes to handleException, so neither the label nor the list is
        // refreshed.
        try {
            val organization =
                PreferenceHelper.getInstance()
                    .get("ORGANIZATION_LIST_TASK", String::class.java)
            currentOrganizationEntity =
                convertJsonToObject(organization!!, OrganizationEntity::class.java)
            tvOrganization.text = currentOrganizationEntity?.organizationUnitName
            refreshList(true)
        } catch (e: Exception) {
            handleException(e)
        }
    }

    override fun getLayoutId() = R.layout.fragment_list_approval


    /**
     * Show dialog duyệt hoặc từ chối công việc
     */
    private fun showDialogPendingApproval(
        isAcceptApproval: Boolean,
        item: TaskDetailEntity
    ) {
        try {
            // When the fragment manager is null, no dialog is shown.
            val fm = fragmentManager
            if (fm != null) {
                val fragmentPendingTask =
                    ReasonApprovalDialog.newInstance(
                        item.taskID, isAcceptApproval
                    ) { content, ignoreReasonType ->
                        val param = UpdateApprovalParam(
                            item.taskID, if (isAcceptApproval) ETaskApproval.APPROVED.value else ETaskApproval.REJECT.value,
                            content, ignoreReasonType
                        )
                        // On success, page 1 is reloaded without shimmer. On failure, the error
                        // text is shown as a toast.
                        ServiceBusiness.updateApprovalTask(param, object : ICallbackResponse<Any> {
                            override fun onSuccess(response: Any?) {
                                callServiceGetData(false)
                            }

                            override fun onFail(error: String?) {
                                showToastError(error)
                            }

                        })

                    }
                fragmentPendingTask.show(fm)
            }
        } catch (e: Exception) {
            handleException(e)
        }
    }

    /**
     * Hàm nhận sự kiện reload
     */
    @Subscribe
    fun onReloadEvent(event: SearchFilterEvent) {
        // An organization change takes priority. Filter changes are applied only when the event is
        // not marked isApproval.
        if (event.isUpdateOrganization) {
            updateOrganization()
        } else if (!event.isApproval)
            updateFilter()
    }
}
