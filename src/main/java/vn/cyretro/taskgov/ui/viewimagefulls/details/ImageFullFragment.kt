/*
 * Shows one attachment full screen inside a fragment. Images are loaded with Glide, and other
 * files show an icon chosen by mime type. The FileModel must be given through setImage before the
 * view is built, because initView reads it. getPresenter creates an ImageFullPresenter, and the
 * token it delivers to onSuccessTokenFile is kept in token. Clicking the file icon runs the
 * consumer lambda passed to the constructor.
 */
package vn.cyretro.taskgov.ui.viewimagefulls.details

import android.annotation.SuppressLint
import android.view.View
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView

import com.bumptech.glide.Glide

import vn.cyretro.taskgov.R
import vn.cyretro.taskgov.base.fragment.BaseFragment
import vn.cyretro.taskgov.entity.files.EFileType
import vn.cyretro.taskgov.entity.files.FileModel
import vn.cyretro.taskgov.enums.FileMimeTypeEnum
import vn.cyretro.taskgov.utils.GovCommon

class ImageFullFragment(var consumer: () -> Unit = {}) : BaseFragment<ImageFullPresenter>(), IImageFullView {
    // Last token delivered by the presenter; it stays empty until a non-null token arrives.
    private var token: String = ""
    // Root directory path resolved in initView from the host activity; it is null when there is no
    // host activity.
    private var dirPath: String? = null
    private var image: FileModel? = null

    /**
     * getToken file
     */
    private fun getTokenFile() {
        try {
            // Sends the file ID, or null when no image is set; the presenter turns null into an
            // empty string.
            mPresenter.tokenFile(image?.fileId)
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    override fun onSuccessTokenFile(token: String?) {
        try {
            // A null token is ignored, so any earlier token is kept.
            token?.apply {
                this@ImageFullFragment.token = token
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_view_image_full
    }

    override fun getPresenter(): ImageFullPresenter {
        return ImageFullPresenter(this, compositeDisposable)
    }

    @SuppressLint("SetTextI18n")
    override fun initView(view: View) {
        // Stays 0 on the image branch; only the non-image branch assigns it.
        var resourceID = 0
        val fileType = image?.fileMimeType
        dirPath = activity?.run {
            GovCommon.getRootDirPath(this)
        }

        /**
         * Images are loaded into ivImage, other files show an icon for their type
         */
        if (fileType == FileMimeTypeEnum.IMAGE || image?.fileType == EFileType.IMAGE.code || image?.fileType == EFileType.CAMERA_IMAGE.code) {
            // An item counts as an image if its mime type is IMAGE or its fileType code matches
            // IMAGE or CAMERA_IMAGE. For example, a PDF mime type with a CAMERA_IMAGE code still
            // takes this branch.
            requireView().findViewById<AppCompatImageView>(R.id.ivImage).visibility = VISIBLE
            requireView().findViewById<AppCompatImageView>(R.id.ivFile).visibility = INVISIBLE
            requireView().findViewById<TextView>(R.id.tvSize).visibility = INVISIBLE
            // With a server fileId, the image is fetched from the download link built from that
            // ID; otherwise a local source is used.
            if (image?.fileId != null) {
                Glide.with(mActivity)
                    .load(GovCommon.getLinkDownLoadFile(this@ImageFullFragment.image?.fileId))
                    .placeholder(R.drawable.animation_loading)
                    .error(R.drawable.ic_error_outline)
                    .into(requireView().findViewById<AppCompatImageView>(R.id.ivImage))
            } else {
                // Local fallback order is file, then bitmapImage, then linkImageComment; the first
                // non-null one is loaded.
                Glide.with(mActivity)
                    .load(image?.file ?: image?.bitmapImage ?: image?.linkImageComment)
                    .placeholder(R.drawable.animation_loading)
                    .error(R.drawable.ic_error_outline)
                    .into(requireView().findViewById<AppCompatImageView>(R.id.ivImage))
            }
        } else {
            // Maps the mime type to an icon; any type not listed, including a null mime type, gets
            // the unknown icon.
            resourceID = when {
                fileType == FileMimeTypeEnum.PDF -> R.drawable.ic_attachment_pdf
                fileType == FileMimeTypeEnum.EXCEL -> R.drawable.ic_attachment_exel
                fileType == FileMimeTypeEnum.POWERPOINT -> R.drawable.ic_attachment_powerpoint
                fileType == FileMimeTypeEnum.DOC -> R.drawable.ic_attachment_doc
                else -> R.drawable.ic_attachment_unknow
            }

            requireView().findViewById<AppCompatImageView>(R.id.ivImage).visibility = GONE
            requireView().findViewById<AppCompatImageView>(R.id.ivFile).visibility = VISIBLE
            requireView().findViewById<AppCompatImageView>(R.id.ivFile).setImageResource(resourceID)
            requireView().findViewById<TextView>(R.id.tvSize).visibility = GONE
            requireView().findViewById<AppCompatImageView>(R.id.ivImage).visibility = GONE
            requireView().findViewById<AppCompatImageView>(R.id.ivFile).visibility = VISIBLE
        }
        // The listener is attached in both branches, but ivFile is visible only in the non-image
        // branch.
        requireView().findViewById<AppCompatImageView>(R.id.ivFile).setOnClickListener {
            consumer.invoke()
        }
    }

    // Returns this fragment so it can be created and configured in one chain; call it before the
    // view is built, since initView reads image.
    fun setImage(image: FileModel?) = this.apply {
        this.image = image
    }
}
