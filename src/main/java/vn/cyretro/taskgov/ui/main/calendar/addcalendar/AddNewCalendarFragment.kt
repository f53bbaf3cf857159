/*
 * Lets a user create a new calendar entry, or edit an existing one, for one or more bosses.
 * `newBundle` packs the boss, the add/edit flag, the admin flag and, when editing, the entry
 * itself as JSON. `initView` then reads these arguments and fills the form, asks the presenter for
 * the boss list, wires the listeners and checks the save button. The date dialog, the time dialog,
 * the content watcher and the recipient dialog each update shared fields (`mDateCalendar`, `from`,
 * `currentSelected`, `mListBossSelected`) and re-run `validateButtonSave`. Saving sends an
 * `AddEditCalendarParam` plus the selected bosses to the presenter, and success posts
 * `EventAddEditSuccess` and finishes the activity.
 */
package vn.cyretro.taskgov.ui.main.calendar.addcalendar

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.widget.Toast


import java.util.Calendar

import kotlinx.android.synthetic.main.fragment_add_new_calendar.*

import org.greenrobot.eventbus.EventBus

import vn.cyretro.taskgov.R
import vn.cyretro.taskgov.base.fragment.BaseFragment
import vn.cyretro.taskgov.customview.calendar.ESelectDateType
import vn.cyretro.taskgov.customview.calendar.FormDateDialog
import vn.cyretro.taskgov.customview.calendar.FormTimeDialog
import vn.cyretro.taskgov.customview.calendar.RangeDateTimeEntity
import vn.cyretro.taskgov.entity.calendar.AddEditCalendarParam
import vn.cyretro.taskgov.entity.calendar.BossEntity
import vn.cyretro.taskgov.entity.member.Member
import vn.cyretro.taskgov.entity.task.TaskDetailEntity
import vn.cyretro.taskgov.events.EventAddEditSuccess
import vn.cyretro.taskgov.ui.main.calendar.addcalendar.dialog.DialogChooseEmployee
import vn.cyretro.taskgov.ui.main.calendar.binder.child.ContentCalendarObject
import vn.cyretro.taskgov.utils.DateTimeUtil
import vn.cyretro.taskgov.utils.GovCommon
import vn.cyretro.taskgov.utils.GovCommon.getUserAvatarColor

class AddNewCalendarFragment : BaseFragment<IAddNewCalendar.IAddNewCalendarPresenter>(), IAddNewCalendar.IAddNewCalendarView {
    /**
     * Entry being edited, parsed from `INTENT_EDIT_CALENDAR` only in edit mode; its `scheduleID`
     * identifies the entry in the edit request.
     */
    private var mEditCalendarEntity: ContentCalendarObject? = null
    /**
     * Decides whether the date row and save button get listeners and whether the location and
     * content fields can be typed in.
     */
    private var mIsHashAdminPermission: Boolean = false
    /**
     * Boss passed in the arguments. While it is null, `validateButtonSave` keeps saving disabled.
     * Its `fullName` is sent as `FullName` whichever bosses are selected.
     */
    private var mBossEntity: BossEntity? = null
    /**
     * Chosen start date, converted to `startDate` on save. It is set from the edited entry's
     * `fromDate` or from the date dialog, and while it is null saving stays disabled.
     */
    private var mDateCalendar: Calendar? = null
    /**
     * Full boss list delivered to `getBossSuccess` and handed to the recipient dialog; it stays as
     * first set until that callback runs.
     */
    private var mListBoss: ArrayList<BossEntity>? = arrayListOf()
    /**
     * Bosses sent with the save request. It starts with `mBossEntity` and is replaced as a whole
     * by each recipient dialog result.
     */
    var mListBossSelected: ArrayList<BossEntity> = arrayListOf()
    private var mTaskItem = TaskDetailEntity().createDefaultTask()
    /**
     * Holds the chosen start hour and minute; `initView` creates it before `getObjectBossIntent`
     * so the edit-mode writes and the time dialog have an object to update.
     */
    private var currentSelected: RangeDateTimeEntity? = null
    private var mScreen = true // true: add, false: edit
    /**
     * Date handed to the date dialog as its initial `endDate`; it is updated from the edited entry
     * or the dialog's selection and falls back to the current time.
     */
    private var from: Calendar = Calendar.getInstance()

