/*
 * Wraps the task and attachment server calls for screens that implement IBaseView: creating a
 * task, and uploading, deleting and downloading attachment files. Uploads run one request at a
 * time. uploadFile builds the multipart list and resets the shared uploadCount, and
 * uploadSingleFile then walks that list using the counter as the next index, so only one upload
 * batch should be running per instance. A download first fetches a token for the file, then hands
 * it to startDownload, which saves the file and opens it in a viewer app. Results reach callers
 * through callback lambdas, and failing calls give GovCommon.handleError a lambda that calls the
 * same method again.
 */
package vn.cyretro.taskgov.entity.task

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat

import com.downloader.OnDownloadListener
import com.downloader.PRDownloader

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.UUID

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

import vn.cyretro.taskgov.R
import vn.cyretro.taskgov.base.ICallbackResponse
import vn.cyretro.taskgov.base.model.BaseAppResponse
import vn.cyretro.taskgov.base.model.BaseModel
import vn.cyretro.taskgov.base.presenter.IBaseView
import vn.cyretro.taskgov.entity.files.FileModel
import vn.cyretro.taskgov.service.IApiService
import vn.cyretro.taskgov.utils.GovCommon
import vn.cyretro.taskgov.utils.PreferenceHelper

/**
 * Model task
 *
 * */
class TaskModel(private val apiService: IApiService) : BaseModel() {

  /**
   * Counts the files in the current batch that the server has accepted. It is also the index of
   * the next part to send, and uploadFile sets it back to 0 before each batch.
   */
  private var uploadCount = 0

  private fun startDownload(context: Context, view: IBaseView, token: String, fileModel: FileModel?) {
    try {
      val rootDirPath = GovCommon.getRootDirPath(context)
      val url = GovCommon.downloadFile(token)
      // The saved name is the attachment's fileID followed by its fileType, with an empty string
      // for any null part; onDownloadComplete rebuilds the same path to open the file. The session
      // header is the decrypted "COOKIE" preference, or an empty string when none is stored.
      val downloadID = PRDownloader.download(
        url,
        rootDirPath,
        "${fileModel?.saveFileObject?.fileID ?: ""}${fileModel?.saveFileObject?.fileType ?: ""}"
      )
        .setHeader("x-sessionid", GovCommon.decrypt(PreferenceHelper.instance.get("COOKIE", String::class.java) ?: ""))
        .build()
        .setOnStartOrResumeListener {
          view.showDialogLoading()
        }
        .setOnPauseListener {
        }
        .setOnCancelListener {
        }
        .setOnProgressListener {
        }

      downloadID.start(object : OnDownloadListener {
        override fun onDownloadComplete() {
          view.hideDialogLoading()
          val path = "$rootDirPath/${fileModel?.saveFileObject?.fileID ?: ""}${fileModel?.saveFileObject?.fileType ?: ""}"
          val file = File(path)
          val intent = GovCommon.getIntentViewFile(context, file)
          try {
            // If no installed app can handle the view intent, startActivity throws and the user
            // sees the no_app_view toast instead.
            context.startActivity(intent)
          } catch (e: Exception) {
            view.showToastError(context.getString(R.string.no_app_view))
          }
        }

        override fun onError(error: com.downloader.Error) {
          view.hideDialogLoading()
          view.showToastError(context.getString(R.string.ApplicationError))
        }
      })
    } catch (e: Exception) {
      view.hideDialogLoading()
      GovCommon.handleException(e)
    }
  }

