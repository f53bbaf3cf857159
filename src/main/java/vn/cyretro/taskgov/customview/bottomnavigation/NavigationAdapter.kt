/*
 * Binds a list of NavigationObject tabs into equal-width cells and leaves one tab selected after
 * each tap on a normal tab. setSelectedTab clears every isSelect flag, sets the tapped one and
 * rebinds all rows, and bindData then draws the selected icon, blue label and scale animation from
 * those flags. Position 2, the add tab, is never selected and is drawn as a lone icon. Taps pass
 * the holder's current adapterPosition to clickItemListener.
 */
package vn.cyretro.taskgov.customview.bottomnavigation

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.Filter
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.item_navigation_bottom.view.*
import vn.cyretro.taskgov.R
import vn.cyretro.taskgov.base.adapters.BaseListAdapter
import vn.cyretro.taskgov.utils.GovCommon

class NavigationAdapter(context: Context, val clickItemListener: ((tab: Int) -> Unit)?) :
    BaseListAdapter<NavigationObject, NavigationAdapter.NavigationViewHolder>(context) {
    /**
     * No filtering is offered for this list.
     */
    override fun getFilter(): Filter? {
        return null
    }
    /**
     * A position outside mData throws inside the try after the flags have already been cleared,
     * and the exception goes to GovCommon.handleException.
     */
    fun setSelectedTab(position: Int) {
        try {
            if (position != ETabSelect.ADD_INDEX.code) {
                for (item in mData) {
                    item.isSelect = false
                }
                mData[position].isSelect = true
                notifyDataSetChanged()
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }
    inner class NavigationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Loaded once per holder and replayed on every bind of a selected tab, so each
         * notifyDataSetChanged replays the scale effect on the selected icon.
         */
        private val animScale =
            AnimationUtils.loadAnimation(context, R.anim.scale_bottom_bar_icon)

        fun bindData(navigationObject: NavigationObject) {
            try {
                // The listener reads adapterPosition at tap time, not the position at bind time.
                itemView.setOnClickListener {
                    GovCommon.disableView(it)
                    clickItemListener?.invoke(adapterPosition)
                }
                // The "add" tab shows only its own icon, without text or counter
                if (adapterPosition == ETabSelect.ADD_INDEX.code) {
                    itemView.ivAdd.visibility = View.VISIBLE
                    itemView.rlBottomIcon.visibility = View.GONE
                    itemView.setBackgroundResource(R.drawable.background_none)
                } else {
                    itemView.setBackgroundResource(R.drawable.bg_null_gray_selector)
                    itemView.ivAdd.visibility = View.GONE
                    itemView.rlBottomIcon.visibility = View.VISIBLE
                    itemView.tvContent.text = navigationObject.text
                    itemView.image.setImageResource(if (navigationObject.isSelect) navigationObject.imageSelect else navigationObject.imageUnSelect)
                    // Counts above 99 are capped, so 150 shows as 99+; a count of 0 hides the
                    // badge.
                    itemView.tvCount.text =
                        if  (navigationObject.count > 99) "99+" else navigationObject.count.toString()
                    itemView.tvCount.visibility =
                        if ( navigationObject.count != 0 ) View.VISIBLE else View.GONE
                    (if (navigationObject.isSelect) {
                        itemView.image.startAnimation(animScale)
                        itemView.tvContent.setTextColor(
                            ContextCompat.getColor(
                                itemView.context,
                                R.color.textBlue
                            )
                        )
                    } else {
                        itemView.tvContent.setTextColor(
                            ContextCompat.getColor(
                                itemView.context,
                                R.color.textBlack
                            )
                        )
                    })
                }
            } catch (e: Exception) {
                GovCommon.handleException(e)
            }
        }
    }

    override fun onBindViewHolder(holder: NavigationViewHolder, position: Int) {
        try {
            holder.bindData(mData[position])
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): NavigationViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.item_navigation_bottom, viewGroup, false)
        // Every tab gets an equal share of the bar's width
        val width = viewGroup.measuredWidth / itemCount
        // The width comes from the parent's measured width when the holder is created; with 1080
        // px and five tabs each cell is 216 px, and integer division drops any remainder.
        view.layoutParams =
            RecyclerView.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT)
        return NavigationViewHolder(view)
    }
}
