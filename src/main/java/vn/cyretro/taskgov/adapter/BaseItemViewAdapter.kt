/*
 * Shows BottomSheetModel items as bottom-sheet rows in a RecyclerView, with six row layouts picked
 * by each item's viewType code. getItemViewType reads the code, onCreateViewHolder inflates the
 * matching layout and holder class, and onBindViewHolder casts the holder and passes it to
 * onBindContentViewHolder. That method calls the holder's bindData and wires the row click to
 * itemSelectConsumer. Selection lives in each item's isSelected flag, which the two setSelected
 * methods change and every holder reads to pick colors, check marks or icons. Errors in creating,
 * binding or selecting go to handleException rather than propagating.
 */
package vn.cyretro.taskgov.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import vn.cyretro.taskgov.R
import vn.cyretro.taskgov.customview.recyclerviews.ExtRecyclerViewAdapter
import vn.cyretro.taskgov.customview.recyclerviews.ExtRecyclerViewHolder
import vn.cyretro.taskgov.entity.BottomSheetModel
import vn.cyretro.taskgov.entity.EBottomSheetType
import vn.cyretro.taskgov.entity.ETypeCustom
import vn.cyretro.taskgov.entity.task.ERemindType
import vn.cyretro.taskgov.utils.CommonEnums.TaskRemind
import vn.cyretro.taskgov.utils.GovCommon.handleException
import vn.cyretro.taskgov.utils.GovCommon.setTintColorVector

/**
 * itemSelectConsumer receives the tapped item and the adapter position captured when the row was
 * last bound; with null, taps do nothing.
 */
