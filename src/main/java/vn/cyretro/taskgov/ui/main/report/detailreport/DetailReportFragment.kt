/*
 * Shows the task list behind one report entry. The opening arguments are JSON strings that are
 * decoded into the report row, the status, the list parameters and the date label. initView uses
 * those values to build a fixed strip of four filter chips and set up the task list, then asks the
 * presenter for the first page and for the user's details. Pages of 30 come back through
 * onSuccessDetailReport, and the scroll listener asks for the next page near the end of the list.
 * The flags canLoadMore and isProcessingLoadMore are shared by the scroll listener, the request
 * builder and the callbacks.
 */
package vn.cyretro.taskgov.ui.main.report.detailreport

import android.view.View

import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.drakeet.multitype.MultiTypeAdapter
import com.google.android.material.appbar.AppBarLayout
import com.google.gson.Gson

import kotlinx.android.synthetic.main.fragment_detail_report.*

import vn.cyretro.taskgov.R
import vn.cyretro.taskgov.base.activitites.AloneFragmentActivity
import vn.cyretro.taskgov.base.fragment.BaseFragment
import vn.cyretro.taskgov.customview.AppBarStateChangeListener
import vn.cyretro.taskgov.customview.State
import vn.cyretro.taskgov.entity.list.ListTaskFilterEntity
import vn.cyretro.taskgov.entity.list.ListTaskParamEntity
import vn.cyretro.taskgov.entity.login.User
import vn.cyretro.taskgov.entity.report.EOrderBy
import vn.cyretro.taskgov.entity.report.ReportEntity
import vn.cyretro.taskgov.entity.report.detailreport.CustomParam
import vn.cyretro.taskgov.entity.report.detailreport.DetailReportParam
import vn.cyretro.taskgov.entity.task.TaskDetailEntity
import vn.cyretro.taskgov.enums.TaskDateEnum
import vn.cyretro.taskgov.enums.TaskFilterEnum
import vn.cyretro.taskgov.enums.TaskRoleEnum
import vn.cyretro.taskgov.enums.TaskStatusEnum
import vn.cyretro.taskgov.enums.TaskTypeEnum
import vn.cyretro.taskgov.ui.task.TaskDetailFragment
import vn.cyretro.taskgov.utils.GovCommon
import vn.cyretro.taskgov.viewholder.list.ListTaskFilterViewHolder
import vn.cyretro.taskgov.viewholder.list.ListTaskViewHolder

class DetailReportFragment : BaseFragment<DetailReportPresenter>(), IDetailReportContact.IDetailReportView {
    /**
     * List parameters decoded from KEY_PARAM; they supply the date range, role and task types for
     * the request, and the values for the deadline and role chips.
     */
    private var entity: ListTaskParamEntity? = null
    /**
     * Status decoded from KEY_STATUS; its code filters the request and sets the status chip.
     */
    private var eStatusTaskReport: TaskStatusEnum? = null
    /**
     * Report row decoded from KEY_REPORT; its orderBy chooses between user and unit search, and
     * its name titles the screen.
     */
    private var reportEntity: ReportEntity? = null
    /**
     * Date label decoded from KEY_DATE and shown as the text of the deadline chip.
     */
    private var date: String? = null

    /**
     * Chips built by createCacheDefault; this same list object is handed to filterAdapter, so
     * assigning a new list here after initRcvFilter would not reach the adapter.
     */
    private var listTaskFilterEntity: ArrayList<ListTaskFilterEntity> = arrayListOf()
    private val adapter = MultiTypeAdapter()
    private val filterAdapter = MultiTypeAdapter()

    /**
     * Set only in onSuccessDetailReport: true when the last page held 30 or more items, so another
     * page may exist.
     */
    private var canLoadMore = false
    /**
     * True from the moment a next page is requested until a success or failure callback clears it;
     * it blocks repeated requests and makes the request and the response handling append rather
     * than replace.
     */
    private var isProcessingLoadMore = false


    private val userLogin = GovCommon.getCacheUser()
    /**
     * Assigned in initRcvData before the scroll listener is attached, so the listener never reads
     * it unset.
     */
    private lateinit var layoutManager: LinearLayoutManager


    private val scrollListener =
        object : RecyclerView.OnScrollListener() {
            override fun onScrolled(
                recyclerView: RecyclerView,
                dx: Int,
                dy: Int,
            ) {
                super.onScrolled(recyclerView, dx, dy)
                // No page is requested while this check reports no network.
                val isHasNet = GovCommon.checkNetworkWithToast(mActivity)
                if (isHasNet) {
                    val totalItemCount: Int = layoutManager.itemCount
                    val pastVisibleItems: Int = layoutManager.findLastVisibleItemPosition()
                    // Fires when the last visible row is within 15 rows of the end: with 30 items
                    // loaded, reaching position 15 gives 30 <= 30 and page 2 is requested.
                    if (!isProcessingLoadMore && totalItemCount <= (pastVisibleItems + 15)) {
                        if (canLoadMore) {
                            // Set before the call so pageIndex is computed as a next page and
                            // further scroll events wait for the reply.
                            isProcessingLoadMore = true
                            callServiceGetData(isShowLoading = false)
                        }
                    }
                }
            }
        }

