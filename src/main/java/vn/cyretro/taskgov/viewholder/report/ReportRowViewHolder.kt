/*
 * Binds one ReportEntity row of task counts into a RecyclerView item that shows either a list of
 * five status counts plus a total, or a donut pie chart of the same five counts. The binder
 * creates a Holder that carries the optional consumer callback. onBindViewHolder first calls
 * bindData to fill the views and chart, then wires click listeners that either send the row and a
 * TaskStatusEnum to the consumer or highlight a chart slice. The five statuses keep one fixed
 * order across colors, pie entries, slice indices and click handlers, so changing one means
 * changing all. The chart/list choice lives in item.isShowChart and takes effect when the item is
 * rebound.
 */
package vn.cyretro.taskgov.viewholder.report

import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.drakeet.multitype.ItemViewBinder
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener

import java.util.ArrayList

import kotlinx.android.synthetic.main.item_report_row_task.view.*

import vn.cyretro.taskgov.R
import vn.cyretro.taskgov.entity.report.EOrderBy
import vn.cyretro.taskgov.entity.report.ReportEntity
import vn.cyretro.taskgov.enums.TaskStatusEnum
import vn.cyretro.taskgov.utils.GovCommon

/**
 * The consumer is optional; when it is null, status clicks and slice selections only change the
 * chart and send nothing.
 */
