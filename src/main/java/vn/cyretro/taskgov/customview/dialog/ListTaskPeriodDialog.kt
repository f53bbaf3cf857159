/*
 * Shows a titled dialog of three period choices from CommonEnums.TaskPeriod, using the same
 * dialog_list_task layout as the reminder dialog. Rows are built once in initView from title and
 * chooseOption, and the row matching chooseOption gets the check mark. A row tap sends the row and
 * its position to consumer and then dismisses. The back icon loops over the list before
 * dismissing, and any exception during setup goes to GovCommon.handleException.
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

class ListTaskPeriodDialog : BaseDialogFragment() {
    private lateinit var adapter: BaseItemViewAdapter
    var title: String = ""
    var consumer: ((BottomSheetModel, Int) -> Unit)? = null
    /**
     * Compared against each period key when the rows are built. Setting it after initView does not
     * update the checks already shown.
     */
    var chooseOption: Int? = null
        set(value) {
            field = value
        }

    override fun initView(view: View) {
        try {
            val context = requireContext()
            // Reports the choice before dismissing. Because consumer is read at click time, it can
            // be replaced after the view exists.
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
            // The rows take positions 0 to 2 in this order. For example, if chooseOption equals
            // HOURS.key, only position 1 is checked. If no key matches, no row is checked.
            val list = arrayListOf(
                BottomSheetModel(
                    getString(CommonEnums.TaskPeriod.MINUTES.value),
                    key = CommonEnums.TaskPeriod.MINUTES.key,
                    type = EBottomSheetType.TEXT_WITH_CHECK.code,
                    isSelected = (this.chooseOption != null && this.chooseOption == CommonEnums.TaskPeriod.MINUTES.key),
                    typeCustom = ETypeCustom.PROJECT_STATE
                ),
                BottomSheetModel(
                    getString(CommonEnums.TaskPeriod.HOURS.value),
                    key = CommonEnums.TaskPeriod.HOURS.key,
                    type = EBottomSheetType.TEXT_WITH_CHECK.code,
                    isSelected = (this.chooseOption != null && this.chooseOption == CommonEnums.TaskPeriod.HOURS.key),
                    typeCustom = ETypeCustom.PROJECT_STATE

                ),
                BottomSheetModel(
                    getString(CommonEnums.TaskPeriod.DAY.value),
                    key = CommonEnums.TaskPeriod.DAY.key,
                    type = EBottomSheetType.TEXT_WITH_CHECK.code,
                    isSelected = (this.chooseOption != null && this.chooseOption == CommonEnums.TaskPeriod.DAY.key),
                    typeCustom = ETypeCustom.PROJECT_STATE

                ),
            )
            adapter.setItems(list)
            // Back reports the currently chosen option before closing
            requireView().findViewById<AppCompatImageView>(R.id.ivBack).setOnClickListener {
                GovCommon.disableView(it)
                // With no break here, consumer is invoked for every matching row.
                for ((position, item) in list.withIndex()) {
                    if (item.value == this.chooseOption) {
                        consumer?.invoke(item, position)
                    }
                }
                dismissAllowingStateLoss()
            }
        } catch (ex: Exception) {
            GovCommon.handleException(ex)
        }
    }

    fun setOptionSelected(option: Int?): ListTaskPeriodDialog {
        // A null option becomes MINUTES.key. The method returns this so it can be chained with
        // setConsumer_2.
        this.chooseOption = option ?: CommonEnums.TaskPeriod.MINUTES.key
        return this
    }

    fun setConsumer_2(consumer: (BottomSheetModel, Int) -> Unit): ListTaskPeriodDialog {
        this.consumer = consumer
        return this
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getLayoutWidth(): Int {
        // The width is four fifths of the screen width. For example, a 720-pixel screen gives 720
        // * 4 / 5 = 576.
        return GovCommon.getScreenWidth(requireContext()) * 4 / 5
    }

    override fun getLayoutId(): Int
        = R.layout.dialog_list_task
}