  /**
   * Tác dụng: thực hiện upload tuần tự các file lên server
   * View: màn hình view
   * multiParts: danh sách các file multiParts cần tải lên
   * fileNeedUpload: danh sách file cần tải lên
   * index: chỉ số phần tử cần tải lên
   *
   * */
  private fun uploadSingleFile(
    view: IBaseView,
    multiParts: ArrayList<MultipartBody.Part>,
    fileNeedUpload: ArrayList<FileModel>,
    index: Int,
    uploadFileDone: (Boolean) -> Unit
  ) {
    try {
      // fileNeedUpload and multiParts are parallel lists built by uploadFile, so one index selects
      // both the model and its part; an index past the end throws into the catch below.
      val fileModelUpload = fileNeedUpload[index]
      val disposable = CompositeDisposable()
      apiService.uploadFile(multiParts[index])
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeOn(Schedulers.io())
        .subscribe(object : io.reactivex.Observer<BaseAppResponse<ArrayList<SaveFileObject>>> {
          override fun onComplete() {
            disposable.dispose()
          }

          override fun onError(e: Throwable) {
            view.hideDialogLoading()
            // handleError gets a lambda that resends the same index, and uploadCount stays
            // unchanged.
            GovCommon.handleError(e) {
              uploadSingleFile(view, multiParts, fileNeedUpload, index, uploadFileDone)
            }
          }

          override fun onSubscribe(d: Disposable) {
            view.showDialogLoading()
          }

          override fun onNext(t: BaseAppResponse<ArrayList<SaveFileObject>>) {
            // Example with two parts: index 0 succeeds, uploadCount becomes 1, and part 1 is sent;
            // when that succeeds uploadCount is 2, which equals multiParts.size, so
            // uploadFileDone(true) fires. An unsuccessful response or empty data calls
            // uploadFileDone(false) and ends the chain, so later files are not sent.
            if (t.success) {
              if (!t.data.isNullOrEmpty()) {
                uploadCount++
                fileModelUpload.fileId = t.data?.get(0)?.fileID
                fileModelUpload.saveFileObject = t.data?.get(0)
                if (uploadCount == multiParts.size) {
                  uploadFileDone.invoke(true)
                  return
                }
                uploadSingleFile(view, multiParts, fileNeedUpload, uploadCount, uploadFileDone)
              } else {
                uploadFileDone.invoke(false)
              }
            } else {
              uploadFileDone.invoke(false)
            }
          }

        })
    } catch (e: Exception) {
      GovCommon.handleException(e)
    }
  }

  /**
   * Tác dụng: Tạo mới 1 công việc
   *
   * */
  fun createTask(taskItem: TaskDetailEntity, completion: () -> Unit, dataCallBack: (
    saveTaskResponse: TaskDetailEntity?,
    error: String?
  ) -> Unit) {
    try {
      // async comes from BaseModel. The callbacks below map its outcomes onto dataCallBack: the
      // response with a null error on success, null with the message on onFail(String), and null
      // with null on onError. onFinish runs completion.
      async(
        CompositeDisposable(), apiService.saveTask(taskItem), object : ICallbackResponse<TaskDetailEntity> {
          override fun onError(throwable: Throwable) {
            super.onError(throwable)
            dataCallBack.invoke(null, null)
            // Passes a lambda that repeats createTask with the same arguments and callbacks.
            GovCommon.handleError(throwable) {
              createTask(taskItem, completion, dataCallBack)
            }
          }

          override fun onErrorNetwork() {
            super.onErrorNetwork()
          }

          override fun onFail(i: Int) {
            super.onFail(i)
          }

          override fun onFinish() {
            completion.invoke()
          }

          override fun onStart() {
            super.onStart()
          }

          override fun onFail(error: String?) {
            dataCallBack.invoke(null, error)
          }

          override fun onSuccess(response: TaskDetailEntity?) {
            dataCallBack.invoke(response, null)
          }
        }
      )
    } catch (e: Exception) {
      GovCommon.handleException(e)
      // A thrown exception still reports an empty result and runs completion, so callers waiting
      // on either callback are released.
      dataCallBack.invoke(null, null)
      completion.invoke()
    }
  }

  /**
   * Tác dụng: Xoá tệp tin
   *
   * */
  fun deleteFile(view: IBaseView, fileModel: FileModel?, deleteFileComplete: (isSuccess: Boolean) -> Unit) {
    try {
      // A file with no server fileId was never uploaded, so no request is sent and
      // deleteFileComplete is not called at all.
      if (fileModel?.fileId != null) {
        view.showDialogLoading()
        // The request carries the attachmentID from saveFileObject, not fileId.
        apiService.deleteFile(fileModel.saveFileObject?.attachmentID)
          .observeOn(AndroidSchedulers.mainThread())
          .subscribeOn(Schedulers.io())
          .subscribe(object : io.reactivex.Observer<BaseAppResponse<Any>> {
            override fun onComplete() {
              view.hideDialogLoading()
            }

            override fun onError(errorEx: Throwable) {
              deleteFileComplete.invoke(false)
              view.hideDialogLoading()
              GovCommon.handleError(errorEx) {
                deleteFile(view, fileModel, deleteFileComplete)
              }
            }

            override fun onNext(t: BaseAppResponse<Any>) {
              // Only a response with success true reports true.
              if (t.success)
                deleteFileComplete.invoke(true)
              else
                deleteFileComplete.invoke(false)
            }

            override fun onSubscribe(d: Disposable) {
            }
          })
      }
    } catch (e: Exception) {
      GovCommon.handleException(e)
    }
  }

