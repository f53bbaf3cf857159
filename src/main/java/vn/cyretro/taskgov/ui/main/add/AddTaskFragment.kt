/*
 * Bottom-sheet form that builds one new task and submits it. initView creates the presenter and
 * sets a default priority. It then prepares the coordinator, sub-task and attachment lists and the
 * rich-text description. Last, it wires click and text listeners and opens the keyboard on the
 * task name. Picker dialogs write their result into mTaskItem, or into a sub-task entity, and then
 * call a setUp… method to redraw the matching row. Saving copies the typed values into mTaskItem,
 * validates them and passes them with the attachments to AddTaskPresenter. The presenter answers
 * through createTaskDone.
 */
package vn.cyretro.taskgov.ui.main.add

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chinalwb.are.AREditor
import com.chinalwb.are.styles.toolbar.ARE_Toolbar
import com.drakeet.multitype.MultiTypeAdapter
import com.thekhaeng.pushdownanim.PushDownAnim

import org.greenrobot.eventbus.EventBus

import vn.cyretro.taskgov.R
import vn.cyretro.taskgov.base.BaseBottomSheetDialogFragment
import vn.cyretro.taskgov.base.activitites.AloneFragmentActivity
import vn.cyretro.taskgov.business.UIBusiness
import vn.cyretro.taskgov.customview.avatars.AvatarView
import vn.cyretro.taskgov.customview.calendar.ESelectDateType
import vn.cyretro.taskgov.customview.calendar.FormDateDialog
import vn.cyretro.taskgov.customview.calendar.RangeDateTimeEntity
import vn.cyretro.taskgov.customview.dialog.AssignerDialog
import vn.cyretro.taskgov.customview.dialog.ChooseEmployeeDialog
import vn.cyretro.taskgov.customview.dialog.PriorityDialog
import vn.cyretro.taskgov.customview.dialog.WarningDialog
import vn.cyretro.taskgov.customview.recyclerviews.HorizSpaceLayoutDecorationForFileList
import vn.cyretro.taskgov.entity.ObjectPopup
import vn.cyretro.taskgov.entity.files.EFileType
import vn.cyretro.taskgov.entity.login.User
import vn.cyretro.taskgov.entity.member.EmployeeEntity
import vn.cyretro.taskgov.entity.task.TaskBusiness
import vn.cyretro.taskgov.entity.task.TaskDetailEntity
import vn.cyretro.taskgov.enums.EventAddTask
import vn.cyretro.taskgov.ui.main.add.adapter.FileChooserAdapter
import vn.cyretro.taskgov.ui.main.add.adapter.TaskChildAdapter
import vn.cyretro.taskgov.ui.main.add.taskinfo.TaskInfoBottomDialog
import vn.cyretro.taskgov.ui.task.SubTaskActionEnum
import vn.cyretro.taskgov.ui.task.TaskDetailFragment
import vn.cyretro.taskgov.ui.viewimagefulls.ViewImageFullActivity
import vn.cyretro.taskgov.utils.DateTimeUtil
import vn.cyretro.taskgov.utils.GovCommon
import vn.cyretro.taskgov.utils.keyboard.KeyboardUtils
import vn.cyretro.taskgov.viewholder.task.CoordinatorViewHolder

/**
 * Acts as the view side of the add-task contract and as the shared click listener for every
 * tappable row, so all taps route through onClick.
 */
class AddTaskFragment : BaseBottomSheetDialogFragment(), IAddTaskContract.IAddTaskView, View.OnClickListener {

    /**
     * Created first in initView. Being lateinit, it throws if read before initView has run.
     */
    lateinit var mPresenter: AddTaskPresenter
    /**
     * Taken from the description editor in setUpDescRow, which initView runs before
     * setupAttachView. setFileCount reads it, so that order must hold.
     */
    lateinit var toolAre: ARE_Toolbar
    /**
     * Created in setupAttachView. saveTask and isFileAttachTooLarge both read its items.
     */
    lateinit var fileAdapter: FileChooserAdapter
    /**
     * Created in initRecyclerSubTask. setUpViewForTitleSubTask reads its itemCount, so the adapter
     * must exist before that call.
     */
    lateinit var subTaskAdapter: TaskChildAdapter
    /**
     * Stays null until initView applies the default. It is changed only through setPriority, which
     * keeps it and mTaskItem.priority in step.
     */
    private var priority: ObjectPopup? = null
    /**
     * Read once from GovCommon.cacheUser when the fragment instance is constructed.
     */
    var user: User = GovCommon.cacheUser
    /**
     * The single task entity every dialog edits. It is a val, so all callbacks see the same
     * instance for the fragment's lifetime.
     */
    private val mTaskItem = TaskDetailEntity().createDefaultTask()
    /**
     * Bound to itemsCoordinator in initRecyclerCoordinator. setUpCoordinator refills that list in
     * place and notifies, rather than assigning a new list.
     */
    private val adapterCoordinator: MultiTypeAdapter = MultiTypeAdapter()
    private val itemsCoordinator = ArrayList<EmployeeEntity>()
    /**
     * The three counters are decremented by type when an attachment is removed, and setFileCount
     * pushes them to the description toolbar.
     */
    private var fileCount = 0 //Số lượng files.
    private var cameraCount = 0 //Số lượng ảnh chụp từ camera.
    private var imageCount = 0 //Số lượng ảnh.
    /**
     * Lets onResume report the screen only on the first resume of this instance.
     */
    private var isLogFirebaseScreen = false
    /**
     * Last value saved in TaskInfoBottomDialog. It is passed back in so the dialog reopens with
     * what the user entered before.
     */
    private var taskExcerpt: TaskInfoBottomDialog.TaskInfoObj? = null

