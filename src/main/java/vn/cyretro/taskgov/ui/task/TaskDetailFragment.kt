package vn.cyretro.taskgov.ui.task

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ProgressBar
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import androidx.cardview.widget.CardView
import androidx.core.os.bundleOf
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import java.io.File
import java.util.UUID

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import vn.cyretro.taskgov.R
import vn.cyretro.taskgov.adapter.TaskDetailFileAdapter
import vn.cyretro.taskgov.base.activitites.AloneFragmentActivity
import vn.cyretro.taskgov.base.fragment.BaseFragment
import vn.cyretro.taskgov.base.model.BaseAppResponse
import vn.cyretro.taskgov.business.PermissionBusiness
import vn.cyretro.taskgov.business.ServiceBusiness
import vn.cyretro.taskgov.business.UIBusiness
import vn.cyretro.taskgov.customview.bottomsheet.EFileAttach
import vn.cyretro.taskgov.customview.bottomsheet.EMoreTask
import vn.cyretro.taskgov.customview.bottomsheet.FileAttachBottomSheet
import vn.cyretro.taskgov.customview.bottomsheet.MoreTaskDetailBottomSheet
import vn.cyretro.taskgov.customview.calendar.FormDateDialog
import vn.cyretro.taskgov.customview.calendar.RangeDateTimeEntity
import vn.cyretro.taskgov.customview.chooseimages.ChooseImageDialogFragment
import vn.cyretro.taskgov.customview.dialog.AssignerDialog
import vn.cyretro.taskgov.customview.dialog.ChooseEmployeeDialog
import vn.cyretro.taskgov.customview.dialog.DialogCommentAction
import vn.cyretro.taskgov.customview.dialog.DialogMessage
import vn.cyretro.taskgov.customview.dialog.HistoryApprovalDialog
import vn.cyretro.taskgov.customview.dialog.PriorityDialog
import vn.cyretro.taskgov.customview.dialog.ReasonApprovalDialog
import vn.cyretro.taskgov.customview.dialog.RemindTaskDialog
import vn.cyretro.taskgov.entity.ObjectPopup
import vn.cyretro.taskgov.entity.comment.CustomParamComment
import vn.cyretro.taskgov.entity.comment.ParamGetComment
import vn.cyretro.taskgov.entity.comment.ParamGetLog
import vn.cyretro.taskgov.entity.comment.TaskActivityLogEntity
import vn.cyretro.taskgov.entity.files.EFileType
import vn.cyretro.taskgov.entity.files.FileModel
import vn.cyretro.taskgov.entity.login.AuthorizedPersonEntity
import vn.cyretro.taskgov.entity.member.EmployeeEntity
import vn.cyretro.taskgov.entity.task.ReasonApprovalEntity
import vn.cyretro.taskgov.entity.task.TaskApprovalEntity
import vn.cyretro.taskgov.entity.task.TaskDetailEntity
import vn.cyretro.taskgov.entity.task.TaskModel
import vn.cyretro.taskgov.entity.task.param.AssignTaskParam
import vn.cyretro.taskgov.entity.task.param.AssignerParam
import vn.cyretro.taskgov.entity.task.param.FieldNameAndValue
import vn.cyretro.taskgov.entity.task.param.ReasonApprovalParam
import vn.cyretro.taskgov.entity.task.param.SaveTaskApprovalParam
import vn.cyretro.taskgov.entity.task.param.UpdateApprovalParam
import vn.cyretro.taskgov.entity.task.param.UpdateCombinationsParam
import vn.cyretro.taskgov.entity.task.param.UpdateFieldParams
import vn.cyretro.taskgov.entity.task.param.UpdateRatingBarParam
import vn.cyretro.taskgov.enums.ETaskApproval
import vn.cyretro.taskgov.enums.ModelSateEnum
import vn.cyretro.taskgov.enums.TaskStatusCode
import vn.cyretro.taskgov.enums.TaskStatusEnum
import vn.cyretro.taskgov.events.EventReloadTask
import vn.cyretro.taskgov.events.EventRemoveFile
import vn.cyretro.taskgov.events.ForwardTaskEvent
import vn.cyretro.taskgov.events.OnCloneTaskEvent
import vn.cyretro.taskgov.events.OnReloadEvent
import vn.cyretro.taskgov.events.TaskRemindEvent
import vn.cyretro.taskgov.events.UpdateDescriptionEvent
import vn.cyretro.taskgov.events.UpdateTaskNameEvent
import vn.cyretro.taskgov.service.ServiceRetrofit
import vn.cyretro.taskgov.ui.adddescriptions.AddDescriptionFragment
import vn.cyretro.taskgov.ui.childtaskproportion.ChildTaskProportionFragment
import vn.cyretro.taskgov.ui.clonetask.CloneTaskFragment
import vn.cyretro.taskgov.ui.edittaskname.EditTaskNameFragment
import vn.cyretro.taskgov.ui.forwardtask.ForwardTaskFragment
import vn.cyretro.taskgov.ui.main.add.taskinfo.TaskInfoBottomDialog
import vn.cyretro.taskgov.ui.task.adapter.MentionAdapter
import vn.cyretro.taskgov.ui.task.adapter.TaskDetailActivityAdapter
import vn.cyretro.taskgov.ui.task.attach.FileAttachFragment
import vn.cyretro.taskgov.ui.viewimagefulls.ViewImageFullActivity
import vn.cyretro.taskgov.utils.DateTimeUtil
import vn.cyretro.taskgov.utils.FileUtility
import vn.cyretro.taskgov.utils.GovCommon
import vn.cyretro.taskgov.utils.keyboard.KeyboardUtils

/**
 * Task detail: header, people, dates, priority, document info, approval, child tasks, files,
 * activity log and comments. It hosts the screens that edit a task (name, description, more menu,
 * attachments) and reloads when they report a change.
 */
