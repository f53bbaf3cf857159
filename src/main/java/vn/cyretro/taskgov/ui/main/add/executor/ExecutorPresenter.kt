/*
 * Loads one page of executor candidates and hands it to the view. getExecutors builds the request
 * and subscribes through model.async on the presenter's composite disposable. On success,
 * validateListSelected flags employees whose userID was already chosen and moves them to the
 * front, and then getExecutorsDone receives the page. Failure and error both report null instead.
 */
package vn.cyretro.taskgov.ui.main.add.executor

import io.reactivex.disposables.CompositeDisposable

import vn.cyretro.taskgov.base.ICallbackResponse
import vn.cyretro.taskgov.base.model.BaseListResponse
import vn.cyretro.taskgov.base.model.BaseModel
import vn.cyretro.taskgov.base.presenter.BasePresenter
import vn.cyretro.taskgov.entity.member.EmployeeEntity
import vn.cyretro.taskgov.entity.member.ExecutorParam
import vn.cyretro.taskgov.utils.GovCommon

class ExecutorPresenter(view: IExecutorContract.IExecutorView, disposable: CompositeDisposable) :
    BasePresenter<IExecutorContract.IExecutorView, BaseModel>(view, disposable),
    IExecutorContract.IExecutorPresenter {
    override fun createModel() = BaseModel()

    /**
     * Chỉnh lại thuộc tính được chọn cho danh sách nhân viên
     * @param listSelectedBefore danh sách được chọn ban đầu
     * @param response danh sách sau khi filter
     */
    private fun validateListSelected(
        listSelectedBefore: ArrayList<EmployeeEntity>,
        response: BaseListResponse<EmployeeEntity>?
    ) {
        // Flags are only ever set, never cleared. An empty earlier selection, a null response or
        // an empty page leaves the page as it came, and any exception goes to
        // GovCommon.handleException.
        try {
            if (listSelectedBefore.isNotEmpty() && response != null && !response.pageData.isNullOrEmpty()) {
                response.pageData?.forEach { item ->
                    run breaking@{
                        listSelectedBefore.forEach { selectedBefore ->
                            if (item.userID == selectedBefore.userID) {
                                item.isItemSelected = true
                                // Leaves the inner scan at the first userID match, so each page
                                // item takes at most one pass over the earlier selection.
                                return@breaking
                            }
                        }
                    }
                }
                // ưu tiên danh sách đã chọn từ ban đầu lên trước
                response.pageData?.sortBy {
                    // False sorts before true and sortBy is stable, so flagged items lead in their
                    // original order: page [A, B, C] with C chosen before becomes [C, A, B].
                    !it.isItemSelected
                }
            }
        } catch (ex: Exception) {
            GovCommon.handleException(ex)
        }
    }

    override fun getExecutors(
        taskID: Int?,
        userID: String?,
        keyWord: String,
        pageIndex: Int,
        listSelectedBefore: ArrayList<EmployeeEntity>
    ) {
        try {
            val executorParam = ExecutorParam()
            executorParam.pageIndex = pageIndex
            // A null task ID is sent as -1, and the keyword is trimmed so leading or trailing
            // spaces do not change the search.
            executorParam.customParam.taskID = taskID ?: -1
            executorParam.customParam.userID = userID
            executorParam.quickSearch.searchValue = keyWord.trim()
            // When model is null no request is made and the view never gets a callback.
            model?.async(compositeDisposable, apiService.getExecutors(executorParam),
                object : ICallbackResponse<BaseListResponse<EmployeeEntity>> {
                    override fun onSuccess(response: BaseListResponse<EmployeeEntity>?) {
                        validateListSelected(listSelectedBefore, response)
                        view.getExecutorsDone(response?.pageData)
                    }

                    override fun onFail(error: String?) {
                        // Null lets the view end its loading state when the call returns no data.
                        view.getExecutorsDone(null)
                    }

                    override fun onError(throwable: Throwable) {
                        super.onError(throwable)
                        view.getExecutorsDone(null)
                    }
                })
        } catch (ex: Exception) {
            GovCommon.handleException(ex)
        }
    }
}
