/*
 * Shows a bottom-sheet form that creates a schedule entry, or edits one when an existing entry is
 * passed in. The form collects a name, a location, a start and end time, a host, a list of
 * coordinators and one uploaded attachment. initView sets things up in this order: it creates the
 * presenter, fills the coordinator list, maps an edited entry onto the form, binds the host and
 * then attaches the listeners. Pressing save checks the fields, copies them into a CalendarEntity
 * and sends it through CalendarPresenter.addEditCalendar. The presenter reports back through
 * successAddEditCalendar, which passes the entry to the consumer, posts an EventAddEditCalendar
 * and closes the sheet.
 */
package vn.cyretro.taskgov.ui.main.calendar

import android.Manifest
import android.app.Activity.RESULT_OK
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.drakeet.multitype.MultiTypeAdapter
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken

import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.android.schedulers.AndroidSchedulers

import org.greenrobot.eventbus.EventBus

import java.util.Calendar

import vn.cyretro.taskgov.base.BaseBottomSheetDialogFragment
import vn.cyretro.taskgov.R
import vn.cyretro.taskgov.business.ServiceBusiness
import vn.cyretro.taskgov.customview.avatars.AvatarView
import vn.cyretro.taskgov.customview.calendar.ESelectDateType
import vn.cyretro.taskgov.customview.calendar.FormDateDialog
import vn.cyretro.taskgov.customview.calendar.RangeDateTimeEntity
import vn.cyretro.taskgov.customview.dialog.ChooseEmployeeDialog
import vn.cyretro.taskgov.customview.dialog.ChooseLeaderDialog
import vn.cyretro.taskgov.customview.dialog.WarningDialog
import vn.cyretro.taskgov.entity.calendar.BossEntity
import vn.cyretro.taskgov.entity.calendar.CalendarEntity
import vn.cyretro.taskgov.entity.files.EFileType
import vn.cyretro.taskgov.entity.files.FileModel
import vn.cyretro.taskgov.entity.member.EmployeeEntity
import vn.cyretro.taskgov.entity.member.Member
import vn.cyretro.taskgov.entity.task.TaskDetailEntity
import vn.cyretro.taskgov.entity.task.TaskModel
import vn.cyretro.taskgov.entity.task.param.SaveExecutorParam
import vn.cyretro.taskgov.events.EventAddEditCalendar
import vn.cyretro.taskgov.service.ServiceRetrofit
import vn.cyretro.taskgov.utils.DateTimeUtil
import vn.cyretro.taskgov.utils.FileUtility
import vn.cyretro.taskgov.utils.GovCommon
import vn.cyretro.taskgov.utils.StringUtility
import vn.cyretro.taskgov.utils.keyboard.KeyboardUtils
import vn.cyretro.taskgov.viewholder.task.CoordinatorViewHolder

/**
 * A non-null calendarEntity puts the form in edit mode, and that same object is changed in place
 * on save. A non-null leader fixes the host in advance. The save button shows only when
 * hasPermission is exactly true, so null hides it too. consumer receives the saved entry once the
 * presenter reports success.
 */
