package vn.cyretro.taskgov.ui.clonetask

import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import com.drakeet.multitype.MultiTypeAdapter
import com.google.gson.Gson
import kotlinx.android.synthetic.main.fragment_clone_task.*
import org.greenrobot.eventbus.EventBus
import vn.cyretro.taskgov.R
import vn.cyretro.taskgov.base.fragment.BaseFragment
import vn.cyretro.taskgov.business.UIBusiness
import vn.cyretro.taskgov.customview.dialog.AssignerDialog
import vn.cyretro.taskgov.entity.clonetask.CloneTaskEntity
import vn.cyretro.taskgov.entity.clonetask.CloneTaskParam
import vn.cyretro.taskgov.entity.login.User
import vn.cyretro.taskgov.entity.task.TaskDetailEntity
import vn.cyretro.taskgov.events.OnCloneTaskEvent
import vn.cyretro.taskgov.utils.GovCommon
import vn.cyretro.taskgov.viewholder.CloneTaskViewHolder

/**
 * Screen for copying a task. It reads the source task from the fragment arguments and shows eight
 * clone options, all switched on at the start. It puts the logged-in user in as assigner, and the
 * user can change that through AssignerDialog. On confirm it builds a CloneTaskParam for the
 * presenter. On success it posts OnCloneTaskEvent and goes back.
 */
class CloneTaskFragment : BaseFragment<CloneTaskPresenter>(), ICloneTaskContact.ICloneTaskView, View.OnClickListener {

    /**
     * Stays null until getDataBundle parses the arguments. Every later read goes through a safe
     * call, so a missing task gives empty or null values rather than a crash.
     */
    private var taskDetailEntity: TaskDetailEntity? = null
    /**
     * initView replaces this with getCloneOptions before initRecyclerview hands it to the adapter.
     * Row taps change these same objects in place, so processAccept reads the user's choices
     * straight from this list.
     */
    private var cloneList: ArrayList<CloneTaskEntity> = ArrayList()
    private var adapter: MultiTypeAdapter = MultiTypeAdapter()
    /**
     * Read once from the GovCommon cache when the fragment is built. It supplies the default
     * assigner and the authorized id list.
     */
    private var userLogin: User = GovCommon.getCacheUser()


    override fun getLayoutId(): Int {
        return R.layout.fragment_clone_task
    }

    override fun getPresenter(): CloneTaskPresenter {
        return CloneTaskPresenter(this, compositeDisposable)
    }

    /**
     * A missing key, an empty string or a Gson parse error all leave taskDetailEntity null. That
     * shows an error toast and finishes the host activity. The caller, initView, still runs the
     * rest of its steps after this returns.
     */
    private fun getDataBundle() {
        val bundle = arguments
        val taskString: String = bundle?.getString(KEY_TASK) ?: ""
        if (taskString.isNotEmpty()) {
            try {
                taskDetailEntity = Gson().fromJson(taskString, TaskDetailEntity::class.java)
            } catch (ex: Exception) {
                taskDetailEntity = null
            }
        }

        if (taskDetailEntity == null) {
            showToastError(getString(R.string.ApplicationError))
            mActivity.finish()
        }
    }

    /**
     * Each key here must match a branch of the when in processAccept, or its switch sets no flag.
     * The last argument starts every option selected.
     */
    private fun getCloneOptions(): ArrayList<CloneTaskEntity> {
        return arrayListOf(
            CloneTaskEntity(
                "IMPORTANCE",
                getString(R.string.mark_priority),
                true
            ),
            CloneTaskEntity(
                "DESCRIPTION",
                getString(R.string.task_description),
                true
            ),
            CloneTaskEntity("EXECUTOR", getString(R.string.unit), true),

            CloneTaskEntity(
                "COMBINATION", getString(R.string.Coordinator), true
            ),
            CloneTaskEntity(
                "DEADLINE",
                getString(R.string.due_date),
                true
            ),
            CloneTaskEntity(
                "START_DATE",
                getString(R.string.start_date),
                true
            ),
            CloneTaskEntity(
                "ATTACHMENT",
                getString(R.string.attachment_file),
                true
            ),
            CloneTaskEntity(
                "TASK_CHILD",
                getString(R.string.sub_task),
                true
            ),
        )
    }


    /**
     * Given to CloneTaskViewHolder as its click callback. It flips the tapped option and redraws
     * the whole list, because no item position is passed in.
     */
    private var doIfCreateNewTask: (CloneTaskEntity) -> Unit = {
        it.isSelect = !it.isSelect
        adapter.notifyDataSetChanged()
    }

