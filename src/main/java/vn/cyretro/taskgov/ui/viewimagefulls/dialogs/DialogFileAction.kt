/*
 * Bottom sheet that offers download, share and delete actions for a file. The caller builds it
 * with newInstance and registers a callback with setConsumer. Each tapped row disables itself,
 * passes its FileActionEnum to that callback and dismisses the sheet. Flags set before the view is
 * built decide which rows show: delete appears only when deletion is allowed and the file is not
 * an image link, and opening from a comment hides both delete and share.
 */
package vn.cyretro.taskgov.ui.viewimagefulls.dialogs

import android.view.View
import kotlinx.android.synthetic.main.dialog_file_action.view.*
import vn.cyretro.taskgov.R
import vn.cyretro.taskgov.base.BaseBottomSheetDialogFragment
import vn.cyretro.taskgov.utils.GovCommon

class DialogFileAction : BaseBottomSheetDialogFragment() {
    private var consumer: ((actionEnum: FileActionEnum) -> Unit)? = null
    var isCanDeleteFile = false
    var isImageLink : Boolean = false
    var isFileViewFromComment = false
    companion object {
        fun newInstance(isCanDeleteFile: Boolean,isFileViewFromComment:Boolean = false) = DialogFileAction().apply {
             this.isCanDeleteFile = isCanDeleteFile
             this.isFileViewFromComment = isFileViewFromComment
        }
    }


    override fun getLayoutId(): Int {
        return R.layout.dialog_file_action
    }




    override fun initView(rootView: View) {
        view!!.lnDownload.setOnClickListener {
            GovCommon.disableView(it)
            consumer?.invoke(FileActionEnum.DOWNLOAD)
            dismissAllowingStateLoss()
        }

        view!!.lnShare.setOnClickListener {
            GovCommon.disableView(it)
            consumer?.invoke(FileActionEnum.SHARE)
            dismissAllowingStateLoss()
        }

        // newInstance does not set isImageLink, so it stays false unless assigned before initView
        // runs.
        if(isCanDeleteFile){
            if(isImageLink){
                view!!.lnDelete.visibility = View.GONE
            }else{
                view!!.lnDelete.visibility = View.VISIBLE
            }
        }else{
            view!!.lnDelete.visibility = View.GONE
        }

        // This check runs after the delete check, so it hides the delete row even when that row
        // was made visible.
        if (isFileViewFromComment) {
            view!!.lnDelete.visibility = View.GONE
            view!!.lnShare.visibility = View.GONE
        }

        view!!.lnDelete.setOnClickListener {
            GovCommon.disableView(it)
            consumer?.invoke(FileActionEnum.DELETE)
            dismissAllowingStateLoss()
        }

    }

    fun setConsumer(consumer: ((actionENum: FileActionEnum) -> Unit)?): DialogFileAction {
        this.consumer = consumer
        return this
    }

}