class AddCalendarFragment(
    private val calendarEntity: CalendarEntity? = null,
    private val leader: BossEntity? = null,
    private val hasPermission: Boolean? = true,
    val consumer: (CalendarEntity) -> Unit = {}
) : BaseBottomSheetDialogFragment(),
    ICalendarContract.ICalendarView {
    // Guards onResume so the screen is logged once per fragment instance, however many times it
    // resumes.
    private var isLogFirebaseScreen: Boolean = false
    // Set only after an upload succeeds in onActivityResult. Its fileId and fileName become the
    // entry's attachment on save.
    private var file: FileModel? = null
    // The same list object is the adapter's items. setUpCoordinator refills it in place rather
    // than replacing it.
    private val itemsCoordinator = ArrayList<EmployeeEntity>()
    private var adapterCoordinator = MultiTypeAdapter()
    // Both stay null in add mode until the user picks a time, and validateData rejects a null
    // value. In edit mode initView sets both to the current time before mapDataEdit overwrites
    // them.
    var from: Calendar? = null
    var to: Calendar? = null
    // Assigned first thing in initView. Its taskDetail holds the chosen host, while mTaskItem
    // holds the coordinators.
    lateinit var mPresenter: CalendarPresenter
    // Holds only the coordinator selection and the combination string built from it. The host is
    // kept on mPresenter.taskDetail instead.
    private var mTaskItem: TaskDetailEntity = TaskDetailEntity().createDefaultTask()

    private val saveListener = View.OnClickListener {
        try {
            GovCommon.disableView(it)
            // The editing branch depends on the constructor argument alone. Whatever the form
            // shows, a passed-in entry is always updated and never duplicated.
            if (this.validateData()) {
                if (calendarEntity != null)
                    this.processEditCalendar()
                else
                    this.processAddCalendar()
            }
        } catch (ex: Exception) {
            GovCommon.handleException(ex)
        }
    }

    private val chooseOrgListener = View.OnClickListener {
        try {
            GovCommon.disableView(it)
            this.selectCoordinator()
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    private val selectHostListener = View.OnClickListener {
        try {
            GovCommon.disableView(it)
            this.selectImplementer()
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    private val textChangeListener = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            try {
                this@AddCalendarFragment.checkEnableSave()
            } catch (ex: Exception) {
                GovCommon.handleException(ex)
            }
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }
    }

    private val locationWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {

        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // The visibility checks run the expand or collapse animation only on the change
            // between empty and non-empty text, not on every keystroke.
            if (s.toString().isNotEmpty()) {
                if (this@AddCalendarFragment.requireView().findViewById<TextView>(R.id.tvTitleLocation).visibility == View.GONE) {
                    GovCommon.animationExpand(
                        this@AddCalendarFragment.requireView()
                            .findViewById<TextView>(R.id.tvTitleLocation)
                    )
                }
            } else {
                if (this@AddCalendarFragment.requireView()
                        .findViewById<TextView>(R.id.tvTitleLocation).visibility == View.VISIBLE
                ) {
                    GovCommon.animationCollapse(
                        this@AddCalendarFragment.requireView()
                            .findViewById<TextView>(R.id.tvTitleLocation)
                    )
                }
            }
        }
    }

    private val fromDateListener = View.OnClickListener {
        try {
            GovCommon.disableView(it)
            // The hour and minute are read back from the current value, so the dialog opens on it.
            // For example, 14:05 gives hourofday 14 and minute 5. When from is still null, both
            // stay null.
            val hourofday = DateTimeUtil.convertDateToString(from?.time, "HH")?.toInt()
            val minute = DateTimeUtil.convertDateToString(from?.time, "mm")?.toInt()
            val rangeDateTimeEntity =
                RangeDateTimeEntity(
                    null,
                    from,
                    null,
                    null,
                    hourofday,
                    minute,
                    false
                )


            // The dialog returns its pick in endDate, with the time given separately in endHour
            // and endMinutes. Those are folded into endDate, so endHour 9 and endMinutes 30 make
            // it 09:30. A null result falls back to the current time.
            FormDateDialog().setCurrentTimeSelected(rangeDateTimeEntity)
                .setSelectDateType(ESelectDateType.CALENDAR_DATE).setConsumer { calendarDate, type ->
                    if (calendarDate?.endHour != null)
                        calendarDate.endDate?.set(Calendar.HOUR_OF_DAY, calendarDate.endHour ?: 0)
                    if (calendarDate?.endMinutes != null)
                        calendarDate.endDate?.set(Calendar.MINUTE, calendarDate.endMinutes ?: 0)
                    from = calendarDate?.endDate ?: Calendar.getInstance()
                    requireView().findViewById<AppCompatTextView>(R.id.tvFrom).text =
                        DateTimeUtil.convertDateToString(from?.time, "dd/MM/yyyy HH:mm")
                    // The caption above the field is shown once a value exists.
                    requireView().findViewById<TextView>(R.id.tvTitleStart).visibility =
                        View.VISIBLE
                }.show(fragmentManager!!)
        } catch (ex: Exception) {
            GovCommon.handleException(ex)
        }
    }

    private val toDateListener = View.OnClickListener {
        try {
            GovCommon.disableView(it)
            val hourofday = DateTimeUtil.convertDateToString(to?.time, "HH")?.toInt()
            val minute = DateTimeUtil.convertDateToString(to?.time, "mm")?.toInt()

            // Same flow as the start picker, but it writes to, tvTo and tvTitleEnd. The last
            // constructor argument is true here instead of false.
            val rangeDateTimeEntity =
                RangeDateTimeEntity(
                    null,
                    to,
                    null,
                    null,
                    hourofday,
                    minute,
                    true
                )


            FormDateDialog().setCurrentTimeSelected(rangeDateTimeEntity)
                .setSelectDateType(ESelectDateType.CALENDAR_DATE)
                .setConsumer { calendarDate, type ->
                    if (calendarDate?.endHour != null)
                        calendarDate.endDate?.set(Calendar.HOUR_OF_DAY, calendarDate.endHour ?: 0)
                    if (calendarDate?.endMinutes != null)
                        calendarDate.endDate?.set(Calendar.MINUTE, calendarDate.endMinutes ?: 0)
                    to = calendarDate?.endDate ?: Calendar.getInstance()
                    requireView().findViewById<AppCompatTextView>(R.id.tvTo).text =
                        DateTimeUtil.convertDateToString(to?.time, "dd/MM/yyyy HH:mm")
                    requireView().findViewById<TextView>(R.id.tvTitleEnd).visibility = View.VISIBLE
                }.show(fragmentManager!!)

        } catch (ex: Exception) {
            GovCommon.handleException(ex)
        }
    }


    /**
     * Sự kiện khi người dùng click vào nút thêm tệp tin
     */
    private val chooseFileListener = View.OnClickListener {
        try {

            // Two permission layers run here. The activity's requestPermissions runs the lambda,
            // and inside it RxPermissions.requestEachCombined emits a single result whose granted
            // is true only when both storage permissions are granted. The picker opens only in
            // that case.
            mActivity.requestPermissions(
                {
                    val rxPermission = RxPermissions(this)

                    rxPermission
                        .requestEachCombined(
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        )
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe { permission ->
                            if (permission.granted) {
                                val intent = createIntentChooseFile()
                                try {
                                    // Request code 100 is the value onActivityResult matches to
                                    // handle the picked document.
                                    startActivityForResult(
                                        Intent.createChooser(
                                            intent,
                                            "Choose File"
                                        ), 100
                                    )
                                } catch (exception: java.lang.Exception) {
                                    // A failure to launch the chooser is only printed, and the
                                    // user sees nothing.
                                    exception.printStackTrace()
                                }
                            }
                        }
                },
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )

        } catch (ex: Exception) {
            GovCommon.handleException(ex)
        }
    }

    /**
     * Sự kiện khi người dùng click vào nút đóng màn hình
     */
    private val closeListener = View.OnClickListener {
        GovCommon.disableView(it)
        dismissAllowingStateLoss()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_add_calendar
    }

    /**
     * Tạo intent mở popup chọn file cần dính kèm
     */
    fun createIntentChooseFile(): Intent {
        // ACTION_OPEN_DOCUMENT takes a single type, so the intent type is the wildcard and
        // EXTRA_MIME_TYPES narrows the picker to Word, Excel and PDF. CATEGORY_OPENABLE limits
        // results to URIs that can be opened as streams, which onActivityResult relies on when it
        // reads the content.
        val mimeTypes = arrayOf(
            "application/msword",
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document",  // DOC & DOCX
            "application/vnd.ms-excel",
            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",  // XLS & XLSX
            "application/pdf"
        )

        val chooseFileIntent = Intent(Intent.ACTION_OPEN_DOCUMENT)
        chooseFileIntent.type = "*/*"
        chooseFileIntent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)
        chooseFileIntent.addCategory(Intent.CATEGORY_OPENABLE)

        return chooseFileIntent
    }


    /**
     * Khởi tạo sự kiện
     */
    private fun initListener() {
        try {
            // Listeners are attached only after mapDataEdit has filled the fields in initView, so
            // the edit-mode setText calls trigger neither watcher.
            requireView().findViewById<EditText>(R.id.edtName).addTextChangedListener(textChangeListener)
            requireView().findViewById<EditText>(R.id.etLocationCalendar)
                .addTextChangedListener(locationWatcher)
            requireView().findViewById<AppCompatImageView>(R.id.ivClose).setOnClickListener(closeListener)
            requireView().findViewById<RelativeLayout>(R.id.rlFromDate)
                .setOnClickListener(fromDateListener)
            requireView().findViewById<RelativeLayout>(R.id.rlToDate).setOnClickListener(toDateListener)
            requireView().findViewById<AppCompatTextView>(R.id.tvChooseFile)
                .setOnClickListener(chooseFileListener)
            // Both file controls share one listener, and picking again replaces the current
            // attachment.
            requireView().findViewById<AppCompatTextView>(R.id.tvChooseFileAgain)
                .setOnClickListener(chooseFileListener)
            requireView().findViewById<TextView>(R.id.tvSave).setOnClickListener(saveListener)
            // The placeholder row and the add icon both open the coordinator chooser. The two host
            // views below likewise share the host chooser.
            requireView().findViewById<LinearLayout>(R.id.lnCoordinator).setOnClickListener(chooseOrgListener)
            requireView().findViewById<AppCompatImageView>(R.id.ivAddCoordinator)
                .setOnClickListener(chooseOrgListener)
            requireView().findViewById<RelativeLayout>(R.id.rlInfoUserCalendar)
                .setOnClickListener(selectHostListener)
            requireView().findViewById<LinearLayout>(R.id.lnSelectedHost).setOnClickListener(selectHostListener)
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    // Covers three cases. A given leader becomes the host and replaces presenter.taskDetail with a
    // fresh entity. An edited entry with a saved userID copies that host onto the existing
    // taskDetail and redraws it through setUpImplementer. Otherwise the empty host picker is
    // shown.
    private fun bindInfoLeaderSelected() {
        if (leader != null) {
            requireView().findViewById<LinearLayout>(R.id.lnInfoUserCalendar).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.lnSelectedHost).visibility = View.GONE
            requireView().findViewById<AvatarView>(R.id.ivAvatarIntent).setTextAvatar(
                leader.userID,
                GovCommon.getUserAvatarColor(Member(userID = leader.userID), mActivity)
            ).setAvatarFromId(leader.userID)

            // Position text works like this: job title "Director" and unit "Finance" give
            // "Director - Finance". A unit alone shows the unit. Any other case shows the job
            // title as it is, which may be empty or null.
            var tvPosition = leader.jobTitleName
            val departmentName = leader.organizationUnitName
            if (!tvPosition.isNullOrEmpty() && !departmentName.isNullOrEmpty()) {
                tvPosition += " - $departmentName"
                requireView().findViewById<AppCompatTextView>(R.id.tvPosition).text =
                    tvPosition
            } else if (!departmentName.isNullOrEmpty())
                requireView().findViewById<AppCompatTextView>(R.id.tvPosition).text =
                    departmentName
            else
                requireView().findViewById<AppCompatTextView>(R.id.tvPosition).text =
                    tvPosition

            requireView().findViewById<AppCompatTextView>(R.id.tvName).text = leader.fullName
            val taskEntity = TaskDetailEntity()
            taskEntity.executorID = leader.userID
            taskEntity.executorName = leader.fullName
            taskEntity.executorOrganizationUnitName =  leader.organizationUnitName
            taskEntity.executorPosition = leader.jobTitleName
            taskEntity.executorDepartment = leader.organizationUnitName
            // Executor fields are filled here, so validateData and processAddCalendar see a host
            // even before any dialog pick.
            mPresenter.taskDetail = taskEntity
        } else if (calendarEntity?.userID != null) {
            // Safe calls rely on initView having already set taskDetail to a new TaskDetailEntity.
            mPresenter.taskDetail?.executorID = calendarEntity.userID
            mPresenter.taskDetail?.executorName = calendarEntity.fullName
            mPresenter.taskDetail?.executorPosition = calendarEntity.jobTitleName
            mPresenter.taskDetail?.executorOrganizationUnitName = calendarEntity.organizationUnitName
            setUpImplementer()
        } else {
            requireView().findViewById<LinearLayout>(R.id.lnInfoUserCalendar).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.lnSelectedHost).visibility = View.VISIBLE
        }
    }
    private fun checkEnableSave() {
        try {
            // A name is the only field that enables saving. The other fields are checked only when
            // save is pressed.
            if (StringUtility.isNullOrEmpty(requireView().findViewById<EditText>(R.id.edtName).text.toString())) {
                requireView().findViewById<TextView>(R.id.tvSave).isEnabled = false
                // A disabled save button is also drawn at half opacity.
                requireView().findViewById<TextView>(R.id.tvSave).alpha = 0.5f
            } else {
                requireView().findViewById<TextView>(R.id.tvSave).isEnabled = true
                requireView().findViewById<TextView>(R.id.tvSave).alpha = 1f
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    // Must run before mapDataEdit, because setUpCoordinator notifies this adapter when an edited
    // entry already has coordinators.
    private fun initRecyclerCoordinator() {
        try {
            requireView().findViewById<RecyclerView>(R.id.rvCoordinator).layoutManager =
                LinearLayoutManager(
                    context,
                    RecyclerView.HORIZONTAL,
                    false
                )
            adapterCoordinator.register(
                EmployeeEntity::class.java,
                CoordinatorViewHolder(
                    context!!,
                ) {
                    // Tapping any coordinator chip reopens the chooser with the full current
                    // selection.
                    selectCoordinator()
                }

            )
            adapterCoordinator.items = itemsCoordinator
            requireView().findViewById<RecyclerView>(R.id.rvCoordinator).adapter = adapterCoordinator

        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    override fun hideDialogLoading() {
        mActivity.hideDialogLoading()
    }

    override fun initView(rootView: View) {
        // taskDetail starts as an empty entity so the later safe-call writes in
        // bindInfoLeaderSelected and selectImplementer have a target.
        mPresenter = CalendarPresenter(this, compositeDisposable).apply {
            taskDetail = TaskDetailEntity()
        }
        initRecyclerCoordinator()
        requireView().findViewById<TextView>(R.id.tvSave).visibility =
            if (hasPermission == true) View.VISIBLE else View.GONE
        if (calendarEntity != null) {
            // mapDataEdit sets these through safe calls, so without these instances the saved
            // times would be silently dropped.
            from = Calendar.getInstance()
            to = Calendar.getInstance()
            mapDataEdit()
            requireView().findViewById<TextView>(R.id.tvTitle)
                .text = getString(R.string.calendar_edit_title)
        } else {
            requireView().findViewById<TextView>(R.id.tvTitle)
                .text = getString(R.string.calendar_add_title)
            checkEnableSave()
            // The keyboard opens after a 300 ms delay, giving the sheet time to show. If the view
            // is gone by then, the lambda simply returns.
            Handler(Looper.getMainLooper()).postDelayed({
                val editText = view?.findViewById<EditText>(R.id.edtName) ?: return@postDelayed
                KeyboardUtils.showKeyboardWithEditText(editText)
            }, 300)
        }
        // Bind view selected leader
        bindInfoLeaderSelected()
        initListener()

    }

    // Shows the uploaded file's name and swaps the first "choose file" control for the "choose
    // again" one.
    private fun displayFileInfo() {
        requireView().findViewById<TextView>(R.id.tvFileName).text = file?.fileName
        requireView().findViewById<TextView>(R.id.tvFileName).visibility = View.VISIBLE
        requireView().findViewById<AppCompatTextView>(R.id.tvChooseFile).visibility = View.GONE
        requireView().findViewById<AppCompatTextView>(R.id.tvChooseFileAgain).visibility = View.VISIBLE
    }

    private fun mapDataEdit() {
        try {
            calendarEntity?.run {
                if (calendarEntity.scheduleName?.isNotEmpty() == true)
                    requireView().findViewById<EditText>(R.id.edtName).setText(calendarEntity.scheduleName)
                // The location caption is set by hand here because locationWatcher is not attached
                // yet.
                if (calendarEntity.address?.isNotEmpty() == true) {
                    requireView().findViewById<TextView>(R.id.tvTitleLocation).visibility =
                        View.VISIBLE
                } else
                    requireView().findViewById<TextView>(R.id.tvTitleLocation).visibility =
                        View.GONE
                requireView().findViewById<EditText>(R.id.etLocationCalendar).setText(calendarEntity.address)
                // Only the timestamps are replaced, so from and to keep the Calendar instances
                // created in initView.
                from?.timeInMillis =
                    DateTimeUtil.getDateFromString(calendarEntity.fromDate).millis
                to?.timeInMillis = DateTimeUtil.getDateFromString(calendarEntity.toDate).millis
                if (from != null) {
                    requireView().findViewById<TextView>(R.id.tvTitleStart).visibility =
                        View.VISIBLE
                } else
                    requireView().findViewById<TextView>(R.id.tvTitleStart).visibility =
                        View.GONE

                if (to != null) {
                    requireView().findViewById<TextView>(R.id.tvTitleEnd).visibility =
                        View.VISIBLE
                } else
                    requireView().findViewById<TextView>(R.id.tvTitleEnd).visibility =
                        View.GONE
                requireView().findViewById<AppCompatTextView>(R.id.tvFrom).text =
                    DateTimeUtil.convertDateToString(from?.time, "dd/MM/yyyy HH:mm")

                requireView().findViewById<AppCompatTextView>(R.id.tvTo).text =
                    DateTimeUtil.convertDateToString(to?.time, "dd/MM/yyyy HH:mm")

                // combination holds a JSON array of EmployeeEntity. Malformed JSON is ignored and
                // leaves listOrg null, so no coordinators are shown.
                var listOrg: ArrayList<EmployeeEntity>? = null

                calendarEntity.combination?.let {
                    if (it.isNotEmpty()) {
                        try {
                            listOrg = GsonBuilder().enableComplexMapKeySerialization().create()
                                .fromJson(
                                    it,
                                    object : TypeToken<ArrayList<EmployeeEntity>>() {}.type
                                )
                        } catch (e: Exception) {
                        }
                    }
                }
                // Only a non-empty parsed list replaces the default coordinators. An empty array
                // "[]" leaves the form showing the placeholder row.
                if (listOrg?.isNotEmpty() == true) {
                    mTaskItem.listCoordinator = listOrg!!
                    setUpCoordinator()
                }

            }
        } catch (e: java.lang.Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Phương thức thêm mới lịch trình công việc
     */
    private fun processAddCalendar() {
        try {
            val user = GovCommon.cacheUser
            val calendarEntity = CalendarEntity()
            calendarEntity.scheduleName = requireView().findViewById<EditText>(R.id.edtName).text.toString()
            // Dates go to the server as full timestamps with milliseconds and a zone offset, while
            // the form shows them as dd/MM/yyyy HH:mm.
            calendarEntity.fromDate =
                DateTimeUtil.convertDateToString(from?.time, "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ")
            calendarEntity.toDate = DateTimeUtil.convertDateToString(to?.time, "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ")
            calendarEntity.address =
                requireView().findViewById<EditText>(R.id.etLocationCalendar).text.toString().trim()
            // "[]" is sent when no coordinator was ever chosen.
            calendarEntity.combination = (mTaskItem.combination ?: "[]")
            calendarEntity.createdUserID = user.userID
            calendarEntity.attachmentID = file?.fileId
            calendarEntity.attachmentName = file?.fileName
            // A host picked in the dialog takes priority. The leader passed to the constructor is
            // the fallback, and validateData has already ensured one of the two exists.
            if (mPresenter.taskDetail?.executor != null) {
                calendarEntity.userID = mPresenter.taskDetail?.executor?.userID
                calendarEntity.fullName = mPresenter.taskDetail?.executor?.fullName
                calendarEntity.organizationUnitID = mPresenter.taskDetail?.executor?.organizationUnitID
                calendarEntity.organizationUnitName = mPresenter.taskDetail?.executor?.organizationUnitName
                calendarEntity.jobTitleName = mPresenter.taskDetail?.executor?.jobTitleName
            } else {
                calendarEntity.userID = leader?.userID
                calendarEntity.fullName = leader?.fullName
                calendarEntity.organizationUnitID = leader?.organizationUnitID
                calendarEntity.organizationUnitName = leader?.organizationUnitName
                calendarEntity.jobTitleName = leader?.jobTitleName
            }
            // 1 = add
            calendarEntity.state = 1
            // The loading dialog opened here is closed in successAddEditCalendar. onFailed is left
            // empty.
            showDialogLoading()
            mPresenter.addEditCalendar(calendarEntity)
        } catch (e: java.lang.Exception) {
            GovCommon.handleException(e)
        }
    }


    override fun showDialogLoading() {
        mActivity.showDialogLoading()
    }

    override fun onFailed() {

    }

    override fun getLeaderSuccess(lstBoss: ArrayList<BossEntity>?) {

    }

    override fun showToastError(error: String?) {
        // A null message is shown as an empty toast rather than skipped.
        GovCommon.showToastError(mActivity, error ?: "", 0)
    }

    /**
     * Hàm chỉnh sửa lịch trình
     */
    private fun processEditCalendar() {
        try {
            // The passed-in entity is changed directly, so the caller's object holds the new
            // values even before the server replies.
            calendarEntity?.scheduleName = requireView().findViewById<EditText>(R.id.edtName).text.toString()
            calendarEntity?.fromDate =
                DateTimeUtil.convertDateToString(from?.time, "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ")
            calendarEntity?.toDate = DateTimeUtil.convertDateToString(to?.time, "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ")
            calendarEntity?.address = requireView().findViewById<EditText>(R.id.etLocationCalendar).text.toString().trim()
            // 2 = update
            calendarEntity?.state = 2
            // A file picked now replaces the saved one; otherwise the saved one stays.
            file?.let {
                calendarEntity?.attachmentID = it.fileId
                calendarEntity?.attachmentName = it.fileName
            }
            // Host fields come from taskDetail, which bindInfoLeaderSelected or selectImplementer
            // filled. executorID and executorName are read directly, while the unit and job title
            // go through the executor getter.
            calendarEntity?.userID = mPresenter.taskDetail?.executorID
            calendarEntity?.fullName = mPresenter.taskDetail?.executorName
            calendarEntity?.organizationUnitName = mPresenter.taskDetail?.executor?.organizationUnitName
            calendarEntity?.organizationUnitID = mPresenter.taskDetail?.executor?.organizationUnitID
            calendarEntity?.jobTitleName = mPresenter.taskDetail?.executor?.jobTitleName
            // A null or empty combination leaves the entry's saved coordinator value unchanged.
            if (mTaskItem.combination != null && !mTaskItem.combination.isNullOrEmpty())
                calendarEntity?.combination = mTaskItem.combination

            if (calendarEntity != null) {
                showDialogLoading()
                mPresenter.addEditCalendar(calendarEntity)
            }
        } catch (e: java.lang.Exception) {
            GovCommon.handleException(e)
        }
    }


    // The chooser opens with the current coordinators preselected. An empty or null pick clears
    // the list, while a non-null pick replaces it. Either way setCoordinator is called with true
    // and the list is redrawn.
    private fun selectCoordinator() {
        try {
            val dialog = ChooseEmployeeDialog(
                false,
                true, mTaskItem.listCoordinator
            ) {
                if (!it.isNullOrEmpty()) {
                    mTaskItem.setCoordinator(it, true)
                    setUpCoordinator()
                } else {
                    mTaskItem.setCoordinator(ArrayList(), true)
                    setUpCoordinator()
                }
            }
            dialog.taskDetailEntity = mTaskItem
            dialog.callBackSelectGroup = setCallBackSelectGroup@{
                // The group callback accepts a selection only if every item has a userID.
                // Otherwise it warns with the unit names of all items. For units "A" and "B", the
                // list text "[A, B]" loses its brackets and becomes "A, B", with any ";" turned
                // into ",".
                if (!it.all { item -> item.userID != null }) {
                    val listData = it.map { employeeEntity -> employeeEntity.organizationUnitName ?: "" }
                    WarningDialog.newInstance(null, this@AddCalendarFragment.getString(
                        R.string.description_warning,
                        listData.toString().replace("[", "").replace("]", "").replace(";", ",")
                    )).show(fragmentManager ?: return@setCallBackSelectGroup)
                } else {
                    if (!it.isNullOrEmpty()) {
                        mTaskItem.setCoordinator(it, true)
                        setUpCoordinator()
                    }
                }
            }
            dialog.show(childFragmentManager)
        } catch (e: java.lang.Exception) {
            GovCommon.handleException(e)
        }
    }

    private fun setUpCoordinator() {
        try {
            // An empty list shows the placeholder again. The old rows stay in itemsCoordinator but
            // their container is hidden.
            if (mTaskItem.listCoordinator.isEmpty()) {
                requireView().findViewById<LinearLayout>(R.id.lnCoordinatorSelectedBound).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.lnCoordinator).visibility = View.VISIBLE
            } else {
                requireView().findViewById<LinearLayout>(R.id.lnCoordinatorSelectedBound).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.lnCoordinator).visibility = View.GONE
                itemsCoordinator.clear()
                itemsCoordinator.addAll(mTaskItem.listCoordinator)
                adapterCoordinator.notifyDataSetChanged()
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }

    }

    private fun selectImplementer() {
        try {
            // The current host, if any, is preselected, and only the first item of the pick is
            // used.
            val listSelected = if (mPresenter.taskDetail?.executor != null) {
                arrayListOf(mPresenter.taskDetail?.executor!!)
            } else
                arrayListOf()
            val dialog = ChooseLeaderDialog(
                false, listSelected
            ) {
                if (!it.isNullOrEmpty()) {
                    mPresenter.taskDetail?.executor = it[0]
                    // saveExecutor is called with taskDetail's taskID and executorID as they stand
                    // after assigning the new executor, before the display is refreshed.
                    val saveParam =
                        SaveExecutorParam(
                            mPresenter.taskDetail?.taskID,
                            mPresenter.taskDetail?.executorID
                        )
                    ServiceBusiness.saveExecutor(saveParam)
                    setUpImplementer()
                }
            }
            dialog.taskDetailEntity = mPresenter.taskDetail
            dialog.show(childFragmentManager)
        } catch (e: java.lang.Exception) {
            GovCommon.handleException(e)
        }
    }

    // Redraws the host block from taskDetail's executor fields. A null executorID shows the empty
    // host picker instead.
    private fun setUpImplementer() {
        try {
            val executorID = mPresenter.taskDetail?.executorID
            if (executorID == null) {
                requireView().findViewById<LinearLayout>(R.id.lnInfoUserCalendar).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.lnSelectedHost).visibility = View.VISIBLE
            } else {
                requireView().findViewById<LinearLayout>(R.id.lnInfoUserCalendar).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.lnSelectedHost).visibility = View.GONE
                requireView().findViewById<AvatarView>(R.id.ivAvatarIntent).setTextAvatar(
                    mPresenter.taskDetail?.executorName,
                    ContextCompat.getColor(mActivity, R.color.textGray)
                ).setAvatarFromId(mPresenter.taskDetail?.executorID)
                requireView().findViewById<AppCompatTextView>(R.id.tvName).text =
                    mPresenter.taskDetail?.executorName ?: ""
                // The format always adds " - " between the two parts. When either part is missing
                // the separator is removed, so "Director" with no unit shows "Director" and two
                // blanks show an empty text. replace removes every " - ", including one inside a
                // name.
                var position = java.lang.String.format(
                    "%s - %s",
                    mPresenter.taskDetail?.executorPosition ?: "",
                    mPresenter.taskDetail?.executorOrganizationUnitName ?: ""
                )
                requireView().findViewById<AppCompatTextView>(R.id.tvPosition).text = position
                if (mPresenter.taskDetail?.executorPosition.isNullOrEmpty() || mPresenter.taskDetail?.executorOrganizationUnitName.isNullOrEmpty()) {
                    requireView().findViewById<AppCompatTextView>(R.id.tvPosition).text =
                        position.replace(" - ", "")
                }
            }
        } catch (e: java.lang.Exception) {
            GovCommon.handleException(e)
        }
    }

    // A null result leaves the sheet open with only the loading dialog hidden. In edit mode the
    // consumer and event receive the locally changed constructor entity instead of the returned
    // one. In add mode they receive the presenter's result.
    override fun successAddEditCalendar(calendarEntity: CalendarEntity?) {
        try {
            hideDialogLoading()
            calendarEntity?.let {
                if (this.calendarEntity != null) {
                    consumer(this.calendarEntity)
                    EventBus.getDefault().post(EventAddEditCalendar(this.calendarEntity))
                } else {
                    consumer(calendarEntity)
                    EventBus.getDefault().post(EventAddEditCalendar(calendarEntity))
                }
                dismissAllowingStateLoss()
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    private fun validateData(): Boolean {
        // A host is required: an executor chosen in the dialog, the edited entry's saved host
        // (its executorID makes the executor getter non-null), or a leader given to the constructor.
        if (mPresenter.taskDetail?.executor == null && leader == null) {
            showToastError(getString(R.string.error_validate_leader))
            return false
        }
        // Checks run in order and stop at the first failure, showing one toast. The start may
        // equal the end, because only a start strictly after the end is rejected.
        if (from == null) {
            showToastError(getString(R.string.error_validate_start_date))
            return false
        }
        if (to == null) {
            showToastError(getString(R.string.error_validate_end_date))
            return false
        }

        if (from?.after(to) == true) {
            showToastError(getString(R.string.error_from_date_more_than_to_date))
            return false
        }
        // Whitespace-only text passes this check, but it is trimmed when the entry is built.
        if (requireView().findViewById<EditText>(R.id.etLocationCalendar).text.isNullOrEmpty()) {
            showToastError(getString(R.string.error_validate_location))
            requireView().findViewById<EditText>(R.id.etLocationCalendar).requestFocus()
            return false
        }
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Canceled picks and results without data are ignored, so any earlier attachment stays.
        if (resultCode == RESULT_OK) {
            if (data != null) {
                val model = FileModel()
                when (requestCode) {
                    100 -> {
                        val file = try {
                            // The URI is turned into a File, and a read error here only leaves the
                            // file null without stopping the flow.
                            data.data?.let { FileUtility.getFile(context!!, it) }
                        } catch (e: Exception) {
                            GovCommon.handleException(e)
                            null
                        }
                        file?.let {
                            model.file = it
                            // A file that fails the size check stops everything with a toast, so
                            // no upload happens.
                            if (!GovCommon.isValidateFile(it)) {
                                showToastError(mActivity.resources.getString(R.string.invalid_file_size))
                                return
                            }
                        }
                        model.fileName =
                            data.data?.let { FileUtility.getFileName(it, context!!) }
                        val fileType = model.fileName
                        // Image detection uses the file name alone. For images the content is also
                        // decoded into a bitmap from the same URI.
                        if (FileUtility.isImageType(fileType ?: "")) {
                            model.fileType = EFileType.IMAGE.code
                            model.bitmapImage = context!!.contentResolver.openInputStream(
                                data.data!!
                            )?.use { BitmapFactory.decodeStream(it) }
                        } else
                            model.fileType = EFileType.FILE.code

                    }
                }
                // The upload runs only for a non-empty name that passes the name check. On success
                // it replaces file and refreshes the file row. On failure the previous attachment
                // is kept and an error toast is shown.
                if (model.fileName.isNullOrEmpty() == false) {
                    if (GovCommon.isValidateFile(model.fileName!!))
                        TaskModel(ServiceRetrofit.newInstance()).uploadFile(
                            this, arrayListOf(model)
                        ) {
                            hideDialogLoading()
                            if (it) {
                                this.file = model
                                displayFileInfo()
                            } else
                                showToastError(mActivity.resources.getString(R.string.ApplicationError))
                        }
                    else {
                        showToastError(mActivity.resources.getString(R.string.invalid_file))
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Logs the screen name and calls setFirebaseCurrentScreen on the first resume only.
        if (!isLogFirebaseScreen) {
            isLogFirebaseScreen = true
            Log.e("CurrentScreen", AddCalendarFragment::class.java.simpleName)
            GovCommon.setFirebaseCurrentScreen(mActivity, AddCalendarFragment::class.java)
        }
    }

}
