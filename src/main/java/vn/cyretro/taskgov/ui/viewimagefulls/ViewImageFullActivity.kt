/*
 * Shows a swipeable full-screen viewer with one page for each file in a list that arrives as JSON
 * in the intent. start packs the list, the starting index, the task JSON and a comment flag into
 * extras. initView reads them back, builds the pager and wires the back, preview and more buttons.
 * The shared position field tracks the page on screen, and every action (download, share, delete)
 * reads the file at that index. Downloading opens a local copy under the root directory path when
 * one exists; otherwise it hands the file to TaskModel's download call, passing this activity.
 */
package vn.cyretro.taskgov.ui.viewimagefulls

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.gson.reflect.TypeToken
import java.io.File
import org.greenrobot.eventbus.EventBus
import vn.cyretro.taskgov.R
import vn.cyretro.taskgov.adapter.BaseFragmentPagerAdapter
import vn.cyretro.taskgov.base.activitites.BaseActivity
import vn.cyretro.taskgov.entity.files.FileModel
import vn.cyretro.taskgov.entity.login.User
import vn.cyretro.taskgov.entity.task.TaskDetailEntity
import vn.cyretro.taskgov.entity.task.TaskModel
import vn.cyretro.taskgov.enums.FileMimeTypeEnum
import vn.cyretro.taskgov.events.EventRemoveFile
import vn.cyretro.taskgov.service.ServiceRetrofit
import vn.cyretro.taskgov.ui.task.attach.FileAttachFragment
import vn.cyretro.taskgov.ui.viewimagefulls.details.ImageFullFragment
import vn.cyretro.taskgov.ui.viewimagefulls.dialogs.DialogFileAction
import vn.cyretro.taskgov.ui.viewimagefulls.dialogs.FileActionEnum
import vn.cyretro.taskgov.utils.GovCommon

class ViewImageFullActivity : BaseActivity<ViewImageFullActivityPresenter>(), IViewImageFullContract.IViewImageFullView {

    /**
     * Stays null until initView sets it. downloadFile builds the local file path from it.
     */
    private var dirPath : String ?= null // sử dụng kiểm tra file đã tải về hay chưa
    /**
     * Starts from the POSITION extra and is overwritten by onPageSelected, so it is always the
     * index into images of the page on screen.
     */
    var position : Int = 0 // vị trí ảnh hiện tại
    var images : ArrayList<FileModel> ?= null // list ảnh
    var taskItem : TaskDetailEntity?= null // công việc hiện tại
    /**
     * Passed to DialogFileAction.newInstance together with the delete permission flag.
     */
    private var isFileViewFromComment : Boolean = false // là từ màn chi tiết hoặc bình luận để phân quyền được xóa ảnh
    // User
    val userLogin : User = GovCommon.getCacheUser()
    // token tải ảnh
    private var token = ""
    // dialog delete
    lateinit var dialogDelete : DialogFileAction

    override fun getLayoutId(): Int {
        return R.layout.activity_view_image_full
    }

