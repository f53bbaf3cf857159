/*
 * Shows one calendar entry passed in through the fragment arguments: its title, an attachment icon
 * picked from the file extension, and back, preview and "more" buttons. Preview opens a copy of
 * the attachment already saved under the app's root directory, named by attachment id plus
 * extension, and otherwise hands the download to TaskModel. The "more" menu offers download, edit
 * and delete. An edit replaces the held entity, redraws the screen and posts EventReloadCalendar.
 * A delete is confirmed first, runs through the presenter, and on success posts the same event and
 * closes the activity.
 */
package vn.cyretro.taskgov.ui.main.calendar

import android.os.Bundle
import android.view.View

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf

import java.io.File

import org.greenrobot.eventbus.EventBus

import vn.cyretro.taskgov.R
import vn.cyretro.taskgov.base.activitites.AloneFragmentActivity
import vn.cyretro.taskgov.base.fragment.BaseFragment
import vn.cyretro.taskgov.customview.dialog.DialogMessage
import vn.cyretro.taskgov.entity.calendar.BossEntity
import vn.cyretro.taskgov.entity.calendar.CalendarEntity
import vn.cyretro.taskgov.entity.files.FileModel
import vn.cyretro.taskgov.entity.task.SaveFileObject
import vn.cyretro.taskgov.entity.task.TaskModel
import vn.cyretro.taskgov.events.EventReloadCalendar
import vn.cyretro.taskgov.service.ServiceRetrofit
import vn.cyretro.taskgov.ui.main.calendar.dialog.ActionEnum
import vn.cyretro.taskgov.ui.main.calendar.dialog.DialogCalendarAction
import vn.cyretro.taskgov.utils.GovCommon

