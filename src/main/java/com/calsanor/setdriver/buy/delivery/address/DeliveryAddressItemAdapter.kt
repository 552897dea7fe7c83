/*
 * Lists saved delivery addresses as rows showing the city, the address text and a radio icon. Only
 * the row at index is checked, and a null index leaves every row unchecked. Tapping a row calls
 * select, and tapping the delete button calls delete, each with that row's item. The adapter never
 * changes items itself, so callers rebuild it to show changes.
 */
package com.calsanor.setdriver.buy.delivery.address

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calsanor.setdriver.R
import com.calsanor.setdriver.buy.DeliveryAddressItem

class DeliveryAddressItemAdapter(private val items: ArrayList<DeliveryAddressItem>, private val index: Int?, val select: (DeliveryAddressItem) -> Unit, val delete: (DeliveryAddressItem) -> Unit) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.i_delivery_item, parent, false)

        return ViewHolder(view)
    }

    /**
     * The click listeners capture position at bind time, so they depend on the adapter being
     * rebuilt after a change rather than items being shifted in place; DeliveryContainer rebuilds
     * it after each delete.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder.itemView.findViewById<TextView>(R.id.name).text = items[position].city
        holder.itemView.findViewById<ImageView>(R.id.radio).setImageResource(
            if(index != null) {
                // For example, index 2 checks only the third row.
                if(position == index) R.drawable.ic_radio_button_checked
                else R.drawable.ic_radio_button_unchecked
            } else R.drawable.ic_radio_button_unchecked
        )
        holder.itemView.findViewById<TextView>(R.id.subInfo).text = items[position].address
        holder.itemView.setOnClickListener { select.invoke(items[position]) }
        holder.itemView.findViewById<TextView>(R.id.deleteButton).setOnClickListener { delete.invoke(items[position]) }
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
