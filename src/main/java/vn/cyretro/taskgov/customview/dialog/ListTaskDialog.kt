/*
 * Shows a titled dialog of six reminder choices built from CommonEnums.TaskRemind, each a
 * check-style row marked selected when its key equals chooseOption. Callers set title and
 * chooseOption, usually through setOptionSelected, before initView runs, because the rows take
 * their selection from that value when they are built. The consumer is only looked up when a click
 * happens, so it can be set later. Tapping a row passes that row's model and position to consumer
 * and then dismisses the dialog. The back icon loops over the same list and then dismisses.
 */
package vn.cyretro.taskgov.customview.dialog

import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import vn.cyretro.taskgov.R
import vn.cyretro.taskgov.adapter.BaseItemViewAdapter
import vn.cyretro.taskgov.base.fragment.BaseDialogFragment
import vn.cyretro.taskgov.entity.BottomSheetModel
import vn.cyretro.taskgov.entity.EBottomSheetType
import vn.cyretro.taskgov.entity.ETypeCustom
import vn.cyretro.taskgov.utils.CommonEnums
import vn.cyretro.taskgov.utils.GovCommon

class ListTaskDialog : BaseDialogFragment() {
    /**
     * Assigned at the start of initView. The row listener and the back listener both run only
     * after that assignment.
     */
    private lateinit var adapter: BaseItemViewAdapter
    var title: String = ""
    /**
     * Receives the clicked row and its index in the list. If it is null, a click only dismisses
     * the dialog.
     */
    var consumer: ((BottomSheetModel, Int) -> Unit)? = null
    /**
     * The rows copy their isSelected state from this value inside initView, so changing it later
     * leaves rows already shown unchanged.
     */
    var chooseOption: Int? = null
        set(value) {
            field = value
        }

    override fun initView(view: View) {
        try {
            val context = requireContext()
            // The row click reports the choice first and then closes the dialog.
            // dismissAllowingStateLoss lets the dismissal go through even after the host's state
            // has been saved.
            adapter = BaseItemViewAdapter(requireContext()) { item, position ->
                consumer?.invoke(item, position)
                dismissAllowingStateLoss()
            }

            requireView().findViewById<TextView>(R.id.tvTitle).text = title
            requireView().findViewById<RecyclerView>(R.id.rcvData).layoutManager = LinearLayoutManager(context)
            requireView().findViewById<RecyclerView>(R.id.rcvData).adapter = adapter
            // No option chosen yet: fall back to 30
            if (this.chooseOption == null || this.chooseOption == 0) {
                this.chooseOption = 30
            }
            // Each row is selected only when its key equals chooseOption. For example, if
            // chooseOption equals ONE_HOUR.key, only the fourth row is checked. If no key matches,
            // no row is checked.
            val list = arrayListOf(
                BottomSheetModel(
                    getString(CommonEnums.TaskRemind.FIVE_MINUTES.value),
                    key = CommonEnums.TaskRemind.FIVE_MINUTES.key,
                    type = EBottomSheetType.TEXT_WITH_CHECK.code,
                    isSelected = (this.chooseOption != null && this.chooseOption == CommonEnums.TaskRemind.FIVE_MINUTES.key),
                    typeCustom = ETypeCustom.PROJECT_STATE
                ),
                BottomSheetModel(
                    getString(CommonEnums.TaskRemind.FIFTH_MINUTES.value),
                    key = CommonEnums.TaskRemind.FIFTH_MINUTES.key,
                    type = EBottomSheetType.TEXT_WITH_CHECK.code,
                    isSelected = (this.chooseOption != null && this.chooseOption == CommonEnums.TaskRemind.FIFTH_MINUTES.key),
                    typeCustom = ETypeCustom.PROJECT_STATE
                ),
                BottomSheetModel(
                    getString(CommonEnums.TaskRemind.THIRTY_MINUTES.value),
                    key = CommonEnums.TaskRemind.THIRTY_MINUTES.key,
                    type = EBottomSheetType.TEXT_WITH_CHECK.code,
                    isSelected = (this.chooseOption != null && this.chooseOption == CommonEnums.TaskRemind.THIRTY_MINUTES.key),
                    typeCustom = ETypeCustom.PROJECT_STATE
                ),
                BottomSheetModel(
                    getString(CommonEnums.TaskRemind.ONE_HOUR.value),
                    key = CommonEnums.TaskRemind.ONE_HOUR.key,
                    type = EBottomSheetType.TEXT_WITH_CHECK.code,
                    isSelected = (this.chooseOption != null && this.chooseOption == CommonEnums.TaskRemind.ONE_HOUR.key),
                    typeCustom = ETypeCustom.PROJECT_STATE
                ),
                BottomSheetModel(
                    getString(CommonEnums.TaskRemind.FOUR_HOURS.value),
                    key = CommonEnums.TaskRemind.FOUR_HOURS.key,
                    type = EBottomSheetType.TEXT_WITH_CHECK.code,
                    isSelected = (this.chooseOption != null && this.chooseOption == CommonEnums.TaskRemind.FOUR_HOURS.key),
                    typeCustom = ETypeCustom.PROJECT_STATE
                ),
                BottomSheetModel(
                    getString(CommonEnums.TaskRemind.ONE_DAY.value),
                    key = CommonEnums.TaskRemind.ONE_DAY.key,
                    type = EBottomSheetType.TEXT_WITH_CHECK.code,
                    isSelected = (this.chooseOption != null && this.chooseOption == CommonEnums.TaskRemind.ONE_DAY.key),
                    typeCustom = ETypeCustom.PROJECT_STATE
                )
            )
            // The order of this list fixes the positions 0 to 5 that are later passed to consumer.
            adapter.setItems(list)
            // Back reports the currently chosen option before closing
            requireView().findViewById<AppCompatImageView>(R.id.ivBack).setOnClickListener {
                GovCommon.disableView(it)
                // The loop has no break, so consumer runs once for every row that matches, and not
                // at all if none does.
                for ((position, item) in list.withIndex()) {
                    if (item.value == this.chooseOption) {
                        consumer?.invoke(item, position)
                    }
                }
                dismissAllowingStateLoss()
            }
        } catch (ex: Exception) {
            // Any exception thrown while building the dialog ends up here, for example from
            // requireContext or requireView. Whatever was set up before the throw stays in place.
            GovCommon.handleException(ex)
        }
    }

    fun setOptionSelected(option: Int?): ListTaskDialog {
        // A null option becomes FIVE_MINUTES.key. Returning this allows chaining, such as
        // ListTaskDialog().setOptionSelected(null).setConsumer_2 { item, pos -> }.
        this.chooseOption = option ?: CommonEnums.TaskRemind.FIVE_MINUTES.key
        return this
    }

    fun setConsumer_2(consumer: (BottomSheetModel, Int) -> Unit): ListTaskDialog {
        this.consumer = consumer
        return this
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getLayoutWidth(): Int {
        // The width is four fifths of the screen width. For example, a 1080-pixel screen gives
        // 1080 * 4 / 5 = 864. The multiplication happens first, so truncation happens only at the
        // division.
        return GovCommon.getScreenWidth(requireContext()) * 4 / 5
    }

    override fun getLayoutId(): Int
        = R.layout.dialog_list_task
}
