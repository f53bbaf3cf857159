/*
 * Screen for attaching files to a task and choosing whether they also apply to child tasks and
 * coordinators. The user picks files by file picker, camera or gallery, and each new pick is added
 * to the DocumentListAdapter and uploaded at once through TaskModel.uploadFile. Three switches act
 * as one choice stored in currentOption. Selected child tasks and coordinators are kept in
 * currentChildTasks and itemsCoordinator, which their lists show directly. Continue sends these
 * fields and the adapter's items to the presenter's saveListFile. The presenter then answers
 * through the view-contract methods with toasts, navigation and an EventBus reload event.
 */
package vn.cyretro.taskgov.ui.task.attach

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.drakeet.multitype.MultiTypeAdapter
import com.suke.widget.SwitchButton

import java.io.File
import java.util.UUID

import org.greenrobot.eventbus.EventBus

import vn.cyretro.taskgov.R
import vn.cyretro.taskgov.base.fragment.BaseFragment
import vn.cyretro.taskgov.customview.bottomsheet.EFileAttach
import vn.cyretro.taskgov.customview.bottomsheet.FileAttachBottomSheet
import vn.cyretro.taskgov.customview.chooseimages.ChooseImageDialogFragment
import vn.cyretro.taskgov.customview.dialog.ChooseEmployeeDialog
import vn.cyretro.taskgov.entity.files.EFileType
import vn.cyretro.taskgov.entity.files.FileModel
import vn.cyretro.taskgov.entity.login.User
import vn.cyretro.taskgov.entity.member.EmployeeEntity
import vn.cyretro.taskgov.entity.task.TaskDetailEntity
import vn.cyretro.taskgov.entity.task.TaskModel
import vn.cyretro.taskgov.enums.EOptionUploadFile
import vn.cyretro.taskgov.events.EventReloadTask
import vn.cyretro.taskgov.service.ServiceRetrofit
import vn.cyretro.taskgov.ui.task.attach.selectchildtask.ChildTaskSelectViewHolder
import vn.cyretro.taskgov.ui.task.attach.selectchildtask.DialogSelectChildTask
import vn.cyretro.taskgov.ui.task.attach.selectfile.DocumentListAdapter
import vn.cyretro.taskgov.utils.FileUtility
import vn.cyretro.taskgov.utils.GovCommon
import vn.cyretro.taskgov.utils.GovConstant
import vn.cyretro.taskgov.utils.keyboard.KeyboardUtils
import vn.cyretro.taskgov.viewholder.task.CoordinatorViewHolder

/**
 * Acts as the view of IFileAttachContract and is also the single click listener for every button
 * registered in initEvents.
 */
