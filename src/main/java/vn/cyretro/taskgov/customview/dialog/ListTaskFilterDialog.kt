/*
 * Shows a dialog listing the options for one task filter and reports the user's choice through
 * callbacks. The filter kind comes from the first entry of lstCurrent, which initSelected copies
 * into current and into the shared selection state listSelectedID and hmMultiChoice. initView then
 * fills the RecyclerView from getListData. Date, role, resource and other kinds are single-choice:
 * a tap writes the choice into current, calls consumer and dismisses. Status and type are
 * multi-choice: taps toggle ids and keep an ALL entry in step, and only the submit button delivers
 * the result through consumerMulti.
 */
package vn.cyretro.taskgov.customview.dialog

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.MultiTypeAdapter
import java.util.Calendar
import java.util.Date
import vn.cyretro.taskgov.R
import vn.cyretro.taskgov.base.fragment.BaseDialogFragment
import vn.cyretro.taskgov.customview.calendar.ESelectDateType
import vn.cyretro.taskgov.customview.calendar.FormDateDialog
import vn.cyretro.taskgov.customview.calendar.RangeDateTimeEntity
import vn.cyretro.taskgov.entity.list.ListTaskFilterEntity
import vn.cyretro.taskgov.entity.list.TaskFilterItemEntity
import vn.cyretro.taskgov.enums.TaskDateEnum
import vn.cyretro.taskgov.enums.TaskFilterEnum
import vn.cyretro.taskgov.enums.TaskResourceEnum
import vn.cyretro.taskgov.enums.TaskRoleEnum
import vn.cyretro.taskgov.enums.TaskStatusEnum
import vn.cyretro.taskgov.enums.TaskTypeEnum
import vn.cyretro.taskgov.utils.DateTimeHelper
import vn.cyretro.taskgov.utils.DateTimeUtil
import vn.cyretro.taskgov.utils.GovCommon
import vn.cyretro.taskgov.utils.StringUtility
import vn.cyretro.taskgov.utils.extensions.onClick
import vn.cyretro.taskgov.viewholder.list.TaskFilterItemViewHolder

/**
 * lstCurrent holds the filter entries already applied, and its first entry decides which filter
 * kind the dialog shows. consumer receives the edited single-choice entry, and consumerMulti
 * receives the kind plus the chosen entries for status and type.
 */
