/*
 * Feeds a RecyclerView straight from NewCarProfileManager's list, which is read again on every
 * count and bind instead of being copied. Each row shows the profile's name and VIN, and shows its
 * comment only when that comment is not blank. A tap stores the profile through DataManager,
 * recreates the host activity and then runs onPicked.
 */
package com.calsanor.setdriver.pro

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.calsanor.setdriver.DataManager
import com.calsanor.setdriver.Models.Profile.CarProfile
import com.calsanor.setdriver.Models.Profile.NewCarProfileManager
import com.calsanor.setdriver.R

/**
 * Lists every profile held by NewCarProfileManager. comments maps a profile id, as a string, to its
 * comment; onPicked runs after a profile is picked.
 */
class ProfilesAdapter(
    val activity: FragmentActivity,
    val comments: HashMap<String, String>,
    val onPicked: () -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.i_profile_sto_list, parent, false)
        return ViewHolder(
            v
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as ViewHolder
        // Renders the row as "name [vin]".
        holder.vin.text = getItem(position).name + " [" + getItem(position).vin + "]"
        // A profile with no entry in the map gets null, which leaves the text empty, and the check
        // below then hides the view.
        holder.comment.text = comments[getItem(position).id.toString()]
        if (comments[getItem(position).id.toString()]?.isNotBlank() == true) {
            holder.comment.visibility = View.VISIBLE
        } else {
            holder.comment.visibility = View.GONE
        }

        // The activity is recreated so it reloads with the chosen profile, then onPicked runs.
        holder.itemView.setOnClickListener {
            // The profile is fetched again at click time from the bound position, not kept from
            // bind time.
            DataManager.setProfile(getItem(position))
            activity.recreate()
            onPicked.invoke()
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var vin: TextView = itemView.findViewById(R.id.textVin)
        var comment: TextView = itemView.findViewById(R.id.textComment)
    }

    /**
     * The count and getItem read the same list, so every position RecyclerView passes indexes it
     * directly.
     */
    override fun getItemCount() = NewCarProfileManager.getManager().list.size

    fun getItem(pos: Int): CarProfile = NewCarProfileManager.getManager().list[pos]
}