    override fun getLayoutId(): Int = R.layout.fragment_add_task

    /**
     * Setup order matters. The presenter comes first, and the sub-task adapter must exist before
     * its title is toggled. The Save button starts disabled until a name is typed.
     */
    @SuppressLint("SetTextI18n")
    override fun initView(rootView: View) {
        //region Khởi tạo presenter
        mPresenter = AddTaskPresenter(this, compositeDisposable)
        //endregion
        if (priority == null) {
            // Applied only when nothing is set yet, so both the label and mTaskItem.priority start
            // from PriorityDialog's default item.
            setPriority(PriorityDialog.createDefaultItem(mActivity))
        }

        //region Khởi tạo danh sách phối hợp thực hiện
        initRecyclerCoordinator()
        //endregion
        //region Khởi tạo công việc con
        initRecyclerSubTask()
        // With the freshly created empty list, itemCount is 0, so the sub-task title starts
        // hidden.
        setUpViewForTitleSubTask()
        //end region
        //region enable button create and disable
        enableBtnCreate(false)
        //endregion
        //region set data cho Giao việc cho
        UIBusiness.checkAssigner(requireView().findViewById(R.id.lnPersonAssigning), mTaskItem.assignerID, isShowAssigner = true)
        // These four calls draw the assigner, priority, implementer and coordinator rows from the
        // default mTaskItem. An unset executor or an empty coordinator list shows the empty picker
        // rows.
        setUpViewAssigner()
        setUpViewPriority()
        setUpImplementer()
        setUpCoordinator()
        //endregion

        //region set up cho mô tả công việc
        setUpDescRow()
        //endregion

        //region cấu hình chô view đính kèm file và ảnh
        setupAttachView()
        //endregion
        initEvents()
        requireView().findViewById<LinearLayout>( R.id.lnAddChildTask).visibility = View.VISIBLE
        // Shows the keyboard on the task name 300 ms after setup; nothing happens if the view
        // is gone by then.
        Handler(Looper.getMainLooper()).postDelayed({
            val input = view?.findViewById<EditText>(R.id.edtTaskName) ?: return@postDelayed
            KeyboardUtils.showKeyboardWithEditText(input)
        }, 300)

    }

