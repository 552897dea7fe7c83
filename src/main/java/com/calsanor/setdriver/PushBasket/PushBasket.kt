/*
 * Keeps a reminder alarm per car while its basket has items. checkBasket fetches the auto-login
 * car's basket, cancels that car's alarm and, for an empty basket, resets its stored start time;
 * otherwise workWithPushes counts whole 7-day periods since the start time and sets an exact
 * wake-up alarm for the next period boundary. The alarm fires AlarmReceiver, which calls
 * checkBasket again, so the chain continues until the basket is found empty.
 */
package com.calsanor.setdriver.PushBasket

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent

import com.calsanor.setdriver.CreateOrder.fragments.shopping.response.ShopBasketResponse
import com.calsanor.setdriver.Models.Profile.CarProfile
import com.calsanor.setdriver.Models.Profile.NewCarProfileManager
import com.calsanor.setdriver.Retrofit.API
import com.calsanor.setdriver.Retrofit.Response.SDCallback
import com.calsanor.setdriver.managers.SettingManager

import java.util.concurrent.TimeUnit

import retrofit2.Response

object PushBasket {

    const val REQUEST_CODE = 12
    const val TIMESTAMP_KEY_SUFFIX = " timeBasket4"


    fun checkBasket(context: Context) {

        if (SettingManager.get("auto_login_1", false) && NewCarProfileManager.getManager().getPosition(SettingManager.get("auto_login_id_1", -1)) != -1) {
            val carProfile = NewCarProfileManager.getManager().list[NewCarProfileManager.getManager().getPosition(SettingManager.get("auto_login_id_1", -1))]

        API.get().run { getBasket(carProfile.id.toString()) }.enqueue(object : SDCallback<ShopBasketResponse>(null) {
            override fun goodResponse(response: Response<ShopBasketResponse>?) {


                clearAlarm(context, carProfile)

                println("ExcM get basket ${response?.body()?.data?.size}")

                // The != false test also treats a missing response, body or data list as empty.
                if (response?.body()?.data?.isNullOrEmpty() != false) {
                    // Storing -1 makes the next non-empty check start a new 7-day count from that
                    // moment.
                    SettingManager.set(carProfile.id.toString() + TIMESTAMP_KEY_SUFFIX, -1L)
                    return
                }



                workWithPushes(context, carProfile)
            }
        })

        }
    }


    fun workWithPushes(context: Context, car: CarProfile) {

        var timestamp = SettingManager.get(car.id.toString() + TIMESTAMP_KEY_SUFFIX, -1L)

        if (timestamp == -1L) {
            timestamp = System.currentTimeMillis()
            SettingManager.set(car.id.toString() + TIMESTAMP_KEY_SUFFIX, timestamp)
        }

        val now = System.currentTimeMillis()
        val spent = now - timestamp
        val duration = TimeUnit.DAYS.toMillis(7)

        // Example: a start 10 days ago gives spent 10 days, steps 1 and left 2 × 7 − 10 = 4 days,
        // so the alarm carries step 1; a fresh start gives steps 0 and left 7 days.
        val steps = (spent / duration)
        val left = steps.plus(1).times(duration) - spent

        setAlarm(left, context, car, steps)
    }



    private fun setAlarm(toNextPush: Long, context: Context, car: CarProfile, step: Long) {
        println("ExcM set alarm after $toNextPush")
        val alarmMgr = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmMgr.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + toNextPush,

            generatePending(context, car, step)

        )
    }

    fun clearAlarm(context: Context, car: CarProfile) {
        println("ExcM alarm clear")
        (context.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
            .cancel(generatePending(context, car))
    }


    private fun generatePending(context: Context, car: CarProfile, step: Long = -1) =

        Intent(context, AlarmReceiver::class.java).let {

            it.putExtra("step", step)
            it.putExtra("car", "${car.mark} ${car.name}")

            // The request code depends on the car id, so each car has its own alarm; extras are
            // not part of PendingIntent matching, so clearAlarm's intent with step -1 still
            // matches and cancels the scheduled one.
            PendingIntent.getBroadcast(context, car.id + REQUEST_CODE, it, PendingIntent.FLAG_CANCEL_CURRENT)
        }



}