class FileAttachFragment : BaseFragment<IFileAttachContract.IFileAttachPresenter>(),
    IFileAttachContract.IFileAttachView, View.OnClickListener {
    /**
     * Set in startCamera before the camera opens and read again in onActivityResult for
     * TAKE_IMAGE_CODE, so it must still hold the same file when the result arrives.
     */
    var captureImageFile: File? = null
    /**
     * Files passed in by newInstance that seed the attachment adapter. When non-null together with
     * isShare, the add-attachment row is hidden.
     */
    private var fileShare: ArrayList<FileModel>? = null
    /**
     * Also forwarded unchanged to saveListFile.
     */
    private var isShare = false
    private var taskItem: TaskDetailEntity? = null
    /**
     * Starts as DO_NOT_USE_FOR_CHILD_TASK to match the switch states set in initView. It changes
     * only when a switch becomes checked, never when one is unchecked.
     */
    private var currentOption = EOptionUploadFile.DO_NOT_USE_FOR_CHILD_TASK
    /**
     * Assigned in initRVFileAttach. Every method that reads it (counts, uploads, onActivityResult,
     * the upload callbacks) needs initView to have run first.
     */
    private lateinit var adapterFileAttach: DocumentListAdapter
    private var childTaskAdapter = MultiTypeAdapter()
    /**
     * The same list object is set as childTaskAdapter.items, so removing from it changes what the
     * list shows. selectChildTask replaces it with the dialog's result.
     */
    private var currentChildTasks = ArrayList<TaskDetailEntity>()

    private var adapterCoordinator = MultiTypeAdapter()
    /**
     * Shown by adapterCoordinator and passed to saveListFile. ChooseEmployeeDialog's result
     * replaces it as a whole.
     */
    private var itemsCoordinator = ArrayList<EmployeeEntity>()
    /**
     * Read once from the cached user when the fragment is created, and compared in initView
     * against the task's executor and assigner.
     */
    private var userLogin: User = GovCommon.getCacheUser()

    companion object {
        // Stores the arguments directly on the new instance's fields. isShare defaults to false.
        fun newInstance(
            item: TaskDetailEntity?,
            files: ArrayList<FileModel>?,
            isShare: Boolean = false
        ): FileAttachFragment {
            return FileAttachFragment().apply {
                this.taskItem = item
                this.fileShare = files
                this.isShare = isShare
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_file_attach
    }

    /**
     * The switches get their starting states here, before initEvents attaches their listeners, so
     * these assignments do not fire any listener. setUpViewSelect then hides the child-task picker
     * for the default option. Any exception is passed to GovCommon.handleException instead of
     * being thrown.
     */
    override fun initView(view: View) {
        try {
            GovCommon.setFullStatusBarLight(mActivity, requireView().findViewById(R.id.heightStatusBar))
            requireView().findViewById<SwitchButton>(R.id.swDoNotUseForChildTask).isChecked = true
            requireView().findViewById<SwitchButton>(R.id.swUseForAllChildTask).isChecked = false
            requireView().findViewById<SwitchButton>(R.id.swSelectChildTaskCanUsing).isChecked = false
            // Only a non-null empty list hides these rows. A null listTaskChild leaves them
            // visible, because isEmpty() == true is false for null.
            if (taskItem?.listTaskChild?.isEmpty() == true) {
                requireView().findViewById<RelativeLayout>(R.id.rlSelectChildTaskForUsing).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.lnSelectChildTask).visibility = View.GONE
            }
            setUpViewSelect()
            initRVChildTask()
            // If the user is the executor or the assigner, the coordinator row shows only when
            // authorizedPerson is non-empty; otherwise it is hidden and its list is never set up.
            // For any other user the list is set up and this block leaves the row's visibility as
            // the layout has it.
            if (userLogin.userID == taskItem?.executorID || userLogin.userID == taskItem?.assignerID) {
                if (userLogin.authorizedPerson.isNullOrEmpty()) {
                    requireView().findViewById<LinearLayout>(R.id.llSelectCoordinator).visibility = View.GONE
                } else {
                    requireView().findViewById<LinearLayout>(R.id.llSelectCoordinator).visibility = View.VISIBLE
                    initRVCoordinator()
                }
            } else {
                initRVCoordinator()
            }
            initRVFileAttach()
            initEvents()
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Makes the three switches behave like a radio group. Checking one sets currentOption,
     * unchecks the other two and updates the picker visibility. Unchecking the only checked one
     * re-checks it after 300 ms and shows a toast. Example: only swDoNotUseForChildTask is on and
     * the user turns it off; both others are off, so it is switched back on 300 ms later.
     */
    private fun initEvents() {
        try {
            requireView().findViewById<SwitchButton>(R.id.swDoNotUseForChildTask)
                .setOnCheckedChangeListener { _, isChecked ->
                    if (isChecked) {
                        currentOption = EOptionUploadFile.DO_NOT_USE_FOR_CHILD_TASK
                        // Unchecking a sibling fires that sibling's listener with isChecked false.
                        // That listener sees this switch already checked, so it does not re-check
                        // itself.
                        requireView().findViewById<SwitchButton>(R.id.swUseForAllChildTask).isChecked = false
                        requireView().findViewById<SwitchButton>(R.id.swSelectChildTaskCanUsing).isChecked = false
                        setUpViewSelect()
                    } else if (!requireView().findViewById<SwitchButton>(R.id.swSelectChildTaskCanUsing).isChecked &&
                        !requireView().findViewById<SwitchButton>(
                            R.id.swUseForAllChildTask
                        ).isChecked
                    ) {
                        // At least one option must stay checked, so re-check this one
                        Handler(Looper.getMainLooper()).postDelayed({
                            // view?. makes the delayed re-check do nothing if the fragment's view
                            // is gone by the time it runs.
                            view?.findViewById<SwitchButton>(R.id.swDoNotUseForChildTask)?.isChecked = true
                        }, 300)
                        showToastError(getString(R.string.select_at_least_one_option_share_file))
                    }
                }
            // With no child tasks (null or empty list), the other two switches are disabled and
            // get no checked listeners. Tapping their rows only shows a toast, so currentOption
            // can only be DO_NOT_USE_FOR_CHILD_TASK.
            if ((taskItem?.listTaskChild?.size ?: 0) == 0) {
                requireView().findViewById<SwitchButton>(R.id.swSelectChildTaskCanUsing).isEnabled = false
                requireView().findViewById<RelativeLayout>(R.id.rlSelectChildTaskForUsing).setOnClickListener {
                    GovCommon.disableView(it)
                    showToastError(getString(R.string.you_have_not_any_child_task))
                }
                requireView().findViewById<SwitchButton>(R.id.swUseForAllChildTask).isEnabled = false
                requireView().findViewById<RelativeLayout>(R.id.rlUseForAllChild).setOnClickListener {
                    GovCommon.disableView(it)
                    showToastError(getString(R.string.you_have_not_any_child_task))
                }
            } else {
                requireView().findViewById<SwitchButton>(R.id.swUseForAllChildTask)
                    .setOnCheckedChangeListener { _, isChecked ->
                        if (isChecked) {
                            currentOption = EOptionUploadFile.USE_FOR_ALL_CHILD_TASK
                            requireView().findViewById<SwitchButton>(R.id.swDoNotUseForChildTask).isChecked = false
                            requireView().findViewById<SwitchButton>(R.id.swSelectChildTaskCanUsing).isChecked = false
                            setUpViewSelect()
                        } else if (!requireView().findViewById<SwitchButton>(R.id.swDoNotUseForChildTask).isChecked &&
                            !requireView().findViewById<SwitchButton>(
                                R.id.swSelectChildTaskCanUsing
                            ).isChecked
                        ) {
                            Handler(Looper.getMainLooper()).postDelayed({
                                view?.findViewById<SwitchButton>(R.id.swUseForAllChildTask)?.isChecked = true
                            }, 300)
                            showToastError(getString(R.string.select_at_least_one_option_share_file))
                        }
                    }
                requireView().findViewById<SwitchButton>(R.id.swSelectChildTaskCanUsing)
                    .setOnCheckedChangeListener { _, isChecked ->
                        if (isChecked) {
                            currentOption = EOptionUploadFile.SELECT_CHILD_TASK_FOR_USING
                            requireView().findViewById<SwitchButton>(R.id.swDoNotUseForChildTask).isChecked = false
                            requireView().findViewById<SwitchButton>(R.id.swUseForAllChildTask).isChecked = false
                            setUpViewSelect()
                        } else if (!requireView().findViewById<SwitchButton>(R.id.swDoNotUseForChildTask).isChecked &&
                            !requireView().findViewById<SwitchButton>(
                                R.id.swUseForAllChildTask
                            ).isChecked
                        ) {
                            Handler(Looper.getMainLooper()).postDelayed({
                                view?.findViewById<SwitchButton>(R.id.swSelectChildTaskCanUsing)?.isChecked = true
                            }, 300)
                            showToastError(getString(R.string.select_at_least_one_option_share_file))
                        }
                    }
            }

            // Every click target here is routed through onClick.
            requireView().findViewById<LinearLayout>(R.id.lnSelectChildTask).setOnClickListener(this)
            requireView().findViewById<LinearLayout>(R.id.lnSelectCoordinator).setOnClickListener(this)
            requireView().findViewById<LinearLayout>(R.id.lnAddAttach).setOnClickListener(this)
            requireView().findViewById<AppCompatTextView>(R.id.btnCancel).setOnClickListener(this)
            requireView().findViewById<AppCompatTextView>(R.id.btnContinue).setOnClickListener(this)
            requireView().findViewById<AppCompatImageView>(R.id.ivCloseAttachScreen).setOnClickListener(this)
            requireView().findViewById<AppCompatImageView>(R.id.ivAddCoordinator2).setOnClickListener(this)
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Sets up the list of chosen child tasks. Tapping an item's remove action clears its
     * isSelected flag, removes it from currentChildTasks (matched by TaskDetailEntity equality),
     * redraws the list and updates the count label.
     */
    private fun initRVChildTask() {
        try {
            requireView().findViewById<RecyclerView>(R.id.rvSubTaskSelect).layoutManager =
                LinearLayoutManager(mActivity)
            childTaskAdapter.register(
                TaskDetailEntity::class.java,
                ChildTaskSelectViewHolder(requireContext()) { taskItem ->
                    taskItem.isSelected = false
                    currentChildTasks.remove(taskItem)
                    childTaskAdapter.items = currentChildTasks
                    childTaskAdapter.notifyDataSetChanged()
                    setTaskChildCount()
                })
            childTaskAdapter.items = currentChildTasks
            requireView().findViewById<RecyclerView>(R.id.rvSubTaskSelect).adapter = childTaskAdapter
            setTaskChildCount()
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Sets up a horizontal list of chosen coordinators. Tapping any item reopens the coordinator
     * dialog instead of acting on that one item.
     */
    private fun initRVCoordinator() {
        try {
            requireView().findViewById<RecyclerView>(R.id.rvCoordinator).layoutManager =
                LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapterCoordinator.register(
                EmployeeEntity::class.java,
                CoordinatorViewHolder(requireContext()) {
                    selectCoordinator()
                })
            adapterCoordinator.items = itemsCoordinator
            requireView().findViewById<RecyclerView>(R.id.rvCoordinator).adapter = adapterCoordinator
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Builds the attachment adapter from fileShare, which may be null. Its delete callback ignores
     * null items, removes the item and updates the count label. When files were shared in, the
     * add-attachment row is hidden so no more can be added.
     */
    private fun initRVFileAttach() {
        try {
            if (fileShare != null && isShare) {
                requireView().findViewById<LinearLayout>(R.id.lnAddAttach).visibility = View.GONE
            }
            requireView().findViewById<RecyclerView>(R.id.rvAttachFile).layoutManager =
                LinearLayoutManager(mActivity)
            adapterFileAttach = DocumentListAdapter(mActivity, fileShare) {
                it?.let {
                    adapterFileAttach.removeItem(it)
                    setAttachFileCount()
                }
            }
            requireView().findViewById<RecyclerView>(R.id.rvAttachFile).adapter = adapterFileAttach
            setAttachFileCount()
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Handles the gallery result. Items that already have a fileId stay, items without one are
     * dropped, and only new picks without a fileId are appended. Example: the adapter holds
     * A(fileId 5) and B(no id), and the picker returns C(no id) and D(fileId 7); the list becomes
     * A, C. The whole list is then passed to uploadFile.
     */
    private fun onChooseImageDone(mNewListImage: ArrayList<FileModel>) {
        try {
            // Makes sure items is a list so the filter below has something to run on.
            if (adapterFileAttach.items.isNullOrEmpty()) {
                adapterFileAttach.items = arrayListOf()
            }

            // Keep already uploaded files and append the newly picked ones
            val listImages = adapterFileAttach.items?.filter { item ->
                item.fileId != null
            } as? ArrayList<FileModel>
            listImages?.addAll(mNewListImage.filter { item ->
                item.fileId == null
            })

            adapterFileAttach.items = listImages
            setAttachFileCount()

            // The callback hides the loading dialog. On success it calls uploadFileDone to redraw
            // the list; otherwise it shows a generic error toast.
            TaskModel(ServiceRetrofit.newInstance()).uploadFile(this, adapterFileAttach.items) { isSuccess ->
                hideDialogLoading()
                if (isSuccess) {
                    uploadFileDone()
                } else {
                    showToastError(getString(R.string.ApplicationError))
                }
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Opens the child-task picker only when the task has child tasks. The dialog gets the result
     * of GovCommon.cloneObject on taskItem, not taskItem itself, and the current selection to
     * preselect. Its result replaces currentChildTasks, the list is redrawn and the count label is
     * updated.
     */
    private fun selectChildTask() {
        try {
            if ((taskItem?.listTaskChild?.size ?: 0) == 0) {
                showToastError(getString(R.string.you_have_not_any_child_task))
            } else {
                DialogSelectChildTask(
                    GovCommon.cloneObject(taskItem ?: TaskDetailEntity(), TaskDetailEntity::class.java),
                    currentChildTasks
                ) {
                    currentChildTasks = it
                    childTaskAdapter.items = currentChildTasks
                    childTaskAdapter.notifyDataSetChanged()
                    setTaskChildCount()
                }.show(childFragmentManager)
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * The dialog gets the current coordinators as its starting selection, and its result replaces
     * them. The row of chosen coordinators is hidden when the result is empty and shown otherwise.
     */
    private fun selectCoordinator() {
        // Only an empty list shows the toast. A null combinationList still opens the dialog.
        if (taskItem?.combinationList?.isEmpty() == true) {
            showToastError(getString(R.string.task_has_not_coordinator))
        } else {
            ChooseEmployeeDialog(null, true, itemsCoordinator) {
                itemsCoordinator = it
                if (itemsCoordinator.isEmpty()) {
                    requireView().findViewById<LinearLayout>(R.id.lnCoordinatorSelected).visibility = View.GONE
                } else {
                    requireView().findViewById<LinearLayout>(R.id.lnCoordinatorSelected).visibility = View.VISIBLE
                }
                adapterCoordinator.items = itemsCoordinator
                adapterCoordinator.notifyDataSetChanged()
            }.apply {
                // Both flags are set through apply before show, so the dialog has them when it
                // opens.
                this.isOnlySelectPersonWithListLocal = true
                this.taskDetailEntity = taskItem
            }.show(childFragmentManager)
        }
    }

    /**
     * With three items the label uses attachment_file_count formatted with 3. With zero it shows
     * the plain attachment_file label.
     */
    private fun setAttachFileCount() {
        if (adapterFileAttach.itemCount > 0) {
            requireView().findViewById<TextView>(R.id.tvAttachFileCount).text =
                getString(R.string.attachment_file_count, adapterFileAttach.itemCount)
        } else {
            requireView().findViewById<TextView>(R.id.tvAttachFileCount).text =
                getString(R.string.attachment_file)
        }
    }

    /**
     * Same pattern for child tasks. task_child_count is formatted with the size, and child_task is
     * used when none are chosen.
     */
    private fun setTaskChildCount() {
        if (currentChildTasks.size > 0) {
            requireView().findViewById<TextView>(R.id.tvChildTaskCount).text =
                getString(R.string.task_child_count, currentChildTasks.size)
        } else {
            requireView().findViewById<TextView>(R.id.tvChildTaskCount).text =
                getString(R.string.child_task)
        }
    }

    /**
     * Only SELECT_CHILD_TASK_FOR_USING shows the child-task picker. Both other options hide it.
     */
    private fun setUpViewSelect() {
        try {
            when (currentOption) {
                EOptionUploadFile.DO_NOT_USE_FOR_CHILD_TASK -> {
                    requireView().findViewById<LinearLayout>(R.id.llSelectChildTask).visibility = View.GONE
                }
                EOptionUploadFile.USE_FOR_ALL_CHILD_TASK -> {
                    requireView().findViewById<LinearLayout>(R.id.llSelectChildTask).visibility = View.GONE
                }
                EOptionUploadFile.SELECT_CHILD_TASK_FOR_USING -> {
                    requireView().findViewById<LinearLayout>(R.id.llSelectChildTask).visibility = View.VISIBLE
                }
                else -> {}
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Opens the file picker only after camera permission is granted. onActivityResult handles
     * results with CHOOSE_FILE_CODE.
     */
    private fun showChooseFile() {
        try {
            mActivity.requestPermissionCameras {
                GovCommon.showChooseFile(this)
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Opens the image picker with no images preselected and sends its result to onChooseImageDone.
     * This dialog is shown on fragmentManager, not childFragmentManager, and the !! throws if that
     * is null.
     */
    private fun showChooseImage() {
        mActivity.requestPermissionCameras {
            ChooseImageDialogFragment
                .newInstance(arrayListOf())
                .setDoneConsumer(::onChooseImageDone)
                .show(fragmentManager!!, null)
        }
    }

    /**
     * Maps the chosen bottom-sheet option to the file picker, camera or gallery by its ID. Any
     * other ID does nothing.
     */
    private fun showOptionSelectAttach() {
        try {
            FileAttachBottomSheet(taskItem) {
                when (it.ID) {
                    EFileAttach.ATTACH.value -> {
                        showChooseFile()
                    }
                    EFileAttach.CAMERA.value -> {
                        startCamera()
                    }
                    EFileAttach.GALLERY.value -> {
                        showChooseImage()
                    }
                }
            }.show(childFragmentManager, FileAttachBottomSheet::class.java.simpleName)
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Hides the keyboard and creates the temporary file before asking for permission, so
     * captureImageFile is already set when the camera result comes back.
     */
    private fun startCamera() {
        try {
            KeyboardUtils.hideSoftKeyboard(mActivity)
            captureImageFile = GovCommon.createTmpFile()
            mActivity.requestPermissionCameras {
                GovCommon.startCamera(this, captureImageFile)
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * If specific child tasks were chosen but the list is empty, it shows the error here and does
     * not call the presenter. Otherwise it sends whether all child tasks are used, the task ID (0
     * when taskItem is null), the chosen child tasks, coordinators, attachments and isShare.
     */
    private fun uploadFile() {
        try {
            if (currentOption == EOptionUploadFile.SELECT_CHILD_TASK_FOR_USING && currentChildTasks.isEmpty()) {
                nothingTaskChildSelected()
                return
            }
            mPresenter.saveListFile(
                currentOption == EOptionUploadFile.USE_FOR_ALL_CHILD_TASK,
                taskItem?.taskID ?: 0,
                currentChildTasks,
                itemsCoordinator,
                adapterFileAttach.items,
                isShare
            )
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Builds the presenter with this view and the fragment's compositeDisposable.
     */
    override fun getPresenter(): IFileAttachContract.IFileAttachPresenter {
        return FileAttachPresenter(this, compositeDisposable)
    }

    /**
     * These view-contract methods each only show an error toast. nothingTaskChildSelected is also
     * called from uploadFile.
     */
    override fun notFileSelected() {
        showToastError(getString(R.string.nothing_file_selected))
    }

    override fun notSelectTaskForUse() {
        showToastError(getString(R.string.nothing_task_select_for_use))
    }

    override fun nothingTaskChildSelected() {
        showToastError(getString(R.string.nothing_task_child_select))
    }

    /**
     * Ignores any result that is not RESULT_OK. It builds one FileModel from the camera or picker
     * result. For any other request code nothing sets its name, so the block at the end adds
     * nothing. A named file is then checked by name, added to the adapter and the whole list is
     * uploaded.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode != Activity.RESULT_OK) return
        val newFile = FileModel()
        when (requestCode) {
            // Camera capture
            GovConstant.TAKE_IMAGE_CODE -> {
                // Asks the media scanner to index the captured photo.
                mActivity.sendBroadcast(
                    Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.fromFile(captureImageFile)
                    )
                )
                newFile.file = captureImageFile
                // A random UUID plus ".jpg" gives a non-empty name ending in .jpg for the name
                // check below.
                newFile.fileName = UUID.randomUUID().toString() + ".jpg"
                newFile.fileType = EFileType.CAMERA_IMAGE.code
            }
            // File picker
            GovConstant.CHOOSE_FILE_CODE -> {
                // If the Intent or its Uri is null, nothing is set on newFile and the method ends
                // without adding anything.
                data?.data?.let { uri ->
                    var file: File? = null
                    try {
                        file = FileUtility.getFile(requireContext(), uri)
                    } catch (e: Exception) {
                        GovCommon.handleException(e)
                        // Because let is inline, this return leaves onActivityResult itself, not
                        // just the lambda.
                        return
                    }
                    file?.let { file ->
                        newFile.file = file
                        // This overload takes the File and its failure is reported as an invalid
                        // size. The check by name further down uses the String overload and
                        // reports an invalid file.
                        if (!GovCommon.isValidateFile(file)) {
                            showToastError(mActivity.resources.getString(R.string.invalid_file_size))
                            return
                        }
                    }
                    // The name comes from the Uri even when getFile returned null, so such an
                    // item can still be added without a File.
                    newFile.fileName = FileUtility.getFileName(uri, requireContext())
                    // Falls back to an empty name for the type check when no name was found. Image
                    // types also get a decoded bitmap and the IMAGE code; everything else gets
                    // FILE.
                    newFile.fileType = if (FileUtility.isImageType(newFile.fileName ?: "")) {
                        newFile.bitmapImage =
                            requireContext().contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
                        EFileType.IMAGE.code
                    } else {
                        EFileType.FILE.code
                    }
                }
            }
        }

        newFile.fileName?.let {
            if (it.isNotEmpty()) {
                if (GovCommon.isValidateFile(it)) {
                    adapterFileAttach.addItem(newFile)
                    setAttachFileCount()

                    // Uploads every item in the adapter, not only the one just added.
                    TaskModel(ServiceRetrofit.newInstance()).uploadFile(this, adapterFileAttach.items) { isSuccess ->
                        hideDialogLoading()
                        if (isSuccess) {
                            uploadFileDone()
                        } else {
                            showToastError(getString(R.string.ApplicationError))
                        }
                    }
                } else {
                    showToastError(mActivity.resources.getString(R.string.invalid_file))
                }
            }
        }
    }

    /**
     * Disables the tapped view first, then routes by its ID. Cancel and the close icon both leave
     * the screen; both coordinator targets open the same dialog.
     */
    override fun onClick(p0: View?) {
        p0?.let { GovCommon.disableView(it) }
        when (p0?.id) {
            R.id.lnSelectChildTask -> {
                selectChildTask()
            }
            R.id.lnSelectCoordinator, R.id.ivAddCoordinator2 -> {
                selectCoordinator()
            }
            R.id.lnAddAttach -> {
                showOptionSelectAttach()
            }
            R.id.btnCancel, R.id.ivCloseAttachScreen -> {
                mActivity.mNavigator.popFragment()
            }
            R.id.btnContinue -> {
                uploadFile()
            }
        }
    }

    /**
     * Clears every attachment, including files passed in through fileShare, before showing the
     * error.
     */
    override fun uploadFileFailed() {
        adapterFileAttach.clear()
        showToastError(getString(R.string.ApplicationError))
    }

    /**
     * Leaves the screen, shows the success text through showToastError, and posts EventReloadTask
     * for subscribers to reload the task.
     */
    override fun uploadFileSuccess() {
        mActivity.mNavigator.popFragment()
        showToastError(getString(R.string.upload_file_success))
        EventBus.getDefault().post(EventReloadTask())
    }

    /**
     * Redraws the attachment list after an upload finishes.
     */
    override fun uploadFileDone() {
        adapterFileAttach.notifyDataSetChanged()
    }
}