    private fun initListener() {
        try {
            rlBack.setOnClickListener(this)
            flUnit.setOnClickListener(this)
            tvCancel.setOnClickListener(this)
            tvConfirm.setOnClickListener(this)
            rlCreateYourOwnTask.setOnClickListener(this)
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * This must run after initView assigns cloneList; otherwise the adapter would keep the empty
     * list the field started with.
     */
    private fun initRecyclerview() {
        try {
            rvData.layoutManager = LinearLayoutManager(context)
            rvData.setHasFixedSize(true)

            adapter.register(
                CloneTaskEntity::class.java,
                CloneTaskViewHolder(doIfCreateNewTask)
            )
            adapter.items = cloneList
            rvData.adapter = adapter
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * The assigner fields copied here hold the logged-in user set in initView, unless the
     * AssignerDialog callback has since changed the entity.
     */
    private fun processAccept() {
        try {
            val taskParam = CloneTaskParam()
            taskParam.duplicateTaskName = edtTaskName.text.toString()
            taskParam.taskID = taskDetailEntity?.taskID
            taskParam.duplicateAssignerID = taskDetailEntity?.assignerID
            taskParam.duplicateAssignerName = taskDetailEntity?.assignerName
            taskParam.duplicateAssignerOrganization = taskDetailEntity?.assignerDepartment
            taskParam.duplicateAssignerPosition = taskDetailEntity?.assignerPosition

            val authorizedList = userLogin.authorizedPerson
            // With no authorized persons the id string is empty, and the user's own id is not
            // added either.
            if (authorizedList.isNullOrEmpty()) {
                taskParam.authorizedIDs = ""
            } else {
                // Example: createUserIDs "a" and "b" plus userID "u" print as "[a, b, u]".
                // Stripping the brackets gives "a, b, u". replaceAfterLast finds no ';' and
                // returns the text unchanged. Replacing commas then yields "a; b; u", with the
                // spaces kept.
                val stringAuthorized = authorizedList.mapNotNull { it.createUserID }.toMutableList()
                userLogin.userID?.let { stringAuthorized.add(it) }
                // Turn the list's "[a, b]" form into a ';'-separated id string
                stringAuthorized.toString().replace("[", "").replace("]", "")
                    .replaceAfterLast(";", "").replace(",", ";").apply {
                        taskParam.authorizedIDs = this
                    }
            }
            // These keys must match the ones built in getCloneOptions. An item with any other key
            // sets no flag.
            for (item in cloneList) {
                when (item.key) {
                    "IMPORTANCE" -> taskParam.isDuplicatePriority = item.isSelect
                    "TASK_CHILD" -> taskParam.isDuplicateTaskChild = item.isSelect
                    "ATTACHMENT" -> taskParam.isDuplicateAttachment = item.isSelect
                    "EXECUTOR" -> taskParam.isDuplicateExecutor = item.isSelect
                    "START_DATE" -> taskParam.isDuplicateStartDate = item.isSelect
                    "DESCRIPTION" -> taskParam.isDuplicateDescription = item.isSelect
                    "DEADLINE" -> taskParam.isDuplicateEndDate = item.isSelect
                    "COMBINATION" -> taskParam.isDuplicateCombination = item.isSelect
                }
            }
            // A task with no parent always sends isCreateNew false. For a subtask, turning the
            // switch on sends false and leaving it off sends true.
            if (taskDetailEntity?.parentID == null) {
                taskParam.isCreateNew = false
            } else {
                taskParam.isCreateNew = !swCreateYourOwnTask.isChecked
            }

            mPresenter.cloneTask(taskParam)
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * The dialog opens with the current assigner id. Its callback stores the picked value in
     * assigner and redraws the assigner row from the entity.
     */
    private fun selectAssigner() {
        try {
            val dgAssigner = AssignerDialog.newInstance(
                taskDetailEntity?.assignerID
            ) {
                taskDetailEntity?.assigner = it
                setUpViewAssigner()
            }
            dgAssigner.show(childFragmentManager)
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }


    /**
     * Fills the same shared row views (lnUnit, avImplementer, the name and job texts) that
     * setUpViewAssigner fills, but with the executor's fields. Whichever method runs last decides
     * what the row shows.
     */
    private fun setUpImplementer() {
        try {
            if (taskDetailEntity?.executorID == null) {
                lnUnitSelectedBound.visibility = View.GONE
                lnUnit.visibility = View.VISIBLE
            } else {
                lnUnitSelectedBound.visibility = View.VISIBLE
                lnUnit.visibility = View.GONE
                avImplementer.setTextAvatar(
                    taskDetailEntity?.executorName,
                    ContextCompat.getColor(mActivity, R.color.textGray)
                ).setAvatarFromId(taskDetailEntity?.executorID)
                tvImplementerName.text = taskDetailEntity?.executorName ?: ""
                // Example: position "Manager" with an empty unit gives "Manager - ", which becomes
                // "Manager". Both empty gives " - ", which becomes an empty string. Both present
                // keeps "Manager - Sales".
                val strJob =
                    "${taskDetailEntity?.executorPosition ?: ""} - ${taskDetailEntity?.executorOrganizationUnitName ?: ""}"
                tvImplementerJobPosition.text = strJob
                if (taskDetailEntity?.executorPosition.isNullOrEmpty() || taskDetailEntity?.executorOrganizationUnitName.isNullOrEmpty()
                ) {
                    tvImplementerJobPosition.text = strJob.replace(" - ", "")
                }
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    private fun setUpViewAssigner() {
        try {
            // With no assigner id the empty picker row shows. Otherwise the selected-person row
            // shows the assigner's avatar, name and job line.
            if (taskDetailEntity?.assignerID == null) {
                lnUnitSelectedBound.visibility = View.GONE
                lnUnit.visibility = View.VISIBLE
            } else {
                lnUnitSelectedBound.visibility = View.VISIBLE
                lnUnit.visibility = View.GONE
                avImplementer.setTextAvatar(
                    taskDetailEntity?.assignerName,
                    ContextCompat.getColor(mActivity, R.color.textGray)
                ).setAvatarFromId(taskDetailEntity?.assignerID)
                tvImplementerName.text = taskDetailEntity?.assignerName ?: ""
                // The job line uses the same trimming rule as the executor row. If either part is
                // null or empty, the " - " separator is removed.
                val strJob =
                    "${taskDetailEntity?.assignerPosition ?: ""} - ${taskDetailEntity?.assignerDepartment ?: ""}"
                tvImplementerJobPosition.text = strJob
                if (taskDetailEntity?.assignerPosition.isNullOrEmpty() || taskDetailEntity?.assignerDepartment.isNullOrEmpty()
                ) {
                    tvImplementerJobPosition.text = strJob.replace(" - ", "")
                }
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Order matters here. The task must be parsed first. The assigner fields must be overwritten
     * before setUpViewAssigner draws them, and cloneList must be set before initRecyclerview binds
     * it. Any exception stops the remaining steps and goes to GovCommon.handleException.
     */
    override fun initView(view: View) {
        try {
            setHideKeyBroadWhenTouchOutSiteEditText(true)
            getDataBundle()
            // The copy gets a default name, the source name followed by " [Copy]". The user can
            // edit it, and processAccept reads the edited text.
            edtTaskName.setText("${taskDetailEntity?.taskName} [Copy]")

            cloneList = getCloneOptions()
            tvTitleExecutor.text = "${getString(R.string.assigner)}:"
            // The logged-in user replaces the source task's assigner by default. These values
            // become the duplicateAssigner fields on confirm.
            taskDetailEntity?.assignerID = userLogin.userID
            taskDetailEntity?.assignerName = userLogin.fullName
            taskDetailEntity?.assignerDepartment = userLogin.organizationUnitName
            taskDetailEntity?.assignerPosition = userLogin.jobPositionName
            UIBusiness.checkAssigner(
                flUnit,
                taskDetailEntity?.assignerID,
                taskDetailEntity?.executorID, false
            )
            ivRight.visibility = View.VISIBLE

            initRecyclerview()
            setUpViewAssigner()
            initListener()
            // The create-your-own switch is only offered for subtasks. This matches processAccept,
            // which ignores the switch when parentID is null.
            if (taskDetailEntity?.parentID == null) {
                rlCreateYourOwnTask.visibility = View.GONE
            }

        } catch (e: Exception) {
            GovCommon.handleException(e)
        }

    }

    override fun onClick(tag: View?) {
        try {
            when (tag?.id) {
                // Back and Cancel both leave the screen without calling the presenter.
                R.id.rlBack -> {
                    onBackPressed()
                }
                R.id.flUnit -> {
                    selectAssigner()
                }
                R.id.tvCancel -> {
                    onBackPressed()
                }
                R.id.tvConfirm -> {
                    processAccept()
                }
                R.id.rlCreateYourOwnTask -> {
                    // Tapping anywhere on the row flips the switch, so the whole row works as the
                    // toggle.
                    swCreateYourOwnTask.isChecked = !swCreateYourOwnTask.isChecked
                }

            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Called with the presenter's error text. The screen stays open, so the user can change the
     * choices and confirm again.
     */
    override fun onFail(error: String?) {
        try {
            showToastError(error)
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * A null result sends no event but still leaves the screen.
     */
    override fun onSuccessCloneTaskParam(taskEntity: TaskDetailEntity?) {
        try {
            taskEntity?.let { EventBus.getDefault().post(OnCloneTaskEvent(it)) }
            onBackPressed()
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    companion object {
        const val KEY_TASK = "KEY_TASK"

        /**
         * getDataBundle reads this JSON back under the same key. A null entity is written as the
         * JSON text "null", which parses back to null and leads to the error-and-finish path.
         */
        fun newBundle(
            taskEntity: TaskDetailEntity?,
        ): Bundle {
            return bundleOf(
                KEY_TASK to Gson().toJson(taskEntity)
            )
        }
    }

}