    private fun callServiceGetData(isShowLoading: Boolean) {
        try {
            val param = DetailReportParam()
            // Page size 30 must match the 30 used for pageIndex below and for canLoadMore in
            // onSuccessDetailReport.
            param.pageSize = 30

            if (isProcessingLoadMore) {
                // Next page number comes from the items already loaded: 60 items gives 60 / 30 + 1
                // = 3.
                param.pageIndex = adapter.items.size / 30 + 1
            } else {
                // First loads and refreshes start from page 1, and their result replaces the list.
                param.pageIndex = 1
            }
            param.useSp = true
            param.sort = "W3sic2VsZWN0b3IiOiJFbmREYXRlIiwiZGVzYyI6ImZhbHNlIn1d"

            val customParam = CustomParam()
            customParam.fromDate = this.entity?.fromStartDate
            customParam.toDate = this.entity?.fromEndDate
            customParam.role = this.entity?.roleType
            customParam.taskFromType = this.entity?.taskFromType
            customParam.taskType = this.entity?.taskType
            customParam.status = this.eStatusTaskReport?.code
            customParam.searchValue = ""
            // The unit id is sent in both cases; only the two search fields below depend on
            // orderBy.
            customParam.organizationUnitID = this.reportEntity?.organizationUnitID

            /**
             * Nếu order by User thì truyền search user và ko truyền đơn vị
             */
            val isUserOrder = this.reportEntity?.orderBy == EOrderBy.USER.value
            customParam.searchOrganizationUnitID = if (isUserOrder) 0 else this.reportEntity?.organizationUnitID
            customParam.searchUserID = if (isUserOrder) this.reportEntity?.userID else ""
            param.customParam = customParam
            // The reply arrives in onSuccessDetailReport or onFail.
            mPresenter.getDetailReport(param, isShowLoading)
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Builds the four chips with all/empty/owner defaults, then overwrites them from the decoded
     * arguments; the type chip keeps its default code and only has its text looked up again.
     */
    private fun createCacheDefault() {
        try {
            listTaskFilterEntity =
                arrayListOf(
                    ListTaskFilterEntity(
                        TaskFilterEnum.STATUS,
                        TaskStatusEnum.ALL.code,
                        getString(TaskStatusEnum.ALL.text),
                    ),
                    ListTaskFilterEntity(
                        TaskFilterEnum.TYPE,
                        TaskTypeEnum.ALL.code,
                        getString(TaskTypeEnum.ALL.text),
                    ),
                    ListTaskFilterEntity(
                        TaskFilterEnum.DEADLINE,
                        TaskDateEnum.EMPTY.code,
                        getString(TaskDateEnum.EMPTY.text),
                    ),
                    ListTaskFilterEntity(
                        TaskFilterEnum.ROLE,
                        TaskRoleEnum.OWNER.code,
                        getString(TaskRoleEnum.OWNER.text),
                    ),
                )

            /**
             * Set giá trị báo cáo đi xuống
             */
            for (item in listTaskFilterEntity) {
                if (item.type == TaskFilterEnum.STATUS) {
                    // A null status falls back to the ALL code, and the chip text then follows
                    // that code.
                    item.id = this.eStatusTaskReport?.code ?: TaskStatusEnum.ALL.code
                    item.text = getString(TaskStatusEnum.enumOf(item.id).text)
                }

                if (item.type == TaskFilterEnum.TYPE) {
                    item.text = getString(TaskTypeEnum.enumOf(item.id).text)
                }

                if (item.type == TaskFilterEnum.DEADLINE) {
                    item.fromDate = this.entity?.fromStartDate
                    item.toDate = this.entity?.fromEndDate
                    // The deadline chip takes its range from the list parameters and its text from
                    // the date label, or empty text when the label is null.
                    item.text = this.date ?: ""
                }

                if (item.type == TaskFilterEnum.ROLE) {
                    // A null role falls back to OWNER.
                    item.id = this.entity?.roleType ?: TaskRoleEnum.OWNER.code
                    item.text = getString(TaskRoleEnum.enumOf(item.id).text)
                }
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Each argument is JSON written by newBundle; an absent, empty or unparsable value leaves its
     * field null.
     */
    private fun getDataBundle() {
        val reportJson = arguments?.getString(KEY_REPORT) ?: ""
        val statusJson = arguments?.getString(KEY_STATUS) ?: ""
        val paramJson = arguments?.getString(KEY_PARAM) ?: ""
        val dateJson = arguments?.getString(KEY_DATE) ?: ""

        if (reportJson.isNotEmpty()) {
            this.reportEntity = try {
                Gson().fromJson(reportJson, ReportEntity::class.java)
            } catch (e: Exception) {
                null
            }
        }

        if (statusJson.isNotEmpty()) {
            this.eStatusTaskReport = try {
                Gson().fromJson(statusJson, TaskStatusEnum::class.java)
            } catch (e: Exception) {
                null
            }
        }

        if (paramJson.isNotEmpty()) {
            this.entity = try {
                Gson().fromJson(paramJson, ListTaskParamEntity::class.java)
            } catch (e: Exception) {
                null
            }
        }

        if (dateJson.isNotEmpty()) {
            this.date = try {
                // The date was written with toJson of a String, so it arrives as a quoted JSON
                // string and is read back as plain text.
                Gson().fromJson(dateJson, String::class.java)
            } catch (e: Exception) {
                null
            }
        }

        /**
         * Nếu nhận bị null thì trả về
         */
        if (this.reportEntity == null || this.eStatusTaskReport == null || this.entity == null || this.date == null) {
            // A null passed to newBundle is stored as the JSON text null, which Gson reads back as
            // null, so any missing value reaches this finish call.
            mActivity.finish()
        }
    }

    /**
     * Only wraps createCacheDefault in its own exception handler.
     */
    private fun getFilterCache() {
        try {
            createCacheDefault()
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Chip clicks go to FilterItemListener.
     */
    private val itemFilterListener: ListTaskFilterViewHolder.ItemListener = FilterItemListener()

    private fun initListener() {
        try {
            rlBack.setOnClickListener {
                mActivity.onBackPressed()
            }

            swMain.setOnRefreshListener {
                // Refresh reuses callServiceGetData; with no page load pending it asks for page 1,
                // and the result replaces the list.
                callServiceGetData(isShowLoading = false)
            }

            // The toolbar shows the list_task string when expanded and the report name when
            // collapsed; other states leave the title as it is.
            appBarLayout!!.addOnOffsetChangedListener(object : AppBarStateChangeListener() {
                override fun onStateChanged(
                    appBarLayout: AppBarLayout?,
                    state: State?,
                ) {
                    when (state) {
                        State.EXPANDED -> {
                            tvToolbar.text = getString(R.string.list_task)
                        }

                        State.COLLAPSED -> {
                            tvToolbar.text = this@DetailReportFragment.reportEntity?.name
                        }

                        else -> {
                        }
                    }
                }
            })
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Init recycler data
     */
    private fun initRcvData() {
        try {
            // Kept in the field so the scroll listener can read the item count and the last
            // visible position.
            layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
            rcvData.layoutManager = layoutManager
            adapter.register(TaskDetailEntity::class.java, ListTaskViewHolder(mActivity, itemListener))
            rcvData.adapter = adapter
            // Starts as an ArrayList because onSuccessDetailReport casts the items to ArrayList
            // when appending.
            adapter.items = arrayListOf<TaskDetailEntity>()
            adapter.notifyDataSetChanged()
            // Attached last, after layoutManager has been assigned.
            rcvData.addOnScrollListener(scrollListener)
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    private fun initRcvFilter() {
        try {
            rcvFilter.layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
            filterAdapter.register(ListTaskFilterEntity::class.java, ListTaskFilterViewHolder(mActivity, itemFilterListener))
            rcvFilter.adapter = filterAdapter
            // The chip list is passed by reference, not copied.
            filterAdapter.items = listTaskFilterEntity
            filterAdapter.notifyDataSetChanged()
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_detail_report
    }

    override fun getPresenter(): DetailReportPresenter {
        return DetailReportPresenter(this, compositeDisposable)
    }

    /**
     * Arguments are read first because everything after depends on them; chips are built before
     * their adapter, and the data list is ready before the first request so that a reply has
     * somewhere to go.
     */
    override fun initView(view: View) {
        try {
            getDataBundle()
            val isUserOrder = this.reportEntity?.orderBy == EOrderBy.USER.value
            if (isUserOrder) {
                // A report ordered by user shows the user block; any other report shows its name
                // as a plain title.
                rlUser.visibility = View.VISIBLE
                tvTitle.visibility = View.GONE
            } else {
                tvTitle.visibility = View.VISIBLE
                rlUser.visibility = View.GONE
                tvTitle.text = this.reportEntity?.name
            }

            getFilterCache()
            initRcvFilter()
            initRcvData()
            callServiceGetData(isShowLoading = true)
            initListener()

            // User details are fetched separately and arrive in onSuccessUser.
            mPresenter.getUserById(this.reportEntity?.userID)
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Clears the refresh spinner and the load-more flag so that scrolling can request again;
     * canLoadMore keeps its last value.
     */
    override fun onFail(error: String?) {
        showToastError(error)
        swMain.isRefreshing = false
        isProcessingLoadMore = false
    }

    override fun onSuccessDetailReport(response: ArrayList<TaskDetailEntity>?) {
        try {
            // Every successful reply hides the shimmer and the no-data view before the list is
            // updated.
            frmShimmer.visibility = View.GONE
            rcvData.visibility = View.VISIBLE
            lnNoData.visibility = View.GONE
            swMain.isRefreshing = false
            if (response?.isNotEmpty() == true) {
                if (isProcessingLoadMore) {
                    val size = adapter.items.size
                    (adapter.items as ArrayList<TaskDetailEntity>).addAll(response)
                    // New rows are reported from the old size: 30 existing plus 30 new items gives
                    // a range starting at 30 with 30 rows.
                    adapter.notifyItemRangeInserted(size, response.size)
                } else {
                    adapter.items = response
                    adapter.notifyDataSetChanged()
                }
            } else {
                // An empty page during load-more leaves the list unchanged; only an empty first
                // page or refresh shows the no-data view.
                if (!isProcessingLoadMore) {
                    adapter.items = arrayListOf<TaskDetailEntity>()
                    adapter.notifyDataSetChanged()
                    lnNoData.visibility = View.VISIBLE
                }
            }
            // A page with fewer than 30 items stops paging: 12 gives false, and a null response
            // counts as 0.
            canLoadMore = (response?.size ?: 0) >= 30
            isProcessingLoadMore = false
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Binding value user
     */
    override fun onSuccessUser(user: User?) {
        try {
            // The avatar and name come from the report row, not from the fetched user.
            ivAvatar.setAvatarFromId(this.reportEntity?.userID).setTextAvatar(this.reportEntity?.name, null)
            tvNameUser.text = this.reportEntity?.name
            // Position text: a missing job title gives the unit name; a missing unit gives the job
            // title; when both exist they show as "title - unit".
            if (user?.jobTitleName.isNullOrEmpty()) {
                tvPositionUser.text = user?.organizationUnitName
            } else if (user?.organizationUnitName.isNullOrEmpty()) {
                tvPositionUser.text = user?.jobTitleName
            } else {
                tvPositionUser.text = "${user?.jobTitleName} - ${user?.organizationUnitName}"
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * All three callbacks open TaskDetailFragment for the task in a standalone activity; onClick
     * receives the task itself, while the other two look it up by adapter position.
     */
    private val itemListener =
        object : ListTaskViewHolder.ItemListener {
            override fun onClick(item: TaskDetailEntity) {
                // When the fragment is detached, context is null and nothing opens.
                context?.let {
                    AloneFragmentActivity.with(it)
                        .parameters(TaskDetailFragment.newBundle(item.taskID))
                        .start(TaskDetailFragment::class.java)
                }
            }

            override fun onClickDate(position: Int) {
                try {
                    // A position outside the list throws, and the handler below catches it.
                    val task = adapter.items[position] as TaskDetailEntity
                    context?.let {
                        AloneFragmentActivity.with(it)
                            .parameters(TaskDetailFragment.newBundle(task.taskID))
                            .start(TaskDetailFragment::class.java)
                    }
                } catch (e: Exception) {
                    GovCommon.handleException(e)
                }
            }

            override fun onClickEmployee(position: Int) {
                try {
                    val task = adapter.items[position] as TaskDetailEntity
                    context?.let {
                        AloneFragmentActivity.with(it)
                            .parameters(TaskDetailFragment.newBundle(task.taskID))
                            .start(TaskDetailFragment::class.java)
                    }
                } catch (e: Exception) {
                    GovCommon.handleException(e)
                }
            }
        }

    companion object {
        private const val KEY_REPORT = "KEY_REPORT"
        private const val KEY_STATUS = "KEY_STATUS"
        private const val KEY_PARAM = "KEY_PARAM"
        private const val KEY_DATE = "KEY_DATE"

        /**
         * Each value is written to JSON with Gson under the keys that getDataBundle reads back.
         */
        fun newBundle(
            reportEntity: ReportEntity?,
            eStatusTaskReport: TaskStatusEnum?,
            paramEntity: ListTaskParamEntity?,
            date: String?,
        ) =
            bundleOf(
                KEY_REPORT to Gson().toJson(reportEntity),
                KEY_STATUS to Gson().toJson(eStatusTaskReport),
                KEY_PARAM to Gson().toJson(paramEntity),
                KEY_DATE to Gson().toJson(date),
            )
    }
}
