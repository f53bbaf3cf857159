/*
 * Shows a task list screen with a horizontal bar of filter chips, an organization selector and a
 * paged, pull-to-refresh list of tasks. The filter chips and the chosen organization are stored as
 * JSON in PreferenceHelper under "LIST_TASK_FILTER" and "ORGANIZATION_LIST_TASK" and are restored
 * in initView. Every reload goes through refreshList to callServiceGetData. That method builds a
 * ListTaskParamEntity from the organization and from convertFilterToParam and hands it to the
 * presenter. Replies arrive in successGetListTask, which replaces or appends rows depending on
 * isProcessingLoadMore. Paging is driven by the scroll listener and canLoadMore, while EventBus
 * events, dialog results and row edits all feed back into the same refresh path.
 */
package vn.cyretro.taskgov.ui.main.list

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.MultiTypeAdapter
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import java.util.Calendar
import java.util.Date
import kotlinx.android.synthetic.main.fragment_list_task.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import vn.cyretro.taskgov.R
import vn.cyretro.taskgov.base.activitites.AloneFragmentActivity
import vn.cyretro.taskgov.base.fragment.BaseFragment
import vn.cyretro.taskgov.business.UIBusiness
import vn.cyretro.taskgov.customview.dialog.ListTaskFilterDialog
import vn.cyretro.taskgov.customview.dialog.OrganizationDialog
import vn.cyretro.taskgov.entity.OrganizationEntity
import vn.cyretro.taskgov.entity.list.ListTaskFilterEntity
import vn.cyretro.taskgov.entity.list.ListTaskParamEntity
import vn.cyretro.taskgov.entity.member.EmployeeEntity
import vn.cyretro.taskgov.entity.task.TaskDetailEntity
import vn.cyretro.taskgov.enums.EventAddTask
import vn.cyretro.taskgov.enums.TaskDateEnum
import vn.cyretro.taskgov.enums.TaskFilterEnum
import vn.cyretro.taskgov.enums.TaskResourceEnum
import vn.cyretro.taskgov.enums.TaskRoleEnum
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
import vn.cyretro.taskgov.viewholder.list.ListTaskFilterViewHolder
import vn.cyretro.taskgov.viewholder.list.ListTaskViewHolder

/**
 * lớp màn hình danh sách công việc
 */
