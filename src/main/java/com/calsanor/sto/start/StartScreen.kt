package com.calsanor.sto.start

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.calsanor.setdriver.Activity.CreateProfile
import com.calsanor.setdriver.App
import com.calsanor.setdriver.Models.Profile.NewCarProfileManager
import com.calsanor.setdriver.Retrofit.API
import com.calsanor.setdriver.Retrofit.Response.SDCallback
import com.calsanor.setdriver.Retrofit.Response.SearchProfileResponse
import com.calsanor.setdriver.Utils.activity.AnActivity
import retrofit2.Response
import roadkit.by.R

/**
 * Start screen of the STO mode, where one station keeps the cars of many customers: the stored
 * profiles, each with the station's own comment, found by VIN or created anew. A tap opens the car
 * in the hub. There is no auto-login here: the station picks the car every time.
 */
class StartScreen : AnActivity(), View.OnClickListener {
    /**
     * Edited in place by the rows; the map passed in is the one saved on every comment change.
     */
    private lateinit var adapter: StoProfileAdapter
    private lateinit var vin: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.a_start_sto)

        // The adapter edits this map in place; each saved comment stores the whole map.
        val comments = ProfileComments.comments
        adapter = StoProfileAdapter(this, comments) { ProfileComments.saveComments(comments) }
        findViewById<RecyclerView>(R.id.list).run {
            layoutManager = LinearLayoutManager(this@StartScreen)
            adapter = this@StartScreen.adapter
        }
        vin = findViewById(R.id.editTextFind)
        findViewById<View>(R.id.buttonFind).setOnClickListener(this)
        findViewById<View>(R.id.buttonCreate).setOnClickListener(this)
    }

    override fun onResume() {
        super.onResume()
        // Profiles can change while another screen is on top, e.g. one made in CreateProfile, so
        // the list is redrawn on every return.
        adapter.notifyDataSetChanged()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.buttonCreate -> startActivity(Intent(this, CreateProfile::class.java))
            // The VIN goes to the server as typed, an empty one included; nothing is checked here
            // first.
            R.id.buttonFind -> API.get().findCar(vin.text.toString()).enqueue(object :
                SDCallback<SearchProfileResponse>(findViewById(R.id.progressBar2)) {
                override fun goodResponse(response: Response<SearchProfileResponse>) {
                    // A found car joins the list, so the station can comment on it or open it.
                    if (response.body()!!.isFinded) {
                        NewCarProfileManager.getManager().addOrUpdate(response.body()!!.car)
                        adapter.notifyDataSetChanged()
                        App.toast(R.string.toast_find_profile)
                        // The field is cleared only on a find, so after a miss the VIN stays for
                        // correcting.
                        vin.setText("")
                    } else
                        App.toast(R.string.toast_not_finded)
                }
            })
        }
    }

    override fun shouldValidate(): Boolean = false
}
