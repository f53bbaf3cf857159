/*
 * Shows a task report list for one organization, filtered by task type, role, time range and
 * resource. The filter chips come from JSON cached in preferences (or from defaults), initView
 * turns them into a ListTaskParamEntity, and getData packs that and the organization ID into a
 * ReportParam for ReportPresenter, whose result returns through onSuccessReport. The organization
 * is restored from preferences; when none is stored it is fetched through OrganizationPresenter,
 * and successGetListOrganization then starts the first load. Changes made in the filter dialog or
 * the organization dialog are saved back to preferences before the report is reloaded, and
 * pull-to-refresh sets isRefresh so each row keeps its chart visibility.
 */
package vn.cyretro.taskgov.ui.main.report

import android.annotation.SuppressLint
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.drakeet.multitype.MultiTypeAdapter
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken

import java.util.Calendar
import java.util.Date

import kotlinx.android.synthetic.main.fragment_report.*

import vn.cyretro.taskgov.R
import vn.cyretro.taskgov.base.activitites.AloneFragmentActivity
import vn.cyretro.taskgov.base.fragment.BaseFragment
import vn.cyretro.taskgov.customview.dialog.ListTaskFilterDialog
import vn.cyretro.taskgov.customview.dialog.OrganizationDialog
import vn.cyretro.taskgov.entity.OrganizationEntity
import vn.cyretro.taskgov.entity.list.ListTaskFilterEntity
import vn.cyretro.taskgov.entity.list.ListTaskParamEntity
import vn.cyretro.taskgov.entity.report.ReportEntity
import vn.cyretro.taskgov.entity.report.ReportParam
import vn.cyretro.taskgov.enums.TaskDateEnum
import vn.cyretro.taskgov.enums.TaskFilterEnum
import vn.cyretro.taskgov.enums.TaskResourceEnum
import vn.cyretro.taskgov.enums.TaskRoleEnum
import vn.cyretro.taskgov.enums.TaskTypeEnum
import vn.cyretro.taskgov.ui.main.add.organization.IOrganizationContract
import vn.cyretro.taskgov.ui.main.add.organization.OrganizationPresenter
import vn.cyretro.taskgov.ui.main.report.detailreport.DetailReportFragment
import vn.cyretro.taskgov.utils.DateTimeHelper
import vn.cyretro.taskgov.utils.DateTimeUtil
import vn.cyretro.taskgov.utils.GovCommon
import vn.cyretro.taskgov.utils.PreferenceHelper
import vn.cyretro.taskgov.utils.StringUtility
import vn.cyretro.taskgov.viewholder.list.ListTaskFilterViewHolder
import vn.cyretro.taskgov.viewholder.report.ReportRowViewHolder

/**
 * Acts as the view for two presenters: ReportPresenter for report rows and OrganizationPresenter
 * for the organization list. Both are built with this fragment's compositeDisposable.
 */
