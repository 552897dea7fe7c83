/*
 * Binds a list of DeliveryDotItem entries to rows of i_delivery_item, showing each entry's name
 * and address beside a radio icon that is checked only on the row whose position equals index.
 * Tapping a row hands its item to the select callback, and tapping its delete button hands the
 * item to the delete callback.
 */
package com.calsanor.setdriver.buy.delivery.dot

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.calsanor.setdriver.R
import com.calsanor.setdriver.buy.DeliveryDotItem

class DeliveryDotItemAdapter(private val items: ArrayList<DeliveryDotItem>, private val index: Int?, val select: (DeliveryDotItem) -> Unit, val delete: (DeliveryDotItem) -> Unit) : androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): androidx.recyclerview.widget.RecyclerView.ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.i_delivery_item, parent, false)
        )
    }

    override fun onBindViewHolder(holder: androidx.recyclerview.widget.RecyclerView.ViewHolder, position: Int) {
        holder.itemView.findViewById<TextView>(R.id.name).text = items[position].name
        // A null index leaves every row unchecked; for example, index 2 checks only the third row.
        holder.itemView.findViewById<ImageView>(R.id.radio).setImageResource(if(index != null && position == index) R.drawable.ic_radio_button_checked else R.drawable.ic_radio_button_unchecked)
        holder.itemView.findViewById<TextView>(R.id.subInfo).text = items[position].address
        // Both listeners read items[position], using the position captured when this row was
        // bound.
        holder.itemView.setOnClickListener {
            select(items[position])
        }
        holder.itemView.findViewById<TextView>(R.id.deleteButton).setOnClickListener {
            delete(items[position])
        }
    }

    override fun getItemCount(): Int
    {
        return items.size
    }

    inner class ViewHolder(itemView: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView)
}