class CalendarDetailFragment : BaseFragment<ICalendarContract.ICalendarPresenter>(),
    ICalendarContract.ICalendarView {

    companion object {
        const val ENTITY = "ENTITY"
        const val ADD_PERMISSION = "ADD_PERMISSION"
        /**
         * Builds the arguments that initView reads back under the same two keys; the entity is
         * read with getSerializable.
         */
        fun newBundle(entity: CalendarEntity, hasAddPermission: Boolean): Bundle {
            return bundleOf(
                ENTITY to entity, ADD_PERMISSION to hasAddPermission
            )
        }
    }

    /**
     * Filled in initView and used by downloadFile as the folder for saved attachments; null until
     * then.
     */
    private var dirPath: String? = null
    /**
     * Assigned in initView from the arguments; displayFileType, downloadFile and the menu actions
     * all read it, so they must run only after that assignment.
     */
    lateinit var calendarEntity: CalendarEntity
    private var isHasAddPermission = false

    override fun getLayoutId(): Int {
        return R.layout.fragment_calendar_detail
    }

    override fun initView(view: View) {
        // Every setup step shares one try block, so a failure at any step, such as a host activity
        // that is not AloneFragmentActivity, skips all the steps after it.
        try {
            (mActivity as AloneFragmentActivity).setStatusBarColor(
                ContextCompat.getColor(
                    mActivity,
                    R.color.black
                )
            )
            dirPath = GovCommon.getRootDirPath(mActivity)
            // Listeners are attached before calendarEntity is assigned; this is fine because the
            // handlers read it only when clicked.
            initListener()
            // Missing arguments make this cast throw; the catch below then runs, and the title and
            // icon are never shown.
            calendarEntity = arguments?.getSerializable(ENTITY) as CalendarEntity
            isHasAddPermission = arguments?.getBoolean(ADD_PERMISSION, false) ?: false
            displayFileType()
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * hiển thị loại file

     */
    private fun displayFileType() {
        try {
            requireView().findViewById<AppCompatTextView>(R.id.tvTitle).text =
                calendarEntity.scheduleName
            // Lowercased so that names such as "Plan.DOCX" match. A null name becomes empty, and
            // any name that is not a doc or xls file, for example "report.pdf" or "", gets the pdf
            // icon.
            val attachmentName = (calendarEntity.attachmentName ?: "").lowercase()
            if ((attachmentName.contains(".doc") || attachmentName.contains(".docx"))) {
                requireView().findViewById<AppCompatImageView>(R.id.ivFile).setImageResource(R.drawable.ic_attachment_doc)
            } else if (attachmentName.contains(".xls") || attachmentName.contains(".xlsx")) {
                requireView().findViewById<AppCompatImageView>(R.id.ivFile).setImageResource(R.drawable.ic_attachment_exel)
            } else {
                // file pdf
                requireView().findViewById<AppCompatImageView>(R.id.ivFile).setImageResource(R.drawable.ic_attachment_pdf)
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }


    /**
     * View trước tệp tin
     *
     */
    private fun downloadFile() {
        try {
            val fileFileModel = FileModel()
            fileFileModel.fileId = calendarEntity.attachmentID
            // Takes the text from the last dot on, so "plan.v2.xlsx" gives ".xlsx". A name with no
            // dot gives lastIndexOf -1, substring throws, and the outer catch ends the call.
            val fileType = (calendarEntity.attachmentName ?: "").substring((calendarEntity.attachmentName ?: "").lastIndexOf("."))

            val saveFileObject = SaveFileObject()
            saveFileObject.fileID = fileFileModel.fileId
            saveFileObject.fileType = fileType
            fileFileModel.saveFileObject = saveFileObject
            // For example, dirPath "/root" and id "42" with ".xlsx" give "/root/42.xlsx"; a null
            // id adds nothing to the name.
            val fileName = "$dirPath/${fileFileModel.fileId ?: ""}${fileFileModel.saveFileObject?.fileType ?: ""}"
            val file = File(fileName)

            // A file saved at that path opens at once; otherwise the attachment is fetched with
            // this fragment passed to TaskModel.
            if (GovCommon.isFileExist(file)) {
                val intent = GovCommon.getIntentViewFile(mActivity, file)
                // startActivity throws when no installed app handles the view intent, so that case
                // shows a toast instead of reaching the general handler.
                try {
                    startActivity(intent)
                } catch (e: Exception) {
                    showToastError(getString(R.string.no_app_view))
                }
            } else {
                val service = ServiceRetrofit.newInstance()
                val taskModel = TaskModel(service)
                taskModel.downloadFile(mActivity, this, fileFileModel)
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Closes the loading dialog opened before mPresenter.deleteCalendar. Only a successful result
     * posts the reload event and closes the screen; on failure the user stays here.
     */
    override fun successDeleteCalendar(isSuccess: Boolean) {
        try {
            hideDialogLoading()
            if (isSuccess) {
                EventBus.getDefault().post(
                    EventReloadCalendar()
                )
                mActivity.finish()
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Opens the action dialog, passing it the add permission read from the arguments, and runs the
     * chosen action in its consumer.
     */
    private val moreListener = View.OnClickListener {
        try {
            GovCommon.disableView(it)
            val dialogAction =
                DialogCalendarAction.newInstance(isHasAddPermission).setConsumer { action ->
                    when (action) {
                        ActionEnum.DOWNLOAD -> {
                            downloadFile()
                        }
                        ActionEnum.EDIT -> {
                            // The consumer receives the edited entity, stores it in place of the
                            // current one, redraws the title and icon, and tells listeners to
                            // reload calendars.
                            val addCalendarFragment =
                                AddCalendarFragment(
                                    calendarEntity,
                                    null,
                                    consumer = {
                                        calendarEntity = it
                                        displayFileType()
                                        EventBus.getDefault().post(EventReloadCalendar())
                                    })
                            addCalendarFragment.show(
                                mActivity.supportFragmentManager
                            )
                        }
                        ActionEnum.DELETE -> {
                            val dialogMessage = DialogMessage.newInstance(
                                null,
                                getString(R.string.calendar_delete_confirm)
                            )
                            // The delete starts only after the user accepts; the loading dialog
                            // shown here is closed in successDeleteCalendar.
                            dialogMessage.onClickAccept = object :
                                DialogMessage.OnClickAccept {
                                override fun onClickAccept() {
                                    showDialogLoading()
                                    mPresenter.deleteCalendar(
                                        id = calendarEntity.scheduleID
                                    )
                                }
                            }
                            dialogMessage.show(
                                mActivity.supportFragmentManager
                            )
                        }
                        else -> {}
                    }
                }
            dialogAction.show(mActivity.supportFragmentManager)
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Closes the whole hosting activity, since this fragment is its only content.
     */
    private var backListener = View.OnClickListener {
        try {
            GovCommon.disableView(it)
            mActivity.finish()
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    private fun initListener() {
        try {
            requireView().findViewById<AppCompatImageView>(R.id.ivBack).setOnClickListener(backListener)
            requireView().findViewById<AppCompatImageView>(R.id.ivPreview).setOnClickListener {
                GovCommon.disableView(it)
                downloadFile()
            }
            requireView().findViewById<AppCompatImageView>(R.id.ivMore).setOnClickListener(moreListener)
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Builds the presenter with this view and the base class's compositeDisposable.
     */
    override fun getPresenter(): ICalendarContract.ICalendarPresenter {
        return CalendarPresenter(this, compositeDisposable)
    }

    /**
     * Required by ICalendarContract.ICalendarView; this screen does nothing with the leader list.
     */
    override fun getLeaderSuccess(listBoss: ArrayList<BossEntity>?) {}

    override fun onFailed() {}

}
