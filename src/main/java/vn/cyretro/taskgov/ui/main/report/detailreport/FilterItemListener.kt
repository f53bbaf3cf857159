/*
 * Handles filter chip clicks for the report detail screen with an onClick that does nothing.
 */
package vn.cyretro.taskgov.ui.main.report.detailreport

import vn.cyretro.taskgov.entity.list.ListTaskFilterEntity
import vn.cyretro.taskgov.viewholder.list.ListTaskFilterViewHolder

class FilterItemListener : ListTaskFilterViewHolder.ItemListener {

    override fun onClick(item: ListTaskFilterEntity) {

    }
}