  /**
   * Tác dụng: Tải file về máy
   *
   * */
  fun downloadFile(activity: AppCompatActivity, view: IBaseView, fileModel: FileModel?) {
    try {
      view.showDialogLoading()
      // A null fileId is sent as an empty string. The token returned here is what startDownload
      // turns into the download URL.
      apiService.tokenFile(fileModel?.fileId ?: "")
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeOn(Schedulers.io())
        .subscribe(object : io.reactivex.Observer<BaseAppResponse<String>> {
          override fun onComplete() {
            view.hideDialogLoading()
          }

          override fun onSubscribe(d: Disposable) {

          }

          override fun onNext(t: BaseAppResponse<String>) {
            // A null or empty token starts no download.
            if (!t.data.isNullOrEmpty()) {
              // The permission check and download setup run on a separate thread, and any
              // exception there is only printed.
              Thread(Runnable {
                try {
                  // Below API 23 (M), storage permission is granted at install time, so the
                  // download starts without a runtime check.
                  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                      == PackageManager.PERMISSION_GRANTED
                    ) {
                      startDownload(activity, view, t.data ?: "", fileModel)
                    } else {
                      ActivityCompat.requestPermissions(
                        activity,
                        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        1995
                      )
                      startDownload(activity, view, t.data ?: "", fileModel)
                    }
                  } else {
                    startDownload(activity, view, t.data ?: "", fileModel)
                  }
                } catch (e: Exception) {
                  e.printStackTrace()
                }
              }).start()
            }
          }

          override fun onError(errorEx: Throwable) {
            view.hideDialogLoading()
            GovCommon.handleError(errorEx) {
              downloadFile(activity, view, fileModel)
            }
          }

        })
    } catch (e: Exception) {
      GovCommon.handleException(e)
    }
  }

  /**
   * Upload danh sách các tệp tin tải lên server và lấy về fileId cho các tệp tải lên
   *
   * */
  fun uploadFile(view: IBaseView, files: ArrayList<FileModel>?, uploadFileDone: (Boolean) -> Unit) {
    try {
      // Counts the models with no fileId. If there are none, the method returns before the loading
      // dialog is shown, and uploadFileDone is never called.
      val fileNeedUploadCount = files?.count { it.fileId.isNullOrEmpty() } ?: 0
      if (fileNeedUploadCount == 0)
        return
      view.showDialogLoading()
      val multiParts = arrayListOf<MultipartBody.Part>()
      val fileNeedUpload = arrayListOf<FileModel>()
      // A part is built for each model whose saveFileObject has no fileID and that holds a local
      // file. The form field is "file" plus the entry's position in files, so the third entry
      // becomes "file2". The name falls back from fileName to bucketName to a random UUID.
      files?.forEachIndexed { index, model ->
        if (model.saveFileObject?.fileID.isNullOrEmpty())
          model.file?.let {
            val reqFile = it.asRequestBody("multipart/form-data".toMediaTypeOrNull())
            val body = MultipartBody.Part.createFormData(
              "file$index",
              model.fileName ?: model.bucketName ?: UUID.randomUUID().toString(), reqFile
            )
            fileNeedUpload.add(model)
            multiParts.add(body)
          }
      }
      // If no part could be built, for example because no model holds a file, the dialog is hidden
      // and uploadFileDone is not called.
      if (multiParts.isNotEmpty() && multiParts.size == fileNeedUpload.size) {
        uploadCount = 0
        uploadSingleFile(view, multiParts, fileNeedUpload, 0, uploadFileDone)
      } else {
        view.hideDialogLoading()
      }
    } catch (e: Exception) {
      GovCommon.handleException(e)
    }
  }

}