class ListTaskFragment : BaseFragment<IListTaskContract.IListTaskPresenter>(), IListTaskContract.IListTaskView,
    IOrganizationContract.IOrganizationView {
    /**
     * Adapter for the filter chip bar; its items are the listTaskFilterEntity list instance
     * itself, so edits to those entries show after a notify call.
     */
    val filterAdapter = MultiTypeAdapter()
    val adapter = MultiTypeAdapter()
    /**
     * One entry per filter kind, matched by type; STATUS and TYPE entries keep their
     * multi-selection as a JSON array string in listTaskFilterEntity, while other kinds use id
     * plus fromDate and toDate.
     */
    var listTaskFilterEntity = arrayListOf<ListTaskFilterEntity>()
    /**
     * Built on the first load and reused afterwards, so pageIndex and any field not rewritten
     * carry over from one request to the next.
     */
    private var paramEntity: ListTaskParamEntity? = null

    /**
     * Đơn vị hiện tại
     */
    var currentOrganizationEntity: OrganizationEntity? = null

    /**
     * Là có load them dữ liệu hay k
     */
    private var canLoadMore = false

    /**
     * đang load them dữ liệu
     */
    private var isProcessingLoadMore = false

    /**
     * layoutManager của rcv
     */
    private lateinit var layoutManager: LinearLayoutManager

    /**
     * presenter của chọn đơn vị
     */
    private val organizationPresenter: OrganizationPresenter =
        OrganizationPresenter(this, getCompositeDisposable())

    /**
     * Hàm init view
     */
    override fun initView(view: View) {
        // Order matters here: filters are read before the chip bar binds them, the task adapter is
        // registered before any reply can reach successGetListTask, and loading starts only once
        // an organization is known, either from the cache or, when none is cached, after
        // successGetListOrganization delivers one.
        try {
            //đăng ký eventbus
            EventBus.getDefault().register(this)
            //lấy filter trong local
            getFilterCache()
            //khởi tạo rcv lọc
            initRcvFilter()
            //khởi tạo rcv công việc
            initRcvData()
            // Wires the organization picker, pull-to-refresh and scroll paging.
            initListener()
            //khởi tạo đơn vị
            val cacheOrganization = PreferenceHelper.getInstance().get("ORGANIZATION_LIST_TASK", String::class.java)
            // An empty cache means no unit was chosen yet; the list is then loaded from
            // successGetListOrganization instead of here.
            if (StringUtility.isNullOrEmpty(cacheOrganization)) {
                //nếu k có đơn vị trong local
                //lấy đơn vị
                organizationPresenter.getAllOrganization()
            } else {
                currentOrganizationEntity = GovCommon.convertJsonToObject(cacheOrganization!!, OrganizationEntity::class.java)
                tvOrganization.text = currentOrganizationEntity?.organizationUnitName
                //lấy dữ liệu
                refreshList(false)
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        //hủy đăng ký
        if (EventBus.getDefault().isRegistered(this))
            // Unregisters only when registered, so a fragment whose initView failed before
            // registering is torn down without unregistering an unknown subscriber.
            EventBus.getDefault().unregister(this)
    }


    override fun getLayoutId(): Int {
        return R.layout.fragment_list_task
    }

    /**
     * Bắt sự kiện reload lại màn hình
     */
    @Subscribe
    fun addNewTask(event: EventAddTask) {
        // A newly added task reloads page 1 without the shimmer, keeping the current rows visible
        // until the reply replaces them.
        refreshList(false)
    }

    /**
     * Hàm lấy dữ liệu
     */
    private fun callServiceGetData(isLoadMore: Boolean) {
        // Rebuilds the request from current state on each call: the organization ID is copied in
        // so a newly picked unit applies, the page index is advanced or reset, the search text is
        // cleared and every filter entry is re-applied before the presenter is called.
        try {
            if (paramEntity == null) {
                paramEntity = ListTaskParamEntity(organizationUnitID = currentOrganizationEntity?.organizationUnitID)
            } else {
                paramEntity?.organizationUnitID = currentOrganizationEntity?.organizationUnitID
            }
            if (isLoadMore) {
                // A null pageIndex counts as 0; after page 3 has loaded, the next load-more asks
                // for page 4.
                paramEntity?.pageIndex = (paramEntity?.pageIndex ?: 0) + 1
            } else {
                paramEntity?.pageIndex = 1
                // A page-1 request replaces the list, so its reply must not be appended.
                isProcessingLoadMore = false
            }
            // Each request clears searchValue, so search text set on the reused request never
            // reaches this list's queries.
            paramEntity?.searchValue=null
            //convert các param truyền lên
            convertFilterToParam()
            // paramEntity cannot be null here because it is created above when missing.
            mPresenter.getData(paramEntity!!)
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Hàm convert giá trị filter thành param gọi lên server
     */
    private fun convertFilterToParam() {
        // Walks every filter entry and writes the matching request fields. A later entry of the
        // same kind would overwrite an earlier one. An exception stops the walk, and fields not
        // yet reached keep their values from the previous request.
        try {
            listTaskFilterEntity.forEach {
                when (it.type) {
                    TaskFilterEnum.STATUS -> {
                        var listJSONArray: ArrayList<ListTaskFilterEntity>? = null
                        // The stored selection is a JSON array of ListTaskFilterEntity; an empty
                        // string or a parse failure is swallowed and leaves the list null.
                        if (!it.listTaskFilterEntity.isNullOrEmpty()) {
                            try {
                                val gson = GsonBuilder().enableComplexMapKeySerialization().create()
                                val targetClassType: Type = object : TypeToken<ArrayList<ListTaskFilterEntity>>() {
                                }.type
                                listJSONArray = gson.fromJson(it.listTaskFilterEntity, targetClassType)
                            } catch (e: Exception) {
                            }
                        }
                        // When the selection counts as all, the request lists concrete status
                        // codes instead of the ALL code.
                        if (GovCommon.hasSelectedAll(listJSONArray)) {
                            val builder = StringBuilder()
                            var index = 0
                            // Skips ALL and appends ";" after a code unless that code sits at the
                            // enum's last position, so separator placement follows enum order.
                            TaskStatusEnum.values().forEach { enumM ->
                                if (enumM.code != TaskStatusEnum.ALL.code) {
                                    builder.append(enumM.code)
                                    if (index != TaskStatusEnum.values().size - 1)
                                        builder.append(";")
                                }
                                index++
                            }
                            paramEntity?.status = builder.toString()
                        } else {
                            // Otherwise the selected ids are joined with ";", for example ids 2
                            // and 5 give "2;5"; a null list yields an empty string.
                            val builder = StringBuilder()
                            listJSONArray?.forEachIndexed { index, taskFilterEntity ->
                                builder.append(taskFilterEntity.id)
                                if (index != listJSONArray!!.size - 1)
                                    builder.append(";")
                            }
                            paramEntity?.status = builder.toString()
                        }
                    }
                    // Same scheme as STATUS, using TaskTypeEnum and hasSelectedAllType.
                    TaskFilterEnum.TYPE -> {
                        var listJSONArray: ArrayList<ListTaskFilterEntity>? = null
                        if (!it.listTaskFilterEntity.isNullOrEmpty()) {
                            try {
                                val gson = GsonBuilder().enableComplexMapKeySerialization().create()
                                val targetClassType: Type = object : TypeToken<ArrayList<ListTaskFilterEntity>>() {
                                }.type
                                listJSONArray = gson.fromJson(it.listTaskFilterEntity, targetClassType)
                            } catch (e: Exception) {
                            }
                        }

                        if (GovCommon.hasSelectedAllType(listJSONArray)) {
                            val builder = StringBuilder()
                            var index = 0
                            TaskTypeEnum.values().forEach { enumType ->
                                if (enumType.code != TaskTypeEnum.ALL.code) {
                                    builder.append(enumType.code)
                                    if (index != TaskTypeEnum.values().size - 1)
                                        builder.append(";")
                                }
                                index++
                            }
                            paramEntity?.taskType = builder.toString()
                        } else {
                            val builder = StringBuilder()
                            listJSONArray?.forEachIndexed { index, taskFilterEntity ->
                                builder.append(taskFilterEntity.id)
                                if (index != listJSONArray.size - 1)
                                    builder.append(";")
                            }
                            paramEntity?.taskType = builder.toString()
                        }
                    }
                    TaskFilterEnum.ROLE -> {
                        // ALL is sent as null so the role is not restricted; any other code is
                        // sent unchanged.
                        paramEntity?.roleType = if (it.id == TaskRoleEnum.ALL.code) null else it.id
                    }
                    TaskFilterEnum.RESOURCE -> {
                        // The resource code, including ALL, is passed through unchanged.
                        paramEntity?.taskFromType = it.id
                    }
                    TaskFilterEnum.DEADLINE -> {
                        // EMPTY sends no date type, NONE maps to 9, and every other choice,
                        // presets and CUSTOM alike, maps to 1.
                        paramEntity?.endDateType = when (it.id) {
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
                        // Preset periods are recomputed on every request and written back into the
                        // filter entry, so a saved preset such as this week moves with the
                        // calendar; CUSTOM keeps the dates the user picked.
                        if (it.id != TaskDateEnum.CUSTOM.code && it.id != TaskDateEnum.EMPTY.code && it.id != TaskDateEnum.NONE.code) {
                            getDateRange(it.id).apply {
                                it.fromDate = DateTimeUtil.convertDateToString(get(0), "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ")
                                it.toDate = DateTimeUtil.convertDateToString(get(1), "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ")
                            }
                        }
                        // fromDate is sent as stored, while toDate is turned into an exclusive
                        // upper bound below.
                        paramEntity?.fromEndDate = it.fromDate
                        if (it.toDate != null) {
                            // The upper bound moves to midnight of the following day: a toDate at
                            // 15:30 on some day becomes 00:00 of the next day, so tasks on the
                            // whole last day fall inside the range.
                            val cal = Calendar.getInstance()
                            cal.time = DateTimeUtil.getDateFromString(it.toDate!!).toDate()
                            cal.set(Calendar.HOUR_OF_DAY, 0)
                            cal.set(Calendar.MINUTE, 0)
                            cal.set(Calendar.SECOND, 0)
                            cal.set(Calendar.MILLISECOND, 0)
                            cal.add(Calendar.DATE, 1)
                            paramEntity?.toEndDate = DateTimeUtil.convertDateToString(cal.time, "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ")
                        } else {
                            // With no toDate the field is cleared to null, so a bound from an
                            // earlier request does not linger.
                            paramEntity?.toEndDate = it.toDate
                        }
                    }
                    else -> {
                        // CREATE_DATE and any other kind not matched above fill the start-date
                        // fields with the same rules as DEADLINE.
                        paramEntity?.startDateType = when (it.id) {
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
                        if (it.id != TaskDateEnum.CUSTOM.code && it.id != TaskDateEnum.EMPTY.code && it.id != TaskDateEnum.NONE.code) {
                            getDateRange(it.id).apply {
                                it.fromDate = DateTimeUtil.convertDateToString(get(0), "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ")
                                it.toDate = DateTimeUtil.convertDateToString(get(1), "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ")
                            }
                        }
                        paramEntity?.fromStartDate = it.fromDate
                        if (it.toDate != null) {
                            val cal = Calendar.getInstance()
                            cal.time = DateTimeUtil.getDateFromString(it.toDate!!).toDate()
                            cal.set(Calendar.HOUR_OF_DAY, 0)
                            cal.set(Calendar.MINUTE, 0)
                            cal.set(Calendar.SECOND, 0)
                            cal.set(Calendar.MILLISECOND, 0)
                            cal.add(Calendar.DATE, 1)
                            paramEntity?.toStartDate = DateTimeUtil.convertDateToString(cal.time, "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ")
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
     * Resets the filters to one entry per kind, each set to its ALL or EMPTY choice, and saves
     * them so later loads read the same list. It replaces the list object, so filterAdapter only
     * shows it after being rebound, as getFilterCache does.
     */
    private fun createCacheDefault() {
        try {
            listTaskFilterEntity = arrayListOf()
            listTaskFilterEntity.add(ListTaskFilterEntity(TaskFilterEnum.STATUS, TaskStatusEnum.ALL.code, getString(TaskStatusEnum.ALL.text)))
            listTaskFilterEntity.add(ListTaskFilterEntity(TaskFilterEnum.TYPE, TaskTypeEnum.ALL.code, getString(TaskTypeEnum.ALL.text)))
            listTaskFilterEntity.add(ListTaskFilterEntity(TaskFilterEnum.DEADLINE, TaskDateEnum.EMPTY.code, getString(TaskDateEnum.EMPTY.text)))
            listTaskFilterEntity.add(ListTaskFilterEntity(TaskFilterEnum.CREATE_DATE, TaskDateEnum.EMPTY.code, getString(TaskDateEnum.EMPTY.text)))
            listTaskFilterEntity.add(ListTaskFilterEntity(TaskFilterEnum.ROLE, TaskRoleEnum.ALL.code, getString(TaskRoleEnum.ALL.text)))
            listTaskFilterEntity.add(ListTaskFilterEntity(TaskFilterEnum.RESOURCE, TaskResourceEnum.ALL.code, getString(TaskResourceEnum.ALL.text)))
            PreferenceHelper.getInstance().put("LIST_TASK_FILTER", GovCommon.convertObjectToJson(listTaskFilterEntity))
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }


    /**
     * hàm lấy ngày bắt đầu và kết thúc dựa theo kiểu ngày
     */
    private fun getDateRange(typeDate: Int): Array<Date> {
        // Returns the period for a preset as a two-element array, start then end, which
        // convertFilterToParam reads by index; any code not listed falls through to last year.
        val arrayDate: Array<Date> = when (typeDate) {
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
        return arrayDate
    }

    /**
     * hàm lấy cache lọc trong local
     */
    private fun getFilterCache() {
        // Loads the saved filters, or the defaults when nothing is saved, and rebinds the chip bar
        // to the resulting list.
        try {
            val cacheFilter = PreferenceHelper.getInstance().get("LIST_TASK_FILTER", String::class.java)
            if (StringUtility.isNullOrEmpty(cacheFilter)) {
                //tạo cache mặc định
                createCacheDefault()
            } else {
                val gson = Gson()
                val targetClassType: Type = object : TypeToken<ArrayList<ListTaskFilterEntity>>() {}.type
                val listCache: ArrayList<ListTaskFilterEntity> = gson.fromJson(cacheFilter, targetClassType)
                listTaskFilterEntity = listCache
                // A saved list without a RESOURCE entry gets one set to ALL so that chip always
                // appears; the added entry is not saved back here.
                val containResource = listTaskFilterEntity.any { it.type == TaskFilterEnum.RESOURCE }
                if (!containResource)
                    listTaskFilterEntity.add(ListTaskFilterEntity(TaskFilterEnum.RESOURCE, TaskResourceEnum.ALL.code, getString(TaskResourceEnum.ALL.text)))
            }
            filterAdapter.items = listTaskFilterEntity
            filterAdapter.notifyDataSetChanged()
        } catch (e: Exception) {
            GovCommon.handleException(e)
            // On a read or parse failure the defaults are rebuilt and saved.
            createCacheDefault()
        }
    }

    private fun initListener() {
        try {
            lnOrganization.setOnClickListener(organizationListener)
            // Pull-to-refresh reloads page 1 without the shimmer; successGetListTask stops the
            // swipe spinner when the reply arrives.
            swMain.setOnRefreshListener {
                refreshList(false)
            }
            rcvData.addOnScrollListener(scrollListener)
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Requests the next page when the last visible row is within 15 of the end: with 30 rows
     * loaded, reaching position 15 triggers it, because 30 <= 15 + 15.
     */
    private val scrollListener: RecyclerView.OnScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(
            recyclerView: RecyclerView, dx: Int, dy: Int
        ) {
            super.onScrolled(recyclerView, dx, dy)
            // Without network it returns early on every scroll event, so no page is requested
            // offline.
            if (!GovCommon.checkNetworkWithToast(mActivity))
                return
            val totalItemCount = layoutManager.itemCount
            val lastVisible = layoutManager.findLastVisibleItemPosition()
            // isProcessingLoadMore blocks repeat requests while a page is pending, and canLoadMore
            // stays false once a page came back short.
            if (!isProcessingLoadMore && totalItemCount <= lastVisible + 15 && canLoadMore) {
                //call service
                callServiceGetData(true)
                // Set after the call because callServiceGetData only ever clears it;
                // successGetListTask reads it to decide whether to append or replace, then resets
                // it.
                isProcessingLoadMore = true
            }
        }
    }


    /**
     * Hàm init va cài đặt rcv công việc
     */
    private fun initRcvData() {
        try {
            // Kept in a field because the scroll listener queries it for the item count and the
            // last visible position.
            layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
            rcvData.layoutManager = layoutManager
            adapter.register(TaskDetailEntity::class.java, ListTaskViewHolder(mActivity, itemListener))
            rcvData.adapter = adapter
            // Starts with an empty ArrayList; the append path in successGetListTask casts items to
            // ArrayList, so every list assigned here must be one.
            adapter.items = arrayListOf<TaskDetailEntity>()
            adapter.notifyDataSetChanged()
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Hàm init và cài đặt rcv filter
     */
    private fun initRcvFilter() {
        try {
            rcvFilter.layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
            filterAdapter.register(ListTaskFilterEntity::class.java, ListTaskFilterViewHolder(mActivity, itemFilterListener))
            rcvFilter.adapter = filterAdapter
            // Binds the same list instance that getFilterCache loaded, so entry edits show after
            // notifyDataSetChanged.
            filterAdapter.items = listTaskFilterEntity
            filterAdapter.notifyDataSetChanged()
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Hàm reset lại list công việc
     *  @param needShimmer true nếu muốn hiện shimmer
     */
    fun refreshList(needShimmer: Boolean) {
        try {
            // The shimmer is for user-driven changes; the list and the empty view stay hidden
            // until successGetListTask restores them.
            if (needShimmer) {
                //show shimer và ẩn các view khác
                frmShimmer.visibility = View.VISIBLE
                rcvData.visibility = View.GONE
                lnNoData.visibility = View.GONE
            }
            callServiceGetData(false)
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Opens the organization picker with the current unit preselected. A choice updates the label,
     * saves the unit to the cache read by initView and updateOrganization, reloads with the
     * shimmer, and calls updateOrganization(1) on the parent when it is a MainListFragment.
     */
    private val organizationListener = View.OnClickListener {
        try {
            GovCommon.disableView(it)
            OrganizationDialog(currentOrganizationEntity) { item ->
                //update lại item mặc định
                currentOrganizationEntity = item
                tvOrganization.text = currentOrganizationEntity!!.organizationUnitName
                PreferenceHelper.getInstance().put("ORGANIZATION_LIST_TASK", GovCommon.convertObjectToJson(currentOrganizationEntity!!))
                //lấy dữ liệu
                refreshList(true)
                (parentFragment as? MainListFragment)?.updateOrganization(1)
            }.show(mActivity.supportFragmentManager)

        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * presenter của danh sách công việc
     */
    override fun getPresenter(): IListTaskContract.IListTaskPresenter {
        // Each call builds a new presenter that is given the fragment's composite disposable.
        return ListTaskPresenter(this, getCompositeDisposable())
    }

    private val itemListener: ListTaskViewHolder.ItemListener =
        object : ListTaskViewHolder.ItemListener {
            // Opens the task detail screen for the tapped task's ID.
            override fun onClick(item: TaskDetailEntity) {
                AloneFragmentActivity.with(this@ListTaskFragment)
                    .parameters(TaskDetailFragment.newBundle(item.taskID))
                    .start(TaskDetailFragment::class.java)
            }

            // Edits due dates in place: the dialog result is copied onto the row's entity and only
            // that row is redrawn; a null result sets the start date, end date and start-time flag
            // to null.
            override fun onClickDate(position: Int) {
                try {
                    val itemModel = adapter.items[position] as TaskDetailEntity
                    UIBusiness.selectDueDate(itemModel, childFragmentManager) { item ->
                        itemModel.startDate = item?.startDate
                        itemModel.endDate = item?.endDate
                        itemModel.isSelectStartTime = item?.isSelectStartTime
                        adapter.notifyItemChanged(position)
                    }
                } catch (e: Exception) {
                    GovCommon.handleException(e)
                }
            }

            // Preselects the row's current executor, then copies the chosen employee's ID, name,
            // job title and unit onto the row and redraws it.
            override fun onClickEmployee(position: Int) {
                try {
                    val itemModel = adapter.items[position] as TaskDetailEntity
                    val selectedEmployee = EmployeeEntity(
                        itemModel.executorID,
                        itemModel.executorName
                    )
                    UIBusiness.selectImplementer(
                        selectedEmployee,
                        itemModel,
                        childFragmentManager
                    ) {
                        itemModel.executorID = it.userID
                        itemModel.executorName = it.fullName
                        itemModel.executorPosition = it.jobTitleName
                        itemModel.executorOrganizationUnitName = it.organizationUnitName
                        adapter.notifyItemChanged(position)
                    }
                } catch (e: Exception) {
                    GovCommon.handleException(e)
                }
            }

        }

    /**
     * Sự kiện trả về item khi được lấy thành công
     */
    override fun successGetListTask(data: ArrayList<TaskDetailEntity>?, total: Int) {
        // Always hides the shimmer and spinner and shows the list first; the empty view is turned
        // on only when a page-1 request returned nothing.
        try {
            frmShimmer.visibility = View.GONE
            rcvData.visibility = View.VISIBLE
            lnNoData.visibility = View.GONE
            swMain.isRefreshing = false
            // An empty load-more page leaves the rows as they are and only stops further paging.
            if (data.isNullOrEmpty()) {
                if (!isProcessingLoadMore) {
                    adapter.items = arrayListOf<TaskDetailEntity>()
                    adapter.notifyDataSetChanged()
                    //hiện lại no data
                    lnNoData.visibility = View.VISIBLE
                    ivNoData.setImageResource(R.drawable.ic_task_empty)
                    tvNoData.text = getString(R.string.no_data_task)
                }
            } else {
                //nếu k phải loadmore thì đổ lại
                if (!isProcessingLoadMore) {
                    adapter.items = data
                    adapter.notifyDataSetChanged()
                } else {
                    // New rows are inserted after the old last index: with 30 rows shown and 30
                    // received, positions 30 to 59 are announced as inserted.
                    val lastItemPosition = adapter.items.size - 1
                    (adapter.items as ArrayList<TaskDetailEntity>).addAll(data)
                    adapter.notifyItemRangeInserted(lastItemPosition + 1, data.size)
                }
            }
            //check xem nếu data trả về từ 30 phần tử trở lên thì sẽ cho show loadmore
            canLoadMore = !(data.isNullOrEmpty() || data.size < 30)
            isProcessingLoadMore = false
        } catch (e: Exception) {
            GovCommon.handleException(e)
            // The flag is cleared on failure too, so a thrown error does not block later load-more
            // requests.
            isProcessingLoadMore = false
        }
    }

    /**
     * Sự kiện click vào item lọc
     */
    private val itemFilterListener = object : ListTaskFilterViewHolder.ItemListener {
        // STATUS and TYPE open the dialog with their stored multi-selection, any other kind with
        // the tapped entry alone; a STATUS or TYPE entry whose string is empty or unparsable also
        // falls back to the entry itself.
        override fun onClick(item: ListTaskFilterEntity) {
            try {
                var listJSONArray = if (item.type == TaskFilterEnum.STATUS || item.type == TaskFilterEnum.TYPE)
                {
                    var isValidListString = false
                    if (!item.listTaskFilterEntity.isNullOrEmpty())
                        isValidListString = true
                    var listFilter: ArrayList<ListTaskFilterEntity>? = null
                    if (isValidListString) {
                        listFilter = try {
                            val gson = GsonBuilder().enableComplexMapKeySerialization().create()
                            val targetClassType: Type = object : TypeToken<ArrayList<ListTaskFilterEntity>>() {
                            }.type
                            gson.fromJson(item.listTaskFilterEntity, targetClassType)

                        } catch (e: Exception) {
                            null
                        }
                    }
                    listFilter
                } else {
                    arrayListOf(item)
                }
                // The parsed entries get the chip's type so the dialog's results can be matched
                // back to this chip.
                listJSONArray?.forEach {
                    it.type=item.type
                }
                ListTaskFilterDialog(
                    listJSONArray ?: arrayListOf(item),
                    consumer = {
                        for (taskFilterEntity in listTaskFilterEntity) {
                            // Single-choice result: copies id, text and date range onto the entry
                            // of the same type, saves the whole list, then redraws the chips and
                            // reloads with the shimmer.
                            if (taskFilterEntity.type == it.type) {
                                taskFilterEntity.id = it.id
                                taskFilterEntity.text = it.text
                                taskFilterEntity.fromDate = it.fromDate
                                taskFilterEntity.toDate = it.toDate
                                break
                            }
                        }
                        PreferenceHelper.getInstance()
                            .put("LIST_TASK_FILTER", GovCommon.convertObjectToJson(listTaskFilterEntity))

                        filterAdapter.notifyDataSetChanged()
                        refreshList(true)
                    }) { type, listResult ->
                    for (taskFilterEntity in listTaskFilterEntity) {
                        // Multi-choice result: the chip text joins the chosen texts with "; ", for
                        // example A and B give "A; B", and the selection is stored as JSON for
                        // convertFilterToParam to parse.
                        if (taskFilterEntity.type == type) {
                            val builder = StringBuilder()
                            listResult.forEachIndexed { index, resultEntity ->
                                builder.append(resultEntity.text)
                                if (index != listResult.size - 1)
                                    builder.append("; ")
                            }
                            taskFilterEntity.text = builder.toString()
                            taskFilterEntity.listTaskFilterEntity = Gson().toJson(listResult)
                            break
                        }
                    }
                    PreferenceHelper.getInstance()
                        .put("LIST_TASK_FILTER", GovCommon.convertObjectToJson(listTaskFilterEntity))

                    filterAdapter.notifyDataSetChanged()
                    refreshList(true)
                }.show(mActivity.supportFragmentManager)
            } catch (e: Exception) {
                GovCommon.handleException(e)
            }
        }
    }

    /**
     * Bắt sự kiện đã update filter hoặc đơn vị
     */
    @Subscribe
    fun onReloadEvent(event: SearchFilterEvent) {
        // An organization change takes precedence; otherwise only non-approval events reload the
        // filters, and approval events are ignored here.
        if (event.isUpdateOrganization)
            updateOrganization()
        else if (!event.isApproval)
            updateFilter()
    }

    /**
     * Reload lại filter
     */
    fun updateFilter() {
        try {
            // Re-reads the filters from the cache, where the shared event's sender may have saved
            // them, then reloads with the shimmer.
            getFilterCache()
            refreshList(true)
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Reload lại đơn vị
     */
    fun updateOrganization() {
        try {
            val cacheOrganization = PreferenceHelper.getInstance().get("ORGANIZATION_LIST_TASK", String::class.java)
            // A missing cache makes the !! throw; the exception goes to handleException, and the
            // current unit and list stay unchanged.
            currentOrganizationEntity = GovCommon.convertJsonToObject(cacheOrganization!!, OrganizationEntity::class.java)
            tvOrganization.text = currentOrganizationEntity?.organizationUnitName
            //lấy dữ liệu
            refreshList(true)
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Bắt sự kiện reload lại màn hình
     */
    @Subscribe
    fun onReloadEvent(event: OnReloadEvent) {
        // Reloads page 1 without the shimmer.
        refreshList(false)
    }

    /**
     * Trả về danh sách đơn vị
     */
    override fun successGetListOrganization(data: ArrayList<OrganizationEntity>?) {
        try {
            if (data.isNullOrEmpty()) {
                // With no units returned, OrganizationEntity(1) is used; it is neither saved nor
                // shown in the label, so the next launch requests the units again.
                currentOrganizationEntity = OrganizationEntity(1)
            } else {
                // Otherwise the first unit becomes current and is cached, so later launches skip
                // this request.
                currentOrganizationEntity = data[0]
                PreferenceHelper.getInstance().put("ORGANIZATION_LIST_TASK", GovCommon.convertObjectToJson(currentOrganizationEntity!!))
                tvOrganization.text = currentOrganizationEntity?.organizationUnitName
            }
            //Lấy dữ liệu
            refreshList(false)
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

}