    /**
     * Khởi tạo sự kiện
     */
    private fun initEvents() {
        // All listeners are attached in one try. If a lookup throws, the listeners after it are
        // not attached and the exception goes to GovCommon.handleException.
        try {
            requireView().findViewById<AppCompatImageView>( R.id.ivCloseFragmentAddTask).setOnClickListener(this)
            requireView().findViewById<AppCompatImageView>( R.id.ivAddCoordinator).setOnClickListener(this)
            requireView().findViewById<TextView>( R.id.tvSave).setOnClickListener(this)
            requireView().findViewById<TextView>( R.id.tvTaskInfo).setOnClickListener(this)
            // Each PushDownAnim target animates for 50 ms on press and 125 ms on release, then
            // forwards the click to onClick.
            PushDownAnim.setPushDownAnimTo(requireView().findViewById<FrameLayout>( R.id.flUnit)).setDurationPush(50L).setDurationRelease(125L).setInterpolatorPush(PushDownAnim.DEFAULT_INTERPOLATOR).setInterpolatorRelease(
                PushDownAnim.DEFAULT_INTERPOLATOR)
                .setOnClickListener(this)
            PushDownAnim.setPushDownAnimTo(requireView().findViewById<FrameLayout>( R.id.flDueDate)).setDurationPush(50L).setDurationRelease(125L).setInterpolatorPush(PushDownAnim.DEFAULT_INTERPOLATOR).setInterpolatorRelease(
                PushDownAnim.DEFAULT_INTERPOLATOR)
                .setOnClickListener(this)
            PushDownAnim.setPushDownAnimTo(requireView().findViewById<LinearLayout>( R.id.lnCoordinator)).setDurationPush(50L).setDurationRelease(125L).setInterpolatorPush(PushDownAnim.DEFAULT_INTERPOLATOR).setInterpolatorRelease(
                PushDownAnim.DEFAULT_INTERPOLATOR)
                .setOnClickListener(this)
            requireView().findViewById<AppCompatImageView>( R.id.ivAddCoordinator).setOnClickListener(this)

            PushDownAnim.setPushDownAnimTo(requireView().findViewById<RelativeLayout>( R.id.rlPriority)).setDurationPush(50L).setDurationRelease(125L).setInterpolatorPush(PushDownAnim.DEFAULT_INTERPOLATOR).setInterpolatorRelease(
                PushDownAnim.DEFAULT_INTERPOLATOR)
                .setOnClickListener(this)
            PushDownAnim.setPushDownAnimTo(requireView().findViewById<LinearLayout>( R.id.lnAddChildTask)).setDurationPush(50L).setDurationRelease(125L).setInterpolatorPush(PushDownAnim.DEFAULT_INTERPOLATOR).setInterpolatorRelease(
                PushDownAnim.DEFAULT_INTERPOLATOR)
                .setOnClickListener(this)
            PushDownAnim.setPushDownAnimTo(requireView().findViewById<LinearLayout>( R.id.lnPersonAssigning)).setDurationPush(50L).setDurationRelease(125L).setInterpolatorPush(PushDownAnim.DEFAULT_INTERPOLATOR).setInterpolatorRelease(
                PushDownAnim.DEFAULT_INTERPOLATOR)
                .setOnClickListener(this)
            // Shows the task name in bold while it has text and in normal weight when it is empty.
            requireView().findViewById<EditText>( R.id.edtTaskName).addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                    requireView().findViewById<EditText>( R.id.edtTaskName).setTypeface(null, if (p0.toString().isEmpty()) Typeface.NORMAL else Typeface.BOLD)
                }

                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                    requireView().findViewById<EditText>( R.id.edtTaskName).setTypeface(null, if (p0.toString().isEmpty()) Typeface.NORMAL else Typeface.BOLD)
                    // Save becomes enabled whenever the field is non-empty. For example, "   "
                    // enables it, but saveTask trims that to "" and validation rejects it with
                    // please_input_task_name.
                    enableBtnCreate(p0.toString().isNotEmpty())
                }

