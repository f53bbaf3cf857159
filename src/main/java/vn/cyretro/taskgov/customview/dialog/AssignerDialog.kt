/*
 * Dialog listing the people a task can be assigned to: the cached current user first, then that
 * user's authorized persons. initView wires the list to a MultiTypeAdapter that shares the items
 * list, then fills that list. Tapping a row passes the person to consumer and closes the dialog.
 * When userID is set, each entry whose createUserID equals it is flagged as selected before the
 * list is shown.
 */
package vn.cyretro.taskgov.customview.dialog

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.MultiTypeAdapter
import vn.cyretro.taskgov.R
import vn.cyretro.taskgov.base.fragment.BaseDialogFragment
import vn.cyretro.taskgov.entity.login.AuthorizedPersonEntity
import vn.cyretro.taskgov.utils.GovCommon
import vn.cyretro.taskgov.viewholder.AuthorizedPersonViewHolder

class AssignerDialog : BaseDialogFragment() {
    /**
     * Optional; when null, a tap only dismisses the dialog.
     */
    var consumer: ((data: AuthorizedPersonEntity) -> Unit)? = null
    /**
     * Marks the matching entry as selected; null leaves every entry's flag as it was.
     */
    var userID: String? = null
    var adapter = MultiTypeAdapter()
    /**
     * The same list object is given to the adapter, so adding to it followed by
     * notifyDataSetChanged updates the rows.
     */
    var items = arrayListOf<AuthorizedPersonEntity>()
    companion object{
        // Sets the fields directly on the new instance instead of using fragment arguments.
        fun newInstance(userID: String?,consumer: ((data: AuthorizedPersonEntity) -> Unit)? = null ): AssignerDialog{
            val dialog = AssignerDialog()
            dialog.consumer = consumer
            dialog.userID = userID
            return dialog
        }
    }
    override fun getLayoutId(): Int {
        return R.layout.dialog_assigner
    }

    override fun getLayoutWidth(): Int {
        // context!! throws if the dialog is not attached. The result is screen width minus the
        // dimen_50 margin, for example 1080 - 150 = 930 px when that dimension is 150 px.
        return GovCommon.getScreenWidth(context!!) - resources.getDimensionPixelOffset(R.dimen.dimen_50)
    }

    override fun initView(view: View) {
        try {
            val recyclerView = view.findViewById<RecyclerView>(R.id.rvData)
            val imgCancel = view.findViewById<AppCompatImageView>(R.id.ivCancel)
            recyclerView.layoutManager = LinearLayoutManager(context)
            recyclerView.setHasFixedSize(true)
            // The view holder type must be registered before items are bound. Its callback invokes
            // the consumer and then dismisses, so the consumer runs first.
            adapter.register(AuthorizedPersonEntity::class.java, AuthorizedPersonViewHolder { data ->
                consumer?.invoke(data)
                dismissAllowingStateLoss()
            })
            adapter.items = items
            recyclerView.adapter = adapter
            // Runs after the adapter is attached so its notifyDataSetChanged refreshes the list
            // already on screen.
            processListAuthorized()
            imgCancel.setOnClickListener {
                // dismissAllowingStateLoss does not throw if state has already been saved.
                dismissAllowingStateLoss()
            }
        }catch (ex:Exception){
            GovCommon.handleException(ex)
        }
    }

    private fun processListAuthorized() {
        try {
            val cacheUser = GovCommon.getCacheUser()
            // The current user is always listed first
            val user = AuthorizedPersonEntity(
                0,
                cacheUser.userID,
                cacheUser.fullName,
                cacheUser.email,
                cacheUser.organizationUnitID,
                null,
                null,
                cacheUser.email,
                cacheUser.jobTitleName,
                cacheUser.organizationUnitName,
                null,
                null,
                cacheUser.jobTitleName,
                cacheUser.tenantID,
                cacheUser.createdDate,
                cacheUser.createdBy,
                cacheUser.modifiedDate,
                cacheUser.modifiedBy,
                cacheUser.editVersion,
                0,
                null,
                null,
                false
            )
            items.add(user)
            // A null authorizedPerson list leaves only the current user in the dialog.
            cacheUser.authorizedPerson?.let {
                items.addAll(it)
            }

            // The selection pass sets the flag on every entry, so at most the entries matching
            // userID stay selected.
            if (userID != null) {
                items.forEach {
                    it.isItemSelected = userID == it.createUserID
                }
            }

            // Tells the adapter the whole list changed, since items were added to it after it was
            // attached.
            adapter.notifyDataSetChanged()
        } catch (ex: Exception) {
            GovCommon.handleException(ex)
        }
    }
}
