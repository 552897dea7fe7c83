/*
 * Shows payment methods as a radio list and lets the user pick one. The row whose id equals the
 * adapter's current id is drawn checked. Tapping a row stores that row's id, redraws every row so
 * only it stays checked, and then hands the chosen Payment to notify. Rows with credit == 1 also
 * show a hint text read from FirebaseDataManager.
 */
package com.calsanor.setdriver.buy.payment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calsanor.setdriver.R
import com.calsanor.setdriver.managers.FirebaseDataManager

/**
 * id is the selected payment id and changes on each tap. A value that matches no item leaves every
 * row unchecked.
 */
class PaymentAdapter(private val items: ArrayList<Payment>, var id: Int, val notify: (Payment) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.i_payment_item, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder.itemView.findViewById<TextView>(R.id.name).text = items[position].title
        holder.itemView.findViewById<ImageView>(R.id.radio).setImageResource(if (items[position].id == id) R.drawable.ic_radio_button_checked else R.drawable.ic_radio_button_unchecked)
        holder.itemView.findViewById<TextView>(R.id.subInfo).text = items[position].description
        holder.itemView.findViewById<FrameLayout>(R.id.line).visibility = if (position == items.size - 1) View.GONE else View.VISIBLE
        // Visibility is set in both branches because holders are recycled, so a row reused from a
        // credit item would otherwise keep a stale hint.
        if (items[position].credit == 1) {
            holder.itemView.findViewById<TextView>(R.id.creditHint).visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.creditHint).text = FirebaseDataManager.creditHint
        } else {
            holder.itemView.findViewById<TextView>(R.id.creditHint).visibility = View.GONE
        }
        holder.itemView.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                // The id is updated before notifyDataSetChanged so the rebind checks the tapped
                // row, and the rebind also refreshes every row's listener; the caller is notified
                // last.
                id = items[position].id
                notifyDataSetChanged()
                notify(items[position])
            }

        })
    }

    override fun getItemCount(): Int {
        return items.size
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    }
}
