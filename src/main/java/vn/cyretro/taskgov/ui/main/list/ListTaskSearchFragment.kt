/*
 * Runs a task search screen: the user types a query, picks an organization unit and sets filter
 * chips, and the matching tasks are shown in a paged list. The search text, the chosen
 * organization and each filter entry are gathered into one reused ListTaskParamEntity, and
 * ListTaskPresenter fetches with it. Results come back through successGetListTask, which either
 * replaces the list or appends a page. The filter list and the chosen organization are stored in
 * PreferenceHelper as JSON and read back on start. EventBus is registered in initView and
 * unregistered in onDestroy, and reload events refresh the list.
 */
package vn.cyretro.taskgov.ui.main.list

import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.MultiTypeAdapter
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import java.util.Calendar
import java.util.Date
import kotlinx.android.synthetic.main.fragment_list_task_search.*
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
import vn.cyretro.taskgov.utils.keyboard.KeyboardUtils
import vn.cyretro.taskgov.viewholder.list.ListTaskFilterViewHolder
import vn.cyretro.taskgov.viewholder.list.ListTaskViewHolder

class ListTaskSearchFragment : BaseFragment<IListTaskContract.IListTaskPresenter>(), IListTaskContract.IListTaskView,
    IOrganizationContract.IOrganizationView {

    /**
     * Set after each response: true only when the last page had at least 30 items. It is cleared
     * when the search box is emptied, and it gates the scroll listener's load-more request.
     */
    private var canLoadMore: Boolean = false
    private lateinit var layoutManager: LinearLayoutManager
    /**
     * True while a next-page request is in flight. successGetListTask uses it to choose between
     * appending and replacing.
     */
    private var isProcessingLoadMore = false
    internal val filterAdapter = MultiTypeAdapter()
    internal val adapter = MultiTypeAdapter()
    /**
     * Created on the first request and reused after that. Each call overwrites the page index,
     * organization, search text and the fields mapped from the filters.
     */
    private var paramEntity: ListTaskParamEntity? = null
    /**
     * The organization unit sent with each request. It comes from the cache, from the first entry
     * of the fetched list, or from the dialog.
     */
    internal var currentOrganizationEntity: OrganizationEntity? = null
    /**
     * Built as the field is set up and given the fragment's compositeDisposable, so its requests
     * share the fragment's disposable set.
     */
    private val organizationPresenter: OrganizationPresenter = OrganizationPresenter(this, compositeDisposable)
    /**
     * One entry per filter chip, in chip order. initRcvFilter hands this very list to
     * filterAdapter. Later edits change the entries in place, so the adapter stays in sync.
     * Reassigning the field after initRcvFilter would leave the adapter showing the old list.
     */
    internal var listTaskFilterEntity = ArrayList<ListTaskFilterEntity>()

    override fun getLayoutId(): Int {
        return R.layout.fragment_list_task_search
    }

    /**
     * The order of steps matters. The filter cache must be loaded before initRcvFilter binds the
     * list to the adapter. initRcvData must set layoutManager before initListener attaches the
     * scroll listener, which reads that lateinit field.
     */
    override fun initView(view: View) {
        try {
            EventBus.getDefault().register(this)
            (mActivity as AloneFragmentActivity).setStatusBarColor(
                ContextCompat.getColor(
                    mActivity,
                    R.color.blue_primary
                )
            )

            getFilterCache()
            initRcvFilter()
            initSearchView()
            initRcvData()
            initListener()
            // With no cached organization, the list is fetched and successGetListOrganization
            // picks one. Otherwise the cached JSON is restored and its name shown, and no request
            // is made until the user searches.
            val organizationCache: String? =
                PreferenceHelper.getInstance().get("ORGANIZATION_LIST_TASK", String::class.java)
            if (StringUtility.isNullOrEmpty(organizationCache)) {
                organizationPresenter.getAllOrganization()
            } else {
                currentOrganizationEntity =
                    GovCommon.convertJsonToObject<OrganizationEntity>(organizationCache!!, OrganizationEntity::class.java)
                tvOrganization.text = currentOrganizationEntity?.organizationUnitName
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Guarded so a failed initView, where register may not have run, does not make unregister
        // throw.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * Reloads the current query in place with no shimmer. The same happens for EventAddTask below.
     */
    @Subscribe
    fun onReloadEvent(event: OnReloadEvent) {
        refreshList(false)
    }

    @Subscribe
    fun addNewTask(event: EventAddTask) {
        refreshList(false)
    }

    /**
     * Disables the tapped view, then opens the organization picker seeded with the current choice.
     */
    private val organizationListener = View.OnClickListener {
        try {
            GovCommon.disableView(it)
            OrganizationDialog(currentOrganizationEntity, {
                // The picked organization is cached so the next start restores it. The list
                // reloads only when there is search text. SearchFilterEvent(true) is posted in
                // either case.
                currentOrganizationEntity = it
                tvOrganization.text = currentOrganizationEntity!!.organizationUnitName
                PreferenceHelper.getInstance()
                    .put("ORGANIZATION_LIST_TASK", GovCommon.convertObjectToJson(currentOrganizationEntity!!))
                if (!StringUtility.isNullOrEmpty(searchView.etSearch.text.toString())) {
                    refreshList(true)
                }
                EventBus.getDefault().post(SearchFilterEvent(true))
            }).show(mActivity.supportFragmentManager)
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * On an empty or null list, a fallback OrganizationEntity(1) is used but not cached, and the
     * label is left as it is. Both branches then call refreshList(false), which sends a request
     * even if the search box is empty.
     */
    override fun successGetListOrganization(data: ArrayList<OrganizationEntity>?) {
        try {
            if (data.isNullOrEmpty()) {
                currentOrganizationEntity = OrganizationEntity(1)
            } else {
                currentOrganizationEntity = data[0]
                PreferenceHelper.getInstance()
                    .put("ORGANIZATION_LIST_TASK", GovCommon.convertObjectToJson(currentOrganizationEntity!!))
                tvOrganization.text = currentOrganizationEntity?.organizationUnitName
            }
            refreshList(false)
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    private fun initListener() {
        try {
            lnOrganization.setOnClickListener(organizationListener)
            // Pull-to-refresh only reloads when there is a query. With an empty box the spinner is
            // just stopped, so the empty-search state stays.
            swMain.setOnRefreshListener {
                if (!StringUtility.isNullOrEmpty(searchView.etSearch.text.toString())) {
                    refreshList(false)
                } else {
                    swMain.isRefreshing = false
                }
            }
            rcvData.addOnScrollListener(scrollListener)
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Checks network first, so no load-more is attempted offline. itemCount is the total number of
     * adapter items, not the visible count. A request fires once the last visible row is within 15
     * of the end. Example: with 30 items and last visible position 15, 30 <= 15+15, so the next
     * page is requested.
     */
    private val scrollListener: RecyclerView.OnScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            if (!GovCommon.checkNetworkWithToast(mActivity)) {
                return
            }
            val pastVisibleItems = layoutManager.findLastVisibleItemPosition()
            val visibleItemCount = layoutManager.itemCount
            if (!isProcessingLoadMore) {
                if (visibleItemCount <= pastVisibleItems.plus(15) && canLoadMore) {
                    callServiceGetData(true)
                    // The flag is raised right after the request starts so that later scroll
                    // events don't request the same page again. successGetListTask clears it, on
                    // success or in its catch, and refreshList clears it before a page-1 request.
                    isProcessingLoadMore = true
                }
            }
        }
    }

    private fun initRcvData() {
        try {
            // layoutManager is kept in a field because the scroll listener reads
            // findLastVisibleItemPosition from it.
            layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
            rcvData.layoutManager = layoutManager
            adapter.register(TaskDetailEntity::class.java, ListTaskViewHolder(mActivity, itemListener))
            rcvData.adapter = adapter
            // Starts with an empty mutable ArrayList. successGetListTask casts items to ArrayList
            // to append pages.
            adapter.items = ArrayList<TaskDetailEntity>()
            adapter.notifyDataSetChanged()
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    private val itemListener = object : ListTaskViewHolder.ItemListener {
        override fun onClick(item: TaskDetailEntity) {
            // Opens TaskDetailFragment in a standalone activity, passing only the task ID.
            AloneFragmentActivity.with(this@ListTaskSearchFragment).parameters(TaskDetailFragment.newBundle(item.taskID)).start(TaskDetailFragment::class.java)
        }

        // The position comes from the view holder and indexes adapter.items directly. The picker
        // starts from the row's current executor.
        override fun onClickEmployee(position: Int) {
            try {
                val item = adapter.items[position] as TaskDetailEntity
                val actor = EmployeeEntity(
                    item.executorID,
                    item.executorName
                )
                UIBusiness.selectImplementer(
                    actor,
                    item,
                    childFragmentManager
                ) { selected ->
                    item.executorID = selected.userID
                    item.executorName = selected.fullName
                    item.executorPosition = selected.jobTitleName
                    item.executorOrganizationUnitName = selected.organizationUnitName
                    adapter.notifyItemChanged(position)
                }
            } catch (e: Exception) {
                GovCommon.handleException(e)
            }
        }

        // The due-date picker edits a copy of the item's dates. A null result sets start date, end
        // date and isSelectStartTime to null on the item.
        override fun onClickDate(position: Int) {
            try {
                val item = adapter.items[position] as TaskDetailEntity
                UIBusiness.selectDueDate(
                    item,
                    childFragmentManager
                ) { data: TaskDetailEntity? ->
                    item.startDate = data?.startDate
                    item.endDate = data?.endDate
                    item.isSelectStartTime = data?.isSelectStartTime
                    adapter.notifyItemChanged(position)
                }
            } catch (e: Exception) {
                GovCommon.handleException(e)
            }
        }
    }

    /**
     * Always hides the shimmer and the spinner first and shows the list. An empty result only
     * shows the empty-search panel for a page-1 request. An empty load-more page leaves the list
     * as it was and, through canLoadMore, stops further paging.
     */
    override fun successGetListTask(data: ArrayList<TaskDetailEntity>?, total: Int) {
        try {
            frmShimmer.visibility = View.GONE
            rcvData.visibility = View.VISIBLE
            lnNoData.visibility = View.GONE
            swMain.isRefreshing = false
            if (data.isNullOrEmpty()) {
                if (!isProcessingLoadMore) {
                    adapter.items = ArrayList<TaskDetailEntity>()
                    adapter.notifyDataSetChanged()
                    lnNoData.visibility = View.VISIBLE
                    ivNoData.setImageResource(R.drawable.ic_img_search_empty)
                    tvNoData.text = getString(R.string.empty_result_search)
                }
            } else {
                if (isProcessingLoadMore) {
                    // The insert starts at the old item count. Example: with 30 items and 30 new
                    // ones, notifyItemRangeInserted(30, 30) is called.
                    val position = adapter.items.size - 1
                    (adapter.items as ArrayList<TaskDetailEntity>).addAll(data)
                    adapter.notifyItemRangeInserted(position + 1, data.size)
                } else {
                    // A page-1 result replaces the list object instead of changing it in place.
                    adapter.items = data
                    adapter.notifyDataSetChanged()
                }
            }
            // Any page of fewer than 30 items, null included, is taken as the last page.
            canLoadMore = data != null && data.size >= 30
            isProcessingLoadMore = false
            // The title shows the server's total for the query, not the number of rows loaded.
            tvTitle.text = String.format(getString(R.string.list_approval_search_count), total.toString())
            if (tvTitle.visibility == View.GONE) {
                tvTitle.visibility = View.VISIBLE
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
            // Cleared here as well, so a failed render does not leave paging blocked for good.
            isProcessingLoadMore = false
        }
    }


    /**
     * Each call makes a new ListTaskPresenter bound to this view and to the fragment's
     * compositeDisposable.
     */
    override fun getPresenter(): IListTaskContract.IListTaskPresenter {
        return ListTaskPresenter(this, compositeDisposable)
    }

    /**
     * Builds the request in a fixed order: organization, page index, search text, then filter
     * fields. A load-more call adds one to the previous page index. Any other call resets it to 1.
     * Example: after pages 1 and 2, the next scroll asks for page 3, and a new search asks for
     * page 1 again.
     */
    private fun callServiceGetData(isLoadMore: Boolean) {
        try {
            if (paramEntity == null)
                paramEntity =
                    ListTaskParamEntity(organizationUnitID = currentOrganizationEntity?.organizationUnitID)
            else
                paramEntity?.organizationUnitID = currentOrganizationEntity?.organizationUnitID
            if (isLoadMore) {
                paramEntity?.pageIndex = paramEntity?.pageIndex!! + 1
            } else {
                paramEntity?.pageIndex = 1
            }
            paramEntity?.searchValue = searchView.etSearch.text.toString()


            convertFilterToParam()

            mPresenter.getData(paramEntity!!)
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Maps each filter entry onto paramEntity by its type. STATUS and TYPE become semicolon-joined
     * codes. ROLE and RESOURCE copy the entry id. DEADLINE fills the end-date fields, and any
     * other type fills the start-date fields. Preset date ranges are worked out afresh on each
     * request.
     */
    private fun convertFilterToParam() {
        try {
            val param = paramEntity
            listTaskFilterEntity.forEach {
                when (it.type) {
                    TaskFilterEnum.STATUS -> {
                        // Unparseable cached selection is treated as no selection
                        val listChildStatus: ArrayList<ListTaskFilterEntity>? =
                            if (it.listTaskFilterEntity.isNullOrEmpty()) null else try {
                                GsonBuilder().enableComplexMapKeySerialization().create().fromJson<ArrayList<ListTaskFilterEntity>>(
                                    it.listTaskFilterEntity, object : TypeToken<ArrayList<ListTaskFilterEntity>>() {}.type
                                )
                            } catch (e: Exception) {
                                null
                            }
                        // When the stored selection counts as all, every enum code except ALL is
                        // sent. A ';' follows each code unless the code belongs to the last enum
                        // constant. Otherwise the ids of the selected children are joined with
                        // ';'. A null selection yields an empty string.
                        if (GovCommon.hasSelectedAll(listChildStatus)) {
                            val sb = StringBuilder()
                            TaskStatusEnum.values().withIndex().forEach { iter ->
                                if (iter.value.code != TaskStatusEnum.ALL.code) {
                                    sb.append(iter.value.code)
                                    if (iter.index != TaskStatusEnum.values().size - 1) {
                                        sb.append(";")
                                    }
                                }
                            }
                            param?.status = sb.toString()
                        } else {
                            val sb = StringBuilder()
                            listChildStatus?.withIndex()?.forEach { iter ->
                                sb.append(iter.value.id)
                                if (iter.index != listChildStatus.size.minus(1)) {
                                    sb.append(";")
                                }
                            }

                            param?.status = sb.toString()
                        }
                    }
                    TaskFilterEnum.TYPE -> {
                        // Same pattern as STATUS, using hasSelectedAllType and TaskTypeEnum codes,
                        // and written into taskType.
                        val listChildType: java.util.ArrayList<ListTaskFilterEntity>? =
                            if (it.listTaskFilterEntity.isNullOrEmpty()) null else try {
                                GsonBuilder().enableComplexMapKeySerialization().create().fromJson<java.util.ArrayList<ListTaskFilterEntity>>(
                                    it.listTaskFilterEntity, object : TypeToken<ArrayList<ListTaskFilterEntity>>() {}.type
                                )
                            } catch (e: Exception) {
                                null
                            }
                        if (GovCommon.hasSelectedAllType(listChildType)) {
                            val sb = StringBuilder()
                            TaskTypeEnum.values().withIndex().forEach { iter ->
                                if (iter.value.code != TaskTypeEnum.ALL.code) {
                                    sb.append(iter.value.code)
                                    if (iter.index != TaskTypeEnum.values().size - 1) {
                                        sb.append(";")
                                    }
                                }
                            }
                            param?.taskType = sb.toString()
                        } else {
                            val sb = StringBuilder()
                            listChildType?.withIndex()?.forEach { iter ->
                                sb.append(iter.value.id)
                                if (iter.index != listChildType.size.minus(1)) {
                                    sb.append(";")
                                }
                            }
                            param?.taskType = sb.toString()
                        }
                    }
                    TaskFilterEnum.ROLE -> {
                        // ALL leaves roleType null. Any other choice sends its id.
                        param?.roleType = if (it.id == TaskRoleEnum.ALL.code) null else it.id
                    }
                    TaskFilterEnum.DEADLINE -> {
                        // EMPTY gives null, NONE gives 9, and any other choice gives 1.
                        param?.endDateType =
                            if ((it.id == TaskDateEnum.EMPTY.code)) null else (if (it.id == TaskDateEnum.NONE.code) 9 else 1)

                        // For a preset period, the range is computed now and written back onto the
                        // filter entry, which is the same object the chip adapter shows. CUSTOM
                        // keeps the dates the dialog stored. EMPTY and NONE keep whatever dates
                        // the entry already holds.
                        if (it.id != TaskDateEnum.CUSTOM.code && it.id != TaskDateEnum.EMPTY.code && it.id != TaskDateEnum.NONE.code) {
                            val dates = getDateRange(it.id)
                            it.fromDate = DateTimeUtil.convertDateToString(dates[0], "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ")
                            it.toDate = DateTimeUtil.convertDateToString(dates[1], "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ")
                        }

                        param?.fromEndDate = it.fromDate
                        if (it.toDate != null) {
                            // The upper bound is moved to midnight of the day after toDate.
                            // Example: a toDate at 15:40 on day D becomes 00:00 on day D+1, so
                            // tasks due at any time on day D are included.
                            val calendar = Calendar.getInstance()
                            calendar.time = DateTimeUtil.getDateFromString(it.toDate).toDate()
                            calendar.set(Calendar.HOUR_OF_DAY, 0)
                            calendar.set(Calendar.MINUTE, 0)
                            calendar.set(Calendar.SECOND, 0)
                            calendar.set(Calendar.MILLISECOND, 0)
                            calendar.add(Calendar.DATE, 1)
                            param?.toEndDate = DateTimeUtil.convertDateToString(
                                calendar.time, "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"
                            )
                        } else {
                            param?.toEndDate = it.toDate
                        }
                    }
                    TaskFilterEnum.RESOURCE -> {
                        // Sent unchanged, ALL code included.
                        param?.taskFromType = it.id
                    }
                    else -> {
                        // The branch for every other type, CREATE_DATE in the defaults. It follows
                        // the DEADLINE rules: null, 9 or 1, a preset range computed now, and a
                        // next-midnight upper bound, but it writes the start-date fields.
                        param?.startDateType =
                            if ((it.id == TaskDateEnum.EMPTY.code)) null else (if (it.id == TaskDateEnum.NONE.code) 9 else 1)

                        if (it.id != TaskDateEnum.CUSTOM.code && it.id != TaskDateEnum.EMPTY.code && it.id != TaskDateEnum.NONE.code) {
                            val dates = getDateRange(it.id)
                            it.fromDate = DateTimeUtil.convertDateToString(dates[0], "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ")
                            it.toDate = DateTimeUtil.convertDateToString(dates[1], "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ")
                        }

                        param?.fromStartDate = it.fromDate
                        if (it.toDate != null) {
                            val calendar = Calendar.getInstance()
                            calendar.time = DateTimeUtil.getDateFromString(it.toDate).toDate()
                            calendar.set(Calendar.HOUR_OF_DAY, 0)
                            calendar.set(Calendar.MINUTE, 0)
                            calendar.set(Calendar.SECOND, 0)
                            calendar.set(Calendar.MILLISECOND, 0)
                            calendar.add(Calendar.DATE, 1)
                            param?.toStartDate = DateTimeUtil.convertDateToString(
                                calendar.time, "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"
                            )
                        } else {
                            param?.toStartDate = it.toDate
                        }
                    }
                }
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Restores the filter chips from JSON. A blank cache, or a parse failure caught below, falls
     * back to createCacheDefault.
     */
    private fun getFilterCache() {
        try {
            val filterCache: String? = PreferenceHelper.getInstance().get("LIST_TASK_FILTER", String::class.java)
            if (StringUtility.isNullOrEmpty(filterCache)) {
                createCacheDefault()
            } else {
                listTaskFilterEntity =
                    Gson().fromJson(filterCache, object : TypeToken<ArrayList<ListTaskFilterEntity>>() {}.type)
                // A cached list with no RESOURCE entry gets one set to ALL and appended at the
                // end. This lets caches made without that chip still load.
                if (listTaskFilterEntity.none { it.type == TaskFilterEnum.RESOURCE })
                    listTaskFilterEntity.add(
                        ListTaskFilterEntity(
                            TaskFilterEnum.RESOURCE,
                            TaskResourceEnum.ALL.code,
                            getString(TaskResourceEnum.ALL.text)
                        )
                    )
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
            createCacheDefault()
        }
    }

    /**
     * Builds six entries in chip order: status, type, deadline, create date, role and resource.
     * Each starts at ALL or EMPTY. The list is saved straight away, so the next start reads it
     * from the cache.
     */
    private fun createCacheDefault() {
        try {
            listTaskFilterEntity = ArrayList<ListTaskFilterEntity>()
            listTaskFilterEntity.add(
                ListTaskFilterEntity(
                    TaskFilterEnum.STATUS, TaskStatusEnum.ALL.code, getString(TaskStatusEnum.ALL.text)
                )
            )
            listTaskFilterEntity.add(
                ListTaskFilterEntity(
                    TaskFilterEnum.TYPE, TaskTypeEnum.ALL.code, getString(TaskTypeEnum.ALL.text)
                )
            )
            listTaskFilterEntity.add(
                ListTaskFilterEntity(
                    TaskFilterEnum.DEADLINE, TaskDateEnum.EMPTY.code, getString(TaskDateEnum.EMPTY.text)
                )
            )
            listTaskFilterEntity.add(
                ListTaskFilterEntity(
                    TaskFilterEnum.CREATE_DATE, TaskDateEnum.EMPTY.code, getString(TaskDateEnum.EMPTY.text)
                )
            )
            listTaskFilterEntity.add(
                ListTaskFilterEntity(
                    TaskFilterEnum.ROLE, TaskRoleEnum.ALL.code, getString(TaskRoleEnum.ALL.text)
                )
            )
            listTaskFilterEntity.add(
                ListTaskFilterEntity(
                    TaskFilterEnum.RESOURCE, TaskResourceEnum.ALL.code, getString(TaskResourceEnum.ALL.text)
                )
            )
            PreferenceHelper.getInstance().put("LIST_TASK_FILTER", GovCommon.convertObjectToJson(listTaskFilterEntity))
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    private fun initRcvFilter() {
        try {
            rcvFilter.layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
            filterAdapter.register(ListTaskFilterEntity::class.java, ListTaskFilterViewHolder(mActivity, itemFilterListener))
            rcvFilter.adapter = filterAdapter
            filterAdapter.items = listTaskFilterEntity
            filterAdapter.notifyDataSetChanged()
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Returns the [start, end] pair that convertFilterToParam formats as fromDate and toDate. Any
     * code not listed, LAST_YEAR included, falls through to the last-year range.
     */
    private fun getDateRange(type: Int): Array<Date> {
        return when (type) {
            TaskDateEnum.THIS_WEEK.code -> DateTimeHelper.getThisWeek()
            TaskDateEnum.LAST_WEEK.code -> DateTimeHelper.getLastWeek()
            TaskDateEnum.THIS_MONTH.code -> DateTimeHelper.getThisMonth(Calendar.getInstance().time)
            TaskDateEnum.LAST_MONTH.code -> DateTimeHelper.getLastMonth(Calendar.getInstance().time)
            TaskDateEnum.THIS_QUARTER.code -> DateTimeHelper.getThisQuarter(Calendar.getInstance().time)
            TaskDateEnum.LAST_QUARTER.code -> DateTimeHelper.getLastQuarter(Calendar.getInstance().time)
            TaskDateEnum.THIS_YEAR.code -> DateTimeHelper.getThisYear(Calendar.getInstance().time)
            else -> DateTimeHelper.getLastYear(Calendar.getInstance().time)
        }
    }

    private val itemFilterListener = object : ListTaskFilterViewHolder.ItemListener {
        override fun onClick(item: ListTaskFilterEntity) {
            try {
                // STATUS and TYPE chips open the dialog with their saved child selection. Every
                // other chip opens with itself as the only option. If the saved children are
                // missing or unparseable, the chip itself is passed instead.
                val listChild = if ((item.type == TaskFilterEnum.STATUS || item.type == TaskFilterEnum.TYPE)) {
                    val temp: ArrayList<ListTaskFilterEntity>? = if (item.listTaskFilterEntity.isNullOrEmpty()) null else try {
                        GsonBuilder().enableComplexMapKeySerialization().create().fromJson<ArrayList<ListTaskFilterEntity>>(
                            item.listTaskFilterEntity, object : TypeToken<ArrayList<ListTaskFilterEntity>>() {}.type
                        )
                    } catch (e: Exception) {
                        null
                    }
                    temp
                } else {
                    arrayListOf(item)
                }
                // The stored children are given the parent's type so that the dialog's callbacks
                // can match them back to the right entry.
                listChild?.forEach {
                    it.type = item.type
                }
                ListTaskFilterDialog(listChild ?: arrayListOf(item), { filter ->
                    for (entity in listTaskFilterEntity) {
                        if (entity.type == filter.type) {
                            entity.id = filter.id
                            entity.text = filter.text
                            entity.fromDate = filter.fromDate
                            entity.toDate = filter.toDate
                            break
                        }
                    }
                    PreferenceHelper.getInstance().put("LIST_TASK_FILTER", GovCommon.convertObjectToJson(listTaskFilterEntity))
                    filterAdapter.notifyDataSetChanged()
                    if (!StringUtility.isNullOrEmpty(searchView.etSearch.text.toString())) {
                        refreshList(true)
                    }
                    EventBus.getDefault().post(SearchFilterEvent())
                }, { type, items ->
                    for (entity in listTaskFilterEntity) {
                        if (entity.type == type) {
                            val sb = StringBuilder()
                            items.withIndex().forEach {
                                sb.append(it.value.text)
                                if (it.index != items.size.minus(1)) {
                                    sb.append("; ")
                                }
                            }
                            entity.text = sb.toString()
                            entity.listTaskFilterEntity = Gson().toJson(items)
                            break
                        }
                    }
                    PreferenceHelper.getInstance().put("LIST_TASK_FILTER", GovCommon.convertObjectToJson(listTaskFilterEntity))
                    filterAdapter.notifyDataSetChanged()
                    if (!StringUtility.isNullOrEmpty(searchView.etSearch.text.toString())) {
                        refreshList(true)
                    }
                    EventBus.getDefault().post(SearchFilterEvent())
                }).show(mActivity.supportFragmentManager)
            } catch (e: Exception) {
                GovCommon.handleException(e)
            }
        }

    }

    /**
     * Cancel closes the whole host activity. A non-empty search reloads page 1 with the shimmer
     * showing. An empty search clears the results, sets the count to 0 and stops paging, with no
     * request made.
     */
    private fun initSearchView() {
        try {
            searchView.setVisibleCancelButton(true)
            searchView.setCancelButtonColor(R.color.white)
            searchView.setHint(R.string.search_task)
            searchView.setOnCancelConsumer {
                mActivity.finish()
            }
            searchView.setOnSearchConsumer {
                if (!StringUtility.isNullOrEmpty(it)) {
                    refreshList(true)
                } else {
                    tvTitle.text = String.format(getString(R.string.list_approval_search_count), "0")
                    canLoadMore = false
                    ivNoData.setImageResource(R.drawable.ic_img_search_empty)
                    tvNoData.text = getString(R.string.empty_result_search)
                    lnNoData.visibility = View.VISIBLE
                    adapter.items = ArrayList<TaskDetailEntity>()
                    adapter.notifyDataSetChanged()
                }
            }
            // The first state is the empty panel with its own prompt string and the title hidden.
            // The keyboard opens on the search box, so the user can type straight away.
            lnNoData.visibility = View.VISIBLE
            tvTitle.visibility = View.GONE
            ivNoData.setImageResource(R.drawable.ic_img_search_empty)
            tvNoData.text = getString(R.string.empty_search_task)
            canLoadMore = false
            adapter.items = ArrayList<TaskDetailEntity>()
            adapter.notifyDataSetChanged()
            KeyboardUtils.showKeyboardWithEditText(searchView.etSearch)
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Always asks for page 1 and clears isProcessingLoadMore first. The response then replaces the
     * list, even if a load-more request was still pending.
     */
    internal fun refreshList(needShimmer: Boolean) {
        try {
            if (needShimmer) {
                frmShimmer.visibility = View.VISIBLE
                rcvData.visibility = View.GONE
                lnNoData.visibility = View.GONE
            }
            isProcessingLoadMore = false
            callServiceGetData(false)
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Reloads the organization from the cache and refreshes with the shimmer. If nothing is
     * cached, the !! throws and handleException gets it, so the current organization is kept.
     */
    fun updateOrganization() {
        try {
            val organizationCache: String? =
                PreferenceHelper.getInstance().get("ORGANIZATION_LIST_TASK", String::class.java)
            currentOrganizationEntity =
                GovCommon.convertJsonToObject<OrganizationEntity>(organizationCache!!, OrganizationEntity::class.java)
            tvOrganization.text = currentOrganizationEntity?.organizationUnitName
            refreshList(true)
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }
}
