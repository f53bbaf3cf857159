/*
 * Lets the user forward an existing task as a new child task. The source task arrives as JSON in
 * the arguments and is parsed into mTaskItem. Its executor, coordinator and date fields are then
 * cleared, and the logged-in user is stamped in as assigner. Three pickers (implementer,
 * coordinators, due date) write their results back into mTaskItem, and matching setUp methods
 * redraw the views from it. On confirm, processForwardTask copies mTaskItem into a
 * ForwardTaskParam for the presenter; on success a ForwardTaskEvent is posted on EventBus and the
 * screen closes.
 */
package vn.cyretro.taskgov.ui.forwardtask

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.MultiTypeAdapter
import com.google.gson.Gson
import com.suke.widget.SwitchButton
import com.thekhaeng.pushdownanim.PushDownAnim
import org.greenrobot.eventbus.EventBus
import vn.cyretro.taskgov.R
import vn.cyretro.taskgov.base.fragment.BaseFragment
import vn.cyretro.taskgov.customview.avatars.AvatarView
import vn.cyretro.taskgov.customview.calendar.ESelectDateType
import vn.cyretro.taskgov.customview.calendar.FormDateDialog
import vn.cyretro.taskgov.customview.calendar.RangeDateTimeEntity
import vn.cyretro.taskgov.customview.dialog.ChooseEmployeeDialog
import vn.cyretro.taskgov.entity.forwardtask.ForwardTaskParam
import vn.cyretro.taskgov.entity.member.EmployeeEntity
import vn.cyretro.taskgov.entity.task.TaskBusiness
import vn.cyretro.taskgov.entity.task.TaskDetailEntity
import vn.cyretro.taskgov.events.ForwardTaskEvent
import vn.cyretro.taskgov.utils.GovCommon
import vn.cyretro.taskgov.viewholder.task.CoordinatorViewHolder

class ForwardTaskFragment: BaseFragment<ForwardTaskPresenter>(), IForwardTaskContact.IForwardTaskView, View.OnClickListener {

    /**
     * Working copy of the task that every picker callback mutates and every setUp method and
     * processForwardTask reads. It stays this default unless the arguments carry a non-empty
     * KEY_TASK string.
     */
    private var mTaskItem: TaskDetailEntity = TaskDetailEntity().createDefaultTask()

    /**
     * The adapter is given this same list instance in initRecyclerCoordinator, so it must be
     * refilled in place rather than reassigned, or the adapter would keep showing the old list.
     */
    private var itemsCoordinator = arrayListOf<EmployeeEntity>()

    private var adapterCoordinator = MultiTypeAdapter()

    /**
     * Read once when the fragment is constructed and may be null; every use goes through ?. so a
     * missing user leaves the assigner fields null.
     */
    private val userLogin = GovCommon.getCacheUser()

