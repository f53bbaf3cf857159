/*
 * Shows a grid of image files that can be picked either as one image or as an ordered set. The
 * holder sets each cell's selection look from the current typeChooser: a check mark in SINGLE
 * mode, or an order number in MULTIPLE mode. Taps go to the consumer with the file and its
 * position. Changing typeChooser or a file's selection fields only shows up once the affected rows
 * are bound again.
 */
package vn.cyretro.taskgov.customview.chooseimages.adapters

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import vn.cyretro.taskgov.R
import vn.cyretro.taskgov.customview.recyclerviews.ExtRecyclerViewAdapter
import vn.cyretro.taskgov.customview.recyclerviews.ExtRecyclerViewHolder
import vn.cyretro.taskgov.entity.files.FileModel

class ChooseImageAdapter(
    context: Context,
    items: ArrayList<FileModel>?,
    spanCount: Int,
    val consumer: ((FileModel, position: Int) -> Unit)
) :
    ExtRecyclerViewAdapter<FileModel, ChooseImageAdapter.ViewHolder>(context, items) {

    /**
     * Gives the cell width for a grid filling the screen, for example 1080 px / 3 columns = 360
     * px. spanCount must not be zero, or this integer division throws.
     */
    val sizeImage = context.resources.displayMetrics.widthPixels / spanCount
    /**
     * Read at every bind, so it must be set before rows are bound.
     */
    var typeChooser = EChooseImageType.MULTIPLE

    override fun getLayoutContentId() = R.layout.item_choose_multi_image

    class ViewHolder(itemView: View) : ExtRecyclerViewHolder(itemView) {

        fun bindData(
            context: Context,
            data: FileModel?,
            sizeImage: Int,
            typeChooser: EChooseImageType
        ) {
            itemView.findViewById<AppCompatImageView>(R.id.ivContent).let {
                Glide.with(context)
                    .load(data?.file)
                    .transform(
                        CenterCrop()
                    )
                    .into(it)
            }
            // SINGLE mode never shows the order number. Only the check icon, its background and
            // the vSelected overlay show the selection.
            if (typeChooser == EChooseImageType.SINGLE) {
                itemView.findViewById<TextView>(R.id.tvSelect).visibility = View.GONE
                val isSelected = data?.isSelected ?: false
                if (isSelected) {
                    itemView.findViewById<AppCompatImageView>(R.id.ivSelect).setImageResource(R.drawable.ic_check_b_16_white)
                    itemView.findViewById<View>(R.id.vSelected).visibility = View.VISIBLE
                    itemView.findViewById<AppCompatImageView>(R.id.ivSelect).setBackgroundResource(R.drawable.bg_square_radius)

                } else {
                    // Resource id 0 clears the check image, leaving just the unselected
                    // background.
                    itemView.findViewById<AppCompatImageView>(R.id.ivSelect).setImageResource(0)
                    itemView.findViewById<View>(R.id.vSelected).visibility = View.INVISIBLE
                    itemView.findViewById<AppCompatImageView>(R.id.ivSelect).setBackgroundResource(R.drawable.ic_unselect_image)
                }
            } else {
                // A missing order number counts as -1, meaning not picked. Any value from 0 up
                // shows the label and overlay, so 0 counts as picked.
                val orderNumber = data?.orderNumber ?: -1
                if (orderNumber > -1) {
                    itemView.findViewById<TextView>(R.id.tvSelect).visibility = View.VISIBLE
                    itemView.findViewById<View>(R.id.vSelected).visibility = View.VISIBLE
                } else {
                    itemView.findViewById<TextView>(R.id.tvSelect).visibility = View.INVISIBLE
                    itemView.findViewById<View>(R.id.vSelected).visibility = View.INVISIBLE
                }

                // Runs even for unpicked cells; a null orderNumber gives the text "null", but that
                // label is then INVISIBLE.
                itemView.findViewById<TextView>(R.id.tvSelect).text = data?.orderNumber.toString()
            }
        }

    }

    /**
     * Rebinding sets a new click listener that captures the current data and position; null items
     * ignore taps.
     */
    override fun onBindContentViewHolder(holder: ViewHolder, data: FileModel?, position: Int) {
        holder.bindData(context, data, sizeImage, typeChooser)
        holder.itemView.setOnClickListener {

            if (data != null) {
                consumer(data, position)
            }
        }

    }

    override fun onCreateContentViewHolder(view: View, viewType: Int): ViewHolder {
        return ViewHolder(view)
    }

}
