/*
 * Shows a bottom sheet offering three ways to attach a file (document, camera and gallery), each
 * as a MoreModel whose ID is the matching EFileAttach value. onCreate applies the dialog style and
 * onCreateView inflates the shared list layout. onViewCreated then fills items from getDataMore
 * and binds them through a MultiTypeAdapter with AttachFileOptionVH. A tap goes to
 * processClickMore, which hands the chosen model to consumer and closes the sheet.
 */
package vn.cyretro.taskgov.customview.bottomsheet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.drakeet.multitype.MultiTypeAdapter
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import vn.cyretro.taskgov.R
import vn.cyretro.taskgov.entity.MoreModel
import vn.cyretro.taskgov.entity.task.TaskDetailEntity
import vn.cyretro.taskgov.utils.GovCommon
import vn.cyretro.taskgov.viewholder.task.AttachFileOptionVH

/**
 * consumer may be null; then a tap only closes the sheet.
 */
class FileAttachBottomSheet(
    private val taskItem: TaskDetailEntity? = null,
    val consumer: ((item: MoreModel) -> Unit)? = null
) : BottomSheetDialogFragment() {

    private val adapter = MultiTypeAdapter()

    /**
     * danh sách item
     */
    private var items = ArrayList<Any>()

    /**
     * khởi tạo dữ liệu
     */
    private fun getDataMore(): ArrayList<MoreModel> {
        // The add order here is the on-screen order. getString needs the fragment attached, so
        // this is only called from onViewCreated.
        val list = arrayListOf<MoreModel>()

        // tai tep
        list.add(
            MoreModel(
                com.chinalwb.are.R.drawable.ic_file_g_24_v2,
                getString(R.string.document_option),
                EFileAttach.ATTACH.value,
                false
            )
        )

        // chup anh
        list.add(
            MoreModel(
                com.chinalwb.are.R.drawable.ic_camera_g_24_v2,
                getString(R.string.camera_option),
                EFileAttach.CAMERA.value,
                false
            )
        )

        // thu vien anh
        list.add(
            MoreModel(
                com.chinalwb.are.R.drawable.ic_photo_g_24_v2,
                getString(R.string.gallery_option),
                EFileAttach.GALLERY.value,
                false
            )
        )
        return list
    }


    /**
     * odn click item
     */
    private fun processClickMore(it: MoreModel) {
        // An exception from the caller's consumer is caught and passed to
        // GovCommon.handleException, which skips dismissAllowingStateLoss here. The click lambda
        // in onViewCreated still calls dismiss afterwards.
        try {
            consumer?.invoke(it)
            dismissAllowingStateLoss()
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle must run before the dialog is built, which is why it sits in onCreate and not
        // in onViewCreated.
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return LayoutInflater.from(context)
            .inflate(R.layout.bottom_sheet_more_task_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        try {
            items.addAll(getDataMore())
            requireView().findViewById<RecyclerView>(R.id.rvData).apply {
                layoutManager = LinearLayoutManager(this@FileAttachBottomSheet.context)
            }
            adapter.register(MoreModel::class.java,
                AttachFileOptionVH(context!!) {
                    processClickMore(it)
                    dismiss()
                })
            adapter.items = items
            requireView().findViewById<RecyclerView>(R.id.rvData).adapter = adapter
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
