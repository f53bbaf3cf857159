/*
 * Shows a dialog where the user ticks people from a list for a calendar entry and returns the
 * ticked ones through a listener. newInstance hands in the candidate list and the already selected
 * list. The selected list is stored by reference, shared with ListEmployeeAdapter, and edited in
 * place as rows are toggled, so the caller's own list changes too. initView builds the
 * RecyclerView first and then wires the close and accept buttons, each of which sends the current
 * selection.
 */
package vn.cyretro.taskgov.ui.main.calendar.addcalendar.dialog

import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import java.util.ArrayList

import kotlinx.android.synthetic.main.dialog_choosee_employee.*

import vn.cyretro.taskgov.R
import vn.cyretro.taskgov.base.fragment.BaseDialogFragment
import vn.cyretro.taskgov.entity.calendar.BossEntity
import vn.cyretro.taskgov.utils.GovCommon

/**
 * chon nhan vien cho lich hop
 */
class DialogChooseEmployee : BaseDialogFragment() {
    // danh sach nhan vien duoc chon
    private var mListBossSelectedChange: ArrayList<BossEntity> = arrayListOf()

    // danh sach nhan vien co the duoc chon
    private var mListBoss: ArrayList<BossEntity>? = arrayListOf()

    // nguoi duoc chon
    private var mBossEntity: BossEntity? = null

    // interface view
    lateinit var mListener: IOnClickViewListener

    // adapter danh sach nhan vien
    private var mAdapter: ListEmployeeAdapter? = null

    /**
     * init view
     */
    override fun initView(view: View) {
        // All steps run inside one try, so an exception in an early step skips the later ones and
        // goes to GovCommon.handleException.
        try {
            initFakeData()
            initRcvListEmployee()
            initEvents()
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    private fun initFakeData() {
    }

    /**
     * init danh sach cac nhan vien
     */
    private fun initRcvListEmployee() {
        try {
            rcvListEmployee.layoutManager =
                LinearLayoutManager(mActivity, RecyclerView.VERTICAL, false)
            // When mListBoss is null no adapter is built and the RecyclerView is given a null
            // adapter, so it shows no rows.
            mAdapter = mListBoss?.let {
                ListEmployeeAdapter(mActivity, it, mListBossSelectedChange) {
                    // The adapter flips isSelectBoss before calling this lambda, so false means
                    // the row was just unticked. Removal matches by userID rather than by object,
                    // so an entry passed in by the caller for the same person is removed even if
                    // it is a different instance.
                    if (!it.isSelectBoss) {
                        mListBossSelectedChange.find { item ->
                            item.userID == it.userID
                        }?.let {
                            mListBossSelectedChange.remove(it)
                        }
                    } else {
                        mListBossSelectedChange.add(it)
                    }
                }
            }
            rcvListEmployee.adapter = mAdapter
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * ham gui cac nhan dc duoc chon
     */
    private fun sendListBossSelected() {
        try {
            // An empty selection shows an error toast instead of calling the listener, so the
            // listener is not called with zero people. If mListener was never assigned, the
            // lateinit access throws and the catch below handles it.
            if (mListBossSelectedChange.isNotEmpty()) {
                mListener.onSelectedBoss(mListBossSelectedChange)
            } else {
                showToastError(getString(R.string.please_select_at_least_boss))
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * init cac su kien
     */
    private fun initEvents() {
        try {
            // Closing and accepting do the same thing: the tapped view is passed to
            // GovCommon.disableView and then the current selection is sent.
            ivCloseChooseEmployee.setOnClickListener {
                GovCommon.disableView(it)
                sendListBossSelected()
            }

            btnAcceptChooseBoss.setOnClickListener {
                GovCommon.disableView(it)
                sendListBossSelected()
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * destroy View
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }


    /**
     * interface click
     */
    interface IOnClickViewListener {
        fun onCloseDialog()
        fun onSelectedBoss(bossSelected: ArrayList<BossEntity>)
    }

    /**
     * set layout cho dialog
     */
    override fun getLayoutHeight(): Int = GovCommon.getScreenHeight(mActivity) - resources.getDimensionPixelOffset(R.dimen.dimen_220)

    /**
     * set layout cho dialog
     */
    override fun getLayoutId(): Int = R.layout.dialog_choosee_employee

    /**
     * set layout cho dialog
     */
    override fun getLayoutWidth(): Int = GovCommon.getScreenWidth(mActivity) - resources.getDimensionPixelOffset(R.dimen.dimen_50)

    companion object {
        // Stores listBossSelected itself rather than a copy, so ticks and unticks made in the
        // dialog show up in the caller's list.
        fun newInstance(
            listBoss: ArrayList<BossEntity>?,
            bossEntity: BossEntity?,
            listBossSelected: ArrayList<BossEntity>
        ): DialogChooseEmployee {
            val dialogChooseEmployee = DialogChooseEmployee()
            dialogChooseEmployee.mListBoss = listBoss
            dialogChooseEmployee.mBossEntity = bossEntity
            dialogChooseEmployee.mListBossSelectedChange = listBossSelected
            return dialogChooseEmployee
        }
    }
}