                override fun afterTextChanged(p0: Editable?) {
                }

            })
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    @SuppressLint("CheckResult")
    private fun enableBtnCreate(isEnable: Boolean = false) {
        // Passing false sets clickable and enabled to false and alpha to 0.5. Passing true
        // restores all three, with alpha 1.
        try {
            if (isEnable) {
                requireView().findViewById<TextView>( R.id.tvSave).isClickable = true
                requireView().findViewById<TextView>( R.id.tvSave).isEnabled = true
                requireView().findViewById<TextView>( R.id.tvSave).alpha = 1f
            } else {
                requireView().findViewById<TextView>( R.id.tvSave).isClickable = false
                requireView().findViewById<TextView>( R.id.tvSave).isEnabled = false
                requireView().findViewById<TextView>( R.id.tvSave).alpha = 0.5f
            }

        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * khởi tạo recyclerview coordinator
     */
    private fun initRecyclerCoordinator() {
        try {
            // The list scrolls horizontally.
            requireView().findViewById<RecyclerView>( R.id.rvCoordinator).layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            // The callback given to CoordinatorViewHolder reopens selectCoordinator, so the
            // selected list can be edited from its own rows.
            adapterCoordinator.register(CoordinatorViewHolder(requireContext()) {
                selectCoordinator()
            })
            adapterCoordinator.items = itemsCoordinator
            requireView().findViewById<RecyclerView>( R.id.rvCoordinator).adapter = adapterCoordinator
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Init Recycle sub task
     */
    private fun initRecyclerSubTask() {

        // Guarantees a non-null list before the !! below hands it to TaskChildAdapter.
        if (mTaskItem.listTaskChildForAdd == null) {
            mTaskItem.listTaskChildForAdd = ArrayList()
        }

        requireView().findViewById<RecyclerView>( R.id.rvSubTask).layoutManager = LinearLayoutManager(context)

        // Dispatches row actions. IME done appends another row, and delete refreshes the title.
        // The date and implementer actions open pickers with the row position, so only that row is
        // redrawn.
        subTaskAdapter = TaskChildAdapter(requireContext(), mTaskItem.listTaskChildForAdd!!, consumer = { itemTask: TaskDetailEntity?, action: SubTaskActionEnum, position: Int ->
            when (action) {
                SubTaskActionEnum.ACTION_IME_DONE -> {
                    addChildTask()
                }

                SubTaskActionEnum.DELETE_TASK -> {
                    setUpViewForTitleSubTask()

                    val handler = Handler(Looper.getMainLooper())
                    handler.postDelayed({
                        // After the last row is deleted, itemCount is 0 and nothing gets focus.
                        // Otherwise the last remaining row's EditText is focused once 200 ms have
                        // passed.
                        if (subTaskAdapter.itemCount > 0) {
                            subTaskAdapter.getItem(subTaskAdapter.itemCount - 1)?.editText?.requestFocus()

                        }
                    }, 200)

                }

                SubTaskActionEnum.CHOOSE_DUE_DATE -> {
                    // A null entity means there is nothing to edit, so no dialog opens.
                    if (itemTask != null) {
                        selectDueDate(itemTask, position)
                    }
                }

                SubTaskActionEnum.CHOOSE_IMPLEMENTER -> {
                    if (itemTask != null) {
                        selectImplementer(itemTask, position)
                    }
                }

                else -> {}
            }
        })

        requireView().findViewById<RecyclerView>( R.id.rvSubTask).adapter = subTaskAdapter

    }

    /**
     * tắt bật title của subtask
     */
    private fun setUpViewForTitleSubTask() {
        // The title is visible only while at least one sub-task row exists.
        if (subTaskAdapter.itemCount == 0) {
            requireView().findViewById<AppCompatTextView>( R.id.tvSubTaskTitle).visibility = View.GONE
        } else {
            requireView().findViewById<AppCompatTextView>( R.id.tvSubTaskTitle).visibility = View.VISIBLE
        }
    }

    /**
     * set up view cho giao việc
     */
    private fun setUpViewAssigner() {
        try {
            // Shows mTaskItem.assignerName. selectAssigner calls this again after storing a new
            // assigner.
            requireView().findViewById<AppCompatTextView>( R.id.tvPersonAssign).text = mTaskItem.assignerName
        } catch (e: java.lang.Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * set up view cho priority
     */
    private fun setUpViewPriority() {
        try {
            requireView().findViewById<AppCompatTextView>( R.id.tvPriority).text = priority?.option
            // A null or unparsable priorityColor throws inside Color.parseColor. The catch then
            // leaves the option text set on the line above and the card colour unchanged.
            requireView().findViewById<CardView>( R.id.cardPriority).setCardBackgroundColor(Color.parseColor(priority?.priorityColor))
        } catch (e: java.lang.Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * set up view cho coordinator
     */
    private fun setUpCoordinator() {
        try {
            // An empty or null list shows the add-coordinator row. Otherwise the selected strip is
            // shown and refilled from mTaskItem.listCoordinator.
            if (mTaskItem.listCoordinator.isNullOrEmpty()) {
                requireView().findViewById<LinearLayout>( R.id.lnCoordinatorSelectedBound).visibility = View.GONE
                requireView().findViewById<LinearLayout>( R.id.lnCoordinator).visibility = View.VISIBLE
            } else {
                requireView().findViewById<LinearLayout>( R.id.lnCoordinatorSelectedBound).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>( R.id.lnCoordinator).visibility = View.GONE
                itemsCoordinator.clear()
                itemsCoordinator.addAll(mTaskItem.listCoordinator)
                adapterCoordinator.notifyDataSetChanged()
            }
        } catch (e: java.lang.Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * set up view cho mô tả công việc
     */
    private fun setUpDescRow() {
        try {
            // The editor's toolbar is moved into lnContainer and kept hidden. The focus listener
            // shows its style bar only while the description has focus.
            requireView().findViewById<AREditor>( R.id.avDesc).mAre.setHint(R.string.input_description)
            toolAre = requireView().findViewById<AREditor>( R.id.avDesc).getmToolbar()
            toolAre.useNormalStyle(false)
            requireView().findViewById<LinearLayout>( R.id.lnContainer).addView(toolAre)
            toolAre.showStyle(false)
            requireView().findViewById<AREditor>( R.id.avDesc).mAre.setOnFocusChangeListener { _, hasFocus ->
                toolAre.showStyle(hasFocus)
            }
        } catch (e: java.lang.Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * set up view cho ImplementerName
     */
    fun setUpImplementer() {
        try {
            // A null executorID shows the empty unit picker. Otherwise the avatar, name and
            // position line are filled from the executor fields.
            if (mTaskItem.executorID == null) {
                requireView().findViewById<LinearLayout>( R.id.lnUnitSelectedBound).visibility = View.GONE
                requireView().findViewById<LinearLayout>( R.id.lnUnit).visibility = View.VISIBLE
            } else {
                requireView().findViewById<LinearLayout>( R.id.lnUnitSelectedBound).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>( R.id.lnUnit).visibility = View.GONE
                requireView().findViewById<AvatarView>( R.id.avImplementer).setTextAvatar(mTaskItem.executorName, ContextCompat.getColor(mActivity, R.color.textGray))
                    .setAvatarFromId(mTaskItem.executorID)
                requireView().findViewById<AppCompatTextView>( R.id.tvImplementerName).text = mTaskItem.executorName.orEmpty()

                // Builds "position - unit". For example, position "P" with an empty unit gives "P
                // - ". The check below strips the separator to leave "P", and when both are empty
                // " - " becomes "".
                val position = String.format(
                    "%s - %s",
                    mTaskItem.executorPosition.orEmpty(),
                    mTaskItem.executorOrganizationUnitName.orEmpty()
                )
                requireView().findViewById<AppCompatTextView>( R.id.tvImplementerJobPosition).text = position

                if (mTaskItem.executorPosition.isNullOrEmpty() || mTaskItem.executorOrganizationUnitName.isNullOrEmpty()) {
                    requireView().findViewById<AppCompatTextView>( R.id.tvImplementerJobPosition).text = position.replace(" - ", "")
                }
            }
        } catch (e: java.lang.Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * set up view cho  đính kèm files và ảnh
     */
    private fun setupAttachView() {
        try {
            // A tap opens the full-screen viewer at the tapped item's index. If items is null or
            // the item is not found, the index is -1 and nothing opens.
            fileAdapter = FileChooserAdapter(
                requireContext(), null,
                consumer = {
                    val items = fileAdapter.items
                    val index = items?.indexOf(it) ?: -1
                    val totalSize = items?.size ?: 0
                    if (index < 0 || index >= totalSize) {
                        return@FileChooserAdapter
                    }
                    ViewImageFullActivity.start(mActivity, items!!, index)
                },
                removeConsumer = {
                    run {
                        //Gỡ bỏ file thì trừ đi 1
                        if (it != null) {
                            // A FILE decrements fileCount and CAMERA_IMAGE decrements cameraCount.
                            // Any other type decrements imageCount, and a null item changes
                            // nothing.
                            if (it.fileType == EFileType.FILE.code) {
                                fileCount--
                            } else if (it.fileType == EFileType.CAMERA_IMAGE.code) {
                                cameraCount--
                            } else {
                                imageCount--
                            }
                            setFileCount()
                        }
                    }
                })
            requireView().findViewById<RecyclerView>( R.id.rvFile).adapter = fileAdapter
            requireView().findViewById<RecyclerView>( R.id.rvFile).layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            // Adds the spacing decoration between horizontal attachment items.
            requireView().findViewById<RecyclerView>( R.id.rvFile).addItemDecoration(HorizSpaceLayoutDecorationForFileList(requireContext()))
        } catch (e: java.lang.Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * @Description : chọn Giao việc cho
     */
    private fun selectAssigner() {
        try {
            // The dialog is seeded with the current assignerID. On pick it stores the assigner on
            // mTaskItem and redraws the name.
            val dialog = AssignerDialog.newInstance(mTaskItem.assignerID, consumer = {
                mTaskItem.assigner = it
                setUpViewAssigner()
            })
            dialog.show(childFragmentManager)
        } catch (ex: Exception) {
            GovCommon.handleException(ex)
        }
    }

    /**
     * @Description : chọn người phối hợp
     */
    private fun selectCoordinator() {
        try {
            // A multi-select dialog seeded with the current coordinators. An empty result is
            // ignored, so existing coordinators remain.
            val dialog = ChooseEmployeeDialog(
                isChooseMulti = true, listSelectedBefore = mTaskItem.listCoordinator,
                consumer = {
                    if (it.isNotEmpty()) {
                        mTaskItem.setCoordinator(it, true)
                        setUpCoordinator()
                    }
                })
            dialog.taskDetailEntity = mTaskItem
            // A group selection is applied only if every employee has a userID. If any lacks one,
            // a warning names all units and nothing is applied.
            dialog.callBackSelectGroup = setCallBackSelectGroup@{
                var message: String
                val checkNoUser = it.any { employee ->
                    employee.userID == null
                }
                if (checkNoUser) {
                    // For units A and B, the list string "[A, B]" loses its brackets to give "A,
                    // B", and any semicolons become commas.
                    message = getString(
                        R.string.description_warning,
                        it.map { employee -> employee.organizationUnitName.orEmpty() }.toString()
                            .replace("[", "").replace("]", "").replace(";", ",")
                    )
                    // With no fragmentManager the warning is skipped, but the selection is still
                    // rejected.
                    fragmentManager?.let { manager ->
                        WarningDialog.newInstance(
                            null, message
                        ).show(manager)
                    }
                    return@setCallBackSelectGroup
                }
                if (it.isNotEmpty()) {
                    mTaskItem.setCoordinator(it, true)
                    setUpCoordinator()
                }
            }
            dialog.show(childFragmentManager)
        } catch (e: java.lang.Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * @Description : chọn hạn xử lý
     */
    private fun selectDueDate(itemTask: TaskDetailEntity?, position: Int? = null) {
        // Seeded with the entity's range, or an empty RangeDateTimeEntity. If fragmentManager is
        // null, the !! throws, the catch handles it and no dialog opens.
        try {
            val dialog = FormDateDialog()
            val rangeTimeEntity = itemTask?.timeRange ?: RangeDateTimeEntity()
            dialog.setCurrentTimeSelected(rangeTimeEntity).setConsumer { itemTime, dateType ->
                itemTask?.timeRange = itemTime
                // A single-date pick clears startDate. setupDueDateForTask then hides the
                // from-date line.
                if (dateType == ESelectDateType.SINGLE_DATE) {
                    itemTask?.startDate = null
                }

                // A position means a sub-task row, which is redrawn in the list. Without one, the
                // main task's due-date row is redrawn.
                if (position != null) {
                    subTaskAdapter.notifyItemChanged(position)
                } else {
                    setupDueDateForTask(itemTask)
                }
            }.show(fragmentManager!!)
        } catch (e: java.lang.Exception) {
            GovCommon.handleException(e)
        }
    }


    /**
     * @Description : chọn đơn vị
     */
    private fun selectImplementer(itemTask: TaskDetailEntity, position: Int? = null) {
        try {
            // A single-select dialog pre-marked with the current executor, or with nothing if
            // there is none.
            val choosePosition = if (itemTask.executor != null) {
                arrayListOf<EmployeeEntity>(itemTask.executor!!)
            } else arrayListOf()

            val dialog = ChooseEmployeeDialog(
                isChooseMulti = false, listSelectedBefore = choosePosition,
                consumer = {
                    if (it.isNotEmpty()) {
                        // The first chosen employee becomes the executor. The main task redraws
                        // its unit row, and a sub-task redraws only its list row.
                        itemTask.executor = it[0]
                        if (position == null) {
                            setUpImplementer()
                        } else {
                            subTaskAdapter.notifyItemChanged(position)

                        }
                    }
                })
            // Receives the main task entity even when the pick is for a sub-task.
            dialog.taskDetailEntity = mTaskItem
            dialog.show(childFragmentManager)
        } catch (e: java.lang.Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * @Description : xử lý độ ưu tiên
     */
    private fun processPriority() {
        try {
            // Opens with the current priority. A selection updates both priority fields and the
            // row's label and colour.
            val dialog = PriorityDialog.newInstance(priority) { selected ->
                setPriority(selected)
                setUpViewPriority()
            }
            // The dialog opens only while fragmentManager is non-null.
            fragmentManager?.let { dialog.show(it) }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Keeps the popup object and mTaskItem.priority in step. A null value clears both.
     */
    private fun setPriority(value: ObjectPopup?) {
        priority = value
        mTaskItem.priority = value?.code
    }

    /**
     * @Description : lưu lại công việc
     */
    private fun saveTask() {
        // Copies the trimmed name, the HTML description and the sub-task list into mTaskItem,
        // validates, then submits. The keyboard is hidden whether or not validation passes.
        try {
            mTaskItem.taskName = requireView().findViewById<EditText>( R.id.edtTaskName).text.toString().trim()
            mTaskItem.description = requireView().findViewById<AREditor>( R.id.avDesc).mAre.html
            val listTaskChild = subTaskAdapter.items
            listTaskChild?.forEach {
                // Only rows with no taskName take their EditText text, so a name already set on
                // the entity is kept.
                if (it?.taskName.isNullOrEmpty()) {
                    it?.taskName = it?.editText?.text?.trim()?.toString().orEmpty()
                }
            }
            // Writes the adapter's current rows back into the task, so added and deleted rows are
            // reflected.
            mTaskItem.listTaskChildForAdd = listTaskChild

            if (validateTaskBeforeSave()) {
                mPresenter.saveTask(mTaskItem, fileAdapter.items)
            }
            KeyboardUtils.hideSoftKeyboard(mActivity)
        } catch (e: java.lang.Exception) {
            GovCommon.handleException(e)
        }

    }

    /**
     * Checks the name first and then the attachment size. The first failure shows its toast and
     * stops the save.
     */
    private fun validateTaskBeforeSave(): Boolean {
        //region tên công việc
        if (mTaskItem.taskName.isNullOrEmpty()) {
            showToastError(getString(R.string.please_input_task_name))
            return false
        }
        //endregion

        //region kiểm tra kích thước file đính kèm
        if (isFileAttachTooLarge()) {
            showToastError(getString(R.string.file_attach_too_large))
            return false
        }
        //endregion
        return true
    }

    /**
     * hàm xử lý tổng kích thước của file đính kèm
     * @return true: tổng kích thước file lớn hơn giá trị cho phép
     * @return false: tổng kích thước file ok(ko lớn hơn giá trị cho phép)
     */
    private fun isFileAttachTooLarge(): Boolean {
        // Sums fileSize over all attachments, counting null sizes as 0. If the sum throws, the
        // method returns false and the save proceeds.
        var totalFileSize = 0L
        try {
            fileAdapter.items?.forEach {
                totalFileSize += it?.saveFileObject?.fileSize ?: 0L
            }
        } catch (ex: java.lang.Exception) {
            GovCommon.handleException(ex)
            return false
        }
        // The limit is strict. For example, sizes 6000 and 4240 sum to exactly 10240 and pass,
        // while one more unit fails.
        if (totalFileSize > 10240) {
            return true
        }
        return false
    }

    /**
     * Presenter callback. A non-null task closes the sheet, posts EventAddTask to EventBus
     * subscribers and opens TaskDetailFragment for its taskID. A null task shows the given error,
     * or ApplicationError if there is none.
     */
    override fun createTaskDone(taskItem: TaskDetailEntity?, error: String?) {
        if (taskItem != null) {
            dismiss()
            EventBus.getDefault().post(EventAddTask(taskItem))
            AloneFragmentActivity.with(requireContext()).parameters(TaskDetailFragment.newBundle(taskItem.taskID)).start(TaskDetailFragment::class.java)
        } else {
            showToastError(error ?: getString(R.string.ApplicationError))
        }
    }

    /**
     * hàm bắt sự kiện - onClick
     */
    override fun onClick(v: View?) {
        // A null view is ignored. Each clicked view goes through GovCommon.disableView, and the
        // keyboard is hidden before any dialog opens.
        if (v == null) return
        GovCommon.disableView(v)
        KeyboardUtils.hideSoftKeyboard(mActivity)
        when (v.id) {
            R.id.lnPersonAssigning -> {
                selectAssigner()
            }

            R.id.flUnit -> {
                // Passes mTaskItem with no position, so results redraw the main rows rather than a
                // sub-task row.
                selectImplementer(mTaskItem)
            }

            R.id.flDueDate -> {
                selectDueDate(mTaskItem)
            }

            R.id.lnCoordinator, R.id.ivAddCoordinator -> {
                selectCoordinator()
            }

            R.id.ivCloseFragmentAddTask -> {
                dismiss()
            }

            R.id.tvSave -> {
                saveTask()
            }

            R.id.rlPriority -> {
                processPriority()
            }

            R.id.lnAddChildTask -> {
                addChildTask()
                // The title is shown directly because a row has just been added.
                requireView().findViewById<AppCompatTextView>( R.id.tvSubTaskTitle).visibility = View.VISIBLE
            }

            R.id.tvTaskInfo -> {
                // Seeded with the previous entry. onSave keeps it, renders the summary and copies
                // the document number, excerpt and date into mTaskItem.
                TaskInfoBottomDialog(
                    taskExcerpt,
                    null,
                    object : TaskInfoBottomDialog.ICallback {
                        override fun onSave(obj: TaskInfoBottomDialog.TaskInfoObj) {
                            taskExcerpt = obj
                            bindDocumentInfo(obj)
                            mTaskItem.documentCode = obj.documentNo
                            mTaskItem.documentSubject = obj.textExcerpt
                            mTaskItem.documentDate = obj.getDate()
                        }
                    },
                ).show(mActivity.supportFragmentManager)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The flag makes this log and Firebase screen report happen only on the first resume of
        // the instance.
        if (!isLogFirebaseScreen) {
            isLogFirebaseScreen = true
            Log.e("CurrentScreen", AddTaskFragment::class.java.simpleName)
            GovCommon.setFirebaseCurrentScreen(mActivity, AddTaskFragment::class.java)
        }
    }

    /**
     * Loading indicators are delegated to the host activity.
     */
    override fun showDialogLoading() {
        mActivity.showDialogLoading()
    }

    override fun hideDialogLoading() {
        mActivity.hideDialogLoading()
    }

    /**
     * @Description : thêm công việc con
     */
    private fun addChildTask() {
        try {
            // Appends a default entity as a new row. After 200 ms, the last row gets focus and the
            // keyboard.
            val newModel = TaskDetailEntity().createDefaultTask()
            subTaskAdapter.addItem(newModel)
            val handler = Handler(Looper.getMainLooper())
            handler.postDelayed({
                // Delayed so the new row has been bound before its EditText is focused.
                subTaskAdapter.getItem(subTaskAdapter.itemCount - 1)?.editText?.let { KeyboardUtils.showKeyboardWithEditText(it) }
                // With 3 rows, index 1 (the row before the new one) is also redrawn. With one row
                // there is no previous row to redraw.
                if (subTaskAdapter.itemCount > 1) {
                    subTaskAdapter.notifyItemChanged(subTaskAdapter.itemCount - 2)
                }
            }, 200)
        } catch (e: java.lang.Exception) {
            GovCommon.handleException(e)
        }
    }

    override fun showToastError(error: String?) {
        // A null error is shown as an empty string.
        GovCommon.showToastError(mActivity, error.orEmpty(), 0)
    }

    private fun setFileCount() {
        // Pushes all three counters to the description toolbar together.
        this.toolAre.setTextCountAttach(fileCount, cameraCount, imageCount)
    }

    /**
     * @Description : Set up view for due date
     */
    fun setupDueDateForTask(itemTask: TaskDetailEntity?) {
        try {
            // A null entity or a null timeRange returns without touching the rows.
            if (itemTask == null) return
            val timeRange = itemTask.timeRange ?: return
            // An end date shows the selected-date view, with the from-date line only when
            // startDate is set. Without an end date, the empty picker row returns.
            if (timeRange.endDate != null) {
                if (timeRange.startDate == null) {
                    requireView().findViewById<LinearLayout>( R.id.lnFromDate).visibility = View.GONE
                } else {
                    requireView().findViewById<LinearLayout>( R.id.lnFromDate).visibility = View.VISIBLE
                }
                val tvFromDate = requireView().findViewById<AppCompatTextView>( R.id.tvFromDate)
                val tvToDate = requireView().findViewById<AppCompatTextView>( R.id.tvToDate)
                TaskBusiness.setTextTimeColor(mActivity, tvFromDate, tvToDate, itemTask, true, requireView().findViewById<AppCompatImageView>( R.id.avDueDateSelected))
                requireView().findViewById<LinearLayout>( R.id.lnDueDateSelectedBound).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>( R.id.lnDueDate).visibility = View.GONE
            } else {
                requireView().findViewById<LinearLayout>( R.id.lnDueDateSelectedBound).visibility = View.GONE
                requireView().findViewById<LinearLayout>( R.id.lnDueDate).visibility = View.VISIBLE
            }
        } catch (ex: Exception) {
            GovCommon.handleException(ex)
        }
    }

    /*
     * set thông tin trích yếu công văn
     * */
    private fun bindDocumentInfo(obj: TaskInfoBottomDialog.TaskInfoObj) {
        // Appends up to three formatted lines, each only when its field is present. An empty
        // object gives empty text.
        val builder = StringBuilder()

        if (!obj.documentNo.isNullOrEmpty()) {
            // The document number and excerpt are HTML-encoded, so characters such as < are shown
            // literally when fromHtml renders the text.
            val line = String.format(getString(R.string.task_info_detail_1), TextUtils.htmlEncode(obj.documentNo))
            builder.append(line)
        }
        if (obj.dueDate != null) {
            val line = String.format(
                getString(R.string.task_info_detail_2),
                DateTimeUtil.convertDateToString(obj.dueDate, "dd/MM/yyyy")
            )
            builder.append(line)
        }
        if (!obj.textExcerpt.isNullOrEmpty()) {
            val line = String.format(getString(R.string.task_info_detail_3), TextUtils.htmlEncode(obj.textExcerpt))
            builder.append(line)
        }

        requireView().findViewById<TextView>( R.id.tvTaskInfo).text = HtmlCompat.fromHtml(builder.toString(), HtmlCompat.FROM_HTML_MODE_LEGACY)
    }

}
