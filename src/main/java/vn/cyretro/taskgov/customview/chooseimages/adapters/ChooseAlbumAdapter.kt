/*
 * Shows a list of albums, each with a rounded thumbnail of its first image, its name, its image
 * count and a mark when selected. Rows are inflated from item_choose_album by the base adapter,
 * which hands each row to onBindContentViewHolder. That method fills the holder and passes taps to
 * the consumer given at construction, together with the tapped album and its position.
 */
package vn.cyretro.taskgov.customview.chooseimages.adapters

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterInside
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import vn.cyretro.taskgov.R
import vn.cyretro.taskgov.customview.recyclerviews.ExtRecyclerViewAdapter
import vn.cyretro.taskgov.customview.recyclerviews.ExtRecyclerViewHolder
import vn.cyretro.taskgov.entity.files.AlbumModel

class ChooseAlbumAdapter(
    context: Context,
    items: ArrayList<AlbumModel>?,
    val consumer: ((AlbumModel, position: Int) -> Unit)
) : ExtRecyclerViewAdapter<AlbumModel, ChooseAlbumAdapter.ViewHolder>(context, items) {

    override fun getLayoutContentId() = R.layout.item_choose_album

    class ViewHolder(itemView: View) : ExtRecyclerViewHolder(itemView) {

        /**
         * Finds each child view by id on every bind, so the row layout must contain ivImage,
         * tvAlbumName, tvQuantity and ivSelected.
         */
        fun bindData(context: Context, data: AlbumModel?, sizeImage: Int) {
            itemView.findViewById<AppCompatImageView>(R.id.ivImage).let {
                // Loads the first image's file as the cover; an album with no images passes null
                // to Glide, which leaves the view without a loaded picture.
                Glide.with(context)
                    .load(data?.images?.firstOrNull()?.file)
                    .transform(
                        CenterInside(),
                        RoundedCorners(context.resources.getDimensionPixelSize(R.dimen.radius_medium))
                    )
                    .into(it)
            }
            itemView.findViewById<TextView>(R.id.tvAlbumName).text = data?.name
            itemView.findViewById<TextView>(R.id.tvQuantity).text = data?.images?.size.toString()
            // INVISIBLE rather than GONE keeps the check mark's space, so rows keep the same
            // layout whether or not they are selected.
            itemView.findViewById<AppCompatImageView>(R.id.ivSelected).visibility =
                if (data?.isSelected == true) View.VISIBLE else View.INVISIBLE
        }

    }

    override fun onBindContentViewHolder(holder: ViewHolder, data: AlbumModel?, position: Int) {
        holder.bindData(context, data, context.resources.getDimensionPixelSize(R.dimen.album_image_size))
        // Setting the listener on every bind replaces the previous one. The closure captures this
        // bind's data and position, so a row reused for another album reports the new album.
        holder.itemView.setOnClickListener {
            // A null item is shown but ignores taps, so the consumer never receives null.
            if (data != null) {
                consumer(data, position)
            }
        }

    }

    override fun onCreateContentViewHolder(view: View, viewType: Int): ViewHolder {
        return ViewHolder(view)
    }

}
