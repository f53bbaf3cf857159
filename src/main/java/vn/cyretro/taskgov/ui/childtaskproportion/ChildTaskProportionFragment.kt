/*
 * Lets the user view and change the weights of a parent task's subtasks, then save them. The
 * fragment reads the parent id from its arguments and asks the presenter for the child tasks. The
 * result is wrapped in SubTaskItemWithProportion items and shown in a vertical list, next to a
 * horizontal strip of proportion cells built from those weights. Selecting a subtask or changing a
 * weight in the child list rebuilds the strip, and the selected subtask's weight decides how many
 * leading cells are marked. Confirm sends every subtask's weight to the presenter; on success a
 * reload event is posted and the activity closes.
 */
package vn.cyretro.taskgov.ui.childtaskproportion

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.synthetic.main.fragment_child_task_proportion.*
import org.greenrobot.eventbus.EventBus

import vn.cyretro.taskgov.R
import vn.cyretro.taskgov.base.fragment.BaseFragment
import vn.cyretro.taskgov.entity.task.TaskDetailEntity
import vn.cyretro.taskgov.entity.task.param.SaveTaskWeightParam
import vn.cyretro.taskgov.events.EventReloadTask
import vn.cyretro.taskgov.ui.childtaskproportion.proportionObject.ProportionEnum
import vn.cyretro.taskgov.ui.childtaskproportion.proportionObject.ProportionItem
import vn.cyretro.taskgov.ui.childtaskproportion.proportionObject.SubTaskItemWithProportion
import vn.cyretro.taskgov.utils.GovCommon
import vn.cyretro.tms.viewcontroller.main.tasks.taskdetails.childtaskproportion.ItemDecorator
import vn.cyretro.tms.viewcontroller.main.tasks.taskdetails.childtaskproportion.ProportionAdapter

