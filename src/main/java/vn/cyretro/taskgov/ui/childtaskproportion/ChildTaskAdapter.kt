/*
 * Shows a list of subtasks, each with an editable weight, and lets the user select a row or change
 * its weight with plus and minus buttons or by typing. Each row's ViewHolder binds one
 * SubTaskItemWithProportion from listSubTask and writes weight changes straight into that item's
 * subTask. Results go out through the two constructor callbacks: selection sends the row position,
 * and button changes send the new weight. Each holder keeps one text watcher, which bind detaches
 * before filling the row and reattaches afterwards with the row's position.
 */
package vn.cyretro.taskgov.ui.childtaskproportion

import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import vn.cyretro.taskgov.R
import vn.cyretro.taskgov.ui.childtaskproportion.proportionObject.SubTaskItemWithProportion

class ChildTaskAdapter(
    val itemSelectedConsumer: (Int) -> Unit,
    val itemChangeProportionConsumer: (Int) -> Unit
) :
    RecyclerView.Adapter<ChildTaskAdapter.ViewHolder>() {

    /**
     * Backing list read by getItemCount, bind and the watcher; weight edits change these items in
     * place.
     */
    var listSubTask: ArrayList<SubTaskItemWithProportion> = arrayListOf()

    override fun getItemCount(): Int {
        return listSubTask.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(listSubTask[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val viewInflater =
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_sub_task_proportion, parent, false
            )
        return ViewHolder(viewInflater)
    }

    inner class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        private val proportionWatcher = EditTextWatcher()

        fun bind(item: SubTaskItemWithProportion) {
            // Detached first so the setText below does not make the watcher write this item's
            // weight into the position the holder held before.
            itemView.findViewById<EditText>(R.id.edtProportion)
                .removeTextChangedListener(proportionWatcher)
            itemView.findViewById<TextView>(R.id.tvSubTaskName).text = item.subTask?.taskName
            itemView.findViewById<EditText>(R.id.edtProportion).setText(
                (item.subTask?.weight ?: 1).toString()
            )
            if (item.isSelected) {
                itemView.findViewById<LinearLayout>(R.id.lnRoot).setBackgroundResource(R.color.primaryTextBlueLight)
            } else {
                itemView.findViewById<LinearLayout>(R.id.lnRoot).setBackgroundResource(R.color.white)
            }
            itemView.findViewById<ImageView>(R.id.imgIncrease).setOnClickListener {
                // Weight 3 becomes 4 and the callback receives 4; with a null subTask or weight
                // nothing changes and the callback receives 1.
                item.subTask?.weight = item.subTask?.weight?.plus(1)
                itemChangeProportionConsumer.invoke(item.subTask?.weight ?: 1)
            }

            itemView.findViewById<ImageView>(R.id.imgDecrease).setOnClickListener {
                val weight = item.subTask?.weight ?: 1
                // The minus button stops at 1, so weight 1 stays 1 and no callback fires.
                if (weight > 1) {
                    item.subTask?.weight = item.subTask?.weight?.minus(1)
                    itemChangeProportionConsumer.invoke(item.subTask?.weight ?: 1)
                }
            }

            itemView.apply {
                setOnClickListener {
                    // Reads adapterPosition at click time, not the position at bind time.
                    itemSelectedConsumer.invoke(this@ViewHolder.adapterPosition)
                }
            }

            itemView.findViewById<EditText>(R.id.edtProportion)
                .addTextChangedListener(proportionWatcher.also {
                    // Ties the watcher to the row just bound, so typed text updates that item.
                    it.currentPosition = adapterPosition
                })


        }
    }

    inner class EditTextWatcher : TextWatcher {
        /**
         * -1 means the watcher has not been bound to a row yet.
         */
        var currentPosition = -1
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            // Không cần xử lý ở đây
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // Không cần xử lý ở đây
        }

        override fun afterTextChanged(e: Editable?) {
            // Non-empty text such as "5" sets the weight to 5; cleared text sets it to 1.
            if (e != null && e.isNotEmpty() && currentPosition > -1) {
                listSubTask[currentPosition].subTask?.weight = e.toString().toInt()
            } else {
                listSubTask[currentPosition].subTask?.weight = 1
            }
        }
    }

}
