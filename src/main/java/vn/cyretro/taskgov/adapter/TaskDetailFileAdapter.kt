/*
 * Shows attachment items either as rounded, center-cropped image thumbnails loaded with Glide or
 * as a type icon with the file name. The look a row gets depends first on fileType, then on
 * fileMimeType. A row tap and a delete tap both go to one callback, told apart by its Boolean,
 * while a long press goes to a second, optional callback. The item list is handed to
 * ExtRecyclerViewAdapter, and this class supplies the row layout, the holder and the binding.
 */
package vn.cyretro.taskgov.adapter

import android.content.Context
import android.view.View

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners

import kotlinx.android.synthetic.main.item_task_detail_choose_background.view.*

import vn.cyretro.taskgov.R
import vn.cyretro.taskgov.customview.recyclerviews.ExtRecyclerViewAdapter
import vn.cyretro.taskgov.entity.ViewHolder
import vn.cyretro.taskgov.entity.files.EFileType
import vn.cyretro.taskgov.entity.files.FileModel
import vn.cyretro.taskgov.enums.FileMimeTypeEnum
import vn.cyretro.taskgov.utils.GovCommon

/**
 * consumer gets (item, false) for a row tap and (item, true) for a delete tap; a null callback
 * makes that gesture do nothing. isShowDelete is fixed for the adapter's life, since no code here
 * changes it.
 */