class TaskDetailFragment : BaseFragment<ITaskDetailContact.ITaskDetailPresenter>(),
    ITaskDetailContact.ITaskDetailView {

    companion object {
        /**
         * Argument key that newBundle writes and initView reads back.
         */
        const val KEY_TASK_ID = "KEY_TASK_ID"

        // Request codes shared with the file picker and camera helpers in GovCommon.
        private const val REQUEST_CHOOSE_FILE = 100
        private const val REQUEST_CAPTURE_IMAGE = 300

        // Comments and log entries fetched per page.
        private const val PAGE_SIZE = 20

        /**
         * Bundles the id for opening this screen; it is also used here to open the parent task or
         * a child task in a new screen.
         */
        fun newBundle(taskID: Int?): Bundle {
            return bundleOf(KEY_TASK_ID to taskID)
        }
    }

    /**
     * Read only by getTaskDetail; every other action uses taskDetail.taskID instead.
     */
    private var taskId: Int? = null
    /**
     * Last loaded task, or null before the first successful load; nearly every handler returns
     * early while it is null, so taps do nothing until the detail arrives.
     */
    private var taskDetail: TaskDetailEntity? = null

    /**
     * Public lateinit adapters, assigned in initAdapters; touching them before initView runs
     * throws UninitializedPropertyAccessException.
     */
    lateinit var subTaskAdapter: TaskDetailChildTaskAdapter
    lateinit var fileAdapter: TaskDetailFileAdapter
    private lateinit var activityAdapter: TaskDetailActivityAdapter
    private lateinit var mentionAdapter: MentionAdapter

    // Files picked for the comment being written.
    private lateinit var commentFileAdapter: TaskDetailFileAdapter

    // Comment box state: the comment being edited, the one being replied to, and its mentions.
    var isEditComment = false
    /**
     * When isEditComment is true, this is the comment being edited; postComment fills in this same
     * object, so its ids and author are kept.
     */
    var mCommentEntity: TaskActivityLogEntity? = null
    /**
     * Set by setViewComment for a reply. Its taskCommentID becomes the new comment's
     * parentCommentID, and onSuccessSaveComment reads whether it is set to tell a reply from a
     * top-level comment.
     */
    private var replyComment: TaskActivityLogEntity? = null
    /**
     * Mentions in the current comment text, each with its start offset and length, kept sorted by
     * start; onSelectMention shifts them when text is inserted, and postComment turns them into
     * tag users and mention HTML.
     */
    var listMentionTemp = ArrayList<EmployeeEntity>()
    private var mentionWatcher: TextWatcher? = null
    /**
     * Index of the '@' of the mention being typed, or -1 when there is none; suggestions are shown
     * and applied only while it is 0 or more.
     */
    private var mentionStart = -1

    // Files for the comment box go to the comment; otherwise picks go to the task's attachments.
    private var isAttachForComment = false
    /**
     * Target file handed to the camera; onActivityResult reads it back for REQUEST_CAPTURE_IMAGE.
     */
    private var captureImageFile: File? = null
    /**
     * Selected tab: true for the full activity log, false for comments only. loadActivity picks
     * the request from it, and the two result callbacks drop answers meant for the other tab.
     */
    private var isShowAllActivity = false

    override fun getLayoutId(): Int {
        return R.layout.fragment_task_detail
    }

    override fun getPresenter(): ITaskDetailContact.ITaskDetailPresenter {
        return TaskDetailPresenter(this, compositeDisposable)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered here and unregistered in onDestroy, so events are received for the whole
        // fragment lifetime, including while a screen opened from here is on top.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun initView(view: View) {
        // A missing id is kept as null, as newBundle(null) stores it.
        taskId = arguments?.get(KEY_TASK_ID) as? Int
        // The adapters must exist before the listeners and the first load, because bindTask writes
        // into them.
        initAdapters(view)
        initListeners(view)
        // true shows the loading dialog for this first load; refreshes pass false.
        getTaskDetail(true)
    }

    private fun initAdapters(view: View) {
        // Child task rows report every action (tap, focus loss, date, implementer, status, send)
        // to onSubTaskAction.
        subTaskAdapter = TaskDetailChildTaskAdapter(mActivity, arrayListOf(), ::onSubTaskAction)
        view.findViewById<RecyclerView>(R.id.rvSubTask).apply {
            layoutManager = LinearLayoutManager(mActivity)
            adapter = subTaskAdapter
        }
        // Attachment strip. The callback's flag tells a delete tap from an open tap, and opening
        // passes the adapter's whole list so the viewer can page through every file.
        fileAdapter = TaskDetailFileAdapter(mActivity, arrayListOf(), true, { file, isDelete ->
            if (isDelete) deleteFile(file) else openFile(file, fileAdapter.getItems())
        })
        view.findViewById<RecyclerView>(R.id.rvAttachment).apply {
            layoutManager = LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false)
            adapter = fileAdapter
        }
        // Removing a file from the comment box only drops it from the box; no request is sent.
        commentFileAdapter = TaskDetailFileAdapter(mActivity, arrayListOf(), true, { file, isDelete ->
            if (isDelete) {
                commentFileAdapter.removeItem(file)
                setCommentAttachVisible()
            }
        })
        view.findViewById<RecyclerView>(R.id.rvAttachmentComment).apply {
            layoutManager = LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false)
            adapter = commentFileAdapter
        }
        // Tapping a comment opens the action dialog, while the reply button goes straight to
        // CommentActionHandler with REPLY.
        activityAdapter = TaskDetailActivityAdapter(mActivity, arrayListOf(), ::onClickComment)
        activityAdapter.onClickReplyComment = object : TaskDetailActivityAdapter.OnClickReplyComment {
            override fun onClickReplyComment(data: TaskActivityLogEntity) {
                CommentActionHandler(this@TaskDetailFragment, data).invoke(
                    vn.cyretro.taskgov.enums.CommentActionEnum.REPLY
                )
            }

            override fun onClickViewHistoryComment(data: TaskActivityLogEntity) {
                onClickComment(data)
            }
        }
        view.findViewById<RecyclerView>(R.id.rvActivity).apply {
            layoutManager = LinearLayoutManager(mActivity)
            adapter = activityAdapter
        }
        // Mention suggestions; onSelectMention inserts the chosen name into the comment text.
        mentionAdapter = MentionAdapter(mActivity, arrayListOf(), ::onSelectMention)
        view.findViewById<RecyclerView>(R.id.rvMention).apply {
            layoutManager = LinearLayoutManager(mActivity)
            adapter = mentionAdapter
        }
    }

    private fun initListeners(view: View) {
        view.findViewById<View>(R.id.ivBack).setOnClickListener { mActivity.onBackPressed() }
        view.findViewById<View>(R.id.ivMore).setOnClickListener { showMoreMenu() }
        // The swipe spinner is hidden at once, and the reload runs without the loading dialog.
        view.findViewById<SwipeRefreshLayout>(R.id.swpRefreshData).setOnRefreshListener {
            view.findViewById<SwipeRefreshLayout>(R.id.swpRefreshData).isRefreshing = false
            getTaskDetail(false)
        }
        view.findViewById<View>(R.id.rlBackChildTask).setOnClickListener { openParentTask() }
        view.findViewById<View>(R.id.tvTaskName).setOnClickListener { editTaskName() }
        view.findViewById<View>(R.id.lnAddDescription).setOnClickListener { editDescription() }
        view.findViewById<View>(R.id.lnFileInfo).setOnClickListener { editTaskInfo() }
        view.findViewById<View>(R.id.lnPersonAssigning).setOnClickListener { chooseAssigner() }
        view.findViewById<View>(R.id.lnUnit).setOnClickListener { chooseImplementer() }
        view.findViewById<View>(R.id.lnSendTask).setOnClickListener { sendTask() }
        view.findViewById<View>(R.id.ivAddCoordinator).setOnClickListener { chooseCoordinator() }
        view.findViewById<View>(R.id.rlDueDate).setOnClickListener { chooseDueDate() }
        view.findViewById<View>(R.id.rlPriority).setOnClickListener { choosePriority() }
        view.findViewById<View>(R.id.btnFinish).setOnClickListener { finishTask() }
        view.findViewById<View>(R.id.tvSendApproval).setOnClickListener { sendApproval() }
        view.findViewById<View>(R.id.tvResendApproval).setOnClickListener { sendApproval() }
        view.findViewById<View>(R.id.tvAcceptApproval).setOnClickListener { approve(true) }
        view.findViewById<View>(R.id.tvRejectApproval).setOnClickListener { approve(false) }
        view.findViewById<View>(R.id.tvCancelApproval).setOnClickListener { revokeApproval() }
        view.findViewById<View>(R.id.tvWatchReason).setOnClickListener { watchReason() }
        // Only user changes are sent. bindApproval sets the rating from code, and without the
        // fromUser check each bind would send an update, whose success calls reloadTask and binds
        // again.
        view.findViewById<RatingBar>(R.id.ratingBar).setOnRatingBarChangeListener { _, rating, fromUser ->
            if (fromUser) {
                // The rating is sent as a whole number of stars; toInt truncates, so 3.5 becomes
                // 3.
                mPresenter.updateRating(UpdateRatingBarParam(taskDetail?.taskID, rating.toInt()))
            }
        }
        view.findViewById<View>(R.id.lnAddChildTask).setOnClickListener { addSubTaskRow() }
        view.findViewById<View>(R.id.tvSubmitAll).setOnClickListener { sendAllChildTask() }
        view.findViewById<View>(R.id.ivAttach).setOnClickListener { showAttachOptions(false) }
        view.findViewById<View>(R.id.tvActivity).setOnClickListener { showActivity(true) }
        view.findViewById<View>(R.id.tvComment).setOnClickListener { showActivity(false) }
        // Requests a larger first page (PAGE_SIZE * 5 = 100 items) rather than the next page;
        // setActivityItems replaces the list instead of appending to it.
        view.findViewById<View>(R.id.tvMoreComment).setOnClickListener { loadActivity(PAGE_SIZE * 5) }
        view.findViewById<View>(R.id.tvInputComment).setOnClickListener {
            // Shows the comment box and moves focus to its input.
            view.findViewById<RelativeLayout>(R.id.rlComment).visibility = View.VISIBLE
            KeyboardUtils.setFocusDelay(mActivity, view.findViewById<AppCompatEditText>(R.id.edComment))
        }
        view.findViewById<View>(R.id.ivCancelReply).setOnClickListener { clearCommentBox() }
        view.findViewById<View>(R.id.ivAttachComment).setOnClickListener {
            // The flag is set before picking, so addPickedFiles sends the result to the comment
            // box instead of the task.
            isAttachForComment = true
            chooseFile()
        }
        view.findViewById<View>(R.id.ivCameraComment).setOnClickListener {
            isAttachForComment = true
            startCamera()
        }
        view.findViewById<View>(R.id.ivGalleryComment).setOnClickListener {
            isAttachForComment = true
            chooseImage()
        }
        view.findViewById<View>(R.id.ivSendComment).setOnClickListener { sendComment() }
        // Attaches the mention watcher to the comment input.
        resetTextWatcher()
    }

    /**
     * Reloads the task (and then its activity and comments) from the server.
     */
    fun getTaskDetail(isShowLoading: Boolean) {
        // The presenter answers with onSuccessDetailTask or onErrorDetailTask.
        mPresenter.getTaskDetail(taskId, isShowLoading)
    }

    override fun onSuccessDetailTask(entity: TaskDetailEntity?) {
        try {
            // A null detail leaves the screen as it was.
            if (entity == null) return
            taskDetail = entity
            bindTask(entity)
            // The current tab loads only after the task is stored, because loadActivity needs
            // taskDetail.taskID.
            loadActivity(PAGE_SIZE)
        } catch (e: Exception) {
            // Any exception thrown while binding goes to GovCommon.handleException, so a bad field
            // leaves the screen partly bound instead of crashing it.
            GovCommon.handleException(e)
        }
    }

    private fun bindTask(task: TaskDetailEntity) {
        // Returns when there is no view, for example when a response arrives after the view is
        // destroyed.
        val view = view ?: return
        // The back-to-parent bar shows only for a parentID other than null and 0.
        view.findViewById<View>(R.id.rlBackChildTask).visibility =
            if (task.parentID != null && task.parentID != 0) View.VISIBLE else View.GONE
        view.findViewById<TextView>(R.id.tvNameChildTask).text = task.parentName ?: ""
        view.findViewById<TextView>(R.id.tvTaskName).text = task.taskName ?: ""
        view.findViewById<TextView>(R.id.tvUnit).text = getStatusText(task.status)

        // Progress and finish.
        val process = task.process ?: 0
        // Process is shown as a percentage and drives the bar; a null process shows 0%.
        view.findViewById<TextView>(R.id.tvProcess).text = "$process%"
        view.findViewById<ProgressBar>(R.id.progressFinish).progress = process
        // Finish is hidden for Complete, CompletionLate and Draft tasks.
        view.findViewById<View>(R.id.btnFinish).visibility =
            if (isFinished(task.status) || task.status == TaskStatusCode.Draft.code) View.GONE else View.VISIBLE

        // People.
        view.findViewById<TextView>(R.id.tvPersonAssign).text = task.assignerName ?: task.OwnerName ?: ""
        view.findViewById<vn.cyretro.taskgov.customview.avatars.AvatarView>(R.id.avImplementer).apply {
            resetState()
            setTextAvatar(task.executorName, null).setAvatarFromId(task.executorID)
        }
        view.findViewById<TextView>(R.id.tvImplementerName).text = task.executorName ?: getString(R.string.no_executor)
        view.findViewById<TextView>(R.id.tvImplementerJobPosition).text = task.executorPosition ?: ""
        // Send shows only for a draft that already has an executor id.
        view.findViewById<View>(R.id.lnSendTask).visibility =
            if (task.status == TaskStatusCode.Draft.code && task.executorID != null) View.VISIBLE else View.GONE
        // Coordinators are shown as a comma-separated list of names with their count; a missing
        // list shows empty text and 0.
        val coordinators = task.combinationList ?: arrayListOf()
        view.findViewById<TextView>(R.id.tvCoordinator).text =
            coordinators.joinToString(", ") { it.fullName ?: "" }
        view.findViewById<TextView>(R.id.tvCoordinatorCount).text = coordinators.size.toString()

        // Dates, priority, description, document info.
        setupDueDateForTask(task)
        bindPriority(task.priority)
        val description = task.description ?: ""
        // An empty description shows a hint; otherwise the description is rendered as HTML.
        view.findViewById<TextView>(R.id.tvDescription).text = if (description.isEmpty()) {
            getString(R.string.hint_add_task_description)
        } else {
            HtmlCompat.fromHtml(description, HtmlCompat.FROM_HTML_MODE_LEGACY)
        }
        // Joins code, subject and formatted date with ' - ', skipping empty parts; for example,
        // only a code and a subject give 'code - subject', and with no parts the enter-info hint
        // is shown.
        view.findViewById<TextView>(R.id.tvTaskInfo).text = listOfNotNull(
            task.documentCode?.takeIf { it.isNotEmpty() },
            task.documentSubject?.takeIf { it.isNotEmpty() },
            task.documentDate?.takeIf { it.isNotEmpty() }?.let { DateTimeUtil.convertDateTime(it, "dd/MM/yyyy") }
        ).joinToString(" - ").ifEmpty { getString(R.string.enter_task_info) }

        bindApproval(task)

        // Child tasks, with one empty row to type a new one.
        val children = ArrayList(task.listTaskChild ?: arrayListOf())
        // The list is copied into a new ArrayList so that rows added in the adapter do not change
        // taskDetail.listTaskChild.
        subTaskAdapter.setItems(children)
        subTaskAdapter.notifyDataSetChanged()
        // The title counts Complete children over all rows, so 2 complete of 5 gives '(2/5)';
        // CompletionLate children are not counted as done here.
        view.findViewById<TextView>(R.id.tvSubTaskTitle).text =
            getString(R.string.child_task) + " (" + children.count { it.status == TaskStatusCode.Complete.code } + "/" + children.size + ")"
        checkVisbileSendAll()

        // Files.
        fileAdapter.setItems(ArrayList(task.attachFiles?.filter { it.saveFileObject?.state != ModelSateEnum.Delete.code }
            ?: arrayListOf()))
        fileAdapter.notifyDataSetChanged()
        // The strip is hidden when there are no attachments or all of them are in the Delete
        // state.
        view.findViewById<View>(R.id.rvAttachment).visibility =
            if (fileAdapter.itemCount > 0) View.VISIBLE else View.GONE

        // Both are set on every bind, so the activity adapter follows the latest detail.
        activityAdapter.taskDetailEntity = task
        activityAdapter.setTaskDetailId(task.taskID ?: 0)
    }

    private fun isFinished(status: Int?): Boolean {
        // CompletionLate counts as finished as well as Complete.
        return status == TaskStatusCode.Complete.code || status == TaskStatusCode.CompletionLate.code
    }

    /** Each state's own text; a code of no state reads as in progress. */
    private fun getStatusText(status: Int?): String {
        val state = TaskStatusEnum.enumOf(status)
        return getString(if (state == TaskStatusEnum.ALL) R.string.task_status_pending else state.text)
    }

    private fun bindPriority(priority: Int?) {
        val view = view ?: return
        // Name and colour come from the cached priority config; an id that is not found shows the
        // generic label.
        val config = GovCommon.getCacheConfigPriority()?.firstOrNull { it.PriorityID == priority }
        view.findViewById<TextView>(R.id.tvPriority).text = config?.PriorityName ?: getString(R.string.priority)
        // Color.parseColor throws for a null or malformed colour, and the catch below swallows it.
        try {
            view.findViewById<CardView>(R.id.cardPriority).setCardBackgroundColor(Color.parseColor(config?.PriorityColor))
        } catch (e: Exception) {
            // No colour configured: the card keeps its own.
        }
    }

    private fun bindApproval(task: TaskDetailEntity) {
        val view = view ?: return
        // A null approval status is treated as NONE.
        val status = task.ApprovalStatus ?: ETaskApproval.NONE.value
        val isFinished = isFinished(task.status)
        val isWaiting = status == ETaskApproval.WAITING.value
        // The implementer asks for approval of an unfinished task: approving is what finishes it.
        view.findViewById<View>(R.id.tvSendApproval).visibility =
            if (!isFinished && status == ETaskApproval.NONE.value && GovCommon.getCacheUser().userID == task.executorID) View.VISIBLE else View.GONE
        // Resend shows after a reject or a revoke, with no check on who the user is.
        view.findViewById<View>(R.id.tvResendApproval).visibility =
            if (status == ETaskApproval.REJECT.value || status == ETaskApproval.REVOKED.value) View.VISIBLE else View.GONE
        // Accept, reject and cancel show together only while approval is waiting; each handler
        // still checks permission before acting.
        view.findViewById<View>(R.id.tvAcceptApproval).visibility = if (isWaiting) View.VISIBLE else View.GONE
        view.findViewById<View>(R.id.tvRejectApproval).visibility = if (isWaiting) View.VISIBLE else View.GONE
        view.findViewById<View>(R.id.tvCancelApproval).visibility = if (isWaiting) View.VISIBLE else View.GONE
        // The reason history can be opened for any status except NONE.
        view.findViewById<View>(R.id.tvWatchReason).visibility =
            if (status != ETaskApproval.NONE.value) View.VISIBLE else View.GONE
        view.findViewById<TextView>(R.id.tvTitleReason).text = task.ApprovalReason ?: ""
        view.findViewById<RatingBar>(R.id.ratingBar).rating = (task.ratingStar ?: 0).toFloat()
        // The rating bar shows only on an approved task.
        view.findViewById<View>(R.id.ratingBar).visibility =
            if (status == ETaskApproval.APPROVED.value) View.VISIBLE else View.GONE
    }

    /**
     * Shows the task's due range, or the pick hint when it has none.
     */
    fun setupDueDateForTask(target: TaskDetailEntity?) {
        val view = view ?: return
        if (target == null) return
        // Marks the start time as selected whenever a start date exists; this writes into the
        // given task object itself, which here is taskDetail.
        target.isSelectStartTime = target.startDate != null
        view.findViewById<TextView>(R.id.tvFromDate).text = target.textStartDate ?: ""
        // The end text falls back to the due-date label, while a missing start shows empty.
        view.findViewById<TextView>(R.id.tvToDate).text = target.textEndDate ?: getString(R.string.due_date)
    }

    /**
     * Reloads the task after a change made here, and tells the task lists to reload too.
     */
    private fun reloadTask() {
        // Refetches without the loading dialog.
        getTaskDetail(false)
        // No handler here takes OnReloadEvent, so posting it does not make this screen reload a
        // second time.
        EventBus.getDefault().post(OnReloadEvent())
    }

    override fun onErrorDetailTask(error: String?) {
        showToastError(error ?: getString(R.string.ApplicationError))
    }

    override fun onError(error: String?) {
        showToastError(error ?: getString(R.string.ApplicationError))
    }

    // Editing screens: each reports back through an event, and the detail reloads.

    private fun editTaskName() {
        val task = taskDetail ?: return
        // Without permission the tap does nothing and shows no message.
        if (!PermissionBusiness.hasEditTaskName(task)) return
        AloneFragmentActivity.with(this)
            .parameters(EditTaskNameFragment.newBundle(task.taskID, task.taskName))
            .start(EditTaskNameFragment::class.java)
    }

    private fun editDescription() {
        val task = taskDetail ?: return
        if (!PermissionBusiness.hasEditDescription(task)) return
        AloneFragmentActivity.with(this)
            .parameters(AddDescriptionFragment.newBundle(task.taskID, task.description))
            .start(AddDescriptionFragment::class.java)
    }

    private fun editTaskInfo() {
        val task = taskDetail ?: return
        // The stored date string is parsed to a Calendar; when parsing gives null, the ?. chain
        // leaves the dialog's date empty.
        val info = TaskInfoBottomDialog.TaskInfoObj(
            task.documentCode,
            DateTimeUtil.convertStringToCalendar(task.documentDate)?.time,
            task.documentSubject
        )
        TaskInfoBottomDialog(info, task.taskID, object : TaskInfoBottomDialog.ICallback {
            override fun onSave(obj: TaskInfoBottomDialog.TaskInfoObj) {
                // Only the detail is refetched here; unlike reloadTask, no OnReloadEvent is
                // posted.
                getTaskDetail(false)
            }
        }).show(childFragmentManager, null)
    }

    private fun openParentTask() {
        val parentId = taskDetail?.parentID ?: return
        // Opens the parent in a new screen stacked over this one.
        AloneFragmentActivity.with(this)
            .parameters(newBundle(parentId))
            .start(TaskDetailFragment::class.java)
    }

    private fun chooseAssigner() {
        val task = taskDetail ?: return
        if (!PermissionBusiness.hasAssigner(task)) return
        // The dialog lists people who authorized the current user; the chosen person's
        // createUserID becomes the new assigner.
        AssignerDialog.newInstance(GovCommon.getCacheUser().userID) { person ->
            showDialogLoading()
            // The whole person is passed along, so onSuccessAssigner can store it without another
            // request.
            mPresenter.updateAssigner(AssignerParam(task.taskID, person.createUserID), person)
        }.show(childFragmentManager)
    }

    override fun onSuccessAssigner(response: BaseAppResponse<Any>, authorizedPersonEntity: AuthorizedPersonEntity?) {
        // Only the local copy changes, and the task is rebound rather than refetched.
        authorizedPersonEntity?.let { taskDetail?.assigner = it }
        taskDetail?.let { bindTask(it) }
    }

    private fun chooseImplementer() {
        val task = taskDetail ?: return
        // This callback sends no request; it only sets the executor locally and rebinds.
        UIBusiness.selectImplementer(task.executor, task, childFragmentManager) { employee ->
            task.executor = employee
            bindTask(task)
        }
    }

    private fun chooseCoordinator() {
        val task = taskDetail ?: return
        if (!PermissionBusiness.hasCombination(task)) return
        // The dialog starts from a copy of the coordinator list, so the task's list is replaced
        // only in the callback.
        ChooseEmployeeDialog(null, true, ArrayList(task.combinationList ?: arrayListOf())) { employees ->
            // The coordinators no longer picked are sent as deleted.
            val dropped = task.combinationList.orEmpty().filter { old -> employees.none { it.userID == old.userID } }
                .onEach { it.state = ModelSateEnum.Delete.code; it.TaskID = task.taskID }
            // Every kept or newly picked coordinator is tagged with the task id.
            employees.forEach { it.TaskID = task.taskID }
            task.combinationList = employees
            // One request carries both lists: the picked employees as the dialog returns them, and
            // the dropped ones in the Delete state. For example, old {A, B} and picked {B, C}
            // sends B, C and a deleted A.
            mPresenter.updateCombination(UpdateCombinationsParam(ArrayList(employees + dropped)))
            // The screen updates at once, and onSuccessCombination then reloads from the server.
            bindTask(task)
        }.apply { taskDetailEntity = task }.show(childFragmentManager)
    }

    override fun onSuccessCombination(response: ArrayList<Int>?) {
        reloadTask()
    }

    private fun chooseDueDate() {
        val task = taskDetail ?: return
        if (!PermissionBusiness.hasDueDate(task)) return
        // A task with no range opens the dialog on an empty RangeDateTimeEntity.
        FormDateDialog().setCurrentTimeSelected(task.timeRange ?: RangeDateTimeEntity())
            .setConsumer(DueDateRangeCallback(task, this))
            .show(childFragmentManager)
    }

    private fun choosePriority() {
        val task = taskDetail ?: return
        if (!PermissionBusiness.hasPriority(task)) return
        // Preselects the current priority when the config knows it; otherwise the dialog opens
        // with nothing picked.
        val config = GovCommon.getCacheConfigPriority()?.firstOrNull { it.PriorityID == task.priority }
        PriorityDialog.newInstance(config?.let { ObjectPopup(it.PriorityName, null, it.PriorityID, false, it.PriorityColor, null) }) { popup ->
            task.priority = popup.code
            bindPriority(task.priority)
            // A generic field update naming Task and TaskID, with the code passed as the fourth
            // argument of FieldNameAndValue.
            ServiceBusiness.updateField(
                UpdateFieldParams(
                    "Task", "TaskID", task.taskID,
                    FieldNameAndValue(null, null, null, popup.code)
                ),
                TaskBottomSheetCallback(this)
            )
        }.show(childFragmentManager)
    }

    // Sending, finishing, approval, rating.

    private fun sendTask() {
        val task = taskDetail ?: return
        if (!PermissionBusiness.hasSendTask(task)) return
        // false marks the task itself rather than a child, and onSuccessSendTask gets that flag
        // back.
        mPresenter.sendTask(task, false)
    }

    override fun onSuccessSendTask(taskDetailEntity: TaskDetailEntity, isChildTask: Boolean) {
        reloadTask()
    }

    override fun onFailSendTask(error: String?) {
        showToastError(error ?: getString(R.string.ApplicationError))
    }

    private fun finishTask() {
        val task = taskDetail ?: return
        if (!PermissionBusiness.hasProcessTask(task)) return
        mPresenter.doneTask()
    }

    private fun sendApproval() {
        val task = taskDetail ?: return
        if (!PermissionBusiness.hasSendApproval(task)) return
        // Opens the employee picker on a local list. Only the first pick becomes the approver, and
        // an empty pick sends nothing.
        ChooseEmployeeDialog(null, false, arrayListOf()) { employees ->
            val approver = employees.firstOrNull() ?: return@ChooseEmployeeDialog
            val user = GovCommon.getCacheUser()
            // The request names the current user as sender, the task, the WAITING status and the
            // approver, as a new Insert record.
            mPresenter.saveTaskApproval(
                SaveTaskApprovalParam(
                    user.userID, user.fullName, task.taskID, ETaskApproval.WAITING.value,
                    ModelSateEnum.Insert.code, approver.userID, approver.fullName
                )
            )
        }.apply {
            // Only the owner and the assigner may approve or reject (hasAcceptAndCancelApproval).
            isOnlySelectPersonWithListLocal = true
            // A copy of the task carries the allowed approvers in combinationList, so the real
            // task's coordinators stay untouched. Owner and assigner are deduplicated by id and
            // null ids are dropped, so when one user is both, the list has a single entry.
            taskDetailEntity = task.copy().apply {
                combinationList = arrayListOf(EmployeeEntity(task.ownerID, task.OwnerName), EmployeeEntity(task.assignerID, task.assignerName))
                    .distinctBy { it.userID }.filterTo(arrayListOf()) { it.userID != null }
            }
        }.show(childFragmentManager)
    }

    override fun onSuccessCreateApproval(response: TaskApprovalEntity?) {
        reloadTask()
    }

    private fun approve(isAccept: Boolean) {
        val task = taskDetail ?: return
        if (!PermissionBusiness.hasAcceptAndCancelApproval(task)) return
        // The dialog returns a reason and a rating; accepting sends APPROVED and rejecting sends
        // REJECT.
        ReasonApprovalDialog.newInstance(task.taskID, isAccept) { reason, rating ->
            mPresenter.updateApprovalTask(
                UpdateApprovalParam(
                    task.taskID,
                    if (isAccept) ETaskApproval.APPROVED.value else ETaskApproval.REJECT.value,
                    reason,
                    rating
                )
            )
        }.show(childFragmentManager)
    }

    override fun onSuccessUpdateApproval() {
        reloadTask()
    }

    private fun revokeApproval() {
        val task = taskDetail ?: return
        if (!PermissionBusiness.hasUndoApproval(task)) return
        // Revoking needs no dialog and no reason.
        mPresenter.revokeApprovalTask(task.taskID)
    }

    override fun onSuccessRevokeApproval() {
        reloadTask()
    }

    private fun watchReason() {
        val task = taskDetail ?: return
        if (!PermissionBusiness.hasWatchReason(task)) return
        // Only the task id is filled in; the history arrives in onSuccessReasonApproval.
        mPresenter.reasonApproval(ReasonApprovalParam(task.taskID, null, null))
    }

    override fun onSuccessReasonApproval(response: ArrayList<ReasonApprovalEntity>?) {
        // A null response opens the dialog with an empty list.
        HistoryApprovalDialog.newInstance(response ?: arrayListOf()).show(childFragmentManager)
    }

    override fun onSuccessRating() {
        // After a rating change the detail is refetched, so the bar shows the stored value.
        reloadTask()
    }

    // Child tasks.

    private fun onSubTaskAction(item: TaskDetailEntity?, action: SubTaskActionEnum, position: Int) {
        // Child-row actions need the parent task loaded; otherwise nothing happens.
        val task = taskDetail ?: return
        when (action) {
            // Opens the child in its own screen; rows without a taskID ignore taps.
            SubTaskActionEnum.CLICK_ITEM -> item?.taskID?.let {
                AloneFragmentActivity.with(this).parameters(newBundle(it)).start(TaskDetailFragment::class.java)
            }
            SubTaskActionEnum.ACTION_LOST_FOCUS -> {
                // Leaving the name field of a row that has no taskID creates the child on the
                // server, and the result comes to onSaveTaskSuccess.
                if (item != null && item.taskID == null && PermissionBusiness.hasCreateChildTask(task)) {
                    mPresenter.createTask(item)
                }
            }
            // Pressing done on the keyboard opens another row.
            SubTaskActionEnum.ACTION_IME_DONE -> addSubTaskRow()
            SubTaskActionEnum.CHOOSE_DUE_DATE -> UIBusiness.selectDueDate(item, childFragmentManager, CopyDatesCallback(item, this))
            SubTaskActionEnum.CHOOSE_IMPLEMENTER -> UIBusiness.selectImplementer(
                item?.executor, item, childFragmentManager, ExecutorSelectedCallback(item, this)
            )
            SubTaskActionEnum.CHANGE_STATUS -> {
                // Permission is checked on the child itself. The row shows Complete at once, and
                // the field update result goes to TaskBottomSheetCallback.
                if (item != null && PermissionBusiness.hasProcessTask(item)) {
                    item.status = TaskStatusCode.Complete.code
                    subTaskAdapter.notifyItemChanged(position)
                    ServiceBusiness.updateField(
                        UpdateFieldParams(
                            "Task", "TaskID", item.taskID,
                            FieldNameAndValue(100)
                        ),
                        TaskBottomSheetCallback(this)
                    )
                }
            }
            SubTaskActionEnum.SEND_TASK -> {
                // Sending a child checks permission on the parent, unlike a status change, and
                // passes true to mark it as a child.
                if (item != null && PermissionBusiness.hasSendTask(task)) {
                    mPresenter.sendTask(item, true)
                }
            }
            // Delete does nothing from here.
            SubTaskActionEnum.DELETE_TASK -> {}
        }
    }

    /**
     * Adds an empty row at the end of the child list and focuses it, unless one is already there.
     */
    private fun addSubTaskRow() {
        val task = taskDetail ?: return
        if (!PermissionBusiness.hasCreateChildTask(task)) return
        val items = subTaskAdapter.getItems() ?: arrayListOf()
        // A trailing row with no name is reused, and focus moves to it instead of adding a second
        // blank row; an empty list always gets a new row.
        if (items.lastOrNull()?.taskName.isNullOrEmpty() && items.isNotEmpty()) {
            FocusLastSubTaskName(this).invoke()
            return
        }
        subTaskAdapter.addItem(TaskDetailEntity())
        subTaskAdapter.notifyDataSetChanged()
        // Focus is posted so that it runs after the RecyclerView has laid out the new row.
        requireView().findViewById<RecyclerView>(R.id.rvSubTask).post(FocusLastSubTaskName(this))
    }

    override fun onSaveTaskSuccess(itemResponse: TaskDetailEntity?) {
        // A created child comes back here; the reload replaces all rows, including the typed blank
        // one, with the server's list.
        reloadTask()
    }

    /**
     * "Send all" shows while some child task is still a draft with an implementer.
     */
    fun checkVisbileSendAll() {
        val view = view ?: return
        // Only saved children (with a taskID) in Draft that have an executor count, so one such
        // child among completed ones is enough to show the button.
        val canSend = subTaskAdapter.getItems()?.any {
            it.taskID != null && it.status == TaskStatusCode.Draft.code && it.executorID != null
        } == true
        view.findViewById<View>(R.id.tvSubmitAll).visibility = if (canSend) View.VISIBLE else View.GONE
    }

    private fun sendAllChildTask() {
        val task = taskDetail ?: return
        if (!PermissionBusiness.hasSendTask(task)) return
        // Uses the same filter as checkVisbileSendAll, so the button and the request agree;
        // nothing is sent when the list is empty.
        val ids = ArrayList(subTaskAdapter.getItems()?.filter {
            it.taskID != null && it.status == TaskStatusCode.Draft.code && it.executorID != null
        }?.mapNotNull { it.taskID } ?: arrayListOf())
        if (ids.isNotEmpty()) mPresenter.assignListChildTask(AssignTaskParam(ids))
    }

    override fun onSendListChildSuccess() {
        reloadTask()
    }

    // The "more" menu.

    private fun showMoreMenu() {
        val task = taskDetail ?: return
        // The second argument tells the sheet whether the task has children.
        MoreTaskDetailBottomSheet(task, !task.listTaskChild.isNullOrEmpty(), { item ->
            when (item.ID) {
                EMoreTask.FORWARD.value -> AloneFragmentActivity.with(this)
                    .parameters(ForwardTaskFragment.newBundle(task))
                    .start(ForwardTaskFragment::class.java)
                EMoreTask.CLONE.value -> AloneFragmentActivity.with(this)
                    .parameters(CloneTaskFragment.newBundle(task))
                    .start(CloneTaskFragment::class.java)
                EMoreTask.PROPORTION.value -> AloneFragmentActivity.with(this)
                    .parameters(ChildTaskProportionFragment.newBundle(task.taskID))
                    .start(ChildTaskProportionFragment::class.java)
                EMoreTask.DELETE.value -> confirmDelete()
                EMoreTask.REMINDER.value -> showRemind(task)
            }
        }, { item, checked ->
            if (item.ID == EMoreTask.REMINDER.value) {
                // Unchecking the reminder sets reminderType to NONE on the task's own remindTask
                // and saves it; when there is no remindTask, null is sent.
                if (checked) showRemind(task) else mPresenter.setTaskReminder(
                    task.remindTask?.apply { reminderType = vn.cyretro.taskgov.entity.task.ERemindType.NONE.code }
                )
            }
        }).show(childFragmentManager, null)
    }

    private fun showRemind(task: TaskDetailEntity) {
        // The dialog starts from the current reminder, its result is saved through the presenter,
        // and onSuccessTaskReminder refetches.
        RemindTaskDialog().apply { taskDetailEntity = task }
            .setRemind(task.remindTask)
            .setConsumerRemind { remind -> mPresenter.setTaskReminder(remind) }
            .show(childFragmentManager)
    }

    override fun onSuccessTaskReminder() {
        // Refetches without posting OnReloadEvent.
        getTaskDetail(false)
    }

    override fun onFailTaskReminder() {
        // The generic message is shown because this callback carries no error text.
        showToastError(getString(R.string.ApplicationError))
    }

    private fun confirmDelete() {
        val task = taskDetail ?: return
        if (!PermissionBusiness.hasDeleteTask(task)) return
        DialogMessage.newInstance(getString(R.string.delete), getString(R.string.are_you_sure_delete_task)).apply {
            onClickAccept = DeleteTaskAcceptListener(this@TaskDetailFragment)
        }.show(childFragmentManager)
    }

    override fun onSuccessDeleteTask() {
        // Task lists are told to reload before the hosting activity closes.
        EventBus.getDefault().post(OnReloadEvent())
        mActivity.finish()
    }

    // Files of the task.

    private fun showAttachOptions(forComment: Boolean) {
        // The flag set here tells addPickedFiles where the file picked from the sheet goes.
        isAttachForComment = forComment
        FileAttachBottomSheet(taskDetail) { item ->
            when (item.ID) {
                EFileAttach.ATTACH.value -> chooseFile()
                EFileAttach.CAMERA.value -> startCamera()
                EFileAttach.GALLERY.value -> chooseImage()
            }
        }.show(childFragmentManager, null)
    }

    private fun chooseFile() {
        GovCommon.showChooseFile(this)
    }

    private fun startCamera() {
        // A fresh temporary file for each shot; onActivityResult reads it back from
        // captureImageFile.
        captureImageFile = GovCommon.createTmpFile()
        GovCommon.startCamera(this, captureImageFile)
    }

    private fun chooseImage() {
        // The image picker opens inside the camera permission callback.
        mActivity.requestPermissionCameras {
            ChooseImageDialogFragment.newInstance(arrayListOf())
                .setDoneConsumer(ChooseImageDoneCallback(this))
                .show(childFragmentManager, null)
        }
    }

    /**
     * Picked images go to the comment box, or to the attach screen for the task.
     */
    fun onChooseImageDone(images: ArrayList<ImageModel>) {
        addPickedFiles(images)
    }

    private fun addPickedFiles(files: ArrayList<FileModel>) {
        // An empty pick does nothing.
        if (files.isEmpty()) return
        if (isAttachForComment) {
            // Files for a comment wait in the box and are uploaded only when the comment is sent.
            files.forEach { commentFileAdapter.addItem(it) }
            setCommentAttachVisible()
        } else {
            // Uploaded first: the attach screen saves only files that have a FileID.
            TaskModel(ServiceRetrofit.newInstance()).uploadFile(this, files) { isSuccess ->
                hideDialogLoading()
                // On success the attach screen is pushed on top, and only when the host is an
                // AloneFragmentActivity; otherwise nothing opens.
                if (isSuccess) (mActivity as? AloneFragmentActivity)?.addFragment(FileAttachFragment.newInstance(taskDetail, files))
                else showToastError(getString(R.string.ApplicationError))
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored.
        if (resultCode != Activity.RESULT_OK) return
        // Each result fills one FileModel, which goes to addPickedFiles as a single-item list.
        val newFile = FileModel()
        when (requestCode) {
            REQUEST_CAPTURE_IMAGE -> {
                newFile.file = captureImageFile
                // Camera shots get a random name ending in .jpg.
                newFile.fileName = UUID.randomUUID().toString() + ".jpg"
                newFile.fileType = EFileType.CAMERA_IMAGE.code
            }
            REQUEST_CHOOSE_FILE -> {
                // No returned uri means nothing was picked.
                val uri: Uri = data?.data ?: return
                // Turning the content uri into a file may throw; the error is reported and the
                // pick is dropped.
                val file = try {
                    FileUtility.getFile(requireContext(), uri)
                } catch (e: Exception) {
                    GovCommon.handleException(e)
                    return
                }
                // A file that fails GovCommon.isValidateFile is rejected with the size message; a
                // null file skips this check.
                if (file != null && !GovCommon.isValidateFile(file)) {
                    showToastError(getString(R.string.invalid_file_size))
                    return
                }
                newFile.file = file
                newFile.fileName = FileUtility.getFileName(uri, requireContext())
                // Files with an image name also get a bitmap decoded from the uri, and the stream
                // is closed by use; other files get no bitmap.
                newFile.fileType = if (FileUtility.isImageType(newFile.fileName ?: "")) {
                    newFile.bitmapImage = requireContext().contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
                    EFileType.IMAGE.code
                } else {
                    EFileType.FILE.code
                }
            }
            else -> return
        }
        // A result with no name is dropped without a message.
        if (newFile.fileName.isNullOrEmpty()) return
        // The name is checked for both sources and fails with its own message.
        if (!GovCommon.isValidateFile(newFile.fileName ?: "")) {
            showToastError(getString(R.string.invalid_file))
            return
        }
        addPickedFiles(arrayListOf(newFile))
    }

    private fun openFile(file: FileModel?, files: ArrayList<FileModel>?) {
        // The viewer gets the whole list and the tapped index; a file that is not in the list
        // opens nothing.
        val index = files?.indexOf(file) ?: -1
        if (index < 0) return
        ViewImageFullActivity.start(mActivity, files, index, GovCommon.convertObjectToJsonString(taskDetail ?: ""))
    }

    private fun deleteFile(file: FileModel?) {
        if (file == null) return
        // The server delete runs through TaskModel, and RemoveFileCallback handles the outcome.
        TaskModel(ServiceRetrofit.newInstance()).deleteFile(this, file, RemoveFileCallback(this, file))
    }

    /**
     * Drops a deleted file from the comments that show it.
     */
    fun findFileInCommentToRemoveLocal(model: FileModel) {
        // Files are matched by fileId; those without an id are never removed, so two local-only
        // files are never taken for the same one.
        activityAdapter.getItems()?.forEach { log ->
            log.attachFiles?.removeAll { it.fileId != null && it.fileId == model.fileId }
        }
        activityAdapter.notifyDataSetChanged()
    }

    // Activity log and comments.

    private fun showActivity(showAll: Boolean) {
        // The tab flag changes even when the view is gone; only the reload is skipped then.
        isShowAllActivity = showAll
        val view = view ?: return
        view.findViewById<View>(R.id.viewActivity).visibility = if (showAll) View.VISIBLE else View.INVISIBLE
        view.findViewById<View>(R.id.viewComment).visibility = if (showAll) View.INVISIBLE else View.VISIBLE
        activityAdapter.setShowAllActivity(showAll)
        // Switching tabs reloads from the first page.
        loadActivity(PAGE_SIZE)
    }

    private fun loadActivity(pageSize: Int) {
        // Nothing loads before the task detail has arrived.
        val id = taskDetail?.taskID ?: return
        view?.findViewById<View>(R.id.progressLoadActivity)?.visibility = View.VISIBLE
        if (isShowAllActivity) {
            // The log request sends no page index, only the page size.
            mPresenter.getTaskLogByTaskID(ParamGetLog(null, pageSize, id))
        } else {
            // Comments always ask for page 1, and the task id goes both into the custom param and
            // into TaskID.
            mPresenter.getTaskComment(ParamGetComment(1, pageSize, CustomParamComment(id)).apply { TaskID = id })
        }
    }

    override fun getLogTaskSuccess(data: ArrayList<TaskActivityLogEntity>?) {
        // A result for the tab not on screen is dropped, so a late answer after a tab switch
        // cannot overwrite the list.
        if (isShowAllActivity) setActivityItems(data)
    }

    override fun getLogSuccess(data: ArrayList<TaskActivityLogEntity>?) {
        if (!isShowAllActivity) setActivityItems(data)
    }

    private fun setActivityItems(data: ArrayList<TaskActivityLogEntity>?) {
        val view = view ?: return
        activityAdapter.setItems(data ?: arrayListOf())
        activityAdapter.notifyDataSetChanged()
        view.findViewById<View>(R.id.tvNoData).visibility = if (data.isNullOrEmpty()) View.VISIBLE else View.GONE
        // 'More' shows when at least a full page came back, for example 20 or more items with
        // PAGE_SIZE 20; fewer items mean the end was reached.
        view.findViewById<View>(R.id.tvMoreComment).visibility =
            if ((data?.size ?: 0) >= PAGE_SIZE) View.VISIBLE else View.GONE
    }

    override fun onErrorLoadActivity() {
        view?.findViewById<View>(R.id.progressLoadActivity)?.visibility = View.GONE
    }

    private fun onClickComment(comment: TaskActivityLogEntity) {
        // Rows without a taskCommentID get no action dialog.
        if (comment.taskCommentID == null) return
        val userId = GovCommon.getCacheUser().userID
        // The owner or the assigner counts as task owner for the dialog; the second flag marks the
        // user's own comment.
        val isTaskOwner = userId == taskDetail?.ownerID || userId == taskDetail?.assignerID
        DialogCommentAction(isTaskOwner, comment.userID == userId)
            .setConsumer(CommentActionHandler(this, comment))
            .show(childFragmentManager, null)
    }

    /**
     * Fills the reply banner above the comment box: replying to, or editing, the given comment.
     */
    fun setViewComment(comment: TaskActivityLogEntity, isReply: Boolean) {
        val view = view ?: return
        // Editing clears any reply target, so an edit keeps its own parent in postComment.
        replyComment = if (isReply) comment else null
        view.findViewById<View>(R.id.rlReply).visibility = View.VISIBLE
        view.findViewById<TextView>(R.id.tvTitleReply).text =
            if (isReply) getString(R.string.reply_action) + " " + (comment.fullName ?: "") else getString(R.string.edit_action)
        // The quoted text is the comment's HTML reduced to trimmed plain text.
        view.findViewById<TextView>(R.id.tvContentReply).text =
            HtmlCompat.fromHtml(comment.commentContent ?: "", HtmlCompat.FROM_HTML_MODE_LEGACY).toString().trim()
    }

    /**
     * Puts the edited comment's files into the comment box.
     */
    fun checkAttachComment(comment: TaskActivityLogEntity) {
        // The box gets a copy of the list, so removing a file there leaves the comment's own list
        // intact.
        commentFileAdapter.setItems(ArrayList(comment.attachFiles ?: arrayListOf()))
        commentFileAdapter.notifyDataSetChanged()
        setCommentAttachVisible()
    }

    private fun setCommentAttachVisible() {
        view?.findViewById<View>(R.id.rvAttachmentComment)?.visibility =
            if (commentFileAdapter.itemCount > 0) View.VISIBLE else View.GONE
    }

    fun copyCommentContent(comment: TaskActivityLogEntity) {
        val html = comment.commentContent ?: ""
        // The clipboard gets both the plain text and the original HTML.
        GovCommon.copyToClipboard(mActivity, HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY).toString().trim(), html)
        showToastError(getString(R.string.copy_success))
    }

    fun deleteComment(comment: TaskActivityLogEntity) {
        mPresenter.deleteComment(comment)
    }

    override fun onSuccessDeleteComment() {
        // After a delete the list is reloaded from the first page.
        loadActivity(PAGE_SIZE)
    }

    /**
     * Watches the comment box for "@": the word after it is looked up among the users who can be
     * mentioned.
     */
    fun resetTextWatcher() {
        val edComment = view?.findViewById<AppCompatEditText>(R.id.edComment) ?: return
        // Any earlier watcher is removed first, so repeated calls do not stack watchers.
        mentionWatcher?.let { edComment.removeTextChangedListener(it) }
        mentionStart = -1
        view?.findViewById<View>(R.id.rvMention)?.visibility = View.GONE
        mentionWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val text = s?.toString() ?: return
                // The end of the inserted text is taken as the caret position.
                val cursor = start + count
                // Searches backwards from the character before the caret. For 'hi @an' with the
                // caret at 6, the '@' is found at 3 and 'an' is looked up.
                val at = text.lastIndexOf('@', (cursor - 1).coerceAtLeast(0))
                // A space between the '@' and the caret ends the mention and hides the list.
                if (at >= 0 && cursor > at && !text.substring(at, cursor).contains(' ')) {
                    mentionStart = at
                    // Each keystroke inside a mention sends a lookup with the partial name, the
                    // current user id and the mentions already made.
                    mPresenter.getMentionUsers(
                        text.substring(at + 1, cursor), 0, GovCommon.getCacheUser().userID ?: "",
                        true, listMentionTemp
                    )
                } else {
                    mentionStart = -1
                    view?.findViewById<View>(R.id.rvMention)?.visibility = View.GONE
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        }
        edComment.addTextChangedListener(mentionWatcher)
    }

    override fun getMentionUsersDone(listMentions: ArrayList<EmployeeEntity>?, isRefreshData: Boolean) {
        val rvMention = view?.findViewById<View>(R.id.rvMention) ?: return
        // Results are ignored once the mention has ended, for example when a space was typed
        // before the answer came.
        if (mentionStart < 0 || listMentions.isNullOrEmpty()) {
            rvMention.visibility = View.GONE
            return
        }
        mentionAdapter.setItems(listMentions)
        mentionAdapter.notifyDataSetChanged()
        rvMention.visibility = View.VISIBLE
    }

    private fun onSelectMention(employee: EmployeeEntity) {
        val edComment = view?.findViewById<AppCompatEditText>(R.id.edComment) ?: return
        val text = edComment.text ?: return
        if (mentionStart < 0) return
        // The replaced span runs from the '@' to the caret; a caret before the '@' collapses it to
        // nothing.
        val end = edComment.selectionStart.coerceAtLeast(mentionStart)
        val name = employee.fullName ?: ""
        // The watcher is detached while the text is rewritten; otherwise the inserted name would
        // start a new lookup.
        edComment.removeTextChangedListener(mentionWatcher)
        // The name plus a trailing space replaces the '@' and the partial word.
        text.replace(mentionStart, end, "$name ")
        employee.startPosition = mentionStart
        employee.lenght = name.length
        // Mentions after the insert point move by the length change.
        val shift = name.length + 1 - (end - mentionStart)
        // For example, replacing '@an' (3 chars) with 'Anna ' (5 chars) gives a shift of 4 + 1 - 3
        // = 2 for later mentions.
        listMentionTemp.filter { it.startPosition > mentionStart }.forEach { it.startPosition += shift }
        listMentionTemp.add(employee)
        // Kept sorted by start offset.
        listMentionTemp.sortWith(StartPositionComparator())
        // The caret goes after the inserted space, capped at the text length.
        edComment.setSelection((mentionStart + name.length + 1).coerceAtMost(text.length))
        edComment.addTextChangedListener(mentionWatcher)
        mentionStart = -1
        view?.findViewById<View>(R.id.rvMention)?.visibility = View.GONE
    }

    private fun sendComment() {
        val edComment = view?.findViewById<AppCompatEditText>(R.id.edComment) ?: return
        val text = edComment.text?.toString()?.trim() ?: ""
        // Nothing is sent when no task is loaded, or when there is no text and no file.
        if (taskDetail == null || (text.isEmpty() && commentFileAdapter.itemCount == 0)) return
        val files = commentFileAdapter.getItems() ?: arrayListOf()
        // When any file lacks a fileId, the whole list is passed to uploadFile.
        if (files.any { it.fileId.isNullOrEmpty() }) {
            // New files are uploaded first; the comment is sent once they are stored.
            TaskModel(ServiceRetrofit.newInstance()).uploadFile(this, files) { isSuccess ->
                hideDialogLoading()
                // On success the same FileModel objects are posted, and postComment keeps only
                // those with a saveFileObject.
                if (isSuccess) postComment(files) else showToastError(getString(R.string.ApplicationError))
            }
            return
        }
        postComment(files)
    }

    private fun postComment(files: ArrayList<FileModel>) {
        val task = taskDetail ?: return
        val edComment = view?.findViewById<AppCompatEditText>(R.id.edComment) ?: return
        // The text is read again here, so edits made during an upload are included.
        val text = edComment.text?.toString()?.trim() ?: ""
        val user = GovCommon.getCacheUser()
        // With no mentions, the trimmed text is sent as it is. Otherwise the untrimmed text is
        // converted, because the mention offsets count from its start.
        val content = if (listMentionTemp.isEmpty()) text
        else GovCommon.convertCommentMentionToCommentHtml(mActivity, edComment.text.toString(), listMentionTemp)
        // An edit reuses the stored comment so its ids stay; if none is stored, a new entity is
        // used.
        val comment = if (isEditComment) mCommentEntity ?: TaskActivityLogEntity() else TaskActivityLogEntity()
        comment.taskID = task.taskID
        comment.commentContent = content
        // The author fields keep an edited comment's original author.
        comment.userID = comment.userID ?: user.userID
        comment.fullName = comment.fullName ?: user.fullName
        // An edit keeps its parent; a new comment takes the reply target's id, or null at top
        // level.
        comment.parentCommentID = if (isEditComment) comment.parentCommentID else replyComment?.taskCommentID
        comment.listTagUsers = GovCommon.convertObjectToJson(listMentionTemp.map {
            vn.cyretro.taskgov.entity.task.TagUser(it.userID, it.email, it.fullName)
        })
        // Attachments are sent as one JSON string of SaveFileObject items.
        comment.attachments = GovCommon.convertObjectToJson(files.mapNotNull { it.saveFileObject })
        // Update for an edit and Insert otherwise; the same state is also passed to the presenter.
        comment.state = if (isEditComment) ModelSateEnum.Update.code else ModelSateEnum.Insert.code
        mPresenter.comment(comment, comment.state ?: ModelSateEnum.Insert.code)
    }

    override fun onSuccessSaveComment(logEntity: TaskActivityLogEntity?, state: Int, attachment: String?) {
        // A set replyComment marks the saved comment as a reply.
        commentDone(true, replyComment != null, logEntity)
    }

    override fun commentDone(isSuccess: Boolean, isChildComment: Boolean, commentEntity: TaskActivityLogEntity?) {
        // A failed save leaves the box as it was.
        if (!isSuccess) return
        clearCommentBox()
        // After a save the comments tab is shown and reloaded, even when the log tab was open.
        showActivity(false)
    }

    private fun clearCommentBox() {
        val view = view ?: return
        isEditComment = false
        mCommentEntity = null
        replyComment = null
        listMentionTemp.clear()
        view.findViewById<View>(R.id.rlReply).visibility = View.GONE
        // Clearing the text fires the old watcher, which finds no '@' and hides the list;
        // resetTextWatcher then attaches a fresh one.
        view.findViewById<AppCompatEditText>(R.id.edComment).setText("")
        commentFileAdapter.setItems(arrayListOf())
        commentFileAdapter.notifyDataSetChanged()
        setCommentAttachVisible()
        resetTextWatcher()
        KeyboardUtils.hideSoftKeyboard(mActivity)
    }

    // Changes made on the screens this one opened.

    @Subscribe
    fun onUpdateTaskName(event: UpdateTaskNameEvent) {
        reloadTask()
    }

    @Subscribe
    fun onUpdateDescription(event: UpdateDescriptionEvent) {
        reloadTask()
    }

    @Subscribe
    fun onReloadTask(event: EventReloadTask) {
        reloadTask()
    }

    @Subscribe
    fun onRemoveFile(event: EventRemoveFile) {
        // The strip drops the file with the same fileId; when none matches, removeItem gets null
        // and does nothing.
        event.fileModel?.let {
            fileAdapter.removeItem(fileAdapter.getItems()?.firstOrNull { f -> f.fileId == it.fileId })
            fileAdapter.notifyDataSetChanged()
            // Comments that show the file drop it as well.
            findFileInCommentToRemoveLocal(it)
        }
    }

    @Subscribe
    fun onForwardTask(event: ForwardTaskEvent) {
        reloadTask()
    }

    @Subscribe
    fun onCloneTask(event: OnCloneTaskEvent) {
        reloadTask()
    }

    @Subscribe
    fun onTaskRemind(event: TaskRemindEvent) {
        // Only a reminder change for this task refetches it, and no OnReloadEvent is posted.
        if (event.taskId == taskDetail?.taskID) getTaskDetail(false)
    }
}
