/*
 * Lists purchase recipients as rows with a name line, a phone line and a radio marker checked at a
 * fixed index. A row tap, the edit button and the delete button each pass that row's UserInfo to
 * select, edit or delete. The adapter changes neither the list nor the selection itself. Because
 * index is a val, showing a different checked row needs a new adapter.
 */
package com.calsanor.setdriver.buy.user

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calsanor.setdriver.R
import com.calsanor.setdriver.buy.UserInfo

class UsersAdapter(private val context: Activity,
                   private val users: ArrayList<UserInfo>,
                   private val index: Int,
                   val select: (UserInfo) -> Unit,
                   val delete: (UserInfo) -> Unit,
                   val edit: (UserInfo) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Inflates with the given Activity rather than the parent's context.
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.i_purchase_user, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder.itemView.findViewById<TextView>(R.id.userName).text = users[position].nameLine
        holder.itemView.findViewById<TextView>(R.id.userSubInfo).text = users[position].phoneLine
        // Selection is by position, so index must follow the order of users. A value of -1 or one
        // past the end leaves no row checked.
        holder.itemView.findViewById<ImageView>(R.id.radio).setImageResource(if (position == index) R.drawable.ic_radio_button_checked else R.drawable.ic_radio_button_unchecked)
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // users[position] is read at click time with the position from bind time, so any
                // change to users must be followed by a rebind.
                select(users[position])
            }
        })
        holder.itemView.findViewById<TextView>(R.id.editButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                edit(users[position])
            }

        })
        holder.itemView.findViewById<TextView>(R.id.deleteButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Only the callback runs. Removing the user from the list and refreshing the
                // adapter are left to the caller.
                delete(users[position])

            }

        })
    }

    override fun getItemCount(): Int {
        return users.size
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {}
}
