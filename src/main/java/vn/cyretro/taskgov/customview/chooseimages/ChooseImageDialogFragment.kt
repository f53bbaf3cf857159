package vn.cyretro.taskgov.customview.chooseimages

import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import java.io.File

import vn.cyretro.taskgov.R
import vn.cyretro.taskgov.base.fragment.BaseDialogFragment
import vn.cyretro.taskgov.customview.chooseimages.adapters.ChooseAlbumAdapter
import vn.cyretro.taskgov.customview.chooseimages.adapters.ChooseImageAdapter
import vn.cyretro.taskgov.entity.files.AlbumModel
import vn.cyretro.taskgov.entity.files.EFileType
import vn.cyretro.taskgov.entity.files.FileModel
import vn.cyretro.taskgov.utils.GovCommon

/**
 * Full-screen picker of the device's images, by album. The picks, in the order they were tapped,
 * go to the done consumer.
 */
class ChooseImageDialogFragment : BaseDialogFragment() {

    companion object {
        private const val SPAN_COUNT = 3

        fun newInstance(selected: ArrayList<FileModel>): ChooseImageDialogFragment {
            return ChooseImageDialogFragment().apply { this.selected = ArrayList(selected) }
        }
    }

    private var selected = arrayListOf<FileModel>()
    private var doneConsumer: ((ArrayList<FileModel>) -> Unit)? = null
    private var albums = arrayListOf<AlbumModel>()
    private lateinit var albumAdapter: ChooseAlbumAdapter
    private lateinit var imageAdapter: ChooseImageAdapter

    fun setDoneConsumer(consumer: (ArrayList<FileModel>) -> Unit): ChooseImageDialogFragment {
        doneConsumer = consumer
        return this
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_fragment_choose_image
    }

    override fun getLayoutHeight(): Int {
        return ViewGroup.LayoutParams.MATCH_PARENT
    }

    override fun initView(view: View) {
        try {
            albums = loadAlbums()
            albumAdapter = ChooseAlbumAdapter(mActivity, albums) { album, _ ->
                showAlbum(album)
                view.findViewById<RecyclerView>(R.id.rvAlbum).visibility = View.GONE
            }
            view.findViewById<RecyclerView>(R.id.rvAlbum).apply {
                layoutManager = LinearLayoutManager(mActivity)
                adapter = albumAdapter
            }
            imageAdapter = ChooseImageAdapter(mActivity, arrayListOf(), SPAN_COUNT) { file, position ->
                toggle(file)
                imageAdapter.notifyItemChanged(position)
            }
            view.findViewById<RecyclerView>(R.id.rvImage).apply {
                layoutManager = GridLayoutManager(mActivity, SPAN_COUNT)
                adapter = imageAdapter
            }
            albums.firstOrNull()?.let { showAlbum(it) }
            view.findViewById<View>(R.id.ivClose).setOnClickListener { dismissAllowingStateLoss() }
            // The title opens the album list, or closes it again.
            view.findViewById<TextView>(R.id.tvTitle).setOnClickListener {
                val rvAlbum = view.findViewById<RecyclerView>(R.id.rvAlbum)
                rvAlbum.visibility = if (rvAlbum.visibility == View.VISIBLE) View.GONE else View.VISIBLE
            }
            view.findViewById<View>(R.id.tvDone).setOnClickListener {
                doneConsumer?.invoke(ArrayList(selected.sortedBy { it.orderNumber ?: 0 }))
                dismissAllowingStateLoss()
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    private fun showAlbum(album: AlbumModel) {
        albums.forEach { it.isSelected = it == album }
        albumAdapter.notifyDataSetChanged()
        view?.findViewById<TextView>(R.id.tvTitle)?.text = album.name
        imageAdapter.setItems(album.images ?: arrayListOf())
    }

    /**
     * Selects or unselects an image; the remaining picks are numbered again from 1.
     */
    private fun toggle(file: FileModel) {
        val picked = selected.firstOrNull { it.file == file.file }
        if (picked != null) {
            selected.remove(picked)
            file.orderNumber = null
        } else {
            selected.add(file)
        }
        selected.forEachIndexed { index, item -> item.orderNumber = index + 1 }
        imageAdapter.notifyDataSetChanged()
    }

    /**
     * Reads the device images, newest first, grouped by their folder.
     */
    private fun loadAlbums(): ArrayList<AlbumModel> {
        val byBucket = linkedMapOf<String, AlbumModel>()
        val projection = arrayOf(MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME)
        mActivity.contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null,
            MediaStore.Images.Media.DATE_ADDED + " DESC"
        )?.use { cursor ->
            val dataIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA)
            val bucketIndex = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)
            while (cursor.moveToNext()) {
                val path = cursor.getString(dataIndex) ?: continue
                val bucket = cursor.getString(bucketIndex) ?: ""
                val file = File(path)
                val model = FileModel(
                    fileName = file.name,
                    fileType = EFileType.IMAGE.code,
                    file = file,
                    bucketName = bucket
                )
                // An image already picked keeps its order number.
                val pickedIndex = selected.indexOfFirst { it.file == file }
                if (pickedIndex >= 0) {
                    model.orderNumber = selected[pickedIndex].orderNumber
                    selected[pickedIndex] = model
                }
                val album = byBucket.getOrPut(bucket) { AlbumModel(name = bucket) }
                album.images?.add(model)
                album.count = album.images?.size ?: 0
            }
        }
        return ArrayList(byBucket.values)
    }
}
