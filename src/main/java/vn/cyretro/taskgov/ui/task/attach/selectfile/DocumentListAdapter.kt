/*
 * Binds FileModel items into rows of an attachment picker list, using the item_attach_file_select
 * layout. Image files are shown as a rounded, center-cropped thumbnail loaded by Glide. Any other
 * file shows an icon picked from its MIME type. Every row shows the name and a formatted size.
 * Tapping a row's remove icon passes that row's model to the consumer callback, which decides what
 * to do with it.
 */
package vn.cyretro.taskgov.ui.task.attach.selectfile

import android.content.Context
import android.view.View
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

/**
 * consumer may be null, in which case remove taps do nothing; it may also receive a null FileModel
 * when a row is bound with null data.
 */
class DocumentListAdapter(ctx: Context, its: ArrayList<FileModel>?, private val consumer: ((FileModel?) -> Unit)?) :
    ExtRecyclerViewAdapter<FileModel, ExtRecyclerViewHolder>(ctx, its) {

    override fun getLayoutContentId(): Int = R.layout.item_attach_file_select

    /**
     * Empties the list.
     */
    fun clear() {
        // Replaces the items with a fresh empty list through the base adapter's setItems.
        setItems(arrayListOf())
    }

    override fun onCreateContentViewHolder(
        view: View,
        viewType: Int
    ): ExtRecyclerViewHolder {
        return ExtRecyclerViewHolder(view)
    }

    override fun onBindContentViewHolder(holder: ExtRecyclerViewHolder, data: FileModel?, position: Int) {
        try {
            val itemView = holder.itemView
            // The listener is set again on every bind, so a recycled view reports its current item
            // rather than an earlier one.
            itemView.findViewById<AppCompatImageView>(R.id.ivRemoveFileAttach).setOnClickListener {
                consumer?.invoke(data)
            }
            when {
                // Each clause requires data to be non-null, so the data!! below cannot throw.
                data?.fileMimeType == FileMimeTypeEnum.IMAGE || (data != null && data.fileType == EFileType.IMAGE.code) || (data != null && data.fileType == EFileType.CAMERA_IMAGE.code) -> {
                    itemView.findViewById<AppCompatImageView>(R.id.ivIcon).visibility = View.GONE
                    itemView.findViewById<AppCompatImageView>(R.id.ivBackground).visibility = View.VISIBLE
                    // Load source priority is the local file, then the in-memory bitmap, then a
                    // download link built from fileId.
                    Glide.with(itemView.context)
                        .load(
                            data!!.file ?: data.bitmapImage ?: GovCommon.getLinkDownLoadFile(data.fileId)
                        )
                        .transform(
                            CenterCrop(),
                            RoundedCorners(
                                itemView.context.resources.getDimensionPixelSize(R.dimen.radius_medium)
                            )
                        )
                        .placeholder(R.drawable.animation_loading)
                        .error(R.drawable.ic_error_outline)
                        .into(itemView.findViewById(R.id.ivBackground))
                }
                else -> {
                    // Null data or any other MIME type falls through to the unknown icon.
                    val res = when (data?.fileMimeType) {
                        FileMimeTypeEnum.PDF -> R.drawable.ic_attachment_pdf
                        FileMimeTypeEnum.POWERPOINT -> R.drawable.ic_attachment_powerpoint
                        FileMimeTypeEnum.DOC -> R.drawable.ic_attachment_doc
                        FileMimeTypeEnum.EXCEL -> R.drawable.ic_attachment_exel
                        else -> R.drawable.ic_attachment_unknow
                    }
                    itemView.findViewById<AppCompatImageView>(R.id.ivIcon).setImageResource(res)
                    itemView.findViewById<AppCompatImageView>(R.id.ivIcon).visibility = View.VISIBLE
                    // The image branch never sets tvFileName's visibility, so there it keeps
                    // whatever the layout or an earlier bind left.
                    itemView.findViewById<TextView>(R.id.tvFileName).visibility = View.VISIBLE
                    itemView.findViewById<AppCompatImageView>(R.id.ivBackground).visibility = View.GONE
                }
            }
            itemView.findViewById<TextView>(R.id.tvFileName).text = data?.fileName ?: ""
            // Size prefers saveFileObject.fileSize, then the local file's length; with neither,
            // getFileSize receives 0.
            itemView.findViewById<TextView>(R.id.tvFileSize).text = GovCommon.getFileSize(
                data?.saveFileObject?.fileSize ?: (if (data != null) data.file?.length() ?: 0L else 0L)
            )
        } catch (ex: Exception) {
            // Any exception during binding is passed to handleException, which can leave the row
            // partly bound.
            GovCommon.handleException(ex)
        }
    }
}