class ReportFragment : BaseFragment<ReportPresenter>(), IReportContact.IReportView,
    IOrganizationContract.IOrganizationView {

    private var adapter = MultiTypeAdapter()
    /**
     * Rows bound to the report adapter. onSuccessReport replaces the whole list rather than
     * editing it.
     */
    private var items = arrayListOf<ReportEntity>()

    var currentOrganizationEntity: OrganizationEntity? = null
    /**
     * This initializer runs during construction, after BaseFragment's constructor, so it captures
     * whatever compositeDisposable holds at that point.
     */
    private val organizationPresenter = OrganizationPresenter(this, compositeDisposable)
    /**
     * Set by the swipe listener, then read and cleared in onSuccessReport. onError leaves it
     * unchanged, so it stays true until the next successful load.
     */
    private var isRefresh = false

    /**
     * Holds one chip per filter kind. It is also the list handed to filterAdapter, and it is
     * persisted as JSON under "LIST_REPORT_FILTER". initView must let getFilterCache reassign it
     * before initRcvFilter binds the adapter to it.
     */
    var listTaskFilterEntity = arrayListOf<ListTaskFilterEntity>()

    val filterAdapter = MultiTypeAdapter()

    private var itemsRoot = arrayListOf<ReportEntity>()

    /**
     * Passes the clicked view to GovCommon.disableView, then opens the organization picker preset
     * to the current choice. A pick stores the choice, shows its name, persists it as JSON and
     * reloads with the loading indicator on.
     */
    private var organizationListener = View.OnClickListener {
        try {
            GovCommon.disableView(it)
            val organizationDialog = OrganizationDialog(currentOrganizationEntity, {
                currentOrganizationEntity = it
                tvOrganization.text = currentOrganizationEntity!!.organizationUnitName
                PreferenceHelper.getInstance()
                    .put("ORGANIZATION_REPORT", GovCommon.convertObjectToJson(currentOrganizationEntity!!))
                getData(true)
            })
            organizationDialog.show(mActivity.supportFragmentManager)
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Opens ListTaskFilterDialog for a tapped chip. STATUS and TYPE chips start from their saved
     * multi-selection, and every other chip starts from itself. The first callback handles a
     * single choice and the second handles a multi-selection; both persist the chips, redraw them
     * and reload.
     */
    private val itemFilterListener = object : ListTaskFilterViewHolder.ItemListener {
        override fun onClick(item: ListTaskFilterEntity) {
            try {
                var listSelected: ArrayList<ListTaskFilterEntity>? = null
                if (item.type == TaskFilterEnum.STATUS || item.type == TaskFilterEnum.TYPE) {
                    val listSelectedStr = item.listTaskFilterEntity
                    if (!listSelectedStr.isNullOrEmpty()) {
                        try {
                            // If parsing fails, the error is swallowed and listSelected stays
                            // null. The dialog call below then falls back to the chip alone.
                            listSelected = GsonBuilder().enableComplexMapKeySerialization()
                                .create().fromJson(listSelectedStr,
                                    object : TypeToken<ArrayList<ListTaskFilterEntity>>() {}.type
                                )
                        } catch (ex: Exception) {
                        }
                    }

                    if (listSelected != null) {
                        for (i in listSelected) {
                            // Re-tags each parsed entry with the tapped chip's filter kind.
                            i.type = item.type
                        }
                    }
                } else {
                    listSelected = arrayListOf(item)
                }
                // Single-choice callback. It copies the chosen id, text and date range into the
                // first chip whose type matches the result.
                ListTaskFilterDialog(if (listSelected == null) arrayListOf(item) else listSelected, {
                    for (i in listTaskFilterEntity) {
                        if (i.type == it.type) {
                            i.id = it.id
                            i.text = it.text
                            i.fromDate = it.fromDate
                            i.toDate = it.toDate
                            break
                        }
                    }

                    // Creates the params when they are missing, so the field assignments below
                    // have a target.
                    if (paramEntity == null) {
                        paramEntity = ListTaskParamEntity()
                    }
                    // Maps the tapped chip's kind onto the request field it controls: ROLE sets
                    // roleType, RESOURCE sets taskFromType, and TIME sets the date pair. TYPE is
                    // handled only by the multi-select callback.
                    when (item.type) {
                        TaskFilterEnum.ROLE -> {
                            paramEntity?.roleType = item.id
                        }
                        TaskFilterEnum.RESOURCE -> {
                            paramEntity?.taskFromType = item.id
                        }
                        TaskFilterEnum.TIME -> {
                            paramEntity?.fromEndDate = item.toDate
                            paramEntity?.fromStartDate = item.fromDate
                        }
                        else -> {}
                    }

                    // The chips are saved before the reload, so a relaunch restores the same
                    // filters even if the request fails.
                    PreferenceHelper.getInstance()
                        .put("LIST_REPORT_FILTER", GovCommon.convertObjectToJson(listTaskFilterEntity))
                    filterAdapter.notifyDataSetChanged()

                    getData()
                }, { type, list ->
                    for (i in listTaskFilterEntity) {
                        // Multi-select callback. It updates only the first chip whose type matches
                        // the returned type.
                        if (i.type == type) {
                            // Joins the selected texts with "; ". For example, texts A, B and C
                            // give "A; B; C", and an empty list gives "".
                            val strName = buildString {
                                list.forEachIndexed { index, element ->
                                    this.append(element.text)
                                    if (index != list.size - 1) {
                                        this.append("; ")
                                    }
                                }
                            }
                            i.text = strName
                            // Saves the selection as JSON so the next tap on this chip can reopen
                            // the dialog with the same entries.
                            i.listTaskFilterEntity = Gson().toJson(list)
                            break
                        }
                    }

                    // Rebuilds taskType from every TYPE chip. The other request fields keep their
                    // current values.
                    for (i in listTaskFilterEntity) {
                        if (paramEntity == null) {
                            paramEntity = ListTaskParamEntity()
                        }
                        when (i.type) {
                            TaskFilterEnum.TYPE -> {
                                val listSelectedStr = i.listTaskFilterEntity
                                var listSelected: ArrayList<ListTaskFilterEntity>? = null
                                if (!listSelectedStr.isNullOrEmpty()) {
                                    try {
                                        listSelected = GsonBuilder().enableComplexMapKeySerialization()
                                            .create().fromJson(listSelectedStr,
                                                object : TypeToken<ArrayList<ListTaskFilterEntity>>() {}.type
                                            )
                                    } catch (ex: Exception) {
                                    }
                                }

                                // When ALL is among the selections, the request sends every
                                // concrete type code instead of the ALL code.
                                if (hasSelectedAllType(listSelected)) {
                                    val allStatus = buildString {
                                        val listAllStatus = TaskTypeEnum.values()
                                        listAllStatus.forEachIndexed { index, element ->
                                            if (element.code != TaskTypeEnum.ALL.code) {
                                                this.append(element.code)
                                                // The separator is skipped only after the enum's
                                                // last constant. With constants ALL, X and Y
                                                // declared in that order, the result is "X;Y".
                                                if (index != TaskTypeEnum.values().size - 1) {
                                                    this.append(";")
                                                }
                                            }
                                        }
                                    }
                                    paramEntity?.taskType = allStatus
                                } else {
                                    // Otherwise joins the selected ids with ";". For example, ids
                                    // 2 and 5 give "2;5", and a null or empty selection gives "".
                                    val strType = buildString {
                                        listSelected?.forEachIndexed { index, element ->
                                            this.append(element.id)
                                            if (index != listSelected!!.size - 1) {
                                                this.append(";")
                                            }
                                        }
                                    }
                                    paramEntity?.taskType = strType
                                }
                            }
                            else -> {}
                        }
                    }

                    PreferenceHelper.getInstance()
                        .put("LIST_REPORT_FILTER", GovCommon.convertObjectToJson(listTaskFilterEntity))
                    filterAdapter.notifyDataSetChanged()

                    getData()
                }).apply {
                    isReport = true
                    show(this@ReportFragment.mActivity.supportFragmentManager)
                }
            } catch (e: Exception) {
                GovCommon.handleException(e)
            }
        }

    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_report
    }

    /**
     * Builds the report presenter with the same compositeDisposable that the organization
     * presenter uses.
     */
    override fun getPresenter(): ReportPresenter {
        return ReportPresenter(this, compositeDisposable)
    }

    /**
     * Runs in a fixed order: set up the report list, load the chips, bind the chip list, wire the
     * organization row, build the params, then restore or fetch the organization. The first report
     * load is triggered at that last step.
     */
    override fun initView(view: View) {
        try {

            initRecyclerview()

            // khởi tạo dữ liệu lọc
            getFilterCache()
            initRcvFilter()

            initListener()

            // The params are built from the chips only when none exist yet. The TIME chip's id
            // becomes a start and end date, and any chip kind not listed, including STATUS, sets
            // roleType.
            if (paramEntity == null) {
                paramEntity = ListTaskParamEntity()
                for (i in listTaskFilterEntity) {
                    when (i.type) {
                        TaskFilterEnum.TIME -> {
                            val dateRange = getDateRange(i.id)
                            paramEntity?.fromStartDate = DateTimeUtil.convertDateToString(
                                dateRange[0], "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"
                            )
                            paramEntity?.fromEndDate = DateTimeUtil.convertDateToString(
                                dateRange[1], "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"
                            )
                        }
                        TaskFilterEnum.TYPE -> {
                            // The cached TYPE selection is not applied here, so the first request
                            // sends an empty taskType. getData substitutes its default only for
                            // null, not for "".
                            paramEntity?.taskType = ""
                        }
                        TaskFilterEnum.RESOURCE -> {
                            paramEntity?.taskFromType = i.id
                        }
                        else -> {
                            paramEntity?.roleType = i.id
                        }
                    }
                }
            }

            val currentOrganization =
                PreferenceHelper.getInstance().get("ORGANIZATION_REPORT", String::class.java)
            // When no organization is stored, the first report load waits for
            // successGetListOrganization. That is why getData is called only in the else branch.
            if (StringUtility.isNullOrEmpty(currentOrganization)) {
                organizationPresenter.getAllOrganization()
            } else {
                currentOrganizationEntity =
                    GovCommon.convertJsonToObject(currentOrganization!!, OrganizationEntity::class.java)
                tvOrganization.text = currentOrganizationEntity?.organizationUnitName

                // load dữ liệu báo cáo
                getData()

            }

            // Marks the load as a refresh so onSuccessReport keeps each row's chart state.
            swMain.setOnRefreshListener {
                isRefresh = true
                getData()
            }


        } catch (e: Exception) {
            GovCommon.handleException(e)
        }

    }

    /**
     * Restores the chips from preferences and falls back to defaults when nothing is stored. A
     * stored list without a RESOURCE chip gets an ALL-resource chip appended at the end. A parse
     * failure rebuilds the defaults, which also overwrites the stored value.
     */
    private fun getFilterCache() {
        try {
            val filterStr =
                PreferenceHelper.getInstance().get("LIST_REPORT_FILTER", String::class.java)
            if (StringUtility.isNullOrEmpty(filterStr)) {
                createCacheDefault()
            } else {
                listTaskFilterEntity = Gson().fromJson(
                    filterStr, object : TypeToken<ArrayList<ListTaskFilterEntity>>() {}.type
                )

                var hasContainChartFilter = false
                for (i in listTaskFilterEntity) {
                    if (i.type == TaskFilterEnum.RESOURCE) {
                        hasContainChartFilter = true
                        break
                    }
                }

                // cache cũ
                if (!hasContainChartFilter) {
                    listTaskFilterEntity.add(
                        ListTaskFilterEntity(
                            TaskFilterEnum.RESOURCE,
                            TaskResourceEnum.ALL.code,
                            getString(TaskResourceEnum.ALL.text)
                        )
                    )
                }
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
            createCacheDefault()
        }
    }

    /**
     * Builds the chips in the order TYPE, ROLE, TIME, RESOURCE and saves them at once. The row
     * click in initRecyclerview reads index 2, which is the TIME chip in this order.
     */
    private fun createCacheDefault() {
        try {
            listTaskFilterEntity = arrayListOf()
            // type
            listTaskFilterEntity.add(
                ListTaskFilterEntity(
                    TaskFilterEnum.TYPE,
                    TaskTypeEnum.ALL.code,
                    getString(TaskTypeEnum.ALL.text)
                )
            )

            // role
            listTaskFilterEntity.add(
                ListTaskFilterEntity(
                    TaskFilterEnum.ROLE,
                    TaskRoleEnum.OWNER.code,
                    getString(TaskRoleEnum.OWNER.text)
                )
            )

            // timestamp
            listTaskFilterEntity.add(
                ListTaskFilterEntity(
                    TaskFilterEnum.TIME,
                    TaskDateEnum.THIS_MONTH.code,
                    getString(TaskDateEnum.THIS_MONTH.text)
                )
            )

            // task from type
            listTaskFilterEntity.add(
                ListTaskFilterEntity(
                    TaskFilterEnum.RESOURCE,
                    TaskResourceEnum.ALL.code,
                    getString(TaskResourceEnum.ALL.text)
                )
            )

            PreferenceHelper.getInstance()
                .put("LIST_REPORT_FILTER", GovCommon.convertObjectToJson(listTaskFilterEntity))
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Returns true when any entry's id equals the ALL type code. A null or empty list returns
     * false.
     */
    fun hasSelectedAllType(list: ArrayList<ListTaskFilterEntity>?): Boolean {
        if (list != null) {
            try {
                for (i in list) {
                    if (i.id == TaskTypeEnum.ALL.code) {
                        return true
                    }
                }
            } catch (e: Exception) {
                GovCommon.handleException(e)
            }
        }
        return false
    }

    /**
     * Maps a TaskDateEnum code to the two-element array that initView reads as start and end. Any
     * code not listed falls through to last year.
     */
    private fun getDateRange(id: Int): Array<Date> {
        val dateRange = when (id) {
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
        return dateRange
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun initRcvFilter() {
        try {
            // Lays the filter chips out as a single horizontal row.
            rcvFilter.layoutManager =
                LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
            filterAdapter.register(ListTaskFilterEntity::class.java,
                ListTaskFilterViewHolder(mActivity, itemFilterListener)
            )
            rcvFilter.adapter = filterAdapter

            // Binds the chip list held at this moment. initView calls getFilterCache first,
            // because that method replaces the field.
            filterAdapter.items = listTaskFilterEntity
            filterAdapter.notifyDataSetChanged()

        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    private fun initListener() {
        try {
            lnOrganization.setOnClickListener(organizationListener)
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    private fun initRecyclerview() {
        try {
            rcvData.layoutManager = LinearLayoutManager(context)
            rcvData.setHasFixedSize(true)
            // A row tap opens DetailReportFragment in its own activity. It passes the row, the
            // tapped status, the current params and the text of the third chip, which is the TIME
            // chip in the default order.
            adapter.register(ReportEntity::class.java, ReportRowViewHolder { item, status ->
                AloneFragmentActivity.with(this)
                    .parameters(
                        DetailReportFragment.newBundle(
                            item, status,
                            paramEntity,listTaskFilterEntity[2].text
                        )
                    )
                    .start(DetailReportFragment::class.java)
            })
            adapter.items = items
            rcvData.adapter = adapter
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Builds the request from the current params and organization. A null roleType falls back to
     * the TYPE filter code, a null taskType to that code as text, and a null taskFromType to 0.
     * The dates and organization ID may stay null, and the fourth field is always "".
     */
    fun getData(isShowLoading: Boolean = false) {
        try {
            val param = ReportParam(
                paramEntity?.fromStartDate,
                currentOrganizationEntity?.organizationUnitID,
                paramEntity?.roleType ?: TaskFilterEnum.TYPE.code,
                "",
                paramEntity?.taskType ?: TaskFilterEnum.TYPE.code.toString(),
                paramEntity?.taskFromType ?: 0,
                paramEntity?.fromEndDate
            )
            mPresenter.reportTask(param, isShowLoading)

        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Stops the refresh spinner and shows the error. The displayed rows stay as they were.
     */
    override fun onError(error: String?) {
        try {
            swMain.isRefreshing = false
            showToastError(error)
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onSuccessReport(response: ArrayList<ReportEntity>?) {
        try {
            frmShimmer.visibility = View.GONE
            swMain.isRefreshing = false
            items = response ?: arrayListOf()

            // At this point adapter.items still holds the previous rows, because items was
            // reassigned but the adapter was not. Each new row copies isShowChart from the old row
            // with the same STT, and a row with no match gets null.
            if (isRefresh) {
                // khi làm mới vẫn giữ nguyên trạng thái hiển thị biểu đồ cũ
                for (i in items) {
                    val itemShow = adapter.items.find { i.STT == (it as ReportEntity).STT } as ReportEntity?
                    i.isShowChart = itemShow?.isShowChart
                }
            } else {
                itemsRoot = items
            }

            // The adapter switches to the new list only after the chart states have been copied.
            adapter.items = items
            adapter.notifyDataSetChanged()
            isRefresh = false
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Selects and persists the first organization returned. With an empty or null result, it falls
     * back to OrganizationEntity(1), which is neither saved nor shown in the label. A report load
     * follows in both cases.
     */
    override fun successGetListOrganization(data: ArrayList<OrganizationEntity>?) {
        try {
            if (!data.isNullOrEmpty()) {
                currentOrganizationEntity = data[0]

                PreferenceHelper.getInstance()
                    .put("ORGANIZATION_REPORT", GovCommon.convertObjectToJson(currentOrganizationEntity!!))

                tvOrganization.text = currentOrganizationEntity?.organizationUnitName
            } else {
                currentOrganizationEntity = OrganizationEntity(1)
            }

            // load dữ liệu báo cáo
            getData()

        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Request filters built from the chips. The field stays null until initView or a filter
     * callback creates it, and it is also handed to the detail screen on a row tap.
     */
    var paramEntity: ListTaskParamEntity? = null
}