    @SuppressLint("SetTextI18n")
    override fun initView() {
        // Any exception is handed to GovCommon.handleException, and the remaining setup steps
        // after the failing one are skipped.
        try {
            window.statusBarColor = Color.parseColor("#1f1f1f")
            // get dữ liệu từ intent
            getDataFromIntent()
            // gán tên file lúc mở view ảnh
            findViewById<TextView>(R.id.tvFileName).text = images?.get(position)?.fileName ?: ""
            // init view cho pager
            initViews()
            // lấy đường dẫn lưu
            dirPath = GovCommon.getRootDirPath(this)
            findViewById<AppCompatImageView>(R.id.ivBack).setOnClickListener {
                GovCommon.disableView(it)
                finish()
            }
            // The preview button shows only for DOC, EXCEL, POWERPOINT and PDF files.
            // onPageSelected repeats the same check whenever the page changes.
            findViewById<AppCompatImageView>(R.id.ivPreview).isVisible = images?.get(position)?.fileMimeType == FileMimeTypeEnum.DOC || images?.get(position)?.fileMimeType == FileMimeTypeEnum.EXCEL
                    || images?.get(position)?.fileMimeType == FileMimeTypeEnum.POWERPOINT || images?.get(position)?.fileMimeType == FileMimeTypeEnum.PDF
            findViewById<AppCompatImageView>(R.id.ivPreview).setOnClickListener {
                downloadFile()
            }
            findViewById<AppCompatImageView>(R.id.ivMore).setOnClickListener {
                GovCommon.disableView(it)
                // Delete is allowed when the cached user uploaded this file, is the task's
                // executor or assigner, or has a non-empty authorizedPerson. For example, a user
                // who did none of these and has an empty authorizedPerson gets false.
                val isIsDelete : Boolean = run { if (images?.get(position)?.userID == GovCommon.getCacheUser().userID || userLogin.userID == taskItem?.executorID || userLogin.userID == taskItem?.assignerID || !userLogin.authorizedPerson.isNullOrEmpty()) {
                    true
                } else {
                    false
                }}
                // The consumer receives the action chosen in the dialog and runs it against the
                // file at the current position.
                dialogDelete = DialogFileAction.newInstance(isIsDelete,isFileViewFromComment).setConsumer {
                    when(it) {
                        FileActionEnum.DOWNLOAD -> {
                            downloadFile()
                        }
                        FileActionEnum.SHARE -> {
                            // Pushes FileAttachFragment into flViewFullImageAdd with
                            // GovCommon.cloneObject of the task, or of a new TaskDetailEntity when
                            // no task was passed, and a list holding only the current file.
                            mNavigator.addFragment(R.id.flViewFullImageAdd, FileAttachFragment.newInstance(GovCommon.cloneObject(taskItem ?: TaskDetailEntity(), TaskDetailEntity::class.java), ArrayList(listOfNotNull(images?.get(position))), true), true, 1)
                        }
                        FileActionEnum.DELETE -> {
                            // On success, posts EventRemoveFile with the current file to the
                            // EventBus and then closes the viewer. On failure, shows the generic
                            // application error toast.
                            TaskModel(ServiceRetrofit.newInstance()).deleteFile(this, images?.get(position)) { isDelete : Boolean ->
                                run {
                                    if (isDelete) {
                                        EventBus.getDefault().post(EventRemoveFile(images?.get(position)))
                                        finish()
                                    } else {
                                        showToastError(getString(R.string.ApplicationError))
                                    }
                                }
                            }
                        }
                        else -> {

                        }
                    }
                }
                // The dialog is told the file is an image link when it has no fileId.
                dialogDelete.isImageLink = images?.get(position)?.fileId == null
                dialogDelete.show(supportFragmentManager)
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /*
    * lấy các dữ liệu từ intent
    * */
    private fun getDataFromIntent() {
        try {
            // A missing extra becomes an empty string before conversion.
            val imagesString = intent?.getStringExtra(IMAGES) ?: ""
            val type = object : TypeToken<ArrayList<FileModel>>() {}.type
            images = GovCommon.convertJsonToList(imagesString, type)
            // Falls back to the first file when no position is given.
            position = intent?.getIntExtra(POSITION, 0) ?: 0
            val taskItemString = intent?.getStringExtra(TASK_ITEM)
            // start's default taskItemString is empty, so taskItem stays null unless a task was
            // passed.
            if (!taskItemString.isNullOrEmpty()) {
                taskItem = GovCommon.convertJsonToObject(taskItemString, TaskDetailEntity::class.java)
            }
            isFileViewFromComment = intent.getBooleanExtra(IS_VIEW_FROM_COMMENT, false)
        } catch (e : Exception) {
            GovCommon.handleException(e)
        }
    }

    /*
    * kiểm tra đường dẫn lưu file tải về
    * */
    fun downloadFile() {
        // images!! throws when the list is null; the outer catch then passes the exception to
        // handleException.
        try {
            // kiểm tra đường dẫn lưu
            val mFile = File("$dirPath/" + (images!![position].fileId ?: "") + (images!![position].saveFileObject?.fileType ?: ""))
            // The local name is fileId followed by saveFileObject.fileType inside dirPath. For
            // example, dirPath "/root", fileId "42" and fileType ".pdf" give "/root/42.pdf".
            if (GovCommon.isFileExist(mFile)) {
                val intent = GovCommon.getIntentViewFile(this, mFile)
                try {
                    // If no installed app can handle the viewing intent, the no_app_view toast is
                    // shown instead.
                    startActivity(intent)
                } catch (e : Exception) {
                    showToastError(getString(R.string.no_app_view))
                }
            } else {
                // With no local copy, TaskModel performs the download for the current file.
                TaskModel(ServiceRetrofit.newInstance()).downloadFile(this, this, images!![position])
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /*
    * nhận token rồi tải file
    * */
    override fun onSuccessTokenFile(token: String?) {
        // A null token is ignored. Otherwise the token is stored and the download is retried for
        // the current position.
        run {
            if(token != null) {
                this.token = token
                downloadFile()
            }
        }
    }

    /**
     * The presenter shares this activity's compositeDisposable for its subscriptions.
     */
    override fun getPresenter(): ViewImageFullActivityPresenter {
        return ViewImageFullActivityPresenter(this, compositeDisposable)
    }

    /**
     * Asks the presenter for a token for the current file's fileId; the result comes back through
     * onSuccessTokenFile.
     */
    private fun getTokenFile() {
        try {
            mPresenter.tokenFile(images!![position].fileId)
        } catch (e : Exception) {
            GovCommon.handleException(e)
        }
    }

    /*
    * init lại các view pager
    * */
    private fun initViews() {
        val titles = ArrayList<String>()
        val fragments = ArrayList<Fragment>()
        // One title and one fragment are added per file in the same order, so a pager index
        // matches an index into images and titles. Each fragment's callback downloads whichever
        // file is current.
        images?.forEach { image ->
            titles.add(image.fileName ?: "")
            fragments.add(ImageFullFragment{
                downloadFile()
            }.setImage(image))
        }

        // The pager uses supportFragmentManager, the same manager that the share and delete
        // dialogs use.
        findViewById<ViewPager>(R.id.vpViewImageDetails).adapter = BaseFragmentPagerAdapter(
            supportFragmentManager,
            fragments,
            titles
        )
        // The pager is set to the page of the intent's position so it opens on the tapped file.
        findViewById<ViewPager>(R.id.vpViewImageDetails).currentItem = position
        // Keeps up to five pages on each side of the current one alive, so swiping back does not
        // rebuild them.
        findViewById<ViewPager>(R.id.vpViewImageDetails).offscreenPageLimit = 5
        findViewById<ViewPager>(R.id.vpViewImageDetails).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }
            override fun onPageScrollStateChanged(state: Int) {

            }
            @SuppressLint("SetTextI18n")
            override fun onPageSelected(position: Int) {
                // The title is looked up by the pager's currentItem, which equals the selected
                // position parameter.
                findViewById<TextView>(R.id.tvFileName).text = titles[findViewById<ViewPager>(R.id.vpViewImageDetails).currentItem]
                findViewById<AppCompatImageView>(R.id.ivPreview).isVisible = images?.get(position)?.fileMimeType == FileMimeTypeEnum.DOC || images?.get(position)?.fileMimeType == FileMimeTypeEnum.EXCEL
                        || images?.get(position)?.fileMimeType == FileMimeTypeEnum.POWERPOINT || images?.get(position)?.fileMimeType == FileMimeTypeEnum.PDF
                //position current
                this@ViewImageFullActivity.position = position
            }
        })
    }

    /**
     * The keys are private, so callers must go through start to fill the extras.
     */
    companion object {

        /*
        * Khai báo các biến (key) sử dụng trong intent
        * */
        private const val IMAGES = "IMAGES"
        private const val POSITION = "POSITION"
        private const val TASK_ITEM = "TASK_ITEM"
        private const val IS_VIEW_FROM_COMMENT = "IS_VIEW_FROM_COMMENT"
        /*
        * get request code
        * */
        const val REQUEST_DOWNLOAD = 1995

        // hàm start
        fun start(
            context: Context,
            images: ArrayList<FileModel>?,
            position : Int,
            taskItemString : String = "",
            isViewFromComment : Boolean = false
        ) {
            // A null image list is replaced by an empty string before JSON conversion.
            val intent = Intent(context, ViewImageFullActivity::class.java)
            intent.putExtra(IMAGES, GovCommon.convertObjectToJsonString(images ?: ""))
            intent.putExtra(POSITION, position)
            intent.putExtra(TASK_ITEM, taskItemString)
            intent.putExtra(IS_VIEW_FROM_COMMENT, isViewFromComment)
            // The file list travels as a JSON string in the extras, and getDataFromIntent parses
            // it back with a TypeToken for ArrayList of FileModel.
            context.startActivity(intent)
        }
    }
}
