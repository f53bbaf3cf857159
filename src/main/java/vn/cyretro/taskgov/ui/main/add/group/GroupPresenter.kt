/*
 * Loads one page of groups that match a search keyword and hands it to the view, with groups the
 * user had already picked flagged and moved to the front. getGroups builds the request and runs it
 * asynchronously through the model. On success the response goes through validateListSelected,
 * which edits pageData in place, before getGroupsDone receives it. The fail, error and exception
 * paths all call getGroupsDone with null, so the view can treat null as "load failed".
 */
package vn.cyretro.taskgov.ui.main.add.group

import io.reactivex.disposables.CompositeDisposable

import vn.cyretro.taskgov.base.ICallbackResponse
import vn.cyretro.taskgov.base.model.BaseListResponse
import vn.cyretro.taskgov.base.model.BaseModel
import vn.cyretro.taskgov.base.presenter.BasePresenter
import vn.cyretro.taskgov.entity.task.GroupEntity
import vn.cyretro.taskgov.entity.task.param.GetGroupsParam
import vn.cyretro.taskgov.utils.GovCommon

class GroupPresenter(view: IGroupContract.IGroupView, disposable: CompositeDisposable) :
    BasePresenter<IGroupContract.IGroupView, BaseModel>(
        view,
        disposable
    ), IGroupContract.IGroupPresenter {
    override fun createModel(): BaseModel {
        return BaseModel()
    }

    override fun getGroups(
        keyWord: String,
        pageIndex: Int,
        listSelectedBefore: ArrayList<GroupEntity>
    ) {
        try {
            val param = GetGroupsParam()
            param.pageIndex = pageIndex
            // Surrounding spaces are trimmed, so a keyword of " abc " searches for "abc".
            param.quickSearch.searchValue = keyWord.trim()
            model?.async(
                compositeDisposable,
                apiService.getGroups(param),
                object : ICallbackResponse<BaseListResponse<GroupEntity>> {
                    override fun onSuccess(response: BaseListResponse<GroupEntity>?) {
                        // The flags and reordering are applied to the response object itself, so
                        // the view receives the list already marked and sorted.
                        validateListSelected(listSelectedBefore, response)
                        view?.getGroupsDone(response?.pageData)
                    }

                    override fun onFail(error: String?) {
                        view?.getGroupsDone(null)
                    }

                    override fun onError(throwable: Throwable) {
                        super.onError(throwable)
                        view?.getGroupsDone(null)
                    }
                })
        } catch (e: Exception) {
            view?.getGroupsDone(null)
            GovCommon.handleException(e)
        }
    }

    /**
     * description: validate List Selected Before
     */
    private fun validateListSelected(
        listSelectedBefore: ArrayList<GroupEntity>,
        response: BaseListResponse<GroupEntity>?
    ) {
        try {
            // Work is skipped when nothing was selected before or the page is empty. Otherwise
            // every page item is compared against every selected item.
            if (listSelectedBefore.isNotEmpty() && response != null && !response.pageData.isNullOrEmpty()) {
                // mark the items that were selected before
                response.pageData?.let { pageData ->
                    for (itemResponse in pageData) {
                        for (itemSelected in listSelectedBefore) {
                            // Items are matched by groupID alone, so a group selected earlier is
                            // recognised even though the server returned a different object for
                            // it.
                            if (itemResponse.groupID == itemSelected.groupID) {
                                itemResponse.isItemSelected = true
                                break
                            }
                        }
                    }
                }
                // selected items first
                response.pageData?.sortBy {
                    // With a Boolean key, false sorts before true, so selected items come first.
                    // sortBy is stable, so server order is kept within each part. For example, [A,
                    // B*, C] becomes [B*, A, C].
                    !it.isItemSelected
                }
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }
}