class ChildTaskProportionFragment : BaseFragment<IChildTaskProportionContract.IChildTaskProportionPresenter>(),
    IChildTaskProportionContract.IChildTaskProportionView {

    var parentTaskId = 0
    /**
     * Index into listSubTask of the subtask whose weight drives the cell selection; it is updated
     * by the child adapter's selection callback, and any value of -1 or below marks no cells.
     */
    private var selectedProportionPostionOnListSubTask = 0//TRUONG HOP NGUOI DUNG SELECT 1 TAN SO BAT KY
    lateinit var childTaskAdapter : ChildTaskAdapter
    private var proportionAdapter: ProportionAdapter =
        ProportionAdapter()
    /**
     * Cells for the horizontal strip, cleared and refilled by initDataListProportion and handed to
     * each ProportionAdapter through setList.
     */
    private val listItemProportion: ArrayList<ProportionItem> = arrayListOf()

    /*
    * data list item subtask
    * */
    var listSubTask: ArrayList<SubTaskItemWithProportion> = arrayListOf()

    override fun getPresenter(): IChildTaskProportionContract.IChildTaskProportionPresenter =
        ChildTaskProportionPresenter(this, getCompositeDisposable())

    override fun getLayoutId(): Int {
        return R.layout.fragment_child_task_proportion
    }

    companion object {

        private const val TASK_ID = "TASK_ID"

        /**
         * A null taskId leaves the key out, so getDataBundle falls back to 0.
         */
        fun newBundle(taskId: Int?): Bundle {
            val bundle = Bundle()
            if (taskId != null) {
                bundle.putInt(TASK_ID, taskId)
            }
            return bundle
        }
    }

    fun getDataBundle() {
        // Bundle.getInt gives 0 for a missing key, and the elvis gives 0 when there are no
        // arguments at all.
        parentTaskId = arguments?.getInt(TASK_ID) ?: 0
    }

    override fun initView(view: View) {
        try {
            // The cast requires the toolbar's parent to be a RelativeLayout; any exception here
            // goes to the catch at the end of initView.
            val params = (toolbar.layoutParams as RelativeLayout.LayoutParams)
            params.topMargin = GovCommon.getHeightStatusBar(context!!)
            toolbar.layoutParams = params
            ivBack.setOnClickListener {
                getMActivity().finish()
            }

            tvCancel.setOnClickListener {
                getMActivity().finish()
            }

            // A missing weight is sent as 1 and missing ids as 0, matching how
            // initDataListProportion counts a missing weight.
            tvConfirm.setOnClickListener {
                showDialogLoading()
                val listAfterMapping = arrayListOf<TaskDetailEntity>()
                listAfterMapping.addAll(
                    listSubTask.map {
                        TaskDetailEntity(
                            weight = it.subTask?.weight ?: 1,
                            taskID = it.subTask?.taskID ?: 0,
                            parentID = it.subTask?.parentID ?: 0
                        )
                    })
                mPresenter.saveTaskWeight(SaveTaskWeightParam(parentTaskId, true, listAfterMapping))
            }

            // Must run before getListChildTask, or the request would use the default id 0.
            getDataBundle()

            showDialogLoading()
            // The list comes back through onGetChildTaskSuccess, which refills listSubTask and
            // rebuilds both lists.
            mPresenter.getListChildTask(parentTaskId)

            // Both adapters are created here, so childTaskAdapter is set before any callback
            // reaches reinitProportionAdapterAndNotifyAll.
            initRvProportion()
            initRvChildTask()
            if (selectedProportionPostionOnListSubTask > -1) {
                // With no subtasks loaded yet, needDataSelected is null and the strip stays empty.
                val needDataSelected = if(listSubTask.isNotEmpty()) listSubTask[selectedProportionPostionOnListSubTask] else null
                needDataSelected?.subTask?.weight?.let { initDataListProportion(it) }
            } else {
                initDataListProportion(0)
            }

            proportionAdapter.notifyDataSetChanged()
            childTaskAdapter.notifyDataSetChanged()
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Builds one cell per unit of total weight, with the first and last subtasks as end cells. For
     * example, weights 2, 3 and 1 sum to 6, which gives one left cell, 4 middle cells and one
     * right cell; with selectProportion 3, cells 0 to 2 are marked. With fewer than two subtasks
     * no cells are added, and a selectProportion of 0 or less marks none.
     */
    private fun initDataListProportion(selectProportion: Int) {
        listItemProportion.clear()
        if (listSubTask.size > 1) {
            listItemProportion.add(
                ProportionItem(
                    data = listSubTask[0].subTask,
                    type = ProportionEnum.LEFT_ITEM
                )
            )
            val totalProportion = listSubTask.sumOf {
                it.subTask?.weight ?: 1
            } - 2
            // If the weights sum to less than 2, the range is empty and only the two end cells are
            // added.
            for (i in 0 until totalProportion) {
                listItemProportion.add(
                    ProportionItem(
                        type = ProportionEnum.MIDDLE_ITEM
                    )
                )
            }
            listItemProportion.add(
                ProportionItem(
                    data = listSubTask[listSubTask.size - 1].subTask,
                    type = ProportionEnum.RIGHT_ITEM
                )
            )
        }
        //assign selected
        if (selectProportion > 0) {
            // minOf keeps the marked count within the cells that exist.
            for (i in 0 until minOf(selectProportion, listItemProportion.size)) {
                listItemProportion[i].selected = true
            }
        }
    }

    /*
    * Init recyclerview child task
    * */
    private fun initRvChildTask() {
        rvChildTask.layoutManager = LinearLayoutManager(
            getMActivity(),
            RecyclerView.VERTICAL,
            false
        )

        // A selection marks only the tapped subtask as selected and stores its index; both
        // callbacks then rebuild the strip from the current weights.
        childTaskAdapter = ChildTaskAdapter(
            itemSelectedConsumer = {
                selectedProportionPostionOnListSubTask = it
                listSubTask.mapIndexed { index, proportionItem ->
                    proportionItem.isSelected = index == it
                }

                reinitProportionAdapterAndNotifyAll()

            },
            itemChangeProportionConsumer = {
                reinitProportionAdapterAndNotifyAll()
            }
        )

        rvChildTask.adapter = childTaskAdapter
        childTaskAdapter.listSubTask = listSubTask
    }

    /*
    * Init phan tan so
    * */
    private fun initRvProportion() {
        try {
            rvProportion.layoutManager = LinearLayoutManager(
                getMActivity(),
                RecyclerView.HORIZONTAL,
                false
            )

            proportionAdapter.setList(listItemProportion)
            rvProportion.adapter = proportionAdapter

            rvProportion.addItemDecoration(ItemDecorator(getMActivity()))
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /*
    * Cung cap ham init lai cec common data cho ca 2 recyclerview
    * */
    private fun reinitProportionAdapterAndNotifyAll() {
        // The child notify is posted to run later on the view's thread, while the strip is rebuilt
        // and reattached right away.
        rvChildTask.post {
            childTaskAdapter.notifyDataSetChanged()
        }

        if(selectedProportionPostionOnListSubTask > -1) {
            listSubTask[selectedProportionPostionOnListSubTask].subTask?.weight?.let { initDataListProportion(it) }
        }else {
            initDataListProportion(0)
        }
        // A new adapter is attached to force a full rebind of the strip, and the refilled list is
        // handed to it after attaching.
        proportionAdapter = ProportionAdapter()//de notify
        rvProportion.adapter = proportionAdapter
        proportionAdapter.setList(listItemProportion)
        proportionAdapter.notifyDataSetChanged()
    }

    /**
     * Items are appended to the existing list, not swapped in for it.
     */
    override fun onGetChildTaskSuccess(list: ArrayList<TaskDetailEntity>) {
        try {
            hideDialogLoading()
            listSubTask.addAll(list.map { item -> SubTaskItemWithProportion(subTask = item) })

            // select the first subtask by default
            if (listSubTask.size > 0) {
                listSubTask[0].isSelected = true
            }
            // The selected index is still 0 here, so the first subtask's weight sets the initial
            // marked cells.
            reinitProportionAdapterAndNotifyAll()
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    override fun onSaveTaskWeightSuccess() {
        // The task screen shows the progress the new weights give.
        EventBus.getDefault().post(EventReloadTask())
        getMActivity().finish()
    }

}