    companion object {

        const val INTENT_FROM_SCREEN = "INTENT_FROM_SCREEN"
        const val INTENT_OBJECT_BOSS = "INTENT_OBJECT_BOSS"
        const val INTENT_ADMIN_PERMISSION = "INTENT_ADMIN_PERMISSION"
        const val INTENT_EDIT_CALENDAR = "INTENT_EDIT_CALENDAR"

        // Both objects travel as JSON strings. A null `editCalendar` stores a null string, which
        // `getObjectBossIntent` skips through `?.let`, leaving `mEditCalendarEntity` null.
        fun newBundle(
            entity: BossEntity,
            screen: Boolean,
            mIsHashAdminPermission: Boolean,
            editCalendar: ContentCalendarObject? = null
        ): Bundle {
            val bundle = Bundle()
            bundle.putString(INTENT_OBJECT_BOSS, GovCommon.convertObjectToJson(entity))
            bundle.putBoolean(INTENT_FROM_SCREEN, screen)
            bundle.putBoolean(INTENT_ADMIN_PERMISSION, mIsHashAdminPermission)
            bundle.putString(INTENT_EDIT_CALENDAR,  if (editCalendar != null ) GovCommon.convertObjectToJson(editCalendar) else null)
            return bundle
        }
    }

    /**
     * hàm kiểm tra nội dung
     */
    private fun checkContentCalendar() {
        try {
            // Re-checks the save button on each change to the content text.
            edtContentEnter.addTextChangedListener(object : TextWatcher {
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    validateButtonSave()
                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun afterTextChanged(s: Editable?) {}
            })
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }

    }

