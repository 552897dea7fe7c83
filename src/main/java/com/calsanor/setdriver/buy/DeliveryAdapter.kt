/*
 * Shows delivery options as rows with a radio icon and keeps the chosen option's id in the public
 * mutable `id`. A tap on a row stores that row's id and rebinds all rows, so only the row with the
 * matching id shows as checked. It then calls `notify` so the owner can read the new `id`.
 */
package com.calsanor.setdriver.buy

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.calsanor.setdriver.R

class DeliveryAdapter(
        private val items: List<PriceLogicData.AdapterItem>,
        var id: Int?,
        val notify: () -> Unit,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.i_payment_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder.itemView.findViewById<TextView>(R.id.name).text = items[position].title
        // A null `id` leaves every row unchecked, and items that share the selected id all show as
        // checked.
        holder.itemView.findViewById<ImageView>(R.id.radio).setImageResource(
                if (id != null && (items[position].id == id)) R.drawable.ic_radio_button_checked
                else R.drawable.ic_radio_button_unchecked

        )

        holder.itemView.findViewById<TextView>(R.id.subInfo).text = items[position].description
        holder.itemView.findViewById<TextView>(R.id.subInfo).isGone = items[position].description == null
        // The divider is hidden only under the last row.
        holder.itemView.findViewById<FrameLayout>(R.id.line).isVisible = position != items.size - 1
        holder.itemView.setOnClickListener {
            id = items[position].id
            // Every row is rebound so that the previously checked row also switches to unchecked.
            notifyDataSetChanged()
            notify.invoke()
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