class TaskDetailFileAdapter(
    ctx: Context,
    its: ArrayList<FileModel>?,
    private var isShowDelete: Boolean,
    private val consumer: ((FileModel?, Boolean) -> Unit)?,
    private val consumerLongClick :  ((FileModel?) -> Unit)?=null,
) : ExtRecyclerViewAdapter<FileModel, ViewHolder>(ctx, its) {

    override fun getLayoutContentId(): Int {
        return R.layout.item_task_detail_choose_background
    }

    override fun onCreateContentViewHolder(view: View, viewType: Int): ViewHolder {
        return ViewHolder(view)
    }

    /**
     * data may be null. The accesses below are null-safe, and in the when a null item falls to
     * else, showing the generic icon with empty text.
     */
    override fun onBindContentViewHolder(holder: ViewHolder, data: FileModel?, position: Int) {
        // Listeners are replaced on every bind, so a recycled holder reports the item bound now
        // rather than one it showed earlier.
        holder.itemView.rlItem.setOnLongClickListener {
            consumerLongClick?.invoke(data)
            // Returning true consumes the long press, so the ordinary click listener does not fire
            // as well.
            return@setOnLongClickListener true
        }

        holder.itemView.rlItem.setOnClickListener {
            consumer?.invoke(data, false)
        }
        holder.itemView.ivDelete.setOnClickListener { viewDelete ->
            GovCommon.disableView(viewDelete)
            consumer?.invoke(data, true)
        }

        // Both branches set visibility because holders are reused; dropping one would carry the
        // previous row's state over.
        if (isShowDelete) {
            holder.itemView.ivDelete.visibility = View.VISIBLE
        } else {
            holder.itemView.ivDelete.visibility = View.GONE
        }

        // A fileType of IMAGE or CAMERA_IMAGE takes priority over fileMimeType; such rows load
        // from file, falling back to bitmapImage.
        if((data?.fileType == EFileType.IMAGE.code) ||  data?.fileType == EFileType.CAMERA_IMAGE.code){
            //Nếu là image -> hiển thị ảnh lên
            holder.itemView.ivIcon.visibility = View.GONE
            holder.itemView.tvFileName.visibility = View.GONE
            holder.itemView.ivBackground.visibility = View.VISIBLE
            // The corner radius is the radius_medium dimension in whole pixels, read from the
            // row's own context.
            Glide.with(holder.itemView.context)
                .load(data.file ?: data.bitmapImage ?: data.file)
                .transform(
                    CenterCrop(),
                    RoundedCorners(holder.itemView.context.resources.getDimensionPixelSize(R.dimen.radius_medium))
                )
                .placeholder(R.drawable.ic_launcher_foreground)
                .error(R.drawable.ic_launcher_foreground)
                .into(holder.itemView.ivBackground)
        }else {
            // Every branch sets the visibility of all three views, since the holder may last have
            // shown a thumbnail; the document types differ only in their icon.
            when(data?.fileMimeType){
                FileMimeTypeEnum.POWERPOINT->{
                    holder.itemView.ivIcon.setImageResource(R.drawable.ic_attachment_powerpoint)
                    holder.itemView.ivIcon.visibility = View.VISIBLE
                    holder.itemView.tvFileName.visibility = View.VISIBLE
                    holder.itemView.ivBackground.visibility = View.GONE
                    holder.itemView.tvFileName.text = data.fileName ?: ""
                }
                FileMimeTypeEnum.EXCEL->{
                    holder.itemView.ivIcon.setImageResource(R.drawable.ic_attachment_exel)
                    holder.itemView.ivIcon.visibility = View.VISIBLE
                    holder.itemView.tvFileName.visibility = View.VISIBLE
                    holder.itemView.ivBackground.visibility = View.GONE
                    holder.itemView.tvFileName.text = data.fileName ?: ""
                }
                FileMimeTypeEnum.DOC->{
                    holder.itemView.ivIcon.setImageResource(R.drawable.ic_attachment_doc)
                    holder.itemView.ivIcon.visibility = View.VISIBLE
                    holder.itemView.tvFileName.visibility = View.VISIBLE
                    holder.itemView.ivBackground.visibility = View.GONE
                    holder.itemView.tvFileName.text = data.fileName ?: ""
                }
                FileMimeTypeEnum.PDF->{
                    holder.itemView.ivIcon.setImageResource(R.drawable.ic_attachment_pdf)
                    holder.itemView.ivIcon.visibility = View.VISIBLE
                    holder.itemView.tvFileName.visibility = View.VISIBLE
                    holder.itemView.ivBackground.visibility = View.GONE
                    holder.itemView.tvFileName.text = data.fileName ?: ""
                }
                FileMimeTypeEnum.IMAGE->{
                    holder.itemView.ivIcon.visibility = View.GONE
                    holder.itemView.tvFileName.visibility = View.GONE
                    holder.itemView.ivBackground.visibility = View.VISIBLE
                    // A non-empty linkImageComment wins. Otherwise the local file is used, and a
                    // download link is built from fileId only when file is null.
                    if (!data.linkImageComment.isNullOrEmpty()) {
                        Glide.with(holder.itemView.context)
                            .load(data.linkImageComment)
                            .transform(
                                CenterCrop(),
                                RoundedCorners(holder.itemView.context.resources.getDimensionPixelSize(R.dimen.radius_medium))
                            )
                            .placeholder(R.drawable.animation_loading)
                            .error(R.drawable.ic_error_outline)
                            .into(holder.itemView.ivBackground)
                    }else{
                        Glide.with(holder.itemView.context)
                            .load(data.file ?: GovCommon.getLinkDownLoadFile(data.fileId))
                            .transform(
                                CenterCrop(),
                                RoundedCorners(holder.itemView.context.resources.getDimensionPixelSize(R.dimen.radius_medium))
                            )
                            .placeholder(R.drawable.animation_loading)
                            .error(R.drawable.ic_error_outline)
                            .into(holder.itemView.ivBackground)
                    }
                }
                else -> {
                    // Any other MIME type, null included, gets the generic icon, and a missing
                    // file name becomes empty text.
                    holder.itemView.ivIcon.setImageResource(R.drawable.ic_attachment_unknow)
                    holder.itemView.ivIcon.visibility = View.VISIBLE
                    holder.itemView.tvFileName.visibility = View.VISIBLE
                    holder.itemView.ivBackground.visibility = View.GONE
                    holder.itemView.tvFileName.text = data?.fileName ?: ""
                }
            }
        }
    }
}
