/*
 * Shows a removable list of attached files and images, choosing a layout and holder per item from
 * its fileType code. Plain files get a type icon and a name, while images are loaded with Glide,
 * cropped and rounded. Tapping a row passes the item to consumer. Tapping its clear icon first
 * calls removeConsumer and then deletes the item from the shared items list, animating the
 * removal. Most steps catch exceptions and route them to GovCommon.handleException.
 */
package vn.cyretro.taskgov.ui.main.add.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners

import vn.cyretro.taskgov.R
import vn.cyretro.taskgov.customview.recyclerviews.ExtRecyclerViewAdapter
import vn.cyretro.taskgov.customview.recyclerviews.ExtRecyclerViewHolder
import vn.cyretro.taskgov.entity.files.EFileType
import vn.cyretro.taskgov.entity.files.FileModel
import vn.cyretro.taskgov.enums.FileMimeTypeEnum
import vn.cyretro.taskgov.utils.GovCommon

class FileChooserAdapter(
    ctx: Context, its: ArrayList<FileModel>?,
    private val consumer: ((FileModel) -> Unit)? = null,
    private val removeConsumer: ((FileModel) -> Unit)? = null
) : ExtRecyclerViewAdapter<FileModel, ExtRecyclerViewHolder>(ctx, its) {

    /**
     * A null item falls back to the FILE code, so it is given a file row.
     */
    override fun getItemViewType(position: Int): Int {
        val item = getItem(position)
        return item?.fileType ?: EFileType.FILE.code
    }

    override fun onCreateContentViewHolder(view: View, viewType: Int): ExtRecyclerViewHolder {
        return FileHolder(view)
    }

    /**
     * Items with the FILE code are bound as files, and every other code is bound as an image.
     */
    override fun onBindContentViewHolder(holder: ExtRecyclerViewHolder, data: FileModel?, position: Int) {
        data?.let {
            try {
                if (it.fileType == EFileType.FILE.code) {
                    (holder as FileHolder).bindData(it)
                    holder.itemView.setOnClickListener { _ -> consumer?.invoke(it) }
                    holder.itemView.findViewById<AppCompatImageView>(R.id.ivClearFile).setOnClickListener { _ ->
                        this.items?.indexOf(it)?.let { position ->
                            if (position >= 0) {
                                // removeConsumer is called before removal, while the item is still
                                // in the list.
                                removeConsumer?.invoke(it)
                                this.items?.removeAt(position)
                                this.notifyItemRemoved(position)
                            }
                        }
                    }
                } else {
                    (holder as ImageHolder).bindData(it)
                    holder.itemView.setOnClickListener { _ -> consumer?.invoke(it) }
                    holder.itemView.findViewById<AppCompatImageView>(R.id.ivClearImage).setOnClickListener { _ ->
                        this.items?.indexOf(it)?.let { position ->
                            if (position >= 0) {
                                removeConsumer?.invoke(it)
                                this.items?.removeAt(position)
                                this.notifyItemRemoved(position)
                            }
                        }
                    }
                }
            } catch (ex: Exception) {
                GovCommon.handleException(ex)
            }
        }
    }

    /**
     * Recomputes the view type from the item and then delegates to onBindContentViewHolder, which
     * performs the actual binding and click wiring.
     */
    override fun onBindViewHolder(holder: ExtRecyclerViewHolder, position: Int) {
        try {
            val item: FileModel? = getItem(position)
            if (getItemViewType(position) == EFileType.FILE.code) {
                onBindContentViewHolder(holder as FileHolder, item, position)
            } else {
                onBindContentViewHolder(holder as ImageHolder, item, position)
            }
        } catch (ex: Exception) {
            GovCommon.handleException(ex)
        }
    }

    /**
     * IMAGE and CAMERA_IMAGE share the image layout. Any other code gets the file layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ExtRecyclerViewHolder {
        return try {
            val vh: ExtRecyclerViewHolder
            vh = if (viewType == EFileType.FILE.code) {
                val v = layoutInflater.inflate(R.layout.item_file, parent, false)
                FileHolder(v)
            } else if (viewType == EFileType.IMAGE.code){
                val v = layoutInflater.inflate(R.layout.item_image, parent, false)
                ImageHolder(v)
            } else if (viewType == EFileType.CAMERA_IMAGE.code) {
                val v = layoutInflater.inflate(R.layout.item_image, parent, false)
                ImageHolder(v)
            } else {
                val v = layoutInflater.inflate(R.layout.item_file, parent, false)
                FileHolder(v)
            }
            vh
        } catch (ex: Exception) {
            // If inflation fails, a file row is retried so the list still receives a holder.
            GovCommon.handleException(ex)
            val v = layoutInflater.inflate(R.layout.item_file, parent, false)
            FileHolder(v)
        }
    }

    /**
     * The adapter inflates its rows itself in onCreateViewHolder, based on the view type.
     */
    override fun getLayoutContentId(): Int {
        return 0
    }

    class FileHolder(itemView: View) :
        ExtRecyclerViewHolder(itemView) {
        fun bindData(item: FileModel) {
            itemView.findViewById<AppCompatImageView>(R.id.ivIcon).setImageResource(
                when (item.fileMimeType) {
                    FileMimeTypeEnum.DOC -> R.drawable.ic_attachment_doc
                    FileMimeTypeEnum.EXCEL -> R.drawable.ic_attachment_exel
                    FileMimeTypeEnum.POWERPOINT -> R.drawable.ic_attachment_powerpoint
                    FileMimeTypeEnum.PDF -> R.drawable.ic_attachment_pdf
                    else -> R.drawable.ic_attachment_unknow
                }
            )
            itemView.findViewById<AppCompatImageView>(R.id.ivIcon).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.tvFileName).visibility = View.VISIBLE
            // A null file name shows as blank text.
            itemView.findViewById<TextView>(R.id.tvFileName).text = item.fileName ?: ""
        }
    }

    class ImageHolder(itemView: View) :
        ExtRecyclerViewHolder(itemView) {
        fun bindData(item: FileModel) {
            try {
                // An IMAGE item loads from its file. Any other item, such as a camera capture,
                // loads from bitmapImage. CenterCrop runs before RoundedCorners, so the corners
                // are cut on the cropped image.
                Glide.with(itemView.context)
                    .load(if (item.fileType == EFileType.IMAGE.code) item.file else item.bitmapImage)
                    .transform(
                        CenterCrop(),
                        RoundedCorners(itemView.context.resources.getDimensionPixelSize(R.dimen.radius_medium))
                    )
                    .into(itemView.findViewById<AppCompatImageView>(R.id.ivImage))
            } catch (ex: Exception) {
                GovCommon.handleException(ex)
            }
        }
    }
}