class ReportRowViewHolder(val consumer: ((ReportEntity, TaskStatusEnum) -> Unit)? = null) :
    ItemViewBinder<ReportEntity, ReportRowViewHolder.Holder>() {
    /**
     * Holder gets the binder's consumer so the chart's selection listener, set up here, can report
     * a status.
     */
    class Holder(
        itemView: View,
        val consumer: ((ReportEntity, TaskStatusEnum) -> Unit)? = null
    ) :
        RecyclerView.ViewHolder(itemView) {
        /**
         * Chart setup and data are reapplied on every bind because holders are recycled. Null
         * counts show as 0. Any exception goes to GovCommon.handleException, and the views after
         * the failing step stay as they were.
         */
        fun bindData(item: ReportEntity) {
            try {
                initPieChart(itemView.pieChart)
                itemView.tvCountNotDone.text = "${item.inComplete ?: 0}"
                itemView.tvNotDoneLater.text = "${item.inCompleteLate ?: 0}"
                itemView.tvFail.text = "${item.notCompleted ?: 0}"
                itemView.tvDone.text = "${item.complete ?: 0}"
                itemView.tvDoneLater.text = "${item.completionLate ?: 0}"
                itemView.tvTitle.text = item.name
                itemView.tvTotal.text = "${item.total ?: 0}"

                // Only an orderBy equal to EOrderBy.USER.value picks ic_baocao_nguoidung; any
                // other value, null included, picks ic_baocao_donvi.
                itemView.ivIconTitle.setImageResource(
                    when (item.orderBy) {
                        EOrderBy.USER.value -> {
                            R.drawable.ic_baocao_nguoidung
                        }
                        else -> {
                            R.drawable.ic_baocao_donvi
                        }
                    }
                )

                // A null isShowChart counts as false, so the list is the default, and exactly one
                // of cardChart and cardRow is visible.
                itemView.cardChart.visibility = if (item.isShowChart == true) View.VISIBLE else View.GONE
                itemView.cardRow.visibility = if (item.isShowChart == true) View.GONE else View.VISIBLE
                itemView.ivSwitchChart.setImageResource(
                    if (item.isShowChart == true) R.drawable.ic_baocao_list else R.drawable.ic_baocao_bieudo
                )

                // Chart data is filled whether or not the chart card is visible.
                setPieChartData(itemView.pieChart, item, itemView.context)
                // The empty overlay shows only when total is exactly 0; a null total is not 0, so
                // the overlay stays hidden even though tvTotal shows 0.
                itemView.rlEmptyChart.visibility = if (item.total == 0) View.VISIBLE else View.GONE

            } catch (e: Exception) {
                GovCommon.handleException(e)
            }
        }

        /**
         * A hole radius of 80 percent turns the pie into a thin ring; rotation, description and
         * legend are turned off.
         */
        private fun initPieChart(pieChart: PieChart) {
            pieChart.run {
                isRotationEnabled = false
                description.isEnabled = false
                holeRadius = 80f
                legend.isEnabled = false
                setTransparentCircleRadius(0f)
            }
        }

        private fun setPieChartData(pieChart: PieChart, entity: ReportEntity, context: Context) {
            // clear() drops the data and highlight left over from the previously bound item before
            // the new data set is attached.
            pieChart.clear()
            // one color per task status slice, in the same order as listData
            val colorTaskMapping = ArrayList<Int>().apply {
                add(ContextCompat.getColor(context, R.color.colorNotDone))
                add(ContextCompat.getColor(context, R.color.colorNotDoneLater))
                add(ContextCompat.getColor(context, R.color.colorFail))
                add(ContextCompat.getColor(context, R.color.colorDone))
                add(ContextCompat.getColor(context, R.color.colorDoneLater))
            }

            // The entry order fixes each slice's x index used in the listener and by
            // highlightValue: 0 inComplete, 1 inCompleteLate, 2 notCompleted, 3 complete, 4
            // completionLate.
            val listData = ArrayList<PieEntry>().apply {
                add(PieEntry((entity.inComplete ?: 0).toFloat()))
                add(PieEntry((entity.inCompleteLate ?: 0).toFloat()))
                add(PieEntry((entity.notCompleted ?: 0).toFloat()))
                add(PieEntry((entity.complete ?: 0).toFloat()))
                add(PieEntry((entity.completionLate ?: 0).toFloat()))
            }

            val pieDataSet = PieDataSet(listData, "").apply {
                formLineWidth = 5f
                setDrawValues(false)
                colors = colorTaskMapping
                valueLinePart1Length = 0.4f
                valueLinePart2Length = 0.4f
                valueLineWidth = 2f
                valueLinePart1OffsetPercentage = 80f
            }
            pieChart.data = PieData(pieDataSet)
            pieChart.setDrawEntryLabels(false)
            // With no selection, the center shows the total above the task label.
            pieChart.centerText = setCenterDesc(context, entity.total ?: 0)
            // The total is captured once so onNothingSelected can restore the unselected center
            // text.
            val max = entity.total ?: 0

            pieChart.setOnChartValueSelectedListener(object : OnChartValueSelectedListener {
                override fun onValueSelected(e: Entry, h: Highlight) {
                    try {
                        // This holds the selected slice's count, not its position; it becomes the
                        // percent numerator. For example, a count of 3 with total 12 shows 3, the
                        // label and 25%. A null total sends no totalChart, so no percent line
                        // appears.
                        val index = (e as PieEntry).y.toInt()
                        pieChart.centerText = setCenterDesc(context, index, entity.total)
                        // the highlighted slice index maps to the task status of that slice
                        when {
                            h.x == 0f -> {
                                consumer?.invoke(entity, TaskStatusEnum.UN_FINISH)
                            }
                            h.x == 1f -> {
                                consumer?.invoke(entity, TaskStatusEnum.UN_FINISH_EXPIRED)
                            }
                            h.x == 2f -> {
                                consumer?.invoke(entity, TaskStatusEnum.NOT_FINISH)
                            }
                            h.x == 3f -> {
                                consumer?.invoke(entity, TaskStatusEnum.FINISHED)
                            }
                            h.x == 4f -> {
                                consumer?.invoke(entity, TaskStatusEnum.FINISH_EXPIRED)
                            }
                        }
                    } catch (e: NumberFormatException) {
                        GovCommon.handleException(e)
                    }
                }

                // Deselecting a slice restores the total-only center text.
                override fun onNothingSelected() {
                    pieChart.centerText = setCenterDesc(context, max)
                }
            })
            // The chart is told its data changed so it recomputes from the new data set.
            pieChart.notifyDataSetChanged()
        }

        /**
         * Builds the center text: the total in bold blue at 1.5x size, a newline, then the gray
         * task label. When totalChart is given, it adds a third line with the percentage,
         * truncated toward zero. The builder is returned even if a span step throws, so it may
         * hold only part of the text.
         */
        fun setCenterDesc(
            context: Context,
            total: Int,
            totalChart: Int? = null
        ): SpannableStringBuilder? {
            val spannableStringBuilder = SpannableStringBuilder()
            try {

                val totalDesc = """$total""".trimIndent()
                val totalSS = SpannableString(totalDesc).apply {
                    setSpan(StyleSpan(Typeface.BOLD), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    setSpan(
                        ForegroundColorSpan(
                            ContextCompat.getColor(
                                context,
                                R.color.textBlueDark
                            )
                        ), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    setSpan(RelativeSizeSpan(1.5f), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
                val titleSS = SpannableString(context.getString(R.string.task)).apply {
                    setSpan(
                        ForegroundColorSpan(ContextCompat.getColor(context, R.color.textGray)),
                        0,
                        length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    setSpan(RelativeSizeSpan(1.2f), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }

                spannableStringBuilder.append(totalSS).append("\n")
                if (totalChart == null) {
                    spannableStringBuilder.append(titleSS)
                } else {
                    spannableStringBuilder.append(titleSS).append("\n")
                    // Example: total 1 and totalChart 3 give 33.33, which truncates to "33". A
                    // totalChart of 0 gives float Infinity, or NaN for 0/0, and toInt turns these
                    // into Int.MAX_VALUE or 0.
                    val percent = (((total.toFloat()) / totalChart.toFloat()) * 100).toInt().toString()
                    val percentSS = SpannableString("$percent%").apply {
                        setSpan(
                            ForegroundColorSpan(ContextCompat.getColor(context, R.color.textGray)),
                            0,
                            length,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        setSpan(RelativeSizeSpan(1.3f), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                    spannableStringBuilder.append(percentSS)
                }
            } catch (e: Exception) {
                GovCommon.handleException(e)
            }

            return spannableStringBuilder
        }
    }

    /**
     * Listeners are set again on every bind and capture the current item, replacing those left
     * from the item previously shown in this holder.
     */
    override fun onBindViewHolder(holder: Holder, item: ReportEntity) {
        try {
            holder.bindData(item)

            holder.itemView.ivSwitchChart.setOnClickListener {
                // Flips the flag, with null becoming true, then rebinds this position so bindData
                // applies the new visibility and icon.
                item.isShowChart = item.isShowChart != true
                adapter.notifyItemChanged(holder.adapterPosition)
            }

            // The rl rows send their status straight to the consumer; rlTotal sends ALL.
            holder.itemView.rlInComplete.setOnClickListener {
                consumer?.invoke(item, TaskStatusEnum.UN_FINISH)
            }

            holder.itemView.rlInCompleteLater.setOnClickListener {
                consumer?.invoke(item, TaskStatusEnum.UN_FINISH_EXPIRED)
            }

            holder.itemView.rlNotComplete.setOnClickListener {
                consumer?.invoke(item, TaskStatusEnum.NOT_FINISH)
            }

            holder.itemView.rlComplete.setOnClickListener {
                consumer?.invoke(item, TaskStatusEnum.FINISHED)
            }
            holder.itemView.rlCompletedLater.setOnClickListener {
                consumer?.invoke(item, TaskStatusEnum.FINISH_EXPIRED)
            }
            holder.itemView.rlTotal.setOnClickListener {
                consumer?.invoke(item, TaskStatusEnum.ALL)
            }

            // The ln rows highlight the matching slice in data set 0 by the same x index as
            // listData, which goes through the chart's selection listener set in setPieChartData.
            // When that slice's count is 0, the center text is reset to the total afterwards.
            holder.itemView.lnInComplete.setOnClickListener {
                holder.itemView.pieChart.highlightValue(0f, 0)
                if ((item.inComplete ?: 0) == 0)
                    holder.itemView.pieChart.centerText =
                        holder.setCenterDesc(
                            holder.itemView.context,
                            item.total ?: 0
                        )
            }
            // Same as above for slice 1, inCompleteLate.
            holder.itemView.lnInCompleteLater.setOnClickListener {
                holder.itemView.pieChart.highlightValue(1f, 0)
                if ((item.inCompleteLate ?: 0) == 0)
                    holder.itemView.pieChart.centerText =
                        holder.setCenterDesc(holder.itemView.context, item.total ?: 0)
            }

            // Same as above for slice 2, notCompleted.
            holder.itemView.lnNotComplete.setOnClickListener {
                holder.itemView.pieChart.highlightValue(2f, 0)
                if ((item.notCompleted ?: 0) == 0)
                    holder.itemView.pieChart.centerText =
                        holder.setCenterDesc(holder.itemView.context, item.total ?: 0)
            }

            // Same as above for slice 3, complete.
            holder.itemView.lnCompleted.setOnClickListener {
                holder.itemView.pieChart.highlightValue(3f, 0)
                if ((item.complete ?: 0) == 0)
                    holder.itemView.pieChart.centerText =
                        holder.setCenterDesc(holder.itemView.context, item.total ?: 0)
            }

            // Same as above for slice 4, completionLate.
            holder.itemView.lnCompletedLater.setOnClickListener {
                holder.itemView.pieChart.highlightValue(4f, 0)
                if ((item.completionLate ?: 0) == 0)
                    holder.itemView.pieChart.centerText =
                        holder.setCenterDesc(holder.itemView.context, item.total ?: 0)
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }

    }

    /**
     * The view is inflated without attaching it to the parent, because RecyclerView adds item
     * views itself; the binder's consumer is handed to each new Holder.
     */
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): Holder {
        val view = inflater.inflate(R.layout.item_report_row_task, parent, false)
        return Holder(view, consumer)
    }
}
