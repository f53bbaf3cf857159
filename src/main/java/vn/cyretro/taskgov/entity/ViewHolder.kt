/*
 * Provides a row holder that adds nothing to ExtRecyclerViewHolder.
 */
package vn.cyretro.taskgov.entity

import android.view.View

import vn.cyretro.taskgov.customview.recyclerviews.ExtRecyclerViewHolder

class ViewHolder(view:View):ExtRecyclerViewHolder(view)
