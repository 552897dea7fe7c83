/*
 * Shows LeftMenuItem entries in a RecyclerView grid, where items with isCategory set appear as
 * title-only headers and the rest as clickable tiles with an icon, a title and an optional extra
 * value. The constructor installs a span lookup on the given GridLayoutManager that gives each
 * header 2 spans and each tile 1, so a header fills its row only when the manager has two columns.
 * getItemViewType picks the holder and onBindViewHolder picks the bind path, and both branch on
 * the same isCategory flag, so they always agree.
 */
package com.calsanor.setdriver.profile

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.calsanor.setdriver.MenuScreen.LeftMenuItem
import com.calsanor.setdriver.R

class MenuAdapter(var context: Activity, val list: List<LeftMenuItem>,
                  var gridLayoutManager: GridLayoutManager,
                  private val listener: (LeftMenuItem) -> Unit) :
    RecyclerView.Adapter<MenuAdapter.Holder>() {

    /**
     * Runs during construction and replaces any span lookup already set on the manager.
     */
    init {
        // Category headers take the full row width
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return if (isHeaderType(position)) {
                    2
                }
                else {
                    1
                }
            }
        }
    }

    private fun isHeaderType(position: Int): Boolean {
        return getItem(position).isCategory
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): Holder {
        // The codes come from getItemViewType, with 0 for a header and 1 for a tile; any other
        // value falls back to the header layout.
        return when (viewType) {
            0 -> HeaderHolder(LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.i_menu_category, viewGroup, false))
            1 -> ItemHolder(LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.i_menu, viewGroup, false))
            else -> HeaderHolder(LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.i_menu_category, viewGroup, false))
        }
    }

    private fun getItem(position: Int): LeftMenuItem {
        return list[position]
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        if (isHeaderType(position)) {
            bindHeaderItem(holder, position)
        } else {
            bindGridItem(holder, position)
        }
    }

    private fun bindGridItem(holder: Holder, position: Int) {
        holder.bindData(getItem(position))
        // Headers never get this listener, so only tiles report clicks to the caller.
        holder.itemView.setOnClickListener { listener(getItem(position)) }
    }

    private fun bindHeaderItem(holder: Holder, position: Int) {
        holder.bindData(getItem(position))
    }

    /**
     * A tile returns 1 and a header returns 0, matching the branches in onCreateViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        return if (!getItem(position).isCategory) {
            1
        } else {
            0
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    abstract class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        abstract fun bindData(item: LeftMenuItem)
    }

    class ItemHolder(itemView: View) : Holder(itemView) {
        override fun bindData(item: LeftMenuItem) {
            itemView.findViewById<ImageView>(R.id.icon).setImageResource(item.resId)

            // titleAdd is GONE rather than INVISIBLE when there is no extra value, so it takes no
            // space in the tile; its text is still set in both cases.
            itemView.findViewById<TextView>(R.id.titleAdd).visibility = if(item.hasAdditionalValue()) View.VISIBLE else View.GONE
            itemView.findViewById<TextView>(R.id.titleAdd).text = item.additionalValue
            itemView.findViewById<TextView>(R.id.title).setText(item.title)
        }
    }

    class HeaderHolder(itemView: View) : Holder(itemView) {
        override fun bindData(item: LeftMenuItem) {
            itemView.findViewById<TextView>(R.id.title).setText(item.title)
        }
    }
}
