/*
 * Binds organization units in a multitype RecyclerView list, showing each row either as a tree row
 * or as a flat search row, depending on searchMode. onBindViewHolder picks the layout, then
 * displayData or displayDataSearch set the row's color, weight and icons. They use the entity's
 * selected flag, parent lookups in listAllOrganization (the whole set) and listData (the adapter's
 * current items), and codes in listCodeSelected. A row click toggles the entity's selected flag,
 * rebinds that row and reports to ItemListener. The arrow icons pass their tagged entity to
 * onGoToChild or onBackParent. searchMode and listCodeSelected are set from outside and only take
 * effect on the next bind.
 */
package vn.cyretro.taskgov.viewholder

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder
import vn.cyretro.taskgov.R
import vn.cyretro.taskgov.entity.OrganizationEntity
import vn.cyretro.taskgov.utils.GovCommon

class OrganizationEmployeeViewHolder(
    private val mContext: Context,
    private val listAllOrganization: ArrayList<OrganizationEntity>,
    private val isChooseMulti: Boolean,
    private val itemListener: OrganizationEmployeeViewHolder.ItemListener
) : ItemViewBinder<OrganizationEntity, OrganizationEmployeeViewHolder.Holder>() {

    /**
     * Callbacks raised by clicks. Each receives the entity itself, not a position.
     */
    interface ItemListener {
        fun onClickItem(entity: OrganizationEntity)

        fun onGoToChild(entity: OrganizationEntity)

        fun onBackParent(entity: OrganizationEntity)
    }

    /**
     * Reassigned from adapterItems at the start of every bind, so the parent lookups in
     * displayData see the adapter's current list.
     */
    private lateinit var listData: ArrayList<OrganizationEntity>

    var searchMode = false

    /**
     * Read only by haveChildSelected, which compares these codes by prefix against each row's
     * mISACode.
     */
    var listCodeSelected = ArrayList<String>()

    override fun onBindViewHolder(holder: Holder, item: OrganizationEntity) {
        try {
            // If adapterItems is not an ArrayList, the cast throws and the catch below leaves the
            // row unbound.
            listData = adapterItems as ArrayList<OrganizationEntity>
            if (searchMode) {
                holder.lnSearch.visibility = View.VISIBLE
                holder.lnRoot.visibility = View.GONE
                displayDataSearch(holder, item)
            } else {
                holder.lnSearch.visibility = View.GONE
                holder.lnRoot.visibility = View.VISIBLE
                displayData(holder, item)
            }
            // The rows carry their Holder so the click listener can resolve the row's current
            // adapter position. The arrow icons carry the entity directly.
            holder.lnRoot.tag = holder
            holder.lnSearch.tag = holder
            holder.ivBackToParent.tag = item
            holder.ivGoToChild.tag = item
            holder.lnRoot.setOnClickListener(clickListener)
            holder.lnSearch.setOnClickListener(clickListener)
            holder.ivBackToParent.setOnClickListener(backParentListener)
            holder.ivGoToChild.setOnClickListener(goToChildListener)

        } catch (ex: java.lang.Exception) {
            GovCommon.handleException(ex)
        }
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): Holder {
        val root = inflater.inflate(R.layout.item_organization, parent, false)
        return Holder(root)
    }

    private fun displayData(holder: Holder, item: OrganizationEntity) {
        holder.tvOrganizationName.text = item.organizationUnitName
        // INVISIBLE rather than GONE keeps the checkmark's space, so names stay aligned whether
        // selected or not.
        if (item.selected) {
            holder.ivSelected.visibility = View.VISIBLE
            holder.tvOrganizationName.setTextColor(
                ContextCompat.getColor(
                    mContext,
                    R.color.primaryTextBlue
                )
            )
        } else {
            holder.ivSelected.visibility = View.INVISIBLE
            holder.tvOrganizationName.setTextColor(
                ContextCompat.getColor(
                    mContext,
                    R.color.primaryTextBlack
                )
            )
        }
        // Every branch sets typeface and all three icons, because holders are recycled.
        // Non-parents show plain with no icons. Roots show bold with no icons. Parents whose
        // parent is in the current list get a forward arrow, plus a marker if a descendant is
        // selected. Other parents show bold with a back arrow. Example: parentID 5, unit 5 in
        // listAllOrganization but not in listData, gives a bold row with a back arrow.
        if (item.isParent) {
            if (isRoot(item)) {
                holder.tvOrganizationName.typeface = Typeface.create(
                    holder.tvOrganizationName.typeface, Typeface.BOLD
                )
                holder.ivGoToChild.visibility = View.GONE
                holder.ivBackToParent.visibility = View.GONE
                holder.ivHaveChildSelected.visibility = View.GONE

            } else {
                if (haveParent(item)) {
                    holder.ivGoToChild.visibility = View.VISIBLE
                    holder.ivHaveChildSelected.visibility =
                        if (haveChildSelected(item)) View.VISIBLE else View.GONE
                    holder.ivBackToParent.visibility = View.GONE
                    holder.tvOrganizationName.typeface = Typeface.create(
                        holder.tvOrganizationName.typeface, Typeface.NORMAL
                    )
                } else {
                    holder.tvOrganizationName.typeface = Typeface.create(
                        holder.tvOrganizationName.typeface, Typeface.BOLD
                    )
                    holder.ivGoToChild.visibility = View.GONE
                    holder.ivBackToParent.visibility = View.VISIBLE
                    holder.ivHaveChildSelected.visibility = View.GONE
                }
            }
        } else {
            holder.tvOrganizationName.typeface = Typeface.create(
                holder.tvOrganizationName.typeface, Typeface.NORMAL
            )
            holder.ivGoToChild.visibility = View.GONE
            holder.ivBackToParent.visibility = View.GONE
            holder.ivHaveChildSelected.visibility = View.GONE
        }
    }

    private fun displayDataSearch(holder: Holder, item: OrganizationEntity) {
        holder.tvOrganizationNameSearch.text = item.organizationUnitName
        if (item.selected) {
            holder.ivSelectedSearch.visibility = View.VISIBLE
            holder.tvOrganizationNameSearch.setTextColor(
                ContextCompat.getColor(
                    mContext,
                    R.color.primaryTextBlue
                )
            )
            holder.tvParentSearch.setTextColor(
                ContextCompat.getColor(
                    mContext,
                    R.color.primaryTextBlue
                )
            )
        } else {
            holder.ivSelectedSearch.visibility = View.INVISIBLE
            holder.tvOrganizationNameSearch.setTextColor(
                ContextCompat.getColor(
                    mContext,
                    R.color.primaryTextBlack
                )
            )
            holder.tvParentSearch.setTextColor(
                ContextCompat.getColor(
                    mContext,
                    R.color.textGray
                )
            )
        }
        // The parent comes from the full list, so its name shows even when the parent is not among
        // the current search rows.
        val parent = getParent(item)
        if (parent != null)
        {
            holder.tvParentSearch.visibility = View.VISIBLE
            holder.tvParentSearch.text = parent.organizationUnitName
        } else
            holder.tvParentSearch.visibility = View.GONE
    }

    /**
     * getPosition resolves the position from the tagged Holder at click time, not at bind time, so
     * it stays correct after items move.
     */
    private val clickListener = View.OnClickListener {
        GovCommon.disableView(it)
        val item = adapterItems[getPosition(it.tag as RecyclerView.ViewHolder)] as OrganizationEntity
        // Units without a userID show an error toast and keep their selection unchanged.
        if (item.userID == null) {
            GovCommon.showToastError(mContext, mContext.getString(R.string.organization_error), 0)
            return@OnClickListener
        }

        // The flag is flipped on the shared entity itself. notifyItemChanged rebinds only this
        // row, so the checkmark and color update.
        item.selected = !item.selected
        adapter.notifyItemChanged(getPosition(it.tag as RecyclerView.ViewHolder))

        // The listener runs after the toggle, so it sees the new selected value.
        itemListener.onClickItem(item)
    }

    private var backParentListener = View.OnClickListener {
        try {
            GovCommon.disableView(it)
            // The entity was tagged onto the icon during bind, so no position lookup is needed.
            val item = it.tag as OrganizationEntity
            itemListener.onBackParent(item)
        } catch (ex: java.lang.Exception) {
            GovCommon.handleException(ex)
        }

    }

    private var goToChildListener = View.OnClickListener {
        try {
            GovCommon.disableView(it)
            // Same tag scheme as the back arrow, with the entity stored on the icon during bind.
            val item = it.tag as OrganizationEntity

            itemListener.onGoToChild(item)
        } catch (ex: java.lang.Exception) {
            GovCommon.handleException(ex)
        }

    }

    /**
     * Returns true when parentID is null or no unit in the full list has that id. For example,
     * parentID 7 with no unit 7 counts as a root.
     */
    private fun isRoot(item: OrganizationEntity): Boolean {
        if (item.parentID == null)
            return true
        else {
            for (element in listAllOrganization) {
                if (element.organizationUnitID == item.parentID)
                    return false
            }
            return true
        }
    }

    /**
     * Searches only the currently shown items. A parent that exists but is not displayed gives
     * false, which selects the back-arrow branch in displayData.
     */
    private fun haveParent(item: OrganizationEntity): Boolean {
        for (element in listData) {
            if (element.organizationUnitID == item.parentID) {
                return true
            }
        }
        return false
    }

    /**
     * Returns the first unit in the full list whose id equals parentID, or null when none matches.
     */
    private fun getParent(item: OrganizationEntity): OrganizationEntity? {
        for (element in listAllOrganization) {
            if (element.organizationUnitID == item.parentID) {
                return element
            }
        }
        return null
    }

    /**
     * Any selected code other than this unit's own misaCode that starts with it counts as a selected
     * descendant. For example, with misaCode "12", a selected "123" sets the marker.
     */
    private fun haveChildSelected(item: OrganizationEntity): Boolean {
        try {

            var haveChild = false
            // return@forEach ends only the current lambda call. The loop still visits the
            // remaining codes, but once haveChild is true it stays true.
            listCodeSelected.forEach {
                if (it != item.mISACode) {
                    // A null mISACode makes the let return null, so the comparison is false and no
                    // marker is shown.
                    if(item.mISACode?.let { code -> it.startsWith(code) } == true)
                    {
                        haveChild = true
                        return@forEach
                    }
                }
            }
            return haveChild
        } catch (exception: java.lang.Exception) {
            GovCommon.handleException(exception)
        }
        // Reached only after an exception, which reports no selected descendant.
        return false
    }

    /**
     * Looks up the views of both layouts once per holder. Binding toggles which container is
     * visible.
     */
    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var lnRoot: LinearLayout = itemView.findViewById(R.id.lnRoot)
        var tvOrganizationName: TextView = itemView.findViewById(R.id.tvOrganizationName)
        var ivSelected: AppCompatImageView = itemView.findViewById(R.id.ivSelected)
        var ivBackToParent: AppCompatImageView = itemView.findViewById(R.id.ivBackToParent)
        var ivHaveChildSelected: AppCompatImageView = itemView.findViewById(R.id.ivHaveChildSelected)
        var ivGoToChild: AppCompatImageView = itemView.findViewById(R.id.ivGoToChild)
        var lnSearch: LinearLayout = itemView.findViewById(R.id.lnSearch)
        var tvOrganizationNameSearch: TextView = itemView.findViewById(R.id.tvOrganizationNameSearch)
        var tvParentSearch: TextView = itemView.findViewById(R.id.tvParentSearch)
        var ivSelectedSearch: AppCompatImageView = itemView.findViewById(R.id.ivSelectedSearch)
    }
}