    companion object {

        const val KEY_TASK = "KEY_TASK"

        // Counterpart of getDataBundle. It serialises the task with Gson under KEY_TASK, and a
        // null task is written as the JSON literal null.
        fun newBundle(taskDetail: TaskDetailEntity?): Bundle {
            return bundleOf(
                KEY_TASK to Gson().toJson(taskDetail)
            )
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_forward_task
    }

    /**
     * Order matters here. getDataBundle must run before resetDefault, otherwise the parsed task
     * would replace mTaskItem after the reset and bring back its old executor, coordinators and
     * dates. The assigner is stamped only after the reset. No setUp method is called here, so the
     * pick areas start in their layout state.
     */
    override fun initView(view: View) {
        try {
            getDataBundle()
            resetDefault()
            mTaskItem.assignerID = userLogin?.userID
            mTaskItem.assignerName = userLogin?.fullName
            mTaskItem.assignerDepartment = userLogin?.organizationUnitName
            mTaskItem.jobTitleName = userLogin?.jobTitleName
            initRecyclerCoordinator()
            initListener()
        } catch (e : Exception) {
            GovCommon.handleException(e)
        }
    }

    private fun getDataBundle() {
        arguments?.getString(KEY_TASK)?.let { data ->
            if (data.isNotEmpty()) {
                // Malformed JSON or "null" falls back to a fresh default task instead of stopping
                // the screen. An empty string keeps the default set at construction.
                val task = try {
                    Gson().fromJson(data, TaskDetailEntity::class.java) ?: TaskDetailEntity().createDefaultTask()
                } catch (e: Exception) {
                    TaskDetailEntity().createDefaultTask()
                }
                mTaskItem = task
            }
        }
    }

    /**
     * Gives seven views the same press animation (50 ms push, 125 ms release, default
     * interpolators) and routes their clicks to onClick, which tells them apart by view id.
     */
    private fun initListener() {
        try {

            // requireView throws if the view is not created yet; the catch below hands that to
            // GovCommon.handleException and the remaining views get no listener.
            PushDownAnim.setPushDownAnimTo(requireView().findViewById<FrameLayout>(R.id.flUnit))
                .setDurationPush(50L)
                .setDurationRelease(125L)
                .setInterpolatorPush(PushDownAnim.DEFAULT_INTERPOLATOR)
                .setInterpolatorRelease(PushDownAnim.DEFAULT_INTERPOLATOR)
                .setOnClickListener(this)

            PushDownAnim.setPushDownAnimTo(requireView().findViewById<FrameLayout>(R.id.flDueDate))
                .setDurationPush(50L)
                .setDurationRelease(125L)
                .setInterpolatorPush(PushDownAnim.DEFAULT_INTERPOLATOR)
                .setInterpolatorRelease(PushDownAnim.DEFAULT_INTERPOLATOR)
                .setOnClickListener(this)

            PushDownAnim.setPushDownAnimTo(requireView().findViewById<LinearLayout>(R.id.lnCoordinator))
                .setDurationPush(50L)
                .setDurationRelease(125L)
                .setInterpolatorPush(PushDownAnim.DEFAULT_INTERPOLATOR)
                .setInterpolatorRelease(PushDownAnim.DEFAULT_INTERPOLATOR)
                .setOnClickListener(this)

            PushDownAnim.setPushDownAnimTo(requireView().findViewById<RelativeLayout>(R.id.rlBack))
                .setDurationPush(50L)
                .setDurationRelease(125L)
                .setInterpolatorPush(PushDownAnim.DEFAULT_INTERPOLATOR)
                .setInterpolatorRelease(PushDownAnim.DEFAULT_INTERPOLATOR)
                .setOnClickListener(this)

            PushDownAnim.setPushDownAnimTo(requireView().findViewById<TextView>(R.id.tvCancel))
                .setDurationPush(50L)
                .setDurationRelease(125L)
                .setInterpolatorPush(PushDownAnim.DEFAULT_INTERPOLATOR)
                .setInterpolatorRelease(PushDownAnim.DEFAULT_INTERPOLATOR)
                .setOnClickListener(this)

            PushDownAnim.setPushDownAnimTo(requireView().findViewById<TextView>(R.id.tvConfirm))
                .setDurationPush(50L)
                .setDurationRelease(125L)
                .setInterpolatorPush(PushDownAnim.DEFAULT_INTERPOLATOR)
                .setInterpolatorRelease(PushDownAnim.DEFAULT_INTERPOLATOR)
                .setOnClickListener(this)

            PushDownAnim.setPushDownAnimTo(requireView().findViewById<RelativeLayout>(R.id.rlShareAttachment))
                .setDurationPush(50L)
                .setDurationRelease(125L)
                .setInterpolatorPush(PushDownAnim.DEFAULT_INTERPOLATOR)
                .setInterpolatorRelease(PushDownAnim.DEFAULT_INTERPOLATOR)
                .setOnClickListener(this)

        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Lays the chosen coordinators out horizontally. The callback given to CoordinatorViewHolder
     * reopens the coordinator picker, so the selected list can be edited from the list itself.
     */
    private fun initRecyclerCoordinator() {
        try {
            requireView().findViewById<RecyclerView>(R.id.rvCoordinator).layoutManager =
                LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapterCoordinator.register(EmployeeEntity::class.java, CoordinatorViewHolder(requireContext()) {
                selectCoordinator()
            })
            adapterCoordinator.items = itemsCoordinator
            requireView().findViewById<RecyclerView>(R.id.rvCoordinator).adapter = adapterCoordinator
        } catch (e : Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Builds the request from the state the pickers left in mTaskItem plus the logged-in user.
     * parentID and parentName take the source task's id and name, linking the new task to the one
     * being forwarded. state and status are fixed values here, and listTaskChild always starts
     * empty.
     */
    private fun processForwardTask() {
        try {
            val forwardTask = ForwardTaskParam().apply {
                startDate = mTaskItem.startDate
                assignerDepartment = userLogin?.organizationUnitName
                assignerID = userLogin?.userID
                assignerName = userLogin?.fullName
                assignerPosition = userLogin?.jobPositionName
                combination = mTaskItem.combination
                combinationIDs = mTaskItem.combinationIDs
                description = mTaskItem.description
                endDate = mTaskItem.endDate
                // The nullable flags are compared with == true, so null becomes false. For
                // example, executeIsUnit null is sent as false, and so are isSelectEndTime and
                // isSelectStartTime when null.
                executeIsUnit = mTaskItem.executeIsUnit == true
                executorID = mTaskItem.executorID
                executorName = mTaskItem.executorName
                executorOrganizationUnitName = mTaskItem.executorOrganizationUnitName
                executorPosition = mTaskItem.executorPosition
                isSelectEndTime = mTaskItem.isSelectEndTime == true
                isSelectStartTime = mTaskItem.isSelectStartTime == true
                // The switch is read at confirm time, so a toggle made through the
                // rlShareAttachment row is included.
                isShareAllFile = requireView().findViewById<SwitchButton>(R.id.swShareFile).isChecked
                parentID = mTaskItem.taskID
                parentName = mTaskItem.taskName
                priority = mTaskItem.priority
                sendTaskDate = mTaskItem.sendTaskDate
                state = 1
                taskType = mTaskItem.taskType
                status = 2
                listTaskChild = arrayListOf()
                taskName = mTaskItem.taskName
                // Attachments from the source task are copied only when the share switch is on;
                // otherwise the request carries null.
                if (requireView().findViewById<SwitchButton>(R.id.swShareFile).isChecked)
                    attachments = mTaskItem.attachments
                else
                    attachments = null
            }
            // The outcome comes back through onSuccessForwardTask or onFail.
            mPresenter.forwardTask(forwardTask)
        } catch (e : Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Blanks the executor, coordinator and date fields so the forward starts empty. It keeps
     * taskID, taskName, description, priority, taskType, sendTaskDate and attachments, which
     * processForwardTask still copies from the source task.
     */
    private fun resetDefault() {
        try {
            mTaskItem.executorPosition = null
            mTaskItem.executorName = null
            mTaskItem.executorDepartment = null
            mTaskItem.executorOrganizationUnitID = null
            mTaskItem.executorID = null
            mTaskItem.executorOrganizationUnitName = null
            mTaskItem.combinationIDs = null
            mTaskItem.startDate = null
            mTaskItem.endDate = null
            mTaskItem.finishDate = null
            mTaskItem.isSelectStartTime = null
            mTaskItem.isSelectEndTime = null
            mTaskItem.combination = null
        } catch (e : Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Opens a multi-select employee picker with the current coordinators pre-selected, and uses an
     * empty list when listCoordinator is null.
     */
    private fun selectCoordinator() {
        try {
            val listCurrentCoordinator = mTaskItem.listCoordinator ?: arrayListOf<EmployeeEntity>()
            val dialog = ChooseEmployeeDialog(
                isChooseMulti = true,
                listSelectedBefore = listCurrentCoordinator,
            ) { listAssign ->
                if (listAssign.isNotEmpty()) {
                    mTaskItem.setCoordinator(listAssign, true)
                    setUpCoordinator()
                }
            }
            dialog.taskDetailEntity = mTaskItem
            dialog.show(childFragmentManager)
        } catch (e : Exception) {
            GovCommon.handleException(e)
        }
    }

    private fun setUpCoordinator() {
        try {
            // With no coordinators the add prompt shows. Otherwise the prompt hides and the chosen
            // list shows instead.
            if (mTaskItem.listCoordinator.isEmpty()) {
                requireView().findViewById<LinearLayout>(R.id.lnCoordinatorSelectedBound).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.lnCoordinator).visibility = View.VISIBLE
            } else {
                requireView().findViewById<LinearLayout>(R.id.lnCoordinatorSelectedBound).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.lnCoordinator).visibility = View.GONE
                // Refilled in place because adapterCoordinator holds this exact list instance.
                itemsCoordinator.clear()
                itemsCoordinator.addAll(mTaskItem.listCoordinator ?: arrayListOf<EmployeeEntity>())
                adapterCoordinator.notifyDataSetChanged()
            }
        } catch (e : Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Single-select picker, pre-selected with the current executor when there is one. Only the
     * first returned employee is kept, and an empty result changes nothing.
     */
    private fun selectImplementer() {
        try {
            val listCurrentAssign = arrayListOf<EmployeeEntity>()
            mTaskItem.executor?.let {
                listCurrentAssign.add(it)
            }
            val dialog = ChooseEmployeeDialog(
                isChooseMulti = false,
                listSelectedBefore = listCurrentAssign
            ) { listAssign ->
                if (listAssign.isNotEmpty()) {
                    mTaskItem.executor = listAssign[0]
                    setUpImplementer()
                }
            }
            dialog.taskDetailEntity = mTaskItem
            dialog.show(childFragmentManager)
        } catch (e : Exception) {
            GovCommon.handleException(e)
        }
    }

    private fun setUpImplementer() {
        try {
            // Branches on executorID, not on executor, so the selected panel appears only when
            // executorID is set after the pick.
            if (mTaskItem.executorID == null) {
                requireView().findViewById<LinearLayout>(R.id.lnUnitSelectedBound).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.lnUnit).visibility = View.VISIBLE
            } else {
                requireView().findViewById<LinearLayout>(R.id.lnUnitSelectedBound).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.lnUnit).visibility = View.GONE
                requireView().findViewById<AvatarView>(R.id.avImplementer)
                    .setTextAvatar(
                        mTaskItem.executorName,
                        ContextCompat.getColor(mActivity, R.color.textGray)
                    )
                    .setAvatarFromId(
                        mTaskItem.executorID
                    )
                requireView().findViewById<AppCompatTextView>(R.id.tvImplementerName).text =
                    mTaskItem.executorName ?: ""
                // Example: position "Manager" with an empty unit formats to "Manager - ", which
                // the check below turns into "Manager". With both parts empty the result is " - ",
                // which becomes an empty string.
                val jobPosition =
                    String.format(
                        "%s - %s",
                        mTaskItem.executorPosition ?: "",
                        mTaskItem.executorOrganizationUnitName ?: ""
                    )
                requireView().findViewById<AppCompatTextView>(R.id.tvImplementerJobPosition).text =
                    jobPosition
                // Drop the separator when either part is missing
                if (mTaskItem.executorPosition.isNullOrEmpty() || mTaskItem.executorOrganizationUnitName.isNullOrEmpty())
                    requireView().findViewById<AppCompatTextView>(R.id.tvImplementerJobPosition).text =
                        jobPosition.replace(" - ", "")
            }
        } catch (e : Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Opens the date dialog on the current range, or on an empty RangeDateTimeEntity when none is
     * set. The callback stores the picked range and redraws the due-date area.
     */
    private fun selectDueDate() {
        try {
            val dialog = FormDateDialog().setCurrentTimeSelected(mTaskItem.timeRange ?: RangeDateTimeEntity()).setConsumer { date, type ->
                mTaskItem.timeRange = date
                // A single date clears startDate, so only an end date remains. setupDueDateForTask
                // then hides the from-date row when the range has no start.
                if (type == ESelectDateType.SINGLE_DATE)
                    mTaskItem.startDate = null
                setupDueDateForTask()
            }
            // fragmentManager!! throws when the fragment is detached; that ends up in the catch
            // below and no dialog opens.
            dialog.show(fragmentManager!!)
        } catch (e : Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Redraws the due-date area from timeRange. A null range returns early and leaves the views as
     * they are. A range without an end date shows the pick prompt. A range with an end date shows
     * the selected area, and the from-date row depends on startDate.
     */
    private fun setupDueDateForTask() {
        try {
            val date = mTaskItem.timeRange
            date ?: return
            if (date.endDate != null) {
                if (date.startDate == null) {
                    requireView().findViewById<LinearLayout>(R.id.lnFromDate).visibility = View.GONE
                } else {
                    requireView().findViewById<LinearLayout>(R.id.lnFromDate).visibility = View.VISIBLE
                }
                // Given both date labels, the selected-date icon and mTaskItem, so it works from
                // the task's current fields rather than from the local date variable.
                TaskBusiness.setTextTimeColor(
                    mActivity,
                    requireView().findViewById<AppCompatTextView>(R.id.tvFromDate),
                    requireView().findViewById<AppCompatTextView>(R.id.tvToDate),
                    mTaskItem,
                    true,
                    requireView().findViewById<AppCompatImageView>(R.id.avDueDateSelected)
                )
                requireView().findViewById<LinearLayout>(R.id.lnDueDateSelectedBound).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.lnDueDate).visibility = View.GONE
            } else {
                requireView().findViewById<LinearLayout>(R.id.lnDueDateSelectedBound).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.lnDueDate).visibility = View.VISIBLE
            }
        } catch (e : Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Back and cancel both leave without sending anything. Any id not listed is ignored.
     */
    override fun onClick(v: View?) {
        try {
            when (v?.id) {
                R.id.flUnit -> selectImplementer()
                R.id.flDueDate -> selectDueDate()
                R.id.lnCoordinator -> selectCoordinator()
                R.id.ivAddCoordinator -> selectCoordinator()
                R.id.rlBack -> onBackPressed()
                R.id.tvConfirm -> processForwardTask()
                R.id.tvCancel -> onBackPressed()
                // The whole row acts as the switch: a tap flips its checked state, and
                // processForwardTask reads that state on confirm.
                R.id.rlShareAttachment -> {
                    val swShareFile = requireView().findViewById<SwitchButton>(R.id.swShareFile)
                    swShareFile.isChecked = !swShareFile.isChecked
                }
            }
        } catch (e : Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Shows the error as a toast and keeps the screen open, so the user can change the choices and
     * confirm again.
     */
    override fun onFail(error: String?) {
        try {
            showToastError(error)
        } catch (e : Exception) {
            GovCommon.handleException(e)
        }
    }

    override fun onSuccessForwardTask(taskDetailEntity: TaskDetailEntity?) {
        try {
            // The event is posted only when the server returned a task, but the screen closes
            // either way.
            taskDetailEntity?.let { EventBus.getDefault().post(ForwardTaskEvent(it)) }
            onBackPressed()
        } catch (e : Exception) {
            GovCommon.handleException(e)
        }
    }

    override fun getPresenter(): ForwardTaskPresenter {
        // The presenter gets this view for callbacks and the fragment's compositeDisposable for
        // its subscriptions.
        return ForwardTaskPresenter(this, compositeDisposable)
    }
}
