/*
 * The binder reads searchMode and listAllOrganization each time it binds a row. Its owner sets
 * them through the setters, which only assign, so rows already on screen change only when they are
 * bound again. Both modes find a unit's parent by looking up its parentID in listAllOrganization.
 * Taps never change the data here: every listener first passes the tapped view to
 * GovCommon.disableView and then reports the entity through ItemListener.
 */
package vn.cyretro.taskgov.viewholder

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.drakeet.multitype.ItemViewBinder
import vn.cyretro.taskgov.R
import vn.cyretro.taskgov.entity.OrganizationEntity
import vn.cyretro.taskgov.utils.GovCommon
import vn.cyretro.taskgov.viewholder.OrganizationEmployeeViewHolder.Holder

/**
 * Binds unit rows of the unit picker. Each row holds a tree layout and a search layout, and
 * searchMode picks which one is visible. In the tree, the first row is the head of the level
 * shown and the rows below it are its children.
 */
class OrganizationViewHolder(
    private val mContext: Context,
    private var listAllOrganization: ArrayList<OrganizationEntity>,
    private val itemListener: ItemListener
) : ItemViewBinder<OrganizationEntity, Holder>() {

    /**
     * These are the row actions reported to the owner, which decides what the list shows next.
     */
    interface ItemListener {
        fun onGoToChild(entity: OrganizationEntity)

        fun onBackParent(entity: OrganizationEntity)

        fun onClickItem(entity: OrganizationEntity)
    }

    /**
     * This flag is read on every bind, so a mode change reaches only the rows bound after it.
     */
    private var searchMode = false

    fun setSearchMode(searchMode: Boolean) {
        this.searchMode = searchMode
    }

    fun setListAllOrganization(listAllOrganization: ArrayList<OrganizationEntity>) {
        // Only the reference is kept. Later parent lookups, and with them the head row's back
        // arrow and the search rows' parent names, use this list.
        this.listAllOrganization = listAllOrganization
    }

    override fun onBindViewHolder(holder: Holder, item: OrganizationEntity) {
        try {
            if (searchMode) {
                holder.lnSearch.visibility = View.VISIBLE
                holder.lnRoot.visibility = View.GONE
                displayDataSearch(holder, item)
            } else {
                holder.lnSearch.visibility = View.GONE
                holder.lnRoot.visibility = View.VISIBLE
                displayData(holder, item)
            }
            // The listeners are set on both layouts in either mode and replaced on every bind. A
            // recycled holder therefore always reports the item it now shows, even after a mode
            // switch.
            holder.lnRoot.setOnClickListener {
                GovCommon.disableView(it)
                itemListener.onClickItem(item)
            }
            holder.lnSearch.setOnClickListener {
                GovCommon.disableView(it)
                itemListener.onClickItem(item)
            }
            holder.ivBackToParent.setOnClickListener {
                GovCommon.disableView(it)
                itemListener.onBackParent(item)
            }
            holder.ivGoToChild.setOnClickListener {
                GovCommon.disableView(it)
                itemListener.onGoToChild(item)
            }
        } catch (ex: java.lang.Exception) {
            // An exception partway through leaves the row partly bound with the earlier listeners
            // still attached.
            GovCommon.handleException(ex)
        }
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): Holder {
        val root = inflater.inflate(R.layout.item_organization, parent, false)
        return Holder(root)
    }

    private fun displayData(holder: Holder, item: OrganizationEntity) {
        holder.tvOrganizationName.text = item.organizationUnitName
        // INVISIBLE, unlike GONE, keeps the check mark's space in the layout.
        holder.ivSelected.visibility = if (item.selected) View.VISIBLE else View.INVISIBLE
        holder.tvOrganizationName.setTextColor(
            ContextCompat.getColor(mContext, if (item.selected) R.color.primaryTextBlue else R.color.primaryTextBlack)
        )
        // This is always hidden in tree mode.
        holder.ivHaveChildSelected.visibility = View.GONE
        // The head row is bold and goes back up when its own parent is loaded; a child row that
        // is a parent itself can be opened.
        if (holder.adapterPosition == 0) {
            // The typeface is set in both branches. Without that, a recycled holder that was once
            // the head row would stay bold.
            holder.tvOrganizationName.typeface = Typeface.create(holder.tvOrganizationName.typeface, Typeface.BOLD)
            holder.ivGoToChild.visibility = View.GONE
            // The back arrow shows only when the parent is found in listAllOrganization. A
            // top-level unit, or one whose parent is missing from the list, has none.
            holder.ivBackToParent.visibility = if (getParent(item) != null) View.VISIBLE else View.GONE
        } else {
            holder.tvOrganizationName.typeface = Typeface.create(holder.tvOrganizationName.typeface, Typeface.NORMAL)
            holder.ivBackToParent.visibility = View.GONE
            holder.ivGoToChild.visibility = if (item.isParent) View.VISIBLE else View.GONE
        }
    }

    private fun displayDataSearch(holder: Holder, item: OrganizationEntity) {
        holder.tvOrganizationNameSearch.text = item.organizationUnitName
        holder.ivSelectedSearch.visibility = if (item.selected) View.VISIBLE else View.INVISIBLE
        holder.tvOrganizationNameSearch.setTextColor(
            ContextCompat.getColor(mContext, if (item.selected) R.color.primaryTextBlue else R.color.primaryTextBlack)
        )
        // The parent's name is shown under the match and is hidden when no parent is found.
        val parent = getParent(item)
        if (parent != null) {
            holder.tvParentSearch.visibility = View.VISIBLE
            holder.tvParentSearch.text = parent.organizationUnitName
        } else
            holder.tvParentSearch.visibility = View.GONE
    }

    /**
     * This is a linear scan that returns the first unit whose ID equals parentID, so it costs one
     * pass over the list per bind. A null parentID never matches and yields null.
     */
    private fun getParent(item: OrganizationEntity): OrganizationEntity? {
        for (element in listAllOrganization) {
            if (item.parentID != null && element.organizationUnitID == item.parentID) {
                return element
            }
        }
        return null
    }
}
