/*
 * Lists the car profiles held by NewCarProfileManager, one row each with name and VIN, an optional
 * comment, and controls to edit the comment or delete the profile. The row count and every item
 * lookup read the manager's list live, so the adapter keeps no copy and redraws with
 * notifyDataSetChanged after each change. Comment edits go through the WriteComment dialog into
 * the shared comments map, and then the no-argument listener is called. Deleting goes through
 * ChooseDelete, either locally or through the server and then locally. Tapping a row makes it the
 * current profile and moves to MenuScreen.
 */
package com.calsanor.sto.start

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.calsanor.setdriver.App
import com.calsanor.setdriver.DataManager
import com.calsanor.setdriver.Fragment.ChooseDelete
import com.calsanor.setdriver.MenuScreen.MenuScreen
import com.calsanor.setdriver.Models.Profile.CarProfile
import com.calsanor.setdriver.Models.Profile.NewCarProfileManager
import com.calsanor.setdriver.Retrofit.API
import com.calsanor.setdriver.Retrofit.Response.SDCallback
import com.calsanor.setdriver.Retrofit.Response.SearchProfileResponse
import retrofit2.Response
import roadkit.by.R

/**
 * Rows come from NewCarProfileManager's list; comments holds the comments keyed by profile id as a
 * string.
 */
class StoProfileAdapter(val activity: FragmentActivity, val comments: HashMap<String, String>, val listener: () -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.i_profile_sto, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ViewHolder).run {
            // For example, name "Golf" and vin "X1" display as "Golf [X1]".
            vin.text = getItem(position).name + " [" + getItem(position).vin + "]"
            comment.text = comments[getItem(position).id.toString()]
            // The comment is hidden both when no entry exists for the id and when the stored entry
            // is blank.
            comment.visibility = if(comments[getItem(position).id.toString()].isNullOrBlank())
                View.GONE else View.VISIBLE

            write.setOnClickListener {
                // A profile with no comment opens the dialog empty; the callback stores whatever
                // text comes back, including an empty string, which then hides the comment on
                // redraw.
                WriteComment(comments[getItem(position).id.toString()] ?: "") {
                    comments[getItem(position).id.toString()] = it
                    listener()
                    notifyDataSetChanged()
                }
                    .show(activity.supportFragmentManager)
            }
            delete.setOnClickListener {
                ChooseDelete()
                    .setListener(object : ChooseDelete.ChooseDeleteListener {
                    override fun setDelete(typeDelete: Int) {
                        // 0 removes the profile from the manager only, 1 asks the server first,
                        // and any other value does nothing.
                        when (typeDelete) {
                            0 -> {
                                NewCarProfileManager.getManager().delete(getItem(position))
                                notifyDataSetChanged()
                            }
                            1 -> {
                                bar.visibility = View.VISIBLE
                                // The profile is captured before the request, so the callback
                                // deletes that same profile even if row positions change while the
                                // request runs.
                                val profile = getItem(position)
                                // The progress bar is shown before the call and handed to
                                // SDCallback; the profile is removed locally only in goodResponse,
                                // so any other outcome leaves it in the list.
                                API.get().deleteProfile(profile.id).enqueue(object :
                                    SDCallback<SearchProfileResponse>(bar) {
                                    override fun goodResponse(response: Response<SearchProfileResponse>) {
                                        NewCarProfileManager.getManager().delete(profile)
                                        notifyDataSetChanged()
                                        App.toast(R.string.toast_delete_good)
                                    }
                                })
                            }
                        }
                    }
                }, getItem(position).id).show(activity.supportFragmentManager)
            }
            // The profile is set in DataManager before MenuScreen starts, and finish() removes
            // this screen so it does not stay beneath MenuScreen.
            itemView.setOnClickListener {
                val intent = Intent(activity, MenuScreen::class.java)
                DataManager.setProfile(getItem(position))
                activity.startActivity(intent)
                activity.finish()
            }
        }
    }

    /**
     * This must read the same list as getItem so that positions stay within range.
     */
    override fun getItemCount(): Int {
        return NewCarProfileManager.getManager().list.size
    }

    fun getItem(position: Int): CarProfile {
        return NewCarProfileManager.getManager().list[position]
    }

    /**
     * Views are looked up once when the holder is created and reused on every rebind.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var vin: TextView = itemView.findViewById(R.id.textVin)
        var comment: TextView = itemView.findViewById(R.id.textComment)
        var delete: View = itemView.findViewById(R.id.ll_delete)
        var write: View = itemView.findViewById(R.id.ll_comment)
        var bar: ProgressBar = itemView.findViewById(R.id.progressBar4)
    }
}
