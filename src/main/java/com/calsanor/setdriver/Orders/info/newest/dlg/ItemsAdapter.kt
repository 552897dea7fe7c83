/*
 * Shows each PriceOrder as an i_payment_item row with its title and price string, and hands the
 * tapped entry to notify; ItemsList supplies the list and closes itself from that callback.
 */
package com.calsanor.setdriver.Orders.info.newest.dlg

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.calsanor.setdriver.CreateOrder.fragments.shopping.adapters.PriceOrder
import com.calsanor.setdriver.R

class ItemsAdapter(
    private val items: ArrayList<PriceOrder>,
    val notify: (PriceOrder) -> Unit
): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.i_payment_item, parent, false)
        )

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder.itemView.run {
            findViewById<TextView>(R.id.name).text = items[position].title
            findViewById<TextView>(R.id.subInfo).text = items[position].priceString
            // The listener is set again on every bind and reads items[position] with the position
            // this bind received, so a click reports the entry that was shown in that row when it
            // was bound.
            holder.itemView.setOnClickListener {
                notifyDataSetChanged()
                notify(items[position])
            }
        }
    }

    override fun getItemCount() = items.size


    inner class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView)
}