    /**
     * hàm get list boss
     */
    private fun getListBoss() {
        try {
            // The result comes back through `getBossSuccess`, which stores it in `mListBoss` for
            // the recipient dialog.
            mPresenter.getBoss()
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun getObjectBossIntent() {
        try {
            // Without arguments nothing here runs, so `mBossEntity` stays null and saving stays
            // disabled.
            arguments?.let { bundle ->
                // Intent User
                mBossEntity = bundle.getString(INTENT_OBJECT_BOSS)?.let {
                    GovCommon.convertJsonToObject(it, BossEntity::class.java)
                }
                ivAvatarIntent.setTextAvatar(mBossEntity?.userID, getUserAvatarColor(Member(userID = mBossEntity?.userID), mActivity))
                    .setAvatarFromId(mBossEntity?.userID)
                tvPosition.text = "${mBossEntity?.jobTitleName} - ${mBossEntity?.organizationUnitName}"
                tvName.text = mBossEntity?.fullName
                mScreen = bundle.getBoolean(INTENT_FROM_SCREEN)
                mIsHashAdminPermission = bundle.getBoolean(INTENT_ADMIN_PERMISSION)
                // The selected list always starts with the boss from the arguments. If parsing
                // failed, the list starts empty.
                mBossEntity?.let { mListBossSelected.add(it) }
                //UI

                if (!mScreen){
                    // Edit mode fills the form from the stored entry. It also disables the
                    // recipient row and hides the notify icon.
                    mEditCalendarEntity = bundle.getString(INTENT_EDIT_CALENDAR)?.let {
                        GovCommon.convertJsonToObject(it, ContentCalendarObject::class.java)
                    }
                    rlInfoUserCalendar.isEnabled = false
                    ivNotify.visibility = View.GONE
                    // The entry's `fromDate` supplies both shown values: the date as dd/MM/yyyy
                    // and the time as HH:mm.
                    mDateCalendar = DateTimeUtil.convertStringToCalendar(mEditCalendarEntity?.fromDate)
                    tvTimeSelected.text = DateTimeUtil.convertDateToString(mDateCalendar?.time, "dd/MM/yyyy")
                    etTimeCalendar.text = DateTimeUtil.convertDateToString(mDateCalendar?.time, "HH:mm")
                    etLocationCalendar.setText(mEditCalendarEntity?.location)
                    edtContentEnter.setText(mEditCalendarEntity?.scheduleName)
                    // Needed because the content watcher is attached later, in `initEvents`, so
                    // the `setText` above does not trigger validation.
                    validateButtonSave()
                    // The start date is parsed again for `from`, falling back to now. Its hour and
                    // minute are copied into `currentSelected` so the time dialog opens at the
                    // entry's time.
                    val hourMintues = DateTimeUtil.convertStringToCalendar(mEditCalendarEntity?.fromDate)
                    from = hourMintues ?: Calendar.getInstance()
                    currentSelected?.startHour = from.get(Calendar.HOUR_OF_DAY)
                    currentSelected?.startMinutes = from.get(Calendar.MINUTE)
                    tvTimeSelected.setTextColor(resources.getColor(R.color.textBlack))
                    tvTitleAddOrEditCalendar.text = getText(R.string.calendar_edit_title)
                    etTimeCalendar.setTextColor(resources.getColor(R.color.textBlack))
                }
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /*Khởi tạo event*/
    private fun initEvents() {
        try {
            // Back only pops this fragment; unlike a successful save, it does not finish the
            // activity.
            ivBackAddCalendar.setOnClickListener {
                GovCommon.disableView(it)
                mActivity.mNavigator.popFragment()
            }

            // Without admin permission the date row and the save button get no listener, the text
            // fields are disabled and save is hidden. The time field and recipient row below are
            // still wired.
            if (mIsHashAdminPermission) {
                lnDueDateCalendar.setOnClickListener {
                    GovCommon.disableView(it)
                    selectDueDate(mTaskItem)
                }
                llTimeSelect.setOnClickListener {
                    GovCommon.disableView(it)
                    showStartTimeDialog()
                }
                tvSaveCalendar.setOnClickListener { view ->
                    GovCommon.disableView(view)
                    // Mode 1 adds without a schedule ID. Mode 2 edits and passes the edited
                    // entry's `scheduleID`.
                    if (mScreen) {
                        //add
                        onAddOrEditCalendar(1, userID = mBossEntity?.userID, jobTitleName = mBossEntity?.jobTitleName)
                    } else {
                        //edit
                        onAddOrEditCalendar(2, mEditCalendarEntity?.scheduleID, mBossEntity?.userID, jobTitleName = mBossEntity?.jobTitleName)
                    }
                }
                etLocationCalendar.isEnabled = true
                edtContentEnter.isEnabled = true
                tvSaveCalendar.visibility = View.VISIBLE
            } else {
                etLocationCalendar.isEnabled = false
                edtContentEnter.isEnabled = false
                tvSaveCalendar.visibility = View.GONE
            }
            // Set for every user regardless of admin permission, so the time picker can also be
            // opened from the time text itself.
            etTimeCalendar.setOnClickListener {
                showStartTimeDialog()
            }
            rlInfoUserCalendar.setOnClickListener {
                GovCommon.disableView(it)
                // The dialog receives the full list, the original boss and the current selection.
                val chooseEmployee = DialogChooseEmployee.newInstance(
                    mListBoss,
                    mBossEntity,
                    mListBossSelected
                )
                chooseEmployee.mListener = object :
                    DialogChooseEmployee.IOnClickViewListener {
                    override fun onSelectedBoss(listBossSelected: ArrayList<BossEntity>) {
                        chooseEmployee.dismiss()
                        // The dialog's list replaces the selection that is later sent on save.
                        this@AddNewCalendarFragment.mListBossSelected = listBossSelected
                        // With several bosses, an avatar strip replaces the single-person info
                        // row. Two or three selected fill that many avatars, and four fill all
                        // four through `setListBossData`. Five or more show the first four plus a
                        // counter: for example 6 selected gives "+2".
                        if (listBossSelected.size > 1) {
                            llListBoss.visibility = View.VISIBLE
                            lnInfoUser.visibility = View.GONE
                            when (listBossSelected.size) {
                                2 -> {
                                    vViewMore.visibility = View.GONE
                                    ivAvatarIntent.visibility = View.VISIBLE
                                    ivAvatarIntent1.visibility = View.VISIBLE
                                    ivAvatarIntent2.visibility = View.GONE
                                    ivAvatarIntent3.visibility = View.GONE
                                    ivAvatarIntent.setTextAvatar(mListBossSelected[0]?.userID, getUserAvatarColor(Member(userID = mListBossSelected[0]?.userID), mActivity))
                                        .setAvatarFromId(mListBossSelected[0]?.userID)
                                    ivAvatarIntent1.setTextAvatar(mListBossSelected[1]?.userID, getUserAvatarColor(Member(userID = mListBossSelected[1]?.userID), mActivity))
                                        .setAvatarFromId(mListBossSelected[1]?.userID)
                                }
                                3 -> {
                                    vViewMore.visibility = View.GONE
                                    ivAvatarIntent.visibility = View.VISIBLE
                                    ivAvatarIntent1.visibility = View.VISIBLE
                                    ivAvatarIntent2.visibility = View.VISIBLE
                                    ivAvatarIntent3.visibility = View.GONE
                                    ivAvatarIntent.setTextAvatar(mListBossSelected[0]?.userID, getUserAvatarColor(Member(userID = mListBossSelected[0]?.userID), mActivity)).setAvatarFromId(mListBossSelected[0]?.userID)
                                    ivAvatarIntent1.setTextAvatar(mListBossSelected[1]?.userID, getUserAvatarColor(Member(userID = mListBossSelected[1]?.userID), mActivity)).setAvatarFromId(mListBossSelected[1]?.userID)
                                    ivAvatarIntent2.setTextAvatar(mListBossSelected[2]?.userID, getUserAvatarColor(Member(userID = mListBossSelected[2]?.userID), mActivity)).setAvatarFromId(mListBossSelected[2]?.userID)
                                }
                                4 -> {
                                    vViewMore.visibility = View.GONE
                                    setListBossData()
                                }
                                else -> {
                                    vViewMore.visibility = View.VISIBLE
                                    tvTotalViewMore.text = "+" + (listBossSelected.size - 4)
                                    setListBossData()
                                }
                            }
                        } else {
                            // With one boss, the single info row is shown with that boss's avatar,
                            // position and name.
                            llListBoss.visibility = View.GONE
                            lnInfoUser.visibility = View.VISIBLE
                            ivAvatarIntent.setTextAvatar(mListBossSelected[0]?.userID, GovCommon.getUserAvatarColor(Member(userID = mListBossSelected[0]?.userID), mActivity))
                                .setAvatarFromId(mListBossSelected[0]?.userID)
                            tvPosition.text = "${mListBossSelected[0]?.jobTitleName} - ${mListBossSelected[0]?.organizationUnitName}"
                            tvName.text = mListBossSelected[0]?.fullName
                            validateButtonSave()
                        }
                    }

                    override fun onCloseDialog() {
                        chooseEmployee.dismiss()
                    }
                }
                chooseEmployee.show(fragmentManager!!)
            }
            // The content watcher is attached last, after `getObjectBossIntent` has already filled
            // the content in edit mode.
            checkContentCalendar()
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * hàm thêm sửa lịch
     *
     * @param mode: 1 -add, 2-edit
     */
    private fun onAddOrEditCalendar(mode: Int, scheduleID: Int? = null, userID: String?, jobTitleName: String?) {
        // `startDate` is `mDateCalendar` in `DateTimeUtil`'s default format. `startTime` is sent
        // empty when the field still shows the `R.string.time` placeholder. The selected bosses go
        // alongside the parameter object.
        try {
            mPresenter.addOrEditCalendar(AddEditCalendarParam(
              startDate = DateTimeUtil.convertDateToString(this.mDateCalendar?.time),
                    content = edtContentEnter.text.toString(),
                    startTime = if (etTimeCalendar.text.toString() == getString(R.string.time))
                        ""
                    else
                        etTimeCalendar.text.toString(),
                    location = etLocationCalendar.text.toString(),
                    state = mode,
                    FullName = mBossEntity?.fullName,
                    userID = userID,
                    scheduleID = scheduleID,
                    jobTitleName = jobTitleName), mListBossSelected
            )
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Chọn thời hạn công việc
     */
    private fun selectDueDate(
        item: TaskDetailEntity,
        position: Int? = null,
    ) {
        try {
            // This local value is separate from the field `currentSelected`; it only seeds the
            // dialog with `from` as its `endDate`.
            val currentSelected = RangeDateTimeEntity(
                endDate = from,
            )
            FormDateDialog().setCurrentTimeSelected(currentSelected)
                .setSelectDateType(ESelectDateType.CALENDAR_DATE).setConsumer { selected, _ ->
                    kotlin.run {
                        // A null selection resets `from` to now, but `mDateCalendar` becomes null,
                        // which disables saving in `validateButtonSave`.
                        from = selected?.endDate ?: Calendar.getInstance()
                        mDateCalendar = selected?.endDate
                        tvTimeSelected.text = DateTimeUtil.convertDateToString(from.time, "dd/MM/yyyy")
                        tvTimeSelected.setTextColor(resources.getColor(R.color.textBlack))
                        this.validateButtonSave()
                    }
                }.show(fragmentManager!!)
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * hiện thị list boss
     */
    fun setListBossData() {
        // Called only for selections of four or more. It reads indexes 0 to 3 and shows those four
        // bosses.
        try {
            ivAvatarIntent.visibility = View.VISIBLE
            ivAvatarIntent1.visibility = View.VISIBLE
            ivAvatarIntent2.visibility = View.VISIBLE
            ivAvatarIntent3.visibility = View.VISIBLE
            ivAvatarIntent.setTextAvatar(mListBossSelected[0]?.userID, getUserAvatarColor(Member(userID = mListBossSelected[0]?.userID), mActivity))
                .setAvatarFromId(mListBossSelected[0]?.userID)
            ivAvatarIntent1.setTextAvatar(mListBossSelected[1]?.userID, getUserAvatarColor(Member(userID = mListBossSelected[1]?.userID), mActivity)).setAvatarFromId(mListBossSelected[1]?.userID)
            ivAvatarIntent2.setTextAvatar(mListBossSelected[2]?.userID, getUserAvatarColor(Member(userID = mListBossSelected[2]?.userID), mActivity)).setAvatarFromId(mListBossSelected[2]?.userID)
            ivAvatarIntent3.setTextAvatar(mListBossSelected[3]?.userID, getUserAvatarColor(Member(userID = mListBossSelected[3]?.userID), mActivity)).setAvatarFromId(mListBossSelected[3]?.userID)
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * hàm thiết lập hiển thị khung giờ
     */
    private fun setTextHour() {
        try {
            // The hour and minute chosen in the time dialog are formatted and shown as the start
            // time; the save button is then re-checked.
            etTimeCalendar.text = DateTimeUtil.getTextHourFormat(currentSelected?.startHour, currentSelected?.startMinutes)
            etTimeCalendar.setTextColor(resources.getColor(R.color.textBlack))
            validateButtonSave()
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Chọn giờ bắt đầu
     */
    private fun showStartTimeDialog() {
        // Shown through `childFragmentManager`, while the date and recipient dialogs use
        // `fragmentManager`. The chosen hour and minute are written into `currentSelected` and
        // then shown via `setTextHour`.
        FormTimeDialog()
            .setTitle(getString(R.string.time))
            .setHour(currentSelected?.startHour)
            .setMinute(currentSelected?.startMinutes)
            .setConsumer { hours, minutes ->
                currentSelected?.startHour = hours
                currentSelected?.startMinutes = minutes
                setTextHour()
            }
            .show(childFragmentManager)
    }

    /**
     * hàm validate floating save
     */
    fun validateButtonSave() {

        try {
            // Saving needs a date, a boss, non-blank content and a time that is neither blank nor
            // the `R.string.time` placeholder. For example, content of only spaces trims to "", so
            // the button is disabled and drawn at alpha 0.5.
            if (mDateCalendar != null && mBossEntity != null && edtContentEnter.text.toString()
                    .trim() != "" && etTimeCalendar.text.toString()
                    .trim() != "" && etTimeCalendar.text.toString() != getString(R.string.time)
            ) {
                tvSaveCalendar.isEnabled = true
                tvSaveCalendar.alpha = 1.0f
            } else {
                tvSaveCalendar.isEnabled = false
                tvSaveCalendar.alpha = 0.5f
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    override fun addOrEditCalendarSuccess() {
        try {
            // Listeners are notified through the event bus first, then the whole hosting activity
            // is closed.
            EventBus.getDefault().post(EventAddEditSuccess())
            mActivity.finish()
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    override fun getBossSuccess(listBoss: ArrayList<BossEntity>?) {
        try {
            // Only stored; the list is read when the recipient dialog opens.
            mListBoss = listBoss
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_add_new_calendar
    }

    /**
     * The presenter reports back to this view and registers its subscriptions in the fragment's
     * composite disposable.
     */
    override fun getPresenter(): IAddNewCalendar.IAddNewCalendarPresenter =
        AddNewCalendarPresenter(this, getCompositeDisposable())

    override fun initView(view: View) {
        try {
            // Resize mode lets the window shrink so the input fields stay visible above the soft
            // keyboard.
            mActivity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            // Order matters: `currentSelected` must exist before `getObjectBossIntent` writes the
            // edit-mode time. The arguments must be read before `initEvents` checks admin
            // permission.
            currentSelected = currentSelected ?: RangeDateTimeEntity()
            currentSelected?.endDate = currentSelected?.endDate ?: Calendar.getInstance()
            getObjectBossIntent()
            getListBoss()
            initEvents()
            validateButtonSave()
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    override fun onFailed() {
        // Any failure reported by the presenter shows one generic error message and leaves the
        // form as it is.
        Toast.makeText(mActivity, getText(R.string.ApplicationError), Toast.LENGTH_SHORT).show()
    }
}