class BaseItemViewAdapter(
    context: Context,
    val itemSelectConsumer: ((BottomSheetModel, Int) -> Unit)? = null
) :
    ExtRecyclerViewAdapter<BottomSheetModel, ExtRecyclerViewHolder>(context) {

    /**
     * A position whose item is null reports the plain TEXT code, so such rows get the plain text
     * layout.
     */
    override fun getItemViewType(position: Int): Int {
        val item = super.getItem(position)
        return item?.viewType ?: EBottomSheetType.TEXT.code
    }

    /**
     * Wraps an already inflated view as a plain text holder, whatever viewType is passed.
     */
    override fun onCreateContentViewHolder(view: View, viewType: Int): ExtRecyclerViewHolder {
        return OnlyTextVH(view)
    }


    /**
     * Makes the item at position the only selected one, for single-choice lists. If that item is
     * already selected, the method returns without a refresh.
     */
    fun setSelectedItemByIndex(position: Int) {
        try {
            if (getItem(position)?.isSelected == true) {
                return
            }
            // Every item's flag is rewritten, so with three items and position 1 the flags become
            // false, true, false. A position with no item leaves every flag false.
            getItems()?.forEachIndexed { index, dataText ->
                dataText?.isSelected = index == position
            }
            // Whole-list refresh, because any row's selection may have changed.
            notifyDataSetChanged()
        } catch (e: Exception) {
            handleException(e)
        }
    }

    /**
     * Marks the first item whose value equals item?.value as selected and refreshes only that row.
     * Other items keep their current flag, so earlier selections stay unless cleared elsewhere.
     */
    fun setSelectedItemByValueCode(item: BottomSheetModel?) {
        try {
            // Comparison uses ==. A null argument therefore matches the first item whose value is
            // null, or a null entry.
            getItems()?.forEachIndexed { index, dataText ->
                if (dataText?.value == item?.value) {
                    dataText?.isSelected = true
                    notifyItemChanged(index)
                    // forEachIndexed is inline, so this return leaves the whole method and stops
                    // after the first match.
                    return
                }
            }
        } catch (e: Exception) {
            handleException(e)
        }
    }

    /**
     * Binds a row and sets its click listener. Null data leaves the row unbound and without a new
     * listener.
     */
    override fun onBindContentViewHolder(
        holder: ExtRecyclerViewHolder,
        data: BottomSheetModel?,
        position: Int
    ) {
        if (data != null) {
            try {
                // Each branch binds only when the holder has the class expected for the type. The
                // click listener is set in every case, even when the holder class does not match.
                when (getItemViewType(position)) {
                    EBottomSheetType.TEXT.code -> {
                        if (holder is OnlyTextVH) {
                            holder.bindData(data)
                        }
                        holder.itemView.setOnClickListener {
                            // Reports the position from bind time, not the holder's current
                            // adapter position.
                            itemSelectConsumer?.invoke(data, position)
                        }
                    }

                    EBottomSheetType.TEXT_WITH_ICON.code -> {
                        if (holder is TextWithIconVH) {
                            holder.bindData(data)
                        }
                        holder.itemView.setOnClickListener {
                            itemSelectConsumer?.invoke(data, position)
                        }
                    }
                    EBottomSheetType.TEXT_ICON_CHECK.code -> {
                        if (holder is TextIconCheckVH) {
                            holder.bindData(data)
                        }
                        holder.itemView.setOnClickListener {
                            itemSelectConsumer?.invoke(data, position)
                        }
                    }

                    EBottomSheetType.ICON_TEXT_TEXT.code -> {
                        if (holder is IconTextTextVH) {
                            holder.bindData(data)
                        }
                        holder.itemView.setOnClickListener {
                            itemSelectConsumer?.invoke(data, position)
                        }
                    }

                    EBottomSheetType.TEXT_WITH_CHECK.code -> {
                        if (holder is TextWithCheckVH) {
                            holder.bindData(data)
                        }
                        holder.itemView.setOnClickListener {
                            itemSelectConsumer?.invoke(data, position)
                        }
                    }

                    EBottomSheetType.TEXT_WITH_DESC.code -> {
                        if (holder is TextWithDescVH) {
                            holder.bindData(data)
                        }
                        holder.itemView.setOnClickListener {
                            itemSelectConsumer?.invoke(data, position)
                        }
                    }

                    else -> {
                        if (holder is OnlyTextVH) {
                            holder.bindData(data)
                        }
                        holder.itemView.setOnClickListener {
                            itemSelectConsumer?.invoke(data, position)
                        }
                    }
                }
            } catch (e: java.lang.Exception) {
                handleException(e)
            }
        }
    }

    /**
     * Replaces the base bind path so each type's holder is cast before onBindContentViewHolder
     * runs.
     */
    @SuppressLint("NotifyDataSetChanged")
    override fun onBindViewHolder(holder: ExtRecyclerViewHolder, position: Int) {
        try {
            val item = super.getItem(position)
            // A holder of the wrong class makes the cast throw ClassCastException. The catch below
            // handles it, and that row is not bound or given a click listener.
            when (getItemViewType(position)) {
                EBottomSheetType.TEXT.code -> {
                    onBindContentViewHolder(holder as OnlyTextVH, item, position)
                }

                EBottomSheetType.TEXT_WITH_ICON.code -> {
                    onBindContentViewHolder(holder as TextWithIconVH, item, position)
                }

                EBottomSheetType.TEXT_ICON_CHECK.code -> {
                    onBindContentViewHolder(holder as TextIconCheckVH, item, position)
                }

                EBottomSheetType.ICON_TEXT_TEXT.code -> {
                    onBindContentViewHolder(holder as IconTextTextVH, item, position)
                }

                EBottomSheetType.TEXT_WITH_CHECK.code -> {
                    onBindContentViewHolder(holder as TextWithCheckVH, item, position)
                }

                EBottomSheetType.TEXT_WITH_DESC.code -> {
                    onBindContentViewHolder(holder as TextWithDescVH, item, position)
                }

                else -> {
                    onBindContentViewHolder(holder as OnlyTextVH, item, position)
                }
            }
        } catch (e: java.lang.Exception) {
            handleException(e)
        }
    }


    /**
     * Returns 0 because row layouts are chosen per view type in onCreateViewHolder, not from one
     * content layout.
     */
    override fun getLayoutContentId(): Int {
        return 0
    }

    /**
     * Inflates the layout for the type code, each into a holder class whose ids match it.
     * Inflation is not attached to the parent, as RecyclerView requires.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ExtRecyclerViewHolder {
        try {
            when (viewType) {
                EBottomSheetType.TEXT.code -> {
                    val view = layoutInflater.inflate(
                        R.layout.item_bottom_sheet_text,
                        parent, false
                    )
                    return OnlyTextVH(view)
                }

                EBottomSheetType.TEXT_WITH_ICON.code -> {
                    val view = layoutInflater.inflate(
                        R.layout.item_bottom_sheet_text_with_icon,
                        parent, false
                    )
                    return TextWithIconVH(view)
                }

                EBottomSheetType.TEXT_ICON_CHECK.code -> {
                    val view = layoutInflater.inflate(
                        R.layout.item_bottom_sheet_text_icon_check,
                        parent, false
                    )
                    return TextIconCheckVH(view)
                }

                EBottomSheetType.ICON_TEXT_TEXT.code -> {
                    val view = layoutInflater.inflate(
                        R.layout.item_bottom_sheet_text_icon_text,
                        parent, false
                    )
                    return IconTextTextVH(view)
                }

                EBottomSheetType.TEXT_WITH_CHECK.code -> {
                    val view = layoutInflater.inflate(
                        R.layout.item_bottom_sheet_text_with_check,
                        parent, false
                    )
                    return TextWithCheckVH(view)
                }

                EBottomSheetType.TEXT_WITH_DESC.code -> {
                    val view = layoutInflater.inflate(
                        R.layout.item_bottom_sheet_text_with_desc,
                        parent, false
                    )
                    return TextWithDescVH(view)
                }
            }
        } catch (e: Exception) {
            handleException(e)
        }
        // Reached for any unknown view type or after a failure above, so this method always
        // returns a holder.
        val view = layoutInflater.inflate(
            R.layout.item_bottom_sheet_text,
            parent, false
        )
        return OnlyTextVH(view)

    }

    /**
     * Shows only the title, in textBlue when selected and textBlack otherwise. A null title
     * becomes an empty string.
     */
    class OnlyTextVH(itemView: View) : ExtRecyclerViewHolder(itemView) {
        fun bindData(item: BottomSheetModel) {
            with(itemView) {
                findViewById<TextView>(R.id.tvTitle).text = item.title ?: ""
                findViewById<TextView>(R.id.tvTitle).setTextColor(
                    ContextCompat.getColor(
                        this.context,
                        if (item.isSelected) R.color.textBlue else R.color.textBlack
                    )
                )
            }
        }
    }

    /**
     * Title colored by selection, with a check icon that is VISIBLE when selected and INVISIBLE
     * otherwise. INVISIBLE keeps the icon's space, so row width stays the same.
     */
    class TextWithCheckVH(itemView: View) : ExtRecyclerViewHolder(itemView) {
        @SuppressLint("SetTextI18n")
        fun bindData(item: BottomSheetModel) {
            try {
                with(itemView) {
                    findViewById<TextView>(R.id.tvTitle).text = item.title ?: ""
                    findViewById<TextView>(R.id.tvTitle).setTextColor(
                        ContextCompat.getColor(
                            this.context,
                            if (item.isSelected) R.color.textBlue else R.color.textBlack
                        )
                    )
                    findViewById<AppCompatImageView>(R.id.ivCheck).visibility =
                        if (item.isSelected) View.VISIBLE else View.INVISIBLE
                    // Only PROJECT_STATE items hide the divider line. This holder never sets the
                    // line visible again.
                    if (item.typeCustom == ETypeCustom.PROJECT_STATE) {
                        findViewById<View>(R.id.vLine).visibility = View.GONE
                    }
                }
            } catch (e: Exception) {
                handleException(e)
            }

        }
    }

    /**
     * Title colored by selection plus a leading icon. ic_select_implementer is used when the item
     * has no icon.
     */
    class TextWithIconVH(itemView: View) : ExtRecyclerViewHolder(itemView) {
        @SuppressLint("SetTextI18n")
        fun bindData(item: BottomSheetModel) {
            try {
                with(itemView) {
                    findViewById<TextView>(R.id.tvTitle).text = item.title ?: ""
                    findViewById<TextView>(R.id.tvTitle).setTextColor(
                        ContextCompat.getColor(
                            this.context,
                            if (item.isSelected) R.color.textBlue else R.color.textBlack
                        )
                    )
                    findViewById<AppCompatImageView>(R.id.ivIcon).setImageResource(
                        item.icon ?: R.drawable.ic_select_implementer
                    )
                }
            } catch (e: Exception) {
                handleException(e)
            }
        }
    }

    /**
     * Title, check mark and icon in the layout using tvTitleTextIconCheck. The title color comes
     * from the item or from its selection state.
     */
    class TextIconCheckVH(itemView: View) : ExtRecyclerViewHolder(itemView) {
        @SuppressLint("SetTextI18n")
        fun bindData(item: BottomSheetModel) {
            try {
                with(itemView) {
                    findViewById<TextView>(R.id.tvTitleTextIconCheck).text = item.title ?: ""
                    findViewById<AppCompatImageView>(R.id.ivCheck).visibility =
                        if (item.isSelected) View.VISIBLE else View.INVISIBLE
                    findViewById<AppCompatImageView>(R.id.ivIcon).setImageResource(
                        item.icon ?: R.drawable.ic_select_implementer
                    )
                    // A positive color is used as a color resource id and overrides the selection
                    // colors. Zero or a negative value selects textBlue or textBlack.
                    if (item.color > 0) {
                        findViewById<TextView>(R.id.tvTitleTextIconCheck).setTextColor(
                            ContextCompat.getColor(this.context, item.color)
                        )
                    } else {
                        findViewById<TextView>(R.id.tvTitleTextIconCheck).setTextColor(
                            ContextCompat.getColor(
                                this.context,
                                if (item.isSelected) R.color.textBlue else R.color.textBlack
                            )
                        )
                    }
                    // PROJECT_KANBAN items swap between iconSelect and icon by selection,
                    // replacing the icon set above. If the needed one is null, the !! throws and
                    // the catch reports it, leaving the rest of this bind undone.
                    if (item.typeCustom == ETypeCustom.PROJECT_KANBAN) {
                        findViewById<AppCompatImageView>(R.id.ivIcon)
                            .setImageResource(
                                if (item.isSelected) item.iconSelect!! else item.icon!!
                            )
                    } else {
                        findViewById<AppCompatImageView>(R.id.ivIcon).setImageResource(
                            item.icon ?: R.drawable.ic_select_implementer
                        )
                    }
                }
            } catch (e: Exception) {
                handleException(e)
            }
        }
    }

    /**
     * Title and icon plus two reminder lines, one built from reminderStartTime and one from
     * reminderDeadline. Each line is shown only when its value is set.
     */
    class IconTextTextVH(itemView: View) : ExtRecyclerViewHolder(itemView) {
        fun bindData(item: BottomSheetModel) {
            try {
                with(itemView) {
                    findViewById<TextView>(R.id.tvTitle).text = item.title ?: ""
                    findViewById<TextView>(R.id.tvDesc).text =
                        buildTextRemind(item)
                    findViewById<TextView>(R.id.tvAsc).text =
                        buildTextRemindTimeBeforeDeadline(item)
                    findViewById<AppCompatImageView>(R.id.ivIcon).setImageResource(
                        item.icon ?: R.drawable.ic_select_implementer
                    )
                    // A positive color is a color resource id applied to both title and icon tint.
                    // Otherwise the title follows selection, and the icon tint is textBlue when
                    // selected or icon_gray when not.
                    if (item.color > 0) {
                        findViewById<TextView>(R.id.tvTitle).setTextColor(
                            ContextCompat.getColor(
                                this.context, item.color
                            )
                        )
                        setTintColorVector(this.context, findViewById(R.id.ivIcon), item.color)
                    } else {
                        findViewById<TextView>(R.id.tvTitle).setTextColor(
                            ContextCompat.getColor(
                                this.context,
                                if (item.isSelected) R.color.textBlue else R.color.textBlack
                            )
                        )
                        val iconColor =
                            if (item.isSelected) R.color.textBlue else R.color.icon_gray
                        setTintColorVector(this.context, findViewById(R.id.ivIcon), iconColor)
                    }
                    // The start reminder line is hidden when reminderStartTime is null or 0,
                    // whatever buildTextRemind returned. For example, a reminderStartTime of 0
                    // hides tvDesc.
                    findViewById<TextView>(R.id.tvDesc).isVisible =
                        !(item.remindTask?.reminderStartTime == null || item.remindTask?.reminderStartTime == 0)
                    // Same rule for reminderDeadline and tvAsc.
                    findViewById<TextView>(R.id.tvAsc).isVisible =
                        !(item.remindTask?.reminderDeadline == null || item.remindTask?.reminderDeadline == 0)
                }
            } catch (e: Exception) {
                handleException(e)
            }
        }

        /**
         * Builds "<reminder label> <before_the_end>" from reminderStartTime. It returns null when
         * there is no remindTask or its reminderType equals ERemindType.NONE.code.
         */
        @SuppressLint("DefaultLocale")
        private fun buildTextRemind(item: BottomSheetModel): String? {
            var remind: TaskRemind? = null
            try {
                if (item.remindTask == null || item.remindTask?.reminderType == ERemindType.NONE.code) return null
                // The stored time is narrowed with toInt() and mapped through TaskRemind.enumOf. A
                // null reminderStartTime leaves remind null.
                item.remindTask?.reminderStartTime?.let {
                    remind =
                        TaskRemind.enumOf(it.toInt())
                }
                // When remind stays null, nothing is appended and the result is an empty string
                // rather than null.
                return StringBuilder().apply {
                    remind?.run {
                        append(
                            context.getString(remind!!.value)
                        )
                        append(" ")
                        append(context.getString(R.string.before_the_end))
                    }
                }.toString()
            } catch (e: Exception) {
                // Any failure is reported and the method returns null, so the TextView shows no
                // text.
                handleException(e)
            }
            return null
        }

        /**
         * Mirrors buildTextRemind, but reads reminderDeadline and appends before_it_expires. It
         * has the same null and empty-string results.
         */
        @SuppressLint("DefaultLocale")
        private fun buildTextRemindTimeBeforeDeadline(item: BottomSheetModel): String? {
            var remind: TaskRemind? = null
            try {
                if (item.remindTask == null || item.remindTask?.reminderType == ERemindType.NONE.code) return null
                item.remindTask?.reminderDeadline?.let {
                    remind =
                        TaskRemind.enumOf(it.toInt())
                }
                return StringBuilder().apply {
                    remind?.run {
                        append(
                            context.getString(remind!!.value)
                        )
                        append(" ")
                        append(context.getString(R.string.before_it_expires))
                    }
                }.toString()
            } catch (e: Exception) {
                handleException(e)
            }
            return null
        }

    }

    /**
     * Title and detail text, with an end icon whose look depends on typeCustom. Null title or
     * detail becomes an empty string.
     */
    class TextWithDescVH(itemView: View) : ExtRecyclerViewHolder(itemView) {
        @SuppressLint("SetTextI18n")
        fun bindData(item: BottomSheetModel) {
            try {
                with(itemView) {
                    findViewById<TextView>(R.id.tvTitle).text = item.title ?: ""
                    findViewById<TextView>(R.id.tvDetail).text = item.detail ?: ""
                    // MEMBER_ROLE rows act as a choice list: a check icon shown only when
                    // selected, a title colored by selection, and a hidden divider.
                    if (item.typeCustom == ETypeCustom.MEMBER_ROLE) {
                        findViewById<AppCompatImageView>(R.id.ivCheck).setImageResource(
                            R.drawable.ic_check_b_16
                        )
                        findViewById<AppCompatImageView>(R.id.ivCheck).visibility =
                            if (item.isSelected) View.VISIBLE else View.INVISIBLE

                        findViewById<TextView>(R.id.tvTitle).setTextColor(
                            ContextCompat.getColor(
                                this.context,
                                if (item.isSelected) R.color.textBlue else R.color.textBlack
                            )
                        )
                        findViewById<View>(R.id.vLine).visibility = View.GONE
                    } else {
                        findViewById<AppCompatImageView>(R.id.ivCheck).setImageResource(
                            R.drawable.ic_nav_left
                        )
                        findViewById<AppCompatImageView>(R.id.ivCheck).rotation = 180f
                    }
                }
            } catch (e: Exception) {
                handleException(e)
            }

        }
    }

}