class ListTaskFilterDialog(
    private val lstCurrent: List<ListTaskFilterEntity> = emptyList(),
    val consumer: ((ListTaskFilterEntity) -> Unit) = {},
    val consumerMulti: ((TaskFilterEnum, List<ListTaskFilterEntity>) -> Unit) = { _, _ -> }
) : BaseDialogFragment() {

    private lateinit var tvTitle: AppCompatTextView
    private lateinit var ivClose: AppCompatImageView
    private lateinit var rcvData: RecyclerView
    // Only one row type, TaskFilterItemEntity, is registered on this adapter, in initView.
    private var adapter: MultiTypeAdapter = MultiTypeAdapter()
    // Set only by initSelected, and only when lstCurrent is non-empty; every other method reads
    // it, so initSelected must run first.
    lateinit var current: ListTaskFilterEntity
    // Both flags pick which option list getListData returns, so set them before the dialog's view
    // is created.
    var fromApproval = false
    var isReport = false
    // Rebuilt on each submit from hmMultiChoice and passed to consumerMulti.
    var listMultiChoice = arrayListOf<ListTaskFilterEntity>()
    // Keyed by option id, so selecting the same id twice keeps one entry.
    var hmMultiChoice = hashMapOf<Int, ListTaskFilterEntity>()
    // This same list instance is handed to TaskFilterItemViewHolder, so it must be changed in
    // place rather than replaced.
    var listSelectedID = arrayListOf<Int>()

    // Handles each row tap; what happens depends on current.type.
    private val itemListener = object : TaskFilterItemViewHolder.ItemListener {
        override fun onClick(item: TaskFilterItemEntity, position: Int) {
            // Date filter kinds: each resolves to a from/to range stored as strings on current.
            if (current.type == TaskFilterEnum.DEADLINE ||
                current.type == TaskFilterEnum.CREATE_DATE ||
                current.type == TaskFilterEnum.SEND_APPROVAL_DATE ||
                current.type == TaskFilterEnum.TIME ||
                current.type == TaskFilterEnum.CALENDAR
            ) { // chọn ngày
                // EMPTY and NONE mean no date constraint, so both bounds are nulled before the
                // result is delivered.
                if (item.id == TaskDateEnum.EMPTY.code || item.id == TaskDateEnum.NONE.code) { // bỏ qua không chọn ngày giờ nào
                    current.id = item.id
                    current.text = item.text
                    current.fromDate = null
                    current.toDate = null
                    consumer.invoke(current)
                    dismiss()
                } else {
                    // CUSTOM opens a range picker instead of computing a preset range.
                    if (item.id == TaskDateEnum.CUSTOM.code) {
                        val fromDateStart: Calendar = Calendar.getInstance()
                        val toDateEnd: Calendar = Calendar.getInstance()
                        // Both calendars default to now and are seeded from the current range only
                        // when both bounds are present; one missing bound leaves both at now.
                        if (!StringUtility.isNullOrEmpty(current.fromDate) && !StringUtility.isNullOrEmpty(
                                current.toDate
                            )
                        ) {
                            fromDateStart.timeInMillis =
                                DateTimeUtil.getDateFromString(current.fromDate).millis
                            toDateEnd.timeInMillis =
                                DateTimeUtil.getDateFromString(current.toDate).millis
                        }
                        val rangeEntity = RangeDateTimeEntity(fromDateStart, toDateEnd)
                        val dialog =
                            FormDateDialog().setCurrentTimeSelected(rangeEntity)
                                .setSelectDateType(
                                    ESelectDateType.LIST_TASK_FILTER_CUSTOM_DATE
                                )
                                .setConsumer { dateSelected, _ ->
                                    current.id = item.id
                                    current.text = item.text
                                    // Null-safe calls pass a null date along when the picker
                                    // returns no range; both bounds use the same pattern as the
                                    // preset branch.
                                    current.fromDate = DateTimeUtil.convertDateToString(dateSelected?.startDate?.time, "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ")
                                    current.toDate = DateTimeUtil.convertDateToString(dateSelected?.endDate?.time, "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ")
                                    consumer.invoke(current)
                                    dismiss()
                                }
                        // current changes only inside the picker's consumer, so until that
                        // consumer runs this dialog stays open and current keeps its old values.
                        dialog.show(requireFragmentManager())
                    } else {
                        // Index 0 is used as the start and index 1 as the end of the range.
                        val listDate = getDateRange(item)
                        current.id = item.id
                        current.text = item.text
                        current.fromDate = DateTimeUtil.convertDateToString(listDate[0], "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ")
                        current.toDate = DateTimeUtil.convertDateToString(listDate[1], "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ")
                        consumer.invoke(current)
                        dismiss()
                    }
                }
            } else if (current.type == TaskFilterEnum.STATUS) {
                // A tap on an already selected id deselects it.
                if (hasSelected(item.id)) {
                    // Deselecting ALL clears every selection and redraws all rows.
                    if (item.id == TaskStatusEnum.ALL.code) {
                        listSelectedID.clear()
                        hmMultiChoice.clear()
                        adapter.notifyDataSetChanged()
                    } else {
                        listSelectedID.remove(item.id)
                        hmMultiChoice.remove(item.id)
                        // Deselecting any single status also drops ALL, since the set is no longer
                        // complete, and redraws row 0.
                        if (hmMultiChoice[TaskStatusEnum.ALL.code] != null) {
                            hmMultiChoice.remove(TaskStatusEnum.ALL.code)
                            listSelectedID.remove(TaskStatusEnum.ALL.code)
                            adapter.notifyItemChanged(0)
                        }
                    }
                } else {
                    listSelectedID.add(item.id)
                    val taskFilterEntity = ListTaskFilterEntity()
                    taskFilterEntity.id = item.id
                    taskFilterEntity.text = item.text
                    taskFilterEntity.type = current.type
                    hmMultiChoice[taskFilterEntity.id] = taskFilterEntity
                    // When every option except one is chosen, ALL is added as well. Example:
                    // getListData returns 5 items; after the 4th distinct pick the map holds 4, 4
                    // >= 5 - 1, so the ALL entry is added and row 0 is redrawn.
                    if (hmMultiChoice.size >= (getListData().size.minus(1))) {
                        val allEntity = ListTaskFilterEntity()
                        allEntity.id = TaskStatusEnum.ALL.code
                        allEntity.text = getString(TaskStatusEnum.ALL.text)
                        allEntity.type = current.type
                        hmMultiChoice[TaskStatusEnum.ALL.code] = allEntity
                        listSelectedID.add(TaskStatusEnum.ALL.code)
                        adapter.notifyItemChanged(0)
                    }
                    // Selecting ALL directly refills the selection with every option id.
                    if (item.id == TaskStatusEnum.ALL.code) {
                        listSelectedID.clear()
                        adapter.notifyDataSetChanged()
                        initDefaultAllData()
                    }
                }
                // Redraws the tapped row so it shows its new state.
                adapter.notifyItemChanged(position)
            } else if (current.type == TaskFilterEnum.TYPE) {
                // Same toggle rules as the status branch, with TaskTypeEnum.ALL as the all-entry.
                if (hasSelected(item.id)) {
                    if (item.id == TaskStatusEnum.ALL.code) {
                        listSelectedID.clear()
                        hmMultiChoice.clear()
                        adapter.notifyDataSetChanged()
                    } else {
                        listSelectedID.remove(item.id)
                        hmMultiChoice.remove(item.id)
                        if (hmMultiChoice[TaskTypeEnum.ALL.code] != null) {
                            hmMultiChoice.remove(TaskTypeEnum.ALL.code)
                            listSelectedID.remove(TaskTypeEnum.ALL.code)
                            adapter.notifyItemChanged(0)
                        }
                    }
                } else {
                    listSelectedID.add(item.id)
                    val taskFilterEntity = ListTaskFilterEntity()
                    taskFilterEntity.id = item.id
                    taskFilterEntity.text = item.text
                    taskFilterEntity.type = current.type
                    hmMultiChoice[taskFilterEntity.id] = taskFilterEntity
                    if (hmMultiChoice.size >= (getListData().size.minus(1))) {
                        val allEntity = ListTaskFilterEntity()
                        allEntity.id = TaskTypeEnum.ALL.code
                        allEntity.text = getString(TaskTypeEnum.ALL.text)
                        allEntity.type = current.type
                        hmMultiChoice[TaskTypeEnum.ALL.code] = allEntity
                        listSelectedID.add(TaskTypeEnum.ALL.code)
                        adapter.notifyItemChanged(0)
                    }
                    if (item.id == TaskStatusEnum.ALL.code) {
                        listSelectedID.clear()
                        initDefaultAllData()
                        adapter.notifyDataSetChanged()
                    }
                }
                adapter.notifyItemChanged(position)
            } else {
                // Any other kind, such as role or resource, is single-choice: the tap is delivered
                // at once.
                current.id = item.id
                current.text = item.text
                consumer.invoke(current)
                dismiss()
            }
        }
    }

    // Maps a preset date option to its [start, end] pair from DateTimeHelper, with the month,
    // quarter and year presets computed relative to the current time.
    private fun getDateRange(item: TaskFilterItemEntity): Array<Date> {
        val result: Array<Date> = when (item.id) {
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
                // Any id not matched above falls through to the last-year range.
                DateTimeHelper.getLastYear(Calendar.getInstance().time)
            }
        }
        return result
    }

    // Builds the option rows for current.type. The size of this list also sets the ALL threshold
    // in the item listener, so both must come from the same variant chosen by fromApproval and
    // isReport.
    private fun getListData(): ArrayList<TaskFilterItemEntity> {
        return when (current.type) {
            TaskFilterEnum.STATUS -> {
                if (fromApproval) {
                    TaskStatusEnum.getListItemApproval(requireContext())
                } else {
                    TaskStatusEnum.getListItem(requireContext())
                }
            }
            TaskFilterEnum.TYPE -> {
                TaskTypeEnum.getListItem(requireContext())
            }
            TaskFilterEnum.ROLE -> {
                if (isReport) {
                    TaskRoleEnum.getListItemReport(requireContext())
                } else {
                    TaskRoleEnum.getListItem(requireContext())
                }
            }
            TaskFilterEnum.DEADLINE -> {
                TaskDateEnum.getListItem(requireContext())
            }
            TaskFilterEnum.TIME -> {
                if (isReport) {
                    TaskDateEnum.getListItemReport(requireContext())
                } else {
                    TaskDateEnum.getListItem(requireContext())
                }
            }
            TaskFilterEnum.CALENDAR -> {
                TaskDateEnum.getListItemCalendar(requireContext())
            }
            TaskFilterEnum.RESOURCE -> {
                TaskResourceEnum.getListItem(requireContext())
            }
            else -> {
                // Kinds with no branch of their own, such as creation and approval dates, fall
                // back to the default date list.
                TaskDateEnum.getListItem(requireContext())
            }
        }
    }

    // Linear scan of listSelectedID; returns false when the id is absent or when the scan throws
    // and the error goes to GovCommon.handleException.
    private fun hasSelected(taskStatusEnum: Int): Boolean {
        try {
            for (status in listSelectedID) {
                if (status == taskStatusEnum) {
                    return true
                }
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
        return false
    }

    // Adds every listed option to both selections without clearing them first. Repeated ids
    // replace their map entries but are appended again to listSelectedID, and these entries carry
    // no type.
    private fun initDefaultAllData() {
        for (entity in getListData()) {
            listSelectedID.add(entity.id)
            val taskFilterEntity = ListTaskFilterEntity()
            taskFilterEntity.id = entity.id
            taskFilterEntity.text = entity.text
            hmMultiChoice[taskFilterEntity.id] = taskFilterEntity
        }
    }

    // Restores the previous selection from lstCurrent. With an empty lstCurrent it does nothing
    // and current stays uninitialized.
    private fun initSelected() {
        try {
            if (lstCurrent.isNotEmpty()) {
                current = lstCurrent[0]
                //multi
                if (current.type == TaskFilterEnum.STATUS || current.type == TaskFilterEnum.TYPE) { // nếu là all
                    // A saved ALL for status or type is expanded into every option so that all
                    // rows show as selected.
                    if (current.id == TaskStatusEnum.ALL.code) {
                       initDefaultAllData()
                    } else {
                        for (entity in lstCurrent) {
                            listSelectedID.add(entity.id)
                            val taskFilterEntity = ListTaskFilterEntity()
                            taskFilterEntity.id = entity.id
                            taskFilterEntity.text = entity.text
                            hmMultiChoice[taskFilterEntity.id] = taskFilterEntity
                        }
                    }
                } else {
                    // Single-choice kinds still record their ids so the view holder can mark the
                    // current choice.
                    for (entity in lstCurrent) {
                        listSelectedID.add(entity.id)
                        val taskFilterEntity = ListTaskFilterEntity()
                        taskFilterEntity.id = entity.id
                        taskFilterEntity.text = entity.text
                        hmMultiChoice[taskFilterEntity.id] = taskFilterEntity
                    }
                }
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    override fun getLayoutId(): Int = R.layout.dialog_list_task_filter

    // Dialog width is the screen width minus the avatar_medium dimension.
    override fun getLayoutWidth(): Int = GovCommon.getScreenWidth(mActivity).minus(resources.getDimensionPixelOffset(R.dimen.avatar_medium))

    override fun initView(view: View) {
        try {
            tvTitle = view.findViewById(R.id.tvTitle)
            ivClose = view.findViewById(R.id.ivClose)
            rcvData = view.findViewById(R.id.rcvData)
            // Must run before the title line below, which is the first read of current here.
            initSelected()
            tvTitle.text = if (current.type == TaskFilterEnum.STATUS) {
                context?.getString(R.string.task_status_description)
            } else {
                context?.getString(current.type.text)
            }
            // Submit and cancel buttons are shown only for the two multi-choice kinds; the others
            // finish on a single tap.
            view.findViewById<LinearLayout>(R.id.lnButton).visibility = if (current.type == TaskFilterEnum.STATUS || current.type == TaskFilterEnum.TYPE) {
                View.VISIBLE
            } else {
                View.GONE
            }
            rcvData.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
            // Passes listSelectedID by reference, so the listener's changes are what the rows read
            // on redraw.
            adapter.register(TaskFilterItemEntity::class.java, TaskFilterItemViewHolder(mActivity, listSelectedID, itemListener))
            rcvData.adapter = adapter
            adapter.items = getListData()
            adapter.notifyDataSetChanged()
            ivClose.setOnClickListener(closeClickListener)
            view.findViewById<TextView>(R.id.btnSubmit).onClick {
                // An empty map blocks submitting and shows a kind-specific error toast instead.
                if (hmMultiChoice.size > 0) {
                    if (current.type == TaskFilterEnum.STATUS) {
                        listMultiChoice.clear()
                        // A full selection is reported as the single ALL entry rather than every
                        // option.
                        if (hmMultiChoice[TaskStatusEnum.ALL.code] != null) {
                            listMultiChoice.add(hmMultiChoice[TaskStatusEnum.ALL.code]!!)
                        } else {
                            // HashMap iteration order, so the receiver gets these entries in no
                            // defined order.
                            for ((_, entity) in hmMultiChoice) {
                                listMultiChoice.add(entity)
                            }
                        }
                        consumerMulti.invoke(current.type, listMultiChoice)
                    } else if (current.type == TaskFilterEnum.TYPE) {
                        listMultiChoice.clear()
                        if (hmMultiChoice[TaskTypeEnum.ALL.code] != null) {
                            listMultiChoice.add(hmMultiChoice[TaskTypeEnum.ALL.code]!!)
                        } else {
                            for ((_, entity) in hmMultiChoice) {
                                listMultiChoice.add(entity)
                            }
                        }
                        consumerMulti.invoke(current.type, listMultiChoice)
                    }
                    // Also dismisses for non-empty selections of other kinds, although the button
                    // is hidden for them.
                    dismiss()
                } else {
                    if (current.type == TaskFilterEnum.STATUS) {
                        showToastError(getString(R.string.please_select_at_least_property))
                    } else showToastError(getString(R.string.please_select_at_least_property_type))
                }
            }
            view.findViewById<TextView>(R.id.btnCancel).onClick {
                dismiss()
            }
        } catch (e: Exception) {
            // Any failure during setup, including reading current when lstCurrent was empty, is
            // passed to GovCommon.handleException and leaves the dialog partly set up.
            GovCommon.handleException(e)
        }
    }

    /**
     * event click cho nút đóng
     */
    private val closeClickListener = View.OnClickListener { view ->
        GovCommon.disableView(view)
        // The tapped view is disabled first through GovCommon.disableView before the dialog
        // closes.
        dismiss()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
